// Stand-in for the Meizu app-store payment service: no payment can be made here, so every order
// is answered unpaid.
package com.meizu.mstore.sdk.pay.controller;

import android.app.Activity;

import com.meizu.mstore.sdk.pay.IPayResultListener;
import com.meizu.mstore.sdk.pay.PayInfo;

public class PayController {

    public static final int CODE_UNPAID = 1;

    public PayController(String appKey, Activity activity) {
    }

    public void pay(PayInfo payInfo, IPayResultListener listener) {
        listener.onFailed(CODE_UNPAID, "unpaid: " + payInfo.getTradeNo());
    }
}
