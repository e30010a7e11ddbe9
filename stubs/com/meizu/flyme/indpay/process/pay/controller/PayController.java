// Stand-in for the Meizu pay SDK's pay flow.
package com.meizu.flyme.indpay.process.pay.controller;

public interface PayController {

    int getOrientation();

    void setCallback(PayCallback callback);

    void start();

    void cancelPay();

    void release();

    Object getTrackInfo();
}
