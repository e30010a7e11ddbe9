/*
 * Sends ad-tracking pings for clicks, exposures and video events to tracking vendors. Each report
 * and sendVideo method checks the static enabled switch. It then sends the vendor mmaMonitor to
 * the Countly tracker when the device ABI passes the cpuFlag bitmask, and passes any other vendor
 * to dispatchMonitor. dispatchMonitor fills the URL's vendor-specific macros from device and click
 * data, then picks one of three sends. These are a single unretried send, a callback requester
 * that can yield a landing or download URL and a conversion id, or a retrying requester that
 * follows redirects. The static fields enabled, cpuFlag and retryPending are shared by every
 * caller.
 */
package com.netease.yq.common.adsdk.ad.document;

import com.netease.yq.common.adsdk.ad.net.IAdResponseListener;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.SparseArray;

import cn.com.mma.mobile.tracking.api.Countly;
import cn.com.mma.mobile.tracking.util.CommonUtil;
import cn.com.mma.mobile.tracking.util.DeviceInfoUtil;
import cn.com.mma.mobile.tracking.util.LocationUtil;
import cn.com.mma.mobile.tracking.util.Reflection;

import com.netease.yq.common.adsdk.ad.AdInfo;
import com.netease.yq.common.adsdk.ad.AdManager;
import com.netease.yq.common.adsdk.ad.IAdStrategy;
import com.netease.yq.common.adsdk.ad.convert.ConvertData;
import com.netease.yq.common.adsdk.ad.convert.MonitorConvertParam;
import com.netease.yq.common.adsdk.ad.convert.gdt.ConvertController;
import com.netease.yq.common.adsdk.ad.db.RetryAd;
import com.netease.yq.common.adsdk.ad.net.AbstractAdRequester;
import com.netease.yq.common.adsdk.ad.net.FBHttpRequester;
import com.netease.yq.common.adsdk.ad.net.RetryAdHttpRequester;
import com.netease.yq.common.adsdk.ad.net.WithCallbackRetryAdHttpRequester;
import com.netease.yq.common.adsdk.ad.tool.AdOlderLog;
import com.netease.yq.common.adsdk.ad.tool.AppLog;
import com.netease.yq.common.adsdk.ad.tool.DeviceInfo;
import com.netease.yq.common.adsdk.ad.tool.Tools;
import com.netease.yq.common.adsdk.ad.util.SdkUtil;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * MMA SDK tracking.
 */

public class MMATracking {

    // mma id typename
    public static final SparseArray<String> typeNames = new SparseArray<String>();
    /**
     * Master switch, off by default. The report and sendVideo methods return at once while it is
     * false, but sendMonitorUrl and dispatchMonitor do not read it and send regardless.
     */
    public static boolean enabled = false;

    /**
     * set if the sdk tracking is enabled 设置是否启用SDK监测
     *
     * @param flag true: enable sdk tracking, false: disable sdk tracking
     */
    public static void setEnabled(boolean flag, String debugInfo) {
        MMATracking.enabled = flag;


    }

    private static boolean started = false;

    /**
     * Bitmask of allowed ABI families tested by isCpuSupported: 1 arm, 2 x86, 4 mips. The default
     * 1 lets only arm devices reach Countly; a value of 3 would admit arm and x86.
     */
    private static int cpuFlag = 1;
    /**
     * Read once when the class loads, so isCpuSupported tests this stored copy rather than
     * querying Build on each call.
     */
    private static String cpuAbi = Build.CPU_ABI;

    /**
     * Forwards every start URL of each video monitor to reportExposeUrl under that monitor's
     * vendor. Monitors without a track map, and null or empty URL lists, are skipped. With the
     * null request type this produces, a non-mma vendor's URL is sent once through FBHttpRequester
     * with no retry.
     */
    @Deprecated
    public static void sendVideoStartMonitors(List<VideoMonitor> monitorList) {
        if (!enabled) return;
        if (monitorList == null || monitorList.size() == 0) {
            return;
        }
        for (VideoMonitor videoMonitor : monitorList) {
            if (videoMonitor.getTrackMap() != null) {
                List<String> startUrlList = videoMonitor.getTrackMap().getStartUrls();
                if (startUrlList != null && startUrlList.size() > 0) {
                    for (String startUrl : startUrlList) {
                        reportExposeUrl(videoMonitor.getMonitor(), startUrl);
                    }
                }
            }
        }
    }

    /**
     * Same walk as sendVideoStartMonitors, over each monitor's pause URLs.
     */
    @Deprecated
    public static void sendVideoPauseMonitors(List<VideoMonitor> monitorList) {
        if (!enabled) return;
        if (monitorList == null || monitorList.size() == 0) {
            return;
        }
        for (VideoMonitor videoMonitor : monitorList) {
            if (videoMonitor.getTrackMap() != null) {
                List<String> pauseUrlList = videoMonitor.getTrackMap().getPauseUrls();
                if (pauseUrlList != null && pauseUrlList.size() > 0) {
                    for (String pauseUrl : pauseUrlList) {
                        reportExposeUrl(videoMonitor.getMonitor(), pauseUrl);
                    }
                }
            }
        }
    }

    /**
     * Same walk as sendVideoStartMonitors, over each monitor's end URLs.
     */
    @Deprecated
    public static void sendVideoEndMonitors(List<VideoMonitor> monitorList) {
        if (!enabled) return;
        if (monitorList == null || monitorList.size() == 0) {
            return;
        }
        for (VideoMonitor videoMonitor : monitorList) {
            if (videoMonitor.getTrackMap() != null) {
                List<String> endUrlList = videoMonitor.getTrackMap().getEndUrls();
                if (endUrlList != null && endUrlList.size() > 0) {
                    for (String endUrl : endUrlList) {
                        reportExposeUrl(videoMonitor.getMonitor(), endUrl);
                    }
                }
            }
        }
    }

