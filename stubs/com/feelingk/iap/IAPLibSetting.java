/*
 * Stand-in for the feelingk IAP SDK (com.feelingk.iap), which is not available here.
 * The settings IAPActivity.IAPLibInit takes.
 */
package com.feelingk.iap;

public class IAPLibSetting {

	public String AppID;
	public String BP_IP;
	public int BP_Port;
	public IAPLib.OnClientListener ClientListener;
}
