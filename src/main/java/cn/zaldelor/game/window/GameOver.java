/*
 * Shows the end-of-run summary screen, which is either a win or a loss. The constructor adds a
 * full-screen background and stops the music. init() loads the frame animation and computes this
 * run's gains as the player's current totals minus the pre_ snapshots. It builds two parallel
 * texts from them, a label column and a value column, then empties the player's item list.
 * Confirming by tap or key saves the game, reloads the map and closes the window. draw() paints
 * the components and then a tiled border, a title and a blinking prompt. init() must run before
 * draw(), and destroy() releases the animation it loads.
 */
package cn.zaldelor.game.window;

import cn.zaldelor.engine.Animation;
import cn.zaldelor.engine.ICanvas;
import cn.zaldelor.game.game.Item;
import cn.zaldelor.game.game.Player;
import cn.zaldelor.game.realcorpseisland.GameMainLogic;
import cn.zaldelor.game.realcorpseisland.GameMusic;
import cn.zaldelor.game.util.Constant;
import cn.zaldelor.window.AbstractWindow;
import cn.zaldelor.window.IWindow;

public class GameOver extends AbstractWindow implements IWindow {
	/**
	 * Border geometry for drawBack: LEFT/RIGHT/TOP/BOTTOM inset the 480×800 screen by 2 pixels,
	 * and edge tiles start CORNER pixels past each corner in LINE_LENGTH steps.
	 */
	private static int CORNER = 16;
	private static int LINE_LENGTH = 8;
	private static int LEFT = 2;
	private static int RIGHT = 480 - 2;
	private static int TOP = 2;
	private static int BOTTOM = 800 - 2;

	private int theScore, highScore;

	private GameText playerStatus;
	private GameText playerStatusInfo;
	private int overTime;
	private Player player;
	private int exp;
	private int expconsumed;
	private int killSoldier;
	private int killPlane;
	private int killArmour;
	private int killBuilding;
	private int rank;
	private boolean success;

	public GameOver(boolean success) {
		this.success = success;
		setFullScreen(true);
		GeneralWindow win = new GeneralWindow(0, 0, 480, 800, 1,
				"S_TitleBack.png", 0, 0);
		addComponent(win);
		GameMainLogic gl = GameMainLogic.getInstance();
		GameMusic music = gl.getMusic();
		music.stopSound();
	}

	/**
	 * Corner acts in the order top-left, top-right, bottom-left, bottom-right; edge acts in the
	 * order top, bottom, left, right, matching their use in drawBack.
	 */
	private int corner_act[] = { 4, 5, 6, 7 };
	private int corner_frame;
	private int line_act[] = { 8, 9, 10, 11 };
	private int line_frame;
	private Animation ani;

