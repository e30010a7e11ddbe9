// Stand-in for the Easy Pay SDK's payment result callback.
package com.easy.pay.base;

public interface IPaymentCallBack {

    void onSuccess();

    void onFail(int code, PaymentError error);
}
