/*
 * Drives a startup video ad. onViewReady checks the ad, fills in the tag and title, wires tap
 * handling, sizes the video container, attaches a muted player and asks the handler to play the
 * cached video file. The player is created lazily into one shared field, as a SurfaceView or
 * TextureView player depending on VideoFeatureUtil, and its prepared callback starts a countdown
 * of at most 5000 that also schedules the auto jump. Missing files, play exceptions, player
 * errors, surface completion and the skip button call scheduleAutoJump(0), while click follow-ups
 * such as web pages and deeplinks call scheduleAutoJump(-1). Exposure, click, delayed-show and
 * playback-quartile events go to AdTracker and AdCoreLog.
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
import com.netease.yq.common.adsdk.tools.utils.VideoFeatureUtil;
import com.netease.yq.common.adsdk.track.AdCrashTools;
import com.netease.yq.common.adsdk.track.AdTracker;
import com.netease.yq.common.adsdk.track.ColdBootUtils;
import com.netease.yq.common.adsdk.view.AdvVerticalProgressView;
import com.netease.yq.common.adsdk.view.video.AdvSurfaceViewVideoPlayer;
import com.netease.yq.common.adsdk.view.video.AdvTextureViewVideoPlayer;
import com.netease.yq.common.adsdk.view.video.IVideoTracker;
import com.netease.yq.common.adsdk.view.video.VideoPlayer;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * 开屏视频广告
 */

public class VideoCTRAdvViewController extends BaseAdvViewController implements ShakeCallback {

    /**
     * 视频广告页面布局
     */
    public interface VideoAdvView {
        /**
         * The player is attached to this container at index 0. Its parent must be a
         * RelativeLayout, because the constructor casts it and searches that parent for the volume
         * button.
         */
        FrameLayout getVideoContainer();

        /**
         * Shown only when the ad has a URL, and only then given the tap listener.
         */
        View getLinkView();

        /**
         * Visible only when the response's extra data has ad type 1.
         */
        TextView getTagView();

        /**
         * Shows the extra data token, and is hidden when that token is empty.
         */
        TextView getTitleView();

        /**
         * Gets the tap listener together with the link view when the ad has a URL.
         */
        RelativeLayout getClickArea();
    }

    /**
     * Supplies the ad info, the URLs, the audio flag and the show count. If it is null,
     * onViewReady jumps away at once.
     */
    private VideoAdv videoAdv;
    /**
     * Set in onViewReady and null until then, so onAdClick ignores any call that arrives earlier.
     */
    private AdInfo currentAdInfo;

    /**
     * Countdown bar found by id in the root view. It is started from the prepared callback and
     * cancelled on skip and on destroy.
     */
    private AdvVerticalProgressView progressView;

    /**
     * Hidden at first, and shown by onViewReady only when the ad has audio.
     */
    private ImageView volumeButton;
    private AudioManager audioManager;

    /**
     * Created during construction, so it binds to that thread's looper. Only requestPlay posts to
     * it, and destroy removes its pending messages.
     */
    private VideoHandler videoHandler = new VideoHandler();

    /**
     * One lazily created player shared by the surface and texture factories. Whichever getter runs
     * first while the field is null decides its type, and destroy sets it back to null.
     */
    private VideoPlayer player;

    /**
     * Counts taps, not the player's state. It starts false while onViewReady mutes the player, so
     * the first tap unmutes and sets the flag true.
     */
    private boolean muted = false;

    private VideoAdvView adView;

    /**
     * Finds the progress view and the skip image in the root view, and the volume button in the
     * video container's parent, so the layout must contain those ids. The skip image cancels the
     * countdown, asks for an immediate jump, stops the player and logs z3-1.
     */
    public VideoCTRAdvViewController(Activity activity, VideoAdvView adView, VideoAdv videoAdv) {
        super(activity);
        this.videoAdv = videoAdv;
        this.adView = adView;

        RelativeLayout adContainer = (RelativeLayout) ((adView.getVideoContainer()).getParent());
        progressView = adContainer.getRootView().findViewById(R.id.progress);

        progressView.setCountDownListener(new AdvVerticalProgressView.CountDownListener() {
            @Override
            public void onCountDownFinished() {
            }
        });

        volumeButton = adContainer.findViewById(R.id.btn_volume);
        volumeButton.setVisibility(View.GONE);

        audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);

