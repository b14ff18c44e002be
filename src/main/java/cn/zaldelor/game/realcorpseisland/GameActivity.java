/*
 * Starts the billing SDK with strings read from the app's resources, then builds a RelativeLayout
 * that holds a full-size GameView and registers four ad handlers with the GameMainLogic singleton.
 * Two of those handlers are given the same layout. Every key and touch event goes to GameView and
 * is reported as handled. onResume and onDestroy fetch the WAPS handler back from GameMainLogic,
 * so onCreate must have registered it first. dialog, openForm and dialogFee start the SDK's exit
 * prompt and the two purchase activities, passing their inputs as intent extras.
 */
package cn.zaldelor.game.realcorpseisland;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import cn.telvebex.api.GameInterface;
import cn.telvebex.gamebilling.BillingInfo;
import cn.telvebex.gamebilling.ResourcesUtil;
import cn.zaldelor.game.ad.GoogleAdMob;
import cn.zaldelor.game.ad.IAdHandler;
import cn.zaldelor.game.ad.KuguoAD;
import cn.zaldelor.game.ad.MobWIN;
import cn.zaldelor.game.ad.WapsAD;
import cn.zaldelor.game.fee.PropsFeeActivity;
import cn.zaldelor.game.fee.SendSMSActivity;
import cn.zaldelor.window.IWindow;

/**
 * The game's activity: hosts GameView in a layout that the ad views share, hands keys and touches
 * to it, and opens the exit prompt and the purchase screens for the game.
 */
public class GameActivity extends Activity {
	/**
	 * Set once in onCreate and used afterwards by the input handlers and by the exit prompt's
	 * cancel path.
	 */
	private GameView gameView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The strings below are read before initializeApp would set the SDK's resources up.
		ResourcesUtil.init(this);
		// g_billing_points must hold a decimal integer, or parseInt throws and onCreate fails
		// before any view exists.
		GameInterface.initializeApp(this, ResourcesUtil.getString("app_name"), ResourcesUtil.getString("g_cp_name"),
				ResourcesUtil.getString("g_tele"), ResourcesUtil.getString("g_game_id"),
				new BillingInfo[] { new BillingInfo(ResourcesUtil.getString("g_billing_name"),
						ResourcesUtil.getString("g_billing_net_key"), ResourcesUtil.getString("g_billing_sms_key"),
						Integer.parseInt(ResourcesUtil.getString("g_billing_points"))) });
		GameMainLogic gl = GameMainLogic.getInstance();
		// Sound follows the music choice the SDK holds, and is read only once here.
		gl.setSoundOn(GameInterface.isMusicEnabled());

		RelativeLayout layout = new RelativeLayout(this);
		// The null attribute set means the view is built in code, not inflated from XML.
		gameView = new GameView(this, null);
		gameView.setGameActivity(this);
		layout.addView(gameView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT));
		setContentView(layout);

		// Google and MobWIN receive the layout, so they can place their views beside the GameView.
		// WAPS and Kuguo receive only the activity.
		gl.addAdHandler(IAdHandler.AD_GOOGLE, new GoogleAdMob(this, layout, ResourcesUtil.getString("ad_google_key")));
		gl.addAdHandler(IAdHandler.AD_MOBWIN, new MobWIN(this, layout, ResourcesUtil.getString("ad_mobwin_key")));
		gl.addAdHandler(IAdHandler.AD_WAPS, new WapsAD(this, ResourcesUtil.getString("ad_waps_key"),
				ResourcesUtil.getString("ad_waps_channel")));
		gl.addAdHandler(IAdHandler.AD_KUGUO, new KuguoAD(this, ResourcesUtil.getString("ad_kuguo_key")));
	}

	@Override
	protected void onResume() {
		// The cast relies on the handler stored under AD_WAPS being the WapsAD that onCreate
		// registered.
		super.onResume();
		((WapsAD) GameMainLogic.getInstance().getAdHandler(IAdHandler.AD_WAPS)).resume();
	}

	@Override
	protected void onDestroy() {
		((WapsAD) GameMainLogic.getInstance().getAdHandler(IAdHandler.AD_WAPS)).destroy();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		gameView.onKeyDownHandler(keyCode, event);
		// Returning true marks every key as consumed, so the activity's default handling,
		// including the back key, does not run and GameView decides what each key does.
		return true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		gameView.onKeyUpHandler(keyCode, event);
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		gameView.onTouchEventHandler(event);
		// Every touch is also reported as consumed.
		return true;
	}

	/**
	 * This is the default display's width in pixels, read again on each call.
	 */
	public int getW() {
		return getWindowManager().getDefaultDisplay().getWidth();
	}

	/** Asks whether to leave the game: yes ends it, no goes back to it. */
	public void dialog() {
		// The SDK reports the choice through this callback. Confirming ends the game through
		// GameMainLogic; cancelling only clears GameView's exit flag.
		GameInterface.exit(new GameInterface.GameExitCallback() {
			public void onConfirmExit() {
				GameMainLogic.getInstance().exitGame();
			}

			public void onCancelExit() {
				gameView.setExit(false);
			}
		});
	}

	/** Opens the SMS purchase screen for payIndex 1-4; window is where the purchase was asked for. */
	public void openForm(IWindow window, int payIndex) {
		// The window is stored in GameMainLogic before the SMS screen opens, because the intent
		// carries only the index and strings.
		GameMainLogic.getInstance().setFormWindow(window);
		Intent intent = new Intent(this, SendSMSActivity.class);
		intent.putExtra("payIndex", payIndex);
		// The resource keys are built from the index: payIndex 3 reads sms_text_3 and sms_msg_3.
		// The phone entry is the same for every index.
		intent.putExtra("msgText", ResourcesUtil.getString("sms_text_" + payIndex));
		intent.putExtra("smsMsg", ResourcesUtil.getString("sms_msg_" + payIndex));
		intent.putExtra("phone", ResourcesUtil.getString("sms_phone"));
		startActivity(intent);
	}

	/** Opens the IAP purchase screen for payIndex 0-2. */
	public void dialogFee(int payIndex) {
		Intent intent = new Intent(this, PropsFeeActivity.class);
		intent.putExtra("appId", ResourcesUtil.getString("iap_app_id"));
		// The app id is shared, and only the item id depends on the index: payIndex 2 reads
		// iap_item_id_2.
		intent.putExtra("itemId", ResourcesUtil.getString("iap_item_id_" + payIndex));
		intent.putExtra("payIndex", payIndex);
		startActivity(intent);
	}

	public void platformRequest(String url) {
		// The SDK opens the url from this activity.
		GameInterface.openUrl(this, url);
	}
}
