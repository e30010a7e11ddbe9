/*
 * Supplies EasyPayment with Huawei payment settings and turns an order JSON string into Huawei
 * order fields. wrapOrderInfo parses the JSON and passes thirteen values to wrapHwOrder by
 * position, each read through jsonStringOrNull.
 */
package com.netease.pris.pay.huawei;

import com.easy.pay.base.IPaymentConfig;
import com.easy.pay.base.OrderWrapper;
import com.netease.pris.util.Util;

import org.json.JSONObject;

/**
 * Huawei方式的支付配置Config
 *
 */
public class HwConfig implements IPaymentConfig {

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
        try {
            JSONObject json = new JSONObject(orderInfoJson);
            // The arguments are positional, so their order must match wrapHwOrder's parameters. If
            // the text is not valid JSON, wrapHwOrder is not called.
            v.wrapHwOrder(
                    jsonStringOrNull(json,"productName"),       //商品标题
                    jsonStringOrNull(json,"productDesc"),       //商品描述
                    jsonStringOrNull(json,"merchantId"),        //商户id
                    jsonStringOrNull(json,"applicationID"),
                    jsonStringOrNull(json,"amount"),            //订单总价
                    jsonStringOrNull(json,"requestId"),         //一串流水号
                    jsonStringOrNull(json,"sdkChannel"),
                    jsonStringOrNull(json,"urlver"),
                    jsonStringOrNull(json,"sign"),              //签名信息
                    jsonStringOrNull(json,"merchantName"),
                    jsonStringOrNull(json,"serviceCatalog"),    //商品分类
                    jsonStringOrNull(json,"extReserved"),       //扩展字段
                    jsonStringOrNull(json,"url")
            );
        } catch (Exception e) {
            // 订单信息解析失败时忽略
        }
    }

    public static String jsonStringOrNull(JSONObject json, String key) {
        // Absent keys and JSON null both give null, since isNull is true for either. Other values
        // become strings: a numeric amount 6 gives "6".
        if (json == null || key == null || json.isNull(key)) {
            return null;
        }
        return json.optString(key);
    }
}
