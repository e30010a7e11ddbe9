/*
 * Builds a treasure-chest ad view. bindData inflates one of two layouts according to adType, hands
 * the ad and its button text to showAd, wires back and close actions, and stores the ad's
 * countdown seconds. setExtras then writes the coming reward into the button label and the earlier
 * reward into a text view, but only once bindData has found those views. loadAdView and
 * recycleAdView start and stop a shake controller when one is held.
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
import com.netease.yq.common.adsdk.controller.GovShakeController;
import com.netease.yq.common.adsdk.feeds.RewardFeedsAdInfo;
import com.netease.yq.common.adsdk.tools.AndroidHelper;
import com.netease.yq.common.adsdk.view.common.ui.AdConstraintLayout;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.widget.NativeAdContainer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

// 宝箱外展广告
public class TreasureAdStrategy extends AdStrategy {
    private TextView buttonText;//奖励按钮文字

    private AdConstraintLayout containerLayout;
    private NativeAdContainer nativeAdContainer;
    /**
     * Seconds taken from the bound ad and used as they are in the button label built by setExtras.
     */
    private int rewardCountdown;
    private TextView rewardText;
    private MediaView mediaView;
    private GovShakeController shakeController;


    public TreasureAdStrategy(int type) {
        super(type);
    }

    @Override
    public void setExtras(HashMap<String, String> extras) {
        super.setExtras(extras);

        if(extras!=null){
            String reward=extras.get("reward");
            // With countdown 15 and reward R the label becomes "观看15秒，再得R". An empty or missing
            // reward, or a button not yet bound, leaves the label unchanged.
            if(!TextUtils.isEmpty(reward)){
                if(buttonText!=null){
                    buttonText.setText("观看"+rewardCountdown+"秒，再得"+reward);
                }
            }
            String lastReward=extras.get("last_reward");
            // The previous reward is shown as given; an empty or missing value keeps the existing
            // text.
            if(!TextUtils.isEmpty(lastReward)){
                if(rewardText!=null){
                    rewardText.setText(lastReward);
                }
            }
        }
    }

    @Override
    public void loadAdView() {
        // Sets mode 0 and then starts the controller; recycleAdView performs the matching stop.
        if (null != shakeController) {
            Log.d("TAG", "【广告视图】宝箱外展 开启摇一摇");

            shakeController.setMode(0);
            // 手势监听开始
            shakeController.start();
        }
    }

    @Override
    public void recycleAdView() {
        if (null != shakeController) {
            Log.d("TAG", "【广告视图】宝箱外展 关闭摇一摇");
            shakeController.stop();
        }
    }

    @Override
    public View createView() {
        // Returns the view from bindData; containerLayout is null until binding, so visibility is
        // only set afterwards.
        if(containerLayout!=null){
            containerLayout.setVisibility(View.VISIBLE);
        }
        return adView;
    }

    /**
     * 将原始数据绑定到View上并展示
     *
     */
    @Override
    public void bindData(Context context, RewardFeedsAdInfo adInfo) {

        // adType 0 selects the base layout and any other value selects the landscape variant. Both
        // layouts must contain every id looked up below.
        int layoutId = adType==0? R.layout.yq_ad_view_ad_treasure_ad : R.layout.yq_ad_view_ad_treasure_ad_landscape;
        this.adView = LayoutInflater.from(context).inflate(layoutId, null);

        //透明的蒙层，用于拦截前一层的点击事件
        FrameLayout transparentMask = adView.findViewById(R.id.yq_ad_view_ad_transparent_mask);
        // The empty handler consumes taps so they do not reach views beneath the mask.
        transparentMask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //透明蒙层，不希望接收到点击事件
            }
        });
        nativeAdContainer = adView.findViewById(R.id.yq_ad_view_ad_root_container);
        mediaView = adView.findViewById(R.id.gdt_media_view);
        containerLayout = adView.findViewById(R.id.yq_ad_common_container);
        List<View> clickableViews = new ArrayList<>();
        rewardText = adView.findViewById(R.id.yq_ad_view_ad_dialog_reward_text);
        buttonText = adView.findViewById(R.id.yq_ad_view_ad_dialog_btn);
        // The button text is the only view passed to showAd as clickable.
        clickableViews.add(buttonText);

        FrameLayout adViewContainer = adView.findViewById(R.id.yq_ad_common_adView_container);
        ImageView adViewImage = adView.findViewById(R.id.yq_ad_common_adView_image);
        showAd(context, adInfo, nativeAdContainer, mediaView, containerLayout, adViewContainer, adViewImage, clickableViews);

        ImageView backBtn = adView.findViewById(R.id.yq_ad_common_function_back_btn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyAdResumed();
            }
        });

        // Here the whole close-button container takes the click, not just its icon, and it reports
        // error code 0.
        LinearLayout closeBtnContainer = adView.findViewById(R.id.yq_ad_common_function_close_btn_container);
        closeBtnContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyError(0);
            }
        });

        TextView dialogGdtName = adView.findViewById(R.id.yq_ad_common_function_dialog_dsp_name);
        // If the ad is null, the source label and countdown keep their current values.
        // Countdown starts at 0.
        if (null!=this.adInfo){
            //显示广告来源名称
            if (null!=this.adInfo.getDspInfo() && !TextUtils.isEmpty(this.adInfo.getDspInfo().getName())){
                // Shows the source name plus "广告", or "广告" alone when the source or its name is
                // absent.
                dialogGdtName.setText(this.adInfo.getDspInfo().getName()+"广告");
            }else {
                dialogGdtName.setText("广告");
            }
            //观看倒计时秒数
            rewardCountdown= this.adInfo.getCountdownSeconds();
        }
    }

    @Override
    public int getLayoutHeight() {
        // Same fixed 239 by 134 dp size as the reward dialog, converted to pixels.
        return AndroidHelper.dp2px(134);
    }

    @Override
    public int getLayoutWidth() {
        return AndroidHelper.dp2px(239);
    }

}