    /**
     * Same walk as sendVideoStartMonitors, over each monitor's progress URLs.
     */
    @Deprecated
    public static void sendVideoProgressMonitors(List<VideoMonitor> monitorList) {
        if (!enabled) return;
        if (monitorList == null || monitorList.size() == 0) {
            return;
        }
        for (VideoMonitor videoMonitor : monitorList) {
            if (videoMonitor.getTrackMap() != null) {
                List<String> progressUrlList = videoMonitor.getTrackMap().getProgressUrls();
                if (progressUrlList != null && progressUrlList.size() > 0) {
                    for (String progressUrl : progressUrlList) {
                        reportExposeUrl(videoMonitor.getMonitor(), progressUrl);
                    }
                }
            }
        }
    }

    /**
     * Same walk as sendVideoStartMonitors, over each monitor's mute URLs.
     */
    @Deprecated
    public static void sendVideoMuteMonitors(List<VideoMonitor> monitorList) {
        if (!enabled) return;
        if (monitorList == null || monitorList.size() == 0) {
            return;
        }
        for (VideoMonitor videoMonitor : monitorList) {
            if (videoMonitor.getTrackMap() != null) {
                List<String> muteUrlList = videoMonitor.getTrackMap().getMuteUrls();
                if (muteUrlList != null && muteUrlList.size() > 0) {
                    for (String muteUrl : muteUrlList) {
                        reportExposeUrl(videoMonitor.getMonitor(), muteUrl);
                    }
                }
            }
        }
    }

    /**
     * Same walk as sendVideoStartMonitors, over each monitor's fullscreen URLs.
     */
    @Deprecated
    public static void sendVideoFullscreenMonitors(List<VideoMonitor> monitorList) {
        if (!enabled) return;
        if (monitorList == null || monitorList.size() == 0) {
            return;
        }
        for (VideoMonitor videoMonitor : monitorList) {
            if (videoMonitor.getTrackMap() != null) {
                List<String> fullscreenUrlList = videoMonitor.getTrackMap().getFullscreenUrls();
                if (fullscreenUrlList != null && fullscreenUrlList.size() > 0) {
                    for (String fullscreenUrl : fullscreenUrlList) {
                        reportExposeUrl(videoMonitor.getMonitor(), fullscreenUrl);
                    }
                }
            }
        }
    }

    /**
     * 设置CPU类型白名单
     *
     * @param flagValue CPU类型位标记 (1: arm, 2: x86, 4: mips)
     */
    public static void setCpuFlag(int flagValue) {
        // Takes effect on the next isCpuSupported call and has no range check. A value of 0 stops
        // every mmaMonitor report, and 7 admits all three families.
        cpuFlag = flagValue;
        AppLog.debug("set cpu flag type:" + cpuFlag);
    }

    /**
     * click事件 报告点击事件
     *
     * @param media 渠道名
     * @param clickUrl 点击地址
     * @param type 请求类型
     */
    public static void reportClick(final String media, String clickUrl, final String type, AdMonitorParam adMonitorParam, OnClickMonitor onClickMonitor) {
        if (!enabled) return;
        // A media name or URL shorter than two characters is dropped without a log, so a
        // one-letter vendor name never dispatches.
        if (media == null || media.length() <= 1 || clickUrl == null || clickUrl.length() <= 1) {
            return;
        }
        AppLog.debug("OnClick : " + media + " : " + clickUrl);
        // Only the exact-case name mmaMonitor goes to Countly, and only when isCpuSupported
        // passes; otherwise the click is dropped with no fallback send. Every other name reaches
        // dispatchMonitor, which matches vendors without regard to case.
        if (media.equals("mmaMonitor")) {
            // mma monitor
            if (isCpuSupported()) {
                Countly.sharedInstance().onClick(clickUrl);
            }
        } else {
            // The click parameters and listener are passed on so the callback path can read the ad
            // info and report the landing or download URL; referer is null.
            dispatchMonitor(media, clickUrl, type, null, adMonitorParam,
                    onClickMonitor);
        }
    }

    /**
     * 报告点击事件
     *
     * @param monitorList 监测url列表
     */
    public static void reportClicks(List<Monitor> monitorList, AdMonitorParam adMonitorParam, OnClickMonitor onClickMonitor) {
        if (!enabled) return;
        if (monitorList == null || monitorList.size() == 0) {
            return;
        }
        // Each entry is sent with type click. That type selects the click macros, and under the
        // callback strategy it also selects the redirect or download handling in dispatchMonitor.
        for (Monitor monitor : monitorList) {
            reportClick(monitor.monitor, monitor.monitorClickUrl, "click", adMonitorParam, onClickMonitor);
        }
    }

    /**
     * 报告展现事件
     *
     * @param media 渠道名
     * @param exposeUrl 展现地址
     */
    public static void reportExpose(final String media, String exposeUrl, String type) {
        if (!enabled) return;
        if (media == null || media.length() <= 1 || exposeUrl == null || exposeUrl.length() <= 1) {
            return;
        }
        AppLog.debug("OnExpose : " + media + " : " + exposeUrl);
        if (media.equals("mmaMonitor")) {
            // mma ad
            if (isCpuSupported()) {
                // Same CPU gate as clicks: an ABI outside cpuFlag drops the exposure without
                // sending anything.
                Countly.sharedInstance().onExpose(exposeUrl);
            }
        } else {
            // Non-mma vendors carry no click data or listener here. The type then decides in
            // dispatchMonitor between one unretried send (null) and the retry or callback path
            // (expose).
            sendMonitorUrl(media, exposeUrl, type);
        }
    }

