/*
 * Builds and updates a reward dialog that shows a native ad beside two reward cards and a claim
 * button whose label counts down. bindData inflates the layout, caches the card and button views,
 * and hands the ad with its one clickable view (the button text) to showAd. It also wires back and
 * close to notifyAdResumed and notifyError(0) and stores the ad's countdown seconds. setExtras
 * then reads the reward type, counts and names, fills the cards and refreshes the button, so it
 * depends on bindData having run first. onWindowVisibilityChanged rewrites the button label for
 * each countdown value, picking wording and icon from the reward type and the SDK reward mode.
 */
package com.netease.yq.common.adsdk.view.common.strategy;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.yq.common.adsdk.R;
import com.netease.yq.common.adsdk.YQAdSdk;
import com.netease.yq.common.adsdk.feeds.RewardFeedsAdInfo;
import com.netease.yq.common.adsdk.tools.AndroidHelper;
import com.netease.yq.common.adsdk.tools.log.AdLog;
import com.netease.yq.common.adsdk.tools.utils.ToastUtil;
import com.netease.yq.common.adsdk.view.common.ui.AdConstraintLayout;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.widget.NativeAdContainer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 奖励弹窗广告策略
 */
public class RewardDialogAdStrategy extends AdStrategy{
    private TextView buttonText;//奖励按钮文字
    private TextView card1Count;
    private TextView card1Name;
    private ImageView card1Icon;
    private TextView card2Count;
    private TextView card2Name;
    private ImageView card2Icon;

    private LinearLayout buttonContainer;//按钮容器
    private ImageView buttonIcon;//按钮Icon

    private AdConstraintLayout containerLayout;
    private NativeAdContainer nativeAdContainer;
    private MediaView mediaView;

    /**
     * Reward values copied from the extras map by setExtras; any of them is null when its key is
     * absent.
     */
    private String lastRewardCount;
    private String nextRewardCount;
    private String lastRewardName;
    private String nextRewardName;
    private String lastRewardType;
    /**
     * Seconds read from the ad in bindData, and passed to onWindowVisibilityChanged when extras
     * arrive.
     */
    private int rewardCountdown;//奖励提示倒计时

    public RewardDialogAdStrategy(int type) {
        super(type);
    }


    /**
     * Adds two decimal count strings and returns the sum as text, e.g. "3" and "2" give "5". A
     * null, empty or non-numeric input makes parseInt throw, which is logged and yields "0". An
     * int sum past Integer.MAX_VALUE wraps to a negative number.
     */
    private String addCounts(String a,String b){
        String result="0";
        try {
            result=String.valueOf(Integer.parseInt(a)+Integer.parseInt(b));
        } catch (Exception e) {
            AdLog.d("RewardDialogAdStrategy","getCount exception="+e.getMessage());
        }
        return result;

    }

    /**
     * Refreshes the label with the stored countdown, but only once the button has been found. It
     * then picks the task-mode or free-ad background. buttonContainer is used without a check, so
     * this must come after bindData.
     */
    private void updateButtonBackground() {
        if(buttonText!=null){
            onWindowVisibilityChanged(rewardCountdown);
        }
        if (YQAdSdk.isRewardTaskMode()) {
            buttonContainer.setBackgroundResource(R.drawable.yq_ad_view_ad_dialog_reward_task_btn_bg);
        } else{
            buttonContainer.setBackgroundResource(R.drawable.yq_ad_view_ad_dialog_free_ad_task_btn_bg);
        }
    }

