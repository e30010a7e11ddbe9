/*
 * Drives a full-screen mid-content ad with a minimum viewing time. bindData inflates a portrait or
 * landscape layout and passes the views to the inherited showAd. It also hides the dialog card,
 * icon and shake area and sets the countdown from adInfo. setExtras then fills the tips and skip
 * text, and createView fades the hidden parts in after one second. The countdown lives in
 * onDetached, which each second lowers remainingSeconds, reposts itself on the inherited handler
 * and, at zero, reports notifyError(1). destroy stops the shake controller and removes every
 * pending handler task.
 */
package com.netease.yq.common.adsdk.view.common.strategy;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.netease.yq.common.adsdk.R;
import com.netease.yq.common.adsdk.aggregation.AggregationAdUtil;
import com.netease.yq.common.adsdk.controller.GovShakeController;
import com.netease.yq.common.adsdk.controller.ImageAdvViewController;
import com.netease.yq.common.adsdk.feeds.RewardFeedsAdInfo;
import com.netease.yq.common.adsdk.tools.AndroidHelper;
import com.netease.yq.common.adsdk.tools.log.AdLog;
import com.netease.yq.common.adsdk.view.common.ui.AdConstraintLayout;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.widget.NativeAdContainer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 内容中插广告
 */
public class ContentMidRollAdStrategy extends AdStrategy {

    private CardView dialogCard;
    private ImageView dialogIcon;
    private LinearLayout shakeContainer;


