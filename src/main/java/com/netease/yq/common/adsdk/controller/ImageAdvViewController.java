/*
 * Drives an image ad screen: once the view is ready, it starts a countdown on the progress bar. It
 * also makes the top layout a skip control that jumps to the main page at once and sends tracking.
 * The view arrives through the ImageAdvView interface via setImageAdvView, which must be called
 * before onViewReady. Subclasses supply the ad through getAdInfo.
 */
package com.netease.yq.common.adsdk.controller;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.yq.common.adsdk.R;
import com.netease.yq.common.adsdk.ad.AdInfo;
import com.netease.yq.common.adsdk.ad.AdInfoConvertTools;
import com.netease.yq.common.adsdk.ad.document.MMATracking;
import com.netease.yq.common.adsdk.manager.AdConfigManager;
import com.netease.yq.common.adsdk.tools.AndroidHelper;
import com.netease.yq.common.adsdk.track.AdTracker;
import com.netease.yq.common.adsdk.view.AdvVerticalProgressView;

/**
 * 负责 管理 ImageAdvView
 */
public abstract class ImageAdvViewController extends BaseAdvViewController implements ShakeCallback {

    protected AdvVerticalProgressView progressView;
    protected ImageAdvView advView;

    public interface ImageAdvView {
        TextView getTitleView();
        TextView getDescriptionView();

        RelativeLayout getTopLayout();

        ImageView getImageView();
        View getRootView();
    }

    /**
     * Returns null here, so the skip click sends no tracking unless a subclass overrides this.
     */
    public AdInfo getAdInfo() {
        return null;
    }

    public void setImageAdvView(ImageAdvView advView) {
        this.advView = advView;
    }

    private void initViews() {
        progressView = advView.getRootView().findViewById(R.id.progress);
        // Waits one second, then runs the countdown for the configured show duration. The
        // countdown is skipped if the activity is already destroyed by then.
        progressView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!AndroidHelper.isActivityDestroyed(activity)) {
                    progressView.startCountDown(AdConfigManager.getInstance().getShowDuration());
                }
            }
        }, 1000);
        advView.getRootView().findViewById(R.id.image_top_layout).setOnClickListener(v -> onTopLayoutClick(v));
    }

    private void onTopLayoutClick(View v) {
        progressView.cancelAnimation();
        scheduleAutoJump(0);
        /**以下为  打点上报*/
        AdInfo adInfo = getAdInfo();
        if (adInfo != null) {
            AdInfoConvertTools.sendTracking(adInfo, MMATracking.getVendorName(adInfo.getAdSource()));
            AdTracker.trackEvent("z3-1", null);
        }
    }

    /**
     * Only stops the countdown animation; the handlers are not touched here.
     */
    @Override
    public void destroy() {
        if (progressView != null) {
            progressView.cancelAnimation();
        }
    }

    @Override
    public void onViewReady() {
        initViews();
    }

}
