/*
 * Reports conversions the GDT way using two static tables. One maps an ad-source key and an event
 * type to a numeric action code. The other holds MonitorConvertParam objects by id, and callers
 * must fill it through putConvertParam before a report for that ad. reportConvert looks up the
 * ad's param, replaces the __ACTION_ID__, __CLICK_ID__ and common-parameter macros in the URL, and
 * sends it. A request that does not get HTTP 200 is re-sent until the requester's retry limit runs
 * out.
 */
package com.netease.yq.common.adsdk.ad.convert.gdt;

import com.netease.yq.common.adsdk.ad.net.IAdResponseListener;
import android.net.Uri;
import android.text.TextUtils;

import com.netease.yq.common.adsdk.ad.AdInfo;
import com.netease.yq.common.adsdk.ad.convert.ConvertType;
import com.netease.yq.common.adsdk.ad.convert.MonitorConvertParam;
import com.netease.yq.common.adsdk.ad.net.AbstractAdRequester;
import com.netease.yq.common.adsdk.ad.net.WithCallbackRetryAdHttpRequester;
import com.netease.yq.common.adsdk.ad.tool.AdOlderLog;
import com.netease.yq.common.adsdk.ad.util.SdkUtil;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class ConvertController {

    /**
     * Filled only by putConvertParam and read through each ad's getConvertParamId. Nothing in this
     * class removes entries, and the HashMap is used from static methods without synchronization.
     */
    private static Map<String, MonitorConvertParam> convertParams = new HashMap<>();

    /**
     * Outer key is the ad-source string and inner key is the event type. Only "gdt" is registered,
     * by initConvertCodes.
     */
    private static Map<String, Map<ConvertType, Integer>> convertCodes = new HashMap<>();

    static {
        // Runs once at class load, so getConvertCode sees the table before any caller can use it.
        initConvertCodes();
    }

    /**
     * <p>执行转化上报</p>
     * @param url 上报地址
     * @param convertType 转化类型
     * @param type 用于替换宏 __ACTION_ID__
     * @param adSource 广告来源，当前未使用
     * @param adInfo 广告信息
     */
    public static void reportConvert(String url, final ConvertType convertType, int type, String adSource, AdInfo adInfo) {
        // A null or empty url returns before adInfo is touched. Past this point adInfo must be
        // non-null, because getConvertParamId is called on it.
        if (TextUtils.isEmpty(url)) {
            AdOlderLog.log( "doConvertReporting", "param invalid");
            return;
        }
        MonitorConvertParam monitorConvertParam = getConvertParam(adInfo.getConvertParamId());
        // A code of zero or below means "do not report", which matches what getConvertCode returns
        // for unknown pairs.
        if (type > 0) {
            // If no param is registered, or it has no click id, the URL comes back unchanged and
            // is still sent with its macros unreplaced.
            String urlConvert = buildConvertUrl(url, type, monitorConvertParam);
            // The requester is final so the callback below can reach it to send it again.
            final WithCallbackRetryAdHttpRequester requester = new WithCallbackRetryAdHttpRequester(urlConvert, 1);
            requester.setResponseCallback(new AbstractAdRequester.OnResponseCallback() {
                @Override
                public void onResponse(int httpCode, String response, Map<String, String> headers) {
                    AdOlderLog.log("GDT doConvertReporting", "convert url, httpCode: " + httpCode + ", response: " + response + ", convertType: " + convertType);
                    // Only HTTP 200 counts as delivered. A body whose ret is not 0, or that fails
                    // to parse as JSON, is only logged and never retried.
                    if (httpCode == HttpURLConnection.HTTP_OK) {
                        try {
                            JSONObject responseObj = new JSONObject(response);
                            if (responseObj.getInt("ret") == 0) {
                                AdOlderLog.log("GDT doConvertReporting", "convert url success");
                            }
                        } catch (Exception e) {
                            AdOlderLog.log("GDT doConvertReporting", "convert url exception: " + e);
                        }
                    } else {
                        // A retry reuses the same requester and callback, so each failure lowers
                        // the limit once until hasRetryLimit turns false and the retries stop.
                        if (requester.hasRetryLimit()) {//fail retry
                            requester.decrementRetryLimit();
                            requester.execute((IAdResponseListener) null);
                        }
                    }
                }
            });
            // Set before the first execute, so both the first attempt and every retry send the
            // user agent.
            requester.setSendUserAgent(true);
            requester.execute((IAdResponseListener) null);
        }
    }

    /**
     * Returns 0 both for an unknown source and for an unregistered type. For example, ("gdt",
     * INSTALL_END) gives 6, while ("gdt", INSTALL_START) gives 0.
     */
    public static int getConvertCode(String adSource, ConvertType convertType) {
        Map<ConvertType, Integer> codes = convertCodes.get(adSource);
        if (codes != null && codes.containsKey(convertType)) {
            return codes.get(convertType);
        }
        return 0;
    }

    private static void initConvertCodes() {
        Map<ConvertType, Integer> codes = new HashMap<>();
        codes.put(ConvertType.DOWNLOAD_START, 5);
        codes.put(ConvertType.DOWNLOAD_END, 7);
        codes.put(ConvertType.INSTALL_END, 6);

        codes.put(ConvertType.DEEPLINK_OPEN_START, 137);
        codes.put(ConvertType.DEEPLINK_OPEN_END, 138);
        convertCodes.put("gdt", codes);
    }

    /**
     * Returns the input url unchanged when type is not positive, convertParam is null, or the
     * click id is empty.
     */
    private static String buildConvertUrl(String url, int type, MonitorConvertParam convertParam) {
        if (type > 0 && convertParam != null && !TextUtils.isEmpty(convertParam.getClickId())) {
            try {
                Map<String, String> replaceArgs = new HashMap<>();
                replaceArgs.put("ACTION_ID", type + "");
                replaceArgs.put("CLICK_ID", convertParam.getClickId());
                // Any keys that appendCommonParams adds to this map are replaced in the URL the
                // same way as ACTION_ID and CLICK_ID.
                SdkUtil.appendCommonParams(replaceArgs);
                Set<String> keys = replaceArgs.keySet();
                for (String key : keys) {
                    // The (?i) flag makes the key part match regardless of case, and each value is
                    // Uri-encoded first. For example, "a=__action_id__&c=__CLICK_ID__" with type 5
                    // and click id "x y" becomes "a=5&c=x%20y".
                    url = url.replaceAll("__(?i)" + key + "__", Uri.encode(replaceArgs.get(key)));
                }
            } catch (Exception e) {
                // An exception stops the loop, and the method returns whatever replacements were
                // already made.
                AdOlderLog.log("replaceConvertUrl", "exception: " + e);
            }
        } else {
            AdOlderLog.log("replaceConvertUrl", "param invalid");
        }
        return url;
    }

    public static MonitorConvertParam getConvertParam(String convertParamId) {
        return convertParams.get(convertParamId);
    }

    /**
     * A second call with the same id replaces the earlier param.
     */
    public static void putConvertParam(String convertParamId, MonitorConvertParam convertParam) {
        convertParams.put(convertParamId, convertParam);
    }
}
