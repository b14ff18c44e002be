/*
 * Gives a game one static entry point for starting billing screens, exit screens and links.
 * initializeApp must run first: it sets up ResourcesUtil, builds the singleton around the passed
 * Activity, records whether either OMS property file exists, and hands the game details and
 * billing points to BillingView. Later static calls read the singleton's context, store any
 * callback on the singleton, and start the matching activity with an explicit intent, so the
 * callback can be fetched back through getInstance(). Activation flags for each billing point live
 * in a SharedPreferences file named activate, keyed by point index and device ID.
 */
package cn.telvebex.api;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;

import cn.telvebex.gamebilling.BillingInfo;
import cn.telvebex.gamebilling.BillingView;
import cn.telvebex.gamebilling.ResourcesUtil;
import cn.telvebex.ui.BillingActivity;
import cn.telvebex.ui.GameExitActivity;
import cn.telvebex.ui.GameExitFinalActivity;
import cn.telvebex.ui.GameOpenActivity;

import java.io.File;

/**
 * 对外接口类
 */
public class GameInterface {

    /**
     * Links for openUrl; viewMoreGames opens the third one.
     */
    public final static String G_10086_CN_START = "http://game.10086.cn/a/?utm=pl1";
    public final static String G_10086_CN_EXIT = "http://game.10086.cn/a/?utm=pl2";
    public final static String G_10086_CN_MORE = "http://game.10086.cn/a/?utm=pl3";

    /**
     * Assigned only by initialize, so it stays null until initializeApp runs; every static method
     * below that calls getInstance() depends on that order.
     */
    private static GameInterface sInstance;

    /**
     * Set once by initialize from two file-existence checks; openUrl reads it to choose which
     * browser component to target.
     */
    private boolean mIsOMS = false;
    /**
     * Holds the same object as mActivity, because the constructor stores the Activity in both;
     * intents in this class are started from this context.
     */
    private Context mContext;
    private Activity mActivity;
    /**
     * Replaced by each call to the callback form of runBillingView, so only the most recent
     * callback is kept.
     */
    private GameBillingCallback mGameBillingCallback;
    private GameExitCallback mExitCallback;

    /**
     * Resource type names that match Android's resource folder types, for looking resources up by
     * name.
     */
    public static final class ResourceType {

        public static final String ANIM = "anim";
        public static final String COLOR = "color";
        public static final String STYLE = "style";
        public static final String DRAWABLE = "drawable";
        public static final String LAYOUT = "layout";
        public static final String MENU = "menu";
        public static final String STRING = "string";
        public static final String DIMEN = "dimen";
        public static final String PLURALS = "plurals";
        public static final String ARRAY = "array";
        public static final String ID = "id";
        public static final String RAW = "raw";

    }

    /**
     * Public, but only the instance built by initialize is returned by getInstance(); an instance
     * made here is not seen by the static methods.
     */
    public GameInterface(Activity activity) {
        setActivity(activity);
        setContext(activity);
    }

    /**
     * Outcome of the exit prompt; exit() keeps it on the singleton, where getExitCallback()
     * returns it.
     */
    public interface GameExitCallback {

        /**
         * 确认退出
         */
        public void onConfirmExit();

        /**
         * 取消退出
         */
        public void onCancelExit();

    }

    /**
     * Single success notification; stored on the singleton by the callback form of runBillingView.
     */
    public interface GameBillingCallback {

        /**
         * 计费成功
         */
        public void onBillingSuccess();
    }

    /**
     * 设置退出回调方法 GameExitCallback类型的变量
     */
    public void setExitCallback(GameExitCallback exitCallback) {
        this.mExitCallback = exitCallback;
    }

    /**
     * 获取退出回调方法 GameExitCallback类型的变量
     */
    public GameExitCallback getExitCallback() {
        return this.mExitCallback;
    }

    /**
     * 退出游戏
     *
     * @param exitCallback GameExitCallback回调方法
     */
    public static void exit(GameExitCallback exitCallback) {
        // Does nothing when the context is null. The callback is stored before the activity
        // starts, so it is already in place when the exit screen opens.
        if (getInstance().getContext() != null) {
            getInstance().setExitCallback(exitCallback);
            getInstance().getContext().startActivity(
                    new Intent(getInstance().getContext(),
                            GameExitActivity.class));
        }
    }

