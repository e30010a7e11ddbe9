/*
 * Builds a full-screen image ad page that passes taps on its guide animations and slides over the
 * page to an ImageAdvViewController, and can also attach a shake detector to that controller.
 * onCreateView reads image placement, scale mode, corner radius and shake thresholds from the ad's
 * extra data, using defaults when any of it is missing. It sizes the two Lottie guides from the
 * screen width, then hands the views to the controller through an ImageAdvView and calls
 * onViewReady last. The shake controller, when one is made, follows the fragment's pause and
 * resume.
 */
package com.netease.yq.common.adsdk.fragment;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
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
import com.netease.yq.common.adsdk.controller.SDKImageCTRAdvVC;
import com.netease.yq.common.adsdk.manager.AdConfigManager;
import com.netease.yq.common.adsdk.tester.SplashAdCountDownTester;
import com.netease.yq.common.adsdk.tools.AndroidHelper;
import com.netease.yq.common.adsdk.tools.log.AdLog;
import com.netease.yq.common.adsdk.tools.log.AdType;
import com.netease.yq.common.adsdk.tools.utils.AdImageViewUtils;
import com.netease.yq.common.adsdk.track.AdCrashTools;
import com.netease.yq.common.adsdk.view.AdvVerticalProgressView;
import com.netease.yq.common.adsdk.view.layout.SlideRelativeLayout;
import com.netease.yq.common.adsdk.view.layout.TouchEventDetectHelper;

public class ImageAdvCTRFragment extends BaseAdvFragment {

    /**
     * Typed reference to the same controller that is also stored in the base class's
     * advController; set by setController or defaulted to an SDKImageCTRAdvVC.
     */
    private ImageAdvViewController adViewController;
    private SplashAdCountDownTester countDownTester;

    private AdInfo adInfo;
    /**
     * Stays null when the ad has no extra data.
     */
    private BaseShakeController shakeController;

