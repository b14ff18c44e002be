package cn.telvebex.telephony;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;

import cn.telvebex.telephony.receiver.SmsSendCallback;

public class SmsUtils {

	/** Each message gets its own sent action, so a callback hears only its own result. */
	public static final String ACTION_SMS_SENT = "cn.telvebex.SMS_SENT";
	private static int sSeq = 0;

	/**
	 * Sends body to the address; the callback (may be null) hears the network's SMS_SENT result,
	 * or a failure when none comes within timeout ms.
	 */
	public static void sendMessage(Context ctx, String to, String body, SmsSendCallback callback, long timeout) {
		String action;
		synchronized (SmsUtils.class) {
			// The suffix comes from a shared counter, hence the lock. For example, the third send
			// uses "cn.telvebex.SMS_SENT.3", so one message's result never reaches another
			// message's callback.
			action = ACTION_SMS_SENT + "." + (++sSeq);
		}
		Intent sent = new Intent(action);
		// Limits the sent broadcast to this app's package.
		sent.setPackage(ctx.getPackageName());
		PendingIntent pi = PendingIntent.getBroadcast(ctx, 0, sent, 0);
		// The callback is registered before sending, so an early result is not missed.
		if (callback != null) {
			callback.listen(action, to, body, timeout);
		}
		try {
			SmsManager.getDefault().sendTextMessage(to, null, body, pi, null);
		} catch (RuntimeException e) {
			e.printStackTrace();
			// A send that throws reports failure now instead of waiting out the timeout.
			if (callback != null) {
				callback.fail();
			}
		}
	}
}