    /**
     * 获得激活计费结果标示
     *
     * @param index 计费点的索引
     */
    public static boolean getActivateFlag(int index) {
        if (getInstance().getContext() != null) {
            TelephonyManager tm = (TelephonyManager) getInstance().getContext()
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // The key joins index and device ID: index 2 on a device whose ID is 123 gives
            // activate_flag_2_123, so flags are separate per billing point and per device.
            String flagName = "activate_flag_" + index + "_" + tm.getDeviceId();
            SharedPreferences sp = getInstance().getContext()
                    .getSharedPreferences("activate", 0);
            // Returns false when no flag has ever been stored under that key.
            return sp.getBoolean(flagName, false);
        } else {
            // Reached only when a singleton exists but has no context.
            throw new RuntimeException(
                    "Please call initializeApp before getActivateFlag");
        }
    }

    /**
     * 设置激活计费结果标示
     */
    public static void setActivateFlag(int index, boolean sucess) {
        if (getInstance().getContext() != null) {
            TelephonyManager tm = (TelephonyManager) getInstance().getContext()
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // Builds the same key as getActivateFlag, so a value written here is read back there
            // for the same index and device.
            String flagName = "activate_flag_" + index + "_" + tm.getDeviceId();
            SharedPreferences sp = getInstance().getContext()
                    .getSharedPreferences("activate", 0);
            SharedPreferences.Editor converter = sp.edit();
            converter.putBoolean(flagName, sucess);
            // commit writes synchronously, so the flag is on disk when this method returns.
            converter.commit();
        } else {
            throw new RuntimeException(
                    "Please call initializeApp before setActivateFlag");
        }
    }

    /**
     * 启动计费界面(无回调)
     *
     * @param billingIndex 计费点的索引,如果参数为{@link BillingView#USE_ALL_BILLING_INFOS}
     *                     ,将使用已生成的所有计费点
     * @param billingType  {@link BillingView#SMS_BILLING_ONLY}
     */
    public static void runBillingView(int billingIndex, int billingType) {
        // Passes true for the setFlag extra, while the callback form passes false; that extra is
        // the only difference the billing screen receives between the two public forms.
        if (getInstance().getContext() != null) {
            runBillingView(getInstance().getContext(), billingIndex,
                    billingType, true);
        } else {
            throw new RuntimeException(
                    "Please call initializeApp before runBillingView");
        }
    }

    /**
     * 启动计费界面(带回调)
     *
     * @param billingIndex 计费点的索引,如果参数为{@link BillingView#USE_ALL_BILLING_INFOS}
     *                     ,将使用已生成的所有计费点
     * @param billingType  {@link BillingView#SMS_BILLING_ONLY}
     */
    public static void runBillingView(int billingIndex, int billingType,
                                      GameBillingCallback gameBillingCallback) {
        if (getInstance().getContext() != null) {
            // A null callback is rejected instead of stored, so this path never starts billing
            // without a callback on the singleton.
            if (gameBillingCallback != null) {
                getInstance().setGameBillingCallback(gameBillingCallback);
                runBillingView(getInstance().getContext(), billingIndex,
                        billingType, false);
            } else {
                throw new RuntimeException(
                        "GameBillingCallback can not be null");
            }
        } else {
            throw new RuntimeException(
                    "Please call initializeApp before runBillingView");
        }
    }

    /**
     * Builds an explicit intent by class name inside the caller's own package, carrying the index,
     * billingType and setFlag extras read by BillingActivity.
     */
    private static void runBillingView(Context ctx, int billingIndex,
                                       int billingType, boolean setActivateFlag) {
        Intent in = new Intent();
        in.putExtra("index", billingIndex);
        in.putExtra("billingType", billingType);
        in.putExtra("setFlag", setActivateFlag);
        in.setClassName(ctx.getPackageName(), BillingActivity.class.getName());
        ctx.startActivity(in);
    }

    /**
     * 显示退确是否要退出游戏
     */
    public static void runExitingView() {
        // Opens the final exit screen without storing any callback.
        if (getInstance().getContext() != null) {
            Intent in = new Intent();
            in.setClassName(getInstance().getContext().getPackageName(),
                    GameExitFinalActivity.class.getName());
            getInstance().getContext().startActivity(in);
        } else {
            throw new RuntimeException(
                    "Please call initializeApp before runExitingView");
        }
    }

