/*
 * Builds the GameScreen on the first startApp, shows it and runs it on a new thread; destroyApp
 * clears its running flag so that loop ends.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet {
	GameScreen screen;

	protected void startApp() {
		// A later startApp, as after a pause, keeps the existing screen and thread.
		if (screen == null) {
			screen = new GameScreen(this);
			Display.getDisplay(this).setCurrent(screen);
			new Thread(screen).start();
		}
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
		if (screen != null)
			screen.running = false;
	}

	/** Called by the exit screen: ends the MIDlet. */
	void exit() {
		destroyApp(true);
		notifyDestroyed();
	}
}