	public void init() {
		ani = Animation.load("I_System.xani");

		// Frames are taken only from the first corner act and the first edge act, and every corner
		// and edge reuses those frame indexes.
		corner_frame = ani.setActCurrentFrame(corner_act[0], 0);
		line_frame = ani.setActCurrentFrame(line_act[0], 0);

		player = GameMainLogic.getInstance().getPlayer();
		// gameStat() runs before any totals are read, so the deltas below use its results.
		player.gameStat();
		// Experience earned this run, excluding purchased experience: exp 500 + consumed 200 −
		// pre_exp 300 − pre_expconsumed 100 − expBuyed 50 = 250.
		exp = player.getExp() + player.getExpConsumed() - player.pre_exp
				- player.pre_expconsumed - player.expBuyed;
		expconsumed = player.getExpConsumed() - player.pre_expconsumed;
		// Kill categories are read by record index 0, 4, 3 and 1, and each is reduced by its pre_
		// snapshot.
		killSoldier = player.getKillRecord(0, -1)
				- player.pre_killSoldier;
		killPlane = player.getKillRecord(4, -1) - player.pre_killPlane;
		killArmour = player.getKillRecord(3, -1)
				- player.pre_killArmour;
		killBuilding = player.getKillRecord(1, -1)
				- player.pre_killBuilding;
		if (success) {
			GameMainLogic.getInstance().getPlayer().setFirst(false);
		}

		// The rank delta only decides whether the rank-name line is added; its size is never
		// shown.
		rank = player.getRank() - player.pre_rank;
		StringBuffer sb = new StringBuffer();
		StringBuffer sbInfo = new StringBuffer();
		StringBuffer sbHonor = null;

		// sb holds labels and sbInfo holds values, one value per label line, joined by "\n". Any
		// reordering must change both buffers together, or the values drift against their labels.
		sb.append(GameMainLogic.getString(58));
		sbInfo.append(killSoldier).append(GameMainLogic.getString(67));
		sb.append(GameMainLogic.getString(59));
		sbInfo.append("\n");
		sbInfo.append(killPlane).append(GameMainLogic.getString(68));
		sb.append(GameMainLogic.getString(60));
		sbInfo.append("\n");
		sbInfo.append(killArmour).append(GameMainLogic.getString(67));
		sb.append(GameMainLogic.getString(61));
		sbInfo.append("\n");
		sbInfo.append(killBuilding).append(GameMainLogic.getString(67));
		if ("CN".trim().equals("KR")) {
			sb.append(GameMainLogic.getString(62)).append(" ").append(exp).append(
					GameMainLogic.getString(69));
			sb.append(GameMainLogic.getString(63)).append(" ").append(
					expconsumed).append(GameMainLogic.getString(69));
		} else {
			sb.append(GameMainLogic.getString(62));
			sbInfo.append("\n");
			sbInfo.append(exp);
			sbInfo.append(GameMainLogic.getString(69));

			sb.append(GameMainLogic.getString(63));
			sbInfo.append("\n").append(expconsumed).append(GameMainLogic.getString(69));
		}
		if (rank != 0) {
			sb.append(GameMainLogic.getString(64)).append(player.getRankName());
		}

		if (player.getItems().size() > 0) {
			sb.append(GameMainLogic.getString(65));
			for (int i = 0; i < player.getItems().size(); i++) {
				Item item = (Item) player.getItems().elementAt(i);
				// Items below id 70, except id 14, are listed by name under the items heading.
				if (item.getId() < 70) {
					if (item.getId() != 14) {
						sb.append("\n        ").append(item.getName());
					}
				} else {
					if (sbHonor == null) {
						// Ids of 70 and up map to bit (id − 70) of getHonors(); id 72 tests bit 2
						// (value 4). The bit is tested only until the honor section exists, and
						// every later item of 70 or more is then appended.
						if (((1 << (item.getId() - 70)) & player.getHonors()) != 0) {
							sbHonor = new StringBuffer();
							sbHonor.append(GameMainLogic.getString(66));
						} else {
							continue;
						}
					}
					sbHonor.append("\n        ");
					sbHonor.append(item.getName());
				}
			}

			// The list is emptied once it has been shown, so a second init() lists no items.
			player.getItems().removeAllElements();
		}
		if (sbHonor != null) {
			sb.append(sbHonor.toString());
		}

		if ("CN".trim().equals("KR")) {
			playerStatus = new GameText();
			playerStatus.init(sb.toString(), LEFT + 12, TOP + GameText.TXT_H_H,
					RIGHT - LEFT - 26 + 30, BOTTOM - TOP - GameText.TXT_H_H
							* 2);
			playerStatus.setTxtMode(4, 0, GameText.COLOR_SILVER);
			playerStatus.initScrollBar(0, new Long(0), 4, 0,
					new Long(GameText.COLOR_SILVER), 4);
			addComponent(playerStatus);

			playerStatusInfo = new GameText();
			playerStatusInfo.init(sbInfo.toString(), RIGHT - LEFT - 26
					- GameText.TXT_W * 4 + 30,
					TOP + GameText.TXT_H_H, RIGHT - LEFT - 26, BOTTOM - TOP
							- GameText.TXT_H_H - GameText.TXT_H * 7);
			playerStatusInfo.setTxtMode(4, 0, GameText.COLOR_SILVER);
			playerStatusInfo.initScrollBar(0, new Long(0), 4, 0,
					new Long(GameText.COLOR_SILVER), 4);
			addComponent(playerStatusInfo);
		} else {
			// The label box spans x 14 to about 464: RIGHT − LEFT − 26 = 450 wide. It is nearly
			// full height, with half a text line of margin at the top and the bottom.
			playerStatus = new GameText();
			playerStatus.init(sb.toString(), LEFT + 12, TOP + GameText.TXT_H_H,
					RIGHT - LEFT - 26, BOTTOM - TOP - GameText.TXT_H_H * 2);
			playerStatus.setTxtMode(4, 0, GameText.COLOR_SILVER);
			playerStatus.initScrollBar(0, new Long(0), 4, 0,
					new Long(GameText.COLOR_SILVER), 4);
			addComponent(playerStatus);

			playerStatusInfo = new GameText();
			// The value column starts four character widths left of x 450 and is seven text lines
			// shorter, so it fits beside the labels.
			playerStatusInfo.init(sbInfo.toString(), RIGHT - LEFT - 26
					- GameText.TXT_W * 4,
					TOP + GameText.TXT_H_H, RIGHT - LEFT - 26, BOTTOM - TOP
							- GameText.TXT_H_H - GameText.TXT_H * 7);
			playerStatusInfo.setTxtMode(4, 0, GameText.COLOR_SILVER);
			playerStatusInfo.initScrollBar(0, new Long(0), 4, 0,
					new Long(GameText.COLOR_SILVER), 4);
			addComponent(playerStatusInfo);
		}
	}

