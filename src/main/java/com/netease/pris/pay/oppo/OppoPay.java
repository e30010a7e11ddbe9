package com.netease.pris.pay.oppo;

import android.app.Activity;
import android.text.TextUtils;

import com.easy.pay.EasyPayment;
import com.easy.pay.base.IPaymentCallBack;
import com.easy.pay.base.PaymentError;
import com.netease.Log.NTLog;
import com.netease.pris.pay.IPayment;
import com.netease.pris.pay.OnPaymentCallback;

public class OppoPay implements IPayment {

    private Activity activity;
    private OnPaymentCallback callback;

    public int getPaymentType() {
        return 5;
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
        //OPPO支付
        EasyPayment.getInstance().createOppoPayment(activity).forOrder(s).doPay(new IPaymentCallBack() {
            @Override
            public void onSuccess() {
                if (callback != null) {
                    callback.onSucceeded(getPaymentType());
                }
            }

            @Override
            public void onFail(int i, PaymentError paymentError) {
                if (paymentError != null) {
                    NTLog.d("OppoPay", "OPPO支付失败: " + paymentError.code + " : " + paymentError.msg);
                } else {
                    NTLog.d("OppoPay", "OPPO本地sdk错误码: " + i);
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
