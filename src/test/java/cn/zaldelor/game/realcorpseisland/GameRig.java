package cn.zaldelor.game.realcorpseisland;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.TreeMap;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;

import cn.zaldelor.engine.GameCanvas;
import cn.zaldelor.engine.ICanvas;
import cn.zaldelor.game.window.GameText;
import cn.zaldelor.game.window.GameTitle;
import cn.zaldelor.window.IWindow;

/**
 * Starts GameActivity as a fresh launch does and plays the parts GameView's thread and the keypad
 * play on a phone: frames tick and draw the root, keys and touches go through the activity.
 */
class GameRig {
	final ActivityController<GameActivity> controller;
	final GameActivity activity;
	final GameMainLogic gl;
	final GameView gv;
	final Bitmap screen = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
	private final GameCanvas canvas = new GameCanvas(new Canvas(screen), 480, 800);

	GameRig() throws Exception {
		// A launch is a new process: the singleton root of an earlier test must not carry over.
		Constructor<GameMainLogic> c = GameMainLogic.class.getDeclaredConstructor();
		c.setAccessible(true);
		Field f = GameMainLogic.class.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, c.newInstance());
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		controller = Robolectric.buildActivity(GameActivity.class).setup();
		activity = controller.get();
		gl = GameMainLogic.getInstance();
		gv = gl.getGameView();
		gv.surfaceChanged(gv.getHolder(), 0, 480, 800);
		canvas.setFont(GameText.SMALL_FONT);
	}

	/** Past the logos (3 s of real time) and the preload, to the title with its blinking tip. */
	static GameRig title() throws Exception {
		GameRig g = new GameRig();
		long end = System.currentTimeMillis() + 30000;
		while (g.gl.getPlayer() == null || !(g.top() instanceof GameTitle)) {
			assertTrue("title never finished loading", System.currentTimeMillis() < end);
			g.frames(1);
			Thread.sleep(20);
		}
		return g;
	}

	static GameRig menu() throws Exception {
		GameRig g = title();
		g.key(KeyEvent.KEYCODE_DPAD_CENTER);
		return g;
	}

	/** The main menu's first item with no save: a new game on the world map. */
	static GameRig map() throws Exception {
		GameRig g = menu();
		g.key(KeyEvent.KEYCODE_DPAD_CENTER);
		return g;
	}

	void frames(int n) {
		for (int i = 0; i < n; i++) {
			gv.updateCamera(gv.getFocus());
			gl.tick();
			gl.draw(canvas);
			ShadowLooper.idleMainLooper();
		}
	}

	/** Key down and up, then a frame. */
	void key(int... codes) {
		for (int code : codes) {
			activity.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
			activity.onKeyUp(code, new KeyEvent(KeyEvent.ACTION_UP, code));
			frames(1);
		}
	}

	void tap(int x, int y) {
		activity.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		activity.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		frames(1);
	}

	/** The window keys go to: the last child, followed down. */
	IWindow top() {
		IWindow top = gl;
		while (top.getChilds() != null && !top.getChilds().isEmpty()) {
			top = top.getChilds().lastElement();
		}
		return top;
	}

	boolean saved() {
		return activity.getFileStreamPath("TM_firegame").exists();
	}

	/** The texts a window draws, joined by the y they are drawn at. */
	static Map<Integer, String> textRows(IWindow w) {
		Map<Integer, String> rows = new TreeMap<Integer, String>();
		w.draw((ICanvas) Proxy.newProxyInstance(ICanvas.class.getClassLoader(), new Class<?>[] {ICanvas.class},
				(proxy, m, a) -> m.getName().equals("drawString") ? rows.merge((Integer) a[2], (String) a[0], String::concat) : null));
		return rows;
	}
}
