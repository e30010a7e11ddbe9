package com.netease.pris.pay.meizu;

import android.app.Activity;
import android.text.TextUtils;

import com.easy.pay.EasyPayment;
import com.easy.pay.base.IPaymentCallBack;
import com.easy.pay.base.PaymentError;
import com.netease.Log.NTLog;
import com.netease.pris.pay.IPayment;
import com.netease.pris.pay.OnPaymentCallback;

public class MeizuPay implements IPayment {

    private Activity activity;
    private OnPaymentCallback callback;

    public int getPaymentType() {
        return 3;
    }

    @Override
    public boolean startPayment(final Activity a, final OnPaymentCallback callback, final String order) {
        this.activity = a;
        this.callback = callback;
        if (this.callback != null) {
            this.callback.onSubmitted(getPaymentType(), order);
        }
        return true;
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public boolean doPay2(String s) {
        if (TextUtils.isEmpty(s))
            return false;
        //魅族支付
        EasyPayment.getInstance().createMeizuPayment(activity).forOrder(s).doPay(new IPaymentCallBack() {
            @Override
            public void onSuccess() {
                if (callback != null) {
                    callback.onSucceeded(getPaymentType());
                }
            }

            @Override
            public void onFail(int i, PaymentError paymentError) {
                if (paymentError != null) {
                    NTLog.d("MeizuPay", "魅族支付失败: " + paymentError.code + " : " + paymentError.msg);
                } else {
                    NTLog.d("MeizuPay", "魅族本地sdk错误码: " + i);
                }
                if (callback != null) {
                    callback.onFailed(getPaymentType(), i, paymentError);
                }
            }
        });
        return true;
    }

    @Override
    public void release() {
        callback = null;
    }
}
