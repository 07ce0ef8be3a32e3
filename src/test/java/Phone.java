import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts the game under MicroEmulator's Headless mode and drives a GameScreen frame by frame. */
class Phone {
	static GameMIDlet midlet;
	static Graphics g;

	/** A new screen on the splash, made as GameMIDlet makes it. */
	static GameScreen screen() {
		if (midlet == null) {
			Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system",
					"GameMIDlet" });
			midlet = (GameMIDlet) MIDletBridge.getCurrentMIDlet();
			g = Image.createImage(176, 208).getGraphics();
		}
		return new GameScreen(midlet);
	}

	static void frames(GameScreen s, int n) {
		for (int i = 0; i < n; i++)
			s.paint(g);
	}

	/** A press shorter than a frame, then one frame. */
	static void press(GameScreen s, int code) {
		s.keyPressed(code);
		s.keyReleased(code);
		s.paint(g);
	}

	/** A key held down through one frame. */
	static void hold(GameScreen s, int code) {
		s.keyPressed(code);
		s.paint(g);
		s.keyReleased(code);
	}

	/** From a menu frame through new game, its confirm screen and loading to play. */
	static GameScreen newGame(GameScreen s) {
		press(s, -5);
		frames(s, 12);
		s.keyPressed(-5);
		for (int i = 0; i < 50 && s.getState() != 5; i++)
			s.paint(g);
		s.keyReleased(-5);
		return s;
	}

	static GameScreen play() {
		GameScreen s = screen();
		press(s, -5);
		return newGame(s);
	}

	/** Plays on, every enemy gone as it comes, until the stage is left. */
	static void clearStage(GameScreen s) {
		for (int i = 0; i < 2000 && s.getState() == 5; i++) {
			for (int j = 0; j < BaseCanvas.enemies.length; j++)
				if (BaseCanvas.enemies[j] != null)
					BaseCanvas.enemies[j].state = 0;
			s.paint(g);
		}
	}
}
