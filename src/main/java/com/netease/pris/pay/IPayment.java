package com.netease.pris.pay;

import android.app.Activity;

/**
 * 一种支付方式：先准备（startPayment），订单提交后支付（doPay2）
 */
public interface IPayment {

    /**
     * @return true 已开始准备，结果经callback返回；false 未能直接启动
     */
    boolean startPayment(Activity a, OnPaymentCallback callback, String order);

    /**
     * 该支付方式是否仍可用
     */
    boolean isAvailable();

    /**
     * 按服务端返回的订单信息支付
     */
    boolean doPay2(String s);

    void release();
}
