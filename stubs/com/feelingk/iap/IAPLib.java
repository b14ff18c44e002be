/*
 * Stand-in for the feelingk IAP SDK (com.feelingk.iap), which is not available here.
 * Only the listener interface the app implements.
 */
package com.feelingk.iap;

import com.feelingk.iap.net.ItemAuth;
import com.feelingk.iap.net.ItemAuthInfo;
import com.feelingk.iap.net.ItemUse;

public class IAPLib {

	public interface OnClientListener {

		void onJoinDialogCancel();

		void onItemPurchaseComplete();

		Boolean onItemQueryComplete();

		void onItemUseQuery(ItemUse itemUse);

		void onItemAuthInfo(ItemAuthInfo itemAuthInfo);

		void onDlgError();

		void onDlgPurchaseCancel();

		void onDlgAutoPurchaseInfoCancel();

		void onError(int errorType, int errorCode);

		void onJuminNumberDlgCancel();

		void onWholeQuery(ItemAuth[] itemAuth);

		void onPurchaseDismiss();
	}
}
