/*
 * Hosts a web-based activation page in a WebView and reports every outcome through the
 * BillingActivation callbacks. initialize decides whether the device counts as OMS by checking two
 * system files, builds the page address from the game key and hands off to init. init requires a
 * ready SIM or a joined Wi-Fi network and then picks a route: on OMS it sets a proxy over a "wap"
 * connection, and elsewhere it refuses when the active network reports cmwap. Only after that does
 * it load the page. The page talks back through the object exposed as "iBilling", whose calls
 * forward to the same callback, and release tears down the wap connection that checkNetwork
 * opened.
 */
package cn.telvebex.gamebilling;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.telvebex.gamebilling.network.ConnectByAp;
import cn.telvebex.gamebilling.network.NetThread;
import cn.telvebex.gamebilling.network.WifiAdmin;

import java.io.File;

public class CMWebView extends WebView {

	public static final String Status_PC0000Y = "PC0000Y";
	public static final String Status_PC0000X = "PC0000X";
	public static final String Status_3012 = "3012";
	/**
	 * Set to true by init once the process-wide HTTP proxy properties have been set for the wap
	 * route; it is static and nothing in this class clears it, so it stays true for the life of
	 * the process.
	 */
	public static boolean useProxy = false;

	/**
	 * Created by checkNetwork and kept so release can disconnect it; null when no wap connection
	 * was requested or after release.
	 */
	private ConnectByAp mConnectionHelper = null;
	/**
	 * Created in init and queried twice there: once to decide whether any network is usable, and
	 * once to decide whether to probe reachability over Wi-Fi before loading.
	 */
	private WifiAdmin mWifiAdmin = null;

	/**
	 * Receives every outcome of the activation flow; init throws if it is null, and each bridge
	 * notification method throws if its copy is null.
	 */
	public interface BillingActivation {
		/** 回调此方法表示收到激活操作响应 */
		void onActivate(String resCode);

		/** 回调此方法表示用户取消了激活操作 */
		void onCancel();

		/**
		 * Called when the page invokes finish through the bridge.
		 */
		void onFinish();
		/** 回调此方法表示当前网络不可用 */
		void onNetworkError();

		/** 回调此方法表示当前Android正在使用CMWAP */
		void onUsingCMWAPOnAndroid();
	}

	public CMWebView(Context context) {
		super(context);
		mContext = context;
	}

