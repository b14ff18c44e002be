package cn.telvebex.telephony.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

/**
 * Hears the SMS_SENT result of one message sent by SmsUtils: RESULT_OK is a success, any other
 * result or none within the timeout a failure. Exactly one of the two is called, on the main
 * thread.
 */
public abstract class SmsSendCallback extends BroadcastReceiver {

	private final Context mContext;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private String mAddress;
	private String mBody;
	private boolean mDone = false;
	private final Runnable mTimeout = new Runnable() {
		@Override
		public void run() {
			finish(false);
		}
	};

	public SmsSendCallback(Context context) {
		// The application context is used, so the registration does not hold on to the caller's
		// activity.
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public abstract void onSendSuccess(String address, String body);

	public abstract void onSendFailure(String address, String body);

	public void listen(String action, String address, String body, long timeout) {
		mAddress = address;
		mBody = body;
		mContext.registerReceiver(this, new IntentFilter(action));
		// The timeout is counted from registration. A result arriving first cancels it in
		// finish().
		mHandler.postDelayed(mTimeout, timeout);
	}

	public void fail() {
		// Posted, not called, so onSendFailure runs on the main thread even when fail() is called
		// elsewhere.
		mHandler.post(mTimeout);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		finish(getResultCode() == Activity.RESULT_OK);
	}

	private void finish(boolean success) {
		// The first of result, timeout or fail() wins and later ones are ignored. mDone is never
		// reset, so one instance serves one message.
		if (mDone) {
			return;
		}
		mDone = true;
		mHandler.removeCallbacks(mTimeout);
		// Unregistered only here, once, because mDone guards it.
		mContext.unregisterReceiver(this);
		if (success) {
			onSendSuccess(mAddress, mBody);
		} else {
			onSendFailure(mAddress, mBody);
		}
	}
}
