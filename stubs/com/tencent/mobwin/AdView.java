/*
 * Stand-in for the Tencent MobWIN ad SDK (com.tencent.mobwin), which is not available here.
 * A view group that shows a plain placeholder banner once it is attached to a window and then
 * tells its listener it has received an ad; a click on the banner is reported as onAdClick.
 * No ad network is contacted.
 */
package com.tencent.mobwin;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class AdView extends RelativeLayout {

	private AdListener listener;
	private TextView banner;

	public AdView(Context context) {
		super(context);
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (banner != null)
			return;
		float d = getResources().getDisplayMetrics().density;
		banner = new TextView(getContext());
		banner.setText("AD");
		banner.setGravity(Gravity.CENTER);
		banner.setTextColor(Color.WHITE);
		banner.setBackgroundColor(Color.rgb(0xC0, 0x60, 0x20));
		banner.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (listener != null)
					listener.onAdClick();
			}
		});
		addView(banner, 0, new LayoutParams((int) (320 * d), (int) (50 * d)));
		if (listener != null)
			listener.onReceiveAd();
	}
}
