/*
 * Places a banner from the ad SDK at the top of the given RelativeLayout, with an optional close
 * image beside it, and keeps both hidden until a timed rule fires. The public showAds sets up a
 * schedule, and each update() call compares the seconds since nanoTime against it. After the close
 * image is tapped, the ad comes back once nextShowTime seconds have passed, unless nextShowTime is
 * 0. Visibility changes are sent as messages to a handler.
 */
package cn.zaldelor.game.ad;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import cn.zaldelor.game.realcorpseisland.GameMainLogic;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.IOException;
import java.io.InputStream;

public class GoogleAdMob implements IAdHandler{

	private AdView adView;
	private RelativeLayout layout;
	private boolean closed;
	private boolean firstShow;
	private boolean showCloseView;
	private ImageView closeView;
	/**
	 * Start point for both timers; it is reset on every show, hide, new schedule and close tap.
	 */
	private long nanoTime;
	private int firstShowTime;
	private int nextShowTime;
	private final int SHOW = 1;
	private final int HIDE = 0;
	/**
	 * Bound to the looper of the thread that builds this object. In a SHOW message, arg1 decides
	 * whether the close image is visible.
	 */
	protected Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HIDE:
				adView.setVisibility(View.GONE);
				closeView.setVisibility(View.GONE);
				break;
			case SHOW:
				adView.setVisibility(View.VISIBLE);
				switch (msg.arg1) {
				case 0:
					closeView.setVisibility(View.GONE);
					break;
				case 1:
					closeView.setVisibility(View.VISIBLE);
					break;
				}
				break;
			default:
				break;
			}
		}

	};

	public GoogleAdMob(Activity activity, RelativeLayout layout, String key) {
		this.layout = layout;
		adView = new AdView(activity, AdSize.BANNER, key);
		adView.loadAd(new AdRequest());
		LayoutParams adParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		adParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

		adParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

		layout.addView(adView, adParams);
		LayoutParams adParams2 = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		adParams2.addRule(RelativeLayout.RIGHT_OF, adView.getId());
		String adclosePngFile="adclose.png";
		
		try {
			closeView = new ImageView(activity);
			// When getW() is 320 or less, the smaller close image asset is used.
			if(GameMainLogic.getInstance().getGameView().getGameActivity().getW()<=320){
				adclosePngFile="adclose_small.png";
			}
			InputStream inputStream = activity.getAssets().open(adclosePngFile);
			closeView.setImageDrawable(Drawable.createFromStream(inputStream,
					"close"));
			inputStream.close();
			closeView.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					showAds(false);
					// This arms the reshow branch of update(), counted from this tap.
					closed = true;
					nanoTime = System.nanoTime();
				}
			});
			adView.addView(closeView, adParams2);
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Both stay hidden until update() fires the first-show timer.
		adView.setVisibility(View.GONE);
		closeView.setVisibility(View.GONE);

		nanoTime = System.nanoTime();
	}

	private void showAds(boolean show) {
		showAds(show, false);
	}

	private void showAds(boolean show, boolean showCloseView) {
		Message msg = new Message();
		msg.what = show ? SHOW : HIDE;
		msg.arg1 = showCloseView ? 1 : 0;
		handler.sendMessage(msg);
		nanoTime = System.nanoTime();
	}

	public void showAds(boolean show, boolean canClosed, int firstShowTime,
			int nextShowTime) {
		firstShow = show;
		showCloseView = canClosed;
		this.firstShowTime = firstShowTime;
		this.nextShowTime = nextShowTime;
		closed = false;
		nanoTime = System.nanoTime();
	}

	public void update() {
		// Example: with firstShowTime 5 set at time t, the ad appears on the first update() after
		// t plus 5 seconds. Dividing the nanosecond difference by 1e9 converts it to seconds.
		if (firstShow
				&& (System.nanoTime() - nanoTime) / 1000000000.0f > firstShowTime) {
			showAds(true, showCloseView);
			firstShow = false;
		} else if (closed
				&& nextShowTime != 0
				&& (System.nanoTime() - nanoTime) / 1000000000.0f > nextShowTime) {
			showAds(true, showCloseView);
			closed = false;
		}
	}

	public void layout(final int verb1, final int verb2) {
		handler.post(new Runnable() {

			public void run() {
				// Removing the view and adding it back with new params replaces its old alignment
				// rules with verb1 and verb2, which are added without an anchor.
				layout.removeView(adView);
				LayoutParams adParams = new LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				adParams.addRule(verb1);
				adParams.addRule(verb2);
				layout.addView(adView, adParams);
			}

		});
	}

	public void close() {
		firstShow = false;
		// Clearing every flag stops update() from showing the ad until a new schedule is set.
		showCloseView = false;
		closed = false;
		showAds(false);
	}

}
