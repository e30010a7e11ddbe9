/*
 * A FrameLayout that shows one ad through a strategy chosen by AdStyle and relays that strategy's
 * events to an outside OnGetAdViewListener. setAdStyle must be called first: it builds the
 * strategy, wires the callback bridge and starts loading, and bindView does nothing until a
 * strategy exists. A click followed by loss of window focus starts a stay timer, and the return of
 * focus stops it. The total is checked against the ad's minimum stay, which either reports browse
 * completion or tells the user what remains. Focus changes also load or recycle the strategy's
 * shake view, and detaching destroys the strategy and clears pending main-thread posts.
 */
package com.netease.yq.common.adsdk.view.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.netease.yq.common.adsdk.YQAdSdk;
import com.netease.yq.common.adsdk.ad.AdInfo;
import com.netease.yq.common.adsdk.feeds.RewardFeedsAdInfo;
import com.netease.yq.common.adsdk.model.AdSceneBuilder;
import com.netease.yq.common.adsdk.model.AdStyle;
import com.netease.yq.common.adsdk.tools.log.AdLog;
import com.netease.yq.common.adsdk.tools.utils.ToastUtil;
import com.netease.yq.common.adsdk.tools.utils.UiUtils;
import com.netease.yq.common.adsdk.view.common.strategy.AdFreeTaskAdStrategy;
import com.netease.yq.common.adsdk.view.common.strategy.AdStrategy;
import com.netease.yq.common.adsdk.view.common.strategy.ContentMidRollAdStrategy;
import com.netease.yq.common.adsdk.view.common.strategy.RewardDialogAdStrategy;
import com.netease.yq.common.adsdk.view.common.strategy.TreasureAdStrategy;

import java.util.HashMap;

/**
 * 广告样式View
 */
@Keep
public class YQAdView extends FrameLayout {
    private static final String TAG = "YQAdView ";
    private Context context;
    private YQAdSdk.OnGetAdViewListener onGetAdViewListener;
    private AdInfo adInfo;//广告对象
    private long startTimeStamp;//广告跳转时记录的起始时间戳
    private long totalTimeMileSec;//广告跳转时累计浏览时长
    private long minStayMileSec;//广告跳转最小停留时长-》达成后才能获得奖励
    private AdStrategy adStrategy;
    private AdStyle adStyle;
    /**
     * Passed to each strategy's constructor when setAdStrategy builds one.
     */
    private int orientation;
    /**
     * Handed to the strategy's bindData when loading starts.
     */
    private RewardFeedsAdInfo feedsAdInfo;
    private AdSceneBuilder adSceneBuilder;
    private HashMap<String, String> extras;
    //点击广告
    private boolean isClickAd = false;
    //是否跳转广告
    private boolean isJumpAd = false;
    //View是否被移除
    private boolean isDetachedFromWindow = false;

    /**
     * Bound to the main looper, so the delayed toast and loadAdView calls run on the UI thread.
     * Detaching clears all of its pending posts.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private OnInnerAdViewListener listener;
    private int minShowSec;

    public YQAdView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public YQAdView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public YQAdView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
    }

    /**
     * 开始记录时间，退到后台场景使用
     */
    private void startRecordTime() {
        startTimeStamp = System.currentTimeMillis();
    }