    /**
     * 背景音乐是否打开
     */
    public static boolean isMusicEnabled() {
        // Reads the static field of GameOpenActivity directly, so the result is whatever value
        // that field holds at the moment of the call.
        return GameOpenActivity.musicEnabled;
    }

    /**
     * 打开游戏平台的游戏商店
     */
    public static void viewMoreGames(Context context) {
        openUrl(context, G_10086_CN_MORE);
    }

    /**
     * 打开特定链接
     */
    public static void openUrl(Context context, String url) {
        // A null context makes the call do nothing.
        if (context != null) {
            Intent intent = null;
            try {
                // OMS with SDK level above 7 targets the OMS browser component with the launcher
                // category; every other case targets the stock browser component with the
                // browsable category.
                if (getInstance().isOMS() && Build.VERSION.SDK_INT > 7) {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    intent.setComponent(new ComponentName("oms.browser",
                            "oms.browser.BrowserActivity"));
                } else { // 使用缺省的系统浏览器
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(new ComponentName("com.android.browser",
                            "com.android.browser.BrowserActivity"));
                }
                // Any failure, for example when the targeted component is not installed, is caught
                // and printed, so the link simply does not open.
                context.startActivity(intent);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * sdk初始化方法
     *
     * @param act 上下文
     */
    private static void initialize(Activity act) {
        // Replaces any earlier instance, so calling initializeApp again rebinds to the new
        // Activity and drops previously stored callbacks.
        sInstance = new GameInterface(act);
        // 设置是否OMS系统
        sInstance.setIsOMS(
                new File("/opl/etc/properties.xml").exists() || new File(
                        "/opl/etc/product_properties.xml").exists());
    }

    /**
     * Android Application初始化方法(APP接口)
     */
    public static void initializeApp(Activity act, String gameTitle,
                                     String cpName, String tele, String gameId, BillingInfo[] billingInfos) {
        // 初始化用于取出strings等资源的ResourcesUtil
        ResourcesUtil.init(act);
        // Order matters: ResourcesUtil first, then the singleton, then BillingView.
        // BillingView.initializeApp throws on a null or empty array, and by then the singleton
        // already exists.
        initialize(act);
        BillingView.initializeApp(act, gameTitle, cpName, tele, gameId,
                billingInfos);
    }

    /**
     * 获取计费view
     *
     * @return 计费view
     */
    public static BillingView getBillingView(Context ctx, int billingType,
                                             int billingIndex, BillingViewCallBack callback) {
        // Each call builds a new view. init throws before returning if BillingView was never
        // initialized or the index or callback is invalid; an unknown billingType gives an empty
        // view.
        BillingView bv = new BillingView(ctx);
        // 获取计费view的同时初始化计费view
        bv.init(billingType, billingIndex, callback);
        return bv;
    }

    /**
     * 计费回调接口(SDK接口)
     */
    public interface BillingViewCallBack {

        /**
         * 计费成功
         */
        void onBillingSuccess();

        /**
         * 计费结束
         */
        void onBillingFinish();

        /**
         * 计费时用户取消
         */
        void onUserOperCancel();

        /**
         * 计费时发生错误
         *
         * @param errorCode 错误码
         */
        void onUserOperError(int errorCode);
    }

    public interface AnimationCompleteCallback {
        /**
         * 游戏结束动画完成后回调
         *
         * @param exitGame true-游戏退出 false-继续游戏
         */
        void onAnimationCompleted(boolean exitGame);
    }

    /**
     * 获得GameInterface单例
     */
    public static GameInterface getInstance() {
        // Null until initializeApp has run.
        return sInstance;
    }

    public void setIsOMS(boolean isOMS) {
        this.mIsOMS = isOMS;
    }

    public boolean isOMS() {
        return this.mIsOMS;
    }

    public void setContext(Context context) {
        this.mContext = context;
    }

    public Context getContext() {
        return this.mContext;
    }

    public void setActivity(Activity activity) {
        this.mActivity = activity;
    }

    public Activity getActivity() {
        return this.mActivity;
    }

    /**
     * Overwrites any earlier callback.
     */
    public void setGameBillingCallback(GameBillingCallback gameBillingCallback) {
        mGameBillingCallback = gameBillingCallback;
    }

    public GameBillingCallback getGameBillingCallback() {
        return mGameBillingCallback;
    }
}
