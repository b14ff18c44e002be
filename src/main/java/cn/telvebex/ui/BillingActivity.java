/*
 * Shows an activation screen for the item index given in the launching intent, or shows a toast
 * and closes at once if that index is already activated. GameInterface builds the screen from the
 * billing type, the index and a callback. On success the callback marks the index as activated,
 * and it turns error codes 6, 7 and 8 into dialogs. A cancel, like the back key, opens a confirm
 * dialog, and only its confirm button ends the activity.
 */
package cn.telvebex.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import cn.telvebex.api.GameInterface;
import cn.telvebex.gamebilling.ResourcesUtil;
import cn.telvebex.gamebilling.Utils;

public class BillingActivity extends Activity {

	public static final String KEY_INDEX = "index";
	public static final String KEY_BILLING_TYPE = "billingType";
	public static final String KEY_SET_FLAG = "setFlag";
	
	/**
	 * Both fields stay at -1 when the intent lacks the extra.
	 */
	private int mIndex = -1;
	private int mBillingType = -1;
	/**
	 * The intent default is true, so an intent without this extra gets the success toast instead
	 * of the game's billing callback.
	 */
	private boolean mSetFlag = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent in = getIntent();
		if(in != null){
			mIndex = in.getIntExtra(KEY_INDEX, -1);
			mBillingType = in.getIntExtra(KEY_BILLING_TYPE, -1);
			mSetFlag = in.getBooleanExtra(KEY_SET_FLAG, true);
			boolean activate = GameInterface.getActivateFlag(mIndex);
			if(!activate){
				GameInterface.BillingViewCallBack callback = new GameInterface.BillingViewCallBack() {
					
					@Override
					public void onBillingFinish() {
						finish();
					}
					
					@Override
					public void onBillingSuccess() {
						// The flag is set before any feedback, so a relaunch with the same index
						// takes the already-activated branch.
						GameInterface.setActivateFlag(mIndex, true);
						if(mSetFlag){
							Toast.makeText(BillingActivity.this, !TextUtils.isEmpty(ResourcesUtil.getString("g_activate_success")) ? ResourcesUtil.getString("g_activate_success") : "激活成功", Toast.LENGTH_LONG).show();
						}else{
							// If no instance or callback is registered, the success is not
							// reported to the game.
							if(GameInterface.getInstance() != null && GameInterface.getInstance().getGameBillingCallback() != null){
								GameInterface.getInstance().getGameBillingCallback().onBillingSuccess();
							}
						}
					}
					
					@Override
					public void onUserOperError(int errCode) {
						// Codes other than 6, 7 and 8 do nothing, so the billing view stays on
						// screen.
						switch(errCode){
						case 6 :
							Utils.showAlertDialog(BillingActivity.this, "短信激活失败，请检查SIM卡", new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									finish();
								}
							});
							break;
						case 7 :
							Utils.showConfirmDialog(BillingActivity.this, false, "联网激活失败，是否检查网络？", new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									Utils.startActivity(BillingActivity.this, Settings.ACTION_WIRELESS_SETTINGS);
									finish();
								}
							}, new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									finish();
								}
							});
							break;
						case 8 :
							Utils.showConfirmDialog(BillingActivity.this, false, "Android不支持CMWAP访问激活，是否切换网络？", new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									Utils.startActivity(BillingActivity.this, Settings.ACTION_WIRELESS_SETTINGS);
									finish();
								}
							}, new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									finish();
								}
							});
							break;
						default :
							break;
						}
					}
					
					@Override
					public void onUserOperCancel() {
						// Cancel does not end the activity by itself; only the confirm button of
						// the dialog does.
						cancelBilling();
					}
				};
				setContentView(GameInterface.getBillingView(this, mBillingType, mIndex, callback));
			}else{
				Toast.makeText(this, "已经激活成功", Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	}
	
	private void cancelBilling(){
		OnClickListener clickListener = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		};
		String str = "不进行激活，游戏无法继续使用，是否确认？";
		// A non-empty resource string replaces the built-in prompt.
		if(!TextUtils.isEmpty(ResourcesUtil.getString("g_not_activate"))){
			str = ResourcesUtil.getString("g_not_activate");
		}
		Utils.showConfirmDialog(this, true, str, clickListener, null);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch(keyCode){
		case KeyEvent.KEYCODE_BACK :
			// Returning true stops the default back handling, so back opens the confirm dialog
			// instead of closing the screen.
			cancelBilling();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
