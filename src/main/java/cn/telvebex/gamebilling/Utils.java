/*
 * Builds the billing views' alert and confirm dialogs and starts activities by intent action. The
 * wrap helper turns each View listener into a DialogInterface listener that is handed the dialog's
 * own button.
 */
package cn.telvebex.gamebilling;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

/**
 * Dialogs and activity starts shared by the billing views. A button's listener gets the button;
 * a null listener only dismisses the dialog.
 */
public class Utils {

	public static void showAlertDialog(Context ctx, String msg, View.OnClickListener ok) {
		// Not cancelable, so the back key and outside taps leave it open and the single button is
		// the only way to close it.
		AlertDialog d = new AlertDialog.Builder(ctx).setMessage(msg).setCancelable(false).create();
		d.setButton(DialogInterface.BUTTON_POSITIVE, "确定", wrap(ok));
		d.show();
	}

	public static void showConfirmDialog(Context ctx, boolean cancelable, String msg,
			View.OnClickListener pos, View.OnClickListener neg) {
		// Uses the Chinese "confirm" and "cancel" labels for the two buttons.
		showConfirmDialog(ctx, cancelable, msg, "确定", "取消", pos, neg);
	}

	public static void showConfirmDialog(Context ctx, boolean cancelable, String msg,
			String posText, String negText, View.OnClickListener pos, View.OnClickListener neg) {
		// When cancelable is true, the back key closes the dialog without running either listener.
		AlertDialog d = new AlertDialog.Builder(ctx).setMessage(msg).setCancelable(cancelable).create();
		d.setButton(DialogInterface.BUTTON_POSITIVE, posText, wrap(pos));
		d.setButton(DialogInterface.BUTTON_NEGATIVE, negText, wrap(neg));
		d.show();
	}

	public static void startActivity(Activity act, String action) {
		try {
			// The intent carries only an action. If nothing handles it, the error is printed and
			// swallowed, so the caller never learns that nothing started.
			act.startActivity(new Intent(action));
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	private static DialogInterface.OnClickListener wrap(final View.OnClickListener l) {
		return new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (l != null) {
					// The cast holds because only dialogs built in this class get this listener.
					// getButton maps which (BUTTON_POSITIVE or BUTTON_NEGATIVE) to that Button
					// view.
					l.onClick(((AlertDialog) dialog).getButton(which));
				}
			}
		};
	}
}
