/*
 * Checks that a stage starts one music player and keeps it, that the next stage closes it and
 * makes a new one, and that with music off in settings no player is made.
 */
import static org.junit.Assert.*;

import javax.microedition.media.Player;

import org.junit.Test;

public class MusicTest {
	@Test
	public void eachStageMakesItsPlayerOnceAndNoneWhenMusicIsOff() {
		GameScreen s = Phone.play();
		Phone.frames(s, 1);
		Player first = BaseCanvas.music;
		assertNotNull(first);
		Phone.frames(s, 5);
		assertSame(first, BaseCanvas.music);
		Phone.clearStage(s);
		Phone.frames(s, 11);
		assertEquals(Player.CLOSED, first.getState());
		assertNotNull(BaseCanvas.music);
		assertNotSame(first, BaseCanvas.music);

		GameScreen quiet = Phone.screen();
		Phone.press(quiet, -5);
		// Opens settings, where fire turns music off; then back and up return to new game.
		Phone.press(quiet, -2);
		Phone.press(quiet, -5);
		Phone.press(quiet, -5);
		Phone.press(quiet, -7);
		Phone.press(quiet, -1);
		Phone.newGame(quiet);
		Phone.frames(quiet, 5);
		assertNull(BaseCanvas.music);
		assertFalse(BaseCanvas.musicOn);
	}
}
