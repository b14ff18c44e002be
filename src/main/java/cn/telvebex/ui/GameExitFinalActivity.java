/*
 * Hosts a GameExitView whose exit callbacks do nothing, and calls destroySplash on it when the
 * activity is destroyed.
 */
package cn.telvebex.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

import cn.telvebex.animation.GameExitView;
import cn.telvebex.api.GameInterface;

public class GameExitFinalActivity extends Activity {

	private GameExitView mGameExit = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mGameExit = new GameExitView(this, new GameInterface.GameExitCallback() {
			
			@Override
			public void onConfirmExit() {
			}
			
			@Override
			public void onCancelExit() {
			}
		}, true);
		setContentView(mGameExit);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(mGameExit != null){
			mGameExit.destroySplash();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch(keyCode){
		case KeyEvent.KEYCODE_BACK :
			// Back clears the view's static more-game flag, then passes the key on to default
			// handling.
			GameExitView.setMoreGameAsk(false);
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
}
