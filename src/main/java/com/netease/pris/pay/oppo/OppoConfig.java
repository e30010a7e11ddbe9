package com.netease.pris.pay.oppo;

import com.easy.pay.base.IPaymentConfig;
import com.easy.pay.base.OrderWrapper;
import com.netease.pris.util.Util;

/**
 * OPPO方式的支付配置Config：订单信息原样交给SDK
 */
public class OppoConfig implements IPaymentConfig {

    @Override
    public String getAppId() {
        return "";
    }

    @Override
    public boolean isDebug() {
        return Util.isDebugSwitchOne();
    }

    @Override
    public void wrapOrderInfo(OrderWrapper v, String orderInfoJson) {
        v.orderInfo = orderInfoJson;
    }
}
