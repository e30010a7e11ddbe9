/*
 * Drives a startup image ad: once the view is ready it schedules the auto-jump, fills the view
 * from the ad's data, arms an optional timeout report and sends an exposure report when the main
 * thread goes idle. A tap through the click listener and a call to onAdClick both send the same
 * click events before handing off to ImageAdClickProcess. That process reports opens and closes
 * and reaches back to the controller through a weak reference to open the landing page or
 * reschedule the jump. Calling destroy clears pending messages on the controller's main handler,
 * which cancels a pending timeout report.
 */
package com.netease.yq.common.adsdk.controller;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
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
import java.util.Map;

public class SDKImageCTRAdvVC extends ImageAdvViewController {
    private AdInfo adInfo;
    private String landingUrl;
    private String trackExtra;

    @Override
    public AdInfo getAdInfo() {
        return this.adInfo;
    }

    /**
     * Sends the same "ad-2" event and click log as onAdClick, but also records the view size and
     * the inherited down and up touch coordinates as monitor data. Its return value is whatever
     * dismissAdIfNeeded reports; with no ad it returns false.
     */
    private AdOnClickEventListener clickListener = new AdOnClickEventListener() {
        @Override
        public boolean onSingleTapConfirmed2(View view, MotionEvent e) {
            if (SDKImageCTRAdvVC.this.adInfo == null) {
                return false;
            }
            Map<String, String> map = new HashMap<>();
            map.put("ad_source", "" + adInfo.getAdSource());
            map.put("slotId", adInfo.getSlotId());
            map.put("adCategory", "STARTUP");
            map.put("location", "1");
            map.put("req_id", AdTrackerUtil.getSessionId());
            map.put("req_uid", adInfo.getAdItem() != null ? adInfo.getAdItem().getReqUid() : "");
            map.put("ext", AdTrackerUtil.buildLaunchReport(autoJump, adInfo));

            AdTracker.trackEvent("ad-2", map);
            AdCoreLog.report(
                    adInfo.getModuleType(),
                    adInfo.getModuleName(),
                    AdEventType.Click,
                    adInfo.getTraceId(), 200, "广告点击成功", adInfo.getLogExtra());
            AdMonitorParam param = AdMonitorParam.newClickBuilder().setWidth(view.getWidth()).setHeight(view.getHeight()).setDownX((int) downX).setDownY((int) downY).setUpX((int) upX)
                    .setUpY((int) upY).build();
            return new ImageAdClickProcess(activity, adInfo, param, SDKImageCTRAdvVC.this).dismissAdIfNeeded();
        }
    };

    public AdOnClickEventListener getClickListener() {
        return this.clickListener;
    }

    /**
     * With a null ad, onViewReady jumps at once and both click paths do nothing.
     */
    public SDKImageCTRAdvVC() {
        this(null);
    }

    public SDKImageCTRAdvVC(AdInfo model) {
        this.adInfo = model;
    }

    @Override
    public void onAdClick() {
        if (this.adInfo == null) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("ad_source", "" + adInfo.getAdSource());
        map.put("slotId", adInfo.getSlotId());
        map.put("adCategory", "STARTUP");
        map.put("location", "1");
        map.put("req_id", AdTrackerUtil.getSessionId());
        map.put("req_uid", adInfo.getAdItem() != null ? adInfo.getAdItem().getReqUid() : "");
        map.put("ext", AdTrackerUtil.buildLaunchReport(autoJump, adInfo));

        AdTracker.trackEvent("ad-2", map);
        AdCoreLog.report(
                adInfo.getModuleType(),
                adInfo.getModuleName(),
                AdEventType.Click,
                adInfo.getTraceId(), 200, "广告点击成功", adInfo.getLogExtra());
        // Passes null as the monitor data because this path has no touch coordinates, and ignores
        // the result, unlike the tap listener.
        new ImageAdClickProcess(activity, adInfo, null, this).dismissAdIfNeeded();
    }