    private NativeAdContainer adContainer;
    private MediaView mediaView;
    private AdConstraintLayout containerLayout;
    private TextView customTipsText;
    private TextView vipTipsText;
    private View vipTipsLine;
    private TextView skipBtn;
    private TextView countdownText;
    /**
     * Runs one countdown tick per run; onDetached reposts it while time remains.
     */
    private Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            onDetached();
        }
    };
    /**
     * Starts at adInfo's minimum show seconds; once it is zero or below, the close text works.
     */
    private int remainingSeconds;
    /**
     * Keeps the custom tips from being shown more than once.
     */
    private boolean tipsShown = false;
    private GovShakeController shakeController;


    public ContentMidRollAdStrategy(int adType) {
        super(adType);
    }

    /**
     * Animates the alpha back to 1, undoing the 0 that hideView set in bindData.
     */
    private void fadeInView(View view, long duration) {
        if (view != null) {
            view.animate().alpha(1f).setDuration(duration);
        }
    }

    private void hideView(View view) {
        if (view != null) {
            view.setAlpha(0f);
        }
    }

    /**
     * Each call is one tick, and it does nothing until bindData has found the countdown text. With
     * 12 seconds, the ticks go 11, 10, then 9, which calls showTips once, and so on down to 1,
     * each reposting the runnable one second later. The tick that reaches 0 clears the text,
     * removes all handler callbacks and reports notifyError(1). A count that is already 0 drops to
     * -1 and ends on its first tick.
     */
    @Override
    public void onDetached() {
        // 更新倒计时文本显示
        if (countdownText != null) {
            remainingSeconds--; // 每秒减1秒
            if (remainingSeconds > 0) {
                if (remainingSeconds < 10 && !tipsShown) {
                    tipsShown = true;
                    showTips();
                }
                countdownText.setText("再看" + remainingSeconds + "秒可关闭");
                // 如果还没有到0秒，继续延迟执行 Runnable
                if (handler != null) {
                    handler.postDelayed(countdownRunnable, 1000);
                }
            } else {
                // 倒计时结束
                countdownText.setText("");
                if (handler != null) {
                    // Removes every pending task and message on this handler, including a fade-in
                    // from createView that has not run yet.
                    handler.removeCallbacksAndMessages(null);
                }
                notifyError(1);
            }
        }
    }

    /** Shows the custom tips, when there are any, for the last seconds of the countdown. */
    private void showTips() {
        // The text comes from setExtras, so tips appear only when a customTips extra was given.
        if (customTipsText != null && !TextUtils.isEmpty(customTipsText.getText())) {
            customTipsText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Uses customTipsText, vipTipsText, vipTipsLine and skipBtn without null checks, so bindData
     * must run first. An empty vipTips hides the VIP text and its divider, and an empty
     * mid_ad_reward falls back to 立即跳过.
     */
    @Override
    public void setExtras(HashMap<String, String> extras) {
        super.setExtras(extras);
        if (null != extras) {
            String customTips = extras.get("customTips");
            String vipTips = extras.get("vipTips");
            if (!TextUtils.isEmpty(customTips)) {
                customTipsText.setText(""+customTips);
            }
            if (!TextUtils.isEmpty(vipTips)) {
                vipTipsText.setText(vipTips);
                vipTipsText.setVisibility(View.VISIBLE);
                vipTipsLine.setVisibility(View.VISIBLE);
            } else {
                vipTipsText.setVisibility(View.GONE);
                vipTipsLine.setVisibility(View.GONE);
            }
            String mid_ad_reward = extras.get("mid_ad_reward");
            if (!TextUtils.isEmpty(mid_ad_reward)) {
                skipBtn.setText(mid_ad_reward);
            } else {
                skipBtn.setText("立即跳过");
            }

        }

    }

    @Override
    public int getLayoutWidth() {
        return AndroidHelper.getScreenWidthPx();
    }

    @Override
    public int getLayoutHeight() {
        return AndroidHelper.getScreenHeightPx();
    }

    @Override
    public void loadAdView() {
        //启动摇一摇
        if (null != shakeController) {
            Log.d("TAG", "【广告视图】中插广告 开启摇一摇");
            shakeController.setDelay(0);
            shakeController.start();
        }
    }

    @Override
    public void recycleAdView() {
        //关闭摇一摇
        if (null != shakeController) {
            Log.d("TAG", "【广告视图】中插广告 关闭摇一摇");
            shakeController.stop();
        }
    }

    /**
     * Removing all callbacks and messages stops both the countdown and any fade-in that has not
     * run yet.
     */
    public void cancelCountdown() {
        if (null != handler) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        recycleAdView();
        // Clearing the controller after stopping it keeps a later loadAdView from restarting it.
        shakeController = null;
        cancelCountdown();
    }

    @Override
    public View createView() {
        if (null != containerLayout) {
            containerLayout.setVisibility(View.VISIBLE);
        }
        // Creates the main-looper handler on first use; the countdown uses the same handler.
        if (null == handler) {
            handler = new Handler(Looper.getMainLooper());
        }
        // The card, icon and shake area fade in over one second, starting one second after the
        // view is returned.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                fadeInView(dialogCard, 1000L);
                fadeInView(dialogIcon, 1000L);
                fadeInView(shakeContainer, 1000L);
            }
        }, 1000L);
        return adView;
    }

    @Override
    public void bindData(Context context, RewardFeedsAdInfo feedsAdInfo) {
        adView = LayoutInflater.from(context).inflate(
                adType == 0 ? R.layout.yq_ad_view_ad_midroll_ad : R.layout.yq_ad_view_ad_midroll_ad_landscape, null);

        View maskView = adView.findViewById(R.id.yq_ad_view_ad_transparent_mask);
        // The empty listener makes the mask clickable, so it consumes taps meant for the views
        // beneath.
        maskView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //do nothing
            }
        });

        adContainer = adView.findViewById(R.id.yq_ad_view_ad_root_container);
        mediaView = adView.findViewById(R.id.gdt_media_view);

        skipBtn = adView.findViewById(R.id.yq_ad_view_ad_dialog_btn);

        LinearLayout adFunctionBtnContainer = adView.findViewById(R.id.yq_ad_common_function_detail_btn_container);
        List<View> clickViews = new ArrayList<>();
        clickViews.add(skipBtn);
        // Both the skip button and the function button container are registered with showAd as
        // click areas.
        clickViews.add(adFunctionBtnContainer);

        containerLayout = adView.findViewById(R.id.yq_ad_common_container);

        FrameLayout adViewContainer = adView.findViewById(R.id.yq_ad_common_adView_container);
        ImageView adImage = adView.findViewById(R.id.yq_ad_common_adView_image);
        showAd(context, feedsAdInfo, adContainer, mediaView, containerLayout, adViewContainer, adImage, clickViews);

        ImageView backBtn = adView.findViewById(R.id.yq_ad_common_function_back_btn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyAdResumed();
            }
        });

        //广告最短展示时长
        TextView minAdShowSec = adView.findViewById(R.id.yq_ad_view_ad_min_stay_sec);
        //广告最短展示时长，此时间内不可关闭
        countdownText = adView.findViewById(R.id.yq_ad_view_navbar_ad_min_show_sec);
        vipTipsLine = adView.findViewById(R.id.yq_ad_view_navbar_line);
        vipTipsText = adView.findViewById(R.id.yq_ad_view_navbar_vip_tips);
        vipTipsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyAdDestroyed();
            }
        });
        TextView dspText = adView.findViewById(R.id.yq_ad_common_function_dialog_dsp_name);
        //自定义浮层文案
        customTipsText = adView.findViewById(R.id.yq_ad_view_ad_customTips);

        shakeContainer = adView.findViewById(R.id.yq_ad_view_ad_dialog_shake_container);

        dialogCard = adView.findViewById(R.id.yq_ad_view_ad_dialog_container);
        dialogIcon = adView.findViewById(R.id.yq_ad_view_ad_dialog_icon);

        // These views start fully transparent so that createView's delayed fade-in can reveal
        // them; their visibility is not changed here.
        hideView(dialogCard);
        hideView(dialogIcon);
        hideView(shakeContainer);

        if (adInfo != null) {
            if (adInfo.getDspInfo()!=null&& !TextUtils.isEmpty(adInfo.getDspInfo().getName())) {
                dspText.setText(adInfo.getDspInfo().getName() + "广告");
            } else {
                dspText.setText("广告");
            }
            //若是摇一摇广告 则显示摇一摇
            if (AggregationAdUtil.instance.isUnclassified(adInfo) && adInfo.getDspInfo()!=null&&adInfo.getDspInfo().getType() == 3) {
                // Follows the same shake rules as the ad-free task ad. An unclassified ad with DSP
                // type 3 gets a repeating controller built from the DSP's speed, count and angle,
                // and each shake clicks the skip button. A known type only shows the shake area,
                // and anything else hides it.
                shakeContainer.setVisibility(View.VISIBLE);
                shakeController = new GovShakeController(context);
                int shakeSpeed = adInfo.getDspInfo().getShakeSpeed();
                int shakeCount = adInfo.getDspInfo().getShakeCount();
                int shakeAngle = adInfo.getDspInfo().getShakeAngle();
                AdLog.i("[摇一摇]2 speed:" + shakeSpeed + " angle:" + shakeAngle + " count:" + shakeCount);
                shakeController.setSpeed(shakeSpeed);
                shakeController.setCount(shakeCount);
                shakeController.setAngle(shakeAngle);
                shakeController.setRepeat(true);
                shakeController.setCallback(new ImageAdvViewController() {
                    @Override
                    public void onAdClick() {
                        if (skipBtn != null) {
                            skipBtn.performClick();
                        }
                    }
                });
            } else if (AggregationAdUtil.instance.isAnyKnownType(adInfo)) {
                shakeContainer.setVisibility(View.VISIBLE);
            } else {
                shakeContainer.setVisibility(View.GONE);
            }
            // The shown minimum stay uses the reward seconds, while the countdown uses the minimum
            // show seconds.
            minAdShowSec.setText("" + adInfo.getRewardSeconds());
            remainingSeconds = adInfo.getMinShowSeconds();
            // Zero means the ad can close at once, so the text is just 关闭; otherwise, for example,
            // 5 shows 再看5秒可关闭.
            if (remainingSeconds == 0) {
                countdownText.setText("关闭");
            } else {
                countdownText.setText("再看" + remainingSeconds + "秒可关闭");
            }
            countdownText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps are ignored until the count reaches zero; after that, a tap reports
                    // notifyError(0).
                    if (remainingSeconds <= 0) {
                        notifyError(0);
                    }
                }
            });
        }
    }


}
