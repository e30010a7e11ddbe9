/*
 * Builds a video ad screen whose interaction depends on the ad's clickAreaType. A value of 1 shows
 * a top-right jump button, 2 turns on slide-up on the root layout (kept in the isRotate flag), and
 * 3 turns on shake detection through GovShakeController; any other value shows the ad title. The
 * constructor wraps the AdInfo with createVideoAdv. onCreateView builds a VideoAdvViewController
 * over the views and makes it the ad controller. It then sizes the countdown area from a tester or
 * from AdConfigManager, applies auto-jump from the arguments and calls onViewReady. Only after
 * that does it wire the chosen interaction and start the button animation. onPause and onResume
 * forward to the shake controller when one exists.
 */
package com.netease.yq.common.adsdk.fragment;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.netease.yq.common.adsdk.R;
import com.netease.yq.common.adsdk.ad.AdInfo;
import com.netease.yq.common.adsdk.controller.BaseShakeController;
import com.netease.yq.common.adsdk.controller.GovShakeController;
import com.netease.yq.common.adsdk.controller.VideoAdvViewController;
import com.netease.yq.common.adsdk.manager.AdConfigManager;
import com.netease.yq.common.adsdk.manager.SplashAdButtonAnimManager;
import com.netease.yq.common.adsdk.model.VideoAdv;
import com.netease.yq.common.adsdk.tester.SplashAdCountDownTester;
import com.netease.yq.common.adsdk.tester.SplashSlideAnimTester;
import com.netease.yq.common.adsdk.tools.AndroidHelper;
import com.netease.yq.common.adsdk.tools.ContextHelper;
import com.netease.yq.common.adsdk.tools.log.AdLog;
import com.netease.yq.common.adsdk.view.AdvVerticalProgressView;
import com.netease.yq.common.adsdk.view.layout.SlideRelativeLayout;
import com.netease.yq.common.adsdk.view.layout.TouchEventDetectHelper;

/**
 * 视频广告
 */
public class VideoAdvFragment extends BaseAdvFragment {


    /**
     * Created only in shake mode (clickAreaType 3), so it stays null in the other modes and the
     * lifecycle methods skip it.
     */
    private BaseShakeController shakeController;

    /**
     * A no-argument constructor passes a null AdInfo into createVideoAdv.
     */
    public VideoAdvFragment() {
        this(null);
    }

    public VideoAdvFragment(AdInfo adInfo) {
        videoAdv = createVideoAdv(adInfo);

    }

    /**
     * Unlike the image fragment, the flag is only stored in the arguments here; onCreateView reads
     * it back when it sets auto-jump.
     */
    public static VideoAdvFragment newInstance(AdInfo adInfo, boolean isBackToFore) {
        VideoAdvFragment fragment = new VideoAdvFragment(adInfo);

        Bundle args = new Bundle();
        args.putBoolean("isBackToFore", isBackToFore);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Set once in the constructor from the given AdInfo; read throughout onCreateView.
     */
    private VideoAdv videoAdv;

    /**
     * When the count-down tester is enabled, its style takes priority over the config value. The
     * slide tester only chooses between the two slide-up Lottie animations.
     */
    private SplashAdCountDownTester countDownTester;
    private SplashSlideAnimTester slideAnimTester;

    private SplashAdButtonAnimManager buttonAnimManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.yq_ad_fragment_video_adv, container, false);

        final SlideRelativeLayout rlLayout = rootView.findViewById(R.id.rl_layout);
        final FrameLayout videoContainer = rootView.findViewById(R.id.video_container);
        final View bottomBar = rootView.findViewById(R.id.adv_view_detail);
        RelativeLayout topLayout = rootView.findViewById(R.id.app_logo);
        TextView adLabelView = rootView.findViewById(R.id.ad_hint);
        TextView adDescriptionView = rootView.findViewById(R.id.ad_master_name);
        TextView adTitle = rootView.findViewById(R.id.ad_main_title);
        final AdvVerticalProgressView progressView = rootView.findViewById(R.id.progress);
        ViewGroup imageTopProgress = rootView.findViewById(R.id.image_top_progress);
        final TextView jumpBtn = rootView.findViewById(R.id.jump_btn);
        View jumpBtnLayout = rootView.findViewById(R.id.jump_btn_layout);
        View slideGuideLayout = rootView.findViewById(R.id.slide_layout);
        TextView slideUpNoticeTx = rootView.findViewById(R.id.slide_up_notice);
        final LottieAnimationView slideUpAnimLottie = rootView.findViewById(R.id.slide_up_guide_anim);
        final LottieAnimationView slideUpAnimLottieB = rootView.findViewById(R.id.slide_up_guide_anim_b);
        final View shakeGuideLayout = rootView.findViewById(R.id.shake_layout);
        final TextView shakeNoticeTx = rootView.findViewById(R.id.shake_notice);
        LottieAnimationView shakeAnimLottie = rootView.findViewById(R.id.shake_guide_anim);
        LottieAnimationView lottieBackground = rootView.findViewById(R.id.lottie_background);

