package cn.telvebex.gamebilling.network;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/** The state of the phone's Wi-Fi. */
public class WifiAdmin {

	private final WifiManager mWifiManager;

	public WifiAdmin(Context context) {
		// getSystemService may give null; both getters then report no Wi-Fi.
		mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
	}

	public boolean isWifiEnabled() {
		return mWifiManager != null && mWifiManager.isWifiEnabled();
	}

	/** The id of the network Wi-Fi is connected to, -1 when none. */
	public int getNetworkId() {
		WifiInfo info = mWifiManager == null ? null : mWifiManager.getConnectionInfo();
		// Also -1 when the service or its connection info is missing.
		return info == null ? -1 : info.getNetworkId();
	}
}
