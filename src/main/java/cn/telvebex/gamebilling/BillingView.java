/*
 * Builds the billing panel a game embeds and sends its outcomes to a BillingViewCallBack. A static
 * initializeApp stores the game details and billing points shared by all instances, then posts a
 * DES-encrypted summary of the device and network to a logging endpoint on a background NetThread.
 * Each instance's init checks the index and type, then shows an SMS panel (SmsWebView) or a
 * network panel (CMWebView), switching from SMS to network when fallback is allowed and SMS is
 * unavailable or fails. Each panel reports through a listener that turns its events into callback
 * calls and error codes.
 */
package cn.telvebex.gamebilling;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import cn.telvebex.api.GameInterface;
import cn.telvebex.gamebilling.network.NetThread;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 计费View
 */
public class BillingView extends LinearLayout {
    /**
     * 只短信计费
     */
    public static final int SMS_BILLING_ONLY = 0x01;

    /**
     * 使用参数传入的所有BillingInfo<br>
     * 只支持只短信计费
     */
    public static final int USE_ALL_BILLING_INFOS = -2;
    /**
     * 只联网计费
     */
    public static final int WEB_BILLING_ONLY = 0x02;
    /**
     * 首先使用短信计费面板,如果失败切换到网络计费面板
     */
    public static final int WEB_BILLING_ON_SMS_BILLING_FAILED = 0x03;
    /**
     * 短信发送失败
     */
    public static final int ERROR_SMS_SEND_FAILURE = 0x06;
    /**
     * 网络计费没有网络
     */
    public static final int ERROR_WEB_NETWORK_ERROR = 0x07;
    /**
     * 网络计费在Android系统下使用CMWAP网络
     */
    public static final int ERROR_WEB_USING_CMWAP_ON_ANDROID_ERROR = 0x08;
    /**
     * Logged by init on every call.
     */
    private static final String VERSION = "1.0.2";
    // 视为计费成功的状态码
    private static final String Status_3012 = "3012";
    /**
     * Together with 3012, the status strings that initBillingActivation counts as a successful
     * payment.
     */
    private static final String Status_PC0000X = "PC0000X";
    private static final String Status_PC0000Y = "PC0000Y";
    /**
     * Static state shared by every BillingView; written by initializeApp and read by init and by
     * the all-points SMS panel.
     */
    private static boolean IsInitialized = false;
    private static BillingInfo[] billingInfos = null;
    private static String GameTitle = null;
    private static String CpName = null;
    private static String Tele = null;
    /**
     * CMWebView激活流程回调接口
     */
    private CMWebView.BillingActivation mBillingActivation = null;
    /**
     * Network key of the chosen point, set by init for single-point billing and passed to
     * CMWebView by showWebUI.
     */
    private String mKey = null;
    /**
     * Called by every listener without a null check; init refuses a null callback before any panel
     * is shown.
     */
    private GameInterface.BillingViewCallBack mCallback = null;
    /**
     * Created only by showWebUI; stays null while only the SMS panel has been shown.
     */
    CMWebView mWebView = null;

    public BillingView(Context context) {
        super(context);
    }

    public BillingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Forwards the new context to the web panel when one exists.
     */
    public void setContext(Context context) {
        this.mContext = context;
        if (this.mWebView != null) this.mWebView.setContext(context);
    }

