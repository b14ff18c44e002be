/*
 * Stand-in for the Waps offer-wall SDK (com.waps), which is not available here.
 * It holds a points balance of its own (kept across sessions, as the offer server would), which
 * starts at none: only awardPoints (a test's own call) adds to it and spendPoints takes from it.
 * The offer wall is a plain dialog with no offers. Balances reach the notifier on the main
 * thread, after the call returns.
 */
package com.waps;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AppConnect {

	public static final String CURRENCY = "points";

	private static AppConnect instance;
	private static int points;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private String appKey;
	private String channel;

	public static synchronized AppConnect getInstance(String key, String channel, Context context) {
		AppConnect a = getInstance(context);
		a.appKey = key;
		a.channel = channel;
		return a;
	}

	public static synchronized AppConnect getInstance(Context context) {
		if (instance == null)
			instance = new AppConnect();
		return instance;
	}

	public void showOffers(Context context) {
		new AlertDialog.Builder(context).setTitle("Offers").setMessage("No offers.")
				.setPositiveButton("OK", null).show();
	}

	public void getPoints(final UpdatePointsNotifier notifier) {
		final int total;
		synchronized (AppConnect.class) {
			total = points;
		}
		handler.post(new Runnable() {
			public void run() {
				notifier.getUpdatePoints(CURRENCY, total);
			}
		});
	}

	public void spendPoints(int amount, final UpdatePointsNotifier notifier) {
		final boolean ok;
		final int total;
		synchronized (AppConnect.class) {
			ok = amount >= 0 && amount <= points;
			if (ok)
				points -= amount;
			total = points;
		}
		handler.post(new Runnable() {
			public void run() {
				if (ok)
					notifier.getUpdatePoints(CURRENCY, total);
				else
					notifier.getUpdatePointsFailed("not enough " + CURRENCY);
			}
		});
	}

	/** Grants points to the balance; nothing in the app calls it. */
	public static synchronized void awardPoints(int amount) {
		points += amount;
	}

	/** Ends the session: the next getInstance starts a new one. */
	public void finalize() {
		synchronized (AppConnect.class) {
			if (instance == this)
				instance = null;
		}
	}
}
