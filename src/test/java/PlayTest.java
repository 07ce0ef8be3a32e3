/*
 * Plays the game headless through Phone, covering fly-in, movement limits, waves, hits, items, the
 * transform, bombs, lives, stage progression and pause. Play state sits in static BaseCanvas
 * fields, which the tests read and set between frames.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class PlayTest {
	/** A play screen whose player has flown in and is in control. */
	static GameScreen inControl() {
		GameScreen s = Phone.play();
		// Seventeen frames take the player from flying in, state 5, to in control, state 4.
		Phone.frames(s, 17);
		return s;
	}

	/** Puts an enemy bullet (state 1) or an item (state 3) of that kind on the player. */
	static void onPlayer(int state, int kind) {
		// Placed at the player's own pixel, inside update's 10 px contact square, so it lands on
		// the next frame.
		Player p = new Player(BaseCanvas.player.posX / 100, BaseCanvas.player.posY / 100);
		p.state = (byte) state;
		p.kind = (byte) kind;
		if (state == 1) {
			BaseCanvas.enemyBullets[BaseCanvas.freeSlot(BaseCanvas.enemyBullets)] = p;
			BaseCanvas.enemyBulletCount++;
		} else {
			BaseCanvas.items[BaseCanvas.freeSlot(BaseCanvas.items)] = p;
			BaseCanvas.itemCount++;
		}
	}

	/** An enemy bullet takes the player's last HP on its last life. */
	static void loseLastLife(GameScreen s) {
		// Kind 6 bullets hurt by 4, so 4 HP reaches 0; the 24 frames outlast the 20-frame
		// respawnTimer and reach game over, state 16.
		s.lives = 1;
		BaseCanvas.player.hurtTimer = 0;
		BaseCanvas.player.hp = 4;
		onPlayer(1, 6);
		Phone.frames(s, 24);
	}

	static Player firstEnemy() {
		for (int i = 0; i < BaseCanvas.enemies.length; i++)
			if (BaseCanvas.enemies[i] != null)
				return BaseCanvas.enemies[i];
		return null;
	}

	@Test
	public void newGameReachesStageOneAndTheNextSkipsLoading() {
		GameScreen s = Phone.play();
		assertEquals(1, s.stage);
		assertEquals(5, BaseCanvas.player.state);
		Phone.frames(s, 17);
		assertEquals(4, BaseCanvas.player.state);
		Phone.press(s, -6);
		assertEquals(4, s.getState());
		Phone.press(s, -5);
		Phone.frames(s, 12);
		// The second new game shows state 2 for one frame, then goes on to the intro, state 7.
		Phone.hold(s, -5);
		assertEquals(2, s.getState());
		Phone.frames(s, 1);
		assertEquals(7, s.getState());
	}

	@Test
	public void playerMovesWithinBoundsAndFiresByItself() {
		GameScreen s = inControl();
		Player p = BaseCanvas.player;
		// Lasting past the 100 frames below, hurtTimer keeps hits off while the player roams.
		p.hurtTimer = 120;
		s.keyPressed(-1);
		s.keyPressed(-3);
		Phone.frames(s, 40);
		assertTrue(p.posY <= 3500 && p.posY > 3000);
		assertTrue(p.posX <= 1000 && p.posX > 400);
		s.keyReleased(-1);
		s.keyReleased(-3);
		s.keyPressed(-2);
		s.keyPressed(-4);
		Phone.frames(s, 60);
		assertTrue(p.posY >= 18300 && p.posY < 18700);
		assertTrue(p.posX >= 16600 && p.posX < 17200);
		assertTrue(BaseCanvas.playerBulletCount > 0);
	}

	@Test
	public void wavesFollowTheTrackAndItAdvancesWhenAllAreGone() {
		GameScreen s = Phone.play();
		// Track 0 waits 20 frames; on frame 21 segment {1, 5, 60} brings a kind-1 enemy in row 60
		// (posY 6000) with 2 HP.
		Phone.frames(s, 20);
		assertEquals(0, BaseCanvas.enemyCount);
		Phone.frames(s, 1);
		Player e = firstEnemy();
		assertEquals(1, BaseCanvas.enemyCount);
		assertEquals(1, e.kind);
		assertEquals(6000, e.posY);
		assertEquals(2, e.hp);
		int gone = 0;
		for (int i = 0; i < 300 && s.trackIndex == 0; i++) {
			for (int j = 0; j < BaseCanvas.enemies.length; j++)
				if (BaseCanvas.enemies[j] != null && BaseCanvas.enemies[j].state != 0) {
					BaseCanvas.enemies[j].state = 0;
					gone++;
				}
			Phone.frames(s, 1);
		}
		assertEquals(1, s.trackIndex);
		// Two segments of 5 make 10 enemies before the track advances.
		assertEquals(10, gone);
	}

	@Test
	public void hitEnemyFlashesExplodesAndScores() {
		GameScreen s = inControl();
		BaseCanvas.player.posY = 6000;
		Player e = null;
		boolean flashed = false;
		for (int i = 0; i < 100 && BaseCanvas.score == 0; i++) {
			Phone.frames(s, 1);
			if (e == null)
				e = firstEnemy();
			// At fire level 0 plane shots are kind 0 and deal 0 % 3 + 1 = 1, so the 2-HP enemy
			// flashes once and dies on the second hit.
			flashed |= e != null && e.state == 1 && e.hurtTimer > 0;
		}
		assertTrue(flashed);
		assertEquals(6, e.state);
		assertEquals(10, BaseCanvas.score);
		// Charge rises by enemyScore 10 / 10 = 1.
		assertEquals(1, GameData.bombCharge);
		Phone.frames(s, 4);
		assertEquals(0, e.state);
	}

	@Test
	public void itemsActWhenPickedUp() {
		GameScreen s = inControl();
		BaseCanvas.player.hp = 10;
		// Kind 0 heals 8 (10 to 18), kind 1 adds to the 3 bombs a game starts with, three kind-2
		// items stop at fire level 2, and kinds 3 and 4 give 500 + 100.
		int kinds[] = { 0, 1, 2, 2, 2, 3, 4 };
		for (int i = 0; i < kinds.length; i++) {
			onPlayer(3, kinds[i]);
			Phone.frames(s, 1);
		}
		assertEquals(18, BaseCanvas.player.hp);
		assertEquals(4, BaseCanvas.bombs);
		assertEquals(2, BaseCanvas.fireLevel);
		assertEquals(600, BaseCanvas.score);
		assertEquals(0, BaseCanvas.itemCount);
	}

	@Test
	public void key5TurnsPlaneIntoRobotAndBack() {
		GameScreen s = inControl();
		Player p = BaseCanvas.player;
		p.hurtTimer = 100;
		Phone.press(s, '5');
		assertEquals(3, BaseCanvas.form);
		int bullets = BaseCanvas.playerBulletCount;
		// The strip runs frames 0 to 2, so two frames finish the change.
		Phone.frames(s, 2);
		assertEquals(1, BaseCanvas.form);
		assertTrue(BaseCanvas.playerBulletCount <= bullets);
		int x = p.posX, y = p.posY;
		Phone.hold(s, -2);
		Phone.hold(s, -4);
		// One held frame each way: the robot moves 600 down and 400 right, and the plane after it
		// 400 down and 600 right.
		assertEquals(y + 600, p.posY);
		assertEquals(x + 400, p.posX);
		Phone.press(s, '5');
		assertEquals(2, BaseCanvas.form);
		Phone.frames(s, 2);
		assertEquals(0, BaseCanvas.form);
		Phone.hold(s, -2);
		Phone.hold(s, -4);
		assertEquals(y + 1000, p.posY);
		assertEquals(x + 1000, p.posX);
	}

	@Test
	public void key9BombHitsEveryLiveEnemyAndFullChargeGivesOne() {
		GameScreen s = inControl();
		s.spawn(8, 50);
		s.spawn(8, 150);
		Phone.press(s, '9');
		assertEquals(2, BaseCanvas.bombs);
		assertEquals(0, BaseCanvas.playerBulletCount);
		for (int i = 0; i < BaseCanvas.enemies.length; i++)
			if (BaseCanvas.enemies[i] != null)
				assertEquals(3, BaseCanvas.enemies[i].hp);
		Phone.frames(s, 1);
		assertEquals(6, firstEnemy().state);
		Phone.press(s, '9');
		assertEquals(2, BaseCanvas.bombs);
		// A full charge of 50 becomes one bomb on the next frame, and the charge drops to 0.
		GameData.bombCharge = 50;
		Phone.frames(s, 1);
		assertEquals(3, BaseCanvas.bombs);
		assertEquals(0, GameData.bombCharge);
	}

	@Test
	public void hitsLowerHpAndTheLastLifeEndsTheGame() {
		GameScreen s = inControl();
		Player p = BaseCanvas.player;
		p.hurtTimer = 0;
		onPlayer(1, 6);
		Phone.frames(s, 1);
		// The first hit took 24 to 20 and set hurtTimer to 20, which blocks the second.
		assertEquals(20, p.hp);
		onPlayer(1, 6);
		Phone.frames(s, 1);
		assertEquals(20, p.hp);
		p.hurtTimer = 0;
		p.hp = 4;
		onPlayer(1, 6);
		Phone.frames(s, 1);
		assertEquals(6, p.state);
		Phone.frames(s, 23);
		assertEquals(2, s.lives);
		assertNotSame(p, BaseCanvas.player);
		Phone.frames(s, 17);
		BaseCanvas.score = 0;
		loseLastLife(s);
		assertEquals(16, s.getState());
		Phone.frames(s, 10);
		// A score of 0 beats no entry, so fire goes to the menu, not to name entry.
		Phone.press(s, -5);
		assertEquals(4, s.getState());
		Phone.press(s, -1);
		Phone.press(s, -5);
		assertEquals(8, s.getState());
	}

	@Test
	public void clearedStagesLeadToTheNextAndThenTheWin() {
		GameScreen s = Phone.play();
		for (int stage = 2; stage <= 3; stage++) {
			Phone.clearStage(s);
			assertEquals(7, s.getState());
			Phone.frames(s, 10);
			assertEquals(5, s.getState());
			assertEquals(stage, s.stage);
		}
		Phone.clearStage(s);
		assertEquals(12, s.getState());
	}

	@Test
	public void pauseAndTheMenuKeepTheGame() {
		GameScreen s = Phone.play();
		Player p = BaseCanvas.player;
		// Held over two frames, the right soft key pauses, state 17; one more held frame resumes.
		s.keyPressed(-7);
		Phone.frames(s, 2);
		s.keyReleased(-7);
		assertEquals(17, s.getState());
		Phone.hold(s, -7);
		assertEquals(5, s.getState());
		Phone.press(s, -7);
		Phone.hold(s, -6);
		assertEquals(4, s.getState());
		// Continue is offered first, with target 5, and resumes with the same player object.
		Phone.press(s, -1);
		Phone.press(s, -5);
		assertEquals(5, s.getState());
		assertSame(p, BaseCanvas.player);
		Phone.press(s, -6);
		assertEquals(4, s.getState());
	}
}