    /**
     * 报告展现事件
     *
     * @param monitorList 监测url列表
     */
    public static void reportExposes(List<Monitor> monitorList) {
        if (!enabled) return;
        if (monitorList == null || monitorList.size() == 0) {
            return;
        }
        for (Monitor monitor : monitorList) {
            // Uses each monitor's show URL, with the type expose.
            reportExpose(monitor.monitor, monitor.monitorShowUrl, "expose");
        }
    }

    protected static boolean isCpuSupported() {
        // Maps the ABI string to one bit, testing arm before x86 and mips, so arm64-v8a gives 1
        // and x86_64 gives 2. An ABI matching none keeps 1 and is treated as arm, and a null ABI
        // throws inside the try and also keeps 1. Example: with cpuFlag 1, x86_64 gives 2 & 1 = 0,
        // so the report is skipped.
        int cpuType = 1;
        try {
            String abi = cpuAbi;
            if (abi.contains("arm")) {
                cpuType = 1;
            } else if (abi.contains("x86")) {
                cpuType = 2;
            } else if (abi.contains("mips")) {
                cpuType = 4;
            }
        } catch (Exception ignore) {
        }
        return ((cpuType & cpuFlag) != 0);
    }

    /**
     * 报告展现事件, 不指定请求类型
     *
     * @param media 渠道名
     * @param exposeUrl 展现地址
     */
    public static void reportExposeUrl(String media, String exposeUrl) {
        // A null type sends a non-mma vendor down the single send without retry in
        // dispatchMonitor.
        reportExpose(media, exposeUrl, null);
    }

     static boolean isRetryPending() {
        // Package-visible read of the shared retryPending flag.
        return retryPending;
    }

    /**
     * One flag for all requests. It is set when a retry requester's onSuccess callback stamps a
     * RetryAd's first-fail time, and cleared by the next onFailure callback from any requester.
     */
    private static boolean retryPending = false;

    private static RetryAdHttpRequester sendRetryRequest(final String showUrl, final RetryAd retryAd,
            final boolean isRedirect, final int retryLimit, final int retryCount) {
        // Builds a requester for showUrl but does not start it, so callers must execute the
        // result. Its response callback recurses through this method. A 301 or 302 with a Location
        // header starts a new request to that address while hasRetryLimit holds, and httpCode -1
        // resends the same URL while hasRetryCount holds. Each follow-up reuses the same RetryAd
        // and isRedirect value and gets fresh callbacks.
        final RetryAdHttpRequester retryAdHttpRequester = new RetryAdHttpRequester(showUrl, retryAd,
                isRedirect, retryLimit, retryCount, new RetryAdHttpRequester.RequestCompleteListener() {
            @Override
            public void onFailure(RetryAd retryAd, boolean isRedirect) {
                if (!isRedirect) {
                    TextUtils.isEmpty(retryAd.getFirstFailTimestamp());
                }
                if (isRetryPending()) {
                    retryPending = false;
                }
                AppLog.debug("onRequestSuccess: " + retryAd + " redirect:" + isRedirect);
            }

            @Override
            public void onSuccess(RetryAd retryAd) {
                // The timestamp is written only while empty, so repeated callbacks for the same
                // RetryAd keep the first time and set retryPending only on the first.
                if (TextUtils.isEmpty(retryAd.getFirstFailTimestamp())) {
                    retryAd.setFirstFailTimestamp("" + System.currentTimeMillis());
                    retryPending = true;
                }
                AppLog.debug("onRequestFailure: " + retryAd);
            }
        });

        retryAdHttpRequester.setResponseCallback(new AbstractAdRequester.OnResponseCallback() {
            @Override
            public void onResponse(int httpCode, String responseContent,
                    Map<String, String> headerMap) {
                // Both 301 and 302 count as a redirect. Other status codes end the chain with no
                // further send.
                if (httpCode == HttpURLConnection.HTTP_MOVED_TEMP
                        || httpCode == HttpURLConnection.HTTP_MOVED_PERM) {
                    // 有跳转
                    if (headerMap != null && headerMap.size() > 0) {
                        Iterator<Map.Entry<String, String>> it = headerMap.entrySet().iterator();
                        while (it.hasNext()) {
                            Map.Entry<String, String> entry = it.next();
                            // Header names are compared ignoring case, and only the first Location
                            // entry is followed because of the break below.
                            if ("Location".equalsIgnoreCase(entry.getKey())) {
                                // 获取最终的地址并进行最后一次url发送
                                final String url = entry.getValue();
                                if (retryAdHttpRequester.hasRetryLimit()) {
                                    // The new request's limit is the value decrementRetryLimit
                                    // returns, while the retry count is carried over unchanged, so
                                    // redirect hops and error resends are counted separately.
                                    RetryAdHttpRequester requester = sendRetryRequest(url,
                                            retryAd, isRedirect,
                                            retryAdHttpRequester.decrementRetryLimit(),
                                            retryAdHttpRequester.getRetryCount());
                                    // Runs at once with no listener; results come only through the
                                    // callbacks set up in the recursive call.
                                    requester.execute((IAdResponseListener) null);
                                }
                                break;
                            }
                        }
                    }
                } else if (httpCode == -1) {
                    // -1 lies outside the HTTP status range and is the only non-redirect code that
                    // triggers a resend.
                    if (retryAdHttpRequester.hasRetryCount()) {
                        RetryAdHttpRequester requester = sendRetryRequest(showUrl, retryAd,
                                isRedirect, retryAdHttpRequester.getRetryLimit(),
                                retryAdHttpRequester.getRetryCount());
                        // The count is reduced on the new requester before it runs. With the count
                        // 1 from dispatchMonitor, whether a further -1 resends again depends on
                        // how hasRetryCount reads the reduced value.
                        requester.decrementRetryCount();
                        requester.execute((IAdResponseListener) null);
                    }
                }
            }
        });

        // Every follow-up is built through this method too, so each one also sends the User-Agent.
        retryAdHttpRequester.setSendUserAgent(true);
        return retryAdHttpRequester;
    }

