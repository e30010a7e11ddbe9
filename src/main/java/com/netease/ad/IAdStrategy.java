/*
 * Declares per-source rules for which conversion events an ad reports and how its links are
 * treated, and supplies default rules in the constant impl. Most predicates look only at the ad's
 * source, and each should... predicate pairs with a track... method that reports the event through
 * AdInfoConvertTools.doConvert with its own ConvertType. The trackers do not check their
 * predicate, so the caller decides whether an event applies before reporting it.
 */
package com.netease.ad;

import com.netease.ad.convert.ConvertType;
import com.netease.ad.document.AdMonitorParam;

public interface IAdStrategy {
    @Deprecated
    boolean shouldReportDeepLinkConvert(AdInfo adInfo);

    boolean isMonitorNeedsExtractDstLink(String url, AdMonitorParam adMonitorParam);

    @Deprecated
    boolean shouldReportDownloadConvert(AdInfo adInfo);

    boolean shouldReportDownloadInHtml5(AdInfo adInfo);

    boolean shouldExtractDstLinkFromLandingPage(AdInfo adInfo);

    boolean shouldExtractDstLinkFromMonitorUrl(AdInfo adInfo);

    boolean shouldReplaceUrlParamForLandingUrl(AdInfo adInfo);

    boolean shouldTrackTryingDeepLinkStart(AdInfo adInfo);

    boolean shouldTrackTryingDeepLinkEnd(AdInfo adInfo);

    boolean shouldTrackDeepLinkSuccess(AdInfo adInfo);

    boolean shouldTrackDeepLinkFail(AdInfo adInfo);

    boolean shouldTrackDownloadStart(AdInfo adInfo);

    boolean shouldTrackDownloadFinish(AdInfo adInfo);

    boolean shouldTrackDownloadAppExist(AdInfo adInfo);

    boolean shouldTrackInstallStart(AdInfo adInfo);

    boolean shouldTrackInstallFinish(AdInfo adInfo);

    boolean shouldTrackCloseAd(AdInfo adInfo);

    void trackTryingDeepLinkStart(AdInfo adInfo,String t);

    void trackTryingDeepLinkEnd(AdInfo adInfo,String t);

    void trackDeepLinkSuccess(AdInfo adInfo,String t);

    void trackDeepLinkFail(AdInfo adInfo,String t);

    void trackDownloadStart(AdInfo adInfo,String t);

    void trackDownloadFinish(AdInfo adInfo,String t);

    void trackDownloadAppExist(AdInfo adInfo,String t);

    void trackInstallStart(AdInfo adInfo,String t);

    void trackInstallFinish(AdInfo adInfo,String t);

    void trackCloseAd(AdInfo adInfo,String t);

