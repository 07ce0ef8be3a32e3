/*
 * Checks that a score of 350 against a table of 500 down to 100 is named on the entry screen,
 * placed third, and read back by a fresh screen from the record store.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class HighScoreTest {
	@Test
	public void aHighScoreIsNamedPlacedAndKept() {
		GameScreen s = PlayTest.inControl();
		s.highScores = new int[] { 500, 400, 300, 200, 100 };
		PlayTest.loseLastLife(s);
		assertEquals(16, s.getState());
		BaseCanvas.score = 350;
		Phone.frames(s, 10);
		Phone.press(s, -5);
		assertEquals(15, s.getState());
		// Up turns A into B, right moves the cursor, and down wraps A round to Z, giving BZA.
		Phone.press(s, -1);
		Phone.press(s, -4);
		Phone.press(s, -2);
		Phone.press(s, -5);
		assertEquals(14, s.getState());
		assertArrayEquals(new int[] { 500, 400, 350, 300, 200 }, s.highScores);
		assertEquals("BZA", s.highScoreNames[2]);
		GameScreen restarted = Phone.screen();
		assertArrayEquals(s.highScores, restarted.highScores);
		assertEquals("BZA", restarted.highScoreNames[2]);
		Phone.press(s, -7);
		assertEquals(4, s.getState());
	}
}
