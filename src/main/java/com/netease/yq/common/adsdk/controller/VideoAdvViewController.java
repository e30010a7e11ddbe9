/*
 * Runs a full-screen startup video ad. onViewReady checks the ad data, fills in the label,
 * description and action views, and reports exposure once the thread's message queue goes idle. It
 * then attaches a muted player and posts a play message. VideoHandler plays the cached file for
 * the video URL, and the prepared callback starts playback and a countdown of at most five seconds
 * that schedules the auto jump. Player errors, a missing cache file and the skip button all call
 * scheduleAutoJump(0). Clicks report tracking events and hand off to VideoAdClickProcess, which
 * reaches back into the controller through a weak reference to reset the auto jump or open a web
 * page.
 */
package com.netease.yq.common.adsdk.controller;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.neliveplayer.sdk.NELivePlayer;
import com.netease.yq.common.adsdk.R;
import com.netease.yq.common.adsdk.YQAdSdk;
import com.netease.yq.common.adsdk.ad.AdInfo;
import com.netease.yq.common.adsdk.ad.document.AdMonitorParam;
import com.netease.yq.common.adsdk.ad.document.ExtraData;
import com.netease.yq.common.adsdk.aggregation.AdTrackerUtil;
import com.netease.yq.common.adsdk.log.AdCoreLog;
import com.netease.yq.common.adsdk.log.AdEventType;
import com.netease.yq.common.adsdk.model.VideoAdv;
import com.netease.yq.common.adsdk.tools.AndroidHelper;
import com.netease.yq.common.adsdk.tools.hook.BaseAdClickProcess;
import com.netease.yq.common.adsdk.tools.log.AdLog;
import com.netease.yq.common.adsdk.tools.log.SplashLog;
import com.netease.yq.common.adsdk.tools.utils.AdvCacheUtils;
import com.netease.yq.common.adsdk.track.AdCrashTools;
import com.netease.yq.common.adsdk.track.AdTracker;
import com.netease.yq.common.adsdk.track.ColdBootUtils;
import com.netease.yq.common.adsdk.view.AdvVerticalProgressView;
import com.netease.yq.common.adsdk.view.video.AdvTextureViewVideoPlayer;
import com.netease.yq.common.adsdk.view.video.IVideoTracker;
import com.netease.yq.common.adsdk.view.video.VideoPlayer;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * The player is built only through obtainPlayer, via currentPlayer, so once destroy nulls the
 * field, the next access creates a fresh player.
 */
public class VideoAdvViewController extends BaseAdvViewController implements ShakeCallback {

    private VideoAdvView videoAdvView;
    private VideoAdv videoAdv;
    private VideoPlayer player;
    private AdvVerticalProgressView progressView;
    /**
     * The no-argument Handler constructor binds this to the looper of the thread that constructs
     * the controller; onViewReady posts the play message here and destroy empties its queue.
     */
    private VideoHandler videoHandler = new VideoHandler();
    /**
     * Stays null until onViewReady copies it from videoAdv; reportExposure needs it set, and
     * onAdClick returns early while it is null.
     */
    private AdInfo adInfo;
    private ImageView volumeButton;
    // 为 true 时声音已打开，初始为静音
    private boolean muted = false;
    private AudioManager audioManager;

