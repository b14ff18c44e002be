/*
 * Runs one paid item purchase through the IAP library and grants its reward. onCreate reads appId
 * and payIndex from the launching intent's extras, initialises the library with mClientListener,
 * and opens the purchase dialog for the product chosen by payIndex. When the purchase completes,
 * the listener applies the matching reward to the game's Player and closes the activity. A dialog
 * error or a cancelled identity-number dialog also closes it.
 */
package cn.zaldelor.game.fee;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Toast;

import cn.zaldelor.game.game.Player;
import cn.zaldelor.game.realcorpseisland.GameMainLogic;

import com.feelingk.iap.IAPActivity;
import com.feelingk.iap.IAPLib;
import com.feelingk.iap.IAPLibSetting;
import com.feelingk.iap.net.ItemAuth;
import com.feelingk.iap.net.ItemAuthInfo;
import com.feelingk.iap.net.ItemUse;

public class PropsFeeActivity extends IAPActivity
{
  private String appId;
  private String itemId;
  private SharedPreferences settings;
  private String key = "save";
  /**
   * Copy of the "flag" preference, which is true once double experience has been granted.
   */
  private boolean flag;
  private SharedPreferences preferences;
  /**
   * Selects both the product in onCreate and the reward in onItemPurchaseComplete, so the two
   * switches must stay in step.
   */
  private int payIndex;
  IAPLib.OnClientListener mClientListener = new IAPLib.OnClientListener() {
    public void onJoinDialogCancel() {
    }
    public void onItemPurchaseComplete() {
      Player player = GameMainLogic.getInstance().getPlayer();
      // 0 is a one-time double-experience unlock, 1 adds 200 experience, and 2 revives the player
      // in place with full HP and MP.
      switch (PropsFeeActivity.this.payIndex) {
      case 0:
        // The "flag" boolean in the "save" preferences marks a past unlock; if it is set, a notice
        // is shown and the activity ends before the reward and the success message.
        PropsFeeActivity.this.preferences = PropsFeeActivity.this.getSharedPreferences(PropsFeeActivity.this.key, 0);
        if (PropsFeeActivity.this.preferences != null) {
          PropsFeeActivity.this.flag = PropsFeeActivity.this.preferences.getBoolean("flag", false);
          if (PropsFeeActivity.this.flag) {
            Toast.makeText(PropsFeeActivity.this, GameMainLogic.getString(93), Toast.LENGTH_LONG).show();
            PropsFeeActivity.this.finish();
            return;
          }
        }
        player.setMultiExp((byte)2);
        PropsFeeActivity.this.settings = PropsFeeActivity.this.getSharedPreferences(PropsFeeActivity.this.key, 0);
        SharedPreferences.Editor editor = PropsFeeActivity.this.settings.edit();
        editor.putBoolean("flag", true);
        editor.commit();
        break;
      case 1:
        player.setExp(player.getExp() + 200);
        player.setExpBuyed(200);
        break;
      case 2:
        player.born(player.getX(), player.getY(), 0, player.getDirection());
        player.setHp(player.getMaxHp());
        player.setMp(player.getMaxMp());
      }

      Toast.makeText(PropsFeeActivity.this, GameMainLogic.getString(91), Toast.LENGTH_LONG).show();
      PropsFeeActivity.this.finish();
    }
    public Boolean onItemQueryComplete() {
      return Boolean.valueOf(true);
    }
    public void onItemUseQuery(ItemUse itemUse) {
    }
    public void onItemAuthInfo(ItemAuthInfo itemAuthInfo) {
    }
    public void onDlgError() {
      Toast.makeText(PropsFeeActivity.this, GameMainLogic.getString(92), Toast.LENGTH_SHORT).show();
      PropsFeeActivity.this.finish();
    }
    public void onDlgPurchaseCancel() {
    }
    public void onDlgAutoPurchaseInfoCancel() {
    }
    public void onError(int errorType, int errorCode) {
    }
    // Also closes the pause screen, if one is open, before leaving.
    public void onJuminNumberDlgCancel() {
      if (GameMainLogic.getInstance().getGamePause() != null) {
        GameMainLogic.getInstance().getGamePause().close();
      }

      PropsFeeActivity.this.finish();
    }
    public void onWholeQuery(ItemAuth[] itemAuth) {
    }
    public void onPurchaseDismiss() {
    }
  };

  protected void onCreate(android.os.Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    Bundle bundle = getIntent().getExtras();
    this.appId = bundle.getString("appId");
    this.itemId = bundle.getString("itemId");
    this.payIndex = bundle.getInt("payIndex");

    IAPLibSetting iapInfo = new IAPLibSetting();
    iapInfo.AppID = this.appId;
    iapInfo.BP_IP = null;
    iapInfo.BP_Port = 0;
    iapInfo.ClientListener = this.mClientListener;

    // Must run before popPurchaseDlg so the listener is in place when results arrive.
    IAPLibInit(iapInfo);

    // A payIndex outside 0 to 2 opens no dialog.
    switch (this.payIndex) {
    case 0:
      popPurchaseDlg("0900418787", GameMainLogic.getString(96));
      break;
    case 1:
      popPurchaseDlg("0900418726", GameMainLogic.getString(97));
      break;
    case 2:
      popPurchaseDlg("0900418788", GameMainLogic.getString(98));
    }
  }
}
