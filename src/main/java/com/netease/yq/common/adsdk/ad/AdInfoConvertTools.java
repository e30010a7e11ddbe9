package com.netease.yq.common.adsdk.ad;

import com.netease.yq.common.adsdk.ad.convert.ConvertData;
import com.netease.yq.common.adsdk.ad.convert.ConvertType;
import com.netease.yq.common.adsdk.ad.convert.IConvertFactory;
import com.netease.yq.common.adsdk.ad.convert.chuanmei.Media163ConvertFactory;
import com.netease.yq.common.adsdk.ad.convert.gdt.GDTConvertFactory;
import com.netease.yq.common.adsdk.ad.convert.lofter.LofterConvertFactory;
import com.netease.yq.common.adsdk.ad.convert.wangmai.WangMaiConvertFactory;
import com.netease.yq.common.adsdk.tools.log.AdLog;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.Map;

/**
 * Reports an ad's conversion events (skip, download, install, app and deep-link opens) to the
 * conversion urls of the medium that tracks it (the vendor name: "lofter", "media_163", "gdt",
 * "wangmai"), and turns prices in yuan into cents. Several callers name the same event
 * differently; those names lead to one report.
 */
public class AdInfoConvertTools {
    private static final Map<String, IConvertFactory> FACTORIES = new HashMap<>();

    static {
        FACTORIES.put("lofter", new LofterConvertFactory());
        FACTORIES.put("media_163", new Media163ConvertFactory());
        FACTORIES.put("gdt", new GDTConvertFactory());
        FACTORIES.put("wangmai", new WangMaiConvertFactory());
    }

    public static void doConvert(AdInfo adInfo, ConvertType convertType, String vendor) {
        doConvert(adInfo, convertType, null, vendor);
    }

    public static void doConvert(AdInfo adInfo, ConvertType convertType, ConvertData data, String vendor) {
        IConvertFactory factory = vendor == null ? null : FACTORIES.get(vendor.toLowerCase());
        if (adInfo == null || factory == null) {
            return;
        }
        boolean sent = factory.convert(adInfo, convertType, data, null);
        AdLog.log("AdInfoConvertTools", "convert " + convertType + " vendor:" + vendor + " result:" + sent);
    }

    // ---- the skip (close) of an ad ----

    public static void reportSkip(AdInfo adInfo, String vendor) {
        doConvert(adInfo, ConvertType.CLOSE_AD, vendor);
    }

    public static void trackSkip(AdInfo adInfo, String vendor) {
        reportSkip(adInfo, vendor);
    }

    public static void trackSkipClick(AdInfo adInfo, String vendor) {
        reportSkip(adInfo, vendor);
    }

    public static void sendTracking(AdInfo adInfo, String vendor) {
        reportSkip(adInfo, vendor);
    }

    public static void fillClickParams(AdInfo adInfo, String vendor) {
        reportSkip(adInfo, vendor);
    }

    public static void bindMonitor(AdInfo adInfo, String vendor) {
        reportSkip(adInfo, vendor);
    }

    public static void applyVendorName(AdInfo adInfo, String vendor) {
        reportSkip(adInfo, vendor);
    }

    // ---- downloads and installs of the advertised app ----

    public static void reportDownloadStart(AdInfo adInfo, String vendor) {
        doConvert(adInfo, ConvertType.DOWNLOAD_START, vendor);
    }

    public static void trackDownloadStart(AdInfo adInfo, String vendor) {
        reportDownloadStart(adInfo, vendor);
    }

    public static void reportDownloadEnd(AdInfo adInfo, String vendor) {
        doConvert(adInfo, ConvertType.DOWNLOAD_END, vendor);
    }

    public static void trackDownloadEnd(AdInfo adInfo, String vendor) {
        reportDownloadEnd(adInfo, vendor);
    }

    public static void reportDownloadSuccess(AdInfo adInfo, String vendor) {
        reportDownloadEnd(adInfo, vendor);
    }

    /** The app was there already. */
    public static void updateVendor(AdInfo adInfo, String vendor) {
        doConvert(adInfo, ConvertType.DOWNLOAD_APP_EXIST, vendor);
    }

    public static void trackInstallStart(AdInfo adInfo, String vendor) {
        doConvert(adInfo, ConvertType.INSTALL_START, vendor);
    }

    public static void trackInstalled(AdInfo adInfo, String vendor) {
        doConvert(adInfo, ConvertType.INSTALL_END, vendor);
    }

    public static void trackAppOpened(AdInfo adInfo, String vendor) {
        doConvert(adInfo, ConvertType.DOWNLOAD_OPEN, vendor);
    }

    public static void trackDeeplinkOpened(AdInfo adInfo, String vendor) {
        doConvert(adInfo, ConvertType.DEEPLINK_OPEN_SUCCESS, vendor);
    }

    // ---- prices ----

    /** A price in yuan as whole cents, rounded down; null is 0. */
    public static int toCent(BigDecimal yuan) {
        return yuan == null ? 0 : yuan.multiply(new BigDecimal("100")).setScale(0, RoundingMode.FLOOR).intValue();
    }

    /** The price in cents; null for no price. */
    public static BigDecimal toEcpm(BigDecimal yuan) {
        return yuan == null ? null : BigDecimal.valueOf(toCent(yuan));
    }

    public static BigDecimal convertPrice(BigDecimal yuan) {
        return BigDecimal.valueOf(toCent(yuan));
    }

    public static int getEcpm(BigDecimal yuan) {
        return toCent(yuan);
    }

    public static int parsePrice(BigDecimal yuan) {
        return toCent(yuan);
    }
}
