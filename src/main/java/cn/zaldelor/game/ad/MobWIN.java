/*
 * Places an ad SDK banner at the top of the given RelativeLayout, with an optional close image
 * beside it, and keeps both hidden until a timed rule fires. The public showAds sets up a
 * first-show delay and a reshow delay. Each update() call measures seconds since nanoTime and
 * sends SHOW or HIDE messages to a handler, which sets visibility. The object also listens for ad
 * events: a received ad shows the close image when closing is allowed.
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

import com.tencent.mobwin.AdListener;
import com.tencent.mobwin.AdView;

import java.io.IOException;
import java.io.InputStream;

public class MobWIN implements IAdHandler,AdListener {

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
	
	Activity activity;
	String key;

	/**
	 * Runs on the looper of the thread that builds this object. In a SHOW message, arg1 chooses
	 * whether the close image is shown.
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

	public MobWIN(Activity activity, RelativeLayout layout, String key) {
		this.layout = layout;
		
		this.activity = activity;
		this.key = key;
		adView = new AdView(activity);
		// This object receives the SDK's ad events; of these, only onReceiveAd has an effect.
		adView.setAdListener(this);
		LayoutParams adParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		adParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

		adParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

		layout.addView(adView, adParams);
		LayoutParams adParams2 = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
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
		// Example: with firstShowTime 3, the first update() more than 3 seconds after the schedule
		// is set shows the ad and clears firstShow, so it fires only once.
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
				LayoutParams adParams = new LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				adParams.addRule(verb1);
				adParams.addRule(verb2);
				// The view stays in the layout, and its earlier alignment rules are replaced by
				// verb1 and verb2.
				adView.setLayoutParams(adParams);
			}
		});

	}

	public void close() {
		// Clearing every flag stops update() from showing the ad until a new schedule is set.
		closed = false;
		firstShow = false;
		showCloseView = false;
		showAds(false);
	}


	public void onAdClick() {
	}

	public void onReceiveAd() {
		// This sets visibility directly, without the handler or the timers, even while the ad view
		// itself is hidden.
		if (showCloseView) {
			if (closeView != null) {
				closeView.setVisibility(View.VISIBLE);
			}
		}

	}

	public void onReceiveFailed(int errorCode) {
	}

}
