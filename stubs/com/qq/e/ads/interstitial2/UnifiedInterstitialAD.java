// Stand-in for the Tencent GDT (YLH) ad SDK: a full-screen interstitial ad of a slot. loadFullScreenAD answers onADReceive and
// onVideoCached once the SDK started and the slot is named, otherwise onNoAD ("no fill", 5004).
// Showing it reports open, exposure, the reward and close; it draws nothing.
package com.qq.e.ads.interstitial2;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.rewardvideo.ServerSideVerificationOptions;
import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.pi.IBidding;
import com.qq.e.comm.util.AdError;

import java.util.HashMap;
import java.util.Map;

public class UnifiedInterstitialAD implements IBidding {
    /** Receives the reward of a rewarded interstitial. */
    public interface RewardListener {
        void onReward(Map<String, Object> map);
    }

    private final String posId;
    private final UnifiedInterstitialADListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, Object> extraInfo = new HashMap<>();
    private UnifiedInterstitialMediaListener mediaListener;
    private RewardListener rewardListener;
    private ServerSideVerificationOptions options;
    private VideoOption videoOption;
    private Runnable negativeFeedbackListener;
    private boolean received;
    private int bidEcpm;

    public UnifiedInterstitialAD(Activity activity, String posId, UnifiedInterstitialADListener listener,
                                 Map<String, String> params) {
        this.posId = posId;
        this.listener = listener;
        extraInfo.put("request_id", posId);
    }

    public void setVideoOption(VideoOption option) {
        this.videoOption = option;
    }

    public void setMediaListener(UnifiedInterstitialMediaListener listener) {
        this.mediaListener = listener;
    }

    public void setRewardListener(RewardListener listener) {
        this.rewardListener = listener;
    }

    public void setServerSideVerificationOptions(ServerSideVerificationOptions options) {
        this.options = options;
    }

    public void setNegativeFeedbackListener(Runnable listener) {
        this.negativeFeedbackListener = listener;
    }

    public void loadFullScreenAD() {
        handler.post(() -> {
            if (GDTAdSdk.canFill(posId)) {
                received = true;
                listener.onADReceive();
                listener.onVideoCached();
            } else {
                listener.onNoAD(new AdError(5004, "no fill"));
            }
        });
    }

    public void showFullScreenAD(Activity activity) {
        listener.onADOpened();
        listener.onADExposure();
        if (rewardListener != null) {
            Map<String, Object> reward = new HashMap<>();
            reward.put("extra", options == null ? "" : options.getCustomData());
            rewardListener.onReward(reward);
        }
        listener.onADClosed();
    }

    public boolean isValid() {
        return received;
    }

    public int getAdPatternType() {
        return 1;
    }

    /** Seconds of the ad's video; the stand-in's ads have none. */
    public int getVideoDuration() {
        return 0;
    }

    public int getECPM() {
        return -1;
    }

    public String getECPMLevel() {
        return "";
    }

    public Map<String, Object> getExtraInfo() {
        return extraInfo;
    }

    @Override
    public void setBidECPM(int price) {
        bidEcpm = price;
    }

    @Override
    public void sendWinNotification(Map<String, Object> info) {
        extraInfo.put("win", info);
    }

    @Override
    public void sendLossNotification(Map<String, Object> info) {
        extraInfo.put("loss", info);
    }
}
