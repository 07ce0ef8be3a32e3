import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.rms.RecordStore;

/**
 * The game's canvas: the frame loop, the keys, the menu screens and what play needs. Key indices:
 * 0-9 the number keys, 10 left, 11 up, 12 right, 13 down, 14 fire, 15 *, 16 #, 17 left soft key,
 * 18 right soft key.
 */
public abstract class BaseCanvas extends Canvas implements Runnable {
	GameMIDlet midlet;
	boolean running = true;
	private int screen = 3;
	/** Keys down now, one bit per key index. */
	int keysDown;
	/** Keys pressed since the last frame; paint clears it. */
	int actionPressed;
	Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

	/** The splash counts it down from 20; states 7, 12 and 16 from 10. */
	int stateTimer = 20;
	int introTimer;
	int blinkCounter;
	private int frames;
	/** Every asset is loaded. */
	boolean assetsLoaded;
	boolean playerReady;
	Image tempImage;
	/** 1 when a running game was left for the main menu. */
	byte canContinue;
	static int score;
	int highScores[] = new int[5];
	String highScoreNames[] = new String[5];
	char name[] = { 'A', 'A', 'A' };
	byte cursor;
	byte menuIndex;
	byte lives;
	static byte bombs;
	byte stage;
	/** 0 plane, 1 robot, 3 turning into a robot, 2 turning back. */
	static byte form;
	/** The form a transform ends in. */
	static byte nextForm;
	static byte fireLevel;
	int moveSpeed = 400;
	int fireDelay = 3;
	int fireCooldown;
	static int respawnTimer;
	boolean shaking;
	boolean needsMusic = true;
	static boolean musicOn;
	static javax.microedition.media.Player music;
	Image bgImages[] = new Image[3];
	short tracks[][][];
	static Player player;
	static Player enemies[] = new Player[20];
	static Player playerBullets[] = new Player[30];
	static Player enemyBullets[] = new Player[40];
	static Player items[] = new Player[10];
	static byte enemyCount;
	static byte playerBulletCount;
	static byte enemyBulletCount;
	static byte itemCount;
	static int bombTimer;
	static Random random = new Random();

	BaseCanvas(GameMIDlet gamemidlet) {
		midlet = gamemidlet;
		setFullScreenMode(true);
		readHighScores();
	}

