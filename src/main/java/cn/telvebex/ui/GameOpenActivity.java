/*
 * Plays an opening animation. When it completes, starts the game activity named by the intent's
 * className extra, or by the g_class_name resource string if that extra is missing or empty. The
 * animation's music choice is kept in the static musicEnabled field for other code to read.
 */
package cn.telvebex.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cn.telvebex.animation.OpeningAnimation;
import cn.telvebex.api.GameInterface;
import cn.telvebex.gamebilling.ResourcesUtil;

public class GameOpenActivity extends Activity {

	public static final String KEY_CLASS_NAME = "className";
	private OpeningAnimation mOpeningAnimation = null;
	public static boolean musicEnabled = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent in = getIntent();
		if(in != null){
			// Cleared on every launch; it becomes true only if the animation reports that music is
			// enabled.
			musicEnabled = false;
			// This must run before the callback looks up g_class_name through ResourcesUtil.
			ResourcesUtil.init(this);
			final String className = in.getStringExtra(KEY_CLASS_NAME);
			mOpeningAnimation = new OpeningAnimation(this, new GameInterface.AnimationCompleteCallback(){

				@Override
				public void onAnimationCompleted(boolean isMusicEnabled){
					if(isMusicEnabled){
						Log.i("GameOpenActivity", "Music enabled");
						musicEnabled = true;
					}else{
						Log.i("GameOpenActivity", "Music disabled");
						musicEnabled = false;
					}
					Intent intent = new Intent();
					intent.setClassName(getPackageName(), TextUtils.isEmpty(className) ? ResourcesUtil.getString("g_class_name") : className);
					startActivity(intent);
				}
			});
			setContentView(mOpeningAnimation);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(mOpeningAnimation != null){
			mOpeningAnimation.destroySplash();
			mOpeningAnimation = null;
		}
	}
}
