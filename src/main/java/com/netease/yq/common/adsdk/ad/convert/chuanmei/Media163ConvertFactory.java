/*
 * Sends the tracking URLs for one conversion event. convert picks the base-class collector that
 * matches the event type and, for bid win and bid loss notices, fills price macros into each URL.
 * It then sends every URL through requestWithRedirects with no response listener. Any type that
 * has a branch returns true, even when its list is empty. DEEPLINK_OPEN_END and any type without a
 * branch return false.
 */
package com.netease.yq.common.adsdk.ad.convert.chuanmei;

import com.netease.yq.common.adsdk.ad.net.IAdResponseListener;
import android.text.TextUtils;

import com.netease.yq.common.adsdk.ad.AdInfo;
import com.netease.yq.common.adsdk.ad.AdInfoConvertTools;
import com.netease.yq.common.adsdk.ad.convert.BaseConvertFactory;
import com.netease.yq.common.adsdk.ad.convert.ConvertData;
import com.netease.yq.common.adsdk.ad.convert.ConvertType;
import com.netease.yq.common.adsdk.ad.document.BiddingTracking;
import com.netease.yq.common.adsdk.ad.tool.AdOlderLog;

import java.util.List;

@Deprecated
public class Media163ConvertFactory extends BaseConvertFactory {
    /**
     * The same jsonExtra is passed unchanged to whichever collector is chosen. Only the list that
     * the chosen branch leaves in url decides what is sent and what is returned.
     */
    @Override
    public boolean convert(AdInfo adInfo, ConvertType convertType, ConvertData convertData, String jsonExtra) {

        // Staying null is the signal for "nothing to report". DEEPLINK_OPEN_END keeps it null on
        // purpose through its empty branch, so that event returns false.
        List<String> url = null;
        // Each branch compares enum constants by identity, and the constants are distinct, so at
        // most one branch runs for any call.
        if (convertType == ConvertType.DEEPLINK_OPEN_START) {
            url = collectObjectStartUrls(adInfo, jsonExtra);
        }

        else if (convertType == ConvertType.DEEPLINK_OPEN_END) {
            // 不上报
        }

        else if (convertType == ConvertType.DEEPLINK_OPEN_SUCCESS) {
            url = collectDeeplinkSuccessUrls(adInfo, jsonExtra);
        }

        else if (convertType == ConvertType.DEEPLINK_OPEN_FAIL) {
            url = collectDeeplinkFailUrls(adInfo, jsonExtra);
        }

        else if (convertType == ConvertType.DOWNLOAD_START) {
            url = collectDownloadStartUrls(adInfo, jsonExtra);
        }

        else if (convertType == ConvertType.DOWNLOAD_END) {
            url = collectDownloadEndUrls(adInfo, jsonExtra);
        }

        else if (convertType == ConvertType.DOWNLOAD_APP_EXIST) {
            url = collectAppExistUrls(adInfo, jsonExtra);
        }

        else if (convertType == ConvertType.DOWNLOAD_OPEN) {
            url = collectDownloadOpenUrls(adInfo, jsonExtra);
        }

        else if (convertType == ConvertType.INSTALL_START) {
            url = collectInstallStartUrls(adInfo, jsonExtra);
        }

        else if (convertType == ConvertType.INSTALL_END) {
            url = collectInstallEndUrls(adInfo, jsonExtra);
        }

        else if (convertType == ConvertType.CLOSE_AD) {
            url = collectCloseTrackUrls(adInfo, jsonExtra);
        }

        else if (convertType == ConvertType.CLICK_FORM) {
            url = collectClickFormUrls(adInfo, jsonExtra);
        }

        else if (convertType == ConvertType.DELAY_EXPOSURE) {
            url = collectDelayExposureUrls(adInfo, jsonExtra);
        }

        else if (convertType == ConvertType.BID_WIN) {
            // The bid win URLs are rewritten in place with set, so the list keeps its size and
            // order. Null or empty entries are left untouched and are still sent as they are.
            url = collectBidWinUrls(adInfo, jsonExtra);
            for (int i = 0; i < url.size(); i++) {
                String u = url.get(i);
                if (!TextUtils.isEmpty(u)) {
                    // The bid price and the second price both go through convertPrice before
                    // toString, so the URL receives the converted form rather than the raw stored
                    // BigDecimal.
                    u = BiddingTracking.fillHighestLossMacros(u, AdInfoConvertTools.convertPrice(adInfo.getBidPrice()).toString(), AdInfoConvertTools.convertPrice(adInfo.getSecondPrice()).toString());
                    url.set(i, u);
                }
            }
        }

        else if (convertType == ConvertType.BID_LOSS) {
            // The bid loss URLs follow the same in-place pattern, with fillBidMacros in place of
            // the win macros.
            url = collectBidLossUrls(adInfo, jsonExtra);
            for (int i = 0; i < url.size(); i++) {
                String u = url.get(i);
                if (!TextUtils.isEmpty(u)) {
                    // Adding an empty string turns the winner source and the loss reason into
                    // text, whatever their declared types are.
                    u = BiddingTracking.fillBidMacros(u, AdInfoConvertTools.convertPrice(adInfo.getBidPrice()).toString(), adInfo.getWinnerSource()+"", adInfo.getLossReason()+"");
                    url.set(i, u);
                }
            }
        }

        else if (convertType == ConvertType.DEEPLINK_CHECK_INSTALLED) {
            url = collectCheckInstalledUrls(adInfo, jsonExtra);
        }

        else if (convertType == ConvertType.DEEPLINK_OPEN_FALLBACK) {
            url = collectFallbackUrls(adInfo, jsonExtra);
        }

        else if (convertType == ConvertType.CALL_APP) {
            url = collectCallAppUrls(adInfo, jsonExtra);
        }

        // Reached by every branch that assigned a list. A list of size zero still passes this
        // check and leads to a true result with no requests.
        if (url != null) {
            // The -1 stands in for the ad source only in this log text when adInfo is null. It
            // does not change the requests.
            AdOlderLog.log("Media163ConvertFactory", "convert adSource:" + (adInfo != null ? adInfo.getAdSource() : -1) + " urls length:" + url.size());
            for (String s : url) {
                // No listener is passed, so the outcome of a request cannot affect the value that
                // convert returns.
                requestWithRedirects(s, 1, 5).execute((IAdResponseListener) null);
            }
            return true;
        }

        // Reached for a null convertType, for DEEPLINK_OPEN_END, and for any type that no branch
        // matches.
        return false;
    }
}