    /**
     * Stores isBackToFore both in the arguments and, as auto jump, on the controller itself. The
     * controller lives only in fields, not in the Bundle, so an instance made any other way gets a
     * default controller in onAttach.
     */
    public static ImageAdvCTRFragment newInstance(ImageAdvViewController adViewController, boolean isBackToFore) {
        ImageAdvCTRFragment fragment = new ImageAdvCTRFragment();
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
            adViewController = new SDKImageCTRAdvVC();
        }
        adViewController.attachActivity(activity);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.yq_ad_fragment_image_adv_ctr, container, false);
        final SlideRelativeLayout rlLayout = view.findViewById(R.id.rl_layout);
        final ImageView imageBackground = view.findViewById(R.id.adv_image_background);
        final ImageView advImage = view.findViewById(R.id.adv_image);
        final ImageView advImageAboveLogo = view.findViewById(R.id.adv_image_above_logo);
        final RelativeLayout appLogo = view.findViewById(R.id.app_logo);
        final TextView adHint = view.findViewById(R.id.ad_hint);
        final TextView adMasterName = view.findViewById(R.id.ad_master_name);
        final View dividerBottom = view.findViewById(R.id.divider_bottom);
        final AdvVerticalProgressView progress = view.findViewById(R.id.progress);
        final ViewGroup imageTopLayout = view.findViewById(R.id.image_top_layout);
        final View bottomGroup = view.findViewById(R.id.bottom_group);
        final LottieAnimationView shakeAnim = view.findViewById(R.id.shake_guide_anim);

        // Guide width is the screen width minus 54dp on each side, and the shake guide keeps an
        // 864:184 ratio; e.g. 1080px at density 3 gives 1080 - 2*162 = 756px wide and 756*184/864
        // = 161px high.
        int width = AndroidHelper.getScreenWidthPx() - AndroidHelper.dp2px(54.0F) * 2;
        ViewGroup.LayoutParams layoutParams = shakeAnim.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = width * 184 / 864;
        shakeAnim.setLayoutParams(layoutParams);

        final LottieAnimationView slideUpGuideAnim = view.findViewById(R.id.slide_up_guide_anim);
        final ViewGroup.LayoutParams laySlide = slideUpGuideAnim.getLayoutParams();
        // The slide guide takes 600/864 of that width at a 600:360 ratio: 756 gives 525 wide and
        // 525*360/600 = 315 high, in integer arithmetic.
        laySlide.width = width  * 600 /864;
        laySlide.height = laySlide.width * 360 / 600;
        slideUpGuideAnim.setLayoutParams(laySlide);

        if (adViewController == null) {
            adViewController = new SDKImageCTRAdvVC();
        }
        adInfo = adViewController.getAdInfo();

        // Defaults when the ad or its extra data is missing: image above the logo, CENTER_CROP,
        // square corners.
        int imageType = 1;
        int imageScaleType = 1;
        int imageCorners = 0;
        if (adInfo != null && adInfo.getAdData() != null && adInfo.getAdData().getExtraData() != null) {
            imageType = adInfo.getAdData().getExtraData().getImageType();
            imageScaleType = adInfo.getAdData().getExtraData().getImageScaleType();//imageScaleType:1.充满模式  0.拉伸模式
            imageCorners = adInfo.getAdData().getExtraData().getImageCorners();
        }

        // Type 1 shows the image variant above the logo, 0 the plain image with the logo, 2 the
        // plain image without the logo and with the bottom divider; any other value keeps the
        // visibilities from the layout file.
        switch (imageType) {
            case 1:
                advImageAboveLogo.setVisibility(View.VISIBLE);
                advImage.setVisibility(View.GONE);
                appLogo.setVisibility(View.VISIBLE);
                break;
            case 0:
                advImageAboveLogo.setVisibility(View.GONE);
                advImage.setVisibility(View.VISIBLE);
                appLogo.setVisibility(View.VISIBLE);
                break;
            case 2:
                advImageAboveLogo.setVisibility(View.GONE);
                advImage.setVisibility(View.VISIBLE);
                appLogo.setVisibility(View.GONE);
                dividerBottom.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }

        // Per the inline note, 1 fills the view by cropping and 0 stretches it; other values keep
        // each view's scale type from the layout.
        switch (imageScaleType) {
            case 1:
                advImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                advImageAboveLogo.setScaleType(ImageView.ScaleType.CENTER_CROP);
                break;
            case 0:
                advImage.setScaleType(ImageView.ScaleType.FIT_XY);
                advImageAboveLogo.setScaleType(ImageView.ScaleType.FIT_XY);
                break;
            default:
                break;
        }

        // The slide guide is shown unconditionally here, alongside the shake guide further down.
        slideUpGuideAnim.setVisibility(View.VISIBLE);
        //设置图片圆角
        if (imageCorners > 0) {
            // The radius is given in dp and converted to pixels; zero or negative keeps square
            // corners.
            rlLayout.setCornerRadius(AndroidHelper.dp2px(imageCorners));
        }
        rlLayout.setEnableSlide(true);
        rlLayout.setTouchEventCallback(new TouchEventDetectHelper.TouchEventCallback() {
            @Override
            public void onTap(MotionEvent event) {
                // The event's x and y are tested against the top layout's hit rect, and a hit is
                // replayed as a click on that layout.
                View topLayout = rlLayout.findViewById(R.id.image_top_layout);
                Rect rect = new Rect();
                topLayout.getHitRect(rect);
                if (rect.contains((int) event.getX(), (int) event.getY())) {
                    topLayout.performClick();
                }

                // Both guides sit inside bottomGroup, so their hit rects are shifted by
                // bottomGroup's left and top; e.g. bottomGroup top 1500 with guide top 20 and
                // bottom 335 gives a band from 1520 to 1835.
                Rect bottomRect = new Rect();
                Rect animRect = new Rect();
                bottomGroup.getHitRect(bottomRect);
                slideUpGuideAnim.getHitRect(animRect);
                rect.left = bottomRect.left + animRect.left;
                rect.top = bottomRect.top + animRect.top;
                rect.right = bottomRect.left + animRect.right;
                rect.bottom = bottomRect.top + animRect.bottom;
                // A hit is passed on with the guide as the view; the cast requires the controller
                // to be an SDKImageCTRAdvVC.
                if (rect.contains((int) event.getX(), (int) event.getY())) {
                    ((SDKImageCTRAdvVC) adViewController).getClickListener().handleTouch(getActivity(), slideUpGuideAnim, event);
                }

                // rect and animRect are reused here, while bottomRect still holds bottomGroup's
                // bounds, so the same offset applies to the shake guide.
                shakeAnim.getHitRect(animRect);
                rect.left = bottomRect.left + animRect.left;
                rect.top = bottomRect.top + animRect.top;
                rect.right = bottomRect.left + animRect.right;
                rect.bottom = bottomRect.top + animRect.bottom;
                if (rect.contains((int) event.getX(), (int) event.getY())) {
                    ((SDKImageCTRAdvVC) adViewController).getClickListener().handleTouch(getActivity(), shakeAnim, event);
                }
            }

            // A slide anywhere in the layout goes to the same click listener, with the whole
            // layout as the view.
            @Override
            public void onSlide(MotionEvent event) {
                ((SDKImageCTRAdvVC) adViewController).getClickListener().handleTouch(getActivity(), rlLayout, event);
            }

            @Override
            public void onSlideStateChanged(boolean b) {
            }
        });
        slideUpGuideAnim.playAnimation();
        slideUpGuideAnim.setRepeatCount(ValueAnimator.INFINITE);

        // Shake thresholds are read only when extra data exists; otherwise no shake controller is
        // made, though the shake guide below is still shown and animated.
        if (adInfo != null && adInfo.getAdData() != null && adInfo.getAdData().getExtraData() != null) {
            int shakeSpeed = adInfo.getAdData().getExtraData().getShakeSpeed();
            int shakeCount = adInfo.getAdData().getExtraData().getShakeCount();
            int shakeAngle = adInfo.getAdData().getExtraData().getShakeAngle();

            AdLog.log("[摇一摇]2 speed:" + shakeSpeed + " angle:" + shakeAngle + " count:" + shakeCount);

            shakeController = new GovShakeController(getActivity());
            ((GovShakeController) shakeController).setShakeSpeed(shakeSpeed);
            ((GovShakeController) shakeController).setShakeCount(shakeCount);
            ((GovShakeController) shakeController).setShakeAngle(shakeAngle);
            shakeController.setAdvController(adViewController);
        }
        shakeAnim.setVisibility(View.VISIBLE);
        shakeAnim.playAnimation();
        shakeAnim.setRepeatCount(ValueAnimator.INFINITE);

        countDownTester = new SplashAdCountDownTester();
        // 根据是否显示倒计时调整顶部区域宽度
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

        // getImageView returns whichever image view the imageType switch left visible, falling
        // back to the above-logo variant, so the controller gets the view that is on screen.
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
        // The view is set before onViewReady so the controller can reach these views there.
        adViewController.setImageAdvView(imageAdvView);
        if (adInfo != null) {
            // The background image is requested at full screen size, independently of the views
            // handed to the controller.
            AdImageViewUtils.INSTANCE.loadImage(imageBackground, AdType.DSP,
                    adInfo.getImageUrl(), AndroidHelper.getScreenWidthPx(), AndroidHelper.getScreenHeightPx());
        }

        // A VerifyError from the controller is logged instead of thrown, so the inflated view is
        // still returned.
        try {
            adViewController.onViewReady();
        } catch (VerifyError e) {
            AdCrashTools.logError("SDKImageCTRAdv", e);
        }
        return view;
    }

    /**
     * Pause and resume are forwarded only when a shake controller was made.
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
