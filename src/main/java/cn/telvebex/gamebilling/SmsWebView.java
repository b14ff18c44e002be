/*
 * Drives a purchase confirmation page bundled as a local asset, in a single-item or a multi-item
 * form. One init overload stores a single name, point count and consume code, and the other stores
 * parallel arrays. Both overloads enable JavaScript, expose the bridge as "iBilling" and load the
 * asset. When the page finishes, the stored values are pushed into it through its init or
 * initArray function, and when the page calls activate the consume codes are sent by SMS to
 * SMS_NUMBER, with results going to the subclass's three abstract callbacks.
 */
package cn.telvebex.gamebilling;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.telvebex.telephony.SmsUtils;
import cn.telvebex.telephony.receiver.SmsSendCallback;

import java.util.Map;

/**
 * WebSMS类计费方式使用到的控件<br>
 */
public abstract class SmsWebView extends WebView {
	
	private static final String SMS_NUMBER = "106588992";

	public SmsWebView(Context context) {
		super(context);
	}

	public SmsWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SmsWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SmsWebView(Context context, AttributeSet attrs, int defStyle,
			Map<String, Object> javaScriptInterfaces) {
		super(context, attrs, defStyle, javaScriptInterfaces, false);
	}

	/**
	 * The single-item fields and the array fields are alternatives: the array path runs whenever
	 * mConsumeCodes (in activate) or mConsumeNames (in onPageFinished) is non-null, and neither
	 * init clears the other set.
	 */
	private String mConsumeCode = null;
	private String mGameTitle = null;
	private String mConsumeName = null;
	private String mCpName = null;
	private String mTele = null;
	private int mConsumePoint = 0;

	private String[] mConsumeNames = null;
	private String[] mConsumeCodes = null;
	private int[] mConsumePoints = null;

