package com.netease.yq.common.adsdk.fragment;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.netease.yq.common.adsdk.YQAdSdk;
import com.netease.yq.common.adsdk.ad.AdInfo;
import com.netease.yq.common.adsdk.ad.document.AdMonitorParam;
import com.netease.yq.common.adsdk.controller.BaseAdvViewController;
import com.netease.yq.common.adsdk.feeds.framework.baidu.AdClickReporter;
import com.netease.yq.common.adsdk.model.VideoAdv;
import com.netease.yq.common.adsdk.tools.log.AdLog;
import com.netease.yq.common.adsdk.tools.log.AdType;

import java.util.Map;

/**
 * Base of the splash ad fragments: when the ad is over (its countdown ran out, it was skipped or
 * it failed) the fragment leaves the splash page for the host's main page, once. Several of the
 * names below lead to the same step, as the fragments call it.
 */
public class BaseAdvFragment extends Fragment {
    /** The controller of the ad's view, when the fragment has one. */
    protected BaseAdvViewController advController;

    private final Handler finishHandler = new Handler(Looper.getMainLooper());
    private boolean backToFore;
    private boolean jumped;

    /** The video of a video splash ad. */
    protected VideoAdv createVideoAdv(AdInfo adInfo) {
        return new VideoAdv(adInfo);
    }

    /** Whether the splash came up on a return to the foreground (the page below stays). */
    public boolean isBackToFore() {
        if (getArguments() != null && getArguments().containsKey("isBackToFore")) {
            return getArguments().getBoolean("isBackToFore");
        }
        return backToFore;
    }

    public void setBackToFore(boolean backToFore) {
        this.backToFore = backToFore;
    }

    /** Leaves the splash page now (once). */
    public void jumpToNextPage() {
        finishHandler.removeCallbacksAndMessages(null);
        if (jumped || getActivity() == null) {
            return;
        }
        jumped = true;
        AdLog.info("【广告跳转】" + getClass().getSimpleName() + " 跳转到主页");
        YQAdSdk.jumpToMain(getActivity(), isBackToFore());
    }

    public void closeAd() {
        jumpToNextPage();
    }

    public void dismissAd() {
        jumpToNextPage();
    }

    public void finishSplash() {
        jumpToNextPage();
    }

    /** Leaves the splash page after the given milliseconds, replacing a leave planned before. */
    public void finishAfter(int delayMillis) {
        finishHandler.removeCallbacksAndMessages(null);
        finishHandler.postDelayed(this::jumpToNextPage, Math.max(0, delayMillis));
    }

    public void finishDelayed(int delayMillis) {
        finishAfter(delayMillis);
    }

    public void closeDelayed(int delayMillis) {
        finishAfter(delayMillis);
    }

    public void finishAd(int delayMillis) {
        finishAfter(delayMillis);
    }

    public void scheduleFinish(int delayMillis) {
        finishAfter(delayMillis);
    }

    public void scheduleClose(int delayMillis) {
        finishAfter(delayMillis);
    }

    /** Plans the leave after the delay; a negative delay cancels the planned leave. */
    public void scheduleAutoJump(int delayMillis) {
        if (delayMillis < 0) {
            finishHandler.removeCallbacksAndMessages(null);
            if (advController != null) {
                advController.cancelAutoJump();
            }
        } else {
            finishAfter(delayMillis);
        }
    }

    /** The report of a click on a network's ad; it is sent by execute(). */
    public AdClickReporter onAdClickTask(AdInfo adInfo, Context context, AdMonitorParam param, AdType type,
                              Map<String, String> extras) {
        return new AdClickReporter(adInfo, context, param, type, extras);
    }

    /** Reports a click on a network's ad now. */
    public void reportClickAd(Context context, AdInfo adInfo, AdMonitorParam param, AdType type,
                              Map<String, String> extras) {
        if (adInfo != null) {
            onAdClickTask(adInfo, context, param, type, extras).report();
        }
    }

    /** Removes the ad's views; the network fragments drop their ad objects here. */
    public void clearAdViews() {
        finishHandler.removeCallbacksAndMessages(null);
    }

    public void clearContainer() {
        clearAdViews();
    }

    public void release() {
        clearAdViews();
        if (advController != null) {
            advController.destroy();
        }
    }

    @Override
    public void onDestroy() {
        finishHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
