/*
 * Plays the game as a phone would, through GameActivity: each test starts a GameRig at a set stage
 * (a fresh launch, the title, the main menu or the map), sends key codes and taps, then checks the
 * top window, the music, the player, the save, and the activities or process kill that the
 * platform shadows recorded. Steps within a test depend on order: menus keep their cursor row
 * after a window opened from them closes, so each key sequence counts from where the last one left
 * the cursor. Saves written here are read back later in the same test, through the load row or
 * gl.loadGame.
 */
package cn.zaldelor.game.realcorpseisland;

import static android.view.KeyEvent.KEYCODE_0;
import static android.view.KeyEvent.KEYCODE_7;
import static android.view.KeyEvent.KEYCODE_8;
import static android.view.KeyEvent.KEYCODE_9;
import static android.view.KeyEvent.KEYCODE_BACK;
import static android.view.KeyEvent.KEYCODE_DPAD_CENTER;
import static android.view.KeyEvent.KEYCODE_DPAD_DOWN;
import static android.view.KeyEvent.KEYCODE_DPAD_LEFT;
import static android.view.KeyEvent.KEYCODE_DPAD_RIGHT;
import static android.view.KeyEvent.KEYCODE_DPAD_UP;
import static android.view.KeyEvent.KEYCODE_SOFT_LEFT;
import static android.view.KeyEvent.KEYCODE_SOFT_RIGHT;
import static android.view.KeyEvent.KEYCODE_POUND;
import static android.view.KeyEvent.KEYCODE_STAR;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import android.content.Intent;
import android.graphics.Bitmap;

import cn.telvebex.api.GameInterface;
import cn.telvebex.ui.GameExitActivity;
import cn.zaldelor.game.engine.GameTask;
import cn.zaldelor.game.game.Gun;
import cn.zaldelor.game.game.Player;
import cn.zaldelor.game.game.Scene;
import cn.zaldelor.game.window.GameHelpAbout;
import cn.zaldelor.game.window.GameLoad;
import cn.zaldelor.game.window.GameMap;
import cn.zaldelor.game.window.GameMenu;
import cn.zaldelor.game.window.GamePause;
import cn.zaldelor.game.window.GameSound;
import cn.zaldelor.game.window.GameTip;
import cn.zaldelor.game.window.GameTitle;
import cn.zaldelor.window.IWindow;

import com.waps.AppConnect;

