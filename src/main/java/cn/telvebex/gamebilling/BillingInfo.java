/*
 * Holds one billing point: an SMS name, an SMS key and an SMS price in fen, plus a key for network
 * billing, with checks that tell whether the point can be used for SMS billing and for network
 * billing.
 */
package cn.telvebex.gamebilling;

import android.text.TextUtils;
import android.util.Log;

public class BillingInfo {

    /**
     * 短信反射内容
     */
    public String smsBillingKey = null;

    /**
     * 短信计费点名称
     */
    public String smsBillingName = null;

    /**
     * 短信计费点的金额，以分为单位
     */
    public Integer smsBillingPoints = -1;

    /**
     * 话费关键字
     */
    public String netBillingKey = null;

    /**
     * @param smsBillingName   短信计费点名称
     * @param netBillingKey    话费计费关键字
     * @param smsBillingKey    计费点反射参数
     * @param smsBillingPoints 短信计费点的金额，以分为单位
     */
    public BillingInfo(final String smsBillingName, final String netBillingKey, final String smsBillingKey,
                       final int smsBillingPoints) {
        // Both constructors log all four values at info level before storing them.
        Log.i("BillingInfo", smsBillingName + " " + netBillingKey + " " + smsBillingKey + " " + smsBillingPoints);
        this.netBillingKey = netBillingKey;
        this.smsBillingName = smsBillingName;
        this.smsBillingKey = smsBillingKey;
        // The int is boxed into the Integer field.
        this.smsBillingPoints = smsBillingPoints;
    }

    /**
     * @param smsBillingName   短信计费点名称
     * @param netBillingKey    话费计费关键字
     * @param smsBillingKey    计费点反射参数
     * @param smsBillingPoints 短信计费点的金额，以分为单位
     */
    public BillingInfo(final String smsBillingName, final String netBillingKey, final String smsBillingKey,
                       final Integer smsBillingPoints) {
        // This form accepts a null price, which isSmsBillingValid then rejects.
        Log.i("BillingInfo", smsBillingName + " " + netBillingKey + " " + smsBillingKey + " " + smsBillingPoints);
        this.netBillingKey = netBillingKey;
        this.smsBillingName = smsBillingName;
        this.smsBillingKey = smsBillingKey;
        this.smsBillingPoints = smsBillingPoints;
    }

    /**
     * 短信计费参数是否合法的
     *
     * @return true合法
     */
    public boolean isSmsBillingValid() {
        // Valid only with a positive price and a non-empty name and key; price 0 or the default -1
        // fails even when name and key are set. The null check comes first, so unboxing never sees
        // null.
        return smsBillingPoints != null && smsBillingPoints > 0 && !TextUtils.isEmpty(smsBillingName) &&
                !TextUtils.isEmpty(smsBillingKey);
    }

    /**
     * 话费计费参数是否合法的
     *
     * @return true合法
     */
    public boolean isNetBillingValid() {
        // Only the network key matters here; TextUtils.isEmpty treats null and "" alike.
        return !TextUtils.isEmpty(netBillingKey);
    }

}
