// Stand-in for the Meizu pay service's flow: no payment can be made here, so the order comes back
// with no pay channel and cancelling closes the page unpaid.
package com.meizu.flyme.indpay.process.pay.controller.impl;

import android.app.Activity;

import com.meizu.flyme.indpay.process.pay.DisplayOrder;
import com.meizu.flyme.indpay.process.pay.controller.PayCallback;
import com.meizu.flyme.indpay.process.pay.controller.PayController;
import com.meizu.flyme.indpay.process.pay.scene.PayScene;

import java.util.ArrayList;

public class PayControllerImpl implements PayController {

    private final Activity activity;
    private final PayScene scene;
    private final int orientation;
    private PayCallback callback;

    public PayControllerImpl(Activity activity, PayScene scene, int orientation) {
        this.activity = activity;
        this.scene = scene;
        this.orientation = orientation;
    }

    @Override
    public int getOrientation() {
        return orientation;
    }

    @Override
    public void setCallback(PayCallback callback) {
        this.callback = callback;
    }

    @Override
    public void start() {
        DisplayOrder order = new DisplayOrder();
        order.subject = scene.name;
        order.channels = new ArrayList<>();
        if (callback != null) {
            callback.onOrderLoaded(order);
        }
    }

    @Override
    public void cancelPay() {
        activity.setResult(Activity.RESULT_CANCELED);
        activity.finish();
    }

    @Override
    public void release() {
        callback = null;
    }

    @Override
    public Object getTrackInfo() {
        return scene.name;
    }
}
