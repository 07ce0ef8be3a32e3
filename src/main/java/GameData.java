/** Texts, stage settings, enemy tables and the stages' waves. */
public final class GameData {
	static final byte firstStage = 1;
	static final byte stageLimit = 3;
	/** Charge won by kills; drawHud turns 50 into one bomb. */
	static int bombCharge = 0;

	private static final String texts[] = { "继续游戏", "新游戏", "游戏设置", "排行榜",
			"游戏帮助", "关于游戏", "退出游戏",
			"方向键：移动\n战机自动射击\n5键：战机/机器人\n9键：放炸弹\n右软键：暂停\n左软键：主菜单\n\n消灭三关的怪物\n和它们的首领",
			"飞行射击\n版本 1.0", "音乐：开", "音乐：关", "按任意键继续", "返回",
			"确定退出游戏？", "是", "否", "请输入您的名字" };

	static String getText(int i) {
		return texts[i];
	}

	/** Per stage: {scrolling 1/0, then y and speed of layers 0, 1 and 2}. */
	static final int stageSettings[][] = { { 1, 0, 1, 120, 2, 180, 4 },
			{ 0, 0, 0, 100, 1, 160, 0 }, { 1, 0, 0, 110, 2, 176, 3 } };

	// Per enemy kind 0 to 13 (0 is the player; 11, 12 and 13 are the bosses).
	static final short enemyHp[] = { 24, 2, 2, 3, 3, 4, 4, 5, 8, 5, 6, 60, 80, 100 };
	/** Hundredths of a pixel moved left each frame. */
	static final short enemySpeed[] = { 0, 200, 300, 150, 250, 200, 300, 250, 120,
			350, 200, 100, 100, 100 };
	static final short enemyScore[] = { 0, 10, 10, 20, 20, 30, 30, 40, 80, 50, 60,
			1000, 1500, 2000 };
	/** Frames between two spawns of one segment. */
	static final byte spawnGap[] = { 0, 8, 6, 10, 8, 8, 6, 10, 16, 6, 10, 0, 0, 0 };
	/** The kind of bullet each enemy fires. */
	static final byte enemyGun[] = { 0, 6, 7, 8, 9, 10, 13, 12, 14, 15, 7, 16, 11, 12 };

	/**
	 * The tracks of stage 1 to 3, played in order. Each is {{delay}, {kind, count, row[, start
	 * delay in tenths]}, ...}; a row of 0 is a random one. The last track holds the boss.
	 */
	static short[][][] getTrack(int stage) {
		switch (stage) {
		case 1:
			return new short[][][] { { { 20 }, { 1, 5, 60 }, { 2, 5, 150, 3 } },
					{ { 20 }, { 3, 4, 0 }, { 4, 4, 100, 2 } },
					{ { 20 }, { 1, 3, 50 }, { 2, 3, 160 }, { 4, 3, 0, 4 } },
					{ { 30 }, { 11, 1, 100 } } };
		case 2:
			return new short[][][] { { { 20 }, { 5, 5, 70 }, { 6, 5, 140, 3 } },
					{ { 20 }, { 7, 4, 0 }, { 5, 4, 110, 2 } },
					{ { 20 }, { 8, 2, 80 }, { 6, 4, 0, 3 } },
					{ { 30 }, { 12, 1, 100 } } };
		default:
			return new short[][][] { { { 20 }, { 9, 5, 60 }, { 10, 4, 150, 3 } },
					{ { 20 }, { 8, 3, 0 }, { 7, 4, 120, 2 } },
					{ { 20 }, { 9, 4, 0 }, { 10, 4, 90, 4 } },
					{ { 30 }, { 13, 1, 100 } } };
		}
	}
}
