/*
 * Hosts a reward-style ad dialog in its own activity and reports how it ended through local
 * broadcasts. onCreate reads the pending ad, its category and its location from
 * CommonViewDataHelper's shared static state. It fetches a YQAdView through CommonAdViewFetcher,
 * binds the last and next reward details to it and places it in the container. The reward and
 * close callbacks both end in closeAd, and the reward path reports the reward first. The back key
 * is ignored, and onDestroy clears the helper state, so the helper must hold the ad before each
 * launch.
 */
package com.netease.yq.common.adsdk.view.common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.netease.yq.common.adsdk.R;
import com.netease.yq.common.adsdk.YQAdSdk;
import com.netease.yq.common.adsdk.ad.AdInfo;
import com.netease.yq.common.adsdk.feeds.RewardFeedsAdInfo;
import com.netease.yq.common.adsdk.gamereward.CommonAdViewFetcher;
import com.netease.yq.common.adsdk.log.AdCoreLog;
import com.netease.yq.common.adsdk.log.AdEventType;
import com.netease.yq.common.adsdk.log.AdModuleType;
import com.netease.yq.common.adsdk.model.AdSceneBuilder;
import com.netease.yq.common.adsdk.model.AdStyle;
import com.netease.yq.common.adsdk.model.LFTAdRewardInfoModel;
import com.netease.yq.common.adsdk.tools.log.AdLog;
import com.netease.yq.common.adsdk.tools.system.BroadCastHelper;
import com.netease.yq.common.adsdk.track.AdTracker;
import com.netease.yq.common.adsdk.view.common.YQAdView;
import com.netease.yq.common.adsdk.view.common.helper.CommonViewDataHelper;

import java.util.HashMap;
import java.util.Map;

public class CommonAdViewActivity extends FragmentActivity {
    /**
     * Set only in onAdReward, before closeAd runs, so the close broadcast tells listeners whether
     * the reward was earned; a plain close sends false.
     */
    private boolean rewarded = false;

    /**
     * Broadcasts the close event with the reward flag, then finishes with no enter animation and a
     * fade-out exit.
     */
    private void closeAd() {
        Intent intent = new Intent("com.lofter.android.common.ad_view.onClose");
        intent.putExtra("isOnRewardCalledWhenClose", rewarded);
        BroadCastHelper.getInstance().sendBroadcast(intent);
        finish();
        overridePendingTransition(0, R.anim.yq_ad_fade_out);
    }


    /**
     * Turns the helper's last and next reward models into string extras for the view. A reward the
     * helper returns as null adds no keys, so the map can be empty. For example, a last reward of
     * type 1 and count 5 gives last_reward_type "1" and last_reward_count "5".
     */
    private static HashMap<String, String> buildRewardExtras() {
        HashMap<String, String> extras = new HashMap<>();
        String TAG = "CommonAdViewActivity-通用广告视图";
        LFTAdRewardInfoModel lastReward = CommonViewDataHelper.getLastRewardInfo();
        LFTAdRewardInfoModel nextReward = CommonViewDataHelper.getNextRewardInfo();
        AdLog.d(TAG, "LastReward=" + lastReward + " nextReward=" + nextReward);
        if (lastReward != null) {
            extras.put("last_reward_type", "" + lastReward.getRewardType());
            extras.put("last_reward_count", "" + lastReward.getRewardCount());
            extras.put("last_reward_name", lastReward.getRewardName());
        }
        if (nextReward != null) {
            extras.put("next_reward_type", "" + nextReward.getRewardType());
            extras.put("next_reward_count", "" + nextReward.getRewardCount());
            extras.put("next_reward_name", nextReward.getRewardName());
        }
        return extras;
    }

    /**
     * Does nothing for a null adInfo. Otherwise it tracks the reward event with the request
     * fields, logs a success report with code 200, resets the ad's reward through setReward(0) and
     * broadcasts the exchange request. onAdReward calls it before closeAd, so this broadcast goes
     * out ahead of the close broadcast.
     */
    private void reportReward(AdInfo adInfo) {
        if (adInfo != null) {
            Map<String, String> data = new HashMap<>();
            data.put("ad_source", String.valueOf(adInfo.getAdSource()));
            data.put("slotId", adInfo.getSlotId());
            data.put("req_uid", adInfo.getReqUid());
            data.put("adCategory", adInfo.getAdCategory());
            data.put("location", adInfo.getLocation());
            data.put("req_id", adInfo.getReqId());
            data.put("ext", "");
            AdTracker.trackEvent("ad-89", data);
            AdCoreLog.report(AdModuleType.Reward, adInfo.getAdCategory() + "-" + adInfo.getLocation(), AdEventType.Reward, adInfo.getReqId(), 200, "奖励条件达成", adInfo.getExt());
            adInfo.setReward(0);
            Intent intent = new Intent("com.netease.yq.common.adsdk.common.ad_view.reward.onExchangeReward");
            BroadCastHelper.getInstance().sendBroadcast(intent);
        }
    }

    /**
     * Left empty as the comment says, so the activity closes only through the ad view's reward or
     * close callbacks.
     */
    @Override
    public void onBackPressed() {
        //disable back key
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.yq_ad_common_ad_activity_container);

        ViewGroup adViewContainer = findViewById(R.id.ad_view_container);

        RewardFeedsAdInfo adInfo = CommonViewDataHelper.getRewardFeedsAdInfo();
        // Passed to the scene while still empty; the reward details reach the view through
        // bindView instead.
        HashMap<String, String> extras = new HashMap<String, String>();
        YQAdView adView = CommonAdViewFetcher.fetchAdView(this, new AdSceneBuilder.Builder(CommonViewDataHelper.getAdCategory(), CommonViewDataHelper.getLocation(),
                AdStyle.RewardAdDialog, 1).setExtra(extras).build(), adInfo, new YQAdSdk.OnGetAdViewListener() {
            @Override
            public void onAdReward(AdInfo adInfo) {
                AdLog.d("CommonAdViewActivity-通用广告视图", "onAdReward");
                // Set before closeAd so the close broadcast reports a rewarded close.
                rewarded = true;
                reportReward(adInfo);
                closeAd();
            }

            @Override
            public void onAdClickClose(AdInfo adInfo, int i) {
                AdLog.d("CommonAdViewActivity-通用广告视图", "onAdClickClose");
                closeAd();
            }

            @Override
            public void onAdPrefetch() {
                AdLog.d("CommonAdViewActivity-通用广告视图", "onAdPrefetch");
            }

            @Override
            public void onAdVipClick(AdInfo adInfo) {
                AdLog.d("CommonAdViewActivity-通用广告视图", "onAdVipClick");
            }

            @Override
            public void onAdClick(AdInfo adInfo) {
                AdLog.d("CommonAdViewActivity-通用广告视图", "onAdClick");
            }

            @Override
            public void onAdForceExit(AdInfo adInfo) {
                AdLog.d("CommonAdViewActivity-通用广告视图", "onAdForceExit");
            }
        });
        adView.bindView(buildRewardExtras());
        // Emptying the container first leaves this ad view as its only child.
        adViewContainer.removeAllViews();
        adViewContainer.addView(adView);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resets the shared ad and reward data once the dialog is gone, so a later launch cannot
        // pick up stale values.
        CommonViewDataHelper.clear();
    }


}
