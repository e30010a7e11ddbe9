/*
 * Sends the Lofter tracking URLs for one conversion event. It handles the same deeplink, download,
 * install and bidding events as the Media163 factory, and adds video and reward events. Each video
 * or reward event reuses a base-class collector and passes every URL through
 * MMATracking.replaceLofterParamsWithData with "expose" and the caller's convertData. Bid win and
 * bid loss URLs get price macros in one of two styles, chosen by whether the ad source is 1018.
 * All chosen URLs are then sent with no listener, and the result is true whenever some branch
 * produced a list.
 */
package com.netease.yq.common.adsdk.ad.convert.lofter;

import com.netease.yq.common.adsdk.ad.net.IAdResponseListener;
import android.text.TextUtils;

import com.netease.yq.common.adsdk.ad.AdInfo;
import com.netease.yq.common.adsdk.ad.AdInfoConvertTools;
import com.netease.yq.common.adsdk.ad.convert.BaseConvertFactory;
import com.netease.yq.common.adsdk.ad.convert.ConvertData;
import com.netease.yq.common.adsdk.ad.convert.ConvertType;
import com.netease.yq.common.adsdk.ad.document.BiddingTracking;
import com.netease.yq.common.adsdk.ad.document.MMATracking;
import com.netease.yq.common.adsdk.ad.tool.AdOlderLog;

import java.math.BigDecimal;
import java.util.List;

public class LofterConvertFactory extends BaseConvertFactory {

