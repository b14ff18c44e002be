package cn.telvebex.gamebilling.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;

/**
 * OMS phones: waits for a data connection through an access point of the given group type (for
 * example "wap"), as listed in the phone's AP group table. The system makes the connection; this
 * only waits for it.
 */
public class ConnectByAp extends QueryApGroup {

	private String mApType = null;

	public ConnectByAp(Context context) {
		super(context);
	}

	/** True once a network of that AP type is connected, false if none is within timeout ms. */
	public boolean connect(String apType, long timeout) {
		boolean known = false;
		// Only an AP type listed in the group table is waited for (case is ignored). Any other
		// type returns false at once.
		for (int i = 0; i < getApGroupSize(); i++) {
			known |= apType.equalsIgnoreCase(getApGroupType(i));
		}
		if (!known) {
			return false;
		}
		mApType = apType;
		long end = SystemClock.uptimeMillis() + timeout;
		// The connection is checked before the first sleep, so an existing connection returns at
		// once. After that it is polled every 200 ms.
		do {
			if (isConnected()) {
				return true;
			}
			SystemClock.sleep(200);
		} while (mApType != null && SystemClock.uptimeMillis() < end);
		return false;
	}

	public void disconnect() {
		mApType = null;
	}

	private boolean isConnected() {
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] info = cm == null ? null : cm.getAllNetworkInfo();
		for (int i = 0; info != null && i < info.length; i++) {
			String apn = info[i].getExtraInfo();
			// Matches the APN's suffix, ignoring case; for example, "cmwap" matches the type
			// "wap".
			if (info[i].getState() == NetworkInfo.State.CONNECTED && apn != null
					&& apn.toLowerCase().endsWith(mApType.toLowerCase())) {
				return true;
			}
		}
		return false;
	}
}
