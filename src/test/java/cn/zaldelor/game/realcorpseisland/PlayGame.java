/*
 * Replays a file of steps against the whole app under Robolectric, keeping its own stack of
 * activity controllers and moving their lifecycle and window focus as a phone would. For each
 * step, play calls run for the action, then settle to start requested activities, drop finished
 * ones, move focus and create surfaces, then report to add toasts, dialogs and sent messages to
 * one printed line. ShadowScreenSurface gives each SurfaceView a double-buffered Screen. shot
 * composites that buffer under the window, with any dialog on top, into a PNG.
 */
package cn.zaldelor.game.realcorpseisland;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.SystemClock;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import cn.telvebex.api.GameInterface;
import cn.telvebex.ui.GameOpenActivity;

/**
 * The start: plays the phone's part for the app under Robolectric. Run as
 * {@code mvn -q test -Dtest=PlayGame -Dplay=FILE}; FILE holds one step a line (see README).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-port-mdpi", shadows = { PlayGame.ShadowScreenSurface.class, PlayGame.ShadowSentSms.class })
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayGame {
	// Controllers of the activities open() started, oldest first, so the last one is the top
	// activity.
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
	// How many toasts, dialogs and sent messages report has already printed, so each one appears
	// on one step's line only.
	private int toasts, dialogs, sms;
	/** The app's dialog that holds the window focus, which the activity under it lost. */
	private Dialog focused;
	/** The dialog or activity that the touch under way went down in. */
	private Object touched;
	// The step's output line: the step text, then each event appended as " | ...".
	private final StringBuilder line = new StringBuilder();
	/** What the display draws invalidated views into, as it does on a frame. */
	private final Bitmap display = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);

	/** The display's part for a SurfaceView: a screen-sized buffer that a shot can read. */
	@Implements(SurfaceView.class)
	public static class ShadowScreenSurface extends ShadowSurfaceView {
		/**
		 * One Screen per shadowed SurfaceView; the app's drawing and shot both go through it.
		 */
		final Screen screen = new Screen();

		@Implementation
		protected SurfaceHolder getHolder() {
			return screen;
		}
	}

	/** The network's part for SMS: keeps each message sent, and answers none. */
	@Implements(SmsManager.class)
	public static class ShadowSentSms extends ShadowSmsManager {
		static final List<String> sent = new ArrayList<String>();

		@Override
		@Implementation
		protected void sendTextMessage(String to, String center, String text, PendingIntent sentIntent,
				PendingIntent deliveryIntent) {
			// Calling super keeps Robolectric's own record, which tests read with
			// getLastSentTextMessageParams.
			super.sendTextMessage(to, center, text, sentIntent, deliveryIntent);
			sent.add("sms to " + to + " \"" + text + "\"");
		}
	}

	// Two bitmaps: lockCanvas draws into back, and each post copies back onto front, so a shot
	// reads only whole frames. Both bitmaps stay null until create runs.
	static class Screen extends ShadowSurfaceView.FakeSurfaceHolder {
		Bitmap back, front;
		boolean created;

		void create(int w, int h) {
			back = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			front = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			created = true;
			// Each registered callback hears created and then changed with the size, the order the
			// platform uses.
			for (SurfaceHolder.Callback c : getCallbacks()) {
				c.surfaceCreated(this);
				c.surfaceChanged(this, PixelFormat.RGBA_8888, w, h);
			}
		}

		@Override
		public Canvas lockCanvas() {
			// Every lock gives a new canvas on the same back bitmap, so whatever was not redrawn
			// stays from the last frame.
			return new Canvas(back);
		}

		@Override
		public Canvas lockCanvas(Rect dirty) {
			return lockCanvas();
		}

		@Override
		public synchronized void unlockCanvasAndPost(Canvas canvas) {
			// Synchronized on the Screen, which drawSurfaces also locks on before reading front,
			// so a shot never sees a half-copied frame.
			new Canvas(front).drawBitmap(back, 0, 0, null);
		}

		@Override
		public Rect getSurfaceFrame() {
			return new Rect(0, 0, back.getWidth(), back.getHeight());
		}
	}

	@Test
	public void play() throws Exception {
		String file = System.getProperty("play");
		if (file == null) throw new IllegalArgumentException("give the steps file with -Dplay=FILE");
		Application app = RuntimeEnvironment.getApplication();
		PackageManager pm = app.getPackageManager();
		// Grants every permission the manifest requests, so the app's runtime permission checks
		// pass.
		shadowOf(app).grantPermissions(pm.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
		// Every media source reports a 1000 ms duration and no preparation delay, so players can
		// prepare without real files.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		for (String step : Files.readAllLines(Paths.get(file))) {
			step = step.trim();
			// Blank lines and lines starting with # are skipped and print nothing.
			if (step.isEmpty() || step.startsWith("#")) continue;
			line.setLength(0);
			line.append(step);
			run(step.split("\\s+"));
			settle();
			report();
			System.out.println(line);
			// A step that kills the process ends the replay, since later steps would have no app
			// to act on.
			if (ShadowProcess.wasKilled(android.os.Process.myPid())) {
				System.out.println("process killed");
				break;
			}
		}
	}

	private void run(String[] a) throws Exception {
		switch (a[0]) {
		case "launch":
			// The same intent the launcher sends, aimed at the first activity.
			Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
					.setClassName(RuntimeEnvironment.getApplication(), GameOpenActivity.class.getName());
			open(launch);
			break;
		case "tap":
			// Down and up come with no time between, so this is a quick tap at one point.
			touch(MotionEvent.ACTION_DOWN, Integer.parseInt(a[1]), Integer.parseInt(a[2]));
			touch(MotionEvent.ACTION_UP, Integer.parseInt(a[1]), Integer.parseInt(a[2]));
			break;
		case "key":
			int code = KeyEvent.keyCodeFromString("KEYCODE_" + a[1]);
			key(new KeyEvent(KeyEvent.ACTION_DOWN, code));
			// The key is held for 100 ms of game time before it is released.
			pass(100);
			key(new KeyEvent(KeyEvent.ACTION_UP, code));
			break;
		case "drag":
			int x1 = Integer.parseInt(a[1]), y1 = Integer.parseInt(a[2]);
			int x2 = Integer.parseInt(a[3]), y2 = Integer.parseInt(a[4]);
			touch(MotionEvent.ACTION_DOWN, x1, y1);
			// Six moves, 50 ms apart, go in equal integer steps; from x 0 to 100 they land at 16,
			// 33, 50, 66, 83 and 100.
			for (int i = 1; i <= 6; i++) {
				pass(50);
				touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 6, y1 + (y2 - y1) * i / 6);
			}
			touch(MotionEvent.ACTION_UP, x2, y2);
			break;
		case "home":
			ActivityController<? extends Activity> away = stack.get(stack.size() - 1);
			// Focus is taken away only if no dialog already holds it, since otherwise the activity
			// lost it when the dialog showed.
			if (focused == null) away.windowFocusChanged(false);
			away.pause().stop();
			pass(Long.parseLong(a[1]));
			away.restart().start().resume();
			if (focused == null) away.windowFocusChanged(true);
			break;
		case "wait":
			pass(Long.parseLong(a[1]));
			break;
		case "js":
			// Finds the first WebView under the top window, takes its JavaScript object registered
			// under the name a[1], and calls its no-argument method a[2], as the page's script
			// would.
			Object bridge = shadowOf(webView(top().getWindow().getDecorView())).getJavascriptInterface(a[1]);
			Method method = bridge.getClass().getDeclaredMethod(a[2]);
			method.setAccessible(true);
			method.invoke(bridge);
			break;
		case "exiting":
			GameInterface.runExitingView();
			break;
		case "shot":
			shot(a[1]);
			break;
		case "sim":
			ShadowTelephonyManager tm = shadowOf((TelephonyManager) RuntimeEnvironment.getApplication()
					.getSystemService(Context.TELEPHONY_SERVICE));
			tm.setSimState(TelephonyManager.SIM_STATE_READY);
			tm.setSubscriberId(a[1]);
			// The first five characters of the subscriber id serve as both SIM and network
			// operator, so the id needs at least five characters.
			tm.setSimOperator(a[1].substring(0, 5));
			tm.setNetworkOperator(a[1].substring(0, 5));
			break;
		case "billing":
			GameInterface.runBillingView(Integer.parseInt(a[1]), Integer.parseInt(a[2]));
			break;
		default:
			throw new IllegalArgumentException("unknown step: " + a[0]);
		}
	}

	/** Lets ms milliseconds of game time pass. */
	private void pass(long ms) throws InterruptedException {
		// Each round sleeps 20 ms of real time, so the game's own thread runs, and advances the
		// main looper's clock by 20 ms; pass(100) takes five rounds, each followed by a settle.
		long end = SystemClock.uptimeMillis() + ms;
		while (SystemClock.uptimeMillis() < end) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
			settle();
		}
	}

	private Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	/** The newest dialog showing over the top activity, or null. */
	private Dialog topDialog() {
		List<Dialog> all = ShadowDialog.getShownDialogs();
		// Searches newest first, and only dialogs still showing that belong to the top activity
		// count.
		for (int i = all.size() - 1; i >= 0; i--) {
			Context owner = all.get(i).getContext();
			// A dialog's context may be a wrapper, such as a theme wrapper, so base contexts are
			// followed until an Activity is reached.
			while (owner instanceof ContextWrapper && !(owner instanceof Activity)) {
				owner = ((ContextWrapper) owner).getBaseContext();
			}
			if (all.get(i).isShowing() && owner == top()) return all.get(i);
		}
		return null;
	}

	private WebView webView(View v) {
		// Depth-first search, returning the first WebView found or null.
		if (v instanceof WebView) return (WebView) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			WebView w = webView(((ViewGroup) v).getChildAt(i));
			if (w != null) return w;
		}
		return null;
	}

	/** A touch goes on to the window it went down in, even when another opens meanwhile. */
	private void touch(int action, int x, int y) {
		long now = SystemClock.uptimeMillis();
		// The target is chosen only on the down, so later moves and the up reach the same window
		// even if another opens meanwhile.
		if (action == MotionEvent.ACTION_DOWN) touched = topDialog() != null ? topDialog() : top();
		if (touched instanceof Dialog) {
			View decor = ((Dialog) touched).getWindow().getDecorView();
			int[] at = new int[2];
			decor.getLocationOnScreen(at);
			// A dialog's window is placed apart from the screen origin, so coordinates are made
			// relative to its decor; a decor at (40, 200) gets a tap at (100, 300) as (60, 100).
			decor.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x - at[0], y - at[1], 0));
		} else if (touched != null) {
			((Activity) touched).dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
		}
		ShadowLooper.idleMainLooper();
	}

	private void key(KeyEvent e) {
		Dialog d = topDialog();
		// Keys go to the top dialog first, as the focused window on a device, and to the top
		// activity only when no dialog is showing.
		if (d != null) d.dispatchKeyEvent(e);
		else if (top() != null) top().dispatchKeyEvent(e);
		ShadowLooper.idleMainLooper();
	}

	/** Starts the activities the app asked for, drops finished ones, and lays out the screen. */
	private void settle() {
		ShadowLooper.idleMainLooper();
		Intent next;
		// Activities the app started since the last settle are opened in order; each may start
		// more, which the loop also picks up.
		while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			open(next);
		}
		// Walks from the top down, so removing an entry does not shift the ones still to be
		// checked.
		for (int i = stack.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> c = stack.get(i);
			if (c.get().isFinishing()) {
				boolean wasTop = i == stack.size() - 1;
				stack.remove(i);
				if (wasTop) focused = null;
				line.append(" | finished ").append(c.get().getClass().getSimpleName());
				c.pause().stop().destroy();
				if (wasTop && !stack.isEmpty()) {
					// When the top one finishes, the activity below comes back to the front and
					// gets focus.
					stack.get(stack.size() - 1).restart().start().resume().windowFocusChanged(true);
				}
			}
		}
		// A dialog takes the window focus from the activity under it, and gives it back when it goes.
		Dialog d = topDialog();
		// Focus changes only when a dialog appears over none or the last one goes; one dialog
		// replacing another leaves the activity without focus.
		if (d != focused && top() != null && (d == null || focused == null)) {
			stack.get(stack.size() - 1).windowFocusChanged(d == null);
		}
		focused = d;
		if (top() != null) {
			surfaces(top().getWindow().getDecorView());
			View decor = top().getWindow().getDecorView();
			// Only a dirty decor is redrawn, which clears the dirty flag the way a frame does, so
			// invalidations keep working.
			if (decor.isDirty()) decor.draw(new Canvas(display));
		}
	}

	private void open(Intent intent) {
		if (intent.getComponent() == null) {
			// An intent with no component, such as a browser or dial request, is only logged and
			// nothing opens.
			line.append(" | asked for ").append(intent.getAction()).append(' ').append(intent.getData());
			return;
		}
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			// The old top loses focus only if it still has it, that is, no dialog took it first.
			if (top() != null && focused == null) stack.get(stack.size() - 1).windowFocusChanged(false);
			if (top() != null) stack.get(stack.size() - 1).pause().stop();
			// The new activity has no dialogs yet, so no dialog holds focus.
			focused = null;
			// setup takes the activity through create, start, resume and visible before it gains
			// focus.
			ActivityController<? extends Activity> c = Robolectric.buildActivity(type, intent).setup();
			c.windowFocusChanged(true);
			stack.add(c);
			line.append(" | started ").append(type.getSimpleName());
		} catch (ClassNotFoundException e) {
			line.append(" | no activity for ").append(intent);
		}
	}

	private void surfaces(View v) {
		if (v instanceof SurfaceView) {
			ShadowScreenSurface s = (ShadowScreenSurface) org.robolectric.shadow.api.Shadow.extract(v);
			// A surface is created once, and only after layout has given its view a width, so the
			// callbacks receive the real size.
			if (!s.screen.created && v.getWidth() > 0) s.screen.create(v.getWidth(), v.getHeight());
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) surfaces(((ViewGroup) v).getChildAt(i));
		}
	}

	private void report() {
		line.append(" | top ").append(top() == null ? "-" : top().getClass().getSimpleName());
		List<android.widget.Toast> shown = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
		// Only toasts beyond the count already reported are printed, and the count moves up to the
		// total; dialogs and messages work the same way.
		for (; toasts < shown.size(); toasts++) {
			line.append(" | toast \"").append(ShadowToast.getTextOfLatestToast()).append('"');
		}
		List<Dialog> all = ShadowDialog.getShownDialogs();
		for (; dialogs < all.size(); dialogs++) {
			line.append(" | dialog \"").append(texts(all.get(dialogs).getWindow().getDecorView())).append('"');
		}
		for (; sms < ShadowSentSms.sent.size(); sms++) {
			line.append(" | ").append(ShadowSentSms.sent.get(sms));
		}
	}

	private String texts(View v) {
		// Each TextView adds its text and a space, in depth-first order, so a dialog reads as its
		// texts in layout order.
		if (v instanceof TextView) return ((TextView) v).getText() + " ";
		StringBuilder sb = new StringBuilder();
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
		}
		return sb.toString();
	}

	private void shot(String name) throws Exception {
		View decor = top().getWindow().getDecorView();
		Bitmap screen = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(screen);
		// The surface lies behind the window, which shows it through the hole its SurfaceView leaves.
		Bitmap window = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		Canvas windowCanvas = new Canvas(window);
		decor.draw(windowCanvas);
		drawSurfaces(canvas, windowCanvas, decor);
		canvas.drawBitmap(window, 0, 0, null);
		Dialog d = topDialog();
		if (d != null) {
			int[] at = new int[2];
			d.getWindow().getDecorView().getLocationOnScreen(at);
			// The dialog is drawn last, at its own screen position, so it covers the activity as
			// on the display.
			canvas.translate(at[0], at[1]);
			d.getWindow().getDecorView().draw(canvas);
		}
		// Each shot is written under target/play, named after the step's argument.
		File out = new File("target/play/" + name + ".png");
		out.getParentFile().mkdirs();
		try (FileOutputStream fos = new FileOutputStream(out)) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, fos);
		}
		line.append(" | saved ").append(out.getPath());
	}

	/**
	 * Puts each surface under the window and leaves its hole in the window open, as the compositor
	 * does; the views that stand above the surface (its later siblings) are drawn again over it.
	 */
	private void drawSurfaces(Canvas canvas, Canvas window, View v) {
		if (v instanceof SurfaceView) {
			Screen s = ((ShadowScreenSurface) org.robolectric.shadow.api.Shadow.extract(v)).screen;
			if (s.created) {
				int[] at = new int[2];
				v.getLocationInWindow(at);
				synchronized (s) {
					// Under the Screen's lock, so unlockCanvasAndPost cannot change front while it
					// is copied.
					canvas.drawBitmap(s.front, at[0], at[1], null);
				}
				window.save();
				window.clipRect(at[0], at[1], at[0] + v.getWidth(), at[1] + v.getHeight());
				// Clearing the SurfaceView's rectangle to transparent lets the surface show
				// through once the window bitmap is laid on top.
				window.drawColor(0, android.graphics.PorterDuff.Mode.CLEAR);
				ViewGroup parent = (ViewGroup) v.getParent();
				// Only later siblings in the same parent are redrawn, translated to their window
				// position and limited by the clip to the hole.
				for (int i = parent.indexOfChild(v) + 1; i < parent.getChildCount(); i++) {
					View above = parent.getChildAt(i);
					if (above.getVisibility() != View.VISIBLE) continue;
					above.getLocationInWindow(at);
					window.save();
					window.translate(at[0], at[1]);
					above.draw(window);
					window.restore();
				}
				window.restore();
			}
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) drawSurfaces(canvas, window, ((ViewGroup) v).getChildAt(i));
		}
	}
}