    /**
     * url stays null for DEEPLINK_OPEN_END, for a null type and for any unhandled type, and those
     * calls return false. For every other type the chosen list is rewritten in place and then
     * sent.
     */
    @Override
    public boolean convert(AdInfo adInfo, ConvertType convertType, ConvertData convertData, String jsonExtra) {

        List<String> url = null;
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

        else if (convertType == ConvertType.VIDEO_START) {
            // The video events read from collectors named for other events. VIDEO_START uses the
            // deep-link list, FIRST_QUARTILE the click list, MID the download list, THIRD_QUARTILE
            // the close list, PAUSE the install list, RESUME the open list, COMPLETE the complete
            // list, END the impression list, and VALID_PLAY the object-start list. Changing one of
            // those collectors therefore changes these video reports as well.
            url = collectDeepLinkUrls(adInfo, jsonExtra);
            for (int i = 0; i < url.size(); i++) {
                String s = url.get(i);
                // Every video and reward URL, including empty ones, goes through this same call
                // with "expose" and a null third argument. The events are told apart only by which
                // list was collected and by what convertData carries.
                s = MMATracking.replaceLofterParamsWithData(s, "expose", null, convertData);
                url.set(i, s);
            }
        }

        else if (convertType == ConvertType.VIDEO_FIRST_QUARTILE) {
            url = collectClickUrls(adInfo, jsonExtra);
            for (int i = 0; i < url.size(); i++) {
                String s = url.get(i);
                s = MMATracking.replaceLofterParamsWithData(s, "expose", null, convertData);
                url.set(i, s);
            }
        }

        else if (convertType == ConvertType.VIDEO_MID) {
            url = collectDownloadUrls(adInfo, jsonExtra);
            for (int i = 0; i < url.size(); i++) {
                String s = url.get(i);
                s = MMATracking.replaceLofterParamsWithData(s, "expose", null, convertData);
                url.set(i, s);
            }
        }

        else if (convertType == ConvertType.VIDEO_THIRD_QUARTILE) {
            url = collectCloseUrls(adInfo, jsonExtra);
            for (int i = 0; i < url.size(); i++) {
                String s = url.get(i);
                s = MMATracking.replaceLofterParamsWithData(s, "expose", null, convertData);
                url.set(i, s);
            }
        }

        else if (convertType == ConvertType.VIDEO_PAUSE) {
            url = collectInstallUrls(adInfo, jsonExtra);
            for (int i = 0; i < url.size(); i++) {
                String s = url.get(i);
                s = MMATracking.replaceLofterParamsWithData(s, "expose", null, convertData);
                url.set(i, s);
            }
        }

        else if (convertType == ConvertType.VIDEO_RESUME) {
            url = collectOpenUrls(adInfo, jsonExtra);
            for (int i = 0; i < url.size(); i++) {
                String s = url.get(i);
                s = MMATracking.replaceLofterParamsWithData(s, "expose", null, convertData);
                url.set(i, s);
            }
        }

        else if (convertType == ConvertType.VIDEO_COMPLETE) {
            // This branch uses collectCompleteTrackUrls, the one video collector that is not
            // shared with a non-video branch.
            url = collectCompleteTrackUrls(adInfo, jsonExtra);
            for (int i = 0; i < url.size(); i++) {
                String s = url.get(i);
                s = MMATracking.replaceLofterParamsWithData(s, "expose", null, convertData);
                url.set(i, s);
            }
        }

        else if (convertType == ConvertType.VIDEO_END) {
            url = collectImpressionUrls(adInfo, jsonExtra);
            for (int i = 0; i < url.size(); i++) {
                String s = url.get(i);
                s = MMATracking.replaceLofterParamsWithData(s, "expose", null, convertData);
                url.set(i, s);
            }
        }

        else if (convertType == ConvertType.VIDEO_VALID_PLAY) {
            // The same collector also serves DEEPLINK_OPEN_START. Only here are its URLs passed
            // through the Lofter macro fill before sending.
            url = collectObjectStartUrls(adInfo, jsonExtra);
            for (int i = 0; i < url.size(); i++) {
                String s = url.get(i);
                s = MMATracking.replaceLofterParamsWithData(s, "expose", null, convertData);
                url.set(i, s);
            }
        }

        else if (convertType == ConvertType.REWARD) {
            // Reward URLs get the same "expose" macro treatment as the video events.
            url = collectRewardUrls(adInfo, jsonExtra);
            for (int i = 0; i < url.size(); i++) {
                String s = url.get(i);
                s = MMATracking.replaceLofterParamsWithData(s, "expose", null, convertData);
                url.set(i, s);
            }
        }

        else if (convertType == ConvertType.BID_WIN) {
            // Bid win URLs are rewritten in place. Null and empty entries are skipped and keep
            // their slot in the list.
            url = collectBidWinUrls(adInfo, jsonExtra);
            for (int i = 0; i < url.size(); i++) {
                String u = url.get(i);
                if (!TextUtils.isEmpty(u)) {
                    // 广告源 1018 单独处理
                    if (adInfo.getAdSource() == 1018) {
                        // Source 1018 is filled the same way as in the Media163 factory, using the
                        // convertPrice forms of the bid price and the second price.
                        u = BiddingTracking.fillHighestLossMacros(u, AdInfoConvertTools.convertPrice(adInfo.getBidPrice()).toString(), AdInfoConvertTools.convertPrice(adInfo.getSecondPrice()).toString());

                    } else {
                        // Every other source gets four values: the raw bid price, its toEcpm form,
                        // the raw second price and its toEcpm form. Any null becomes an empty
                        // string, so its macro is filled with nothing rather than "null".
                        BigDecimal wCpmPrice = adInfo.getBidPrice();
                        BigDecimal wEcpmPrice = AdInfoConvertTools.toEcpm(adInfo.getBidPrice());
                        BigDecimal rCpmPrice = adInfo.getSecondPrice();
                        BigDecimal rEcpmPrice = AdInfoConvertTools.toEcpm(adInfo.getSecondPrice());
                        u = BiddingTracking.fillLofterWinPriceMacros(u,
                                wCpmPrice != null ? wCpmPrice.toString() : "",
                                wEcpmPrice != null ? wEcpmPrice.toString() : "",
                                rCpmPrice != null ? rCpmPrice.toString() : "",
                                rEcpmPrice != null ? rEcpmPrice.toString() : "");
                    }
                    url.set(i, u);
                }
            }
        }

        else if (convertType == ConvertType.BID_LOSS) {
            // Bid loss URLs follow the same in-place, skip-empty pattern as bid win.
            url = collectBidLossUrls(adInfo, jsonExtra);
            for (int i = 0; i < url.size(); i++) {
                String u = url.get(i);
                if (!TextUtils.isEmpty(u)) {
                    // 广告源 1018 单独处理
                    if (adInfo.getAdSource() == 1018) {
                        // Source 1018 gets fillBidMacros with the converted bid price, winner
                        // source and loss reason, as in the Media163 factory.
                        u = BiddingTracking.fillBidMacros(u, AdInfoConvertTools.convertPrice(adInfo.getBidPrice()).toString(), adInfo.getWinnerSource()+"", adInfo.getLossReason()+"");

                    } else {
                        BigDecimal wCpmPrice = adInfo.getBidPrice();
                        BigDecimal wEcpmPrice = AdInfoConvertTools.toEcpm(adInfo.getBidPrice());
                        BigDecimal rCpmPrice = adInfo.getSecondPrice();
                        BigDecimal rEcpmPrice = AdInfoConvertTools.toEcpm(adInfo.getSecondPrice());
                        // Other sources get the same four price strings as the win branch, placed
                        // by fillLofterSecondPriceMacros.
                        u = BiddingTracking.fillLofterSecondPriceMacros(u,
                                wCpmPrice != null ? wCpmPrice.toString() : "",
                                wEcpmPrice != null ? wEcpmPrice.toString() : "",
                                rCpmPrice != null ? rCpmPrice.toString() : "",
                                rEcpmPrice != null ? rEcpmPrice.toString() : "");
                    }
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

        // A list of size zero still passes this check, so the method returns true without sending
        // anything.
        if (url != null) {
            AdOlderLog.log("LofterConvertFactory", "convert adSource:" + (adInfo != null ? adInfo.getAdSource() : -1) + " urls length:" + url.size());
            for (String s : url) {
                // No listener is attached, so request failures never change the value returned
                // here.
                requestWithRedirects(s, 1, 5).execute((IAdResponseListener) null);
            }
            return true;
        }
        return false;
    }
}
