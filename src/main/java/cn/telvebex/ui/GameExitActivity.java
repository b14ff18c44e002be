/*
 * Shows the exit view with a wrapper around the exit callback, which is read from GameInterface
 * once at creation. Confirm passes straight through to that callback; cancel first finishes this
 * activity and then tells the callback.
 */
package cn.telvebex.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

import cn.telvebex.animation.GameExitView;
import cn.telvebex.api.GameInterface;

/**
 * Started by GameInterface.exit: hosts the exit view with the callback GameInterface holds. The
 * view finishes this activity on exit; "no" finishes it here.
 */
public class GameExitActivity extends Activity {

	private GameExitView mGameExit = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A null callback still lets cancel close the activity.
		final GameInterface.GameExitCallback callback = GameInterface.getInstance().getExitCallback();
		mGameExit = new GameExitView(this, new GameInterface.GameExitCallback() {

			@Override
			public void onConfirmExit() {
				if (callback != null) {
					callback.onConfirmExit();
				}
			}

			@Override
			public void onCancelExit() {
				finish();
				if (callback != null) {
					callback.onCancelExit();
				}
			}
		});
		setContentView(mGameExit);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mGameExit != null) {
			// Releases the view's resources when the activity goes away.
			mGameExit.destroySplash();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Clears the flag through setMoreGameAsk(false) before the default back handling
			// finishes the activity.
			GameExitView.setMoreGameAsk(false);
		}
		return super.onKeyDown(keyCode, event);
	}
}