    /**
     * 初始化计费参数类
     *
     * @param act
     * @param gameTitle
     * @param cpName
     * @param tele
     * @param gameId
     * @param infos
     */
    public static void initializeApp(Activity act, final String gameTitle, final String cpName,
                                     final String tele, String gameId, final BillingInfo[] infos) {
        // Stored before the check, so a rejected array still replaces the earlier one while
        // IsInitialized keeps its old value.
        billingInfos = infos;
        if (billingInfos == null || billingInfos.length == 0) {
            throw new RuntimeException("BillingInfo is invalid.");
        }
        GameTitle = gameTitle;
        CpName = cpName;
        Tele = tele;
        // Set before the logging below, so a failure while logging does not undo initialization.
        BillingView.IsInitialized = true;

        // Width always ends up as the shorter side: an 800x480 landscape display is logged as
        // 480_800.
        Display dis = act.getWindowManager().getDefaultDisplay();
        int width = dis.getWidth();
        int height = dis.getHeight();
        if (width > height) {
            width = dis.getHeight();
            height = dis.getWidth();
        }
        TelephonyManager tm = (TelephonyManager) act
                .getSystemService(Context.TELEPHONY_SERVICE);
        String wifi = "";
        ConnectivityManager cm = (ConnectivityManager) act
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Takes the first connected network: WIFI for a Wi-Fi type, GPRS for any other type, and
        // empty when none is connected.
        NetworkInfo[] info = cm.getAllNetworkInfo();
        // Everything from here is best effort: any exception is printed and initializeApp still
        // returns normally.
        try {
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        if (info[i].getType() == ConnectivityManager.TYPE_WIFI) {
                            wifi = "WIFI";
                        } else {
                            wifi = "GPRS";
                        }
                        break;
                    }
                }
            }
            // A null or empty game ID is logged as 0000.
            if (TextUtils.isEmpty(gameId)) {
                gameId = "0000";
            }
            String str;
            try {
                // Comma-separated fields: device ID, subscriber ID, a constant 0, maker, model, OS
                // release, screen size, network type, Base64 user agent, the first point's network
                // key, game ID, title and the first point's SMS key.
                str = tm.getDeviceId() + "," + tm.getSubscriberId() + ","
                        + "0" + "," + Build.MANUFACTURER + ","
                        + Build.MODEL + "," + Build.VERSION.RELEASE
                        + "," + width + "_" + height + "," + wifi + ","
                        + Base64.encodeToString(new WebView(act).getSettings()
                        .getUserAgentString().getBytes(), 0)
                        + "," + infos[0].netBillingKey + ","
                        + gameId + "," + gameTitle + "," + infos[0].smsBillingKey;
            } catch (Exception e) {
                // If creating the WebView or reading its user agent throws, the same line is built
                // with the user agent field left empty.
                e.printStackTrace();
                str = tm.getDeviceId() + "," + tm.getSubscriberId() + ","
                        + "0" + "," + Build.MANUFACTURER + ","
                        + Build.MODEL + "," + Build.VERSION.RELEASE
                        + "," + width + "_" + height + "," + wifi + ","
                        + "," + infos[0].netBillingKey + ","
                        + gameId + "," + gameTitle + "," + infos[0].smsBillingKey;
            }
            Log.i("BillingView", "info=" + str);
            // The random six-digit query value makes each request URL different.
            NetThread send = new NetThread("http://omsjf.billing.example/charging/log/accessGameLog"
                    + "?random=" + getRandomNum(6));
            send.setRequestMethod("POST");
            // The body is encrypted with DesUtils using the given key string before it is
            // attached.
            byte[] data = new DesUtils("GameLog").encrypt(str.getBytes());
            send.setContent(data);
            send.setRequestHeader("content-type", "text/html");
            // start() runs the request on the NetThread, so the network call stays off the
            // caller's thread; no response is read here.
            send.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns exactly digits characters, each 0 to 9 with leading zeros kept; 6 gives strings such
     * as 041739.
     */
    private static String getRandomNum(int digits) {
        Random r = new Random();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < digits; i++) {
            sb.append(String.valueOf(r.nextInt(10)));
        }
        return sb.toString();
    }

    /**
     * 开始计费
     *
     * @param billingType  计费类型
     * @param billingIndex 计费参数类的索引(0~billingInfos.length-1，或USE_ALL_BILLING_INFOS) billingInfos为initializeApp传入参数
     * @param callback     计费回调
     */
    public void init(final int billingType, final int billingIndex, final GameInterface.BillingViewCallBack callback) {
        // BillingView.initializeApp must have run first, normally through
        // GameInterface.initializeApp.
        if (!BillingView.IsInitialized) {
            throw new RuntimeException("Please invoke the InitializeApp() static method");
        }
        // 只有使用USE_ALL_BILLING_INFOS，索引值才为负数
        if ((billingIndex < 0 && billingIndex != USE_ALL_BILLING_INFOS) ||
                billingIndex >= BillingView.billingInfos.length) {
            // Only USE_ALL_BILLING_INFOS (-2) may be negative: with 3 stored points, indices 0 to
            // 2 pass while -1 or 3 throw.
            throw new RuntimeException("BillingInfo index " + billingIndex + " is invalid");
        }
        // Stored before the null check; a null callback still throws, so no panel is built.
        this.mCallback = callback;
        if (this.mCallback == null) {
            throw new RuntimeException("BillingViewCallBack can not be null");
        }
        Log.i("BillingView", "Billing Version=" + BillingView.VERSION);

        // Vertical, filling the parent, so the chosen panel covers the whole area.
        setOrientation(LinearLayout.VERTICAL);
        setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

        // A billingType that matches no case leaves the view empty and calls no callback.
        switch (billingType) {
            case SMS_BILLING_ONLY:
                // 只支持短信计费
                if (billingIndex == USE_ALL_BILLING_INFOS) {
                    // All-points mode passes no point data; the four-argument showSmsUI reads
                    // every stored point itself and never falls back to network billing.
                    showSmsUI(false, GameTitle, CpName, Tele);
                } else {
                    BillingInfo billingInfo = BillingView.billingInfos[billingIndex];
                    // Checked here, so an invalid point fails at init rather than inside the
                    // panel.
                    if (!billingInfo.isSmsBillingValid()) {
                        throw new RuntimeException("The SMS billing info is invalid");
                    }
                    this.mKey = billingInfo.netBillingKey;
                    showSmsUI(false, GameTitle, CpName, Tele,
                            billingInfo.smsBillingName,
                            billingInfo.smsBillingPoints,
                            billingInfo.smsBillingKey);
                }
                break;
            case WEB_BILLING_ONLY:
                // 只支持联网计费
                if (billingIndex == USE_ALL_BILLING_INFOS) {
                    // Network billing needs one point's key, so all-points mode is refused.
                    throw new RuntimeException("USE_ALL_BILLING_INFOS only support SMS_BILLING_ONLY mode");
                }
                BillingInfo billingInfo = BillingView.billingInfos[billingIndex];
                if (!billingInfo.isNetBillingValid()) {
                    throw new RuntimeException("The Net billing info is invalid");
                }
                this.mKey = billingInfo.netBillingKey;
                // The listener must exist before showWebUI, which hands it to CMWebView.
                initBillingActivation();
                showWebUI();
                break;
            case WEB_BILLING_ON_SMS_BILLING_FAILED:
                if (billingIndex == USE_ALL_BILLING_INFOS) {
                    throw new RuntimeException("USE_ALL_BILLING_INFOS only support SMS_BILLING_ONLY mode");
                }
                BillingInfo billingInfo1 = BillingView.billingInfos[billingIndex];
                /**
                 * 支持联网计费和短信计费
                 */
                if (!billingInfo1.isNetBillingValid()) {
                    // Fallback needs both keys valid, because the web panel may replace the SMS
                    // one later.
                    throw new RuntimeException("The Net billing info is invalid");
                }
                if (!billingInfo1.isSmsBillingValid()) {
                    throw new RuntimeException("The SMS billing info is invalid");
                }
                mKey = billingInfo1.netBillingKey;
                // true allows a switch to network billing when SMS cannot be used or fails.
                showSmsUI(true, GameTitle, CpName, Tele,
                        billingInfo1.smsBillingName,
                        billingInfo1.smsBillingPoints,
                        billingInfo1.smsBillingKey);
                break;
            default:
                break;
        }
    }

    private void initBillingActivation() {
        // Built again before each web panel; every method forwards to mCallback at the time it
        // runs.
        mBillingActivation = new CMWebView.BillingActivation() {
            @Override
            public void onActivate(String msg) {
                List<String> activateCodeList = new ArrayList<String>(3);
                activateCodeList.add(Status_3012);
                activateCodeList.add(Status_PC0000X);
                activateCodeList.add(Status_PC0000Y);
                // Only the three listed status strings count as success; any other message is
                // ignored, and completion is reported separately through onFinish.
                if (activateCodeList.contains(msg)) {
                    mCallback.onBillingSuccess();
                }
            }

            @Override
            public void onFinish() {
                mCallback.onBillingFinish();
            }

            @Override
            public void onCancel() {
                mCallback.onUserOperCancel();
            }

            @Override
            public void onNetworkError() {
                // Network failure maps to ERROR_WEB_NETWORK_ERROR (7); CMWAP on Android maps to
                // ERROR_WEB_USING_CMWAP_ON_ANDROID_ERROR (8).
                mCallback.onUserOperError(ERROR_WEB_NETWORK_ERROR);
            }

            @Override
            public void onUsingCMWAPOnAndroid() {
                mCallback.onUserOperError(ERROR_WEB_USING_CMWAP_ON_ANDROID_ERROR);
            }
        };
    }

    /**
     * 显示短信计费界面
     *
     * @param useWebOnFail 短信计费不可用或失败时是否改用联网计费
     * @param gameTitle    游戏标题
     * @param cpName       游戏cp名称
     * @param tele         话费关键字
     * @param consumeName  计费名称
     * @param consumePoint 计费价钱(以分为单位)
     * @param key          计费反射参数(短信)
     */
    private void showSmsUI(final boolean useWebOnFail, final String gameTitle, final String cpName,
                           final String tele, final String consumeName, final int consumePoint, final String key) {
        boolean isReady = SmsView.isSimcardAvailable(this.getContext());
        String IMSI = SmsView.getIMSI(this.getContext());
        Log.i("BillingView", "Billing IMSI=" + IMSI);
        // Ready only with an available SIM and an IMSI containing one of the three listed codes
        // anywhere in it; a null or empty IMSI also fails.
        if (TextUtils.isEmpty(IMSI)
                || IMSI.indexOf("46000") <= -1 && IMSI.indexOf("46002") <= -1 && IMSI.indexOf("46007") <= -1) {
            Log.i("BillingView", "Billing IMSI is not ChinaMobile");
            isReady = false;
        }

        // Not ready: with fallback the web panel is shown at once with no error reported; without
        // it only ERROR_SMS_SEND_FAILURE is reported and the current views stay as they are.
        if (!isReady) {
            if (useWebOnFail) {
                initBillingActivation();
                showWebUI();
            } else {
                mCallback.onUserOperError(ERROR_SMS_SEND_FAILURE);
            }
        } else {

            SmsWebView smsWebView = new SmsWebView(this.getContext()) {
                @Override
                public void onSmsSentFailure() {
                    if (useWebOnFail) {
                        // With fallback the user is asked first: the first listener switches to
                        // the web panel, the second reports the send error and then a cancel.
                        Utils.showConfirmDialog(getContext(), false,
                                "\u77ed\u4fe1\u53d1\u9001\u5931\u8d25\uff0c\u662f\u5426\u4f7f\u7528\u8054\u7f51\u8ba1\u8d39\uff1f",
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        initBillingActivation();
                                        showWebUI();
                                    }
                                }, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        mCallback.onUserOperError(ERROR_SMS_SEND_FAILURE);
                                        mCallback.onUserOperCancel();
                                    }
                                });
                    } else {
                        // Without fallback a failed send reports only the error code, with no
                        // cancel.
                        mCallback.onUserOperError(ERROR_SMS_SEND_FAILURE);
                    }
                }

                @Override
                public void onSmsSentSuccess() {
                    // Success is always followed by finish, in that order.
                    mCallback.onBillingSuccess();
                    mCallback.onBillingFinish();
                }

                @Override
                public void onUserCanceled() {
                    mCallback.onUserOperCancel();
                }
            };
            // The panel is set up before it is added; removeAllViews clears any earlier panel so
            // only one is shown.
            smsWebView.init(gameTitle, cpName, tele, consumeName, consumePoint, key);
            removeAllViews();
            this.addView(smsWebView);
        }

    }

    /**
     * 显示短信计费界面，使用通过参数传入的所有计费点
     *
     * @param useWebOnFail
     * @param gameTitle    游戏标题
     * @param cpName       游戏cp名称
     * @param tele         话费关键字
     */
    private void showSmsUI(final boolean useWebOnFail, final String gameTitle, final String cpName,
                           final String tele) {
        boolean isReady = SmsView.isSimcardAvailable(this.getContext());
        String IMSI = SmsView.getIMSI(this.getContext());
        Log.i("BillingView", "Billing IMSI=" + IMSI);
        // Same SIM and IMSI test as the single-point form, but here a failed test always reports
        // ERROR_SMS_SEND_FAILURE and shows nothing.
        if (TextUtils.isEmpty(IMSI)
                || IMSI.indexOf("46000") <= -1 && IMSI.indexOf("46002") <= -1 && IMSI.indexOf("46007") <= -1) {
            Log.i("BillingView", "Billing IMSI is not ChinaMobile");
            isReady = false;
        }

        if (!isReady) {
            mCallback.onUserOperError(ERROR_SMS_SEND_FAILURE);
        } else {
            SmsWebView smsWebView = new SmsWebView(this.getContext()) {
                @Override
                public void onSmsSentFailure() {
                    mCallback.onUserOperError(ERROR_SMS_SEND_FAILURE);
                }

                @Override
                public void onSmsSentSuccess() {
                    mCallback.onBillingSuccess();
                    mCallback.onBillingFinish();
                }

                @Override
                public void onUserCanceled() {
                    mCallback.onUserOperCancel();
                }
            };
            // Parallel arrays in stored order, so slot i of each array describes billingInfos[i].
            String[] consumeName = new String[billingInfos.length];
            String[] consumeCode = new String[billingInfos.length];
            int[] consumePoint = new int[billingInfos.length];
            int i = 0;
            for (BillingInfo info : billingInfos) {
                consumeName[i] = info.smsBillingName;
                consumeCode[i] = info.smsBillingKey;
                // Unboxes the Integer price; a point built with a null price throws here, since
                // points are not validated in this mode.
                consumePoint[i] = info.smsBillingPoints;
                ++i;
            }
            smsWebView.init(gameTitle, cpName, tele, consumeName, consumePoint, consumeCode);
            removeAllViews();
            this.addView(smsWebView);
        }
    }

    private void showWebUI() {
        // A new CMWebView each time, given the listener and key prepared by init; it replaces
        // whatever panel was showing.
        mWebView = new CMWebView(this.getContext());
        mWebView.initialize(mBillingActivation, mKey);
        removeAllViews();
        this.addView(mWebView);
        // Requests focus so the web panel takes input at once.
        mWebView.requestFocus();
    }
}
