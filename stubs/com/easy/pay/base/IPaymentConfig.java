// Stand-in for the Easy Pay SDK's per-channel configuration.
package com.easy.pay.base;

public interface IPaymentConfig {

    String getAppId();

    boolean isDebug();

    void wrapOrderInfo(OrderWrapper wrapper, String orderInfoJson);
}
