/*
 * Caches one payment implementation per payment type and drives a two-step purchase. pay decrypts
 * the order from its input string, then reuses or creates the payment for that type and starts it,
 * which reports onSubmitted. A later submitOrder hands the order response to the same cached
 * payment's doPay2, whose outcome arrives through the callback. The static map is shared by all
 * calls, so submitOrder only works after pay has cached a payment for the type. destroy releases
 * every cached payment.
 */
package com.netease.pris.pay;

import android.app.Activity;
import android.text.TextUtils;

import com.easy.pay.EasyPayment;
import com.netease.library.util.UrlUtil;
import com.netease.pris.pay.alipay.AliPay;
import com.netease.pris.pay.huawei.HuaweiPay;
import com.netease.pris.pay.meizu.MeizuPay;
import com.netease.pris.pay.oppo.OppoPay;
import com.netease.pris.pay.wechat.WechatPay;
import com.netease.pris.util.EnctryUtil;
import com.netease.service.mblog.base.MBlogToken;
import com.netease.util.Base64;

import java.net.URLDecoder;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class PayHelper {
    /**
     * Keyed by payment type. Holds at most one instance per type until that instance is found
     * unavailable or destroy runs.
     */
    private static Map<Integer,IPayment> payments = new HashMap<>();
    private static int payType;
    private static String payData;

    public static int getPayType(){
        return payType;
    }

    public static void setPayType(int type){
        payType = type;
    }

    public static String getPayData(){
        return payData;
    }

    public static void setPayData(String payData){
        PayHelper.payData = payData;
    }

    /**
     * 准备支付
     *
     * @param a 处于前端的Activity
     * @param type 支付方式
     * @param callback 支付结果异步回调
     * @param s 支付相关的数据
     */
    public static void pay(Activity a, int type, OnPaymentCallback callback, String s) {
        // The input is split with ';' as separator and only its data entry is used. When that
        // entry is missing or empty, the method returns without creating a payment or calling the
        // callback.
        Map<String,String> params = UrlUtil.parse(s,";");
        String data = params.get("data");
        if(!TextUtils.isEmpty(data)) {
            // Decoding runs in a fixed order: URL-decode, then Base64-decode, then DES-decrypt
            // with the token key as UTF-8 text. The result replaces s and becomes the order passed
            // on.
            s = EnctryUtil.decryptDes(Base64.decode(URLDecoder.decode(data)), "UTF-8", MBlogToken.getDesEncryptKey());
            if (payments.containsKey(type)) {
                IPayment payment = payments.get(type);
                // A reused instance keeps the activity and callback from its own startPayment, so
                // only this onSubmitted goes to the new callback.
                if (payment != null && payment.isAvailable()) {//Payment of this type is still available.
                    if (callback != null) {
                        callback.onSubmitted(type, s);
                    }
                    return;
                } else {
                    // An unavailable cached instance is released and dropped so that a fresh one
                    // is created below.
                    if (payment != null) {
                        payment.release();
                    }
                    payments.remove(type);
                }
            }
            IPayment payment = null;
            // An unmapped type, such as 6, leaves payment null, so nothing is cached, started or
            // reported.
            switch (type) {
                case 1:
                    payment = new AliPay();
                    break;
                case 2:
                    payment = new WechatPay();
                    break;
                case 3://meizu
                    payment = new MeizuPay();
                    break;
                case 4://huawei
                    payment = new HuaweiPay();
                    break;
                case 5://oppo
                    payment = new OppoPay();
                    break;
            }
            if(payment != null){
                payments.put(type,payment);
            }

        if (payment != null) {
            // A false result means the payment could not start directly and is reported as
            // onPrepared. The AliPay and HuaweiPay startPayment here always return true.
            if (!payment.startPayment(a, callback, s)) {
                if (callback != null) {
                    callback.onPrepared(type);
                }
            }
        }
        }
    }

    public static boolean submitOrder(int type, String orderResp){
        if(TextUtils.isEmpty(orderResp))
            return false;
        if(payments.containsKey(type)){
            IPayment payment = payments.get(type);
            if(payment != null) {
                // doPay2's return value only tells whether the payment was launched; success or
                // failure arrives later through the callback.
                return payment.doPay2(orderResp);
            }
        }
        return false;
    }

    public static void destroy(){
        if(payments != null && payments.size()>0){
            Collection<IPayment> paymentCollection = payments.values();
            for (IPayment payment : paymentCollection){
                payment.release();
            }
            payments.clear();
        }
        // The EasyPayment singleton is destroyed even when no payment was cached.
        EasyPayment.getInstance().destroy();
    }
}
