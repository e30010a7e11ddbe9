/*
 * Fills price and bidding placeholders in tracking URLs by plain text replacement. Each public
 * method builds a map from placeholder token to value and passes it to replaceMacros, which
 * substitutes only the values that are not empty.
 */
package com.netease.yq.common.adsdk.ad.document;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class BiddingTracking {

    /**
     * 统一替换 bidding 类 URL 宏，值为空的宏不替换
     * 
     * @param url           原始 tracking URL
     * @param macros        macro -> value 映射
     * @return 替换后的 URL
     */
    private static String replaceMacros(String url, Map<String, String> macros) {
        // Replaces every occurrence of each macro: "p=${AUCTION_PRICE}&s=${AUCTION_SEAT_ID}" with
        // price "120" and an empty seat id becomes "p=120&s=${AUCTION_SEAT_ID}". A null map
        // returns url unchanged, and a null url throws NullPointerException once a non-empty value
        // is found.
        if (macros != null) {
            for (String macro : macros.keySet()) {
                String value = macros.get(macro);
                if (!TextUtils.isEmpty(value)) {
                    url = url.replace(macro, value);
                }
            }
        }
        return url;
    }

    /**
     * 填充 AUCTION_PRICE / AUCTION_SEAT_ID / AUCTION_LOSS 宏
     */
    public static String fillBidMacros(String url, String price, String bidId, String reason) {
        // bidId fills the seat-id macro and reason fills the loss macro.
        Map<String, String> macros = new HashMap<>();
        macros.put("${AUCTION_PRICE}", price);
        macros.put("${AUCTION_SEAT_ID}", bidId);
        macros.put("${AUCTION_LOSS}", reason);
        return replaceMacros(url, macros);
    }

    /**
     * 填充 AUCTION_PRICE / HIGHEST_LOSS_PRICE 宏
     */
    public static String fillHighestLossMacros(String url, String price, String highestLossPrice) {
        Map<String, String> macros = new HashMap<>();
        macros.put("${AUCTION_PRICE}", price);
        macros.put("${HIGHEST_LOSS_PRICE}", highestLossPrice);
        return replaceMacros(url, macros);
    }

    /**
     * 填充 Lofter 价格宏
     */
    public static String fillLofterWinPriceMacros(String url, String winYuan, String winCent, String secondYuan, String secondCent) {
        Map<String, String> macros = new HashMap<>();
        macros.put("__LOFTER_WIN_PRICE_YUAN__", winYuan);
        macros.put("__LOFTER_WIN_PRICE_CENT__", winCent);
        macros.put("__LOFTER_SECOND_PRICE_YUAN__", secondYuan);
        macros.put("__LOFTER_SECOND_PRICE_CENT__", secondCent);
        return replaceMacros(url, macros);
    }

    /**
     * 填充 Lofter 价格宏
     */
    public static String fillLofterSecondPriceMacros(String url, String winYuan, String winCent, String secondYuan, String secondCent) {
        // Builds the same four-macro map from the same arguments as fillLofterWinPriceMacros, so
        // both methods return the same result.
        Map<String, String> macros = new HashMap<>();
        macros.put("__LOFTER_WIN_PRICE_YUAN__", winYuan);
        macros.put("__LOFTER_WIN_PRICE_CENT__", winCent);
        macros.put("__LOFTER_SECOND_PRICE_YUAN__", secondYuan);
        macros.put("__LOFTER_SECOND_PRICE_CENT__", secondCent);
        return replaceMacros(url, macros);
    }
}
