/*
 * Obtains an ad's destination link on click, either through adInfo.onClick on the click monitor
 * URL or, for one ad source, by requesting the action URL and reading the link from its JSON
 * reply. shouldExtractDstLink is true when either strategy check holds. extractDstLink tests the
 * monitor-URL check first, so that path wins when both hold. The link reaches the caller only
 * through the OnClickMonitor callback, and the landing-page path also stores the returned click id
 * as the ad's conversion parameter.
 */
package com.netease.ad;

import com.netease.ad.convert.MonitorConvertParam;
import com.netease.ad.convert.gdt.ConvertController;
import com.netease.ad.document.AdMonitorParam;
import com.netease.ad.document.MMATracking;
import com.netease.ad.net.AbstractAdRequester;
import com.netease.ad.net.WithCallbackRetryAdHttpRequester;
import com.netease.ad.tool.AdLog;

import java.util.Map;

import org.json.JSONObject;

public class AdInfoHelper {
    public static boolean shouldReplaceUrlParamForLandingUrl(AdInfo adInfo){
        return IAdStrategy.impl.shouldReplaceUrlParamForLandingUrl(adInfo);
    }

    public static boolean shouldExtractDstLink(AdInfo adInfo){
        return  IAdStrategy.impl.shouldExtractDstLinkFromMonitorUrl(adInfo) ||
                IAdStrategy.impl.shouldExtractDstLinkFromLandingPage(adInfo);
    }

    /**
     * Returns at once; any result arrives later through onClickMonitor. If landing-page extraction
     * is allowed but the ad comes from another source, nothing is requested and the callback is
     * never invoked.
     */
    public static void extractDstLink(final AdInfo adInfo, final AdMonitorParam adMonitorParam, final MMATracking.OnClickMonitor onClickMonitor){
        if(IAdStrategy.impl.shouldExtractDstLinkFromMonitorUrl(adInfo)){
            adInfo.onClick(false, adMonitorParam, onClickMonitor);
        }else if(IAdStrategy.impl.shouldExtractDstLinkFromLandingPage(adInfo)){
            if(adInfo.getAdSource() == AdInfo.AD_SOURCE_WANGMAI){
                // The action URL is rewritten with the click parameters before it is requested.
                String realUrl = MMATracking.replaceLofterURL(adInfo.getActionUrl(), "click", adMonitorParam);
                // The second argument sets the retry budget, which the callback checks with
                // hasRetryBalance before re-sending.
                final WithCallbackRetryAdHttpRequester requester = new WithCallbackRetryAdHttpRequester(realUrl, 1);
                AbstractAdRequester.OnResponseCallback responseCallback = new AbstractAdRequester.OnResponseCallback() {
                    public void onResponse(int code, String body, Map<String, String> headers) {
                        AdLog.log("WangMai extractDstLink", "onResponse httpCode=" + code);
                        if (code == 200) {
                            try {
                                JSONObject json = new JSONObject(body);
                                // getInt throws when ret is absent or not a number, so such a
                                // reply falls into the catch below and no link is delivered.
                                json.getInt("ret");
                                JSONObject jdata = json.getJSONObject("data");
                                String dstLink = jdata.getString("dstlink");
                                String clickId = jdata.getString("clickid");
                                // The click id is stored under the ad's app-unique id, tying it to
                                // this ad for later conversion reporting.
                                ConvertController.updateConvertParam(adInfo.getAppUniqueAdId(), new MonitorConvertParam(clickId));
                                if (onClickMonitor != null) {
                                    onClickMonitor.onClickResponse(dstLink, 2, adInfo.getDeeplink(), MMATracking.getEventTrackMonitorByAdSource(AdInfo.AD_SOURCE_WANGMAI));
                                }
                            } catch (Exception e) {
                            }
                        } else if (requester.hasRetryBalance()) {
                            // The count is lowered before re-sending the same requester, which
                            // keeps its callback. A non-200 reply to the retry therefore comes
                            // back here, and retrying stops once the balance is spent.
                            requester.decreaseRetryCount();
                            requester.StartRequest(null);
                        }

                    }
                };
                // The callback must be attached before the first StartRequest, or the first reply
                // would go unhandled.
                requester.setOnResponseCallback(responseCallback);
                requester.setReportMonitorUrl(true);
                requester.StartRequest(null);
            }
        }
    }


}
