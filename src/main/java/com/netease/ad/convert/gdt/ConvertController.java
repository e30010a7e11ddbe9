/*
 * Keeps two static tables: click-id params per ad, keyed by the ad's app-unique id, and numeric
 * action codes per monitor and ConvertType. doConvertReporting looks up the ad's param and fills
 * the ACTION_ID and CLICK_ID placeholders in the URL. It then fires an HTTP request that is
 * reissued on non-200 replies while retry balance remains. updateConvertParam must run for the ad
 * first, or the URL goes out with its placeholders untouched. Both maps are plain HashMaps with no
 * locking.
 */
package com.netease.ad.convert.gdt;

import android.net.Uri;
import android.text.TextUtils;

import com.netease.ad.AdInfo;
import com.netease.ad.convert.ConvertType;
import com.netease.ad.convert.MonitorConvertParam;
import com.netease.ad.net.AbstractAdRequester;
import com.netease.ad.net.WithCallbackRetryAdHttpRequester;
import com.netease.ad.tool.AdLog;
import com.netease.ad.util.SdkUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class ConvertController {

    private static Map<String, MonitorConvertParam> convertParamMap = new HashMap<>();

    private static Map<String, Map<ConvertType, Integer>> monitorConvertTypeMap = new HashMap<>();

    static {
        // Only "gdt" is registered, so getConvertTypeNum gives 0 for every other monitor.
        registerGDT();
    }

    private static void registerGDT() {
        Map<ConvertType, Integer> gdtTypeMap = new HashMap<>();
        gdtTypeMap.put(ConvertType.DOWNLOAD_START,5);
        gdtTypeMap.put(ConvertType.DOWNLOAD_END, 7);
        gdtTypeMap.put(ConvertType.INSTALL_END, 6);
        gdtTypeMap.put(ConvertType.DEEPLINK_OPEN_START, 137);
        gdtTypeMap.put(ConvertType.DEEPLINK_OPEN_END, 138);
        monitorConvertTypeMap.put("gdt", gdtTypeMap);
    }

    /**
     * Gives 0 for an unknown monitor or an unmapped type. For example, ("gdt",
     * DEEPLINK_OPEN_START) gives 137, while ("gdt", CLOSE_AD) gives 0, which callers treat as not
     * reportable.
     */
    public static int getConvertTypeNum(String monitor, ConvertType convertType) {
        Map<ConvertType, Integer> convertTypeMap = monitorConvertTypeMap.get(monitor);
        int convertTypeNum = 0;
        if (convertTypeMap != null && convertTypeMap.containsKey(convertType)) {
            convertTypeNum = convertTypeMap.get(convertType);
        }
        return convertTypeNum;
    }


    public static void updateConvertParam(String adIdentify, MonitorConvertParam convertParam) {
        // Replaces any earlier param stored for the same ad id.
        convertParamMap.put(adIdentify, convertParam);
    }

    public static MonitorConvertParam getConvertParam(String adIdentify) {
        return convertParamMap.get(adIdentify);
    }

    public static void doConvertReporting(String convertUrl, final ConvertType convertType, int convertTypeNum, final String monitor, AdInfo adInfo) {
        // An empty URL is logged and dropped.
        if (TextUtils.isEmpty(convertUrl)) {
            AdLog.log("doConvertReporting", "param invalid");
            return;
        }
        MonitorConvertParam convertParam = ConvertController.getConvertParam(adInfo.getAppUniqueAdId());

        // A code of 0 or less sends nothing at all.
        if (convertTypeNum > 0) {
            convertUrl = replaceConvertUrl(convertUrl, convertTypeNum, convertParam);
            final WithCallbackRetryAdHttpRequester withCallbackRetryAdHttpRequester = new WithCallbackRetryAdHttpRequester(convertUrl, 1);
            withCallbackRetryAdHttpRequester.setOnResponseCallback(new AbstractAdRequester.OnResponseCallback() {
                @Override
                public void onResponse(int httpCode, String str, Map<String, String> map) {
                    AdLog.log("GDT doConvertReporting", "convert url, httpCode: " + httpCode + ", response: " + str + ", convertType: " + convertType);
                    // A 200 reply only has its ret field logged. A body that is not JSON or lacks
                    // ret is caught and logged, and no retry follows.
                    if (httpCode == 200) {
                        try {
                            JSONObject jsonObject = new JSONObject(str);
                            int ret = jsonObject.getInt("ret");
                            if (ret == 0) {
                                AdLog.log("GDT doConvertReporting", "convert url success");
                            }
                        } catch (Exception e) {
                            AdLog.log("GDT doConvertReporting", "convert url exception: " + e);
                        }
                    } else {
                        // Any other code reissues the same requester while it still has balance,
                        // decrementing first so the count bounds the retries.
                        if (withCallbackRetryAdHttpRequester.hasRetryBalance()) {
                            withCallbackRetryAdHttpRequester.decreaseRetryCount();
                            withCallbackRetryAdHttpRequester.StartRequest(null);
                        }
                    }
                }
            });
            withCallbackRetryAdHttpRequester.setReportMonitorUrl(true);
            withCallbackRetryAdHttpRequester.StartRequest(null);
        }
    }

    private static String replaceConvertUrl(String convertUrl, int convertTypn, MonitorConvertParam convertParam) {
        String replaceUrl = convertUrl;
        // Without a positive code or a non-empty click id, the URL is returned unchanged,
        // placeholders included.
        if (convertTypn <= 0 || convertParam == null || TextUtils.isEmpty(convertParam.getClickid())) {
            AdLog.log("replaceConvertUrl", "param invalid");
            return replaceUrl;
        }
        try {
            Map<String, String> replaceMap = new HashMap<>();
            replaceMap.put("ACTION_ID", "" + convertTypn);
            replaceMap.put("CLICK_ID", convertParam.getClickid());
            SdkUtil.ensureValueNotNull(replaceMap);

            // replaces __KEY__ placeholders, key matched case-insensitively
            Iterator<String> it = replaceMap.keySet().iterator();
            while(it.hasNext()){
                String str = it.next();
                // Both values are percent-encoded before substitution. With code 137, for example,
                // __ACTION_ID__ becomes 137.
                replaceUrl = replaceUrl.replaceAll("__(?i)" + str + "__", Uri.encode(replaceMap.get(str)));
            }
        } catch (Exception e) {
            // An exception keeps whatever substitutions were already done.
            AdLog.log("replaceConvertUrl", "exception: " + e);
        }
        return replaceUrl;
    }
}