    /**
     * Tap handler returned by getClickListener; it passes the view size and the down and up touch
     * coordinates into the click monitor parameters and returns the result of
     * clickProcess.start().
     */
    private AdOnClickEventListener clickListener = new AdOnClickEventListener() {

        @Override
        public boolean onSingleTapConfirmed2(View view, MotionEvent event) {
            // Reads the ad from videoAdv rather than from the adInfo field, so this path does not
            // depend on onViewReady having run.
            final AdInfo adInfo = videoAdv.getAdInfo();
            HashMap<String,String> exposeParams = new HashMap<>();
            exposeParams.put("ad_source",adInfo.getAdSource()+"");
            exposeParams.put("slotId",adInfo.getSlotId());
            exposeParams.put("adCategory", "STARTUP");
            exposeParams.put("location", "1");
            exposeParams.put("req_id", AdTrackerUtil.getSessionId());
            exposeParams.put("req_uid",adInfo.getAdDetail()!=null?adInfo.getAdDetail().getReqUid():"");
            // The click report carries a launch report built from autoJump under "ext", whereas
            // the exposure report uses a hot-boot report under "costtime".
            exposeParams.put("ext", AdTrackerUtil.buildLaunchReport(autoJump,adInfo));
            AdTracker.trackEvent("ad-2",exposeParams);
            AdCoreLog.report(adInfo.getModuleType(), adInfo.getPlacementId(), AdEventType.Click, adInfo.getTrackingId(), 200, "广告点击成功", adInfo.getAdSourceName());
            // The casts truncate the touch coordinates to int, and this controller is passed so
            // the click process can reset the auto jump or open a page later.
            final BaseAdClickProcess clickProcess = new VideoAdClickProcess(VideoAdvViewController.this.activity,
                    adInfo, AdMonitorParam.newClickBuilder()
                    .setWidth(view.getWidth())
                    .setHeight(view.getHeight())
                    .setDownX((int) downX)
                    .setDownY((int) downY)
                    .setUpX((int) upX)
                    .setUpY((int) upY)
                    .build(), VideoAdvViewController.this);
            return clickProcess.start();
        }
    };

    /**
     * The progress view and skip button are looked up from the root view, and the volume button
     * from the container's parent itself; the parent must be a RelativeLayout, and each id must
     * exist, or the setter calls that follow throw.
     */
    public VideoAdvViewController(Activity activity, VideoAdvView videoAdvView, VideoAdv videoAdv) {
        super(activity);
        this.videoAdv = videoAdv;
        this.videoAdvView = videoAdvView;
        RelativeLayout mainView = (RelativeLayout) videoAdvView.getVideoContainer().getParent();
        progressView = mainView.getRootView().findViewById(R.id.progress);
        // The empty listener means the end of the countdown animation triggers nothing; the jump
        // is driven by scheduleAutoJump in startCountdown.
        progressView.setCountDownListener(new AdvVerticalProgressView.CountDownListener() {

            @Override
            public void onCountDownFinished() {
                // nothing
            }
        });

        volumeButton = mainView.findViewById(R.id.btn_volume);
        // Stays hidden until onViewReady, which shows it only when the ad reports audio.
        volumeButton.setVisibility(View.GONE);
        audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        // Acts only when AUDIO_SERVICE returned a manager. Example: on the first tap muted is
        // false, so the player is unmuted, the sound-on icon is set and muted becomes true; the
        // next tap mutes again.
        volumeButton.setOnClickListener(view -> {
            if (audioManager != null) {
                if (muted) {
                    currentPlayer().setMuted(true);
                    volumeButton.setImageResource(R.drawable.yq_ad_launcher_icon_sound_off);
                } else {
                    volumeButton.setImageResource(R.drawable.yq_ad_launcher_icon_sound_on);
                    currentPlayer().setMuted(false);
                }
                muted = !muted;
            }
        });
        // Matches the setMuted(true) call that onViewReady makes before playback.
        volumeButton.setImageResource(R.drawable.yq_ad_launcher_icon_sound_off);

        // 点击跳过时的上报
        mainView.getRootView().findViewById(R.id.image_top_progress).setOnClickListener(v -> {
            // Skip: stops the countdown animation, schedules an immediate jump, resets the player
            // and tracks "z3-1".
            progressView.cancelAnimation();
            scheduleAutoJump(0);
            currentPlayer().reset();
            AdTracker.trackEvent("z3-1", null);

        });
    }

    /**
     * The error code is not inspected; every live-player error resets the player and schedules an
     * immediate jump.
     */
    private void onPlayerError(int what) {
        currentPlayer().reset();
        scheduleAutoJump(0);
    }

    /**
     * Receives info events from the NELivePlayer info listener and does nothing with them.
     */
    private void onPlayerInfo(int what) {
    }

    /**
     * Views the controller needs from the hosting layout; the container's parent and layout params
     * are cast to RelativeLayout types in the constructor and in onViewReady.
     */
    public interface VideoAdvView {


        TextView getDescriptionView();