/** The game's jobs from the launch to a level, played through GameActivity as a phone would. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-port-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameJobsTest {

	@Test
	public void titleLoadsThenAKeyOpensTheMainMenu() throws Exception {
		GameRig g = new GameRig();
		g.key(KEYCODE_DPAD_CENTER);
		// A rig that has not waited for the logos ignores the key, and the title stays on top.
		assertTrue("keys wait for the logos", g.top() instanceof GameTitle);
		// GameRig.title() gives the preload time to run, which creates the player.
		g = GameRig.title();
		assertNotNull("the preload ran global.lua", g.gl.getPlayer());
		g.key(KEYCODE_DPAD_CENTER);
		assertTrue(g.top() instanceof GameMenu);
		// After the key the main menu is the root's only child.
		assertEquals("the title is gone", 1, g.gl.getChilds().size());
	}

	@Test
	public void newGameAsksBeforeOverwritingASaveAndLoadSaysWhenThereIsNone() throws Exception {
		GameRig g = GameRig.menu();
		IWindow menu = g.top();
		// One row down is load; with no save it only shows a tip.
		g.key(KEYCODE_DPAD_DOWN, KEYCODE_DPAD_CENTER);
		assertTrue("no save: a tip", g.top() instanceof GameTip);
		// Any key closes the tip and returns to the same menu object.
		g.key(KEYCODE_DPAD_LEFT);
		assertSame("any key closes it", menu, g.top());

		Player old = g.gl.getPlayer();
		g.gl.saveGame();
		// With a save present, the first row (new game) asks before going on.
		g.key(KEYCODE_DPAD_UP, KEYCODE_DPAD_CENTER);
		assertTrue("a save: asks first", g.top() instanceof GameTip);
		// SOFT_RIGHT declines: the menu returns and the save is kept.
		g.key(KEYCODE_SOFT_RIGHT);
		assertSame(menu, g.top());
		assertTrue(g.saved());
		// The cursor is still on new game, so CENTER asks again and SOFT_LEFT confirms. The map
		// replaces the menu, the save is dropped and a new Player is made.
		g.key(KEYCODE_DPAD_CENTER, KEYCODE_SOFT_LEFT);
		assertTrue(g.top() instanceof GameMap);
		assertEquals(1, g.gl.getChilds().size());
		assertFalse("the save is dropped", g.saved());
		assertNotSame("a new player", old, g.gl.getPlayer());
	}

	@Test
	public void soundWindowRaisesLowersAndTurnsOffTheMusic() throws Exception {
		GameRig g = GameRig.menu();
		GameMusic music = g.gl.getMusic();
		// Two rows down is the sound window.
		g.key(KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_CENTER);
		assertTrue(g.top() instanceof GameSound);
		assertEquals("the title started the music", 0, music.getPlaySound());
		// Each key moves the level by 20: 40 up to 60, then two steps down to 20.
		music.setVolumeLevel(40);
		g.key(KEYCODE_DPAD_RIGHT);
		assertEquals(60, music.getVolumeLevel());
		g.key(KEYCODE_DPAD_LEFT, KEYCODE_DPAD_LEFT);
		assertEquals(20, music.getVolumeLevel());
		// One step down from 20 turns the music off rather than setting level 0.
		g.key(KEYCODE_DPAD_LEFT);
		assertEquals(GameMusic.NO_SOUND, music.getPlaySound());
		assertFalse(g.gl.isSoundOn());
		// Raising from off plays track 0 again at the level it had, 20.
		g.key(KEYCODE_DPAD_RIGHT);
		assertEquals("up from off plays again", 0, music.getPlaySound());
		assertTrue(g.gl.isSoundOn());
		assertEquals(20, music.getVolumeLevel());
		g.key(KEYCODE_BACK);
		assertTrue(g.top() instanceof GameMenu);
	}

	@Test
	public void helpPagesAndClosesAndAboutClosesOnATap() throws Exception {
		GameRig g = GameRig.menu();
		// Three rows down is help; its pages are told apart by comparing whole screen copies.
		g.key(KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_CENTER);
		assertTrue(g.top() instanceof GameHelpAbout);
		Bitmap first = g.screen.copy(Bitmap.Config.ARGB_8888, false);
		g.key(KEYCODE_DPAD_DOWN);
		assertFalse("the next page", first.sameAs(g.screen));
		g.key(KEYCODE_DPAD_UP);
		assertTrue("back to the first", first.sameAs(g.screen));
		g.key(KEYCODE_BACK);
		assertTrue(g.top() instanceof GameMenu);

		// The cursor is still on help, so one more row down selects about, which is also a
		// GameHelpAbout.
		g.key(KEYCODE_DPAD_DOWN, KEYCODE_DPAD_CENTER);
		assertTrue(g.top() instanceof GameHelpAbout);
		// A tap near the bottom-right corner closes about.
		g.tap(460, 790);
		assertTrue(g.top() instanceof GameMenu);
	}

	@Test
	public void exitAsksThenCancelGoesBackAndConfirmEndsTheGame() throws Exception {
		GameRig g = GameRig.menu();
		// BACK on the main menu starts the exit activity and marks the view as exiting until a
		// callback answers.
		g.key(KEYCODE_BACK);
		Intent asked = shadowOf(g.activity).getNextStartedActivity();
		assertEquals(GameExitActivity.class.getName(), asked.getComponent().getClassName());
		assertTrue(g.gv.isExit());
		// Cancelling clears the exit flag and leaves the menu and the process as they were.
		GameInterface.getInstance().getExitCallback().onCancelExit();
		assertFalse(g.gv.isExit());
		assertTrue(g.top() instanceof GameMenu);
		assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));

		AppConnect offers = AppConnect.getInstance(g.activity);
		// Confirming replaces the offer wall's session instance and kills the process.
		GameInterface.getInstance().getExitCallback().onConfirmExit();
		assertNotSame("the offer wall session closed", offers, AppConnect.getInstance(g.activity));
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void theMapEntersALevelThroughTaskCheck() throws Exception {
		GameRig g = GameRig.map();
		GameMap map = (GameMap) g.top();
		// The map stage has already set the player's first task.
		assertNotNull("taskCheck(-1) set the first task", g.gl.getPlayer().getTask(0));
		// Entering a point removes the map from the root and shows the loader.
		g.key(KEYCODE_DPAD_CENTER);
		assertTrue(g.top() instanceof GameLoad);
		assertFalse(g.gl.getChilds().contains(map));
		// Twelve frames let the loader finish: the scene joins the root and the game state becomes
		// 1.
		g.frames(12);
		Scene scene = g.gl.getScene();
		assertNotNull(scene);
		assertTrue(g.gl.getChilds().contains(scene));
		assertEquals(1, g.gl.getState());
		assertNull("the loader closed", findLoad(g.gl));
	}

	/**
	 * Searches depth-first through each window's children and returns the first GameLoad it meets,
	 * or null when no branch holds one.
	 */
	private static IWindow findLoad(IWindow w) {
		for (IWindow c : w.getChilds()) {
			if (c instanceof GameLoad) return c;
			IWindow f = findLoad(c);
			if (f != null) return f;
		}
		return null;
	}

	@Test
	public void losingFocusPausesAndClosingThePauseRunsTheResumeLoader() throws Exception {
		GameRig g = GameRig.map();
		GameMusic music = g.gl.getMusic();
		// Losing focus opens the pause window and stops the music.
		g.controller.windowFocusChanged(false);
		assertTrue(g.top() instanceof GamePause);
		assertEquals(GameMusic.NO_SOUND, music.getPlaySound());
		// A second loss of focus after regaining it does not stack another pause, so the root
		// keeps the map and one pause.
		g.controller.windowFocusChanged(true);
		g.controller.windowFocusChanged(false);
		assertEquals("paused once", 2, g.gl.getChilds().size());
		assertEquals("no music while paused", GameMusic.NO_SOUND, music.getPlaySound());

		// BACK closes the pause through a loader. The pause stays registered until the loader's
		// frames finish, after which the map and track 0 come back.
		g.key(KEYCODE_BACK);
		assertTrue(g.top() instanceof GameLoad);
		assertNotNull(g.gl.getGamePause());
		g.frames(12);
		assertNull(g.gl.getGamePause());
		assertTrue(g.top() instanceof GameMap);
		assertEquals("the music is back", 0, music.getPlaySound());
	}

	@Test
	public void saveThenLoadGivesBackThePlayer() throws Exception {
		GameRig g = GameRig.map();
		Player p = g.gl.getPlayer();
		Gun gun = (Gun) p.getGuns().elementAt(2);
		// Sets a distinct value in every saved field so that each one can be checked after the
		// reload.
		p.setExp(1234);
		p.setMaxHp(150);
		gun.setHave(true);
		gun.setBullets(77);
		p.getKillRecords().removeAllElements();
		p.getKillRecords().addElement(new Integer(5));
		p.getKillRecords().addElement(new Integer(9));
		GameTask task = new GameTask();
		task.setId(1);
		task.setStatus(1);
		task.setParamer(3);
		task.setShow(true);
		p.setTask(task);
		g.gl.saveGame();

		// Clears the same fields in memory, so only the save can bring them back.
		p.setExp(0);
		p.setMaxHp(1);
		gun.setHave(false);
		gun.setBullets(0);
		p.getKillRecords().removeAllElements();
		p.getTasks().removeAllElements();
		// BACK from the map opens a menu whose second row loads; the load writes into the same
		// Player object rather than making a new one.
		g.key(KEYCODE_BACK, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_CENTER);
		assertTrue(g.top() instanceof GameMap);
		assertSame(p, g.gl.getPlayer());
		assertEquals(1234, p.getExp());
		assertEquals(150, p.getMaxHp());
		assertTrue(gun.isHave());
		assertEquals(77, gun.getBullets());
		assertEquals("[5, 9]", p.getKillRecords().toString());
		GameTask back = p.getTask(1);
		assertEquals(1, back.getStatus());
		assertEquals(3, back.getParamer());
		assertTrue(back.isShow());
	}

	@Test
	public void inGameMenuItems() throws Exception {
		GameRig g = GameRig.map();
		IWindow map = g.top();
		// SOFT_LEFT opens the in-game menu, and its first row, resume, gives back the map.
		g.key(KEYCODE_SOFT_LEFT);
		IWindow menu = g.top();
		assertTrue(menu instanceof GameMenu);
		g.key(KEYCODE_DPAD_CENTER);
		assertSame("resume", map, g.top());

		// The cursor stays between openings, so the row numbers add up: 2 is sound, 3 is help, 3+2
		// is 5 (exit), 6 is more games, and two up from there, 4, is main menu.
		g.key(KEYCODE_SOFT_LEFT, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_CENTER);
		assertTrue(g.top() instanceof GameSound);
		g.key(KEYCODE_BACK, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_CENTER);
		assertTrue(g.top() instanceof GameHelpAbout);
		g.key(KEYCODE_BACK, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_CENTER);
		assertTrue("exit asks", g.gv.isExit());
		assertEquals(GameExitActivity.class.getName(),
				shadowOf(g.activity).getNextStartedActivity().getComponent().getClassName());
		GameInterface.getInstance().getExitCallback().onCancelExit();
		g.key(KEYCODE_DPAD_DOWN, KEYCODE_DPAD_CENTER);
		assertTrue("more games: the offer wall", ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().dismiss();

		g.key(KEYCODE_DPAD_UP, KEYCODE_DPAD_UP, KEYCODE_DPAD_CENTER);
		assertTrue("main menu asks", g.top() instanceof GameTip);
		// SOFT_RIGHT declines. The cursor is still on main menu, so CENTER asks again and
		// SOFT_LEFT confirms, opening a new main menu and detaching the in-game menu from the map.
		g.key(KEYCODE_SOFT_RIGHT);
		assertTrue(g.top() instanceof GameMenu);
		g.key(KEYCODE_DPAD_CENTER, KEYCODE_SOFT_LEFT);
		assertTrue(g.top() instanceof GameMenu);
		assertNotSame(menu, g.top());
		assertFalse(map.getChilds().contains(menu));
		g.key(KEYCODE_BACK);
		assertTrue("back on the main menu asks to exit", g.gv.isExit());
	}

	@Test
	public void inGameMenuPoundCodes() throws Exception {
		GameRig g = GameRig.map();
		Player p = g.gl.getPlayer();
		g.key(KEYCODE_SOFT_LEFT);
		// With the in-game menu open, * # 0 7 # sets Hp to 10000 and * # 0 8 # sets Exp to 10000
		// without saving, while * # 0 9 # writes the save.
		g.key(KEYCODE_STAR, KEYCODE_POUND, KEYCODE_0, KEYCODE_7, KEYCODE_POUND);
		assertEquals(10000, p.getHp());
		g.key(KEYCODE_STAR, KEYCODE_POUND, KEYCODE_0, KEYCODE_8, KEYCODE_POUND);
		assertEquals(10000, p.getExp());
		assertFalse(g.saved());
		g.key(KEYCODE_STAR, KEYCODE_POUND, KEYCODE_0, KEYCODE_9, KEYCODE_POUND);
		assertTrue(g.saved());
	}

	@Test
	public void theResultScreenShowsEachCountBesideItsLabel() throws Exception {
		GameRig g = GameRig.map();
		Player p = g.gl.getPlayer();
		// init resets the player before the records are added.
		p.init();
		p.getKillRecords().addElement(new Integer(5));
		// The plain record 5 is expected in the first row, and the record with bit 28 set and a
		// low value of 2 in the building row. The 30 added Exp shows in the experience row.
		p.getKillRecords().addElement(new Integer((1 << 28) | 2));
		p.setExp(p.getExp() + 30);
		g.gl.loadGameOver(true);
		var rows = GameRig.textRows(g.top());
		assertTrue(rows.toString(), rows.containsValue("消灭僵尸：5个"));
		assertTrue(rows.toString(), rows.containsValue("摧毁建筑：2个"));
		assertTrue(rows.toString(), rows.containsValue("获得经验：30点"));
	}

	@Test
	public void aTapAboveTheInGameMenuPicksNoRow() throws Exception {
		GameRig g = GameRig.map();
		IWindow map = g.top();
		g.key(KEYCODE_SOFT_LEFT);
		IWindow menu = g.top();
		// A tap above the menu's rows changes nothing, not even the cursor, since DOWN then
		// selects the second row.
		g.tap(240, 220);
		assertSame(menu, g.top());
		g.tap(240, 100);
		g.key(KEYCODE_DPAD_DOWN, KEYCODE_DPAD_CENTER);
		assertTrue("the second row: sound", g.top() instanceof GameSound);
		g.key(KEYCODE_BACK);
		// A tap on the first row picks resume at once and gives back the map.
		g.tap(240, 290);
		assertSame("the first row: resume", map, g.top());
	}
}