	public void keyEventHandler(int key, int evt) {
		if (evt == 2) {
			// touch position packed into key: x in the high 16 bits, y in the low 16 bits
			int px = (key >> 16) & 0xffff;
			int py = key & 0xffff;
			if (py >= 0 && px >= 0 && px <= 480
					&& py <= 800) {
				// Only a tap in the bottom strip between x 190 and 290, below 800 − TXT_H_H,
				// confirms.
				if (190 <= px && px <= 290 && py > (800 - GameText.TXT_H_H)) {
					GameMainLogic gl = GameMainLogic.getInstance();
					Player player = gl.getPlayer();
					// Subclass 2 costs 50 MP, floored at zero: 120 becomes 70, and 30 becomes 0.
					if (player.getSubclass() == 2) {
						if (player.getMp() >= 50) {
							player.setMp(player.getMp() - 50);
						} else {
							player.setMp(0);
						}
					}
					player.setSubclass(Constant.ACTOR_SUBCLASS_NONE);
					// Saving comes after the subclass reset, so the saved state already holds the
					// reset before the map reloads.
					gl.saveGame();
					gl.loadGameMap();
					close();
				}
			}
		} else if (evt == 0) {
			// Key codes 2 and 53 run the same confirm steps as the tap.
			if (key == 2 || key == 53) {
				GameMainLogic gl = GameMainLogic.getInstance();
				Player player = gl.getPlayer();
				if (player.getSubclass() == 2) {
					if (player.getMp() >= 50) {
						player.setMp(player.getMp() - 50);
					} else {
						player.setMp(0);
					}
				}
				player.setSubclass(Constant.ACTOR_SUBCLASS_NONE);
				gl.saveGame();
				gl.loadGameMap();
				close();
			}
		}

		// Every event, confirming or not, is also passed to the label text so it can scroll; the
		// value text gets none.
		if (playerStatus != null) {
			playerStatus.keyEventHandler(key, evt);
		}
	}

	public void draw(ICanvas g) {
		// The border and texts are drawn after the components, so they sit on top of the
		// background.
		super.draw(g);

		drawBack(g);
	}

	private void drawBack(ICanvas g) {
		ani.draw(g, LEFT, TOP, corner_act[0], corner_frame, 0, false);
		ani.draw(g, RIGHT, TOP, corner_act[1], corner_frame, 0, false);
		ani.draw(g, LEFT, BOTTOM, corner_act[2], corner_frame, 0, false);
		ani.draw(g, RIGHT, BOTTOM, corner_act[3], corner_frame, 0, false);

		// The width is 478 − 2 − 32 = 444, and 444 / 8 leaves 4, so 56 tiles are drawn. The
		// ceiling division makes the last tile reach the far corner.
		int w = RIGHT - LEFT - CORNER * 2;
		int count = 0;
		if (w % LINE_LENGTH == 0) {
			count = w / LINE_LENGTH;
		} else {
			count = w / LINE_LENGTH + 1;
		}
		for (int i = 0; i < count; i++) {
			ani.draw(g, LEFT + CORNER + LINE_LENGTH * i, TOP, line_act[0],
					line_frame, 0, false);
			ani.draw(g, LEFT + CORNER + LINE_LENGTH * i, BOTTOM, line_act[1],
					line_frame, 0, false);
		}
		// The height is 798 − 2 − 32 = 764, which also leaves 4, giving 96 tiles per side.
		int h = BOTTOM - TOP - CORNER * 2;
		if (h % LINE_LENGTH == 0) {
			count = h / LINE_LENGTH;
		} else {
			count = h / LINE_LENGTH + 1;
		}
		for (int i = 0; i < count; i++) {
			ani.draw(g, LEFT, TOP + CORNER + LINE_LENGTH * i, line_act[2],
					line_frame, 0, false);
			ani.draw(g, RIGHT, TOP + CORNER + LINE_LENGTH * i, line_act[3],
					line_frame, 0, false);
		}

		g.setColor(GameText.COLOR_SILVER);
		// String 70 is the title for a win and 71 for a loss.
		String tip = GameMainLogic.getString(70);
		if (!success) {
			tip = GameMainLogic.getString(71);
		}
		GameText.drawString(g, tip, 240, TOP + 8,
				success ? 112150189440819L : 112150202797107L, 1);

		// The prompt is skipped on every tick where the count mod 5 is 1, which makes it blink.
		if (GameMainLogic.getCurrentTicks() % 5 != 1) {
			GameText.drawString(g, GameMainLogic.getString(72), 240,
					BOTTOM - GameText.TXT_H_H + 8, 112150202797107L, 1);
		}
	}

	public void destroy() {
		// After this, draw() can no longer run, because ani is null.
		ani.dispose();
		ani = null;
		playerStatus = null;
		playerStatusInfo = null;
		player = null;

		this.removeAll();
	}
}