	public void run() {
		while (running) {
			repaint();
			serviceRepaints();
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}
		}
	}

	static int keyIndex(int code) {
		if (code >= '0' && code <= '9')
			return code - '0';
		switch (code) {
		case -3:
			return 10;
		case -1:
			return 11;
		case -4:
			return 12;
		case -2:
			return 13;
		case -5:
			return 14;
		case '*':
			return 15;
		case '#':
			return 16;
		case -6:
			return 17;
		case -7:
			return 18;
		}
		return -1;
	}

	protected void keyPressed(int code) {
		int k = keyIndex(code);
		if (k >= 0) {
			keysDown |= 1 << k;
			actionPressed |= 1 << k;
		}
	}

	protected void keyReleased(int code) {
		int k = keyIndex(code);
		if (k >= 0)
			keysDown &= ~(1 << k);
	}

	boolean isKeyPressed(int k) {
		return (keysDown & 1 << k) != 0;
	}

	boolean isKeyHeld(int k) {
		return (actionPressed & 1 << k) != 0;
	}

	int getState() {
		return screen;
	}

	/** Goes to state s and forgets the keys held down. */
	void setScreen(int s) {
		screen = s;
		keysDown = 0;
	}

	void switchScreen(int s) {
		screen = s;
	}

	static Image loadImage(String path) {
		try {
			return Image.createImage(path);
		} catch (Exception e) {
			return null;
		}
	}

	void drawSplash(Graphics g) {
		drawTitle(g);
		g.setColor(0xFFFFFF);
		g.drawString(GameData.getText(11), 88, 190, 17);
		if (--stateTimer <= 0 || actionPressed != 0)
			setScreen(4);
	}

	private void drawTitle(Graphics g) {
		if (tempImage == null)
			tempImage = loadImage("/title.png");
		g.setColor(0);
		g.fillRect(0, 0, 176, 208);
		if (tempImage != null)
			g.drawImage(tempImage, 0, 0, 20);
	}

	static final byte menuTargets[] = { 5, 8, 13, 14, 9, 11, 21 };

	/** Items are texts 0 to 6; continue (0) only when a game was left running. */
	void drawMainMenu(Graphics g) {
		int first = canContinue == 1 ? 0 : 1;
		if (menuIndex < first)
			menuIndex = (byte) first;
		if (isKeyHeld(11) && menuIndex > first)
			menuIndex--;
		if (isKeyHeld(13) && menuIndex < 6)
			menuIndex++;
		drawTitle(g);
		for (int i = first; i < 7; i++) {
			g.setColor(i == menuIndex ? 0xFFFF00 : 0xFFFFFF);
			g.drawString(GameData.getText(i), 88, 30 + (i - first) * 22, 17);
		}
		if (isKeyHeld(14))
			setScreen(menuTargets[menuIndex]);
	}

	/** The plain backdrop; withBack adds a back label whose right soft key returns to 4. */
	void drawCommon(Graphics g, boolean withBack) {
		g.setColor(0x000040);
		g.fillRect(0, 0, 176, 208);
		if (withBack) {
			drawSoftKeys(g, null, GameData.getText(12));
			if (isKeyHeld(18))
				setScreen(4);
		}
	}

	void drawSoftKeys(Graphics g, String left, String right) {
		g.setColor(0xBBBBBB);
		g.fillRect(0, 190, 176, 18);
		g.setColor(0);
		if (left != null)
			g.drawString(left, 0, 206, 36);
		g.drawString(right, 176, 206, 40);
	}

	/** Draws the lines of s centred, from y down. */
	void drawText(Graphics g, String s, int y) {
		g.setColor(0xFFFFFF);
		for (int start = 0, end; start <= s.length(); start = end + 1) {
			end = s.indexOf('\n', start);
			if (end < 0)
				end = s.length();
			g.drawString(s.substring(start, end), 88, y, 17);
			y += font.getHeight();
		}
	}

	void drawHelp(Graphics g) {
		drawCommon(g, true);
		drawText(g, GameData.getText(7), 8);
	}

	void drawAbout(Graphics g) {
		drawCommon(g, true);
		drawText(g, GameData.getText(8), 70);
	}

	void drawSettings(Graphics g) {
		if (isKeyHeld(14) || isKeyHeld(10) || isKeyHeld(12)) {
			needsMusic = !needsMusic;
			if (!needsMusic)
				stopMusic();
		}
		drawCommon(g, true);
		drawText(g, GameData.getText(needsMusic ? 9 : 10), 90);
	}

	void drawHighScores(Graphics g) {
		drawCommon(g, true);
		drawText(g, GameData.getText(3), 20);
		for (int i = 0; i < 5; i++) {
			g.drawString(i + 1 + ". " + highScoreNames[i], 20, 60 + i * 22, 20);
			g.drawString("" + highScores[i], 156, 60 + i * 22, 24);
		}
	}

	/** Up and down change the letter, left and right move, fire saves the score in its place. */
	void drawHighScoreEntry(Graphics g) {
		if (isKeyHeld(11))
			name[cursor] = name[cursor] == 'Z' ? 'A' : (char) (name[cursor] + 1);
		if (isKeyHeld(13))
			name[cursor] = name[cursor] == 'A' ? 'Z' : (char) (name[cursor] - 1);
		if (isKeyHeld(10) && cursor > 0)
			cursor--;
		if (isKeyHeld(12) && cursor < 2)
			cursor++;
		drawCommon(g, false);
		drawText(g, GameData.getText(16) + "\n" + score, 40);
		for (int i = 0; i < 3; i++) {
			g.setColor(i == cursor ? 0xFFFF00 : 0xFFFFFF);
			g.drawChar(name[i], 64 + i * 24, 110, 17);
		}
		if (isKeyHeld(14)) {
			int i = 4;
			for (; i > 0 && score > highScores[i - 1]; i--) {
				highScores[i] = highScores[i - 1];
				highScoreNames[i] = highScoreNames[i - 1];
			}
			highScores[i] = score;
			highScoreNames[i] = new String(name);
			writeHighScores();
			setScreen(14);
		}
	}

	void readHighScores() {
		for (int i = 0; i < 5; i++)
			highScoreNames[i] = "---";
		try {
			RecordStore rs = RecordStore.openRecordStore("scores", false);
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
			for (int i = 0; i < 5; i++) {
				highScoreNames[i] = in.readUTF();
				highScores[i] = in.readInt();
			}
			rs.closeRecordStore();
		} catch (Exception e) {
			// no table yet
		}
	}

	void writeHighScores() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			for (int i = 0; i < 5; i++) {
				out.writeUTF(highScoreNames[i]);
				out.writeInt(highScores[i]);
			}
			byte b[] = bytes.toByteArray();
			RecordStore rs = RecordStore.openRecordStore("scores", true);
			if (rs.getNumRecords() == 0)
				rs.addRecord(b, 0, b.length);
			else
				rs.setRecord(1, b, 0, b.length);
			rs.closeRecordStore();
		} catch (Exception e) {
			// the table stays as it was
		}
	}

	void drawExitConfirm(Graphics g) {
		drawCommon(g, false);
		drawText(g, GameData.getText(13), 90);
		drawSoftKeys(g, GameData.getText(14), GameData.getText(15));
		if (isKeyHeld(17))
			midlet.exit();
		else if (isKeyHeld(18))
			setScreen(4);
	}

	/** State 8: what a new game needs that startLife does not set. */
	void resetGame() {
		bombs = 3;
		form = 0;
		nextForm = 0;
		fireLevel = 0;
		GameData.bombCharge = 0;
		canContinue = 0;
		setScreen(18);
	}

	/** Each stage intro: stops the music and drops the menu pictures. */
	void prepareScreen() {
		stopMusic();
		tempImage = null;
	}

	static void stopMusic() {
		musicOn = false;
		if (music != null) {
			try {
				music.stop();
			} catch (Exception e) {
			}
			music.close();
			music = null;
		}
	}

	/** Starts the looping music once; a failure is not retried until the next stage. */
	void reloadMusic() {
		if (musicOn)
			return;
		musicOn = true;
		try {
			music = Manager.createPlayer(getClass().getResourceAsStream("/music.mid"),
					"audio/midi");
			music.setLoopCount(-1);
			music.start();
		} catch (Exception e) {
			// no sound device: play on without music
		}
	}

	void loadBackgroundImages() {
		for (int i = 0; i < 3; i++)
			bgImages[i] = loadImage("/bg" + stage + "_" + i + ".png");
	}

	void updateTimers() {
		blinkCounter = ++frames / 5;
	}

	static int freeSlot(Player list[]) {
		for (int i = 0; i < list.length; i++)
			if (list[i] == null)
				return i;
		return -1;
	}

	/** One enemy entering at the right edge, in row param (px), or a random row for 0. */
	void spawn(int kind, int param) {
		int i = freeSlot(enemies);
		if (i < 0)
			return;
		Player e = new Player(186, param > 0 ? param : randomBetween(40, 170));
		e.state = 1;
		e.hurtTimer = 0;
		e.kind = (byte) kind;
		e.hp = GameData.enemyHp[kind];
		e.dy = 100;
		enemies[i] = e;
		enemyCount++;
	}

	byte calcDelay(int kind) {
		return GameData.spawnGap[kind];
	}

	/**
	 * The player is safe while hurtTimer runs; at 0 HP it explodes and respawnTimer starts. An
	 * enemy flashes; at 0 HP it explodes, gives score and charge, and may drop an item.
	 */
	static void hurt(Player t, int damage) {
		if (t == player) {
			if (t.hurtTimer > 0)
				return;
			t.hurtTimer = 20;
		} else
			t.hurtTimer = 4;
		t.hp -= damage;
		if (t.hp > 0)
			return;
		t.hp = 0;
		t.state = 6;
		t.frame = 0;
		if (t == player) {
			t.hurtTimer = 0;
			respawnTimer = 20;
			return;
		}
		score += GameData.enemyScore[t.kind];
		GameData.bombCharge = Math.min(50, GameData.bombCharge + GameData.enemyScore[t.kind] / 10);
		int i = freeSlot(items);
		if (i >= 0 && randomBetween(0, 4) == 0) {
			Player item = new Player(t.posX / 100, t.posY / 100);
			item.state = 3;
			item.kind = (byte) randomBetween(0, 5);
			item.dx = -100;
			items[i] = item;
			itemCount++;
		}
	}

	static int randomBetween(int a, int b) {
		return a + Math.abs(random.nextInt() % (b - a));
	}
}