        View getActionView();

        FrameLayout getVideoContainer();

        TextView getAdLabel();

        RelativeLayout getBottomBar();
    }

    public AdOnClickEventListener getClickListener() {
        return clickListener;
    }

    /**
     * Registered as a MessageQueue idle handler; returning false unregisters it after its first
     * run, so each onViewReady reports exposure once.
     */
    private boolean reportExposure() {
        HashMap<String, String> expose = new HashMap<>();
        expose.put("ad_source", adInfo.getAdSource() + "");
        expose.put("slotId", adInfo.getSlotId());
        expose.put("adCategory", "STARTUP");
        expose.put("location", "1");
        expose.put("req_id", AdTrackerUtil.getSessionId());
        expose.put("req_uid", adInfo.getAdDetail() != null ? adInfo.getAdDetail().getReqUid() : "");
        expose.put("costtime", AdTrackerUtil.buildHotBootReport(autoJump));
        AdTracker.trackEvent("ad-1", expose);
        // Besides the "ad-1" tracker event, the display time is logged for cold boot and an
        // Exposure entry goes to the core log.
        ColdBootUtils.logAdDisplayTime();
        AdCoreLog.report(adInfo.getModuleType(), adInfo.getPlacementId(), AdEventType.Exposure, adInfo.getTrackingId(), 200, "广告曝光", adInfo.getAdSourceName());
        return false;
    }

    /**
     * The progress animation is skipped if the activity is already destroyed, but
     * scheduleAutoJump(duration) still runs, so the jump happens either way; a duration of 5000
     * sets both to 5000 ms.
     */
    private void startCountdown(final int duration) {
        if (!AndroidHelper.isActivityDestroyed(activity)) {
            progressView.startCountDown(duration);
        }
        scheduleAutoJump(duration);
    }

    /**
     * Stops only a player that is not already in END state; exceptions from stop are logged rather
     * than thrown, so destroy can go on to release.
     */
    private void stopVideo() {
        if (null != currentPlayer() && currentPlayer().getState() != VideoPlayer.State.END) {
            try {
                currentPlayer().stop();
            } catch (Exception e) {
                AdCrashTools.logError("VideoAdvViewController-stopVideo", e);
            }
        }
    }

