/*
 * Stand-in for the Google AdMob SDK (com.google.ads), which is not available here.
 * A view group holding a plain placeholder banner of the asked size; loadAd fills it.
 * No ad network is contacted.
 */
package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class AdView extends RelativeLayout {

	private final AdSize size;
	private final String adUnitId;
	private TextView banner;

	public AdView(Activity activity, AdSize size, String adUnitId) {
		super(activity);
		this.size = size;
		this.adUnitId = adUnitId;
	}

	/**
	 * The request is ignored; AdMob would load a fresh ad on each call.
	 */
	public void loadAd(AdRequest request) {
		if (banner == null) {
			float d = getResources().getDisplayMetrics().density;
			banner = new TextView(getContext());
			banner.setText("AD");
			banner.setGravity(Gravity.CENTER);
			banner.setTextColor(Color.WHITE);
			banner.setBackgroundColor(Color.rgb(0x20, 0x60, 0xC0));
			addView(banner, 0, new LayoutParams((int) (size.getWidth() * d), (int) (size.getHeight() * d)));
		}
	}

	public String getAdUnitId() {
		return adUnitId;
	}
}
