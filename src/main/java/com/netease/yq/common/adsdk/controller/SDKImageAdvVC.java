/*
 * Controls a startup image-ad screen built from one AdInfo. onViewReady schedules the auto-jump,
 * fills in the title, description and image, reports the show and attaches the tap listener. It
 * also queues a delayed stay report and an idle-time exposure report. A tap or onAdClick sends the
 * click event and runs ImageAdClickProcess, whose hooks cancel the pending auto-jump once a
 * landing page, deep link or popup takes over.
 */
package com.netease.yq.common.adsdk.controller;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.netease.yq.common.adsdk.YQAdSdk;
import com.netease.yq.common.adsdk.ad.AdInfo;
import com.netease.yq.common.adsdk.ad.document.AdMonitorParam;
import com.netease.yq.common.adsdk.ad.document.ExtraData;
import com.netease.yq.common.adsdk.aggregation.AdTrackerUtil;
import com.netease.yq.common.adsdk.log.AdCoreLog;
import com.netease.yq.common.adsdk.log.AdEventType;
import com.netease.yq.common.adsdk.manager.AdConfigManager;
import com.netease.yq.common.adsdk.tools.hook.BaseAdClickProcess;
import com.netease.yq.common.adsdk.tools.log.AdLog;
import com.netease.yq.common.adsdk.tools.utils.AdvCacheUtils;
import com.netease.yq.common.adsdk.track.AdTracker;
import com.netease.yq.common.adsdk.track.ColdBootUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class SDKImageAdvVC extends ImageAdvViewController {

    private String landingUrl;
    private String clickExtra;
    private AdInfo adInfo;

    /**
     * Builds a controller with no ad, for which onViewReady jumps straight to the main page.
     */
    public SDKImageAdvVC() {
        this(null);
    }

    /**
     * Entry point declared by ShakeCallback. It sends the same click report as a tap, but the
     * click process gets no touch geometry because the monitor parameter is null.
     */
    @Override
    public void onAdClick() {
        if (adInfo == null) return;
        HashMap<String, String> map = new HashMap<>();
        map.put("ad_source", adInfo.getAdSource() + "");
        map.put("slotId", adInfo.getSlotId());
        map.put("adCategory", "STARTUP");
        map.put("location", "1");
        map.put("req_id", AdTrackerUtil.getSessionId());
        // A missing ad data object gives an empty req_uid instead of a null dereference.
        String reqUid = adInfo.getAdData() != null ? adInfo.getAdData().getReqUid() : "";
        map.put("req_uid", reqUid);
        // ext carries the autoJump flag together with the ad, built by AdTrackerUtil.
        map.put("ext", AdTrackerUtil.buildLaunchReport(autoJump, adInfo));
        AdTracker.trackEvent("ad-2",map);
        AdCoreLog.report(adInfo.getModuleType(), adInfo.getModuleName(), AdEventType.Click,
                adInfo.getPositionId(), 200, "广告点击成功", adInfo.getLogExtra());
        new ImageAdClickProcess(activity, adInfo, null, SDKImageAdvVC.this).process();
    }

    /**
     * Registered as the touch listener on the image and the top layout. It returns whatever the
     * click process returns, or false when there is no ad.
     */
    private AdOnClickEventListener clickListener = new AdOnClickEventListener() {
        @Override
        public boolean onSingleTapConfirmed2(View v, MotionEvent event) {
            if (adInfo == null) return false;
            HashMap<String, String> map = new HashMap<>();
            map.put("ad_source", adInfo.getAdSource() + "");
            map.put("slotId", adInfo.getSlotId());
            map.put("adCategory", "STARTUP");
            map.put("location", "1");
            map.put("req_id", AdTrackerUtil.getSessionId());
            String reqUid = adInfo.getAdData() != null ? adInfo.getAdData().getReqUid() : "";
            map.put("req_uid", reqUid);
            map.put("ext", AdTrackerUtil.buildLaunchReport(autoJump, adInfo));
            AdTracker.trackEvent("ad-2",map);
            AdCoreLog.report(adInfo.getModuleType(), adInfo.getModuleName(), AdEventType.Click,
                    adInfo.getPositionId(), 200, "广告点击成功", adInfo.getLogExtra());
            // Passes the view's size and the press and release points, truncated to int, so the
            // click process receives where the tap landed and on what size of view.
            return new ImageAdClickProcess(activity, adInfo,
                    AdMonitorParam.newClickBuilder()
                            .setWidth(v.getWidth())
                            .setHeight(v.getHeight())
                            .setDownX((int) downX)
                            .setDownY((int) downY)
                            .setUpX((int) upX)
                            .setUpY((int) upY)
                            .build(), SDKImageAdvVC.this).process();
        }
    };

    @Override
    public void destroy() {
        // The parent only cancels the countdown, so the stay report posted on mainHandler is
        // removed here.
        super.destroy();
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onViewReady() {
        super.onViewReady();
        // Without an ad, the jump is scheduled with zero delay and nothing else is set up. With an
        // ad, it fires after the show duration plus one second. For example, 3000 gives 4000 ms,
        // and the extra second matches the delay before the progress countdown starts.
        if (adInfo == null) {
            scheduleAutoJump(0);//直接跳转
            return;
        }
        //最长图片展示时间  +1s 后跳转
        scheduleAutoJump(AdConfigManager.getInstance().getShowDuration() + 1000);

        if (adInfo.getAdData() != null && adInfo.getAdData().getExtraData() != null) {
            ExtraData extraData = adInfo.getAdData().getExtraData();
            // The title shows only when the ad type is 1. The description is set to the token text
            // and hidden when the token is empty.
            boolean hasTitle = extraData.getAdType() == 1;
            boolean hasDesc = !TextUtils.isEmpty(extraData.getToken());
            advView.getTitleView().setVisibility(hasTitle ? View.VISIBLE : View.GONE);
            advView.getDescriptionView().setText(extraData.getToken());
            advView.getDescriptionView().setVisibility(hasDesc ? View.VISIBLE : View.GONE);
        }

        String path = adInfo.getImagePath();
        boolean hasAd = false;
        // An empty image path leaves hasAd false. In that case no show, stay or exposure report is
        // sent and no tap listener is attached; only the auto-jump remains.
        if (!TextUtils.isEmpty(path)) {
            AdvCacheUtils.loadImage(advView.getImageView(), path, adInfo, advView.getTopLayout());
            hasAd = true;
        }
        landingUrl = adInfo.getLandingUrl();
        clickExtra = adInfo.getClickExtra();

        if (hasAd) {
            // Any exception here, including one from logging the req_uid, is swallowed so the tap
            // listeners below are still attached.
            try {
                adInfo.reportShow();
                AdLog.logTag("SDKImageAdvVC", "show ad req_uid: " + adInfo.getAdData().getReqUid());
            } catch (Exception e) {
            }
            advView.getTopLayout().setOnTouchListener(clickListener);
            advView.getImageView().setOnTouchListener(clickListener);
            // Example: staySeconds 3 posts the stay report 3000 ms later with costtime "3000". The
            // report fires only if YQAdSdk.adShowing is still true at that moment, and destroy
            // removes it.
            if(adInfo.getStaySeconds()>0) {
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(YQAdSdk.adShowing){
                            adInfo.reportStay();
                            HashMap<String, String> map = new HashMap<>();
                            map.put("ad_source", adInfo.getAdSource() + "");
                            map.put("slotId", adInfo.getSlotId());
                            map.put("adCategory", "STARTUP");
                            map.put("location", "1");
                            map.put("req_id", AdTrackerUtil.getSessionId());
                            String reqUid = adInfo.getAdData() != null ? adInfo.getAdData().getReqUid() : "";
                            map.put("req_uid", reqUid);
                            map.put("costtime", adInfo.getStaySeconds()*1000+"");
                            AdTracker.trackEvent("ad-47",map);
                        }
                    }
                },adInfo.getStaySeconds()*1000);

            }

        }
        if (hasAd) {
            // Runs once, when the current thread's message queue next goes idle, so the exposure
            // event follows the screen's pending work. Returning false removes the handler after
            // that single run.
            Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
                @Override public boolean queueIdle() {
                    /**以下为 上报 曝光量*/
                    try {
                        HashMap<String, String> map = new HashMap<>();
                        map.put("ad_source", adInfo.getAdSource() + "");
                        map.put("slotId", adInfo.getSlotId());
                        map.put("adCategory", "STARTUP");
                        map.put("location", "1");
                        map.put("req_id", AdTrackerUtil.getSessionId());
                        String reqUid = adInfo.getAdData() != null ? adInfo.getAdData().getReqUid() : "";
                        map.put("req_uid", reqUid);
                        // Here costtime holds the hot-boot report built from autoJump, not a stay
                        // time.
                        map.put("costtime", AdTrackerUtil.buildHotBootReport(autoJump));
                        AdTracker.trackEvent("ad-1", map);
                        ColdBootUtils.logAdDisplayTime();
                        AdCoreLog.report(adInfo.getModuleType(), adInfo.getModuleName(), AdEventType.Exposure,
                                adInfo.getPositionId(), 200, "广告曝光", adInfo.getLogExtra());
                    } catch (Exception e) {
                    }
                    return false;
                }
            });
        }
        if (landingUrl != null && !landingUrl.contains(".market.example")) {
            landingUrl.contains(".portal.example");
        }
    }

    /**
     * Keeps the ad for every later report. A null ad is allowed and is handled in onViewReady and
     * in both click paths.
     */
    public SDKImageAdvVC(AdInfo adInfo) {
        this.adInfo = adInfo;
    }

    @Override
    public AdInfo getAdInfo() {
        return adInfo;
    }

    public AdOnClickEventListener getClickListener() {
        return clickListener;
    }

    /**
     * The landing-page, deep-link-opened and popup-show hooks cancel the controller's auto-jump.
     * The popup-cancel hook does nothing, which leaves any pending jump scheduled.
     */
    public static class ImageAdClickProcess extends BaseAdClickProcess {
        /**
         * Weak, so a pending click process does not keep the controller and its activity alive;
         * every use checks for null.
         */
        private final WeakReference<BaseAdvViewController> controllerRef;

        public ImageAdClickProcess(Context context, AdInfo adInfo, AdMonitorParam adMonitorParam,
                                   BaseAdvViewController controller) {
            super(context, adInfo, adMonitorParam);
            controllerRef = new WeakReference<>(controller);
        }

        @Override protected void onJumpStart() {
            BaseAdvViewController controller = controllerRef.get();
            if (controller != null) {
                // -1 makes scheduleAutoJump remove the pending main-page jump.
                controller.scheduleAutoJump(-1);
            }
        }

        @Override protected void openLandingPage(AdInfo adInfo, String landingUrl) {
            BaseAdvViewController controller = controllerRef.get();
            // Nothing opens when the controller is gone or the URL is empty. Otherwise the web
            // page gets advertise=true plus the ad and flight ids, and the opened hook then
            // cancels the auto-jump.
            if (controller != null && !TextUtils.isEmpty(landingUrl)) {
                Bundle extras = new Bundle();
                extras.putBoolean("advertise", true);
                extras.putString("adId", adInfo.getAdId());
                extras.putString("flightId", adInfo.getFlightId());
                controller.openAdWebPage(landingUrl, extras);
                onLandingPageOpened(adInfo, landingUrl);
            }
        }

        @Override protected void onDeepLinkOpened(AdInfo adInfo, String deepLink) {
            onJumpStart();
        }

        /**
         * Reports the deep-link attempt as ad-34 without cancelling the jump; cancelling waits for
         * onDeepLinkOpened.
         */
        @Override protected void onDeepLinkStart(AdInfo adInfo) {
            HashMap<String, String> map = new HashMap<>();
            map.put("adCategory", "STARTUP");
            map.put("location", "1");
            map.put("ad_source", adInfo.getAdSource() + "");
            map.put("req_id", AdTrackerUtil.getSessionId());
            String reqUid = adInfo.getAdData() != null ? adInfo.getAdData().getReqUid() : "";
            map.put("req_uid", reqUid);
            map.put("ext", AdTrackerUtil.buildDeeplinkReport(adInfo, adInfo.getClickExtra()));
            AdTracker.trackEvent("ad-34",map);
        }

        /**
         * Cancels the jump first, then reports ad-81 with the deep-link ext.
         */
        @Override protected void onPopupShow(AdInfo adInfo) {
            onJumpStart();
            HashMap<String, String> map = new HashMap<>();
            map.put("adCategory", "STARTUP");
            map.put("location", "1");
            map.put("req_id", AdTrackerUtil.getSessionId());
            String reqUid = adInfo.getAdData() != null ? adInfo.getAdData().getReqUid() : "";
            map.put("req_uid", reqUid);
            map.put("ext", AdTrackerUtil.buildDeeplinkReport(adInfo, adInfo.getClickExtra()));
            map.put("ad_source", adInfo.getAdSource() + "");
            AdTracker.trackEvent("ad-81",map);
        }

        @Override protected void onPopupCancel(AdInfo adInfo) {
        }

        @Override protected void onLandingPageOpened(AdInfo adInfo, String landingUrl) {
            onJumpStart();
        }
    }

}
