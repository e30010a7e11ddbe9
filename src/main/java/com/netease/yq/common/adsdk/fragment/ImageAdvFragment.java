/*
 * Builds a full-screen image ad page whose interaction mode comes from the ad's extra data.
 * Interaction type 1 shows a jump button, 2 a slide guide with slide detection, 3 a shake guide
 * with a GovShakeController, and any other type shows none of these, putting the main title on the
 * image instead when one is present. onCreateView sets image placement and scale, sizes the top
 * area by the countdown setting, hands the views to the ImageAdvViewController through an
 * ImageAdvView and calls onViewReady. It then narrows touch handling for the jump and shake modes
 * and starts the button animation.
 */
package com.netease.yq.common.adsdk.fragment;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieAnimationView;
import com.netease.yq.common.adsdk.R;
import com.netease.yq.common.adsdk.ad.AdInfo;
import com.netease.yq.common.adsdk.controller.BaseShakeController;
import com.netease.yq.common.adsdk.controller.GovShakeController;
import com.netease.yq.common.adsdk.controller.ImageAdvViewController;
import com.netease.yq.common.adsdk.controller.SDKImageAdvVC;
import com.netease.yq.common.adsdk.manager.AdConfigManager;
import com.netease.yq.common.adsdk.manager.SplashAdButtonAnimManager;
import com.netease.yq.common.adsdk.tester.SplashAdCountDownTester;
import com.netease.yq.common.adsdk.tester.SplashSlideAnimTester;
import com.netease.yq.common.adsdk.tools.AndroidHelper;
import com.netease.yq.common.adsdk.tools.ContextHelper;
import com.netease.yq.common.adsdk.tools.log.AdLog;
import com.netease.yq.common.adsdk.tools.log.AdType;
import com.netease.yq.common.adsdk.tools.utils.AdImageViewUtils;
import com.netease.yq.common.adsdk.track.AdCrashTools;
import com.netease.yq.common.adsdk.view.AdvVerticalProgressView;
import com.netease.yq.common.adsdk.view.layout.SlideRelativeLayout;
import com.netease.yq.common.adsdk.view.layout.TouchEventDetectHelper;

public class ImageAdvFragment extends BaseAdvFragment {

    /**
     * Typed reference to the same controller that is also stored in the base class's
     * advController; set by setController or defaulted to an SDKImageAdvVC.
     */
    private ImageAdvViewController adViewController;
    private SplashSlideAnimTester slideAnimTester;
    private SplashAdCountDownTester countDownTester;
    private SplashAdButtonAnimManager buttonAnimManager;

    private AdInfo adInfo;
    private BaseShakeController shakeController;

    /**
     * Stores isBackToFore both in the arguments and, as auto jump, on the controller. The
     * controller is kept only in fields, so an instance made without setController gets a default
     * one in onAttach.
     */
    public static ImageAdvFragment newInstance(ImageAdvViewController adViewController, boolean isBackToFore) {
        ImageAdvFragment fragment = new ImageAdvFragment();
        Bundle args = new Bundle();
        args.putBoolean("isBackToFore", isBackToFore);
        fragment.setArguments(args);
        adViewController.setAutoJump(isBackToFore);
        fragment.setController(adViewController);
        return fragment;
    }

   public void setController(ImageAdvViewController adViewController) {
        this.adViewController = adViewController;
        this.advController = adViewController;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fallback for an instance that never went through setController; the controller is
        // attached to the activity before onCreateView uses it.
        if(adViewController == null){
            adViewController = new SDKImageAdvVC();
        }
        adViewController.attachActivity(activity);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.yq_ad_fragment_image_adv, container, false);
        final SlideRelativeLayout rlLayout = view.findViewById(R.id.rl_layout);
        final ImageView imageBackground = view.findViewById(R.id.adv_image_background);
        final ImageView advImage = view.findViewById(R.id.adv_image);
        final ImageView advImageAboveLogo = view.findViewById(R.id.adv_image_above_logo);
        final RelativeLayout appLogo = view.findViewById(R.id.app_logo);
        final TextView adHint = view.findViewById(R.id.ad_hint);
        final TextView adMasterName = view.findViewById(R.id.ad_master_name);
        final TextView adMainTitle = view.findViewById(R.id.ad_main_title);
        final AdvVerticalProgressView progress = view.findViewById(R.id.progress);
        final ViewGroup imageTopLayout = view.findViewById(R.id.image_top_layout);

        final TextView jumpBtn = view.findViewById(R.id.jump_btn);
        final View jumpBtnLayout = view.findViewById(R.id.jump_btn_layout);

        final View slideFrame = view.findViewById(R.id.slide_layout);
        final TextView slideUpNotice = view.findViewById(R.id.slide_up_notice);
        final LottieAnimationView slideUpGuideAnim = view.findViewById(R.id.slide_up_guide_anim);
        final LottieAnimationView slideUpGuideAnimB = view.findViewById(R.id.slide_up_guide_anim_b);

