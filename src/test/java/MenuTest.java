/*
 * Walks the menus with Phone's key presses: the splash ends by itself on the live thread, each
 * menu item reaches its screen, and the right soft key backs out of each one.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class MenuTest {
	@Test
	public void startShowsSplashThenMainMenu() throws Exception {
		Phone.screen();
		GameScreen live = Phone.midlet.screen;
		// Polls for up to 5 s, since the live screen's own thread counts the splash down.
		for (int i = 0; i < 50 && live.getState() == 3; i++)
			Thread.sleep(100);
		assertEquals(4, live.getState());
		assertSame(live, Display.getDisplay(Phone.midlet).getCurrent());
	}

	@Test
	public void menuReachesHelpAboutAndSettings() {
		GameScreen s = Phone.screen();
		Phone.press(s, -5);
		assertEquals(4, s.getState());
		// With no game to continue, the items start at new game, index 1; three downs reach index
		// 4, whose target is 9.
		for (int i = 0; i < 3; i++)
			Phone.press(s, -2);
		Phone.press(s, -5);
		assertEquals(9, s.getState());
		Phone.press(s, -7);
		assertEquals(4, s.getState());
		Phone.press(s, -2);
		Phone.press(s, -5);
		assertEquals(11, s.getState());
		Phone.press(s, -7);
		for (int i = 0; i < 3; i++)
			Phone.press(s, -1);
		Phone.press(s, -5);
		assertEquals(13, s.getState());
		Phone.press(s, -5);
		assertFalse(s.needsMusic);
		Phone.press(s, -4);
		assertTrue(s.needsMusic);
		Phone.press(s, -7);
		assertEquals(4, s.getState());
	}

	@Test
	public void exitAsksFirst() {
		GameScreen s = Phone.screen();
		Phone.press(s, -5);
		for (int i = 0; i < 6; i++)
			Phone.press(s, -2);
		Phone.press(s, -5);
		assertEquals(21, s.getState());
		Phone.press(s, -7);
		assertEquals(4, s.getState());
		Phone.press(s, -5);
		// Yes on the exit question ends the MIDlet, so the shared one is dropped.
		Phone.press(s, -6);
		assertFalse(Phone.midlet.screen.running);
		assertNull(MIDletBridge.getMIDletContext(Phone.midlet));
		Phone.midlet = null;
	}
}