    /**
     * Default rules shared as an interface constant; a source not named in a rule gets false.
     */
    IAdStrategy impl = new IAdStrategy() {

        @Override
        @Deprecated
        public boolean shouldReportDeepLinkConvert(AdInfo info) {
            // Same rule as shouldExtractDstLinkFromMonitorUrl: true only for AD_SOURCE_GDT.
            return info.getAdSource() == AdInfo.AD_SOURCE_GDT;
        }

        public boolean isMonitorNeedsExtractDstLink(String monitorUrl, AdMonitorParam param) {
            // Only a url argument equal to "gdt", in any letter case, yields true.
            return "gdt".equalsIgnoreCase(monitorUrl);
        }

        @Override
        @Deprecated
        public boolean shouldReportDownloadConvert(AdInfo info) {
            return info.getAdSource() == AdInfo.AD_SOURCE_GDT;
        }

        @Override
        public boolean shouldReportDownloadInHtml5(AdInfo info) {
            // Downloads inside HTML5 pages are reported for AD_SOURCE_YOUDAO, AD_SOURCE_GDT and
            // AD_SOURCE_WANGMAI.
            return (info.getAdSource() == AdInfo.AD_SOURCE_YOUDAO ||
                    info.getAdSource() == AdInfo.AD_SOURCE_GDT ||
                    info.getAdSource() == AdInfo.AD_SOURCE_WANGMAI);
        }

        @Override
        public boolean shouldExtractDstLinkFromLandingPage(AdInfo info) {
            // Always false, so landing pages are never scanned under these default rules.
            return false;
        }

        @Override
        public boolean shouldExtractDstLinkFromMonitorUrl(AdInfo info) {
            return info.getAdSource() == AdInfo.AD_SOURCE_GDT;
        }

        @Override
        public boolean shouldReplaceUrlParamForLandingUrl(AdInfo info) {
            // Only AD_SOURCE_MEDIA_163 ads get their landing URL parameters replaced.
            return info.getAdSource() == AdInfo.AD_SOURCE_MEDIA_163;
        }

        @Override
        public boolean shouldTrackTryingDeepLinkStart(AdInfo info) {
            // Start is tracked for two sources but end only for AD_SOURCE_GDT, so an
            // AD_SOURCE_WANGMAI attempt records a start with no end.
            return info.getAdSource() == AdInfo.AD_SOURCE_GDT || info.getAdSource() == AdInfo.AD_SOURCE_WANGMAI;
        }

        @Override
        public boolean shouldTrackTryingDeepLinkEnd(AdInfo info) {
            return info.getAdSource() == AdInfo.AD_SOURCE_GDT;
        }

        @Override
        public boolean shouldTrackDeepLinkSuccess(AdInfo info) {
            // Success and failure are tracked for AD_SOURCE_WANGMAI and AD_SOURCE_VIVO;
            // AD_SOURCE_GDT records only the attempt's start and end.
            return info.getAdSource() == AdInfo.AD_SOURCE_WANGMAI  || info.getAdSource() == AdInfo.AD_SOURCE_VIVO;
        }

        @Override
        public boolean shouldTrackDeepLinkFail(AdInfo info) {
            return info.getAdSource() == AdInfo.AD_SOURCE_WANGMAI || info.getAdSource() == AdInfo.AD_SOURCE_VIVO;
        }

        @Override
        public boolean shouldTrackDownloadStart(AdInfo info) {
            // Download start and finish cover the same two sources, so each tracked start can pair
            // with a finish.
            return info.getAdSource() == AdInfo.AD_SOURCE_GDT || info.getAdSource() == AdInfo.AD_SOURCE_WANGMAI;
        }

        @Override
        public boolean shouldTrackDownloadFinish(AdInfo info) {
            return info.getAdSource() == AdInfo.AD_SOURCE_GDT || info.getAdSource() == AdInfo.AD_SOURCE_WANGMAI;
        }

        @Override
        public boolean shouldTrackDownloadAppExist(AdInfo info) {
            // Only AD_SOURCE_WANGMAI reports an already present app and an install start, while
            // install finish also covers AD_SOURCE_GDT.
            return info.getAdSource() == AdInfo.AD_SOURCE_WANGMAI;
        }

        @Override
        public boolean shouldTrackInstallStart(AdInfo info) {
            return info.getAdSource() == AdInfo.AD_SOURCE_WANGMAI;
        }

        @Override
        public boolean shouldTrackInstallFinish(AdInfo info) {
            return info.getAdSource() == AdInfo.AD_SOURCE_GDT || info.getAdSource() == AdInfo.AD_SOURCE_WANGMAI;
        }

        @Override
        public boolean shouldTrackCloseAd(AdInfo info) {
            // Closing an ad is tracked only for AD_SOURCE_WANGMAI.
            return info.getAdSource() == AdInfo.AD_SOURCE_WANGMAI;
        }

        @Override
        public void trackTryingDeepLinkStart(AdInfo info, String t) {
            // t goes through unchanged as the third doConvert argument; the trackers differ only
            // in their ConvertType.
            AdInfoConvertTools.doConvert(info, ConvertType.DEEPLINK_OPEN_START, t);
        }

        @Override
        public void trackTryingDeepLinkEnd(AdInfo info, String t) {
            AdInfoConvertTools.doConvert(info, ConvertType.DEEPLINK_OPEN_END, t);
        }

        @Override
        public void trackDeepLinkSuccess(AdInfo info, String t) {
            AdInfoConvertTools.doConvert(info, ConvertType.DEEPLINK_OPEN_SUCCESS, t);
        }

        @Override
        public void trackDeepLinkFail(AdInfo info, String t) {
            AdInfoConvertTools.doConvert(info, ConvertType.DEEPLINK_OPEN_FAIL, t);
        }

        @Override
        public void trackDownloadStart(AdInfo info, String t) {
            AdInfoConvertTools.doConvert(info, ConvertType.DOWNLOAD_START, t);
        }

        @Override
        public void trackDownloadFinish(AdInfo info, String t) {
            AdInfoConvertTools.doConvert(info, ConvertType.DOWNLOAD_END, t);
        }

        @Override
        public void trackDownloadAppExist(AdInfo info, String t) {
            AdInfoConvertTools.doConvert(info, ConvertType.DOWNLOAD_APP_EXIST, t);
        }

        @Override
        public void trackInstallStart(AdInfo info, String t) {
            AdInfoConvertTools.doConvert(info, ConvertType.INSTALL_START, t);
        }

        @Override
        public void trackInstallFinish(AdInfo info, String t) {
            AdInfoConvertTools.doConvert(info, ConvertType.INSTALL_END, t);
        }

        @Override
        public void trackCloseAd(AdInfo info, String t) {
            AdInfoConvertTools.doConvert(info, ConvertType.CLOSE_AD, t);
        }
    };

}
