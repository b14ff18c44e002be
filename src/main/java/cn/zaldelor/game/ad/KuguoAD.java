/*
 * Registers the key with the push ad manager when constructed. Only the extra no-argument showAds
 * does anything, by requesting push messages; the interface methods are empty.
 */
package cn.zaldelor.game.ad;

import android.app.Activity;

import com.kuguo.ad.PushAdsManager;

public class KuguoAD implements IAdHandler {
	Activity activity;

	public KuguoAD(Activity activity,String key) {
		this.activity = activity;
		PushAdsManager.getInstance().setCooId(activity, key);
	}

	public void showAds(boolean show, boolean canClosed, int firstShowTime,
			int nextShowTime) {
	}

	public void showAds() {
		PushAdsManager.getInstance().receivePushMessage(activity, true);
	}

	public void layout(int verb1, int verb2) {
	}

	public void close() {
	}

	public void update() {
	}

}
