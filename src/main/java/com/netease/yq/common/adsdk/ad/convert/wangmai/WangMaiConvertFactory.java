/*
 * Turns an ad conversion event into third-party tracking calls. The event type selects one of the
 * base factory's URL collectors. The click-ID macro in each collected URL is filled from the
 * parameters ConvertController keeps for the ad. Each URL is then sent by its own retrying HTTP
 * requester. Responses are only logged, apart from a re-send on a non-200 status, and the boolean
 * result depends only on whether a URL list was collected.
 */
package com.netease.yq.common.adsdk.ad.convert.wangmai;

import com.netease.yq.common.adsdk.ad.net.IAdResponseListener;
import android.text.TextUtils;

import com.netease.yq.common.adsdk.ad.AdInfo;
import com.netease.yq.common.adsdk.ad.convert.BaseConvertFactory;
import com.netease.yq.common.adsdk.ad.convert.ConvertData;
import com.netease.yq.common.adsdk.ad.convert.ConvertType;
import com.netease.yq.common.adsdk.ad.convert.MonitorConvertParam;
import com.netease.yq.common.adsdk.ad.convert.gdt.ConvertController;
import com.netease.yq.common.adsdk.ad.net.AbstractAdRequester;
import com.netease.yq.common.adsdk.ad.net.WithCallbackRetryAdHttpRequester;
import com.netease.yq.common.adsdk.ad.tool.AdOlderLog;

import java.util.List;
import java.util.Map;

@Deprecated
public class WangMaiConvertFactory extends BaseConvertFactory {


    /**
     * Returns true whenever the chosen collector gives a non-null list, even an empty one, and
     * whatever the HTTP results are. Unlisted types, DEEPLINK_OPEN_END among them, leave the list
     * null and return false.
     */
    @Override
    public boolean convert(AdInfo adInfo, ConvertType convertType, ConvertData convertData, String convertName) {

        List<String> convertUrls = null;
        // DEEPLINK_OPEN_END 以及未列出的转化类型不上报
        if (convertType == ConvertType.DEEPLINK_OPEN_START) {
            convertUrls = collectDeeplinkTryUrls(adInfo, convertName);
        } else if (convertType == ConvertType.DEEPLINK_OPEN_SUCCESS) {
            convertUrls = collectDeeplinkSuccessUrls(adInfo, convertName);
        } else if (convertType == ConvertType.DEEPLINK_OPEN_FAIL) {
            convertUrls = collectDeeplinkFailUrls(adInfo, convertName);
        } else if (convertType == ConvertType.DOWNLOAD_START) {
            convertUrls = collectDownloadStartUrls(adInfo, convertName);
        } else if (convertType == ConvertType.DOWNLOAD_END) {
            convertUrls = collectDownloadEndUrls(adInfo, convertName);
        } else if (convertType == ConvertType.DOWNLOAD_APP_EXIST) {
            convertUrls = collectAppExistUrls(adInfo, convertName);
        } else if (convertType == ConvertType.INSTALL_START) {
            convertUrls = collectInstallStartUrls(adInfo, convertName);
        } else if (convertType == ConvertType.INSTALL_END) {
            convertUrls = collectInstallEndUrls(adInfo, convertName);
        } else if (convertType == ConvertType.CLOSE_AD) {
            convertUrls = collectCloseTrackUrls(adInfo, convertName);
        }
        if (convertUrls != null) {
            for (String convertUrl : convertUrls) {
                MonitorConvertParam monitorConvertParam;
                // 用已记录的点击ID替换链接中的CLICKID宏
                if (convertUrl.contains("clickid=CLICKID") &&
                        ((monitorConvertParam = ConvertController.getConvertParam(adInfo.getAdId())) != null) &&
                        !TextUtils.isEmpty(monitorConvertParam.getClickId())) {
                    // String.replace swaps every occurrence, so "a?clickid=CLICKID" with a stored
                    // click ID of "42" becomes "a?clickid=42". Without a stored non-empty ID, the
                    // macro is sent unchanged.
                    convertUrl = convertUrl.replace("clickid=CLICKID", "clickid=" + monitorConvertParam.getClickId());
                }

                // A fresh requester is made for each URL with a retry limit of 1. The callback
                // below reuses this same instance for the re-send, which is why it is final.
                final WithCallbackRetryAdHttpRequester requester = new WithCallbackRetryAdHttpRequester(convertUrl, 1);
                requester.setResponseCallback(new AbstractAdRequester.OnResponseCallback() {
                    @Override
                    public void onResponse(int status, String content, Map<String, String> headers) {
                        AdOlderLog.log("WangMaiConvertFactory", "convert url, httpCode: " + status + ", response: " + content);
                        // Any non-200 status triggers a re-send while hasRetryLimit() holds.
                        // Decrementing before execute lowers the limit that the re-sent call's own
                        // callback will check.
                        if (status != 200) {
                            if (requester.hasRetryLimit()) {
                                requester.decrementRetryLimit();
                                requester.execute((IAdResponseListener) null);
                            }
                        }
                    }
                });
                // The flag is set on the shared requester before the first execute, so both the
                // first send and any re-send go out with the user agent enabled.
                requester.setSendUserAgent(true);
                requester.execute((IAdResponseListener) null);
            }
            return true;
        }

        return false;
    }
}