    @Override
    public void onWindowVisibilityChanged(int countdown) {
        super.onWindowVisibilityChanged(countdown);
        AdLog.print("更新倒计时："+countdown);
        // Nothing changes before bindData has found the button, and a negative countdown leaves
        // the current label in place.
        if(buttonText!=null){
            if(countdown>=0){
                String t="浏览"+countdown+"秒 多领";
                // Zero swaps the seconds phrase for a plain prompt: 5 gives "浏览5秒 多领", while 0
                // gives "浏览广告 多领".
                if(countdown==0){
                    t="浏览广告 多领";
                }
                if(!TextUtils.isEmpty(nextRewardCount)){//如果count有值，则显示
                    // Type "0" appends the count, "张" and the name, so count "2" at 5 seconds
                    // gives "浏览5秒 多领2张" plus the name, and the icon is hidden. Type "1" shows an
                    // icon in task or coin mode in place of the name. Any other type leaves the
                    // label untouched.
                    if("0".equals(lastRewardType)){
                        buttonText.setText(t+nextRewardCount+"张"+nextRewardName);
                        buttonIcon.setVisibility(View.GONE);
                    }else if("1".equals(lastRewardType)){
                        if (YQAdSdk.isRewardTaskMode()) {
                            buttonText.setText(t+nextRewardCount);
                            buttonIcon.setImageResource(R.drawable.yq_ad_reward_dialog_btn_icon_lehumi);
                            buttonIcon.setVisibility(View.VISIBLE);
                        }else if(YQAdSdk.isCoinRewardMode()){
                            buttonText.setText(t+nextRewardCount);
                            buttonIcon.setImageResource(R.drawable.yq_ad_reward_dialog_btn_icon_jinbi);
                            buttonIcon.setVisibility(View.VISIBLE);
                        }else{
                            buttonText.setText(t+nextRewardCount+nextRewardName);
                            buttonIcon.setVisibility(View.GONE);
                        }
                    }
                }else{
                    // Without a next count the label ends in a generic "奖励", whatever the type.
                    buttonText.setText(t+"奖励");
                }
            }
        }
    }

    @Override
    public void setExtras(HashMap<String, String> extras) {
        super.setExtras(extras);
        if(extras!=null){
            lastRewardType=extras.get("last_reward_type");
            lastRewardCount=extras.get("last_reward_count");
            nextRewardCount=extras.get("next_reward_count");
            lastRewardName=extras.get("last_reward_name");
            nextRewardName=extras.get("next_reward_name");
            AdLog.info("RewardDialogAdStrategy","参数："+lastRewardType+" "+lastRewardCount+lastRewardName+" "+nextRewardCount+nextRewardName);
            //更新奖励卡片和按钮
            bindRewardCards(lastRewardType, lastRewardCount, lastRewardName, nextRewardCount, nextRewardName);
            // Runs after the cards are filled, so the label uses the type and next count just
            // stored.
            updateButtonBackground();
        }
    }

