// Stand-in for the Tencent GDT (YLH) ad SDK: a reward video ad of a slot. loadAD answers onADLoad and onVideoCached once the SDK
// started and the slot is named, otherwise onError ("no fill", 5004). Showing it reports show,
// exposure, the reward (carrying the verification data), completion and close; it plays nothing.
package com.qq.e.ads.rewardvideo;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.pi.IBidding;
import com.qq.e.comm.util.AdError;

import java.util.HashMap;
import java.util.Map;

public class RewardVideoAD implements IBidding {
    public static final int REWARD_TYPE_VIDEO = 0;

    private final String posId;
    private final RewardVideoADListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, Object> extraInfo = new HashMap<>();
    private ServerSideVerificationOptions options;
    private Runnable negativeFeedbackListener;
    private int bidEcpm;

    public RewardVideoAD(Context context, String posId, RewardVideoADListener listener) {
        this(context, posId, listener, true);
    }

    public RewardVideoAD(Context context, String posId, RewardVideoADListener listener, boolean volumeOn) {
        this.posId = posId;
        this.listener = listener;
        extraInfo.put("request_id", posId);
    }

    /** With the bidding token of a server-bid request. */
    public RewardVideoAD(Context context, String posId, RewardVideoADListener listener, boolean volumeOn, String token) {
        this(context, posId, listener, volumeOn);
    }

    public void setServerSideVerificationOptions(ServerSideVerificationOptions options) {
        this.options = options;
    }

    public void setNegativeFeedbackListener(Runnable listener) {
        this.negativeFeedbackListener = listener;
    }

    public void loadAD() {
        handler.post(() -> {
            if (GDTAdSdk.canFill(posId)) {
                listener.onADLoad();
                listener.onVideoCached();
            } else {
                listener.onError(new AdError(5004, "no fill"));
            }
        });
    }

    public void showAD(Activity activity) {
        listener.onADShow();
        listener.onADExpose();
        Map<String, Object> reward = new HashMap<>();
        reward.put("transId", posId + "-" + System.currentTimeMillis());
        reward.put("extra", options == null ? "" : options.getCustomData());
        listener.onReward(reward);
        listener.onVideoComplete();
        listener.onADClose();
    }

    public int getRewardAdType() {
        return REWARD_TYPE_VIDEO;
    }

    public int getECPM() {
        return -1;
    }

    public String getECPMLevel() {
        return "";
    }

    public int getVideoDuration() {
        return 0;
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
