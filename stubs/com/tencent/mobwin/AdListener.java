/*
 * Stand-in for the Tencent MobWIN ad SDK (com.tencent.mobwin), which is not available here.
 */
package com.tencent.mobwin;

public interface AdListener {

	void onAdClick();

	void onReceiveAd();

	void onReceiveFailed(int errorCode);
}