	/**
	 * Same dialog handling as in CMWebView: alerts and confirms go through Utils and the buttons
	 * complete the JsResult.
	 */
	private final class BillingWebChromeClient extends WebChromeClient {

		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				final JsResult result) {
			Utils.showAlertDialog(getContext(), message, new OnClickListener() {
				@Override
				public void onClick(View v) {
					result.confirm();
				}
			});
			return true;
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message,
				final JsResult result) {
			Utils.showConfirmDialog(getContext(), false, message, "是", "否",
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							result.confirm();
						}
					}, new OnClickListener() {
						@Override
						public void onClick(View v) {
							result.cancel();
						}
					});
			return true;
		}

	}

	private final class BillingInterface {

		/** JS代码会调用此方法发送激活短信 */
		public void activate() {
			Toast.makeText(getContext(), "正在发送激活短信", Toast.LENGTH_SHORT)
					.show();
			// Single-item path: one SMS with a callback; on failure the page's reset() function
			// runs before onSmsSentFailure.
			if (mConsumeCodes == null) {
				SmsUtils.sendMessage(getContext(), SMS_NUMBER, mConsumeCode, new SmsSendCallback(getContext()) {
					@Override
					public void onSendSuccess(String address, String body) {
						onSmsSentSuccess();
					}

					@Override
					public void onSendFailure(String address, String body) {
						loadUrl("javascript:reset()");
						onSmsSentFailure();
					}
				}, 10000);
			} else {
				// 只有第一条短信带回调
				boolean flag = false;
				for (String consumeCode : mConsumeCodes) {
					if (!flag) {
						flag = true;
						SmsUtils.sendMessage(getContext(), SMS_NUMBER, consumeCode, new SmsSendCallback(getContext()) {
							@Override
							public void onSendSuccess(String address, String body) {
								onSmsSentSuccess();
							}

							@Override
							public void onSendFailure(String address, String body) {
								loadUrl("javascript:reset()");
								onSmsSentFailure();
							}
						}, 10000);
					} else {
						SmsUtils.sendMessage(getContext(), SMS_NUMBER, consumeCode, null, 10000);
					}
				}
			}
		}

		/** JS代码会调用此方法通知用户不同意服务条款 */
		public void disagree() {
			onUserCanceled();
		}
		
		/**
		 * These getters let the page read the arrays; they return null when only the single-item
		 * init was used.
		 */
		public String[] getConsumeNames() {
			return mConsumeNames;
		}
		public int[] getConsumePoints() {
			return mConsumePoints;
		}
		public double[] getConsumePointsYuan() {
			// Divides each point value by 100, e.g. 250 gives 2.5; mConsumePoints is only set by
			// the array init, so it is null after the single-item init.
			double[] yuanArray = new double[mConsumePoints.length];
			for (int i = 0; i < mConsumePoints.length; i++) {
				yuanArray[i] = mConsumePoints[i] * 1.0 / 100;
			}
			return yuanArray;
		}
		
	}

	private final class BillingWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return false;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			if(mConsumeNames != null) {
				// Each value gets a leading comma and substring(1) drops the first one, e.g.
				// points {100, 200} give "100,200"; count sums them to 300, and the last argument
				// is 300 / 100, i.e. 3.0.
				String names = "";
				for (String name: mConsumeNames) {
					names += "," + name;
				}
				names = names.substring(1);
				System.out.println(names);
				
				String points = "";
				int count = 0;
				for (int cost: mConsumePoints) {
					points += "," + cost;
					count += cost;
				}
				points = points.substring(1);
				System.out.println(points);
				
				view.loadUrl("javascript:initArray('" + mGameTitle + "', '"
						+ mCpName + "', '" + mTele + "', '" + names + "', '" + points
						+ "', '" + count + "', '" + count * 1.0 / 100 + "')");
				
			} else {
				// Single-item path: e.g. mConsumePoint 150 passes '150' and '1.5'; the page's init
				// receives every value as a string.
				view.loadUrl("javascript:init('"+mGameTitle+"','"+mCpName+"','"+mConsumeName+"','"+mConsumePoint+"', '"+mConsumePoint*1.0/100+"', '"+mTele+"')");
			}
		}
	}

	/**
	 * @param gameTitle 应用名称
	 * @param cpName 应用提供商
	 * @param tele 客服电话
	 * @param consumeName 计费名称
	 * @param consumePoint 计费点数
	 * @param consumeCode 计费码
	 */
	public void init(final String gameTitle, String cpName, String tele,
			final String consumeName, final int consumePoint,
			final String consumeCode) {
		setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		mGameTitle = gameTitle;
		mConsumeName = consumeName;
		mCpName = cpName;
		mConsumePoint = consumePoint;
		mConsumeCode = consumeCode;
		mTele = tele;
		getSettings().setJavaScriptEnabled(true);
		getSettings().setSaveFormData(false);
		getSettings().setSavePassword(false);
		getSettings().setSupportZoom(true);
		getSettings().setCacheMode(android.webkit.WebSettings.LOAD_NO_CACHE);

		addJavascriptInterface(new BillingInterface(), "iBilling");
		setWebChromeClient(new BillingWebChromeClient());
		setWebViewClient(new BillingWebViewClient());

		try {
			// Loading is asynchronous; the stored values reach the page later, in onPageFinished.
			loadUrl("file:///android_asset/netsms4sms.htm");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Multi-item variant; onPageFinished iterates consumePoints whenever consumeNames is non-null,
	 * and activate sends each of consumeCodes.
	 */
	public void init(String gameTitle, String cpName, String tele, 
			String[] consumeNames, int[] consumePoints, String[] consumeCodes)
	{
		setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		mGameTitle = gameTitle;
		mConsumeNames = consumeNames;
		mCpName = cpName;
		mConsumePoints = consumePoints;
		mConsumeCodes = consumeCodes;
		mTele = tele;
		getSettings().setJavaScriptEnabled(true);
		getSettings().setSaveFormData(false);
		getSettings().setSavePassword(false);
		getSettings().setSupportZoom(true);
		getSettings().setCacheMode(android.webkit.WebSettings.LOAD_NO_CACHE);

		addJavascriptInterface(new BillingInterface(), "iBilling");
		setWebChromeClient(new BillingWebChromeClient());
		setWebViewClient(new BillingWebViewClient());

		try {
			loadUrl("file:///android_asset/netsms4sms.htm");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public abstract void onSmsSentSuccess();

	public abstract void onSmsSentFailure();

	/**
	 * onUserCanceled is invoked from the page bridge, which WebView calls on its own background
	 * thread rather than the UI thread.
	 */
	public abstract void onUserCanceled();

}
