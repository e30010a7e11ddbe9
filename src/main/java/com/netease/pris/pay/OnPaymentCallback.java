package com.netease.pris.pay;

import com.easy.pay.base.PaymentError;

/**
 * 支付回调
 *
 */
public interface OnPaymentCallback {
    /**
     * 支付未能直接启动
     * @param paymentType 支付方式
     */
    void onPrepared(int paymentType);

    /**
     * 已提交购买请求
     * @param paymentType 支付方式
     * @param d 请求中携带的数据
     */
    void onSubmitted(int paymentType, String d);

    /**
     * 支付成功
     * @param paymentType 支付方式
     */
    void onSucceeded(int paymentType);

    /**
     * 支付失败
     * @param paymentType 支付方式
     * @param source 错误码
     * @param error 具体的错误信息（可能为null）
     */
    void onFailed(int paymentType, int source, PaymentError error);
}