        buttonAnimManager = new SplashAdButtonAnimManager(lottieBackground);


        // The controller's getBottomBar is given the top logo layout, and getActionView is given
        // the detail view.
        VideoAdvViewController.VideoAdvView videoAdvView = new VideoAdvViewController.VideoAdvView() {
            @Override
            public FrameLayout getVideoContainer() {
                return videoContainer;
            }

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

        // Defaults used when there is no extra data: top bar shown, no jump button, no slide and
        // no shake, notice bar height 0.
        int mPicShowType = 1;

        int mJumpInfo = 0;
        boolean isRotate = false;
        boolean isShake = false;

        int mNoticeBarHeight = 0;
        if (videoAdv != null && videoAdv.getAdInfo() != null) {
            AdInfo adInfo = videoAdv.getAdInfo();
            if (adInfo.getAdContent().getExtraData() != null) {
                mPicShowType = adInfo.getAdContent().getExtraData().getPicShowType();
            }
            if (adInfo.getAdContent().getExtraData() != null) {
                // clickAreaType is a single int, so at most one of the three modes can be chosen.
                if (adInfo.getAdContent().getExtraData().getClickAreaType() == 1) {//点击行为为跳转 显示右上角 跳过按钮
                    mJumpInfo = 1;
                }
                if (adInfo.getAdContent().getExtraData().getClickAreaType() == 2) {
                    isRotate = true;
                }
                if (adInfo.getAdContent().getExtraData().getClickAreaType() == 3) {
                    isShake = true;
                }
                mNoticeBarHeight = adInfo.getAdContent().getExtraData().getNoticeBarHeight();
            }


            String title = adInfo.getTitle();

            // The title is shown only when none of the three interactive modes is active and the
            // title is non-empty.
            if(mJumpInfo == 0 && !isRotate && !isShake ){
                if(!TextUtils.isEmpty(title)){
                    adTitle.setVisibility(View.VISIBLE);
                    adTitle.setText(title);
                }
            }


            if (mPicShowType == 2) {// 视频 顶部隐藏
                topLayout.setVisibility(View.GONE);
            }

            if (mJumpInfo == 1) {// 右上角跳过
                jumpBtnLayout.setVisibility(View.VISIBLE);
                // The jump button shows the ad title if there is one, otherwise a default string
                // resource.
                if (!TextUtils.isEmpty(adInfo.getTitle())) {
                    jumpBtn.setText(adInfo.getTitle());
                } else {
                    jumpBtn.setText(ContextHelper.getString(R.string.yq_ad_click_area_jump));
                }
            }

        }


        countDownTester = new SplashAdCountDownTester();
        ViewGroup.LayoutParams lp = imageTopProgress.getLayoutParams();

        // If the progress bar is shown, the container is 62.5dp wide, otherwise 52dp. For example,
        // with the tester disabled and countdown style 1 the bar is shown at 62.5dp.
        if (countDownTester.isEnabled()) { //tester的倒计时方式优先于config
            if (countDownTester.showProgress()) {
                progressView.setVisibility(View.VISIBLE);
                lp.width = AndroidHelper.dp2px(62.5f);
            } else {
                progressView.setVisibility(View.GONE);
                lp.width = AndroidHelper.dp2px(52f);
            }
        } else if (AdConfigManager.getInstance().getCountDownStyle() == 1) {
            progressView.setVisibility(View.VISIBLE);
            lp.width = AndroidHelper.dp2px(62.5f);
        } else {
            progressView.setVisibility(View.GONE);
            lp.width = AndroidHelper.dp2px(52f);
        }

        imageTopProgress.setLayoutParams(lp);

        // With no arguments, auto-jump defaults to false.
        videoAdvViewController.setAutoJump(getArguments() == null ? false : getArguments().getBoolean("isBackToFore"));
        // Called before the mode wiring below, so the listener changes made there apply after the
        // controller's own setup.
        videoAdvViewController.onViewReady();

        // In jump mode the top bar and detail view lose their touch listeners, and only the jump
        // button gets the controller's click listener.
        if (mJumpInfo == 1) {// 右上角跳过
            topLayout.setOnTouchListener(null);
            bottomBar.setOnTouchListener(null);
            jumpBtn.setOnTouchListener(videoAdvViewController.getClickListener());
        } else if (isRotate) {
            slideAnimTester = new SplashSlideAnimTester();
            // When the tester is enabled the B animation is used, otherwise the default one.
            final LottieAnimationView slideUpAnim = slideAnimTester.isEnabled() ? slideUpAnimLottieB : slideUpAnimLottie;
            slideUpAnim.setVisibility(View.VISIBLE);

            slideGuideLayout.setVisibility(View.VISIBLE);

            AdInfo adInfo = videoAdv.getAdInfo();
            if (adInfo != null && !TextUtils.isEmpty(adInfo.getGuideNotice())) {
                slideUpNoticeTx.setText(adInfo.getGuideNotice());
            }

            // The notice bar height is given in dp and becomes the slide distance in pixels. A
            // height of 0 keeps the layout's default distance.
            if (mNoticeBarHeight > 0) {
                rlLayout.setSlideDistance(AndroidHelper.dp2px(mNoticeBarHeight));
            }

            rlLayout.setEnableSlide(true);
            // The layout receives touches here. A tap is hit-tested against the countdown
            // container and the volume button and passed on as performClick; the two are checked
            // separately.
            rlLayout.setTouchEventCallback(new TouchEventDetectHelper.TouchEventCallback() {
                @Override
                public void onTap(MotionEvent event) {
                    ViewGroup imageTopLayout = rlLayout.findViewById(R.id.image_top_progress);
                    Rect imageTopRect = new Rect();
                    imageTopLayout.getHitRect(imageTopRect);
                    if (imageTopRect.contains((int) event.getX(), (int) event.getY())) {
                        imageTopLayout.performClick();
                    }
                    View btnVolume = rlLayout.findViewById(R.id.btn_volume);
                    Rect btnVolumeRect = new Rect();
                    btnVolume.getHitRect(btnVolumeRect);
                    if (btnVolumeRect.contains((int) event.getX(), (int) event.getY())) {
                        btnVolume.performClick();
                    }
                }

                @Override
                public void onSlide(MotionEvent event) {
                    // Slide gestures go to the controller's click listener, which handles them as
                    // an ad interaction.
                    videoAdvViewController.getClickListener().handleTouch(getActivity(), rlLayout, event);
                }

                @Override
                public void onTouchStateChanged(boolean refreshTopProgress) {

                }
            });

            // The animation starts first and is then set to repeat forever.
            slideUpAnim.playAnimation();
            slideUpAnim.setRepeatCount(LottieDrawable.INFINITE);// 无限循环
        } else if (isShake) {
            topLayout.setOnTouchListener(null);
            bottomBar.setOnTouchListener(null);

            final AdInfo adInfo = videoAdv.getAdInfo();
            // Shake speed, count and angle come straight from the extra data and are logged before
            // use.
            int speed = adInfo.getAdContent().getExtraData().getShakeSpeed();
            int count = adInfo.getAdContent().getExtraData().getShakeCount();
            int angle = adInfo.getAdContent().getExtraData().getShakeAngle();
            AdLog.log("[摇一摇]3"+" speed:"+speed+ " angle:"+angle + " count:"+count);


            shakeAnimLottie.setVisibility(View.VISIBLE);
            shakeGuideLayout.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(adInfo.getGuideNotice())) {
                shakeNoticeTx.setText(adInfo.getGuideNotice());
            }
            // The field is typed as BaseShakeController, so the GovShakeController setters below
            // need a cast.
            shakeController = new GovShakeController(getActivity());

            ((GovShakeController) shakeController).setSpeed(speed);
            ((GovShakeController) shakeController).setCount(count);
            ((GovShakeController) shakeController).setAngle(angle);

            // Links shake detection to the same video controller that handles the other
            // interactions.
            shakeController.setAdController(videoAdvViewController);
            //摇一摇动画
            shakeAnimLottie.playAnimation();
            shakeAnimLottie.setRepeatCount(LottieDrawable.INFINITE);// 无限循环

        }

        // The button animation starts in every mode, after the interaction wiring.
        buttonAnimManager.start();

        return rootView;
    }


    @Override
    public void onPause() {
        super.onPause();

        if (shakeController != null) {
            // Pauses shake detection with the fragment; onResume resumes it.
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