    @Override
    public void destroy() {
        super.destroy();
        // Copies the field into a local so the null check and the removal act on the same handler;
        // this also removes the pending timeout runnable posted in onViewReady.
        Handler mainHandler = this.mainHandler;
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onViewReady() {
        super.onViewReady();
        if (this.adInfo == null) {
            // With no ad there is nothing to show, so the jump is scheduled with no delay and the
            // rest of the setup is skipped.
            scheduleAutoJump(0);
            return;
        }
        int autoJumpTime = AdConfigManager.getInstance().getAutoJumpTime();
        // Adds 1000 to the configured time, so a configured 3000 becomes 4000.
        scheduleAutoJump(autoJumpTime + 1000);
        // The title is shown only when the mark flag equals 1, and the description only when the
        // source text is non-empty; without extra data both views keep their prior state.
        if (adInfo.getAdItem() != null && adInfo.getAdItem().getExtraData() != null) {
            ExtraData extraData = adInfo.getAdItem().getExtraData();
            boolean isFlagAd = extraData.getAdMarkFlag() == 1;
            boolean showAdSource = !TextUtils.isEmpty(extraData.getAdSourceText());
            advView.getTitleView().setVisibility(isFlagAd ? View.VISIBLE : View.GONE);
            advView.getDescriptionView().setText(extraData.getAdSourceText());
            advView.getDescriptionView().setVisibility(showAdSource ? View.VISIBLE : View.GONE);
        }
        AdvCacheUtils.loadImage(advView.getImageView(), adInfo.getImageUrl(), adInfo, advView.getTopLayout());
        // Stored so the landing URL and track extra stay on the controller after setup.
        this.landingUrl = adInfo.getLandingUrl();
        trackExtra = adInfo.getTrackExtra();
        // markShown runs before the log line, so a null ad item, which would throw in getReqUid,
        // still leaves the ad marked as shown; the exception is swallowed.
        try {
            adInfo.markShown();
            AdLog.debug("SDKImageAdvVC", "show ad req_uid: " + adInfo.getAdItem().getReqUid());
        } catch (Exception e) {
        }
        // The timeout is given in seconds and posted in milliseconds, so 5 becomes a 5000 ms
        // delay. When it fires, "ad-47" is sent only if YQAdSdk.adShowing is still true, with
        // costtime set to that same 5000.
        if (adInfo.getTimeoutSeconds() > 0) {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (YQAdSdk.adShowing) {
                        adInfo.onTimeout();
                        Map<String, String> map = new HashMap<>();
                        map.put("ad_source", "" + adInfo.getAdSource());
                        map.put("slotId", adInfo.getSlotId());
                        map.put("adCategory", "STARTUP");
                        map.put("location", "1");
                        map.put("req_id", AdTrackerUtil.getSessionId());
                        map.put("req_uid", adInfo.getAdItem() != null ? adInfo.getAdItem().getReqUid() : "");
                        map.put("costtime", "" + adInfo.getTimeoutSeconds() * 1000);
                        AdTracker.trackEvent("ad-47", map);
                    }
                }
            }, adInfo.getTimeoutSeconds() * 1000);
        }
        // Report the exposure once the main thread becomes idle.
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            // Returning false removes this handler after its first call, so exposure is reported
            // once per onViewReady. It is registered on the looper queue, not on mainHandler, so
            // destroy does not cancel it.
            @Override
            public boolean queueIdle() {
                String reqUid = "";
                try {
                    Map<String, String> map = new HashMap<>();
                    map.put("ad_source", "" + adInfo.getAdSource());
                    map.put("slotId", adInfo.getSlotId());
                    map.put("adCategory", "STARTUP");
                    map.put("location", "1");
                    map.put("req_id", AdTrackerUtil.getSessionId());
                    // Falls back to the empty reqUid when the ad has no item; any exception while
                    // reporting is swallowed so it cannot break the idle pass.
                    map.put("req_uid", adInfo.getAdItem() != null ? adInfo.getAdItem().getReqUid() : reqUid);
                    map.put("costtime", AdTrackerUtil.buildHotBootReport(autoJump));
                    AdTracker.trackEvent("ad-1", map);
                    ColdBootUtils.logAdDisplayTime();
                    AdCoreLog.report(
                            adInfo.getModuleType(),
                            adInfo.getModuleName(),
                            AdEventType.Exposure,
                            adInfo.getTraceId(), 200, "广告曝光", adInfo.getLogExtra());

                } catch (Exception e) {
                }
                return false;
            }
        });

        if (this.landingUrl != null) {
            if (!this.landingUrl.contains(".shop.example")) {
                this.landingUrl.contains(".portal.example");
            }
        }
    }

    public static class ImageAdClickProcess extends BaseAdClickProcess {
        /**
         * Holding the controller weakly keeps the process from keeping it alive, so dismissAd and
         * onLandingSuccess do nothing once it has been collected.
         */
        private final WeakReference<BaseAdvViewController> controllerRef;

        public ImageAdClickProcess(Context context, AdInfo adInfo, AdMonitorParam param, BaseAdvViewController controller) {
            super(context, adInfo, param);
            this.controllerRef = new WeakReference<>(controller);
        }

        /**
         * Dismisses before building the "ad-81" report, so the jump is rescheduled even if
         * building the report throws.
         */
        @Override
        protected void trackAdClose(AdInfo adInfo) {
            dismissAd();
            Map<String, String> map = new HashMap<>();
            map.put("adCategory", "STARTUP");
            map.put("location", "1");
            map.put("req_id", AdTrackerUtil.getSessionId());
            map.put("req_uid", adInfo.getAdItem() != null ? adInfo.getAdItem().getReqUid() : "");
            map.put("ext", AdTrackerUtil.buildDeeplinkReport(adInfo, adInfo.getTrackExtra()));
            map.put("ad_source", "" + adInfo.getAdSource());

            AdTracker.trackEvent("ad-81", map);
        }

        @Override
        protected void trackAdOpen(AdInfo adInfo) {
            Map<String, String> map = new HashMap<>();
            map.put("adCategory", "STARTUP");
            map.put("location", "1");
            map.put("ad_source", "" + adInfo.getAdSource());
            map.put("req_id", AdTrackerUtil.getSessionId());
            map.put("req_uid", adInfo.getAdItem() != null ? adInfo.getAdItem().getReqUid() : "");
            // Uses the ad's own track extra, not the copy stored on the controller in onViewReady.
            map.put("ext", AdTrackerUtil.buildDeeplinkReport(adInfo, adInfo.getTrackExtra()));

            AdTracker.trackEvent("ad-34", map);
        }

        @Override
        protected void onIntercept(AdInfo adInfo) {

        }

        /**
         * A failed jump and a failed landing both just dismiss the ad, so the splash moves on
         * rather than waiting.
         */
        @Override
        protected void onJumpFailed(AdInfo adInfo, String url) {
            dismissAd();
        }

        @Override
        protected void onLandingFailed(AdInfo adInfo, String url) {
            dismissAd();
        }

        @Override
        protected void onLandingSuccess(AdInfo adInfo, String url) {
            // Opens the landing URL through the controller with flags naming the ad and flight,
            // then goes through onJumpFailed, which reschedules the jump with -1.
            BaseAdvViewController controller = controllerRef.get();
            if (controller != null) {
                Bundle extra = new Bundle();
                extra.putBoolean("advertise", true);
                extra.putString("adId", adInfo.getAdId());
                extra.putString("flightId", adInfo.getFlightId());
                controller.openAdWebPage(url, extra);
                onJumpFailed(adInfo, url);
            }
        }

        @Override
        protected void dismissAd() {
            BaseAdvViewController controller = controllerRef.get();
            if (controller != null) {
                // Reuses the controller's scheduling entry point with -1, the same call
                // onViewReady makes with a real delay.
                controller.scheduleAutoJump(-1);
            }
        }
    }
}