    /**
     * Returns the view built by bindData. containerLayout is null before binding, so the
     * visibility change only takes effect afterwards.
     */
    @Override
    public View createView() {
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
        int layoutId = R.layout.yq_ad_view_ad_reward_dialog_ad;
        // Inflated with a null parent, so the root element's layout params are not applied at
        // inflation time.
        this.adView = LayoutInflater.from(context).inflate(layoutId, null);

        //透明的蒙层，用于拦截前一层的点击事件
        FrameLayout transparentMask = adView.findViewById(R.id.yq_ad_view_ad_transparent_mask);
        // A clickable view with a listener consumes the touch, so this empty handler keeps taps
        // from reaching views beneath it.
        transparentMask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //透明蒙层，不希望接收到点击事件
            }
        });
        //内容蒙层，点击时提示通过按钮领取奖励
        View contentMask = adView.findViewById(R.id.yq_ad_view_ad_content_mask);
        // The content mask is optional in the layout, hence the null check; the transparent mask
        // is used without one.
        if (contentMask!=null) {
            contentMask.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ToastUtil.show("点击下方按钮领取奖励");
                }
            });
        }

        nativeAdContainer = adView.findViewById(R.id.yq_ad_view_ad_root_container);
        mediaView = adView.findViewById(R.id.gdt_media_view);
        containerLayout = adView.findViewById(R.id.yq_ad_common_container);
        List<View> clickableViews = new ArrayList<>();
        buttonText = adView.findViewById(R.id.yq_ad_view_ad_dialog_btn);

        buttonContainer = adView.findViewById(R.id.yq_ad_view_ad_dialog_btn_container);
        buttonIcon = adView.findViewById(R.id.yq_ad_view_ad_dialog_btn_icon);
        card1Icon = adView.findViewById(R.id.card1_reward_icon);
        card1Count = adView.findViewById(R.id.card1_reward_count);
        card1Name = adView.findViewById(R.id.card1_reward_name);
        card2Icon = adView.findViewById(R.id.card2_reward_icon);
        card2Count = adView.findViewById(R.id.card2_reward_count);
        card2Name = adView.findViewById(R.id.card2_reward_name);
        // The button text is the only entry in the clickable list handed to showAd.
        clickableViews.add(buttonText);
        FrameLayout adViewContainer = adView.findViewById(R.id.yq_ad_common_adView_container);
        ImageView adViewImage = adView.findViewById(R.id.yq_ad_common_adView_image);
        // showAd receives the adInfo parameter, while the source label and countdown below read
        // the field this.adInfo.
        showAd(context, adInfo, nativeAdContainer, mediaView, containerLayout, adViewContainer, adViewImage, clickableViews);

        ImageView backBtn = adView.findViewById(R.id.yq_ad_common_function_back_btn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back reports the ad as resumed.
                notifyAdResumed();
            }
        });

        ImageView closeBtn = adView.findViewById(R.id.yq_ad_common_function_close_btn_icon);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close reports error code 0 through the same error path.
                notifyError(0);
            }
        });


        TextView dialogGdtName = adView.findViewById(R.id.yq_ad_common_function_dialog_dsp_name);
        // If the ad is null, the source label keeps its layout text and rewardCountdown
        // stays at its previous value (0 on first bind).
        if (null!=this.adInfo){
            //显示广告来源名称
            if (null!=this.adInfo.getDspInfo() && !TextUtils.isEmpty(this.adInfo.getDspInfo().getName())){
                // Shows the source name followed by "广告", or "广告" alone when the source or its
                // name is missing.
                dialogGdtName.setText(this.adInfo.getDspInfo().getName()+"广告");
            }else {
                dialogGdtName.setText("广告");
            }
            //浏览倒计时秒数
            rewardCountdown= this.adInfo.getCountdownSeconds();
        }
    }

    /**
     * Card 1 shows the last reward and card 2 the total after the next one, so last "3" and next
     * "2" show 3 and 5. Types "0" and "1" choose icon pairs, with coin mode and the default branch
     * sharing one pair. Any other type keeps the layout's icons. The card views are used
     * unchecked, so bindData must run first.
     */
    private void bindRewardCards(String type,String lastCount,String lastName,String nextCount,String nextName){
        if("0".equals(type)){
            card1Icon.setImageResource(R.drawable.yq_ad_reward_dialog_top_liangpiao_one);
            card2Icon.setImageResource(R.drawable.yq_ad_reward_dialog_top_liangpiao_two);
        }else if("1".equals(type)){
            if (YQAdSdk.isRewardTaskMode()) {
                card1Icon.setImageResource(R.drawable.yq_ad_reward_dialog_top_card_icon_lofter_lehumi_one);
                card2Icon.setImageResource(R.drawable.yq_ad_reward_dialog_top_card_icon_lofter_lehumi_two);
            }else if(YQAdSdk.isCoinRewardMode()){
                card1Icon.setImageResource(R.drawable.yq_ad_reward_dialog_top_jinbi_one);
                card2Icon.setImageResource(R.drawable.yq_ad_reward_dialog_top_jinbi_two);
            }else{
                card1Icon.setImageResource(R.drawable.yq_ad_reward_dialog_top_jinbi_one);
                card2Icon.setImageResource(R.drawable.yq_ad_reward_dialog_top_jinbi_two);
            }
        }
        card1Count.setText(lastCount);
        card1Name.setText(lastName);

        card2Count.setText(addCounts(lastCount,nextCount));
        card2Name.setText(nextName);

    }

    @Override
    public void loadAdView() {
        //nonsupport
    }


    @Override
    public void recycleAdView() {
        //nonsupport
    }
    @Override
    public int getLayoutHeight() {
        // Fixed size of 239 by 134 dp, converted to pixels for the current screen density.
        return AndroidHelper.dp2px(134);
    }

    @Override
    public int getLayoutWidth() {
        return AndroidHelper.dp2px(239);
    }
}
