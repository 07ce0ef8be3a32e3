import javax.microedition.lcdui.Graphics;

/**
 * The player, an enemy, a bullet or an item. Positions are in hundredths of a pixel. state: 0
 * gone, 1 live enemy or enemy bullet, 2 player bullet, 3 item, 4 player in control, 5 flying in
 * or off, 6 exploding.
 */
public class Player {
	int posX;
	int posY;
	byte state = 5;
	byte hurtTimer = 20;
	/** The player's extra speed in its fast direction. */
	int speed = 200;
	/** Hit points: 0 to 24 for the player. */
	short hp = 24;
	byte kind;
	int frame;
	int dx;
	int dy;
	int timer;

	public Player(int x, int y) {
		posX = x * 100;
		posY = y * 100;
	}

	/** Auto-fire: kinds 0 to 2 for the plane and 3 to 5 for the robot, by fire level. */
	void shoot() {
		int i = BaseCanvas.freeSlot(BaseCanvas.playerBullets);
		if (i < 0)
			return;
		Player b = new Player(posX / 100 + 12, posY / 100);
		b.state = 2;
		b.kind = (byte) (BaseCanvas.form * 3 + BaseCanvas.fireLevel);
		b.dx = 900;
		BaseCanvas.playerBullets[i] = b;
		BaseCanvas.playerBulletCount++;
	}

	/** Starts the transform strip at the end it runs from. */
	void reset() {
		frame = 2 - BaseCanvas.nextForm * 2;
	}

	void draw(Graphics g, AnimSprite sprite) {
		sprite.drawFrame(frame, g, posX / 100, posY / 100);
		if (state == 6)
			return;
		if (this == BaseCanvas.player && BaseCanvas.form > 1) {
			// Transforming: the strip runs 0 to 2 into the robot and 2 to 0 back into the plane.
			if (frame == BaseCanvas.nextForm * 2) {
				BaseCanvas.form = BaseCanvas.nextForm;
				frame = 0;
			} else
				frame += frame < BaseCanvas.nextForm * 2 ? 1 : -1;
		} else
			frame = (frame + 1) % sprite.frameCount;
	}

	/** An enemy's reach in hundredths of a pixel: 25 px for a boss, 10 px for the others. */
	int reach() {
		return kind > 10 ? 2500 : 1000;
	}

	boolean touches(Player o, int reach) {
		return Math.abs(o.posX - posX) < reach && Math.abs(o.posY - posY) < reach;
	}

	/** An enemy's frame: moves, fires now and then, hurts the player on contact. */
	void tick() {
		if (state != 1)
			return;
		timer++;
		Player p = BaseCanvas.player;
		if (kind > 10) {
			// Bosses stop near the right edge, then move up and down.
			if (posX > 14000)
				posX -= GameData.enemySpeed[kind];
			else {
				posY += dy;
				if (posY < 4000 || posY > 17000)
					dy = -dy;
			}
		} else {
			posX -= GameData.enemySpeed[kind];
			// Even kinds weave up and down.
			if (kind % 2 == 0)
				posY += timer / 10 % 2 == 0 ? 150 : -150;
		}
		if (posX < -2000) {
			state = 0;
			return;
		}
		if (BaseCanvas.randomBetween(0, kind > 10 ? 15 : 50) == 0) {
			int i = BaseCanvas.freeSlot(BaseCanvas.enemyBullets);
			if (i >= 0) {
				Player b = new Player(posX / 100 - 8, posY / 100);
				b.state = 1;
				b.kind = GameData.enemyGun[kind];
				b.dx = -400;
				b.dy = (p.posY - posY) / 40;
				BaseCanvas.enemyBullets[i] = b;
				BaseCanvas.enemyBulletCount++;
			}
		}
		if (p.state == 4 && touches(p, reach()))
			BaseCanvas.hurt(p, 8);
	}

	/** A bullet's or an item's frame: moves, hits or is picked up, leaves the screen. */
	void update() {
		posX += dx;
		posY += dy;
		Player p = BaseCanvas.player;
		if (state == 2) {
			for (int i = 0; i < BaseCanvas.enemies.length; i++) {
				Player e = BaseCanvas.enemies[i];
				if (e != null && e.state == 1 && touches(e, e.reach())) {
					BaseCanvas.hurt(e, kind % 3 + 1);
					state = 0;
					return;
				}
			}
		} else if (p.state == 4 && touches(p, 1000)) {
			if (state == 1)
				BaseCanvas.hurt(p, 4);
			else if (kind == 0)
				p.hp = (short) Math.min(24, p.hp + 8);
			else if (kind == 1)
				BaseCanvas.bombs++;
			else if (kind == 2)
				BaseCanvas.fireLevel = (byte) Math.min(2, BaseCanvas.fireLevel + 1);
			else
				BaseCanvas.score += kind == 3 ? 500 : 100;
			state = 0;
			return;
		}
		if (posX < -2000 || posX > 19600 || posY < 0 || posY > 20800)
			state = 0;
	}
}
