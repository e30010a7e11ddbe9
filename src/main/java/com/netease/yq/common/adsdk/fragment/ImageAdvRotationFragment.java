/*
 * Builds an image ad screen whose interaction is driven by device rotation. newInstance stores the
 * isBackToFore flag in the arguments, passes it to the SDKImageAdvVC as its auto-jump setting, and
 * binds that same controller as the ad controller. onCreateView reads the display and scale modes
 * from the ad's extra data to choose which image view and top bar are shown. It then wires a
 * GovFusionRotationController to the ad controller, with progress fed to the rotate guide view,
 * and hands the views to the ad controller before calling onViewReady. onPause and onResume pause
 * and resume the rotation controller.
 */
package com.netease.yq.common.adsdk.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.netease.yq.common.adsdk.R;
import com.netease.yq.common.adsdk.ad.AdInfo;
import com.netease.yq.common.adsdk.controller.GovFusionRotationController;
import com.netease.yq.common.adsdk.controller.ImageAdvViewController;
import com.netease.yq.common.adsdk.controller.OnRotateProgressCallback;
import com.netease.yq.common.adsdk.controller.SDKImageAdvVC;
import com.netease.yq.common.adsdk.tools.AndroidHelper;
import com.netease.yq.common.adsdk.tools.log.AdType;
import com.netease.yq.common.adsdk.tools.utils.AdImageViewUtils;
import com.netease.yq.common.adsdk.track.AdCrashTools;
import com.netease.yq.common.adsdk.view.AdRotateProgressView;
import com.netease.yq.common.adsdk.view.AdvVerticalProgressView;

/**
 * 图片广告 旋转
 */
public class ImageAdvRotationFragment extends BaseAdvFragment {

    /**
     * Normally set by newInstance; when the fragment was built some other way, onAttach or
     * onCreateView fills it with a new, empty SDKImageAdvVC.
     */
    private SDKImageAdvVC imageAdvController;

    /**
     * Created only in onCreateView, so it is null before the view exists; onPause and onResume
     * check for that.
     */
    private GovFusionRotationController rotationController;

    /**
     * Taken from the controller in onCreateView and may be null, so every use checks it first.
     */
    private AdInfo adInfo;

    /**
     * The flag is kept in two places: in the argument bundle and as the controller's auto-jump
     * setting.
     */
    public static ImageAdvRotationFragment newInstance(SDKImageAdvVC imageAdv, boolean isBackToFore) {
        ImageAdvRotationFragment fragment = new ImageAdvRotationFragment();

        Bundle args = new Bundle();
        args.putBoolean("isBackToFore", isBackToFore);
        fragment.setArguments(args);

        imageAdv.setAutoJump(isBackToFore);

        fragment.bindController(imageAdv);


        return fragment;
    }


    private void bindController(SDKImageAdvVC imageAdv) {
        this.imageAdvController = imageAdv;

        // Points the base class field at the same instance, so both names refer to one controller.
        this.advController = imageAdvController;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // A fragment not made through newInstance has no controller here, so an empty one is
        // created to give attachActivity a target.
        if(imageAdvController == null) {
            imageAdvController = new SDKImageAdvVC();
        }
        imageAdvController.attachActivity(activity);

    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.yq_ad_fragment_image_adv_rotation, container, false);

        ImageView adImageView = rootView.findViewById(R.id.adv_image);
        ImageView adImageBackgroundView = rootView.findViewById(R.id.adv_image_background);
        ImageView adImageAboveLogoView = rootView.findViewById(R.id.adv_image_above_logo);

        RelativeLayout topLayout = rootView.findViewById(R.id.app_logo);
        TextView adLabelView = rootView.findViewById(R.id.ad_hint);
        TextView adDescriptionView = rootView.findViewById(R.id.ad_master_name);

        final AdvVerticalProgressView progressView = rootView.findViewById(R.id.progress);
        ViewGroup progressLayout = rootView.findViewById(R.id.image_top_layout);
        final AdRotateProgressView rotateProgressView = rootView.findViewById(R.id.rotate_guide_anim);
        TextView rotateNoticeTx = rootView.findViewById(R.id.rotate_notice);

        // With these defaults (1, 1), an ad without extra data shows the above-logo image with
        // CENTER_CROP and keeps the top bar.
        int mPicShowType = 1;
        int mScaleType = 1;

        if(imageAdvController == null){
            imageAdvController = new SDKImageAdvVC();
        }

        adInfo = imageAdvController.getAdInfo();

