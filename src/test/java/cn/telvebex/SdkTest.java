/*
 * Robolectric tests that drive the billing SDK through GameInterface and its activities on a
 * 480x800 mdpi screen. Before each test a fresh host activity is set up and initializeApp runs on
 * it. Screens the SDK opens are read back as the host's next started intent, then built from that
 * intent and driven in one of three ways: by tapping their drawn view, by calling their page's
 * script interface, or by sending the SMS-sent broadcast. Idling the main looper lets the SDK's
 * posted and delayed work run before the asserts.
 */
package cn.telvebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSmsManager;

import cn.telvebex.api.GameInterface;
import cn.telvebex.gamebilling.BillingInfo;
import cn.telvebex.gamebilling.BillingView;
import cn.telvebex.gamebilling.CMWebView;
import cn.telvebex.gamebilling.DesUtils;
import cn.telvebex.ui.BillingActivity;
import cn.telvebex.ui.GameExitActivity;
import cn.telvebex.ui.GameExitFinalActivity;
import cn.telvebex.ui.GameOpenActivity;

/** The billing SDK's jobs, each through its public call or launcher. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class SdkTest {

	/**
	 * This host activity receives the SDK's initialisation, and every screen the SDK opens is
	 * taken from its started intents.
	 */
	private Activity game;

	@Before
	public void initializeApp() {
		game = Robolectric.setupActivity(Activity.class);
		// Billing index 0 uses "netKey", "smsKey" and 200. The SMS and log tests check these
		// values on the way out.
		GameInterface.initializeApp(game, "游戏", "CP", "10086", "0001",
				new BillingInfo[] { new BillingInfo("关卡", "netKey", "smsKey", 200) });
	}

	/**
	 * Returns the first child of the content frame, which is the view the activity set.
	 */
	private static View content(Activity a) {
		return ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
	}

	/** Draws the view once (the views record where their buttons are) and taps x,y. */
	private static void tap(View v, int x, int y) {
		// The bitmap size matches the configured 480x800 screen. The down and up events share one
		// point and time 0.
		v.draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void openingSoundYesReachesTheCallbackAndStartsTheGame() {
		GameOpenActivity a = Robolectric.setupActivity(GameOpenActivity.class);
		View v = content(a);
		tap(v, 30, 770); // "yes", bottom left
		// Each round draws the view and runs 100 ms of main-looper time. The loop stops when the
		// activity finishes, after at most 200 rounds (20 simulated seconds).
		for (int i = 0; i < 200 && !a.isFinishing(); i++) {
			v.draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		}
		assertTrue(GameInterface.isMusicEnabled());
		// The expected class comes from the g_class_name string resource, so the test follows
		// whatever class that resource names.
		int id = a.getResources().getIdentifier("g_class_name", "string", a.getPackageName());
		assertEquals(a.getString(id), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void openingOutsideTapOpensTheLinkOnceAndExtraRedrawsDoNotStallIt() {
		GameOpenActivity a = Robolectric.setupActivity(GameOpenActivity.class);
		View v = content(a);
		tap(v, 240, 400); // outside both buttons
		assertEquals(Intent.ACTION_VIEW, shadowOf(a).getNextStartedActivity().getAction());
		// A second read returning null shows that the outside tap started exactly one activity.
		assertEquals(null, shadowOf(a).getNextStartedActivity());
		tap(v, 450, 770); // "no", bottom right
		for (int i = 0; i < 200 && !a.isFinishing(); i++) {
			v.draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
			// Drawing twice per round checks that extra redraws do not hold the screen back from
			// finishing.
			v.draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888))); // a window redraw
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		}
		assertFalse(GameInterface.isMusicEnabled());
		assertTrue(a.isFinishing());
	}

	private BillingActivity billing(String imsi, int type) {
		TelephonyManager tm = (TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE);
		// A null subscriber id stands for no SIM, so the SIM state is set to absent as well.
		shadowOf(tm).setSimState(imsi == null ? TelephonyManager.SIM_STATE_ABSENT : TelephonyManager.SIM_STATE_READY);
		shadowOf(tm).setSubscriberId(imsi);
		GameInterface.runBillingView(0, type);
		return Robolectric.buildActivity(BillingActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
	}

	@Test
	public void smsBillingActivatesOnlyOnASentResult() throws Exception {
		// The SDK accepts this subscriber id for SMS billing; the next test uses one it refuses.
		BillingActivity a = billing("460001234567890", BillingView.SMS_BILLING_ONLY);
		WebView page = (WebView) ((ViewGroup) content(a)).getChildAt(0);
		Object iBilling = shadowOf(page).getJavascriptInterface("iBilling");
		// The page's bridge method is reached by reflection, and setAccessible lets the call
		// through even if the method is not public.
		Method agree = iBilling.getClass().getDeclaredMethod("activate");
		agree.setAccessible(true);
		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());

		agree.invoke(iBilling); // the page's agree button
		assertEquals("106588992", sms.getLastSentTextMessageParams().getDestinationAddress());
		assertEquals("smsKey", sms.getLastSentTextMessageParams().getText());
		// After 11 simulated seconds with no sent result, billing 0 is still inactive, so
		// activation waits for the result rather than the send.
		ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS); // no SMS_SENT result comes
		assertFalse(GameInterface.getActivateFlag(0));

		agree.invoke(iBilling);
		// The second send's sent PendingIntent is replayed as an ordered broadcast with RESULT_OK.
		// The idle that follows lets its receiver run.
		Intent sent = shadowOf(sms.getLastSentTextMessageParams().getSentIntent()).getSavedIntent();
		a.sendOrderedBroadcast(sent, null, null, null, Activity.RESULT_OK, null, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(GameInterface.getActivateFlag(0));
		assertTrue(a.isFinishing());
	}

	@Test
	public void noChinaMobileSimGivesError6AndSmsThenWebFallsBackToTheWebView() {
		// Both no SIM and the refused subscriber id must show the same error dialog; resetting
		// first ensures the latest dialog belongs to this round.
		for (String imsi : new String[] { null, "460011234567890" }) {
			ShadowAlertDialog.reset();
			billing(imsi, BillingView.SMS_BILLING_ONLY);
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("短信激活失败，请检查SIM卡", shadowOf(d).getMessage().toString());
		}
		// With no SIM, this billing type shows the web view instead of the error.
		BillingActivity a = billing(null, BillingView.WEB_BILLING_ON_SMS_BILLING_FAILED);
		assertTrue(((ViewGroup) content(a)).getChildAt(0) instanceof CMWebView);
	}

	@Test
	public void exitYesThenExitConfirms() {
		// An array lets the anonymous callback record the outcome.
		final boolean[] confirmed = { false };
		GameInterface.exit(new GameInterface.GameExitCallback() {
			public void onConfirmExit() {
				confirmed[0] = true;
			}

			public void onCancelExit() {
			}
		});
		GameExitActivity a = Robolectric.buildActivity(GameExitActivity.class, shadowOf(game).getNextStartedActivity())
				.setup().get();
		tap(content(a), 30, 770); // "yes", bottom left
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		// The first tap leads to a second screen without confirming; only the tap on its exit
		// button confirms.
		assertFalse(confirmed[0]);
		tap(content(a), 450, 770); // then "exit", bottom right
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		assertTrue(confirmed[0]);
		assertTrue(a.isFinishing());
	}

	/** The log goes through a proxy on this machine, which plays the log server. */
	@Test
	public void initializeAppPostsTheEncryptedAccessLog() throws Exception {
		// An ephemeral loopback port with a backlog of 1. The 20 s accept timeout makes a missing
		// request fail the test instead of hanging it.
		ServerSocket server = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress());
		server.setSoTimeout(20000);
		// These proxy properties route the SDK's HTTP requests to the local socket. The finally
		// block clears them so later tests are unaffected.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getLocalPort()));
		try {
			GameInterface.initializeApp(game, "Game", "CP", "10086", "0042",
					new BillingInfo[] { new BillingInfo("Level", "net42", "sms42", 200) });
			String log;
			// The @Before initialisation posts its own log, which may arrive first. Connections
			// are read until the log ending in this call's net key, game id, name and SMS key
			// arrives.
			do {
				Socket s = server.accept();
				InputStream in = s.getInputStream();
				ByteArrayOutputStream head = new ByteArrayOutputStream();
				while (!head.toString("ISO-8859-1").endsWith("\r\n\r\n")) head.write(in.read());
				String request = head.toString("ISO-8859-1");
				assertTrue(request, request.startsWith("POST http://omsjf.billing.example/charging/log/accessGameLog?random="));
				// The regex pulls out Content-Length case-insensitively across the header lines.
				int length = Integer.parseInt(request.replaceAll("(?is).*content-length: *(\\d+).*", "$1"));
				byte[] body = new byte[length];
				// read may return fewer bytes than asked for, so it repeats until the whole body
				// is in.
				for (int n = 0; n < length;) n += in.read(body, n, length - n);
				OutputStream out = s.getOutputStream();
				// An empty 200 reply lets the SDK's request finish normally.
				out.write("HTTP/1.0 200 OK\r\nContent-Length: 0\r\n\r\n".getBytes("ISO-8859-1"));
				s.close();
				// The body is decrypted with the SDK's own DesUtils to get the plain log line.
				log = new String(new DesUtils("GameLog").decrypt(body), "ISO-8859-1");
			} while (!log.endsWith(",net42,0042,Game,sms42")); // the setup's own log may come first
		} finally {
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
			server.close();
		}
	}

	@Test
	public void exitingViewAndMoreGamesOpenTheirScreens() {
		// runExitingView must start the final exit screen, and viewMoreGames must start a VIEW
		// intent for the SDK's more-games constant.
		GameInterface.runExitingView();
		assertEquals(GameExitFinalActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
		GameInterface.viewMoreGames(game);
		Intent more = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, more.getAction());
		assertEquals(GameInterface.G_10086_CN_MORE, more.getDataString());
	}
}