        final View shakeFrame = view.findViewById(R.id.shake_layout);
        final TextView shakeNotice = view.findViewById(R.id.shake_notice);
        final LottieAnimationView shakeGuideAnim = view.findViewById(R.id.shake_guide_anim);

        final LottieAnimationView customizeAnim = view.findViewById(R.id.lottie_background);
        // The manager wraps the background Lottie view and is only started at the end of
        // onCreateView.
        buttonAnimManager = new SplashAdButtonAnimManager(customizeAnim);


        if (adViewController == null) {
            adViewController = new SDKImageAdvVC();
        }
        adInfo = adViewController.getAdInfo();

        // All flags stay false and the defaults hold when the ad or its extra data is missing; at
        // most one flag is set, since each tests a different value of the same interaction type.
        boolean clickJumpFlag = false;
        boolean slideFlag = false;
        boolean shakeFlag = false;
        int imageType = 1;
        int imageScaleType = 1;
        int imageCorners = 0;
        if (adInfo != null && adInfo.getAdData() != null && adInfo.getAdData().getExtraData() != null) {
            imageType = adInfo.getAdData().getExtraData().getImageType();
            imageScaleType = adInfo.getAdData().getExtraData().getImageScaleType();//imageScaleType:1.充满模式  0.拉伸模式
            if (adInfo.getAdData().getExtraData().getInteractionType() == 1) clickJumpFlag = true;
            if (adInfo.getAdData().getExtraData().getInteractionType() == 2) slideFlag = true;
            if (adInfo.getAdData().getExtraData().getInteractionType() == 3) shakeFlag = true;
            // The main title goes on the image only for ads with none of the three interaction
            // types; in jump mode the button uses it instead.
            if (!clickJumpFlag && !slideFlag && !shakeFlag && !TextUtils.isEmpty(adInfo.getMainTitle())) {
                adMainTitle.setVisibility(View.VISIBLE);
                adMainTitle.setText(adInfo.getMainTitle());
            }
            // Corners are read here but only applied in slide mode below.
            imageCorners = adInfo.getAdData().getExtraData().getImageCorners();
        }

        // Placement mapping: 0 is the plain image with the logo, 1 the image above the logo, 2 the
        // plain image without the logo; other values keep the layout's visibilities.
        if (imageType == 0) {
            advImageAboveLogo.setVisibility(View.GONE);
            advImage.setVisibility(View.VISIBLE);
            appLogo.setVisibility(View.VISIBLE);
        } else if (imageType == 1) {
            advImageAboveLogo.setVisibility(View.VISIBLE);
            advImage.setVisibility(View.GONE);
            appLogo.setVisibility(View.VISIBLE);
        } else if (imageType == 2) {
            advImageAboveLogo.setVisibility(View.GONE);
            advImage.setVisibility(View.VISIBLE);
            appLogo.setVisibility(View.GONE);
        }

        // Per the inline note, 0 stretches and 1 crops to fill; other values keep the layout's
        // scale types.
        if (imageScaleType == 0) {
            advImage.setScaleType(ImageView.ScaleType.FIT_XY);
            advImageAboveLogo.setScaleType(ImageView.ScaleType.FIT_XY);
        } else if (imageScaleType == 1) {
            advImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            advImageAboveLogo.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }

        // The button text is the ad's main title, or a fixed string resource when the title is
        // empty or the ad is null.
        if (clickJumpFlag) {
            jumpBtnLayout.setVisibility(View.VISIBLE);
            if (adInfo != null && !TextUtils.isEmpty(adInfo.getMainTitle())) {
                jumpBtn.setText(adInfo.getMainTitle());
            } else {
                jumpBtn.setText(ContextHelper.getString(R.string.yq_ad_click_area_jump));
            }
        } else if (slideFlag) {//上滑按钮动画AB实验
            // Group B of the slide animation experiment gets the alternative guide; only the
            // chosen one is made visible and played.
            slideAnimTester = new SplashSlideAnimTester();
            boolean animFlag = slideAnimTester.isGroupB();
            LottieAnimationView slideAnim = animFlag ? slideUpGuideAnimB : slideUpGuideAnim;
            slideAnim.setVisibility(View.VISIBLE);

            slideFrame.setVisibility(View.VISIBLE);
            if (adInfo != null && !TextUtils.isEmpty(adInfo.getNoticeText())) {
                slideUpNotice.setText(adInfo.getNoticeText());
            }

            //设置图片圆角
            if (imageCorners > 0) {
                rlLayout.setCornerRadius(AndroidHelper.dp2px(imageCorners));
            }
            // Slide detection is switched on only in this mode.
            rlLayout.setEnableSlide(true);
            rlLayout.setTouchEventCallback(new TouchEventDetectHelper.TouchEventCallback() {
                @Override
                public void onTap(MotionEvent event) {
                    // Taps only reach the top layout and are replayed as a click when they fall
                    // inside its hit rect; the guide itself takes no taps here.
                    View topLayout = rlLayout.findViewById(R.id.image_top_layout);
                    Rect rect = new Rect();
                    topLayout.getHitRect(rect);
                    if (rect.contains((int) event.getX(), (int) event.getY())) {
                        topLayout.performClick();
                    }
                }

                // Slides anywhere go to the controller's click listener, which requires the
                // controller to be an SDKImageAdvVC.
                @Override
                public void onSlide(MotionEvent event) {
                    ((SDKImageAdvVC) adViewController).getClickListener().handleTouch(getActivity(), rlLayout, event);
                }

                @Override
                public void onSlideStateChanged(boolean b) {
                }
            });
            slideAnim.playAnimation();
            slideAnim.setRepeatCount(ValueAnimator.INFINITE);
        } else if (shakeFlag) {
            // shakeFlag is only set inside the extra-data check above, so these chained calls
            // cannot meet a null ad or null extra data.
            int shakeSpeed = adInfo.getAdData().getExtraData().getShakeSpeed();
            int shakeCount = adInfo.getAdData().getExtraData().getShakeCount();
            int shakeAngle = adInfo.getAdData().getExtraData().getShakeAngle();

            AdLog.log("[摇一摇]1 speed:" + shakeSpeed + " angle:" + shakeAngle + " count:" + shakeCount);

            shakeGuideAnim.setVisibility(View.VISIBLE);
            shakeFrame.setVisibility(View.VISIBLE);
            if (adInfo != null && !TextUtils.isEmpty(adInfo.getNoticeText())) {
                shakeNotice.setText(adInfo.getNoticeText());
            }

            // A shake controller exists only in this mode, so onPause and onResume skip it
            // otherwise.
            shakeController = new GovShakeController(getActivity());
            ((GovShakeController) shakeController).setShakeSpeed(shakeSpeed);
            ((GovShakeController) shakeController).setShakeCount(shakeCount);
            ((GovShakeController) shakeController).setShakeAngle(shakeAngle);
            shakeController.setAdvController(adViewController);

            shakeGuideAnim.playAnimation();
            shakeGuideAnim.setRepeatCount(ValueAnimator.INFINITE);
        }

