/*
 * Static entry point for ad conversion and event tracking. doConvert finds a convert factory by
 * impression monitor name and runs it, and hasMonitor checks whether an ad carries that monitor.
 * Each shouldTrack/track pair forwards to the shared IAdStrategy.impl instance, so the decision
 * and the report for one event go through the same strategy object.
 */
package com.netease.ad;

import com.netease.ad.convert.ConvertFactoryProducer;
import com.netease.ad.convert.ConvertType;
import com.netease.ad.convert.IConvertFactory;
import com.netease.ad.document.Monitor;
import com.netease.ad.tool.AdLog;

import java.util.Iterator;
import java.util.List;

public class AdInfoConvertTools {
    /**
     * When no factory matches the monitor, nothing is converted or logged. Otherwise the factory's
     * boolean result is only written to the log, so callers of this void method cannot learn
     * whether the conversion succeeded.
     */
    public static void doConvert(AdInfo adInfo, ConvertType convertType, String impMonitor){
        IConvertFactory convertFactory = ConvertFactoryProducer.getConvertFactoryByMonitor(impMonitor);
        if(convertFactory != null){
            boolean res = convertFactory.convert(adInfo, convertType, impMonitor);
            AdLog.log("onClickConvert", "convertType=" + convertType + ", monitor=" + impMonitor + ", result=" + res);
        }
    }

    /**
     * A null name returns false before the ad is touched. adInfo and its ad item are dereferenced
     * without checks, so both must be non-null.
     */
    public static boolean hasMonitor(AdInfo adInfo, String impMonitor){
        if(impMonitor == null){
            return false;
        }

        List<Monitor> impMonitorList = adInfo.getAdItem().getMonitorList();
        // A null or empty list gives false. The match ignores case, so a stored monitor "ABC"
        // matches a query "abc", and the first match ends the scan. Each entry must carry a
        // non-null monitor string.
        if (impMonitorList != null && impMonitorList.size() > 0) {
            for (Monitor monitor : impMonitorList) {
                if(monitor.monitor.equalsIgnoreCase(impMonitor)){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Each shouldTrack method returns the strategy's verdict unchanged; the deciding logic lives
     * entirely in IAdStrategy.impl.
     */
    public static boolean shouldTrackTryingDeepLinkStart(AdInfo adInfo){
        return IAdStrategy.impl.shouldTrackTryingDeepLinkStart(adInfo);
    }

    public static boolean shouldTrackTryingDeepLinkEnd(AdInfo adInfo){
        return IAdStrategy.impl.shouldTrackTryingDeepLinkEnd(adInfo);
    }

    public static boolean shouldTrackDeepLinkSuccess(AdInfo adInfo){
        return IAdStrategy.impl.shouldTrackDeepLinkSuccess(adInfo);
    }

    public static boolean shouldTrackDeepLinkFail(AdInfo adInfo){
        return IAdStrategy.impl.shouldTrackDeepLinkFail(adInfo);
    }

    public static boolean shouldTrackDownloadStart(AdInfo adInfo){
        return IAdStrategy.impl.shouldTrackDownloadStart  (adInfo);
    }

    public static boolean shouldTrackDownloadFinish (AdInfo adInfo){
        return IAdStrategy.impl.shouldTrackDownloadFinish (adInfo);
    }

    public static boolean shouldTrackDownloadAppExist(AdInfo adInfo){
        return IAdStrategy.impl.shouldTrackDownloadAppExist(adInfo);
    }

    public static boolean shouldTrackInstallStart(AdInfo adInfo){
        return IAdStrategy.impl.shouldTrackInstallStart(adInfo);
    }

    public static boolean shouldTrackInstallFinish (AdInfo adInfo){
        return IAdStrategy.impl.shouldTrackInstallFinish(adInfo);
    }

    public static boolean shouldTrackCloseAd(AdInfo adInfo){
        return IAdStrategy.impl.shouldTrackCloseAd(adInfo);
    }

    /**
     * The track methods pass their second string straight through. The first seven call it md5sum
     * and the last three call it monitor; only the strategy gives it meaning.
     */
    public static void trackTryingDeepLinkStart(AdInfo adInfo, String md5sum){
        IAdStrategy.impl.trackTryingDeepLinkStart(adInfo, md5sum);
    }

    public static void trackTryingDeepLinkEnd(AdInfo adInfo, String md5sum){
        IAdStrategy.impl.trackTryingDeepLinkEnd(adInfo, md5sum);
    }

    public static void trackDeepLinkSuccess(AdInfo adInfo, String md5sum){
        IAdStrategy.impl.trackDeepLinkSuccess(adInfo, md5sum);
    }

    public static void trackDeepLinkFail(AdInfo adInfo, String md5sum){
        IAdStrategy.impl.trackDeepLinkFail(adInfo, md5sum);
    }

    public static void trackDownloadStart(AdInfo adInfo, String md5sum){
        IAdStrategy.impl.trackDownloadStart(adInfo, md5sum);
    }

    public static void trackDownloadFinish(AdInfo adInfo, String md5sum){
        IAdStrategy.impl.trackDownloadFinish(adInfo, md5sum);
    }

    public static void trackDownloadAppExist(AdInfo adInfo, String md5sum){
        IAdStrategy.impl.trackDownloadAppExist(adInfo, md5sum);
    }

    public static void trackInstallStart(AdInfo adInfo, String monitor){
        IAdStrategy.impl.trackInstallStart(adInfo, monitor);
    }

    public static void trackInstallFinish(AdInfo adInfo, String monitor){
        IAdStrategy.impl.trackInstallFinish(adInfo, monitor);
    }

    public static void trackCloseAd(AdInfo adInfo, String monitor){
        IAdStrategy.impl.trackCloseAd(adInfo, monitor);
    }

}