    /**
     * 分发URL到各监测商
     *
     * @param url 链接
     */
    public static void sendMonitorUrl(String media, String url, String requestType) {
        // Same path as dispatchMonitor with no referer, click data or listener. So when the
        // callback strategy applies, a click sent this way is rejected for lacking a valid ad.
        dispatchMonitor(media, url, requestType, null, null, null);
    }

    public static void dispatchMonitor(String media, String url, String requestType, String referer, AdMonitorParam adMonitorParam, OnClickMonitor onClickMonitor) {
        // Works in two stages: vendor macros are filled first, then one send is chosen. An empty
        // or null media name or URL returns before anything is sent.
        if (Tools.isEmpty(media) || Tools.isEmpty(url)) {
            return;
        }

        // check placeholder
        String checkUrl = url;
        // Vendor names match ignoring case, and any unlisted vendor sends its URL unchanged.
        if (media.equalsIgnoreCase("admaster")) {
            checkUrl = replaceAdmasterParams(url);
        } else if (media.equalsIgnoreCase("neteasy")) {
            checkUrl = replaceNeteasyParams(url);
        } else if (media.equalsIgnoreCase("miaozhen")) {
            checkUrl = replaceMiaozhenParams(url);
        } else if (media.equalsIgnoreCase("ytg.inter")) {
            checkUrl = replaceYtgParams(url);
        } else if (media.equalsIgnoreCase("ali")) {
            checkUrl = replaceAliParams(url);
        } else if (media.equalsIgnoreCase("adx.inter")) {
            checkUrl = replaceAdxParams(url);
        } else if (media.equalsIgnoreCase("inmobi")) {
            checkUrl = replaceInmobiParams(url);
        } else if (media.equalsIgnoreCase("gdt")) {
            checkUrl = replaceGdtParams(url, requestType, adMonitorParam);
        } else if (media.equalsIgnoreCase("lofter")) {
            checkUrl = replaceLofterParams(url, requestType, adMonitorParam);
        } else if (media.equalsIgnoreCase("media_163")) {
            //目前和lofter的宏一样
            checkUrl = replaceLofterParams(url, requestType, adMonitorParam);
        } else {
            checkUrl = url;
        }

        // No type, as from reportExposeUrl and the video methods, means fire once with no response
        // handling and no retry.
        if (TextUtils.isEmpty(requestType)) {
            FBHttpRequester req = new FBHttpRequester(checkUrl);
            req.setSendUserAgent(true);
            req.execute((IAdResponseListener) null);
        } else {
            // IAdStrategy.DEFAULT decides whether this vendor uses the callback requester. That
            // branch handles only click and expose, and any other type sends nothing in it.
            if (IAdStrategy.DEFAULT.isCallbackStrategy(media, adMonitorParam)) {
                if ("click".equalsIgnoreCase(requestType)) {
                    // A click needs a valid AdInfo to choose between open and download handling;
                    // without one, nothing is sent and the case is only logged.
                    if (adMonitorParam == null || !adMonitorParam.hasValidAdInfo()) {
                        AdOlderLog.log("GDT doOthers", "invalid adMonitorParam");
                        return;
                    }

                    final AdInfo adInfo = adMonitorParam.getAdInfo();
                    // The second argument seeds the limit checked by hasRetryLimit in the
                    // callback. Each resend there decrements it and re-executes this same
                    // requester.
                    final WithCallbackRetryAdHttpRequester withCallbackRetryAdHttpRequester = new WithCallbackRetryAdHttpRequester(checkUrl, 1);
                    withCallbackRetryAdHttpRequester.setResponseCallback(new AbstractAdRequester.OnResponseCallback() {

                        @Override
                        public void onResponse(int httpCode, String responseContent, Map<String, String> headerMap) {
                            AdOlderLog.log("GDT doOthers", "click url, type: " + requestType + ", httpCode: "
                                    + httpCode + ", response: " + responseContent);
                            // Open-type ads expect a 302 whose Location is the landing page. A
                            // 301, a 200 or any other code is treated as a failed send and retried
                            // while the limit allows.
                            if (adInfo.isOpenType()) {
                                if (httpCode == HttpURLConnection.HTTP_MOVED_TEMP) {
                                    // 有跳转
                                    AdOlderLog.log("GDT doOthers", "click url(open) success");
                                    if (headerMap != null && headerMap.size() > 0) {
                                        Iterator<Map.Entry<String, String>> it =
                                                headerMap.entrySet().iterator();
                                        while (it.hasNext()) {
                                            Map.Entry<String, String> entry = it.next();
                                            // There is no break here, so every header whose name
                                            // matches Location ignoring case is handled.
                                            if ("Location".equalsIgnoreCase(entry.getKey())) {
                                                final String url = entry.getValue();
                                                // With a convert key, an empty conversion param is
                                                // stored first for the ad id. That way one exists
                                                // even when the URL has no qz_gdt query or fails to
                                                // parse; a qz_gdt value found in the query is then
                                                // stored for the same id.
                                                if (!TextUtils.isEmpty(adInfo.getConvertKey())) {
                                                    ConvertController.putConvertParam(adInfo.getId(), new MonitorConvertParam(null));
                                                    try {
                                                        Map<String, String> queries = SdkUtil.parseQuery(new URL(url).getQuery());
                                                        if (queries.containsKey("qz_gdt")) {
                                                            ConvertController.putConvertParam(adInfo.getId(), new MonitorConvertParam(queries.get("qz_gdt")));
                                                        }
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                                if (onClickMonitor != null) {
                                                    // Type 1 marks a landing-page URL taken from the
                                                    // redirect.
                                                    onClickMonitor.onClicked(url, 1, adInfo.getConvertKey(), media);
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    if (withCallbackRetryAdHttpRequester.hasRetryLimit()) {
                                        withCallbackRetryAdHttpRequester.decrementRetryLimit();
                                        withCallbackRetryAdHttpRequester.execute((IAdResponseListener) null);
                                    }
                                }
                            } else if (adInfo.isDownloadType()) {
                                // Download-type ads expect a 200 with JSON whose ret is 0 and
                                // whose data holds dstlink and clickid. Non-JSON, a missing field
                                // or a nonzero ret ends here without a retry; only non-200 codes
                                // retry.
                                if (httpCode == HttpURLConnection.HTTP_OK) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(responseContent);
                                        int ret = jsonObject.getInt("ret");
                                        if (ret == 0) {
                                            AdOlderLog.log("GDT doOthers", "click url(download) success");
                                            JSONObject dataObject = jsonObject.getJSONObject("data");
                                            String downloadUrl = dataObject.getString("dstlink");
                                            String clickid = dataObject.getString("clickid");
                                            // The click id is stored as the conversion param only
                                            // when a download convert key is set. onClicked still
                                            // receives type 2, the dstlink URL and getConvertKey.
                                            if (!TextUtils.isEmpty(adInfo.getDownloadConvertKey())) {
                                                ConvertController.putConvertParam(adInfo.getId(), new MonitorConvertParam(clickid));
                                            }
                                            if (onClickMonitor != null) {
                                                onClickMonitor.onClicked(downloadUrl, 2, adInfo.getConvertKey(), media);
                                            }
                                        }
                                    } catch (Exception e) {
                                        AdOlderLog.log("GDT doOthers", "click url(download) exception: " + e);
                                    }
                                } else {
                                    if (withCallbackRetryAdHttpRequester.hasRetryLimit()) {
                                        withCallbackRetryAdHttpRequester.decrementRetryLimit();
                                        withCallbackRetryAdHttpRequester.execute((IAdResponseListener) null);
                                    }
                                }
                            }
                        }

                    });

                    withCallbackRetryAdHttpRequester.setSendUserAgent(true);
                    // Sends the first attempt; any later send comes only from the callback's retry
                    // branches.
                    withCallbackRetryAdHttpRequester.execute((IAdResponseListener) null);
                } else if ("expose".equalsIgnoreCase(requestType)) {
                    // Same requester setup as for clicks, but no AdInfo is needed. A 200 is only
                    // logged, whatever ret holds, and any other code retries while the limit
                    // allows.
                    final WithCallbackRetryAdHttpRequester withCallbackRetryAdHttpRequester = new WithCallbackRetryAdHttpRequester(checkUrl, 1);
                    withCallbackRetryAdHttpRequester.setResponseCallback(new AbstractAdRequester.OnResponseCallback() {

                        @Override
                        public void onResponse(int httpCode, String responseContent, Map<String, String> headerMap) {
                            AdOlderLog.log("GDT doOthers", "expose url, type: " + requestType + ", httpCode: "
                                    + httpCode + ", response: " + responseContent);
                            if (httpCode == HttpURLConnection.HTTP_OK) {
                                try {
                                    JSONObject jsonObject = new JSONObject(responseContent);
                                    int ret = jsonObject.getInt("ret");
                                    if (ret == 0) {
                                        AdOlderLog.log("GDT doOthers", "expose url success");
                                    }
                                } catch (Exception e) {
                                    AdOlderLog.log("GDT doOthers", "expose url exception: " + e);
                                }
                            } else {
                                if (withCallbackRetryAdHttpRequester.hasRetryLimit()) {
                                    withCallbackRetryAdHttpRequester.decrementRetryLimit();
                                    withCallbackRetryAdHttpRequester.execute((IAdResponseListener) null);
                                }
                            }
                        }

                    });

                    withCallbackRetryAdHttpRequester.setSendUserAgent(true);
                    withCallbackRetryAdHttpRequester.execute((IAdResponseListener) null);
                }
            } else {
                if (media.equalsIgnoreCase("media_163")
                        || media.equals("wangmai")
                        || media.equals("lofter")) {
                    // The limit 5 bounds redirect hops followed in sendRetryRequest, and the count
                    // 1 bounds resends on -1. The RetryAd records vendor, filled URL, type and
                    // referer for the callbacks.
                    RetryAdHttpRequester retryAdHttpRequester = sendRetryRequest(checkUrl, new RetryAd(media,
                            checkUrl, requestType, referer), false, 5, 1);
                    retryAdHttpRequester.execute((IAdResponseListener) null);
                } else {
                    RetryAdHttpRequester retryAdHttpRequester = sendRetryRequest(checkUrl, new RetryAd(media,
                            checkUrl, requestType, referer), false, 5, 1);
                    retryAdHttpRequester.execute((IAdResponseListener) null);
                }
            }

        }
    }

    public static Map<String, String> buildDeviceParams(Context context) {
        // Collects raw device values under MMA macro names. MAC loses its colons and is
        // upper-cased, so aa:bb:cc:dd:ee:ff becomes AABBCCDDEEFF, and the key is left out when no
        // MAC is available.
        Map<String, String> stringStringMap = new HashMap<>();
        stringStringMap.put("LBS", LocationUtil.getInstance(context).getLocation());
        String mac = DeviceInfo.getReservedValue4();
        if (mac != null)
            stringStringMap.put("MAC", mac.replaceAll(":", "").toUpperCase());
        stringStringMap.put("ANDROIDID", DeviceInfoUtil.getAndroidId(context));
        stringStringMap.put("OSVS", DeviceInfoUtil.getOSVersion());
        stringStringMap.put("TERM", DeviceInfoUtil.getDevice());
        // WIFI is 1 or 0, OS is the constant 0, and SDKVS is a fixed version string rather than a
        // value read from the device.
        stringStringMap.put("WIFI", DeviceInfoUtil.isWifi(context) ? "1" : "0");
        stringStringMap.put("ANAME", DeviceInfoUtil.getAppName(context));
        stringStringMap.put("AKEY", DeviceInfoUtil.getPackageName(context));
        stringStringMap.put("OS", "0");
        stringStringMap.put("SCWH", DeviceInfoUtil.getResolution(context));
        stringStringMap.put("IMEI", DeviceInfo.getReservedValue2());
        stringStringMap.put("SDKVS", "1.3.1");

        stringStringMap.put("AAID", Reflection.getPlayAdId(context));

        // The same map object is also returned. Later edits by buildHashedParams and the replace
        // methods, such as MD5 values and vendor keys, therefore show in
        // DeviceInfoUtil.deviceParams too.
        DeviceInfoUtil.deviceParams = stringStringMap;

        return stringStringMap;
    }

    public static Map<String, String> buildAdParams() {
        // Gathers request-level device values from DeviceInfo using the context held by AdManager.
        // An exception from any getter stops the filling, and the keys added so far are returned,
        // so callers may get a partial map.
        Map<String, String> params = new HashMap<>();
        try {
            Context context = AdManager.getInstance().getContext();

            params.put("MAC1", DeviceInfo.getReservedValue4());
            params.put("ANDROIDID1", DeviceInfo.getAndroidId(context));

            params.put("IP", DeviceInfo.getIpAddress());

            params.put("NWS", DeviceInfo.isWifiConnectedSafely(context) ? "wifi" : "wwan");
            params.put("DEVICEID", DeviceInfo.getReservedValue1());
            params.put("OAID", DeviceInfo.getOaid());
            params.put("VAID", DeviceInfo.getVaid());
            params.put("AAID", DeviceInfo.getAaid());
            params.put("CARRIER", "" + DeviceInfo.getSimOperatorCodeV4());
            params.put("NET_TYPE", DeviceInfo.getNetworkTypeCode());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return params;
    }

    public static Map<String, String> buildHashedParams(Context context) {
        // Starts from buildDeviceParams, or from an empty map if that throws. It then puts MAC
        // (when non-empty) and IMEI again from DeviceInfo so they exist even after such a failure.
        Map<String, String> paramsMap = new HashMap<>();
        try {
            paramsMap = buildDeviceParams(context);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 对imei, mac进行md5
        String mac = DeviceInfo.getReservedValue4();
        if (!TextUtils.isEmpty(mac)) {
            paramsMap.remove("MAC");
            paramsMap.put("MAC", mac.replaceAll(":", "").toUpperCase());
        }
        paramsMap.put("IMEI", DeviceInfo.getReservedValue2());

        String[] hashKeys = new String[]{
                "MAC",
                "IMEI",

        };
        // Only MAC and IMEI are hashed, and only when non-empty. Example: aa:bb:cc:dd:ee:ff
        // becomes AABBCCDDEEFF and then its MD5. An empty IMEI stays as it is, and every other key
        // stays raw.
        for (String key : hashKeys) {
            String value = paramsMap.get(key);
            if (!TextUtils.isEmpty(value)) {
                paramsMap.put(key, CommonUtil.md5(value));
            }
        }

        return paramsMap;
    }

    // =========================================================================
    // ADMASTER
    // =========================================================================
    public static String replaceAdmasterParams(String url) {
        // Fills placeholders of the form __KEY__, matched ignoring case through the inline (?i)
        // flag, so __imei__ and __IMEI__ both take the IMEI value. Each value goes through
        // Uri.encode, which leaves no dollar sign or backslash for replaceAll to read as a group
        // reference. Any exception stops the loop and returns the URL as filled so far, since url
        // is reassigned after each key.
        try {
            Context context = AdManager.getInstance().getContext();
            Map<String, String> paramsMap = buildHashedParams(context);
            // 特殊处理
            paramsMap.put("DUID", "");
            paramsMap.put("OUID", "");
            paramsMap.put("IDFA", "");
            paramsMap.put("IDFAmd5", "");
            paramsMap.put("TS", "");
            paramsMap.put("ANAME", "");
            paramsMap.put("IP", DeviceInfo.getIpAddress());

            // 宏转化
            SdkUtil.convertMacros(paramsMap);

            Iterator<String> macroIt = paramsMap.keySet().iterator();
            while (macroIt.hasNext()) {
                String key = macroIt.next();
                String value = paramsMap.get(key);
                String matchKey = "__(?i)" + key + "__";
                url = url.replaceAll(matchKey, Uri.encode(value));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return url;
    }

    // =========================================================================
    // ADX
    // =========================================================================
    public static String replaceAdxParams(String url) {
        try {
            Context context = AdManager.getInstance().getContext();
            Map<String, String> paramsMap = buildHashedParams(context);
            // ANDROIDID1 gets the raw Android id, and MAC1 gets the MAC upper-cased with colons
            // kept. Then ANDROIDID, from buildDeviceParams, and MAC1 are replaced by their MD5,
            // while ANDROIDID1 stays raw. Example: aa:bb:cc:dd:ee:ff becomes AA:BB:CC:DD:EE:FF
            // before hashing, so MAC1's hash differs from the colon-free MAC hash.
            paramsMap.put("ANDROIDID1", DeviceInfo.getAndroidId(context));
            paramsMap.put("MAC1", DeviceInfo.getReservedValue4() != null ? DeviceInfo.getReservedValue4().toUpperCase() : "");

            String[] hashKeys = new String[]{
                    "ANDROIDID",
                    "MAC1",
            };
            for (String key : hashKeys) {
                String value = paramsMap.get(key);
                if (!TextUtils.isEmpty(value)) {
                    paramsMap.put(key, CommonUtil.md5(value));
                }
            }

            // 宏转化
            SdkUtil.convertMacros(paramsMap);
            Iterator<String> macroIt = paramsMap.keySet().iterator();
            while (macroIt.hasNext()) {
                String key = macroIt.next();
                String value = paramsMap.get(key);
                String matchKey = "__(?i)" + key + "__";
                url = url.replaceAll(matchKey, Uri.encode(value));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return url;
    }


    // =========================================================================
    // ALI
    // =========================================================================
    public static String replaceAliParams(String url) {
        try {
            Context context = AdManager.getInstance().getContext();
            Map<String, String> paramsMap = buildHashedParams(context);
            // ANDROIDID is overwritten with DeviceInfo's id and left unhashed, unlike MAC and
            // IMEI.
            paramsMap.put("ANDROIDID", DeviceInfo.getAndroidId(context));

            // 宏转换
            SdkUtil.convertMacros(paramsMap);
            Iterator<String> macroIt = paramsMap.keySet().iterator();
            while (macroIt.hasNext()) {
                String key = macroIt.next();
                String value = paramsMap.get(key);
                String matchKey = "__(?i)" + key + "__";
                url = url.replaceAll(matchKey, Uri.encode(value));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return url;
    }

    // =========================================================================
    // NETEASE
    // =========================================================================
    public static String replaceNeteasyParams(String url) {
        try {
            Context context = AdManager.getInstance().getContext();
            // Builds its own map with only NWS and TIMESTAMP, in milliseconds, using no device
            // params and no convertMacros step.
            Map<String, String> paramsMap = new HashMap<String, String>();

            paramsMap.put("NWS", DeviceInfo.isWifiConnectedSafely(context) ? "wifi" : "wwan");
            paramsMap.put("TIMESTAMP", "" + System.currentTimeMillis());

            Iterator<String> macroIt = paramsMap.keySet().iterator();
            while (macroIt.hasNext()) {
                String key = macroIt.next();
                String value = paramsMap.get(key);
                String matchKey = "__(?i)" + key + "__";
                url = url.replaceAll(matchKey, Uri.encode(value));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return url;
    }

    // =========================================================================
    // GDT
    // =========================================================================
    public static String replaceGdtParams(String url, String type, AdMonitorParam adMonitorParam) {
        try {
            Context context = AdManager.getInstance().getContext();
            Map<String, String> paramsMap = buildHashedParams(context);

            // Click sends only: WIDTH carries the click type, HEIGHT the click source, and DOWN_X,
            // DOWN_Y, UP_X and UP_Y the touch points, each 0 when no param is given. For other
            // types these keys are absent, so this map does not fill their macros.
            if ("click".equalsIgnoreCase(type)) {
                paramsMap.put("WIDTH", adMonitorParam != null ? "" + adMonitorParam.getClickType() : "0");
                paramsMap.put("HEIGHT", adMonitorParam != null ? "" + adMonitorParam.getClickSource() : "0");
                paramsMap.put("DOWN_X", adMonitorParam != null ? "" + adMonitorParam.getDownX() : "0");
                paramsMap.put("DOWN_Y", adMonitorParam != null ? "" + adMonitorParam.getDownY() : "0");
                paramsMap.put("UP_X", adMonitorParam != null ? "" + adMonitorParam.getUpX() : "0");
                paramsMap.put("UP_Y", adMonitorParam != null ? "" + adMonitorParam.getUpY() : "0");
            }

            SdkUtil.convertMacros(paramsMap);
            Iterator<String> macroIt = paramsMap.keySet().iterator();
            while (macroIt.hasNext()) {
                String key = macroIt.next();
                String value = paramsMap.get(key);
                String matchKey = "__(?i)" + key + "__";
                url = url.replaceAll(matchKey, Uri.encode(value));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return url;
    }

    // =========================================================================
    // INMOBI
    // =========================================================================
    public static String replaceInmobiParams(String url) {
        try {
            // Uses the form $TS, without underscores, and matches case-sensitively; the backslash
            // escapes the dollar sign for the regex. A longer token starting with $TS, such as
            // $TSX, also has its first three characters replaced by the milliseconds value.
            Map<String, String> paramsMap = new HashMap<String, String>();
            paramsMap.put("TS", "" + System.currentTimeMillis());

            Iterator<String> macroIt = paramsMap.keySet().iterator();
            while (macroIt.hasNext()) {
                String key = macroIt.next();
                String value = paramsMap.get(key);
                String matchKey = "\\$" + key;

                url = url.replaceAll(matchKey, Uri.encode(value));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return url;
    }

    public static String getVendorName(int platformId) {
        // The platform id is not read, so every id maps to lofter.
        return "lofter";
    }

    /** The vendor of an ad's tracking url; the SDK's convert reports all go to lofter's. */
    public static String getVendorName(String trackingUrl) {
        return "lofter";
    }

    public static String getSourceName(int platformId) {
        // Source and vendor names are the same value here.
        return getVendorName(platformId);
    }

    // =========================================================================
    // LOFTER
    // =========================================================================
    public static String replaceLofterParams(String url, String type, AdMonitorParam adMonitorParam) {
        // Same fill without conversion data, so no LOFTER_DURATION value is put into the map.
        return replaceLofterParamsWithData(url, type, adMonitorParam, null);
    }

    public static String replaceLofterParamsWithData(String url, String type, AdMonitorParam adMonitorParam,
            ConvertData convertData) {
        try {
            // Uses only LOFTER_-prefixed keys and no device params. Time in milliseconds and IP
            // are always set. Click type, click source and touch points are set on clicks only, as
            // 0 without a param, and the duration is set only when convertData is given.
            Map<String, String> paramsMap = new HashMap<>();

            paramsMap.put("LOFTER_TIME", "" + System.currentTimeMillis());
            paramsMap.put("LOFTER_IP", DeviceInfo.getIpAddress());
            if ("click".equalsIgnoreCase(type)) {
                paramsMap.put("LOFTER_WIDTH", adMonitorParam != null ? "" + adMonitorParam.getClickType() : "0");
                paramsMap.put("LOFTER_HEIGHT", adMonitorParam != null ? "" + adMonitorParam.getClickSource() : "0");
                paramsMap.put("LOFTER_DOWN_X", adMonitorParam != null ? "" + adMonitorParam.getDownX() : "0");
                paramsMap.put("LOFTER_DOWN_Y", adMonitorParam != null ? "" + adMonitorParam.getDownY() : "0");
                paramsMap.put("LOFTER_UP_X", adMonitorParam != null ? "" + adMonitorParam.getUpX() : "0");
                paramsMap.put("LOFTER_UP_Y", adMonitorParam != null ? "" + adMonitorParam.getUpY() : "0");
            }
            if (convertData != null) {
                paramsMap.put("LOFTER_DURATION", "" + convertData.duration);
            }

            SdkUtil.convertMacros(paramsMap);
            Iterator<String> macroIt = paramsMap.keySet().iterator();
            while (macroIt.hasNext()) {
                String key = macroIt.next();
                String value = paramsMap.get(key);
                String matchKey = "__(?i)" + key + "__";
                url = url.replaceAll(matchKey, Uri.encode(value));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return url;
    }

    // =========================================================================
    // MIAOZHEN
    // =========================================================================
    public static String replaceMiaozhenParams(String url) {
        try {
            Context context = AdManager.getInstance().getContext();
            // Blanks several identifiers and adds the raw Android id and MAC as ANDROIDID1 and
            // MAC1 beside the hashed MAC. It also puts the tracking key from AdConfig under APP.
            // AAID is blanked even though buildDeviceParams filled it.
            Map<String, String> paramsMap = buildHashedParams(context);
            // 特殊处理
            paramsMap.put("IP", DeviceInfo.getIpAddress());
            paramsMap.put("IDFA", "");
            paramsMap.put("OPENUDID", "");
            paramsMap.put("ANDROIDID1", DeviceInfo.getAndroidId(context));
            paramsMap.put("MAC1", DeviceInfo.getReservedValue4());
            paramsMap.put("DUID", "");
            paramsMap.put("APP", AdConfig.getTrackingKey());
            paramsMap.put("IESID", "");
            paramsMap.put("DRA", "");
            paramsMap.put("POS", "");
            paramsMap.put("AAID", "");

            SdkUtil.convertMacros(paramsMap);
            Iterator<String> macroIt = paramsMap.keySet().iterator();
            while (macroIt.hasNext()) {
                String key = macroIt.next();
                String value = paramsMap.get(key);
                String matchKey = "__(?i)" + key + "__";
                url = url.replaceAll(matchKey, Uri.encode(value));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return url;
    }

    // =========================================================================
    // YTG
    // =========================================================================
    public static String replaceYtgParams(String url) {
        try {
            Context context = AdManager.getInstance().getContext();
            // Same base as Miaozhen, plus network type, carrier name and current time in
            // milliseconds. OS1 is the constant 1, while OS from buildDeviceParams stays 0.
            Map<String, String> paramsMap = buildHashedParams(context);
            // 特殊处理
            paramsMap.put("IP", DeviceInfo.getIpAddress());
            paramsMap.put("AAID", "");
            paramsMap.put("IDFA", "");
            paramsMap.put("OPENUDID", "");
            paramsMap.put("ANDROIDID1", DeviceInfo.getAndroidId(context));
            paramsMap.put("MAC1", DeviceInfo.getReservedValue4());
            paramsMap.put("DUID", "");
            paramsMap.put("APP", AdConfig.getTrackingKey());
            paramsMap.put("URS", "");
            paramsMap.put("MURS", "");
            paramsMap.put("OS1", "1");
            paramsMap.put("NWS", DeviceInfo.isWifiConnectedSafely(context) ? "wifi" : "wwan");
            paramsMap.put("OP", DeviceInfo.getSimOperatorName(context));
            paramsMap.put("TIME", String.valueOf(System.currentTimeMillis()));

            SdkUtil.convertMacros(paramsMap);
            Iterator<String> macroIt = paramsMap.keySet().iterator();
            while (macroIt.hasNext()) {
                String key = macroIt.next();
                String value = paramsMap.get(key);
                String matchKey = "__(?i)" + key + "__";
                url = url.replaceAll(matchKey, Uri.encode(value));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return url;
    }
    /**
     * Receives the outcome of a callback-strategy click. Type 1 comes with the redirect Location
     * for open ads, and type 2 with the JSON dstlink for download ads; both carry the ad's convert
     * key and the vendor name given to dispatchMonitor.
     */
    public interface OnClickMonitor {
        void onClicked(String finalUrl, int type, String convertKey, String vendor);
    }
}