        countDownTester = new SplashAdCountDownTester();
        /**
         * 根据是否显示倒计时调整顶部区域宽度
         */
        ViewGroup.LayoutParams params = imageTopLayout.getLayoutParams();
        // An enabled tester decides alone; otherwise a countdown type of 1 from AdConfigManager
        // means show. The top area is 64.5dp wide with the progress view and 52dp without it.
        boolean isShowCountDown  = countDownTester.isEnabled() ? countDownTester.isShowCountDown() : AdConfigManager.getInstance().getCountDownType() == 1;
        if (isShowCountDown) {
            progress.setVisibility(View.VISIBLE);
            params.width = AndroidHelper.dp2px(64.5f);
        } else {
            progress.setVisibility(View.GONE);
            params.width = AndroidHelper.dp2px(52.0f);
        }
        imageTopLayout.setLayoutParams(params);

        // getImageView returns whichever image view the imageType branch left visible, falling
        // back to the above-logo variant.
        ImageAdvViewController.ImageAdvView imageAdvView = new ImageAdvViewController.ImageAdvView() {
            @Override
            public ImageView getImageView() {
                return advImage.getVisibility() == View.VISIBLE ? advImage : advImageAboveLogo;
            }

            @Override
            public View getRootView() {
                return view;
            }

            @Override
            public RelativeLayout getTopLayout() {
                return appLogo;
            }

            @Override
            public TextView getTitleView() {
                return adHint;
            }

            @Override
            public TextView getDescriptionView() {
                return adMasterName;
            }
        };
        // The background image is requested at full screen size, independently of the views handed
        // to the controller.
        if (adInfo != null) {
            AdImageViewUtils.INSTANCE.loadImage(imageBackground, AdType.DSP,
                    adInfo.getImageUrl(), AndroidHelper.getScreenWidthPx(), AndroidHelper.getScreenHeightPx());
        }

        // The view is set before onViewReady so the controller can reach these views; a
        // VerifyError is logged rather than thrown, so the view is still returned.
        if (adViewController != null) {
            adViewController.setImageAdvView(imageAdvView);
            try {
                adViewController.onViewReady();
            } catch (VerifyError e) {
                AdCrashTools.logError("SDKImageAdv", e);
            }

            // The logo area and image lose their touch listeners after onViewReady, so any set
            // there are cleared, and the jump button gets the controller's click listener in their
            // place.
            if (clickJumpFlag) {
                imageAdvView.getTopLayout().setOnTouchListener(null);
                imageAdvView.getImageView().setOnTouchListener(null);
                jumpBtn.setOnTouchListener(((SDKImageAdvVC) adViewController).getClickListener());
            }

            // In shake mode the logo area and image lose their touch listeners too, with nothing
            // set in their place.
            if (shakeFlag) {
                imageAdvView.getTopLayout().setOnTouchListener(null);
                imageAdvView.getImageView().setOnTouchListener(null);
            }
        }

        // Started last, once every view above is configured.
        buttonAnimManager.start();
        return view;
    }

    /**
     * Pause and resume are forwarded only when shake mode made a controller.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (shakeController != null) {
            shakeController.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (shakeController != null) {
            shakeController.resume();
        }
    }
}