	public CMWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public CMWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}

	public void setContext(Context c) {
		mContext = c;
	}

	/**
	 * Replaces the WebView's own JavaScript alert and confirm dialogs with the app's dialogs;
	 * returning true means the page's script stays blocked until a button completes the JsResult.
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
			// The yes button confirms and the no button cancels, which makes the page's confirm()
			// return true or false respectively.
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

	/**
	 * Exposed to the page as "iBilling" by init; its methods are invoked by the page's script, not
	 * by Java code in this class.
	 */
	private final class BillingInterface {

		private BillingActivation billingActivation;

		public BillingInterface(BillingActivation billingActivation) {
			this.billingActivation = billingActivation;
		}

		/** JS代码会调用此方法获取设备ID */
		public String getDeviceId() {
			// Hands the telephony device identifier to the page; reading it needs the phone-state
			// permission granted to the app.
			TelephonyManager telephonyManager = (TelephonyManager) getContext()
					.getSystemService(Context.TELEPHONY_SERVICE);
			return telephonyManager.getDeviceId();
		}

		/** JS代码会调用此方法通知激活操作响应 */
		public void activate(String enCode) {
			if (billingActivation == null) {
				throw new RuntimeException(
						"BillingActivation interface is not set correctly");
			}
			// "-1" is the fallback given to onActivate when decryption throws, so onActivate is
			// still called once for each activate call.
			String resCode = "-1";
			try {
				resCode = DesUtils.decryptRspStatus(enCode);
			} catch (Exception e) {
				e.printStackTrace();
			}
			billingActivation.onActivate(resCode);
		}

		public String getRandomCode(String code) {
			// The page-supplied code gets a fixed prefix before hashing, e.g. code "1234" is
			// hashed as "userTyping1234" and the page receives the digest string.
			return SecurityUtil.getMD5String("userTyping" + code);
		}

		/** JS代码会调用此方法通知用户取消了激活操作 */
		public void disagree() {
			if (billingActivation == null) {
				throw new RuntimeException(
						"BillingActivation interface is not set correctly");
			}
			billingActivation.onCancel();
		}

		public void finish() {
			if (billingActivation == null) {
				throw new RuntimeException(
						"BillingActivation interface is not set correctly");
			}
			billingActivation.onFinish();
		}
	}

	/**
	 * Written by initialize before init reads it; chooses between the OMS branch (wap proxy) and
	 * the plain Android branch (cmwap refusal).
	 */
	private boolean isOMS = false;

	/**
	 * @param gKey
	 */
	public void initialize(final BillingActivation ba, String gKey) {
		// OMS is detected only by the presence of either property file, and the flag is recomputed
		// on every initialize call.
		if ((new File("/opl/etc/properties.xml")).exists()
				|| (new File("/opl/etc/product_properties.xml")).exists()) {
			isOMS = true;
		} else {
			isOMS = false;
		}

		// The game key becomes the gkey query parameter of the page address that init loads.
		final String url = "http://omsjf.cmgame.com/charging/index?gkey="
				+ gKey;

		init(ba, url);

	}

	/**
	 * 
	 * @param ba
	 * @param url
	 */
	private void init(final BillingActivation ba, final String url) {
		setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		// A null callback is rejected up front because every later outcome, errors included, is
		// delivered through it.
		if (ba == null) {
			throw new RuntimeException(
					"BillingActivation interface is not set correctly");
		}
		mWifiAdmin = new WifiAdmin(getContext());
		// Proceeds only if the SIM is ready, or Wi-Fi is on and a network id of 0 or more is
		// reported; otherwise onNetworkError is the only outcome.
		if (isSimcardAvailable(getContext())
				|| (mWifiAdmin.isWifiEnabled() && mWifiAdmin.getNetworkId() >= 0)) {

			Toast.makeText(getContext(), "正在连接激活服务器，请稍等", Toast.LENGTH_SHORT)
					.show();
			if (isOMS) {
				// On OMS nothing extra is done when a connected network reports the extra info
				// "internet"; otherwise a wap connection is attempted, and only its success sets
				// the proxy, while failure ends in onNetworkError.
				if (!isNetworkAvailable(getContext(), "internet")) {
					if (checkNetwork(getContext())) {
						useProxy = true;
						// System properties are process-wide, so this proxy stays in force for the
						// process after this view is gone.
						System.setProperty("http.proxyHost", "10.0.0.172");
						System.setProperty("http.proxyPort", "80");
						Log.v("CMGameBilling",
								"Access service through cmwap");
					} else {
						Log.v("CMGameBilling", "OMS cmwap is not available");
						ba.onNetworkError();
						return;
					}
				}
			} else {
				// 判断当前网络类型，如果为cmwap，返回上层应用
				String type = getAvailableNetwork(getContext());
				if (type != null) {
					if (type.toLowerCase().trim().equals("cmwap")) {
						Log.v("CMGameBilling",
								"Android is using cmwap");
						ba.onUsingCMWAPOnAndroid();
						return;
					}
				} else {
					Log.v("CMGameBilling", "Android network is not available");
					ba.onNetworkError();
					return;
				}
			}

			// JavaScript must be on for both the bridge and the script injected in onPageFinished;
			// caching is off so each load fetches the page afresh.
			getSettings().setJavaScriptEnabled(true);
			getSettings().setSaveFormData(false);
			getSettings().setSavePassword(false);
			getSettings().setSupportZoom(true);
			getSettings().setCacheMode(android.webkit.WebSettings.LOAD_NO_CACHE);
			addJavascriptInterface(new BillingInterface(ba), "iBilling");
			setWebChromeClient(new BillingWebChromeClient());
			setWebViewClient(new BillingWebViewClient());

			// With Wi-Fi joined, reachability is probed on a NetThread first. The no-argument
			// Handler binds to the calling thread's Looper, so init must run on a thread that has
			// one (normally the UI thread), and loadUrl then runs there.
			if (mWifiAdmin.isWifiEnabled() && mWifiAdmin.getNetworkId() > -1) {
				// 先通过WiFi探测外网是否可达，再加载页面
				NetThread netThread = new NetThread("http://www.baidu.com");
				netThread.setHandler(new Handler() {
					@Override
					public void handleMessage(Message msg) {
						// Any other message code is ignored, so neither loadUrl nor onNetworkError
						// runs for it.
						if (msg.what == NetThread.MSG_SUCCESS) {
							loadUrl(url);
						} else if (msg.what == NetThread.MSG_HTTP_ERROR
								|| msg.what == NetThread.MSG_FAILURE) {
							ba.onNetworkError();
						}
					}
				});
				netThread.start();
			} else {
				// Reaching this branch means the Wi-Fi half of the outer test failed, so the SIM
				// was ready and the page loads directly.
				loadUrl(url);
			}
		} else {
			ba.onNetworkError();
		}
	}

	private final class BillingWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning false keeps every link inside this WebView.
			return false;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Runs after every page load, including later navigations, filling the mobile field of
			// the page's userTypingForm with the line number ("" when unknown).
			view.loadUrl("javascript:document.userTypingForm.mobile.value='"
					+ getNumber(getContext()) + "';");
		}

	}
	
	/**
	 * 检查当前是否存在可用SIMCard
	 */
	public static boolean isSimcardAvailable(Context c) {
		TelephonyManager tempTelePhonyManager = (TelephonyManager) c
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Only SIM_STATE_READY counts; absent, locked or unknown states all return false.
		return tempTelePhonyManager.getSimState() == TelephonyManager.SIM_STATE_READY;
	}

	/**
	 * 获取当前用户号码
	 */
	public static String getNumber(Context c) {
		TelephonyManager phoneManager = (TelephonyManager) c
				.getSystemService(Context.TELEPHONY_SERVICE);
		String phone = phoneManager.getLine1Number();
		// getLine1Number may be null or empty; both become "", so callers never get null.
		return TextUtils.isEmpty(phone) ? "" : phone;
	}

	/**
	 * 检查当前网络
	 * 
	 * @param Context
	 * @return 网络协议
	 */
	public static String getAvailableNetwork(Context c) {
		// Only the first connected entry in getAllNetworkInfo order is considered; returns null
		// when the manager is missing or nothing is connected.
		ConnectivityManager conn;
		String apType = null;
		conn = (ConnectivityManager) c
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (conn != null) {
			NetworkInfo[] info = conn.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						Log.v("CMGameBilling",
								"network is available");
						apType = getAPType(info[i]);
						return apType;
					}
				}
			}
		} else {
			Log.w("CMGameBilling",
					"couldn't get connectivity manager");
		}
		Log.v("CMGameBilling",
				"network is not available");
		return apType;
	}

	public static String getAPType(NetworkInfo netInfo) {
		String apType = null;
		if (netInfo != null) {
			if (!"".equals(netInfo)) {
				// Parses the NetworkInfo text instead of calling getExtraInfo: it finds "extra" in
				// any case, skips seven characters past the label and its separator, and cuts at
				// the next comma. For example, text containing "extra: cmwap, roaming" yields
				// "cmwap". If "extra" is absent the result is null.
				String info = netInfo.toString();
				int start = info.toLowerCase().indexOf("extra");
				if (start != -1) {
					int end = info.substring(start).indexOf(",") + start;
					apType = info.substring(start + 7, end);
					apType = apType.trim();
				}
			}
		}
		return apType;
	}

	/**
	 * Unlike getAvailableNetwork, this scans every connected entry and compares its getExtraInfo
	 * to apnStr exactly and case-sensitively; it returns true on the first match.
	 */
	private static boolean isNetworkAvailable(Context c, String apnStr) {
		ConnectivityManager conn;

		conn = (ConnectivityManager) c
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (conn != null) {
			NetworkInfo[] info = conn.getAllNetworkInfo();
			if (info != null) {

				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						Log.v("CMGameBilling",
								"network " + info[i].getExtraInfo()
										+ " is available");
						if (TextUtils.equals(apnStr, info[i].getExtraInfo())) {
							Log.v("CMGameBilling",
									"current network " + apnStr
											+ " is available");
							return true;
						}
					}
				}

			}
		} else {
			Log.w("CMGameBilling",
					"couldn't get connectivity manager");
		}

		Log.v("CMGameBilling", "network " + apnStr
				+ " is not available");
		return false;
	}

	/**
	 * Builds a ConnectByAp, stores it for release and asks it to bring up "wap" with 10000 as its
	 * limit; a null context gives false. The result decides between the proxy and onNetworkError
	 * in init.
	 */
	private synchronized boolean checkNetwork(Context c) {
		boolean result = false;
		if (c != null) {
			mConnectionHelper = new ConnectByAp(c);
			if (mConnectionHelper != null) {
				result = mConnectionHelper.connect("wap", 10000L);
			}
		}
		return result;
	}

	/**
	 * Disconnects the wap connection and drops the reference, so a second call does nothing.
	 */
	public void release() {
		if (mConnectionHelper != null) {
			Log.v("CMGameBilling", "connectionHelper disconnected");
			mConnectionHelper.disconnect();
			mConnectionHelper = null;
		}
	}
}
