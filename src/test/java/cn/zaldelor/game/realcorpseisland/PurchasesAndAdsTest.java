/*
 * Runs the game's paid and ad paths on a fresh GameRig root: the SMS form, the in-app purchase
 * screen, the pause banner, a second banner type and offer-wall points. Each test checks the
 * intents and messages the game sends, the exp the player ends up with, and whether the save file
 * was written. The helpers find, ok, send and result stand in for the user's taps and the
 * network's answer.
 */
package cn.zaldelor.game.realcorpseisland;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.telephony.SmsManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import cn.zaldelor.game.ad.IAdHandler;
import cn.zaldelor.game.ad.WapsAD;
import cn.zaldelor.game.fee.PropsFeeActivity;
import cn.zaldelor.game.fee.SendSMSActivity;
import cn.zaldelor.game.game.Player;
import cn.zaldelor.window.IWindow;

import com.google.ads.AdView;
import com.waps.AppConnect;

/** Purchases and ads as the game asks for them: SMS form, IAP screen, banner and offer wall. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-port-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PurchasesAndAdsTest {

	private static View find(View v, Class<?> type, String text) {
		// When text is given, a match is cast to Button, so text is only for searches by Button
		// type; null matches the first view of the type.
		if (type.isInstance(v) && (text == null || text.equals(((Button) v).getText().toString()))) return v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), type, text);
				if (f != null) return f;
			}
		}
		return null;
	}

	private static void ok() {
		// Presses the positive button of the newest alert dialog, then runs the main looper so its
		// click handler has taken effect.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Opens the SMS form for payIndex 3 from the window and sends its message. */
	private static SendSMSActivity send(GameRig g, IWindow window) {
		// openForm records the window as the form window and starts the SMS form, whose intent is
		// read back from the rig's activity.
		g.activity.openForm(window, 3);
		assertSame(window, g.gl.getFormWindow());
		Intent form = shadowOf(g.activity).getNextStartedActivity();
		assertEquals(SendSMSActivity.class.getName(), form.getComponent().getClassName());
		assertEquals(3, form.getIntExtra("payIndex", 0));
		assertFalse(form.getStringExtra("msgText").isEmpty());
		SendSMSActivity sms = Robolectric.buildActivity(SendSMSActivity.class, form).setup().get();
		// Presses the button whose label is string 49 and confirms the alert that follows, which
		// sends the message.
		find(sms.getWindow().getDecorView(), Button.class, GameMainLogic.getString(49)).performClick();
		ok();
		ShadowSmsManager.TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		// The message must go to the number and with the text the form was given, showing the
		// extras reach the sender unchanged.
		assertEquals(form.getStringExtra("phone"), sent.getDestinationAddress());
		assertEquals(form.getStringExtra("smsMsg"), sent.getText());
		return sms;
	}

	private static void result(SendSMSActivity sms, int code) throws Exception {
		// Fires the pending intent the form attached to the message, with the result code a
		// network would report for the send.
		shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getSentIntent().send(sms, code, null);
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void smsPurchaseAppliesOnlyAfterTheSentResultSaysSo() throws Exception {
		GameRig g = GameRig.map();
		Player p = g.gl.getPlayer();
		int exp = p.getExp();
		SendSMSActivity sms = send(g, g.top());
		// The form takes window focus from the game, yet the game must not open its pause window.
		g.controller.windowFocusChanged(false);
		assertNull("a form pauses nothing", g.gl.getGamePause());
		assertEquals("sending is not paying", exp, p.getExp());
		result(sms, SmsManager.RESULT_ERROR_GENERIC_FAILURE);
		// A failed send shows an alert; confirming it finishes the form.
		ok();
		assertTrue(sms.isFinishing());
		assertEquals("a failed send pays nothing", exp, p.getExp());
		assertFalse(g.saved());
		assertNull(g.gl.getFormWindow());

		sms = send(g, g.top());
		assertEquals(exp, p.getExp());
		result(sms, Activity.RESULT_OK);
		// A send reported as successful adds 1000 exp and writes the save file.
		assertEquals(exp + 1000, p.getExp());
		assertTrue(g.saved());
		ok();
		assertTrue(sms.isFinishing());
	}

	@Test
	public void iapScreenOpensAndTheStandInNeverCompletesAPurchase() throws Exception {
		GameRig g = GameRig.map();
		Player p = g.gl.getPlayer();
		int exp = p.getExp();
		// Asks for purchase index 1; the game starts PropsFeeActivity with the app and item ids
		// instead of doing the purchase itself.
		g.activity.dialogFee(1);
		Intent fee = shadowOf(g.activity).getNextStartedActivity();
		assertEquals(PropsFeeActivity.class.getName(), fee.getComponent().getClassName());
		assertEquals(1, fee.getIntExtra("payIndex", -1));
		assertFalse(fee.getStringExtra("appId").isEmpty());
		assertFalse(fee.getStringExtra("itemId").isEmpty());

		PropsFeeActivity iap = Robolectric.buildActivity(PropsFeeActivity.class, fee).setup().get();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// Confirming the screen's alert ends with toast string 92 and a finished activity, and the
		// exp is left unchanged.
		ok();
		assertEquals(GameMainLogic.getString(92), ShadowToast.getTextOfLatestToast());
		assertTrue(iap.isFinishing());
		assertEquals(exp, p.getExp());
	}

	@Test
	public void bannerShowsWithTheFocusOfAWindowUsingItAndOfferPointsCountOnce() throws Exception {
		GameRig g = GameRig.map();
		View banner = find(g.activity.getWindow().getDecorView(), AdView.class, null);
		assertEquals(View.GONE, banner.getVisibility());
		// Opening the pause window and drawing one frame is enough for the banner to show.
		g.gl.gamePaused();
		g.frames(1);
		assertEquals("the pause shows it at once", View.VISIBLE, banner.getVisibility());
		g.key(KeyEvent.KEYCODE_BACK);
		assertEquals("closed with the pause", View.GONE, banner.getVisibility());

		Player p = g.gl.getPlayer();
		int exp = p.getExp();
		// Points are credited when the activity resumes; a second pause and resume must not credit
		// the same 30 again.
		AppConnect.awardPoints(30);
		g.controller.pause().resume();
		ShadowLooper.idleMainLooper();
		assertEquals(exp + 30, p.getExp());
		g.controller.pause().resume();
		ShadowLooper.idleMainLooper();
		assertEquals("credited once", exp + 30, p.getExp());
	}

	@Test
	public void mobWinBannerShowsWithoutItsCloseButton() throws Exception {
		// A bare rig at startup is enough, since this only drives that banner's handler directly.
		GameRig g = new GameRig();
		View banner = find(g.activity.getWindow().getDecorView(), com.tencent.mobwin.AdView.class, null);
		IAdHandler mobWin = g.gl.getAdHandler(IAdHandler.AD_MOBWIN);
		mobWin.showAds(true, false, 0, 0);
		// At least 10 ms of real time passes between showAds and update before the banner is
		// checked.
		Thread.sleep(10);
		mobWin.update();
		ShadowLooper.idleMainLooper();
		assertEquals(View.VISIBLE, banner.getVisibility());
	}

	@Test
	public void offerPointsCreditedBeforeARestartAreNotCreditedAgain() throws Exception {
		GameRig g = GameRig.map();
		AppConnect.awardPoints(30);
		g.controller.pause().resume();
		ShadowLooper.idleMainLooper();

		// A second rig makes a fresh root singleton, as a new launch would, while the offer-wall
		// balance stays where the first launch left it.
		g = GameRig.map(); // the next launch
		Player p = g.gl.getPlayer();
		int exp = p.getExp();
		g.controller.pause().resume();
		ShadowLooper.idleMainLooper();
		assertEquals(exp, p.getExp());
		// the balance as it was found
		AppConnect.getInstance(g.activity).spendPoints(30, (WapsAD) g.gl.getAdHandler(IAdHandler.AD_WAPS));
		ShadowLooper.idleMainLooper();
	}
}
