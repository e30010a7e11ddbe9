package com.netease.yq.common.adsdk.tools.hook;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.netease.yq.common.adsdk.activity.AdWebViewActivity;
import com.netease.yq.common.adsdk.ad.AdInfo;
import com.netease.yq.common.adsdk.ad.document.AdMonitorParam;
import com.netease.yq.common.adsdk.ad.document.MMATracking;
import com.netease.yq.common.adsdk.tools.log.AdLog;

/**
 * What a click on one of the ad server's own ads does: it sends the ad's click monitors, then
 * opens the ad's deep link if an app takes it, else its link: a web page in AdWebViewActivity,
 * any other link (or a download) with the app that takes it.
 * <p>
 * Subclasses hook into the steps. The ad views name the same step differently, so each step has
 * several hook names; each name by default hands on to the next one, and a subclass overrides the
 * one it uses:
 * <ul>
 * <li>deep link about to open: onDeepLinkStart, onDeeplinkStart, trackAdOpen, reportClick, onOpenDeeplinkStart</li>
 * <li>deep link opened: onDeepLinkOpened, then the app opened (onExternalOpen, onOpenAppLauncher)
 * and the open reported: onPopupShow, trackAdClose, reportAdClose, onDeeplinkSuccess, onOpenDeeplink</li>
 * <li>deep link failed: onJumpFailed, onOpenFailed</li>
 * <li>opening the web page: openLandingPage, onLandingSuccess, onClickSuccess, openWebPage (this one opens it)</li>
 * <li>web page opened: onLandingPageOpened, onWebPageOpened, onOpenHtml5, onOpenUrl</li>
 * <li>link failed: onLandingFailed, onLinkFailed</li>
 * <li>nothing to open: onPopupCancel, onIntercept, onClickIgnored</li>
 * <li>download: onOpenDownload, onDownloadStarted</li>
 * <li>stop the splash page's jump to the host: onJumpStart, dismissAd, onResetController, pauseAutoJump (subclasses call these)</li>
 * </ul>
 */
public class BaseAdClickProcess {
    private static final String TAG = "BaseAdClickProcess";

    protected final Context context;
    protected final AdInfo adInfo;
    protected final AdMonitorParam params;

    public BaseAdClickProcess(Context context, AdInfo adInfo, AdMonitorParam params) {
        this.context = context;
        this.adInfo = adInfo;
        this.params = params;
    }

    /** Runs the click; true when something was opened. */
    public boolean process() {
        if (adInfo == null || context == null) {
            return false;
        }
        AdMonitorParam param = params != null ? params : AdMonitorParam.newClickBuilder().build();
        param.setAdInfo(adInfo);
        if (adInfo.getAdItem() != null) {
            MMATracking.reportClicks(adInfo.getAdItem().getMonitorList(), param, null);
        }
        onClickStart(adInfo);

        String deeplink = adInfo.getDeeplink();
        if (!TextUtils.isEmpty(deeplink)) {
            onDeepLinkStart(adInfo);
            if (launch(deeplink)) {
                onDeepLinkOpened(adInfo, deeplink);
                onPopupShow(adInfo);
                return true;
            }
            onJumpFailed(adInfo, deeplink);
        }

        String url = adInfo.getClickUrl();
        if (!TextUtils.isEmpty(url)) {
            if (adInfo.isDownloadType()) {
                onOpenDownload(adInfo);
                if (launch(url)) {
                    return true;
                }
            } else if (url.startsWith("http://") || url.startsWith("https://")) {
                openLandingPage(adInfo, url);
                return true;
            } else if (launch(url)) {
                onExternalOpen(adInfo, url);
                return true;
            }
            onLandingFailed(adInfo, url);
            return false;
        }
        onPopupCancel(adInfo);
        return false;
    }

    public boolean execute() {
        return process();
    }

    public boolean start() {
        return process();
    }

    public boolean handleClick() {
        return process();
    }

    public boolean dismissAdIfNeeded() {
        return process();
    }

