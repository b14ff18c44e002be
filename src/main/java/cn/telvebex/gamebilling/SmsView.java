/*
 * Builds a confirmation screen for one purchase: a text naming the game, item, provider and point
 * cost, with confirm and cancel buttons below it. Confirm sends the consume code as an SMS to a
 * fixed number through SmsUtils and reports the result through onSmsSentSuccess or
 * onSmsSentFailure, and cancel calls onUserCanceled. Subclasses supply those three callbacks and
 * call init to populate the view.
 */
package cn.telvebex.gamebilling;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.telvebex.telephony.SmsUtils;
import cn.telvebex.telephony.receiver.SmsSendCallback;

public abstract class SmsView extends LinearLayout {

	/**
	 * Placeholders {1} to {4} are replaced literally by init; a null argument makes String.replace
	 * throw.
	 */
	private static final String CONTENT = "尊敬的客户，您即将购买：\n\n游戏名称：{1}\n\n计费内容：{2}\n\n服务提供商：{3}\n\n您此次共需花费{4}点，如果您的点数帐户余额不足，系统将自动从话费帐户中补足相应金额。";

	public SmsView(Context context) {
		super(context);
	}

	public SmsView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public abstract void onSmsSentSuccess();

	public abstract void onSmsSentFailure();

	public abstract void onUserCanceled();

	public void init(String gameTitle, String consumeName, String cpName,
			String consumePoints, final String consumeCode) {

		setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));

		TextView text = new TextView(getContext());
		// Weight 1 gives the text all height not used by the button row (weight 0), keeping the
		// buttons at the bottom.
		text.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT, 1));
		text.setText(CONTENT.replace("{1}", gameTitle).replace("{2}", consumeName)
				.replace("{3}", cpName).replace("{4}", consumePoints));
		text.setTextSize(18);

		LinearLayout btnLL = new LinearLayout(getContext());
		final Button btnSure = new Button(getContext());
		btnSure.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT, 1));
		btnSure.setText("确定");
		final Button btnCancel = new Button(getContext());
		btnCancel.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT, 1));
		btnCancel.setText("取消");

		btnSure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both buttons are disabled while the send is pending, so a second tap can neither
				// resend nor cancel mid-send; both callbacks re-enable them so the user can retry.
				btnSure.setEnabled(false);
				btnCancel.setEnabled(false);
				Toast.makeText(getContext(), "正在发送激活短信", Toast.LENGTH_SHORT)
						.show();
				SmsUtils.sendMessage(getContext(),
						"106588992",
						consumeCode,
						new SmsSendCallback(getContext()) {
							@Override
							public void onSendSuccess(String address, String body) {
								btnSure.setEnabled(true);
								btnCancel.setEnabled(true);
								onSmsSentSuccess();
							}

							@Override
							public void onSendFailure(String address, String body) {
								btnSure.setEnabled(true);
								btnCancel.setEnabled(true);
								onSmsSentFailure();
							}
						}, 10000);
			}
		});
		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onUserCanceled();
			}
		});

		btnLL.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT, 0));
		btnLL.setOrientation(LinearLayout.HORIZONTAL);
		btnLL.addView(btnSure);
		btnLL.addView(btnCancel);

		setOrientation(VERTICAL);
		addView(text);
		addView(btnLL);

	}

	/**
	 * Same test as in CMWebView: only SIM_STATE_READY returns true.
	 */
	public static boolean isSimcardAvailable(Context c) {
		TelephonyManager tempTelePhonyManager = (TelephonyManager) c
				.getSystemService(Context.TELEPHONY_SERVICE);
		return tempTelePhonyManager.getSimState() == TelephonyManager.SIM_STATE_READY;
	}

	public static String getIMSI(Context c) {
		TelephonyManager tempTelenumManager = (TelephonyManager) c
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Returns the subscriber identity, which can be null when no SIM is ready.
		return tempTelenumManager.getSubscriberId();
	}

}
