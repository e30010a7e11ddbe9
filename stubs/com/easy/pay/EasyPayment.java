// Stand-in for the Easy Pay aggregator SDK (Alipay, WeChat, Huawei, Meizu, Oppo payment): there
// is no payment service here, so every payment answers "unpaid".
package com.easy.pay;

import android.app.Activity;
import android.app.Application;

import com.easy.pay.base.IPaymentConfig;
import com.easy.pay.base.Payment;

public class EasyPayment {

    private static final EasyPayment INSTANCE = new EasyPayment();

    private IPaymentConfig oppoConfig;

    public static EasyPayment getInstance() {
        return INSTANCE;
    }

    public void initOppo(Application application, IPaymentConfig config) {
        oppoConfig = config;
    }

    public Payment createAliPayment(Activity activity) {
        return new Payment(null);
    }

    public Payment createWXPayment(Activity activity) {
        return new Payment(null);
    }

    public Payment createMeizuPayment(Activity activity) {
        return new Payment(null);
    }

    public Payment createHWPayment(IPaymentConfig config) {
        return new Payment(config);
    }

    public Payment createOppoPayment(Activity activity) {
        return new Payment(oppoConfig);
    }

    public void destroy() {
        oppoConfig = null;
    }
}