    /**
     * Builds one AdvTextureViewVideoPlayer with autoplay off, wires all its listeners, caches it
     * in player and returns the cached one on later calls; playback is started by the prepared
     * listener, not by play.
     */
    protected VideoPlayer obtainPlayer() {
        if (player == null) {
            final AdvTextureViewVideoPlayer videoPlayer = new AdvTextureViewVideoPlayer();
            videoPlayer.setAutoPlay(false);

            // Player-level error: stops the video, schedules an immediate jump and returns true.
            videoPlayer.setOnErrorListener(new VideoPlayer.OnErrorListener() {

                @Override
                public boolean onError(VideoPlayer player) {
                    stopVideo();
                    scheduleAutoJump(0);
                    return true;
                }
            });

            videoPlayer.setOnPreparedListener(new VideoPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(VideoPlayer player) {
                    // Playback and the first frame start before the countdown. The countdown is
                    // the smaller of 5000 ms and the clip length: a 3200 ms clip gives 3200, a
                    // 12000 ms clip gives 5000.
                    videoPlayer.start();
                    videoPlayer.showFrame();
                    // 倒计时最长 5 秒
                    long progressMaxTime = 5 * 1000;
                    if (videoPlayer.getDuration() < progressMaxTime) {
                        progressMaxTime = videoPlayer.getDuration();
                    }
                    startCountdown((int) progressMaxTime);
                }
            });

            // Forwards info events to onPlayerInfo and returns false.
            videoPlayer.setOnInfoListener(new NELivePlayer.OnInfoListener() {

                @Override
                public boolean onInfo(NELivePlayer player, int what, int extra) {
                    onPlayerInfo(what);
                    return false;
                }
            });
            // Live-player errors go to onPlayerError, which resets the player and jumps, then the
            // listener returns false.
            videoPlayer.setOnLiveErrorListener(new NELivePlayer.OnErrorListener() {
                @Override
                public boolean onError(NELivePlayer player, int what, int extra) {
                    onPlayerError(what);
                    AdLog.logDebug("VideoAdvViewController", "onError");
                    return false;
                }
            });
            // Completion only logs; leaving the screen is governed by the countdown's scheduled
            // jump.
            videoPlayer.setOnCompletionListener(new VideoPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(VideoPlayer player) {
                    AdLog.logDebug("VideoAdvViewController", "onComplete");
                }
            });
            // Each playback milestone logs and forwards to the matching report method on the ad
            // info held by videoAdv.
            videoPlayer.setVideoTracker(new IVideoTracker() {
                @Override
                public void onPlay3Div4() {
                    AdLog.logDebug("VideoAdvViewController", "onPlay3Div4");
                    videoAdv.getAdInfo().reportPlay3Div4();
                }

                @Override
                public void onPlay4Div4() {
                    AdLog.logDebug("VideoAdvViewController", "onPlay4Div4");
                    videoAdv.getAdInfo().reportPlay4Div4();
                }

                @Override
                public void onPlay1Div4() {
                    AdLog.logDebug("VideoAdvViewController", "onPlay1Div4");
                    videoAdv.getAdInfo().reportPlay1Div4();
                }

                @Override
                public void onPlay2Div4() {
                    AdLog.logDebug("VideoAdvViewController", "onPlay2Div4");
                    videoAdv.getAdInfo().reportPlay2Div4();
                }

                @Override
                public void onPlayStart() {
                    AdLog.logDebug("VideoAdvViewController", "onPlayStart");
                    videoAdv.getAdInfo().reportPlayStart();
                }
            });
            player = videoPlayer;
        }
        return player;
    }

    /**
     * Sends the same click tracking as the tap listener but reads the adInfo field, and passes
     * null monitor parameters because there are no touch coordinates; the result of start() is
     * discarded.
     */
    @Override
    public void onAdClick() {
        if (adInfo == null) {
            return;
        }
        HashMap<String, String> expose = new HashMap<>();
        expose.put("ad_source", adInfo.getAdSource() + "");
        expose.put("slotId", adInfo.getSlotId());
        expose.put("adCategory", "STARTUP");
        expose.put("location", "1");
        expose.put("req_id", AdTrackerUtil.getSessionId());
        expose.put("req_uid", adInfo.getAdDetail() != null ? adInfo.getAdDetail().getReqUid() : "");
        expose.put("ext", AdTrackerUtil.buildLaunchReport(autoJump,adInfo));
        AdTracker.trackEvent("ad-2", expose);
        AdCoreLog.report(adInfo.getModuleType(), adInfo.getPlacementId(), AdEventType.Click, adInfo.getTrackingId(), 200, "广告点击成功", adInfo.getAdSourceName());
        final BaseAdClickProcess clickProcess = new VideoAdClickProcess(activity,
                adInfo, null, this);
        clickProcess.start();
    }

    /**
     * Order of teardown: base destroy, cancel the countdown animation, drop pending play messages
     * so handleMessage cannot create a new player afterwards, stop and release the player, then
     * clear mainHandler so the delayed-show report cannot fire.
     */
    @Override
    public void destroy() {
        super.destroy();

        if (progressView != null) {
            progressView.cancelAnimation();
        }

        videoHandler.removeCallbacksAndMessages(null);

        if (player != null) {
            try {
                stopVideo();
                player.release();
            } catch (Exception e) {

            }

            // Nulling the field makes a later currentPlayer() build a new player instead of using
            // the released one.
            player = null;
        }

        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
            mainHandler = null;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        currentPlayer().release();
    }

    @Override
    public void onViewReady() {
        super.onViewReady();
        // Passes -1 first, then 0 when videoAdv or its ad info is missing, so the screen jumps at
        // once without playing.
        scheduleAutoJump(-1);

        if (videoAdv == null) {
            scheduleAutoJump(0);
            return;
        }

        adInfo = videoAdv.getAdInfo();
        if (adInfo == null) {
            scheduleAutoJump(0);
            return;
        }

        // The label shows only when adType equals 1; the description takes the token text and
        // shows only when it is non-empty.
        if (adInfo.getAdDetail() != null && adInfo.getAdDetail().getExtraData() != null) {

            ExtraData extraData = adInfo.getAdDetail().getExtraData();

            boolean showLabel = extraData.getAdType() == 1;
            boolean showDescription = !TextUtils.isEmpty(extraData.getToken());

            videoAdvView.getAdLabel().setVisibility(showLabel ? View.VISIBLE : View.GONE);

            videoAdvView.getDescriptionView().setText(extraData.getToken());
            videoAdvView.getDescriptionView().setVisibility(showDescription ? View.VISIBLE : View.GONE);
        }

        // Registered on the current thread's queue, so exposure is reported the first time that
        // queue has no pending messages.
        Looper.myQueue().addIdleHandler(() -> reportExposure());
        try {
            // addShow and the delayed-show scheduling share one try block; an exception is logged
            // and setup continues to start the video.
            videoAdv.addShow();
            // The delay is displaySeconds * 1000 ms; for example 3 posts after 3000 ms and reports
            // costtime "3000". When YQAdSdk.isReportEnabled is false at firing time, nothing is
            // reported.
            if (adInfo.getDisplaySeconds() > 0) {
                mainHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (YQAdSdk.isReportEnabled) {
                            adInfo.reportDelayedShow();
                            // 延时展示上报
                            HashMap<String, String> expose = new HashMap<>();
                            expose.put("ad_source", adInfo.getAdSource() + "");
                            expose.put("slotId", adInfo.getSlotId());
                            expose.put("adCategory", "STARTUP");
                            expose.put("location", "1");
                            expose.put("req_id", AdTrackerUtil.getSessionId());
                            expose.put("req_uid", adInfo.getAdDetail() != null ? adInfo.getAdDetail().getReqUid() : "");
                            expose.put("costtime", adInfo.getDisplaySeconds() * 1000 + "");
                            AdTracker.trackEvent("ad-47", expose);
                        }
                    }
                }, adInfo.getDisplaySeconds() * 1000);
            }
        } catch (Exception e) {
            SplashLog.logError("showAdv", "show: " + e);
        }

        // The action view is shown only when the ad has a non-empty URL.
        if (TextUtils.isEmpty(videoAdv.getUrl())) {
            videoAdvView.getActionView().setVisibility(View.GONE);
        } else {
            videoAdvView.getActionView().setVisibility(View.VISIBLE);
        }

        // Stretches the container to full height; the cast requires RelativeLayout layout params.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videoAdvView.getVideoContainer().getLayoutParams();
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        videoAdvView.getVideoContainer().setLayoutParams(params);
        // The player is attached and muted before the play message is sent, so audio starts off in
        // line with the sound-off icon.
        currentPlayer().attachView(videoAdvView.getVideoContainer(), 0);
        currentPlayer().setMuted(true);
        SplashLog.logInfo("VideoAdvViewController", "send video play message");
        // The file lookup and play call happen later in VideoHandler.handleMessage, not in this
        // method.
        videoHandler.sendPlayMessage(videoAdv.getVideoUrl());

        // 有声音的视频才显示音量按钮
        if (videoAdv.isHasAudio()) {
            volumeButton.setVisibility(View.VISIBLE);
        } else {
            volumeButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void scheduleAutoJump(int timeout) {
        // Delegates unchanged to the base implementation.
        super.scheduleAutoJump(timeout);
    }

    /**
     * Always goes through obtainPlayer, so it never returns null and may create the player.
     */
    private VideoPlayer currentPlayer() {
        return obtainPlayer();
    }

    private class VideoHandler extends Handler {

        private static final int PLAY = 1;
        private static final int DESTROY = 4;

        /**
         * Exceptions while queuing the message are logged, not thrown.
         */
        public void sendPlayMessage(String videoUrl) {
            try {
                sendMessage(obtainMessage(PLAY, videoUrl));
            } catch (Exception e) {
                AdCrashTools.logError("VideoAdvViewController-sendPlayMessage", e);
            }
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case PLAY:
                    // adSource stays -1 when adInfo is null; it is used only in the log messages.
                    int adSource = -1;
                    if (adInfo != null) {
                        adSource = adInfo.getAdSource();
                    }
                    String videoUrl = (String) msg.obj;

                    try {
                        // Plays only the cached file at the path derived from the URL; a missing
                        // file, or any exception, including one from the path lookup or from play,
                        // schedules an immediate jump.
                        File file = new File(AdvCacheUtils.getCacheFilePath(videoUrl));
                        if (file.exists()) {
                            SplashLog.logInfo("VideoAdvViewController", "视频文件存在，开始播放，length:" + file.length());
                            currentPlayer().play(AdvCacheUtils.getCacheFilePath(videoUrl));
                        } else {
                            SplashLog.logError("VideoAdvViewController", "播放失败 adSource:" + adSource + " 找不到视频文件:" + file.getAbsolutePath());
                            scheduleAutoJump(0);
                        }
                    } catch (Exception e) {
                        SplashLog.logError("VideoAdvViewController", "播放失败 adSource:" + adSource + " exception:" + e);
                        scheduleAutoJump(0);
                    }
                    break;
                // Releases and clears the player; sendPlayMessage only ever sends PLAY.
                case DESTROY:
                    if (player != null) {
                        player.release();
                        player = null;
                    }
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * 视频广告点击后的处理，只持有控制器的弱引用。
     */
    public static class VideoAdClickProcess extends BaseAdClickProcess {
        private final WeakReference<BaseAdvViewController> controllerRef;

        public VideoAdClickProcess(Context context, AdInfo adInfo, AdMonitorParam adMonitorParam,
                                   BaseAdvViewController controller) {
            super(context, adInfo, adMonitorParam);

            this.controllerRef = new WeakReference<>(controller);
        }

        /**
         * Calls scheduleAutoJump(-1) when the controller is still reachable; close, failed open,
         * failed link and a successful click all lead here.
         */
        @Override
        protected void onResetController() {
            BaseAdvViewController controller = controllerRef.get();
            if (controller != null) {
                controller.scheduleAutoJump(-1);
            }
        }


        @Override
        protected void reportClick(AdInfo adInfo) {
            HashMap<String, String> expose = new HashMap<>();
            expose.put("adCategory", "STARTUP");
            expose.put("location", "1");
            expose.put("ad_source", adInfo.getAdSource() + "");
            expose.put("req_id", AdTrackerUtil.getSessionId());
            expose.put("req_uid", adInfo.getAdDetail() != null ? adInfo.getAdDetail().getReqUid() : "");
            expose.put("ext", AdTrackerUtil.buildDeeplinkReport(adInfo, adInfo.getDeepLink()));
            AdTracker.trackEvent("ad-34",expose);
        }

        @Override
        protected void reportAdClose(AdInfo adInfo) {
            onResetController();
            HashMap<String, String> expose = new HashMap<>();
            expose.put("adCategory", "STARTUP");
            expose.put("location", "1");
            expose.put("req_id", AdTrackerUtil.getSessionId());
            expose.put("req_uid", adInfo.getAdDetail() != null ? adInfo.getAdDetail().getReqUid() : "");
            expose.put("ext", AdTrackerUtil.buildDeeplinkReport(adInfo, adInfo.getDeepLink()));
            expose.put("ad_source", adInfo.getAdSource() + "");
            AdTracker.trackEvent("ad-81", expose);
        }

        @Override
        protected void onClickStart(AdInfo adInfo) {
            // ignore
        }

        @Override
        protected void onOpenFailed(AdInfo adInfo, String deeplink) {
            onResetController();
        }

        @Override
        protected void onLinkFailed(AdInfo adInfo, String url) {
            onResetController();
        }

        @Override
        protected void onClickSuccess(AdInfo adInfo, String url) {
            BaseAdvViewController controller = controllerRef.get();
            if (controller != null) {
                Bundle extra = new Bundle();
                extra.putBoolean("advertise", true);
                extra.putString("adId", adInfo.getAdId());
                extra.putString("flightId", adInfo.getFlightId());
                controller.openAdWebPage(url, extra);
                onLinkFailed(adInfo, url);
            }
        }
    }
}
