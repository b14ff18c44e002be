/*
 * Stand-in for the feelingk IAP SDK (com.feelingk.iap), which is not available here.
 * It answers unpaid: the purchase dialog has no billing server behind it, so its only outcomes
 * are cancel (onDlgPurchaseCancel) and, when the user asks to buy, an error (onDlgError).
 * Nothing here ever reports onItemPurchaseComplete.
 */
package com.feelingk.iap;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class IAPActivity extends Activity {

	private IAPLibSetting setting;

	protected void IAPLibInit(IAPLibSetting setting) {
		this.setting = setting;
	}

	protected void popPurchaseDlg(String productId, String productName) {
		final IAPLib.OnClientListener l = setting == null ? null : setting.ClientListener;
		new AlertDialog.Builder(this).setTitle(productName)
				.setMessage(productId + "\nNo billing server: purchases are unavailable.")
				.setPositiveButton("Buy", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {
						if (l != null)
							l.onDlgError();
					}
				})
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {
						if (l != null)
							l.onDlgPurchaseCancel();
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface d) {
						if (l != null)
							l.onDlgPurchaseCancel();
					}
				})
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
					public void onDismiss(DialogInterface d) {
						if (l != null)
							l.onPurchaseDismiss();
					}
				}).show();
	}
}