        volumeButton.setOnClickListener((v) -> toggleVolume(v));

        // The sound-off icon matches the player being muted in onViewReady.
        volumeButton.setImageResource(R.drawable.yq_ad_launcher_icon_sound_off);

        View img = adContainer.getRootView().findViewById(R.id.image_top_progress);
        img.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                progressView.cancelAnimation();
                scheduleAutoJump(0);
                // getPlayer creates a player if none exists yet, so stop is never called on null.
                getPlayer().stop();
                AdTracker.trackEvent("z3-1", null);

            }
        });

    }

    /**
     * Builds the SurfaceView player once, with autoplay off so that playback starts only from the
     * prepared callback. Its errors, native errors and completion all lead to an immediate jump,
     * and native info goes to the empty onVideoInfo. No video tracker is set here, so quartile
     * events come only from the texture player.
     */
    private VideoPlayer getSurfacePlayer() {
        if (player == null) {
            AdvSurfaceViewVideoPlayer texturePlayer = new AdvSurfaceViewVideoPlayer();
            texturePlayer.setAutoPlay(false);
            texturePlayer.setOnVideoErrorListener(player -> onSurfacePlayerError(player));
            texturePlayer.setOnPreparedListener(player ->
                    onSurfacePrepared(texturePlayer, player));
            texturePlayer.setKeepScreenOn(true);
            texturePlayer.setOnNativeInfoListener((player, what, extra) ->
                    onInfoEvent(player, what, extra));
            texturePlayer.setOnNativeErrorListener((player, what, extra) ->
                    onErrorEvent(player, what, extra));
            texturePlayer.setOnCompletionListener(player -> onVideoCompletion(player));
            player = texturePlayer;
        }

        return player;
    }

    /**
     * Picks the factory on each call, but both return the cached player once it exists, so the
     * first call fixes the type.
     */
    private VideoPlayer getPlayer() {
        if (VideoFeatureUtil.isSurfaceRenderSupported()) {
            return getSurfacePlayer();
        } else {
            return getTexturePlayer();
        }
    }

    /**
     * Stops playback and jumps away immediately.
     */
    private void handlePlayerError(int what) {
        getPlayer().stop();
        scheduleAutoJump(0);
    }

    /**
     * Stops playback before the immediate jump. stopVideo catches and logs any failure while
     * stopping.
     */
    private boolean onSurfacePlayerError(VideoPlayer player) {
        stopVideo();
        scheduleAutoJump(0);
        return true;
    }

    /**
     * Requests a layout of the container, then prepares, shows the surface and plays. The
     * countdown is the video duration capped at 5000: a duration of 3200 gives 3200, and a
     * duration of 12000 gives 5000.
     */
    private void onSurfacePrepared(AdvSurfaceViewVideoPlayer texturePlayer,
                                   VideoPlayer player) {
        adView.getVideoContainer().requestLayout();
        texturePlayer.prepare();
        texturePlayer.showSurface();
        texturePlayer.play();
        long duration = texturePlayer.getDuration() < 5000L ?
                texturePlayer.getDuration() : 5000L;
        startCountDown((int) duration);
    }

    /**
     * Does nothing when no AudioManager was obtained. With the flag false, a tap shows the
     * sound-on icon and unmutes. With the flag true, it mutes and shows sound-off. The flag flips
     * afterwards.
     */
    private void toggleVolume(View v) {
        if (audioManager != null) {
            if (muted) {
                getPlayer().setMuted(true);
                volumeButton.setImageResource(R.drawable.yq_ad_launcher_icon_sound_off);
            } else {
                volumeButton.setImageResource(R.drawable.yq_ad_launcher_icon_sound_on);
                getPlayer().setMuted(false);
            }

            muted = !muted;
        }
    }

    /**
     * Runs as an idle handler registered by onViewReady after currentAdInfo is known to be
     * non-null. It sends the ad-1 exposure event with a hot-boot cost built from autoJump, records
     * the display time and logs the exposure. Returning false removes the idle handler, so each
     * registration reports once.
     */
    private boolean reportExposure() {
        HashMap<String, String> params = new HashMap<>();
        params.put("ad_source", String.valueOf(currentAdInfo.getAdSource()));
        params.put("slotId", currentAdInfo.getSlotId());
        params.put("adCategory", "STARTUP");
        params.put("location", "1");
        params.put("req_id", AdTrackerUtil.getSessionId());
        // req_uid is empty when the ad info has no response.
        params.put("req_uid", currentAdInfo.getResponse() == null ? "" : currentAdInfo.
                getResponse().getReqUid());
        params.put("costtime", AdTrackerUtil.buildHotBootReport(autoJump));

        AdTracker.trackEvent("ad-1", params);

        ColdBootUtils.logAdDisplayTime();

        AdCoreLog.report(currentAdInfo.getModuleType(), currentAdInfo.getAdUnitId(), AdEventType.Exposure, currentAdInfo.getTrackId(), 200, "广告曝光", currentAdInfo.getAdRequestId());
        return false;
    }

    /**
     * Skips the progress animation if the activity is already destroyed, but still schedules the
     * auto jump with the same value as the countdown.
     */
    private void startCountDown(int duration) {
        if (!AndroidHelper.isActivityDestroyed(activity)) {
            progressView.startCountDown(duration);
        }
        scheduleAutoJump(duration);
    }

    /**
     * Does nothing once the player reports END. getPlayer never returns null, because it creates a
     * player on demand.
     */
    private void stopVideo() {
        if (getPlayer() != null && getPlayer().getState() != VideoPlayer.State.END) {
            try {
                getPlayer().stopPlayback();
            } catch (Exception e) {
                AdCrashTools.logError("VideoCTRAdvViewController-stopVideo", e);
            }
        }
    }

    /**
     * Runs on the looper of the constructing thread. REQUEST_PLAY_VIDEO plays the cached copy of
     * the URL, and the other codes stop or release the player.
     */
    private class VideoHandler extends Handler {

        private static final int REQUEST_PLAY_VIDEO = 1;
        private static final int REQUEST_STOP_VIDEO = 2;
        private static final int REQUEST_RELEASE = 4;

        /**
         * Posting means playback starts in a later looper pass, after onViewReady returns. Any
         * exception while sending is logged, not thrown.
         */
        public void requestPlay(String url) {
            try {
                sendMessage(obtainMessage(REQUEST_PLAY_VIDEO, url));
            } catch (Exception e) {
                AdCrashTools.logError("VideoCTRAdvViewController-sendPlayMessage", e);
            }
        }

        @Override
        public void handleMessage(Message msg) {
            // -1 marks an unknown source in the log lines when no ad info is set.
            int source = -1;
            if (currentAdInfo != null) {
                source = currentAdInfo.getAdSource();
            }

            switch (msg.what) {
                case REQUEST_PLAY_VIDEO:
                    String url = (String) msg.obj;
                    try {
                        // Plays only a locally cached file. A missing file or any exception leads
                        // to an immediate jump instead of streaming the URL.
                        File file = new File(AdvCacheUtils.getCachePath(url));
                        if (file.exists()) {
                            SplashLog.printInfo("VideoCTRAdvViewController", "视频文件存在，开始播放，length:" + file.length());
                            getPlayer().playFile(AdvCacheUtils.getCachePath(url));
                        } else {
                            SplashLog.printError("VideoCTRAdvViewController",
                                    "播放失败 adSource:" + source + " 找不到视频文件:" + file.getAbsolutePath());
                            scheduleAutoJump(0);
                        }
                    } catch (Exception e) {
                        SplashLog.printError("VideoCTRAdvViewController",
                                "播放失败 adSource:" + source + " exception:" + e);
                        scheduleAutoJump(0);
                    }

                    break;
                case REQUEST_STOP_VIDEO:
                    stopVideo();
                    break;
                case REQUEST_RELEASE:
                    // Clearing the field makes the next getPlayer call build a fresh player.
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
     * Same lazy creation as the surface player, but with a TextureView. The prepared callback
     * skips showSurface and requestLayout, completion only logs, and a video tracker forwards the
     * start and quarter-progress events to the ad info's report methods.
     */
    protected VideoPlayer getTexturePlayer() {
        if (player == null) {
            AdvTextureViewVideoPlayer texturePlayer = new AdvTextureViewVideoPlayer();
            texturePlayer.setAutoPlay(false);
            // A playback error stops the video and jumps away immediately.
            texturePlayer.setOnVideoErrorListener(new VideoPlayer.OnErrorListener() {
                @Override
                public boolean onError(VideoPlayer player) {
                    stopVideo();
                    scheduleAutoJump(0);
                    return true;
                }
            });
            texturePlayer.setOnPreparedListener(new VideoPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(VideoPlayer player) {
                    texturePlayer.prepare();
                    texturePlayer.play();

                    // Same cap as the surface player: the countdown never exceeds 5000.
                    long duration = texturePlayer.getDuration() < 5000L ?
                            texturePlayer.getDuration() : 5000L;
                    startCountDown((int) duration);
                }
            });
            texturePlayer.setOnNativeInfoListener(new NELivePlayer.OnInfoListener() {
                @Override
                public boolean onInfo(NELivePlayer livePlayer, int what, int extra) {
                    // onVideoInfo has no body, so info events change nothing here.
                    onVideoInfo(what);
                    return false;
                }
            });

            texturePlayer.setOnNativeErrorListener(new NELivePlayer.OnErrorListener() {
                @Override
                public boolean onError(NELivePlayer livePlayer, int what, int extra) {
                    handlePlayerError(what);
                    AdLog.printDebug("VideoCTRAdvViewController", "onError");
                    return false;
                }
            });

            // Unlike the surface player, completion here does not schedule a jump.
            texturePlayer.setOnCompletionListener(new VideoPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(VideoPlayer player) {
                    AdLog.printDebug("VideoCTRAdvViewController", "onComplete");
                }
            });

            // Reports through videoAdv.getAdInfo() rather than currentAdInfo.
            texturePlayer.setVideoTracker(new IVideoTracker() {
                @Override
                public void onPlay3Div4() {
                    AdLog.printDebug("VideoCTRAdvViewController", "onPlay3Div4");
                    videoAdv.getAdInfo().reportPlay3Div4();
                }

                @Override
                public void onPlay4Div4() {
                    AdLog.printDebug("VideoCTRAdvViewController", "onPlay4Div4");
                    videoAdv.getAdInfo().reportPlay4Div4();
                }

                @Override
                public void onPlay1Div4() {
                    AdLog.printDebug("VideoCTRAdvViewController", "onPlay1Div4");
                    videoAdv.getAdInfo().reportPlay1Div4();
                }

                @Override
                public void onPlay2Div4() {
                    AdLog.printDebug("VideoCTRAdvViewController", "onPlay2Div4");
                    videoAdv.getAdInfo().reportPlay2Div4();
                }

                @Override
                public void onPlayStart() {
                    AdLog.printDebug("VideoCTRAdvViewController", "onPlayStart");
                    videoAdv.getAdInfo().reportPlayStart();
                }
            });
            player = texturePlayer;
        }

        return player;

    }

    /**
     * Holds the controller through a WeakReference, so a pending click flow does not keep it
     * reachable. Once the controller is collected, opening web pages and pausing do nothing.
     */
    public static class VideoAdClickProcess extends BaseAdClickProcess {

        private final WeakReference<BaseAdvViewController> controllerRef;

        public VideoAdClickProcess(Context context, AdInfo adInfo, AdMonitorParam param,
                                   BaseAdvViewController videoCTRAdvViewController) {
            super(context, adInfo, param);
            this.controllerRef = new WeakReference<>(videoCTRAdvViewController);
        }

        /**
         * Opens the page with a bundle flagged as an ad and carrying the ad and flight ids, then
         * calls onWebPageOpened to pause the jump. If the controller is gone, neither happens.
         */
        @Override
        protected void openWebPage(AdInfo adInfo, String url) {
            BaseAdvViewController controller = controllerRef.get();
            if (controller != null) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("advertise", true);
                bundle.putString("adId", adInfo.getAdId());
                bundle.putString("flightId", adInfo.getFlightId());
                controller.openAdWebPage(url, bundle);
                onWebPageOpened(adInfo, url);
            }
        }

        /**
         * Logs ad-34 when a deeplink starts. The jump is paused only on success.
         */
        @Override
        protected void onDeeplinkStart(AdInfo adInfo) {
            HashMap<String, String> params = new HashMap<>();
            params.put("adCategory", "STARTUP");
            params.put("location", "1");
            params.put("ad_source", String.valueOf(adInfo.getAdSource()));
            params.put("req_id", AdTrackerUtil.getSessionId());
            params.put("req_uid", adInfo.getResponse() == null ? "" : adInfo.getResponse().getReqUid());
            params.put("ext", AdTrackerUtil.buildDeeplinkReport(adInfo, adInfo.getExtParam()));
            AdTracker.trackEvent("ad-34", params);
        }

        /**
         * Pauses the jump, then logs ad-81 with the same startup fields as the start event.
         */
        @Override
        protected void onDeeplinkSuccess(AdInfo adInfo) {
            pauseAutoJump();
            HashMap<String, String> params = new HashMap<>();
            params.put("adCategory", "STARTUP");
            params.put("location", "1");
            params.put("req_id", AdTrackerUtil.getSessionId());
            params.put("req_uid", adInfo.getResponse() == null ? "" : adInfo.getResponse().getReqUid());
            params.put("ext", AdTrackerUtil.buildDeeplinkReport(adInfo, adInfo.getExtParam()));
            params.put("ad_source", String.valueOf(adInfo.getAdSource()));
            AdTracker.trackEvent("ad-81", params);
        }

        /**
         * Leaving for an external target pauses the jump.
         */
        @Override
        protected void onExternalOpen(AdInfo adInfo, String sourceUrl) {
            pauseAutoJump();
        }

        @Override
        protected void onClickIgnored(AdInfo adInfo) {

        }

        /**
         * Reached from openWebPage once the page has been handed to the controller.
         */
        @Override
        protected void onWebPageOpened(AdInfo adInfo, String sourceUrl) {
            pauseAutoJump();
        }

        /**
         * -1 is the pause value that every callback in this class passes.
         */
        @Override
        protected void pauseAutoJump() {
            BaseAdvViewController controller = controllerRef.get();
            if (controller != null)
                controller.scheduleAutoJump(-1);
        }
    }

    /**
     * ShakeCallback entry point, ignored until onViewReady sets currentAdInfo. It logs ad-2 and
     * the click, then runs the click process with no monitor coordinates, unlike the tap listener.
     */
    @Override
    public void onAdClick() {
        if (currentAdInfo == null) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("ad_source", String.valueOf(currentAdInfo.getAdSource()));
        params.put("slotId", currentAdInfo.getSlotId());
        params.put("adCategory", "STARTUP");
        params.put("location", "1");

        params.put("req_id", AdTrackerUtil.getSessionId());
        params.put("req_uid", currentAdInfo.getResponse() == null ? "" : currentAdInfo.
                getResponse().getReqUid());
        params.put("ext", AdTrackerUtil.buildLaunchReport(autoJump, currentAdInfo));

        AdTracker.trackEvent("ad-2", params);

        AdCoreLog.report(currentAdInfo.getModuleType(), currentAdInfo.getAdUnitId(), AdEventType.Click, currentAdInfo.getTrackId(), 200, "广告点击成功", currentAdInfo.getAdRequestId());
        VideoAdClickProcess process = new VideoAdClickProcess(activity,
                currentAdInfo, null, this);
        process.handleClick();
    }

    /**
     * Tap listener shared by the click area and the link view. It reads the ad info from videoAdv
     * directly and builds the same ad-2 report as onAdClick. It passes the view size and the
     * recorded down and up coordinates, truncated to int, to the click process, and returns the
     * result of handleClick.
     */
    private AdOnClickEventListener clickListener = new AdOnClickEventListener() {
        @Override
        public boolean onSingleTapConfirmed2(View v, MotionEvent event) {
            AdInfo adinfo = videoAdv.getAdInfo();

            HashMap<String, String> params = new HashMap<>();
            params.put("ad_source", String.valueOf(adinfo.getAdSource()));
            params.put("slotId", adinfo.getSlotId());
            params.put("adCategory", "STARTUP");
            params.put("location", "1");
            params.put("req_id", AdTrackerUtil.getSessionId());
            params.put("req_uid", adinfo.getResponse() == null ? "" : adinfo.getResponse().
                    getReqUid());
            params.put("ext", AdTrackerUtil.buildLaunchReport(autoJump, adinfo));

            AdTracker.trackEvent("ad-2", params);

            AdCoreLog.report(adinfo.getModuleType(), adinfo.getAdUnitId(), AdEventType.Click,
                    adinfo.getTrackId(), 200, "广告点击成功", adinfo.getAdRequestId());

            VideoAdClickProcess process = new VideoAdClickProcess(activity, adinfo,
                    AdMonitorParam.newClickBuilder()
                            .setWidth(v.getWidth())
                            .setHeight(v.getHeight())
                            .setDownX((int) downX)
                            .setDownY((int) downY)
                            .setUpX((int) upX)
                            .setUpY((int) upY)
                            .build(),
                    VideoCTRAdvViewController.this);
            return process.handleClick();
        }
    };

    /**
     * Cancels the countdown and drops queued handler messages, so a pending play cannot run on a
     * released player. It then stops, releases and clears the player and empties mainHandler.
     */
    @Override
    public void destroy() {
        super.destroy();

        if (progressView != null) {
            progressView.cancelAnimation();
        }

        videoHandler.removeCallbacksAndMessages(null);

        if (player != null) {
            stopVideo();
            player.release();
            player = null;
        }

        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Releases through getPlayer, which first creates a player if none exists.
     */
    @Override
    public void onStop() {
        super.onStop();
        getPlayer().release();
    }

    /**
     * Order matters here. The jump is paused before any checks, a missing VideoAdv or AdInfo jumps
     * away at once, and only after that are exposure, show counting, tap wiring and playback set
     * up.
     */
    @Override
    public void onViewReady() {
        super.onViewReady();

        //没获取到视频或者相关数据的情况下，直接走正常关闭流程
        scheduleAutoJump(-1);

        if (videoAdv == null) {
            scheduleAutoJump(0);
            return;
        }

        currentAdInfo = videoAdv.getAdInfo();

        if (currentAdInfo == null) {
            scheduleAutoJump(0);
            return;
        }  else {
            if (currentAdInfo.getResponse() != null &&
                    currentAdInfo.getResponse().getExtraData() != null) {
                ExtraData extraData = currentAdInfo.getResponse().getExtraData();
                // The tag shows only for ad type 1. The title text is set even when empty, and is
                // then hidden.
                boolean showTag = extraData.getAdType() == 1;
                boolean showTitle = !TextUtils.isEmpty(extraData.getToken());
                adView.getTagView().setVisibility(showTag ? View.VISIBLE : View.GONE);
                adView.getTitleView().setText(extraData.getToken());
                adView.getTitleView().setVisibility(showTitle ? View.VISIBLE : View.GONE);
            }
        }

        // Defers the exposure report until the current thread's message queue goes idle.
        Looper.myQueue().addIdleHandler(() -> reportExposure());

        try {
            // Counts the show. An exception here or while posting the delayed report is logged,
            // and setup carries on.
            videoAdv.addShow();
            // Delayed show: after getDelaySeconds() × 1000 ms (for example, 3 gives 3000), it
            // reports ad-47 with that cost. This happens only if reporting is enabled when the
            // task fires.
            if (currentAdInfo.getDelaySeconds() > 0) {
                mainHandler.postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                if (YQAdSdk.isReportEnabled) {
                                    currentAdInfo.reportDelayedShow();
                                    HashMap<String, String> params = new HashMap<>();
                                    params.put("ad_source", currentAdInfo.getAdSource() + "");
                                    params.put("slotId", currentAdInfo.getSlotId());
                                    params.put("adCategory", "STARTUP");
                                    params.put("location", "1");

                                    params.put("req_id", AdTrackerUtil.getSessionId());
                                    params.put("req_uid", currentAdInfo.getResponse() == null ? "" : currentAdInfo.
                                            getResponse().getReqUid());
                                    params.put("costtime", "" + currentAdInfo.getDelaySeconds() * 1000);
                                    AdTracker.trackEvent("ad-47", params);
                                }
                            }
                        },
                        currentAdInfo.getDelaySeconds() * 1000);
            }
        } catch (Exception e) {
            AdLog.printError("showAdv", "show: " + e);
        }

        // Tap handling is wired only when there is a URL.
        if (TextUtils.isEmpty(videoAdv.getUrl())) {
            adView.getLinkView().setVisibility(View.GONE);
        } else {
            adView.getLinkView().setVisibility(View.VISIBLE);
            adView.getClickArea().setOnTouchListener(clickListener);
            adView.getLinkView().setOnTouchListener(clickListener);
        }

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) adView.getVideoContainer().getLayoutParams();
        // Makes the video fill its parent's height.
        params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        adView.getVideoContainer().setLayoutParams(params);

        // Attaches at index 0 and mutes before asking to play, so playback starts silent and
        // matches the initial sound-off icon.
        getPlayer().attachTo(adView.getVideoContainer(), 0);
        getPlayer().setMuted(true);
        videoHandler.requestPlay(videoAdv.getVideoUrl());
        if (videoAdv.isHasAudio()) {
            volumeButton.setVisibility(View.VISIBLE);
        } else {
            volumeButton.setVisibility(View.GONE);
        }
    }

    /**
     * Receives native info codes from both players. It is empty, so they have no effect.
     */
    private void onVideoInfo(int what) {

    }

    private boolean onInfoEvent(NELivePlayer player, int what, int extra) {
        onVideoInfo(what);
        return false;
    }

    private boolean onErrorEvent(NELivePlayer player, int what, int extra) {
        handlePlayerError(what);
        return false;
    }

    /**
     * Completion of the surface player ends the ad immediately.
     */
    private void onVideoCompletion(VideoPlayer player) {
        scheduleAutoJump(0);
    }

    /**
     * Exposes the shared tap listener.
     */
    public AdOnClickEventListener getClickListener() {
        return clickListener;
    }

    /**
     * Delegates unchanged to the base class. Across this class, 0 is passed for an immediate jump
     * and -1 for a pause.
     */
    @Override
    public void scheduleAutoJump(int delaySecond) {
        super.scheduleAutoJump(delaySecond);
    }

}