    /**
     * 结束记录时间，退到后台场景使用
     */
    private void stopRecordTime() {
        // The time away adds up over several leave-and-return cycles until it reaches the minimum.
        // With a 15000 ms minimum, a 6000 ms visit leaves 6000 in the total. A later 10000 ms
        // visit brings it to 16000 and completes the stay.
        long totalTime = System.currentTimeMillis() - startTimeStamp;
        totalTimeMileSec += totalTime;
        Log.d(TAG, "【广告视图】YQAdView 累计浏览时间=" + totalTimeMileSec);
        // minStayMileSec starts at 0 and is only set when a clicked ad carries AdInfo. Without
        // that, any stay counts as reached.
        if (totalTimeMileSec >= minStayMileSec) {
            Log.d(TAG, "【广告视图】YQAdView 广告浏览达成：" + totalTimeMileSec + " 达成时间：" + minStayMileSec);
            // Reset only on success, so the next click counts from zero.
            totalTimeMileSec = 0;

            if (this.onGetAdViewListener != null) {
                onGetAdViewListener.onAdBrowseCompleted(adInfo);
            }
        } else {
            //奖励弹窗广告：传入剩余需浏览的秒数
            if (adStrategy != null && adStrategy instanceof RewardDialogAdStrategy){
                // Dividing by 1000d keeps the fraction, so ceil rounds a partial second up. For
                // example, 9001 ms left gives 10 and 9000 ms gives 9.
                int remain = (int) (Math.ceil((minStayMileSec-totalTimeMileSec)/1000d));
                adStrategy.onWindowVisibilityChanged(remain);
            } else {
                if (handler != null) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Integer division gives whole seconds, so a 15000 ms minimum reads as
                            // 15.
                            ToastUtil.show("点击观看" + minStayMileSec / 1000 + "秒广告，才能获得奖励～");
                        }
                    }, 500);
                }
            }
        }
    }


    public void setOnGetAdViewListener(YQAdSdk.OnGetAdViewListener onGetAdViewListener) {
        this.onGetAdViewListener = onGetAdViewListener;
    }

    /**
     * 更新广告样式View的奖励数值
     */
    public void bindView(HashMap<String, String> extras) {
        // Ignored before setAdStyle has created a strategy.
        if (adStrategy != null) {
            if (this.extras == null) {
                this.extras = new HashMap<>();
            }
            // New values overwrite existing keys with the same name. Keys not in the new map keep
            // their earlier values.
            this.extras.putAll(extras);
            adStrategy.setExtras(this.extras);
            // Clearing first keeps exactly one strategy view as this layout's child after the
            // rebuild.
            this.removeAllViews();
            this.addView(adStrategy.createView());
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        AdLog.log("【广告视图】YQAdView->onDetachedFromWindow");
        // Set before handleShakeObserving so that call recycles the view instead of scheduling a
        // load.
        isDetachedFromWindow = true;
        handleShakeObserving(false);
        if (adStrategy != null) {
            adStrategy.destroy();
        }
        if (handler != null) {
            // Drops the pending toast and delayed loadAdView so they cannot run against a
            // destroyed strategy.
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        Log.d(TAG, "【广告视图】YQAdView -> onWindowFocusChanged: " + hasWindowFocus + "  isClickAd:" + isClickAd);
        // Focus lost after a click is taken as the jump to the ad's target, so timing starts here.
        if (isClickAd && !hasWindowFocus) {
            Log.d(TAG, "【广告视图】YQAdView -> onWindowFocusChanged: 开始计时");
            isJumpAd = true;
            //跳转广告并且离开当前视图，开始计时
            startRecordTime();
        }

        // Only counts when a jump was recorded. Clearing both flags stops later focus changes from
        // being timed until the next click.
        if (isJumpAd && hasWindowFocus) {
            Log.d(TAG, "【广告视图】YQAdView -> onWindowFocusChanged: 结束计时");
            //跳转广告后回到当前视图，计时结束 hasWindowFocus=true
            stopRecordTime();
            isJumpAd = false;
            isClickAd = false;
        }
        Log.d(TAG, "【广告视图】YQAdView 摇一摇 焦点=" + hasWindowFocus);
        // Runs on every focus change, whether or not a jump was timed.
        handleShakeObserving(hasWindowFocus);
    }

    /**
     * 处理摇一摇监听：获得焦点时延迟开启，失去焦点或被移除时关闭
     *
     * @param hasWindowFocus 窗体焦点状态
     */
    private void handleShakeObserving(boolean hasWindowFocus) {
        if (adStrategy != null) {
            // Once detached, the view is always recycled, whatever the focus value.
            if (isDetachedFromWindow) {
                adStrategy.recycleAdView();
            } else {
                if (hasWindowFocus) {
                    if (handler != null) {
                        // The load waits 500 ms after focus is gained. Detaching cancels it
                        // through the handler.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                adStrategy.loadAdView();
                            }
                        }, 500);
                    }
                } else {
                    adStrategy.recycleAdView();
                }
            }
        }
    }

    /**
     * 设置广告样式
     */
    public void setAdStyle(AdStyle adStyle, int orientation, RewardFeedsAdInfo feedsAdInfo, AdSceneBuilder adSceneBuilder) {
        this.adStyle = adStyle;
        this.orientation = orientation;
        this.feedsAdInfo = feedsAdInfo;
        this.adSceneBuilder = adSceneBuilder;
        // adSceneBuilder must be non-null here, since getExtra is called on it without a check.
        // Extras are only replaced when the builder carries some.
        if (this.adSceneBuilder.getExtra() != null) {
            this.extras = this.adSceneBuilder.getExtra();
        }
        // Must follow the field assignments above, because the strategy is built from orientation
        // and loaded with feedsAdInfo.
        setAdStrategy(adStyle, adSceneBuilder);
    }

    /**
     * 设置广告样式策略
     */
    private void setAdStrategy(AdStyle adStyle, AdSceneBuilder adSceneBuilder) {
        // The previous strategy is destroyed before a new one replaces it.
        if (adStrategy != null) {
            adStrategy.destroy();
        }
        switch (adStyle) {
            case TreasureAd:
                adStrategy = new TreasureAdStrategy(orientation);
                break;
            case ContentMidRoll:
                adStrategy = new ContentMidRollAdStrategy(orientation);
                break;
            case RewardAdDialog:
                adStrategy = new RewardDialogAdStrategy(orientation);
                break;
            case AdFreeTask:
                adStrategy = new AdFreeTaskAdStrategy(orientation);
                break;
            default:
                break;
        }
        startLoadAd(adSceneBuilder);
    }

    private void startLoadAd(AdSceneBuilder adSceneBuilder){
        if (adStrategy != null) {
            // The request id is set only when the builder's extras hold a non-empty
            // "trackingExtData" value.
            if (adSceneBuilder != null && adSceneBuilder.getExtra() != null&&!TextUtils.isEmpty(adSceneBuilder.getExtra().get("trackingExtData"))) {
                String requestId = adSceneBuilder.getExtra().get("trackingExtData");
                adStrategy.setRequestId(requestId);
            }
            // The bridge keeps adInfo current and forwards each event to the outside listener. If
            // no outside listener is set, the events are dropped.
            adStrategy.setInnerAdViewListener(new OnInnerAdViewListener() {

                @Override
                public void onAdLoadStart() {
                    if (onGetAdViewListener != null) {
                        onGetAdViewListener.onAdLoadStart();
                    }
                }

                @Override
                public void onAdLoaded() {
                    // adInfo is re-read from the strategy, so the outside listener receives the
                    // strategy's current AdInfo.
                    if (adStrategy != null) {
                        adInfo = adStrategy.getAdInfo();
                    }
                    if (onGetAdViewListener != null) {
                        onGetAdViewListener.onAdLoaded(adInfo);
                    }
                }


                @Override
                public void onAdClicked(AdInfo adInfo) {
                    // The clicked AdInfo replaces the stored one even when it is null.
                    YQAdView.this.adInfo = adInfo;
                    if (adInfo!=null) {
                        // Seconds become milliseconds, so 15 becomes 15000. With a null AdInfo,
                        // the previous minimum is kept.
                        minStayMileSec = adInfo.getMinStaySec() * 1000;
                        minShowSec = adInfo.getMinShowSec();
                    }
                    // Arms onWindowFocusChanged so the next focus loss starts the stay timer.
                    isClickAd = true;
                    if (onGetAdViewListener != null) {
                        onGetAdViewListener.onAdClicked(adInfo);
                    }
                    if (adInfo != null) {
                        AdLog.log("【广告视图】YQAdView 点击回调, minStaySec:"+adInfo.getMinStaySec() + " minShowSec:"+adInfo.getMinShowSec());
                    }
                }

                @Override
                public void onAdShown() {
                    if (adStrategy != null) {
                        adInfo = adStrategy.getAdInfo();
                    }
                    if (onGetAdViewListener != null) {
                        onGetAdViewListener.onAdShown(adInfo);
                    }
                }

                @Override
                public void onAdRewarded(AdInfo adInfo) {
                    if (adStrategy != null) {
                        // After 1000 ms, the strategy's onDetached runs and then loading is
                        // re-enabled through handleShakeObserving(true). That call posts
                        // loadAdView a further 500 ms later, so the load comes about 1.5 s after
                        // the reward.
                        UiUtils.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                adStrategy.onDetached();
                                Log.d(TAG, "【广告视图】YQAdView1 摇一摇 曝光 开启监听");
                                handleShakeObserving(true);
                            }
                        },1000);
                    }
                }

                @Override
                public void onAdFailed(int error) {
                    if (adStrategy != null) {
                        // The outside listener gets the strategy's AdInfo, not the error code.
                        adInfo = adStrategy.getAdInfo();
                    }
                    if (onGetAdViewListener != null) {
                        onGetAdViewListener.onAdFailed(adInfo);
                    }
                }
            });
            // Called last, so the request id and the callback bridge are in place before the
            // strategy starts loading.
            adStrategy.bindData(context, feedsAdInfo);
        }
    }

    /**
     * The strategy reports through these callbacks. startLoadAd supplies the only implementation,
     * which relays each event to OnGetAdViewListener.
     */
    public interface OnInnerAdViewListener {
        void onAdLoadStart();

        void onAdLoaded();

        void onAdClicked(AdInfo adInfo);

        void onAdShown();

        void onAdRewarded(AdInfo adInfo);

        void onAdFailed(int error);

        // The strategies' other notices under the names they send them by. An error is a
        // failure and an exposure is the ad shown; the view takes no action on the others.
        default void onAdError(int error) {
            onAdFailed(error);
        }

        default void onAdExposed(AdInfo adInfo) {
            // The passed AdInfo is not used. onAdShown re-reads the info from the strategy
            // instead.
            onAdShown();
        }

        default void onAdResumed() {
        }

        default void onAdPaused() {
        }

        default void onAdDestroyed() {
        }
    }

    // ====================== 常量定义 ======================

    /**
     * 从关闭按钮处关闭广告
     */
    public static final int FROM_CLOSE_BUTTON = 0;

    /**
     * 广告超时关闭
     */
    public static final int FROM_AD_TIMEOUT = 1;

    /**
     * 广告奖励
     */
    public final static String PARAM_AD_REWARD = "reward";

    /**
     * 上次奖励
     */
    public final static String PARAM_AD_LAST_REWARD = "last_reward";


    /**
     * 奖励名称
     */
    public static final String PARAM_AD_REWARD_LAST_REWARD_NAME = "last_reward_name";
    /**
     * 奖励类型
     */
    public static final String PARAM_AD_REWARD_LAST_REWARD_TYPE = "last_reward_type";
    /**
     * 奖励数量
     */
    public static final String PARAM_AD_REWARD_LAST_REWARD_COUNT = "last_reward_count";

    /**
     * 奖励名称
     */
    public static final String PARAM_AD_REWARD_NEXT_REWARD_NAME = "next_reward_name";
    /**
     * 奖励类型
     */
    public static final String PARAM_AD_REWARD_NEXT_REWARD_TYPE = "next_reward_type";
    /**
     * 奖励数量
     */
    public static final String PARAM_AD_REWARD_NEXT_REWARD_COUNT = "next_reward_count";
    /**
     * 奖励
     */
    public final static String MID_AD_PARAM_AD_REWARD= "mid_ad_reward";


}
