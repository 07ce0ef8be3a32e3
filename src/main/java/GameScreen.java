/*
 * Runs the game's screens and its main play loop, choosing per frame what to update and draw from
 * the state number returned by getState(). During play, each paint call first handles input, then
 * updates bullets, enemies, the player and items, then draws them in layers with the HUD last.
 * Entity arrays and their live counts are shared between the update and draw passes, which stop
 * scanning once they have seen as many live entries as the count says. A run flows from asset
 * loading, through the stage intro and play, on to the next stage intro, the win or game-over
 * screen, and then to high-score entry or the main menu.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends BaseCanvas {
	public GameScreen(GameMIDlet gamemidlet) {
		super(gamemidlet);
	}

	/**
	 * Everything is drawn inside a fixed 176x208 area, whatever the real display size.
	 */
	public final void paint(Graphics g) {
		try {
			g.setClip(0, 0, 176, 208);
			g.setFont(font);
			switch (getState()) {
			case 2:
				drawIntro(g);
				break;

			case 3:
				drawSplash(g);
				break;

			case 4:
				drawMainMenu(g);
				break;

			case 5:
				drawGame(g);
				break;

			case 6:
				drawBackdrop(g);
				break;

			case 7:
				drawStageIntro(g);
				break;

			case 8:
				resetGame();
				break;

			case 9:
				drawHelp(g);
				break;

			case 11:
				drawAbout(g);
				break;

			case 12:
				drawWinScreen(g);
				break;

			case 13:
				drawSettings(g);
				break;

			case 14:
				drawHighScores(g);
				break;

			case 15:
				drawHighScoreEntry(g);
				break;

			case 16:
				drawGameOverScreen(g);
				break;

			case 17:
				drawPauseScreen(g);
				break;

			case 18:
				drawMenu(g);
				break;

			case 21:
				drawExitConfirm(g);
				break;

			default:
				break;
			}
		} catch (Exception exception) {
			// drawing errors are ignored for this frame
		} finally {
			actionPressed = 0;
		}
		// On displays larger than 176x208, the leftover right strip and bottom strip are painted
		// grey. On a 240x320 screen, for example, this fills a 64x320 strip at x 176 and a 176x112
		// strip at y 208.
		g.setColor(0x888888);
		g.setClip(0, 0, getWidth(), getHeight());
		g.fillRect(176, 0, getWidth() - 176, getHeight());
		g.fillRect(0, 208, 176, getHeight() - 208);
	}

	private void drawMenu(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, 176, 208);
		if (backImage == null)
			backImage = loadImage("/back_1.png");
		if (selectImage == null)
			selectImage = loadImage("/select1.png");
		if (selectImage2 == null)
			selectImage2 = loadImage("/select2.png");
		// The two states draw the same three images in a different stacking order, and each
		// animates its own highlight rectangle.
		if (menuState == 1) {
			if (selectImage2 != null)
				g.drawImage(selectImage2, 48, 0, 0);
			if (backImage != null)
				g.drawImage(backImage, 0, 0, 0);
			if (selectImage != null)
				g.drawImage(selectImage, 0, 0, 0);
			g.setColor(0xFFF000);
			g.drawRect(slideLeft, 162, 70, 40);
			// The left highlight slides in 8 px per frame from -50 and stops at 20. The steps are
			// -50, -42, ..., 14, then 22 is clamped to 20 on the ninth frame.
			slideLeft += 8;
			if (slideLeft > 20)
				slideLeft = 20;
		}
		if (menuState == 2) {
			if (selectImage != null)
				g.drawImage(selectImage, 0, 0, 0);
			if (backImage != null)
				g.drawImage(backImage, 0, 0, 0);
			if (selectImage2 != null)
				g.drawImage(selectImage2, 48, 0, 0);
			g.setColor(0xFFF000);
			g.drawRect(slideRight, 162, 70, 40);
			// The right highlight slides in from 176 and is clamped at 86: 176, 168, ..., 88, then
			// 80 becomes 86 on the twelfth frame.
			slideRight -= 8;
			if (slideRight < 86)
				slideRight = 86;
		}
		// Choosing a side resets the other side's rectangle to its start, so only the chosen
		// rectangle can be at its end position.
		if (isKeyPressed(10)) {
			slideRight = 176;
			menuState = 1;
		}
		if (isKeyPressed(12)) {
			slideLeft = -50;
			menuState = 2;
		}
		// Confirm is accepted only after the highlight has finished sliding. The images are
		// dropped so they are reloaded the next time this menu is shown.
		if ((slideLeft == 20 || slideRight == 86) && isKeyPressed(14)) {
			setScreen(2);
			slideRight = 176;
			slideLeft = -50;
			backImage = null;
			selectImage = null;
			selectImage2 = null;
		}
	}

	/**
	 * Loads one asset group per frame, so the progress bar advances between loads. Groups 0 to 8
	 * load assets, 9 to 11 do nothing, and 12 sets assetsLoaded. The game therefore starts on the 14th
	 * frame.
	 */
	private void drawIntro(Graphics g) {
		if (assetsLoaded) {
			// After loading finishes, a new run starts, and stateTimer is primed to 10 because the
			// stage intro draws its text only when it reads 10.
			introTimer = 0;
			startLife();
			stateTimer = 10;
			switchScreen(7);
			return;
		}
		loadFrameGroup(introTimer++);
		drawCommon(g, false);
		g.setColor(0x00FFFFFF);
		// The progress bar stops growing at 100 px, once introTimer reaches 10.
		g.fillRect(38, 100, (introTimer > 10 ? 10 : introTimer) * 10, 5);
	}

	private void drawBackdrop(Graphics g) {
		drawBackgrounds(g);
	}

	private void drawPauseScreen(Graphics g) {
		// Exiting from pause sets canContinue to 1, while leaving after game over or a win sets it
		// to 0.
		if (isKeyPressed(17)) {
			setScreen(4);
			canContinue = 1;
		} else if (isKeyPressed(18)) {
			setScreen(5);
		}
		updateTimers();
		g.setColor(0xFFFFFF);
		g.fillRect(50, 60, 76, 25);
		g.fillRect(0, 189, 176, 1);
		g.setColor(0xBBBBBB);
		g.fillRect(0, 190, 176, 18);
		g.setColor(0);
		// The label blinks according to blinkCounter's parity, which updateTimers() is called just
		// before to advance.
		if (blinkCounter % 2 == 0) {
			g.drawString("暂停中", 88, 66, 17);
		}
		g.drawString("退出", 0, 206, 36);
		g.drawString("继续", 176, 206, 40);
	}

	private void drawGameOverScreen(Graphics g) {
		// The full result screen is drawn only on the first frame, while stateTimer is still 10.
		// highScores[4] is the fifth entry, and the score must beat it strictly.
		if (stateTimer == 10) {
			g.setColor(0);
			g.fillRect(0, 0, 176, 208);
			g.drawImage(loadImage("/gameover.png"), 0, 20, 20);
			if (score > highScores[4]) {
				g.setColor(0xFF00);
				g.drawString("您的成绩进入了排行榜", 88, 150, 17);
			} else {
				g.setColor(0xFFFF00);
				g.drawString("您的成绩未能进入排行榜", 88, 150, 17);
			}
		}
		if (stateTimer > 0)
			stateTimer--;
		// Input is ignored until the 10-frame countdown ends. stateTimer is reset to 10 so the
		// next screen that relies on it starts fresh.
		if (stateTimer == 0 && actionPressed != 0) {
			stage = 0;
			if (score > highScores[4])
				setScreen(15);
			else
				setScreen(4);
			canContinue = 0;
			stateTimer = 10;
			return;
		}
		// The prompt is drawn once: on the frame where the countdown drops from 2 to 1. On the
		// next frame the timer reaches 0 and this test fails.
		if (stateTimer == 1) {
			g.setColor(0xFF0000);
			g.drawString(GameData.getText(11), 88, 190, 17);
		}
	}

	private void drawStageIntro(Graphics g) {
		// Here stage still holds the zero-based index of the upcoming stage. Values outside 0 to 2
		// leave only a black screen.
		if (stateTimer == 10) {
			prepareScreen();
			g.setColor(0);
			g.fillRect(0, 0, 176, 208);
			switch (stage) {
			case 0:
				g.setColor(0xFFFFFF);
				g.drawString("第一关：仙踪林", 88, 20, 17);
				g.drawString("消灭侵犯仙踪林的", 88, 40, 17);
				g.drawString("怪物大军，并且消", 88, 60, 17);
				g.drawString("灭它们的首领黑暗", 88, 80, 17);
				g.drawString("昆虫。", 88, 100, 17);
				g.setColor(0xFF0000);
				g.drawString("游戏进行中按9键", 88, 140, 17);
				g.drawString("放保镖5键更换角", 88, 160, 17);
				g.drawString("色形态", 88, 180, 17);
				break;

			case 1:
				g.setColor(0xFFFFFF);
				g.drawString("第二关：疑惑空间", 88, 20, 17);
				g.drawString("为了防止仙踪林再", 88, 40, 17);
				g.drawString("次被攻击只有消灭", 88, 60, 17);
				g.drawString("驻扎在疑惑空间里", 88, 80, 17);
				g.drawString("的怪物们。", 88, 100, 17);
				g.setColor(0xFF0000);
				g.drawString("游戏进行中按9键", 88, 140, 17);
				g.drawString("放保镖5键更换角", 88, 160, 17);
				g.drawString("色形态", 88, 180, 17);
				break;

			case 2:
				g.setColor(0xFFFFFF);
				g.drawString("第三关：黑夜之都", 88, 20, 17);
				g.drawString("黑夜之都是怪物的", 88, 40, 17);
				g.drawString("总部这里存在着怪", 88, 60, 17);
				g.drawString("物们的指挥官让我", 88, 80, 17);
				g.drawString("们消灭它吧", 88, 100, 17);
				g.setColor(0xFF0000);
				g.drawString("游戏进行中按9键", 88, 140, 17);
				g.drawString("放保镖5键更换角", 88, 160, 17);
				g.drawString("色形态", 88, 180, 17);
				break;
			}
			tempImage = null;
		}
		// After 10 frames stage becomes one-based, which is why loadStage and loadStageSettings
		// index with stage - 1. With firstStage 1, for example, startLife sets stage to 0, the
		// intro shows case 0, and stageSettings[0] is then loaded.
		stateTimer--;
		if (stateTimer == 0) {
			stage++;
			loadStage();
			switchScreen(5);
			stateTimer = 10;
		}
	}

	private void drawWinScreen(Graphics g) {
		if (stateTimer == 10) {
			g.setColor(0);
			g.fillRect(0, 0, 176, 208);
			g.drawImage(BaseCanvas.loadImage("/win.png"), 0, 0, 20);
			if (score > highScores[4]) {
				g.setColor(0xFF00);
				g.drawString("您的成绩进入了排行榜", 88, 170, 17);
			} else {
				g.setColor(0xFFFF00);
				g.drawString("您的成绩未能进入排行榜", 88, 170, 17);
			}
		}
		if (stateTimer > 0)
			stateTimer--;
		if (stateTimer == 0 && actionPressed != 0) {
			stage = 0;
			if (score > highScores[4])
				setScreen(15);
			else
				setScreen(4);
			canContinue = 0;
			stateTimer = 10;
			return;
		}
		if (stateTimer == 1) {
			g.setColor(0xFF0000);
			g.drawString(GameData.getText(11), 88, 190, 17);
		}
	}

	private void startLife() {
		playerReady = true;
		player = new Player(-20, 80);
		lives = 3;
		score = 0;
		// Set one below the first stage because drawStageIntro increments stage before loading it.
		stage = GameData.firstStage - 1;
	}

	private void loadStage() {
		BaseCanvas.musicOn = false;
		// The player begins off-screen in state 5, at x -2000, which drawing divides by 100 to get
		// -20 px. updatePlayer moves it 500 per frame and hands over control once x passes 6000.
		// That happens on the 17th frame, at x 6500.
		player.hurtTimer = 40;
		player.posX = -2000;
		player.posY = 8000;
		shaking = false;
		itemCount = 0;
		enemyCount = 0;
		playerBulletCount = 0;
		enemyBulletCount = 0;
		trackIndex = 0;
		// A non-zero finishTimer marks state 5 as the entry fly-in. updateEnemies later counts it
		// down to 0 to turn state 5 into the exit fly-out.
		finishTimer = 15;
		player.state = 5;
		bombTimer = 0;
		for (int i = 0; i < enemies.length; i++)
			enemies[i] = null;

		for (int i = 0; i < playerBullets.length; i++)
			playerBullets[i] = null;

		for (int i = 0; i < enemyBullets.length; i++)
			enemyBullets[i] = null;

		for (int i = 0; i < items.length; i++)
			items[i] = null;

		// Each track's first row holds the start delay. Its other rows are spawn segments, so
		// spawnTimers is sized to the longest track and row 0 is left unused.
		tracks = GameData.getTrack(stage);
		byte maxSegments = 0;
		for (int i = 0; i < tracks.length; i++)
			if (tracks[i].length > maxSegments)
				maxSegments = (byte) tracks[i].length;

		spawnTimers = new byte[maxSegments][3];
		startTrack(trackIndex);
		loadStageSettings();
		loadBossFrames();
	}

	private void loadBossFrames() {
		// The three sprite slots for enemy kinds 11 to 13 are rebuilt on every stage load.
		enemyFrames[11] = null;
		enemyFrames[12] = null;
		enemyFrames[13] = null;
		enemyFrames[11] = new AnimSprite("/enemy11.png", 4, 29, 53);
		enemyFrames[12] = new AnimSprite("/enemy12.png", 3, 42, 31);
		enemyFrames[13] = new AnimSprite("/enemy13.png", 4, 25, 35);
	}

	private void loadStageSettings() {
		// Column 0 is the foreground flag. Columns 1-2, 3-4 and 5-6 give the y offset and scroll
		// speed for layers 0, 1 and 2. Each x offset restarts at 0.
		bgScrolling = GameData.stageSettings[stage - 1][0] == 1;
		bgOffsets[0][0] = 0;
		bgOffsets[0][1] = GameData.stageSettings[stage - 1][1];
		bgOffsets[0][2] = GameData.stageSettings[stage - 1][2];
		bgOffsets[1][0] = 0;
		bgOffsets[1][1] = GameData.stageSettings[stage - 1][3];
		bgOffsets[1][2] = GameData.stageSettings[stage - 1][4];
		bgOffsets[2][0] = 0;
		bgOffsets[2][1] = GameData.stageSettings[stage - 1][5];
		bgOffsets[2][2] = GameData.stageSettings[stage - 1][6];
		loadBackgroundImages();
	}

	/**
	 * Each segment row uses [0] as the spawn type, which also feeds calcDelay, [1] as the spawn
	 * count and [2] as spawn's second argument. An optional [3] gives a start delay in tens of
	 * frames.
	 */
	private void startTrack(byte track) {
		spawning = true;
		spawnedCount = 0;
		segmentCount = (byte) tracks[track].length;
		totalSpawns = 0;
		// totalSpawns is the sum of segment counts: segments with counts 3 and 5 give 8. spawning
		// turns off once spawnedCount reaches it.
		for (int i = 1; i < segmentCount; i++)
			totalSpawns += tracks[track][i][1];

		delayCounter = tracks[track][0][0];
		for (int i = 1; i < segmentCount; i++) {
			// A segment whose [3] is 2 waits 20 frames before its first spawn. A three-value
			// segment spawns as soon as the track delay ends.
			if (tracks[track][i].length == 4)
				spawnTimers[i][0] = (byte) (tracks[track][i][3] * 10);
			else
				spawnTimers[i][0] = 0;
			// Each spawnTimers row holds three values: the countdown, the interval reloaded after
			// each spawn, and how many have been spawned so far.
			spawnTimers[i][1] = calcDelay(tracks[track][i][0]);
			spawnTimers[i][2] = 0;
		}

	}

	private void loadFrameGroup(int i) {
		switch (i) {
		case 0:
			playerFrames[0] = new AnimSprite("/plane.png", 2, 15, 16);
			playerFrames[1] = new AnimSprite("/robot.png", 2, 15, 16);
			playerFrames[2] = new AnimSprite("/transform.png", 3, 18, 21);
			superPlayerFrames[0] = new AnimSprite("/superplane.png", 2, 15, 16);
			return;

		case 1:
			superPlayerFrames[1] = new AnimSprite("/superrobot.png", 2, 15, 16);
			superPlayerFrames[2] = new AnimSprite("/supertransform.png", 3, 18,
					21);
			return;

		case 2:
			enemyFrames[1] = new AnimSprite("/enemy1.png", 2, 12, 19);
			enemyFrames[2] = new AnimSprite("/enemy2.png", 2, 10, 12);
			enemyFrames[3] = new AnimSprite("/enemy3.png", 2, 16, 17);
			enemyFrames[4] = new AnimSprite("/enemy4.png", 2, 15, 16);
			return;

		case 3:
			enemyFrames[5] = new AnimSprite("/enemy5.png", 3, 8, 19);
			enemyFrames[6] = new AnimSprite("/enemy6.png", 2, 14, 20);
			enemyFrames[7] = new AnimSprite("/enemy7.png", 2, 13, 20);
			enemyFrames[8] = new AnimSprite("/enemy8.png", 2, 21, 31);
			enemyFrames[9] = new AnimSprite("/enemy9.png", 3, 10, 20);
			enemyFrames[10] = new AnimSprite("/enemy10.png", 2, 16, 24);
			return;

		case 4:
			bulletFrames[0] = new AnimSprite("/fire00.png", 2, 33, 7);
			bulletFrames[1] = new AnimSprite("/fire01.png", 2, 26, 11);
			bulletFrames[2] = new AnimSprite("/fire02.png", 3, 30, 16);
			bulletFrames[3] = new AnimSprite("/missile0.png", 3, 13, 4);
			bulletFrames[4] = new AnimSprite("/missile1.png", 3, 19, 6);
			bulletFrames[5] = new AnimSprite("/missile2.png", 3, 15, 11);
			return;

		case 5:
			bulletFrames[6] = new AnimSprite("/gun1.png", 2, 4, 4);
			bulletFrames[7] = new AnimSprite("/gun2.png", 2, 5, 5);
			bulletFrames[8] = new AnimSprite("/gun3.png", 4, 7, 2);
			bulletFrames[9] = new AnimSprite("/gun4.png", 4, 3, 3);
			bulletFrames[10] = new AnimSprite("/gun5.png", 2, 5, 5);
			bulletFrames[11] = new AnimSprite("/laser.png", 4, 11, 2);
			bulletFrames[12] = new AnimSprite("/enemymissile.png", 4, 7, 2);
			bulletFrames[13] = new AnimSprite("/gun6.png", 3, 5, 6);
			bulletFrames[14] = new AnimSprite("/gun7.png", 2, 6, 6);
			bulletFrames[15] = new AnimSprite("/gun8.png", 3, 11, 4);
			bulletFrames[16] = new AnimSprite("/gun9.png", 3, 21, 6);
			return;

		case 6:
			itemFrames[0] = new AnimSprite("/addhp.png", 2, 8, 9);
			itemFrames[1] = new AnimSprite("/addbomb.png", 3, 5, 7);
			itemFrames[2] = new AnimSprite("/addfire.png", 3, 9, 13);
			itemFrames[3] = new AnimSprite("/addbigscore.png", 2, 10, 10);
			itemFrames[4] = new AnimSprite("/addsmallscore.png", 2, 7, 6);
			return;

		case 7:
			burstFrame = new AnimSprite("/burst.png", 4, 18, 17);
			hurtFrame = new AnimSprite("/hurt.png", 4, 9, 17);
			bombFrame = new AnimSprite("/bomb.png", 4, 45, 46);
			hpFrameImage = loadImage("/hpframe.png");
			haveBombImage = loadImage("/havebomb.png");
			hpImage = loadImage("/hp.png");
			return;

		case 8:
			powerImage = loadImage("/power.png");
			powersImage = loadImage("/powers.png");
			return;

		case 12:
			assetsLoaded = true;
			break;
		}
	}

	private void drawGame(Graphics g) {
		// Pause, exit, bomb and form-change input is handled before any update, and the frame
		// stops if the screen is leaving.
		if (handlePause())
			return;
		if (needsMusic)
			reloadMusic();
		updateBullets();
		updateEnemies();
		// updatePlayer returns true when the screen has just switched to game over, the next stage
		// intro or the win screen, so nothing else is drawn this frame.
		if (updatePlayer())
			return;
		updateItems();
		drawBackgrounds(g);
		drawItems(g);
		drawEnemies(g);
		drawBullets(g);
		drawPlayer(g);
		// For scrolling stages, layer 2 is drawn after the sprites as a foreground.
		// drawBackgrounds skips it in that case so it is not drawn twice.
		if (bgScrolling) {
			g.setClip(0, 0, 176, 208);
			drawLayer(g, 2);
		}
		drawHud(g);
	}

	private boolean handlePause() {
		// This uses isKeyHeld, while movement in updatePlayer uses isKeyPressed. Bombs and form
		// changes are accepted only while the player is under control, in state 4.
		if (actionPressed == 0)
			return false;
		boolean leaving = false;
		if (isKeyHeld(17)) {
			setScreen(4);
			canContinue = 1;
			leaving = true;
		} else if (isKeyHeld(18)) {
			setScreen(17);
			leaving = true;
		} else if (player.state == 4) {
			// A bomb needs one in stock and no bomb already running. bombTimer 10 is the bomb's
			// length, and updateBomb and drawPlayer count it down.
			if (isKeyHeld(9) && bombTimer == 0 && bombs > 0) {
				bombTimer = 10;
				setExplosionPoints();
				bombs--;
			}
			if (isKeyHeld(5)) {
				// Form 0 goes to 3 with nextForm 1, and form 1 goes to 2 with nextForm 0. Forms 2
				// and 3 are left as they are, but player.reset() still runs.
				switch (form) {
				case 0:
					form = 3;
					nextForm = 1;
					break;

				case 1:
					form = 2;
					nextForm = 0;
					break;
				}
				player.reset();
			}
		}
		return leaving;
	}

	private void setExplosionPoints() {
		// These are the four burst positions drawPlayer uses for the bomb animation. They are
		// chosen once per bomb, not per frame.
		burstPoints[0][0] = randomBetween(30, 46);
		burstPoints[0][1] = randomBetween(50, 70);
		burstPoints[1][0] = randomBetween(110, 46);
		burstPoints[1][1] = randomBetween(50, 70);
		burstPoints[2][0] = randomBetween(30, 46);
		burstPoints[2][1] = randomBetween(140, 170);
		burstPoints[3][0] = randomBetween(110, 46);
		burstPoints[3][1] = randomBetween(140, 170);
	}

	private boolean updatePlayer() {
		boolean leaving = false;
		if (fireCooldown > 0)
			fireCooldown--;
		if (player.hurtTimer > 0)
			player.hurtTimer--;
		switch (player.state) {
		case 0:
			// respawnTimer is not set here. A life is taken only on the frame it reaches exactly
			// 0, and the third loss goes to the game-over screen.
			respawnTimer--;
			if (respawnTimer == 0) {
				lives--;
				if (lives == 0) {
					switchScreen(16);
					canContinue = 0;
					leaving = true;
				} else {
					player = new Player(-20, 80);
				}
			}
			break;

		case 4:
			// Positions are in hundredths of a pixel, so the limits keep the player between 35 and
			// 183 px vertically and 10 and 166 px horizontally. Up beats down, and left beats
			// right.
			if (isKeyPressed(11)) {
				if (player.posY > 3500)
					player.posY -= moveSpeed
							+ (form == 1 ? player.speed : 0);
			} else if (isKeyPressed(13) && player.posY < 18300)
				player.posY += moveSpeed
						+ (form == 1 ? player.speed : 0);
			if (isKeyPressed(10)) {
				if (player.posX > 1000)
					player.posX -= moveSpeed
							+ (form == 0 ? player.speed : 0);
			} else if (isKeyPressed(12) && player.posX < 16600)
				player.posX += moveSpeed
						+ (form == 0 ? player.speed : 0);
			// Forms 2 and 3, the transform frames, never fire. Forms 0 and 1 fire automatically
			// each time fireCooldown runs out.
			if (form < 2 && fireCooldown <= 0) {
				player.shoot();
				fireCooldown = fireDelay;
			}
			if (bombTimer > 0)
				updateBomb();
			break;

		case 5:
			if (bombTimer > 0)
				bombTimer--;
			if (shaking)
				shaking = false;
			player.posX += 500;
			// With finishTimer at 0 this is the end-of-stage fly-out. Past 196 px the next stage
			// intro follows, unless stage has reached stageLimit, which leads to the win screen.
			if (finishTimer == 0) {
				if (player.posX > 19600) {
					switchScreen(stage < GameData.stageLimit ? 7 : 12);
					leaving = true;
				}
			} else if (player.posX > 6000)
				player.state = 4;
			break;
		}
		return leaving;
	}

	private static void updateItems() {
		byte active = 0;
		for (int i = 0; i < items.length; i++) {
			if (items[i] != null) {
				items[i].update();
				if (items[i].state == 0) {
					items[i] = null;
					itemCount--;
				} else {
					active++;
				}
			}
			// The scan stops once as many live items have been seen as itemCount. This relies on
			// no live entries existing beyond that point.
			if (active >= itemCount)
				return;
		}
	}

	private void updateEnemies() {
		byte active = 0;
		for (int i = 0; i < enemies.length; i++) {
			if (enemies[i] != null) {
				enemies[i].tick();
				if (enemies[i].state == 0) {
					enemies[i] = null;
					enemyCount--;
					// Once the last enemy of a fully spawned track is removed, the next track
					// starts, which sets spawning back to true. After the final track nothing
					// restarts, so the spawn block below never indexes past tracks.
					if (enemyCount == 0 && !spawning) {
						trackIndex++;
						if (trackIndex < tracks.length)
							startTrack(trackIndex);
					}
				} else {
					active++;
				}
			}
			if (active >= enemyCount)
				break;
		}

		if (spawning) {
			// The track's start delay runs first. After it, each segment counts down on its own,
			// spawns when its timer is 0 and it is still under its count, then reloads its
			// calcDelay interval.
			if (delayCounter == 0) {
				for (int i = 1; i < segmentCount; i++)
					if (spawnTimers[i][0] == 0) {
						if (spawnTimers[i][2] < tracks[trackIndex][i][1]) {
							spawnTimers[i][0] = spawnTimers[i][1];
							spawnTimers[i][2]++;
							spawnedCount++;
							spawn(tracks[trackIndex][i][0],
									tracks[trackIndex][i][2]);
						}
					} else {
						spawnTimers[i][0]--;
					}

				if (spawnedCount >= totalSpawns)
					spawning = false;
			} else {
				delayCounter--;
			}
		}
		// Every track is done. After finishTimer (15 from loadStage) counts down, a player under
		// control is switched to state 5 to fly out.
		if (trackIndex == tracks.length) {
			if (finishTimer == 0) {
				if (player.state == 4)
					player.state = 5;
			} else {
				finishTimer--;
			}
		}
	}

	private static void updateBullets() {
		byte activeEnemyBullets = 0;
		// Enemy bullets are scanned first, then player bullets, with the same count-limited scan
		// and removal of entries whose state is 0.
		for (int i = 0; i < enemyBullets.length; i++) {
			if (enemyBullets[i] != null) {
				enemyBullets[i].update();
				if (enemyBullets[i].state == 0) {
					enemyBullets[i] = null;
					enemyBulletCount--;
				} else {
					activeEnemyBullets++;
				}
			}
			if (activeEnemyBullets >= enemyBulletCount)
				break;
		}

		byte activePlayerBullets = 0;
		for (int j = 0; j < playerBullets.length; j++) {
			if (playerBullets[j] != null) {
				playerBullets[j].update();
				if (playerBullets[j].state == 0) {
					playerBullets[j] = null;
					playerBulletCount--;
				} else {
					activePlayerBullets++;
				}
			}
			if (activePlayerBullets >= playerBulletCount)
				return;
		}

	}

	private void drawBackgrounds(Graphics g) {
		drawLayer(g, 0);
		drawLayer(g, 1);
		if (!bgScrolling)
			drawLayer(g, 2);
	}

	private void drawLayer(Graphics g, int layer) {
		// Each bgOffsets row holds x, y and scroll speed. A speed of 0 means a static image at its
		// offset.
		if (bgOffsets[layer][2] == 0) {
			g.drawImage(bgImages[layer], bgOffsets[layer][0],
					bgOffsets[layer][1], 20);
			return;
		}
		bgOffsets[layer][0] -= bgOffsets[layer][2];
		// The layer scrolls left by its speed and wraps to 0 after a full image width. For a 200
		// px image, a second copy is drawn at x + 200 once x drops below -24, so the screen stays
		// covered.
		if (bgOffsets[layer][0] <= -bgImages[layer].getWidth())
			bgOffsets[layer][0] = 0;
		g.drawImage(bgImages[layer], bgOffsets[layer][0],
				bgOffsets[layer][1], 20);
		if (bgOffsets[layer][0] < 176 - bgImages[layer].getWidth())
			g.drawImage(bgImages[layer], bgOffsets[layer][0]
					+ bgImages[layer].getWidth(), bgOffsets[layer][1], 20);
	}

	private void drawEnemies(Graphics g) {
		byte active = 0;
		for (int i = 0; i < enemies.length; i++) {
			if (enemies[i] != null) {
				// State 6 plays an explosion in place of the sprite. Exploding enemies still count
				// as live for the scan limit.
				if (enemies[i].state == 6) {
					drawExplosion(g, enemies[i]);
				} else {
					enemies[i].draw(g, enemyFrames[enemies[i].kind]);
					if (enemies[i].hurtTimer > 0)
						drawHurtEffect(g, enemies[i]);
				}
				active++;
			}
			if (active >= enemyCount)
				return;
		}
	}

	private void drawPlayer(Graphics g) {
		if (bombTimer > 0) {
			// While a bomb runs, the same bomb frame, chosen by bombTimer % 5, is drawn at the
			// four random points and at the screen centre.
			for (int i = 0; i < burstPoints.length; i++)
				bombFrame.drawFrame(bombTimer % 5, g, burstPoints[i][0],
						burstPoints[i][1]);

			bombFrame.drawFrame(bombTimer % 5, g, 88, 100);
		}
		if (player.state == 0)
			return;
		// Without a hurt timer, state 6 shows the explosion. While hurtTimer runs, each frame
		// alternates between the normal and super sprites, and form values above 1 map to the
		// transform sprite.
		if (player.hurtTimer == 0) {
			if (player.state == 6) {
				drawExplosion(g, player);
				return;
			}
			player.draw(g, playerFrames[form > 1 ? 2 : form]);
		} else if (player.hurtTimer % 2 == 0)
			player.draw(g, playerFrames[form > 1 ? 2 : form]);
		else
			player.draw(g, superPlayerFrames[form > 1 ? 2 : form]);
	}

	private void drawBullets(Graphics g) {
		byte activeEnemyBullets = 0;
		for (int i = 0; i < enemyBullets.length; i++) {
			if (enemyBullets[i] != null) {
				enemyBullets[i].draw(g, bulletFrames[enemyBullets[i].kind]);
				activeEnemyBullets++;
			}
			if (activeEnemyBullets >= enemyBulletCount)
				break;
		}

		byte activePlayerBullets = 0;
		for (int j = 0; j < playerBullets.length; j++) {
			if (playerBullets[j] != null) {
				playerBullets[j].draw(g, bulletFrames[playerBullets[j].kind]);
				activePlayerBullets++;
			}
			if (activePlayerBullets >= playerBulletCount)
				return;
		}

	}

	private void drawItems(Graphics g) {
		byte active = 0;
		for (int i = 0; i < items.length; i++) {
			if (items[i] != null) {
				items[i].draw(g, itemFrames[items[i].kind]);
				active++;
			}
			if (active >= itemCount)
				return;
		}
	}

	private void drawHud(Graphics g) {
		short hpHeight = player.hp;
		g.setClip(0, 0, 176, 208);
		g.setColor(0xFF0000);
		g.drawString(score + "", 166, 2, 24);
		// The loop ends after index 3, so at most four bomb icons are drawn, 23 px apart from x
		// 115.
		for (int i = 0; i < bombs; i++) {
			g.drawImage(haveBombImage, 115 + i * 23, 205, 36);
			if (i >= 3)
				break;
		}

		g.drawImage(hpFrameImage, 0, 0, 20);
		g.setColor(0xFF00);
		g.drawImage(powerImage, 2, 205, 36);
		// The power bar is revealed by a clip as wide as bombCharge. When the charge reaches 50 it
		// resets and adds a bomb.
		g.setClip(2, 182, GameData.bombCharge, 20);
		g.drawImage(powersImage, 2, 205, 36);
		g.setClip(0, 0, 208, 176);
		if (GameData.bombCharge >= 50) {
			GameData.bombCharge = 0;
			bombs++;
		}
		// The clip shows only the bottom hp rows of the 24 px health image. With hp 10, for
		// example, the clip starts at y 17 and reveals rows 17 to 26.
		g.setClip(3, 3 + (24 - hpHeight), 24, 24);
		g.drawImage(hpImage, 3, 3, 20);
	}

	private void drawExplosion(Graphics g, Player player) {
		// The parameter name aside, this also receives enemies. Kinds 11 and 12 keep drawing the
		// body with a ring of bursts for 50 frames. Every other kind, including 13, plays the
		// burst animation once and then sets state 0.
		switch (player.kind) {
		case 11:
			player.draw(g, enemyFrames[player.kind]);
			drawBurstRing(g, new int[][] { { -9, 2 }, { 10, -4 } }, player.frame,
					player.posX / 100, player.posY / 100);
			player.frame++;
			if (player.frame == 50)
				player.state = 0;
			break;

		case 12:
			player.draw(g, enemyFrames[player.kind]);
			drawBurstRing(g, new int[][] { { -12, 12 }, { -15, -9 }, { 13, 11 }, { 14, -10 } },
					player.frame, player.posX / 100, player.posY / 100);
			player.frame++;
			if (player.frame == 50)
				player.state = 0;
			break;

		default:
			burstFrame.drawFrame(player.frame, g, player.posX / 100,
					player.posY / 100);
			player.frame++;
			if (player.frame == burstFrame.frameCount)
				player.state = 0;
			break;
		}
	}

	private void drawBurstRing(Graphics g, int[][] coords, int frame, int x, int y) {
		for (int l = 0; l < coords.length; l++)
			burstFrame.drawFrame((frame + l) % 5, g, x
					+ coords[l][0], y + coords[l][1]);

	}

	private void drawHurtEffect(Graphics g, Player player) {
		// The effect counts its own timer down as it draws. An enemy with hurtTimer 4 shows frames
		// 0, 1, 2 and 3 over four frames.
		hurtFrame.drawFrame(4 - player.hurtTimer, g, player.posX / 100,
				player.posY / 100);
		player.hurtTimer--;
	}

	/**
	 * On every frame of a bomb, each enemy in state 1 takes hurt(…, 5), and all player bullets are
	 * removed and their count reset to 0.
	 */
	private static void updateBomb() {
		bombTimer--;
		byte activeEnemies = 0;
		for (int i = 0; i < enemies.length; i++) {
			if (enemies[i] != null) {
				if (enemies[i].state == 1)
					hurt(enemies[i], 5);
				activeEnemies++;
			}
			if (activeEnemies >= enemyCount)
				break;
		}

		byte clearedBullets = 0;
		for (int j = 0; j < playerBullets.length; j++) {
			if (playerBullets[j] != null) {
				playerBullets[j] = null;
				clearedBullets++;
			}
			if (clearedBullets >= playerBulletCount)
				break;
		}

		playerBulletCount = 0;
	}

	/**
	 * Indexes are the player form, with 2 used for forms above 1. superPlayerFrames holds the
	 * alternate sprites used for the hurt flicker.
	 */
	AnimSprite playerFrames[] = new AnimSprite[3];
	AnimSprite superPlayerFrames[] = new AnimSprite[3];
	/**
	 * These are indexed by entity kind. Slot 0 is never loaded here, and slots 11 to 13 are
	 * reloaded per stage.
	 */
	AnimSprite enemyFrames[] = new AnimSprite[14];
	AnimSprite bulletFrames[] = new AnimSprite[17];
	AnimSprite itemFrames[] = new AnimSprite[5];
	AnimSprite burstFrame;
	AnimSprite bombFrame;
	AnimSprite hurtFrame;
	Image hpImage;
	Image hpFrameImage;
	Image haveBombImage;
	Image powerImage;
	Image powersImage;
	/**
	 * One row per background layer: x offset, y offset and scroll speed.
	 */
	int bgOffsets[][] = new int[3][3];
	boolean bgScrolling = false;
	short delayCounter = 0;
	byte trackIndex = 0;
	boolean spawning = true;
	byte spawnTimers[][] = null;
	byte spawnedCount = 0;
	byte totalSpawns = 0;
	byte segmentCount = 0;
	/**
	 * loadStage overwrites this with 15 before it is used.
	 */
	byte finishTimer = 30;
	int burstPoints[][] = new int[4][2];

	Image backImage = null;
	Image selectImage = null;

	Image selectImage2 = null;

	/**
	 * Static, so the menu keeps its selection and slide positions between visits.
	 */
	static int menuState = 1;

	static int slideLeft = -50;

	static int slideRight = 176;
}