        if (adInfo != null && adInfo.getAdContent() != null) {
            if (adInfo.getAdContent().getExtraData() != null) {
                mPicShowType = adInfo.getAdContent().getExtraData().getPicShowType();
                mScaleType = adInfo.getAdContent().getExtraData().getScaleType();
            }
        }

        // 0 shows the plain image with the top bar, 1 shows the above-logo image with the top bar,
        // and 2 shows the plain image with the top bar hidden. Any other value leaves the
        // visibilities from the layout.
        if (mPicShowType == 0) {//原素材图片
            adImageAboveLogoView.setVisibility(View.GONE);
            adImageView.setVisibility(View.VISIBLE);
            topLayout.setVisibility(View.VISIBLE);
        } else if (mPicShowType == 1) { //顶部显示
            adImageAboveLogoView.setVisibility(View.VISIBLE);
            adImageView.setVisibility(View.GONE);
            topLayout.setVisibility(View.VISIBLE);
        } else if (mPicShowType == 2) { // 原始图片 顶部隐藏
            adImageAboveLogoView.setVisibility(View.GONE);
            adImageView.setVisibility(View.VISIBLE);
            topLayout.setVisibility(View.GONE);
        }

        // A scale type other than 0 or 1 leaves both image views with the scale type from the
        // layout.
        if (mScaleType == 0) {
            adImageView.setScaleType(ImageView.ScaleType.FIT_XY);
            adImageAboveLogoView.setScaleType(ImageView.ScaleType.FIT_XY);
        } else if (mScaleType == 1) {
            adImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            adImageAboveLogoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }


        if (adInfo !=null && !TextUtils.isEmpty(adInfo.getGuideNotice())) {
            rotateNoticeTx.setText(adInfo.getGuideNotice());
        }


        rotationController = new GovFusionRotationController(getActivity());
        // Only a positive threshold is applied. Zero or a negative value keeps the rotation
        // controller's own default.
        if (adInfo != null && adInfo.getInteractConfig() != null && adInfo.getInteractConfig().getRotateThreshold() > 0) {
            rotationController.setRotateThreshold(adInfo.getInteractConfig().getRotateThreshold());
        }
        rotationController.setAdController(imageAdvController);
        // Each rotation progress value is passed straight to the guide view, so the indicator
        // follows the rotation.
        rotationController.setProgressCallback(new OnRotateProgressCallback() {
            @Override
            public void onProgress(int progress) {
                rotateProgressView.setProgress(progress);
            }
        });

        // In this layout the progress bar is always shown, and its container is widened to 64.5dp
        // to fit it.
        ViewGroup.LayoutParams lp = progressLayout.getLayoutParams();
        progressView.setVisibility(View.VISIBLE);
        lp.width = AndroidHelper.dp2px(64.5f);

        progressLayout.setLayoutParams(lp);


        // getImageView decides at call time and returns whichever image view was made visible
        // above. For example, with picShowType 1 it returns the above-logo view.
        ImageAdvViewController.ImageAdvView imageAdv = new ImageAdvViewController.ImageAdvView() {
            @Override
            public ImageView getImageView() {
                return adImageView.getVisibility() == View.VISIBLE ? adImageView : adImageAboveLogoView;
            }

            @Override
            public View getRootView() {
                return rootView;
            }

            @Override
            public RelativeLayout getTopLayout() {
                return topLayout;
            }

            @Override
            public TextView getTitleView() {
                return adLabelView;
            }

            @Override
            public TextView getDescriptionView() {
                return adDescriptionView;
            }

        };

        if (adInfo != null) {
            // Loads the ad's image URL into the background view at full screen size, behind the
            // main image.
            AdImageViewUtils.INSTANCE.loadBackground(adImageBackgroundView, AdType.DSP, adInfo.getImageUrl(), AndroidHelper.getScreenWidthPx(), AndroidHelper.getScreenHeightPx());
        }


        if (imageAdvController != null) {
            imageAdvController.setImageAdvView(imageAdv);
            //crash优化
            try{
                // Only a VerifyError is caught and logged, so the view is still returned; other
                // errors still propagate.
                imageAdvController.onViewReady();
            } catch (VerifyError error) {
                AdCrashTools.logError("SDKImageRotationAdvVC", error);
            }

            // Runs after onViewReady, so any touch listener left on the top bar or the displayed
            // image is removed and those views do not react to touch here.
            imageAdv.getTopLayout().setOnTouchListener(null);
            imageAdv.getImageView().setOnTouchListener(null);
        }


        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();

        if (rotationController != null) {
            // Stops rotation tracking while the fragment is paused; onResume starts it again.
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
