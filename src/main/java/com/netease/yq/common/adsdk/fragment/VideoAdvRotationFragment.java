/*
 * Builds a video ad screen whose interaction is device rotation. It is built the same way as the
 * plain video fragment: the constructor wraps the AdInfo with createVideoAdv, and onCreateView
 * builds a VideoAdvViewController over the views and makes it the ad controller. The countdown
 * progress is always shown, and the top bar is hidden when picShowType is 2. When an ad is
 * present, a GovFusionRotationController is bound to the video controller and feeds progress to
 * the rotate guide view. Auto-jump is set from the arguments before onViewReady, and onPause and
 * onResume pause and resume the rotation controller.
 */
package com.netease.yq.common.adsdk.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.netease.yq.common.adsdk.R;
import com.netease.yq.common.adsdk.ad.AdInfo;
import com.netease.yq.common.adsdk.controller.GovFusionRotationController;
import com.netease.yq.common.adsdk.controller.OnRotateProgressCallback;
import com.netease.yq.common.adsdk.controller.VideoAdvViewController;
import com.netease.yq.common.adsdk.model.VideoAdv;
import com.netease.yq.common.adsdk.tools.AndroidHelper;
import com.netease.yq.common.adsdk.view.AdRotateProgressView;
import com.netease.yq.common.adsdk.view.AdvVerticalProgressView;

/**
 * 视频广告 旋转
 */
public class VideoAdvRotationFragment extends BaseAdvFragment {

    /**
     * A no-argument constructor passes a null AdInfo into createVideoAdv.
     */
    public VideoAdvRotationFragment() {
        this(null);
    }

    public VideoAdvRotationFragment(AdInfo adInfo) {
        videoAdv = createVideoAdv(adInfo);
    }

    /**
     * The isBackToFore flag is only stored in the arguments; onCreateView reads it back when it
     * sets auto-jump.
     */
    public static VideoAdvRotationFragment newInstance(AdInfo adInfo, boolean isBackToFore) {
        VideoAdvRotationFragment fragment = new VideoAdvRotationFragment(adInfo);

        Bundle args = new Bundle();
        args.putBoolean("isBackToFore", isBackToFore);
        fragment.setArguments(args);

        return fragment;
    }


    /**
     * Set once in the constructor; onCreateView checks it and its AdInfo for null before use.
     */
    private VideoAdv videoAdv;

    /**
     * Stays null when there is no ad or the view is not yet created, so the lifecycle methods
     * check it.
     */
    private GovFusionRotationController rotationController;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.yq_ad_fragment_video_adv_rotation, container, false);

        final FrameLayout videoContainer = rootView.findViewById(R.id.video_container);
        final View bottomBar = rootView.findViewById(R.id.adv_view_detail);
        RelativeLayout topLayout = rootView.findViewById(R.id.app_logo);
        TextView adLabelView = rootView.findViewById(R.id.ad_hint);
        TextView adDescriptionView = rootView.findViewById(R.id.ad_master_name);
        final AdvVerticalProgressView progressView = rootView.findViewById(R.id.progress);
        ViewGroup imageTopProgress = rootView.findViewById(R.id.image_top_progress);
        final AdRotateProgressView rotateProgressView = rootView.findViewById(R.id.rotate_guide_anim);
        TextView rotateNoticeTx = rootView.findViewById(R.id.rotate_notice);

        VideoAdvViewController.VideoAdvView videoAdvView = new VideoAdvViewController.VideoAdvView() {
            @Override
            public FrameLayout getVideoContainer() {
                return videoContainer;
            }

            // getBottomBar returns the top logo layout and getActionView returns the detail view,
            // the same mapping as in the plain video fragment.
            @Override
            public RelativeLayout getBottomBar() {
                return topLayout;
            }

            @Override
            public View getActionView() {
                return bottomBar;
            }

            @Override
            public TextView getAdLabel() {
                return adLabelView;
            }

            @Override
            public TextView getDescriptionView() {
                return adDescriptionView;
            }

        };

        VideoAdvViewController videoAdvViewController = new VideoAdvViewController(getActivity(), videoAdvView, videoAdv);
        advController = videoAdvViewController;

        // Defaults to 1, so the top bar stays visible unless the extra data gives 2.
        int mPicShowType = 1;

        if (videoAdv != null && videoAdv.getAdInfo() != null) {
            AdInfo adInfo = videoAdv.getAdInfo();
            if (adInfo.getAdContent().getExtraData() != null) {
                mPicShowType = adInfo.getAdContent().getExtraData().getPicShowType();
            }

            if (mPicShowType == 2) {// 视频 顶部隐藏
                topLayout.setVisibility(View.GONE);
            }

        }

        ViewGroup.LayoutParams lp = imageTopProgress.getLayoutParams();
        // In this layout the progress bar is always shown, and its container is set to 62.5dp
        // wide.
        progressView.setVisibility(View.VISIBLE);
        lp.width = AndroidHelper.dp2px(62.5f);
        imageTopProgress.setLayoutParams(lp);

        // Rotation is wired only when an ad exists; otherwise rotationController stays null and no
        // rotation is tracked.
        if (videoAdv != null && videoAdv.getAdInfo() != null) {
            AdInfo adInfo = videoAdv.getAdInfo();
            if (adInfo != null && !TextUtils.isEmpty(adInfo.getGuideNotice())) {
                rotateNoticeTx.setText(adInfo.getGuideNotice());
            }


            rotationController = new GovFusionRotationController(getActivity());
            // Only a positive threshold is applied; zero or a negative value keeps the
            // controller's default.
            if (adInfo != null && adInfo.getInteractConfig() != null && adInfo.getInteractConfig().getRotateThreshold() > 0) {
                rotationController.setRotateThreshold(adInfo.getInteractConfig().getRotateThreshold());
            }
            rotationController.setAdController(videoAdvViewController);
            rotationController.setProgressCallback(new OnRotateProgressCallback() {
                @Override
                public void onProgress(int progress) {
                    rotateProgressView.setProgress(progress);
                }
            });

        }


        // With no arguments, auto-jump defaults to false; it is set before onViewReady.
        videoAdvViewController.setAutoJump(getArguments() == null ? false : getArguments().getBoolean("isBackToFore"));
        videoAdvViewController.onViewReady();


        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();

        if (rotationController != null) {
            // Pauses rotation tracking while the fragment is paused; onResume starts it again.
            rotationController.pause();
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        if (rotationController != null) {
            rotationController.resume();
        }

    }

}
