// Stand-in for the Easy Pay SDK's payment request: the order is read through its config, and the
// payment answers "unpaid" (code 1), since no payment service is reachable here.
package com.easy.pay.base;

public class Payment {

    private final IPaymentConfig config;
    private final OrderWrapper order = new OrderWrapper();

    public Payment(IPaymentConfig config) {
        this.config = config;
    }

    public Payment forOrder(String orderInfo) {
        order.orderInfo = orderInfo;
        if (config != null) {
            config.wrapOrderInfo(order, orderInfo);
        }
        return this;
    }

    public void doPay(IPaymentCallBack callBack) {
        if (callBack != null) {
            callBack.onFail(1, new PaymentError(-1, "unpaid: no payment service", order.orderInfo));
        }
    }
}
