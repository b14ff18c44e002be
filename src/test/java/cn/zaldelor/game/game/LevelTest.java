package cn.zaldelor.game.game;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import cn.telvebex.gamebilling.ResourcesUtil;
import cn.zaldelor.engine.Animation;
import cn.zaldelor.engine.GameCanvas;
import cn.zaldelor.game.engine.Commands;
import cn.zaldelor.game.effect.ScreenShake;
import cn.zaldelor.game.realcorpseisland.GameActivity;
import cn.zaldelor.game.realcorpseisland.GameMainLogic;
import cn.zaldelor.game.realcorpseisland.GameView;
import cn.zaldelor.game.window.GameDialog;
import cn.zaldelor.game.window.GameMap;
import cn.zaldelor.game.window.GameMenu;
import cn.zaldelor.game.window.GameOver;
import cn.zaldelor.game.window.GameText;
import cn.zaldelor.game.window.GameTip;
import cn.zaldelor.lua.LuaTable;
import cn.zaldelor.lua.LuaTableImpl;
import cn.zaldelor.window.IWindow;

/**
 * Issue 9: levels played as the program joins them. GameActivity starts the game, frames run as
 * GameView's thread runs them (camera, tick, draw), keys and touches go through GameView.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-port-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LevelTest {
	private static final int LEFT = KeyEvent.KEYCODE_DPAD_LEFT, RIGHT = KeyEvent.KEYCODE_DPAD_RIGHT,
			UP = KeyEvent.KEYCODE_DPAD_UP, DOWN = KeyEvent.KEYCODE_DPAD_DOWN, FIRE = KeyEvent.KEYCODE_DPAD_CENTER;
	private final GameMainLogic gl = GameMainLogic.getInstance();
	private GameView gv;
	private GameCanvas g;
	private Player player;

	@Before
	public void startGameAndPickNewGame() throws Exception {
		// The game's singletons outlive a test in this JVM, as they would not outlive a process.
		gl.removeAll();
		Application app = RuntimeEnvironment.getApplication();
		// Removes TM_firegame, so a copy left by an earlier test cannot carry over.
		app.deleteFile("TM_firegame");
		// What the launcher (GameOpenActivity) and the phone do before the game starts.
		ResourcesUtil.init(app);
		// Robolectric's MediaPlayer shadow fails on a data source it has no media info for. Every
		// source here gets a length of 1000 ms and no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		Robolectric.buildActivity(GameActivity.class).setup();
		gv = gl.getGameView();
		// Gives the view its 480×800 size. No holder exists in this test, so null is passed.
		gv.surfaceChanged(null, 0, 480, 800);
		g = new GameCanvas(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)), 480, 800);
		g.setFont(GameText.SMALL_FONT);
		// The logos run on the clock; a key on the title opens the main menu.
		for (int i = 0; i < 500 && !(top() instanceof GameMenu); i++) {
			frame();
			// The logos advance on the clock, not per frame, so the loop sleeps. 500 rounds bound
			// the wait.
			Thread.sleep(10);
			key(FIRE);
		}
		key(FIRE); // 新游戏
		assertTrue(top() instanceof GameMap);
		player = gl.getPlayer();
	}

	private IWindow top() {
		// The window in front is the last child at each level, followed down to a window with no
		// children.
		IWindow w = gl;
		while (w.getChilds() != null && !w.getChilds().isEmpty()) w = w.getChilds().lastElement();
		return w;
	}

	/** One frame as GameView's thread does it. */
	private void frame() {
		// Same order as the view's thread: camera first, then tick, then draw.
		gv.updateCamera(gv.getFocus());
		gl.tick();
		gl.draw(g);
	}

	private void frames(int n) {
		for (int i = 0; i < n; i++) frame();
	}

	private void key(int code) {
		// The handlers are fed null events, so only the key code matters.
		gv.onKeyDownHandler(code, null);
		gv.onKeyUpHandler(code, null);
	}

	private void hold(int code, int n) {
		gv.onKeyDownHandler(code, null);
		frames(n);
		gv.onKeyUpHandler(code, null);
	}

	private void touch(int action, int x, int y) {
		long t = SystemClock.uptimeMillis();
		gv.onTouchEventHandler(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	/** Enters the selected map point: the loader, then the level's tip and dialog are closed. */
	private Scene enter() {
		key(FIRE);
		// Any tip or dialog that opens on the way is closed with FIRE. 100 frames bound the wait.
		for (int i = 0; i < 100 && !(top() instanceof Scene); i++) {
			frame();
			if (top() instanceof GameTip || top() instanceof GameDialog) key(FIRE);
		}
		assertTrue(top() instanceof Scene);
		return gl.getScene();
	}

	/** Moves the sights with the arrow keys, 32 pixels a frame, to within 16 of x,y. */
	private void aim(int x, int y) {
		Focus f = Focus.getInstance();
		// The sights move 32 per frame, so stopping within 16 is always reachable. 40 steps bound
		// it.
		for (int i = 0; i < 40; i++) {
			int dx = x - f.getX(), dy = y - f.getY();
			// x is settled before y, one frame per step.
			if (Math.abs(dx) > 16) hold(dx > 0 ? RIGHT : LEFT, 1);
			else if (Math.abs(dy) > 16) hold(dy > 0 ? DOWN : UP, 1);
			else return;
		}
		fail("sights stuck at " + f.getX() + "," + f.getY());
	}

	private List<AbstractActor> actors(Scene s, int type) {
		List<AbstractActor> list = new ArrayList<AbstractActor>();
		for (Object o : s.getActors()) {
			AbstractActor a = (AbstractActor) o;
			// The player is left out even where its type matches.
			if (a.getType() == type && a != player) list.add(a);
		}
		return list;
	}

	/** Runs frames until soldier 1 of level 1 (born at 100,330) is on stage. */
	private AbstractActor firstSoldier(Scene s) {
		for (int i = 0; i < 100; i++) {
			// State 0 means off stage, so a soldier at its birth point with any other state has
			// just been born.
			frame();
			for (AbstractActor a : actors(s, 0))
				if (a.getState() != 0 && a.getX() == 100 && a.getY() == 330) return a;
		}
		throw new AssertionError("soldier 1 never born");
	}

	/** A command list as game.setCommand makes it: {command, param1, param2, param3} each. */
	private static Commands commands(int[]... list) {
		Commands cmds = new Commands();
		for (int[] c : list) {
			Commands.Command cmd = new Commands.Command();
			cmd.setCommand((byte) c[0]);
			// Missing parameters default to 0.
			cmd.setParam1(c.length > 1 ? c[1] : 0);
			cmd.setParam2(c.length > 2 ? c[2] : 0);
			cmd.setParam3(c.length > 3 ? c[3] : 0);
			cmds.add(cmd);
		}
		return cmds;
	}

	/** A soldier as game.createActor makes one with x, y, z and visable but no commands. */
	private static Soldier soldier(Scene s, byte subclass, int z) {
		Soldier a = new Soldier();
		a.setAni(Animation.load("soldier.xani"));
		a.setMaxHp(5);
		a.setHp(5);
		a.setSubclass(subclass);
		s.addActor(a);
		a.born(200, 400, z, (byte) 8);
		return a;
	}

	private static boolean alive(AbstractActor a) {
		int st = a.getState();
		// States 0, 7, 8 and 9, or no collision box, count as not alive.
		return st != 0 && st != 7 && st != 8 && st != 9 && a.getCollisionBox() != null;
	}

	@Test
	public void levelLoadsFromTheMapAndTicksWithItsActors() {
		Scene s = enter();
		assertSame(s.getMap(), gv.getMap());
		assertEquals(480, s.getMap().getWidth());
		assertEquals(800, s.getMap().getHeight());
		assertEquals(2, player.getState());
		assertEquals(240, player.getX());
		// level1.lua: three soldiers, a tank, a helicopter, a building and the pools
		int[] counts = { 3, 1, 12, 1, 1, 16, 8 };
		// Counts are indexed by actor type 0..6, with the player left out.
		for (int type = 0; type < counts.length; type++) assertEquals(counts[type], actors(s, type).size());
		// the commander's grenades
		assertTrue(player.getGun(14).isHave() && player.getGun(14).getBullets() == 10);

		aim(24, 24); // away from the enemies
		// every kind comes on stage by its commands, and the enemies' bullets fly
		boolean[] seen = new boolean[5];
		for (int i = 0; i < 120; i++) {
			frame();
			for (Object o : s.getActors()) {
				AbstractActor a = (AbstractActor) o;
				if (a.getType() < 5 && a != player && a.getState() != 0) seen[a.getType()] = true;
			}
		}
		assertArrayEquals(new boolean[] { true, true, true, true, true }, seen);
		// the enemies' bullets blast next to the player: Mp shields first
		assertTrue(player.getMp() + player.getHp() < 150);
		assertSame(s, gl.getScene());
	}

	@Test
	public void playersShotKillsAnEnemyTheKillIsRecordedAndItsDropPickedUp() {
		Scene s = enter();
		AbstractActor soldier = firstSoldier(s);
		// soldier 1 walks 100..148 on y 330; the sights' box is 48 square
		aim(124, 314);
		for (int i = 0; i < 120 && soldier.getState() != 7; i++) frame();
		assertEquals(7, soldier.getState());
		assertEquals(1, player.getKillRecord(0, 0));
		assertEquals(10, player.getExp()); // the level's award for a kill

		// its first-aid kit (drop 50, always) falls to the player's line at the soldier's x
		int picks = player.getPicks(), itemX = soldier.getX();
		// walk left under it with key 1, pressed again after a hit stops the walk
		for (int i = 0; i < 20 && player.getX() > itemX + 24; i++) hold(KeyEvent.KEYCODE_1, 1);
		// Stops 24 short of the item's x, then waits up to 30 frames for the pickup.
		for (int i = 0; i < 30 && player.getPicks() == picks; i++) frame();
		assertEquals(picks + 1, player.getPicks());
	}

	@Test
	public void beatingTheEnemiesEndsInGameOverWithSuccessAndTheNextPointOpensAfterTheSave() {
		Scene s = enter();
		// the sights follow an enemy on stage; the gun fires by itself
		for (int i = 0; i < 1500 && !(top() instanceof GameOver); i++) {
			// The target is the last live enemy of types 0, 1, 3 or 4 in actor order. If none is
			// live, dx and dy stay 0 and a plain frame runs.
			AbstractActor target = null;
			for (Object o : s.getActors()) {
				AbstractActor a = (AbstractActor) o;
				int t = a.getType();
				if (a != player && (t == 0 || t == 1 || t == 3 || t == 4) && alive(a)) target = a;
			}
			int dx = 0, dy = 0;
			if (target != null) {
				int[] box = target.getCollisionBox();
				// Aims at the middle of the collision box: ((x1 + x2) / 2, (y1 + y2) / 2).
				dx = (box[0] + box[2]) / 2 - Focus.getInstance().getX();
				dy = (box[1] + box[3]) / 2 - Focus.getInstance().getY();
			}
			// Each round runs exactly one frame, either through hold or through frame. 1500 rounds
			// bound the fight.
			if (Math.abs(dx) > 16) hold(dx > 0 ? RIGHT : LEFT, 1);
			else if (Math.abs(dy) > 16) hold(dy > 0 ? DOWN : UP, 1);
			else frame();
		}
		assertTrue(top() instanceof GameOver);
		assertFalse(player.isFirst()); // only a won GameOver clears it
		assertTrue(player.isHaveMap(21));
		// Kills across the four enemy types total 6.
		assertEquals(6, player.getKillRecord(0, -1) + player.getKillRecord(1, -1) + player.getKillRecord(3, -1)
				+ player.getKillRecord(4, -1));

		key(FIRE); // saves and opens the map
		assertTrue(top() instanceof GameMap);
		// A fresh Player filled only from the save, so every match with the live player comes from
		// the file.
		Player saved = new Player(0);
		gl.loadGame(saved);
		assertTrue(saved.isHaveMap(21));
		assertEquals(player.getExp(), saved.getExp());
		assertEquals(player.getKillRecord(0, -1), saved.getKillRecord(0, -1));

		// point 1 is open: one tap on it (it is already selected) enters level 2
		touch(MotionEvent.ACTION_DOWN, 320, 260);
		// 320,260 on the 480×800 screen is map point 1.
		touch(MotionEvent.ACTION_UP, 320, 260);
		Scene level2 = enter();
		assertNotSame(s, level2);
		// Level 2's type-1 actor stands at x 120, which tells the new level apart from level 1.
		assertEquals(120, actors(level2, 1).get(0).getX());
		frames(50);
	}

	@Test
	public void playersDeathEndsInGameOverWithoutSuccess() {
		enter();
		aim(24, 24);
		boolean dying = false;
		for (int i = 0; i < 1500 && !(top() instanceof GameOver); i++) {
			frame();
			dying |= player.getState() == 7;
		}
		assertTrue(dying);
		assertTrue(top() instanceof GameOver);
		assertTrue(player.isFirst());
		assertFalse(player.isHaveMap(21));
		key(FIRE);
		assertTrue(top() instanceof GameMap);
		// point 1 stays closed: taps on it neither select nor enter it
		for (int i = 0; i < 2; i++) {
			// Two taps: the first would select an open point and the second enter it, yet neither
			// changes the window.
			touch(MotionEvent.ACTION_DOWN, 320, 260);
			touch(MotionEvent.ACTION_UP, 320, 260);
		}
		assertTrue(top() instanceof GameMap);
	}

	@Test
	public void commandsDriveAnEnemyAlongItsList() {
		Scene s = enter();
		aim(24, 24);
		AbstractActor a = firstSoldier(s);
		// level1.lua: {15,100,330,0,"right"},{1,12},{2,2},{3,8},{1,6},{2,2},{16,4},{3,8},{16,8}
		// then, after the restart delay, born again
		List<String> steps = new ArrayList<String>();
		String was = "";
		for (int i = 0; i < 200; i++) {
			// The step key is state, then direction (4 shows as "<", any other as ">"), then "!"
			// while firing. x is recorded on each change.
			String is = a.getState() + (a.getDirection() == 4 ? "<" : ">") + (a.isFire() ? "!" : "");
			if (!is.equals(was)) steps.add(a.getState() + "@" + a.getX() + is.substring(1));
			// Ends at the first later step back in state 1, the soldier's rebirth.
			if (steps.size() > 1 && a.getState() == 1) break;
			was = is;
			frame();
		}
		// A run moves 6 a frame over 8 frames: 100 + 8 × 6 = 148, and back the same way to 100.
		assertEquals("[1@100>, 2@100>, 2@100>!, 2@100>, 3@106>, 2@148>, 2@148>!, 2@148>, 2@148<, 3@142<, 2@100<, "
				+ "2@100>, 1@100>]", steps.toString());
	}

	@Test
	public void enemiesFireStandingAndOnTheRunOnEveryLine() {
		Scene s = enter();
		aim(24, 24);
		// soldier 1 on line 0, the tank and the helicopter on line 3: born, fire, walk firing 60 left
		AbstractActor[] enemies = { actors(s, 0).get(0), actors(s, 3).get(0), actors(s, 4).get(0) };
		int[][] at = { { 100, 330, 0 }, { 400, 440, 3 }, { 240, 150, 3 } };
		boolean[][] fired = new boolean[3][4];
		for (int i = 0; i < 3; i++) {
			// Each list is: born at x,y on line z, then {2, 1}, then walk to 60 left of the birth
			// point on the same line.
			Commands cmds = commands(new int[] { 15, at[i][0], at[i][1], at[i][2] }, new int[] { 2, 1 },
					new int[] { 6, at[i][0] - 60, at[i][1], at[i][2] });
			enemies[i].setCommands(cmds);
			cmds.schedule(0, 0);
		}
		for (int f = 0; f < 80; f++) {
			frame();
			// Only states 0..3 fit the table. Firing in any higher state is not recorded.
			for (int i = 0; i < 3; i++)
				if (enemies[i].isFire() && enemies[i].getState() < 4) fired[i][enemies[i].getState()] = true;
		}
		for (int i = 0; i < 3; i++) {
			assertTrue("stand and fire " + i, fired[i][2]);
			assertTrue("run and fire " + i, fired[i][3]);
			// Each enemy ends on its own line, standing, with its fire over.
			assertEquals(at[i][2], enemies[i].getZ());
			assertEquals(2, enemies[i].getState());
			assertFalse(enemies[i].isFire());
		}
	}

	@Test
	public void enemiesWithoutCommandsOrFireLinesPlayOut() {
		Scene s = enter();
		aim(24, 24);
		// soldier 1 with a fire table that lists no lines fires from where it stands, then walks on
		AbstractActor a = firstSoldier(s);
		LuaTable fire = new LuaTableImpl();
		fire.rawset("bullet_type", 0L);
		fire.rawset("target", 0L);
		a.initFireParameter(fire);
		boolean fired = false, walked = false;
		for (int i = 0; i < 60 && !walked; i++) {
			frame();
			fired |= a.isFire();
			walked = fired && a.getState() == 3;
		}
		assertTrue(walked);

		// soldiers the script puts on stage without commands: one in the air vanishes and one with a
		// shield falls; each ends and a gun soldier takes its place
		Soldier air = soldier(s, Soldier.ACTOR_GUN_SOLDIER_IN_AIR, 0);
		Soldier shield = soldier(s, Soldier.ACTOR_SHIELD_SOLDIER, 1);
		air.disappear();
		player.attack(shield, 5);
		// States are never negative here, so a sum of 0 means both are off stage. 40 frames bound
		// it.
		for (int i = 0; i < 40 && air.getState() + shield.getState() != 0; i++) frame();
		assertEquals(0, air.getState());
		assertEquals(0, shield.getState());
	}

	@Test
	public void oneHeavyHitShowsTheBuildingsDamage() {
		Scene s = enter();
		aim(24, 24);
		AbstractActor building = actors(s, 1).get(0);
		player.attack(building, 15); // 30 Hp to 15: past the first damage step
		for (int i = 0; i < 30 && building.getState() != 2; i++) frame();
		assertEquals(2, building.getState());
		assertEquals(1, building.getActId()); // its wait action after the first step
	}

	@Test
	public void straightShotsFlyToTheirTarget() {
		Scene s = enter();
		aim(24, 24);
		// a soldier's bullet from 40,600 far to the right and a little lower, and level with the muzzle
		int[][] targets = { { 440, 620 }, { 440, 600 } };
		for (int[] to : targets) {
			// A free pooled actor of type 2 serves as the bullet. Its blasts are type 5 actors.
			AbstractActor b = s.getFreeActor(2, 0);
			b.born(40, 600, 8, (byte) 32);
			b.flyTo(to[0], to[1]);
			for (int i = 0; i < 60 && b.getState() != 0; i++) frame();
			// A hit counts only when a live blast stands exactly on the target point.
			boolean landed = false;
			for (AbstractActor blast : actors(s, 5))
				landed |= blast.getState() != 0 && blast.getX() == to[0] && blast.getY() == to[1];
			assertTrue(to[0] + "," + to[1], landed);
		}
	}

	@Test
	public void switchingGunsWithOnlyTheGrenadeLeftGoesOn() throws Exception {
		enter();
		player.removeGuns((byte) 1); // the first play takes gun 10 away; the grenade stays
		// The keys go on another thread, so a hang fails the test after 5 s instead of blocking
		// it. Being a daemon, a stuck thread does not keep the JVM alive.
		Thread keys = new Thread(() -> {
			key(KeyEvent.KEYCODE_9);
			key(KeyEvent.KEYCODE_7);
		});
		keys.setDaemon(true);
		keys.start();
		keys.join(5000);
		assertFalse("the gun switch hangs", keys.isAlive());
		frames(2);
		assertEquals(10, player.getPrimaryGun().getId());
	}

	@Test
	public void aShakeGivesTheCameraBackItsFocusAndBoundsAndALockMovesAStillCamera() {
		enter();
		assertSame(player, gv.getFocus());
		ScreenShake.start(false);
		frames(2);
		ScreenShake.start(false); // a second shake while the first runs
		frames(20);
		assertSame(player, gv.getFocus());
		assertFalse(gv.isEnableOutScreen());

		gv.enableOutScreen(true);
		gv.lockCamera(0, 100);
		// Asking for the camera's own position means the focus has not moved, yet the lock still
		// sets y to 100.
		gv.updateCamera(gv.getCameraX(), gv.getCameraY()); // the focus stands still
		assertEquals(100, gv.getCameraY());
	}
}
