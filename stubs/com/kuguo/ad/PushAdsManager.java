/*
 * Stand-in for the Kuguo push-ads SDK (com.kuguo.ad), which is not available here.
 * It keeps the cooperation id and counts the requests for push messages; with no push server
 * here none ever arrives, so nothing is shown.
 */
package com.kuguo.ad;

import android.content.Context;
import android.util.Log;

public class PushAdsManager {

	private static PushAdsManager instance;

	private String cooId;
	private int requests;

	public static synchronized PushAdsManager getInstance() {
		if (instance == null)
			instance = new PushAdsManager();
		return instance;
	}

	public void setCooId(Context context, String cooId) {
		this.cooId = cooId;
	}

	public void receivePushMessage(Context context, boolean showNow) {
		requests++;
		Log.i("PushAdsManager", "push request " + requests + " for " + cooId + ": no messages");
	}
}
