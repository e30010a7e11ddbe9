/*
 * Wraps the EasyPayment Alipay flow behind IPayment as payment type 1. startPayment only stores
 * the activity and callback and reports onSubmitted with the order. doPay2 later launches the
 * Alipay payment for the order response and turns its success or failure into calls on the stored
 * callback.
 */
package com.netease.pris.pay.alipay;

import android.app.Activity;

import com.easy.pay.EasyPayment;
import com.easy.pay.base.IPaymentCallBack;
import com.easy.pay.base.PaymentError;
import com.netease.Log.NTLog;
import com.netease.pris.pay.IPayment;
import com.netease.pris.pay.OnPaymentCallback;

public class AliPay implements IPayment {

    private Activity activity;
    private OnPaymentCallback callback;

    public int getPaymentType() {
        return 1;
    }

    @Override
    public boolean startPayment(final Activity a, final OnPaymentCallback callback, final String order) {
        this.activity = a;
        this.callback = callback;
        if(this.callback != null){
            this.callback.onSubmitted(getPaymentType(),order);
        }
        return true;
    }

    @Override
    public boolean isAvailable() {
        // Because this is always true, PayHelper keeps reusing the first instance for type 1.
        return true;
    }

    @Override
    public boolean doPay2(String s) {
        //支付宝支付
        EasyPayment.getInstance().createAliPayment(activity).forOrder(s).doPay(new IPaymentCallBack() {
            @Override
            public void onSuccess() {
                if(callback != null){
                    callback.onSucceeded(getPaymentType());
                }
            }

            @Override
            public void onFail(int i, PaymentError paymentError) {
                if (paymentError != null) {
                    NTLog.d("ReadTimeBuy", "支付宝支付错误: " + paymentError.code + " : " + paymentError.msg);
                }else {
                    NTLog.d("ReadTimeBuy", "支付宝本地sdk失败错误码: " + i);
                }
                if (callback != null) {
                    callback.onFailed(getPaymentType(), i, paymentError);
                }
            }
        });

        // Returns true as soon as the payment is launched; the outcome comes only through the
        // callback.
        return true;
    }

    @Override
    public void release() {
        // Only the callback is dropped and the activity stays referenced. Results that arrive
        // afterwards are logged but not reported.
        callback = null;
    }
}
