/*
 * Runs Huawei payments through EasyPayment as payment type 4, gated on the connection state kept
 * in HuaweiService. startPayment stores the activity and callback. It reports onSubmitted at once
 * when already connected, and otherwise only after a successful connect. doPay2 then launches the
 * payment with a HwConfig, which turns the order JSON into Huawei order fields.
 */
package com.netease.pris.pay.huawei;

import android.app.Activity;
import android.text.TextUtils;

import com.easy.pay.EasyPayment;
import com.easy.pay.base.IPaymentCallBack;
import com.easy.pay.base.PaymentError;
import com.netease.Log.NTLog;
import com.netease.pris.pay.IPayment;
import com.netease.pris.pay.OnPaymentCallback;

public class HuaweiPay implements IPayment{
    private Activity activity;
    private OnPaymentCallback callback = null;

    public int getPaymentType() {
        return 4;
    }

    @Override
    public boolean startPayment(final Activity a, final OnPaymentCallback callback, final String order) {
        this.activity = a;
        this.callback = callback;
        // If the connect fails, onSubmitted is never called. startPayment still returns true, so
        // PayHelper does not report onPrepared either.
        if (!HuaweiService.isConnected()) {
            HuaweiService.connectWithListener(activity,false, new HuaweiService.OnServiceConnectListener() {
                @Override
                public void onConnected(boolean success) {
                    if (HuaweiPay.this.callback != null && success) {
                        HuaweiPay.this.callback.onSubmitted(getPaymentType(),order);
                    }
                }
            });
        }else{
            if(this.callback != null){
                this.callback.onSubmitted(getPaymentType(),order);
            }
        }
        return true;
    }

    @Override
    public boolean doPay2(String s) {
        // An empty order response is refused with false before any payment is created.
        if(TextUtils.isEmpty(s))
            return false;
        //华为支付
        EasyPayment.getInstance().createHWPayment(new HwConfig()).forOrder(s).doPay(new IPaymentCallBack() {
            @Override
            public void onSuccess() {
                if (callback != null) {
                    callback.onSucceeded(getPaymentType());
                }
            }
            @Override
            public void onFail(int i, PaymentError paymentError) {
                if (paymentError != null) {
                    NTLog.d("HuaweiPay","华为支付失败, 返回码: " + paymentError.code + ", " + paymentError.msg + ", " + paymentError.extraToString);
                }else{
                    NTLog.d("HuaweiPay","华为支付本地sdk错误码: " + i);
                }
                if (callback != null) {
                    callback.onFailed(getPaymentType(), i, paymentError);
                }
            }
        });

        return true;
    }

    @Override
    public boolean isAvailable() {
        // Tied to the shared connected flag, so PayHelper reuses this instance only while
        // HuaweiService reports a connection.
        return HuaweiService.isConnected();
    }

    @Override
    public void release() {
        callback = null;
    }
}
