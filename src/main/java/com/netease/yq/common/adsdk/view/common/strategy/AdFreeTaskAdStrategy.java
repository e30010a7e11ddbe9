/*
 * Builds the ad-free task ad card, a fixed 161 by 286 dp view whose reward button asks the user to
 * watch an ad for a number of seconds. bindData inflates a portrait or landscape layout chosen by
 * adType and hands the views to the inherited showAd. It wires the back and close buttons to the
 * base notifications and, for a shake-type ad, prepares a shake controller that taps the reward
 * button. createView returns the inflated view, setExtras fills in the button text, and loadAdView
 * and recycleAdView start and stop the shake controller. bindData has to run first, because the
 * other methods use the views and seconds it sets.
 */
package com.netease.yq.common.adsdk.view.common.strategy;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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
 * 免广任务广告
 */
public class AdFreeTaskAdStrategy extends AdStrategy {

    private NativeAdContainer adContainer;
    private MediaView mediaView;
    private AdConstraintLayout containerLayout;
    private TextView rewardBtn;
    /**
     * Copied from adInfo at the end of bindData and used for the button text in setExtras; it
     * stays 0 if adInfo was null.
     */
    private int rewardSeconds;
    private LinearLayout shakeContainer;
    /**
     * Created only for a shake-type ad and null otherwise, in which case the start and stop calls
     * skip it.
     */
    private GovShakeController shakeController;

    public AdFreeTaskAdStrategy(int adType) {
        super(adType);
    }

    /**
     * Needs a non-empty reward entry and a bound reward button. For example, rewardSeconds 15 and
     * reward "VIP" give the text 去看15秒VIP. Called before bindData, it leaves the text unchanged.
     */
    @Override
    public void setExtras(HashMap<String, String> extras) {
        super.setExtras(extras);
        if (null != extras) {
            String taskName = extras.get("reward");
            if (!TextUtils.isEmpty(taskName) && rewardBtn != null) {
                rewardBtn.setText("去看" + rewardSeconds + "秒" + taskName);
            }
        }
    }


    @Override
    public int getLayoutWidth() {
        return AndroidHelper.dp2px(161.0F);
    }

    @Override
    public int getLayoutHeight() {
        return AndroidHelper.dp2px(286.0F);
    }

    @Override
    public void loadAdView() {
        //启动摇一摇
        if (null != shakeController) {
            Log.d("TAG", "【广告视图】免广任务 开启摇一摇");
            // Shake detection starts at once, with zero delay.
            shakeController.setDelay(0);
            shakeController.start();
        }
    }

    @Override
    public void recycleAdView() {
        if (null != shakeController) {
            Log.d("TAG", "【广告视图】免广任务 关闭摇一摇");
            shakeController.stop();
        }
    }

    @Override
    public View createView() {

        // Returns the view inflated by bindData after making the shared container visible; the
        // result is null if bindData has not run.
        if (null != containerLayout) {
            containerLayout.setVisibility(View.VISIBLE);
        }
        return adView;
    }

    @Override
    public void bindData(Context context, RewardFeedsAdInfo feedsAdInfo) {
        adView = LayoutInflater.from(context).inflate(
                adType == 0 ? R.layout.yq_ad_view_ad_adfree_task_ad : R.layout.yq_ad_view_ad_adfree_task_ad_landscape, null);

        shakeContainer = adView.findViewById(R.id.yq_ad_view_ad_dialog_shake_container);

        View maskView = adView.findViewById(R.id.yq_ad_view_ad_transparent_mask);
        // The empty listener makes the mask clickable, so taps on it are consumed instead of
        // reaching the views below.
        maskView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //do nothing
            }
        });

        adContainer = adView.findViewById(R.id.yq_ad_view_ad_root_container);
        mediaView = adView.findViewById(R.id.gdt_media_view);

        containerLayout = adView.findViewById(R.id.yq_ad_common_container);

        List<View> clickViews = new ArrayList<>();
        rewardBtn = adView.findViewById(R.id.yq_ad_view_ad_dialog_btn);
        // Registered with showAd as the ad's clickable area.
        clickViews.add(rewardBtn);
        FrameLayout adViewContainer = adView.findViewById(R.id.yq_ad_common_adView_container);
        ImageView adImage = adView.findViewById(R.id.yq_ad_common_adView_image);
        showAd(context, feedsAdInfo, adContainer, mediaView, containerLayout, adViewContainer, adImage, clickViews);

        ImageView backBtn = adView.findViewById(R.id.yq_ad_common_function_back_btn);
        // Back resumes the ad through notifyAdResumed, while the close button below reports
        // notifyError(0).
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyAdResumed();
            }
        });

        ImageView closeBtn = adView.findViewById(R.id.yq_ad_common_function_close_btn);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyError(0);
            }
        });


        TextView dspText = adView.findViewById(R.id.yq_ad_common_function_dialog_dsp_name);
        if (adInfo != null) {
            if (adInfo.getDspInfo()!=null&& !TextUtils.isEmpty(adInfo.getDspInfo().getName())) {
                dspText.setText(adInfo.getDspInfo().getName() + "广告");
            } else {
                dspText.setText("广告");
            }
            //若是摇一摇广告 则显示摇一摇
            if (AggregationAdUtil.instance.isUnclassified(adInfo) && adInfo.getDspInfo()!=null && adInfo.getDspInfo().getType() == 3) {
                // Only an unclassified ad whose DSP type is 3 gets a controller. The controller
                // takes the DSP's speed, count and angle and is set to repeat, and each detected
                // shake clicks the reward button as if the user had tapped it. An ad of any known
                // type shows the shake area without a controller, and any other ad hides it.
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
                        if (rewardBtn != null) {
                            rewardBtn.performClick();
                        }
                    }
                });
            } else if (AggregationAdUtil.instance.isAnyKnownType(adInfo)) {
                shakeContainer.setVisibility(View.VISIBLE);
            } else {
                shakeContainer.setVisibility(View.GONE);
            }
            rewardSeconds = adInfo.getRewardSeconds();
        }
    }

}