    /** Opens the uri with the app that takes it; false when none does. */
    private boolean launch(String uri) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            ComponentName target = intent.resolveActivity(context.getPackageManager());
            if (target == null) {
                return false;
            }
            context.startActivity(intent);
            onPackageOpened(adInfo, target.getPackageName());
            return true;
        } catch (Exception e) {
            AdLog.error(TAG, "open " + uri + ": " + e.getMessage());
            return false;
        }
    }

    protected void onClickStart(AdInfo adInfo) {
    }

    // ---- deep link about to open ----
    protected void onDeepLinkStart(AdInfo adInfo) {
        onDeeplinkStart(adInfo);
    }

    protected void onDeeplinkStart(AdInfo adInfo) {
        trackAdOpen(adInfo);
    }

    protected void trackAdOpen(AdInfo adInfo) {
        reportClick(adInfo);
    }

    protected void reportClick(AdInfo adInfo) {
        onOpenDeeplinkStart(adInfo);
    }

    protected void onOpenDeeplinkStart(AdInfo adInfo) {
    }

    // ---- deep link opened ----
    protected void onDeepLinkOpened(AdInfo adInfo, String deepLink) {
        onExternalOpen(adInfo, deepLink);
    }

    protected void onExternalOpen(AdInfo adInfo, String url) {
        onOpenAppLauncher(adInfo, url);
    }

    protected void onOpenAppLauncher(AdInfo adInfo, String url) {
    }

    protected void onPackageOpened(AdInfo adInfo, String packageName) {
    }

    protected void onPopupShow(AdInfo adInfo) {
        trackAdClose(adInfo);
    }

    protected void trackAdClose(AdInfo adInfo) {
        reportAdClose(adInfo);
    }

    protected void reportAdClose(AdInfo adInfo) {
        onDeeplinkSuccess(adInfo);
    }

    protected void onDeeplinkSuccess(AdInfo adInfo) {
        onOpenDeeplink(adInfo);
    }

    protected void onOpenDeeplink(AdInfo adInfo) {
    }

    // ---- deep link failed ----
    protected void onJumpFailed(AdInfo adInfo, String deepLink) {
        onOpenFailed(adInfo, deepLink);
    }

    protected void onOpenFailed(AdInfo adInfo, String deepLink) {
    }

    // ---- web page ----
    protected void openLandingPage(AdInfo adInfo, String url) {
        onLandingSuccess(adInfo, url);
    }

    protected void onLandingSuccess(AdInfo adInfo, String url) {
        onClickSuccess(adInfo, url);
    }

    protected void onClickSuccess(AdInfo adInfo, String url) {
        openWebPage(adInfo, url);
    }

    /** Opens the page in AdWebViewActivity. */
    protected void openWebPage(AdInfo adInfo, String url) {
        Bundle extras = new Bundle();
        extras.putBoolean("advertise", true);
        extras.putString("adId", adInfo.getAdId());
        extras.putString("flightId", adInfo.getFlightId());
        AdWebViewActivity.start(context, url, extras);
        onLandingPageOpened(adInfo, url);
    }

    protected void onLandingPageOpened(AdInfo adInfo, String url) {
        onWebPageOpened(adInfo, url);
    }

    protected void onWebPageOpened(AdInfo adInfo, String url) {
        onOpenHtml5(adInfo, url);
    }

    protected void onOpenHtml5(AdInfo adInfo, String url) {
        onOpenUrl(adInfo, url);
    }

    protected void onOpenUrl(AdInfo adInfo, String url) {
    }

    protected void onLandingFailed(AdInfo adInfo, String url) {
        onLinkFailed(adInfo, url);
    }

    protected void onLinkFailed(AdInfo adInfo, String url) {
    }

    // ---- nothing to open ----
    protected void onPopupCancel(AdInfo adInfo) {
        onIntercept(adInfo);
    }

    protected void onIntercept(AdInfo adInfo) {
        onClickIgnored(adInfo);
    }

    protected void onClickIgnored(AdInfo adInfo) {
    }

    // ---- download ----
    protected void onOpenDownload(AdInfo adInfo) {
        onDownloadStarted(adInfo);
    }

    protected void onDownloadStarted(AdInfo adInfo) {
    }

    /** Told when a download the ad started has finished (the SDK itself starts none). */
    protected void onDownloadFinished(AdInfo adInfo) {
    }

    // ---- stop the splash page's jump (called by subclasses) ----
    protected void onJumpStart() {
        dismissAd();
    }

    protected void dismissAd() {
        onResetController();
    }

    protected void onResetController() {
        pauseAutoJump();
    }

    protected void pauseAutoJump() {
    }
}
