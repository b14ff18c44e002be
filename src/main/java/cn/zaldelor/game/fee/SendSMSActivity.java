/*
 * Takes payment by text message and grants the matching reward. onCreate reads payIndex, the text
 * to show, the message body and the number from intent extras. It lays out scrollable text with
 * Send and Back buttons and registers a receiver for a sent-status action unique to this instance.
 * Send opens a confirmation dialog, and confirming sends the SMS with a PendingIntent that
 * broadcasts that action. On success, callback() applies the reward for payIndex and a result
 * dialog closes the activity; on failure, Send is enabled again.
 */
package cn.zaldelor.game.fee;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.zaldelor.game.game.Player;
import cn.zaldelor.game.realcorpseisland.GameMainLogic;

import java.security.SecureRandom;

public class SendSMSActivity extends Activity
{
  private int payIndex;
  private boolean flag;
  private SharedPreferences preferences;
  private SharedPreferences settings;
  private String key = "save";
  private LinearLayout viewLayout;
  private LinearLayout btnLayout;
  private ScrollView scrollView;
  private Button sendBtn;
  private Button backBtn;
  private TextView textView;
  private BroadcastReceiver receiver;
  private AlertDialog.Builder builder;
  /**
   * False from a Send tap until the send fails or is cancelled, so scrolling cannot re-enable the
   * button while a send is pending.
   */
  private boolean sendEnabled;
  /**
   * Action for this instance's sent-status broadcast; the random part keeps broadcasts from other
   * senders out of this receiver.
   */
  private String sentAction;

  public void onCreate(android.os.Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    this.sendEnabled = true;

    Bundle bundle = getIntent().getExtras();
    this.payIndex = bundle.getInt("payIndex");
    String msgText = bundle.getString("msgText");
    final String smsMsg = bundle.getString("smsMsg");
    final String phone = bundle.getString("phone");

    // For payIndex 1, a stored "save" flag means the unlock was already paid for. The unlock is
    // reapplied and saved, and the activity ends without showing a screen or registering the
    // receiver.
    if (this.payIndex == 1) {
      this.preferences = getSharedPreferences(this.key, 0);
      if (this.preferences != null) {
        this.flag = this.preferences.getBoolean("save", false);
        if (this.flag) {
          GameMainLogic gl = GameMainLogic.getInstance();
          Player player = gl.getPlayer();

          player.levelLimited = false;
          player.levelSMSSent = 0;

          gl.saveGame();

          finish();
          return;
        }
      }
    }

    this.viewLayout = new LinearLayout(this);
    this.viewLayout.setOrientation(LinearLayout.VERTICAL);
    LinearLayout.LayoutParams viewLayoutParams = new LinearLayout.LayoutParams(
      LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    this.viewLayout.setLayoutParams(viewLayoutParams);
    this.viewLayout.setGravity(Gravity.CENTER);

    this.scrollView = new ScrollView(this);
    LinearLayout.LayoutParams scrollViewLayoutParams = new LinearLayout.LayoutParams(
      LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    // Reserves 80 pixels under the scroll view even when the text is long; the button row's -80
    // top margin pulls it up into that space so it stays on screen.
    scrollViewLayoutParams.bottomMargin = 80;
    this.scrollView.setLayoutParams(scrollViewLayoutParams);

    this.textView = new TextView(this);
    this.textView.setGravity(Gravity.CENTER);
    this.textView.setText(msgText);

    this.scrollView.setOnTouchListener(new View.OnTouchListener() {
      public boolean onTouch(View v, MotionEvent event) {
        // Send is enabled only once the visible bottom reaches the end of the text. Example: with
        // a view height of 400 and a text height of 1000, scrollY 500 gives 900 < 1000 and keeps
        // Send off, while 600 enables it unless a send is pending. Returning false lets the scroll
        // view still handle the touch.
        if (SendSMSActivity.this.scrollView.getHeight() + v.getScrollY() < SendSMSActivity.this.textView.getHeight())
          SendSMSActivity.this.sendBtn.setEnabled(false);
        else {
          SendSMSActivity.this.sendBtn.setEnabled(SendSMSActivity.this.sendEnabled);
        }
        return false;
      }
    });
    this.scrollView.addView(this.textView);

    this.btnLayout = new LinearLayout(this);
    this.btnLayout.setGravity(Gravity.CENTER);
    LinearLayout.LayoutParams btnLayoutParams = new LinearLayout.LayoutParams(
      LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    btnLayoutParams.topMargin = -80;
    this.btnLayout.setLayoutParams(btnLayoutParams);

    this.sendBtn = new Button(this);
    this.sendBtn.setText(GameMainLogic.getString(49));
    this.sendBtn.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        // Disabled at once so a second tap cannot open another confirmation.
        SendSMSActivity.this.sendEnabled = false;
        SendSMSActivity.this.sendBtn.setEnabled(false);
        SendSMSActivity.this.dialog(GameMainLogic.getString(85), GameMainLogic.getString(99), phone, smsMsg, true);
      }
    });
    this.btnLayout.addView(this.sendBtn);

    this.backBtn = new Button(this);
    this.backBtn.setText(GameMainLogic.getString(50));
    this.backBtn.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        Toast.makeText(SendSMSActivity.this, GameMainLogic.getString(100), Toast.LENGTH_SHORT).show();
        // Besides the result dialog, this is the only way out; both paths unregister the receiver
        // registered at the end of onCreate.
        SendSMSActivity.this.unregisterReceiver(SendSMSActivity.this.receiver);
        SendSMSActivity.this.finish();
      }
    });
    this.btnLayout.addView(this.backBtn);

    this.viewLayout.addView(this.scrollView);
    this.viewLayout.addView(this.btnLayout);

    ViewTreeObserver vto = this.scrollView.getViewTreeObserver();
    // Runs once, after the first layout: if the whole text fits without scrolling, Send is enabled
    // right away; otherwise it waits for the touch listener.
    vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      public void onGlobalLayout() {
        SendSMSActivity.this.sendBtn.setEnabled(SendSMSActivity.this.textView.getHeight() <= SendSMSActivity.this.scrollView.getHeight());

        ViewTreeObserver obs = SendSMSActivity.this.scrollView.getViewTreeObserver();

        obs.removeGlobalOnLayoutListener(this);
      }
    });
    setContentView(this.viewLayout);

    this.receiver = new BroadcastReceiver() {
      public void onReceive(Context context, Intent intent) {
        switch (getResultCode()) {
        // -1 is Activity.RESULT_OK, which SmsManager reports for a sent message; any other code
        // counts as failure.
        case -1:
          SendSMSActivity.this.callback();
          SendSMSActivity.this.dialog(GameMainLogic.getString(85), GameMainLogic.getString(101), null, null, false);
          break;
        // On failure Send becomes usable again, and a dialog with a close button is shown.
        default:
          SendSMSActivity.this.sendEnabled = true;
          SendSMSActivity.this.sendBtn.setEnabled(true);
          SendSMSActivity.this.dialog(GameMainLogic.getString(85), GameMainLogic.getString(102), null, null, false);
        }
      }
    };
    // The number plus a random 64-bit value in hex.
    this.sentAction = phone + "." + Long.toHexString(new SecureRandom().nextLong());
    registerReceiver(this.receiver, new IntentFilter(this.sentAction));
  }

  /**
   * Applies the reward for payIndex after a sent message. Cases 1 and 4 are one-time: each checks
   * a boolean in the "save" preferences and, if it is already set, shows a notice and finishes
   * instead. Case 4 uses the same "flag" key as PropsFeeActivity, so buying the double-experience
   * unlock either way blocks the other. payIndex 0 or above 4 grants nothing.
   */
  private void callback() {
    GameMainLogic gl = GameMainLogic.getInstance();
    Player player = gl.getPlayer();
    switch (this.payIndex) {
    // Lifts the level limit, clears the sent counter and records "save", so onCreate can reapply
    // the unlock later.
    case 1:
      this.preferences = getSharedPreferences(this.key, 0);
      if (this.preferences != null) {
        this.flag = this.preferences.getBoolean("save", false);
        if (this.flag) {
          Toast.makeText(this, GameMainLogic.getString(98), Toast.LENGTH_LONG).show();
          finish();
          return;
        }
      }
      player.levelLimited = false;
      player.levelSMSSent = 0;

      this.settings = getSharedPreferences(this.key, 0);
      SharedPreferences.Editor editorSave = this.settings.edit();
      editorSave.putBoolean("save", true);
      editorSave.commit();

      gl.saveGame();

      break;
    case 2:
      player.born(player.getX(), player.getY(), 0, player.getDirection());
      player.setHp(player.getMaxHp());

      break;
    // Adds 1000 experience, records the bought amount and saves.
    case 3:
      player.setExp(player.getExp() + 1000);
      player.setExpBuyed(1000);

      gl.saveGame();

      break;
    case 4:
      this.preferences = getSharedPreferences(this.key, 0);
      if (this.preferences != null) {
        this.flag = this.preferences.getBoolean("flag", false);
        if (this.flag) {
          Toast.makeText(this, GameMainLogic.getString(98), Toast.LENGTH_LONG).show();
          finish();
          return;
        }
      }
      player.setMultiExp((byte)2);

      this.settings = getSharedPreferences(this.key, 0);
      SharedPreferences.Editor editor = this.settings.edit();
      editor.putBoolean("flag", true);
      editor.commit();

      gl.saveGame();
    }
  }

  /**
   * Back key presses skip the default handling, so the screen is left only through its buttons,
   * which unregister the receiver.
   */
  public boolean onKeyDown(int keyCode, KeyEvent msg) {
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      return false;
    }

    return super.onKeyDown(keyCode, msg);
  }

  /**
   * With flag true, shows a Send/Cancel confirmation carrying phone and smsMsg; with flag false,
   * shows a result message whose button closes the activity. The flag parameter hides the field of
   * the same name.
   */
  private void dialog(String title, String message, final String phone, final String smsMsg, boolean flag)
  {
    this.builder = new AlertDialog.Builder(this);
    this.builder.setTitle(title);
    this.builder.setMessage(message);
    if (flag) {
      this.builder.setPositiveButton(GameMainLogic.getString(49), new DialogInterface.OnClickListener(){ 
    	  public void onClick(DialogInterface dialog, int which){ 
    		   PendingIntent SentPI; 
    		   // setPackage keeps the sent-status broadcast inside this app, where the receiver's
    		   // filter matches sentAction.
    		   Intent SentIntent = new Intent(SendSMSActivity.this.sentAction); 
    		   SentIntent.setPackage(SendSMSActivity.this.getPackageName()); 
    		   SentPI = PendingIntent.getBroadcast(SendSMSActivity.this, 0, SentIntent, 0); 
    		   SmsManager SmsManage = SmsManager.getDefault(); 
    		   SmsManage.sendTextMessage(phone, null, smsMsg, SentPI, null); 
    		  } 
       }); 
      // Cancel undoes the disabling done by the Send tap.
      this.builder.setNegativeButton(GameMainLogic.getString(50), new DialogInterface.OnClickListener(){ 
    	  public void onClick(DialogInterface dialog, int which){ 
    		   SendSMSActivity.this.sendEnabled = true;
    		   SendSMSActivity.this.sendBtn.setEnabled(true);
    		  } 
       }); 
    } else {
      // Clears the game's form window and closes any pause screen before finishing.
      this.builder.setPositiveButton(GameMainLogic.getString(49), new DialogInterface.OnClickListener(){ 
    	  public void onClick(DialogInterface dialog, int which){ 
    		   GameMainLogic.getInstance().setFormWindow(null);
    		   if (GameMainLogic.getInstance().getGamePause() != null) {
    		      GameMainLogic.getInstance().getGamePause().close();
    		    }
    		   SendSMSActivity.this.unregisterReceiver(SendSMSActivity.this.receiver);
    		   SendSMSActivity.this.finish();
    		  } 
       }); 
    }
    this.builder.show();
  }
}
