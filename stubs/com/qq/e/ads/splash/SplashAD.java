// Stand-in for the Tencent GDT (YLH) ad SDK: a splash ad of a slot. fetchFullScreenAdOnly answers onADLoaded once the SDK started and
// the slot is named, otherwise onNoAD ("no fill", 5004). Showing it reports present and exposure,
// ticks each second for five seconds and then dismisses; it draws nothing.
package com.qq.e.ads.splash;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ViewGroup;

import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.pi.IBidding;
import com.qq.e.comm.util.AdError;

import java.util.HashMap;
import java.util.Map;

public class SplashAD implements IBidding {
    private static final long SHOW_MILLIS = 5000;

    private final String posId;
    private final SplashADListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, Object> extraInfo = new HashMap<>();
    private int bidEcpm;

    public SplashAD(Context context, String posId, SplashADListener listener) {
        this(context, posId, listener, 0);
    }

    public SplashAD(Context context, String posId, SplashADListener listener, int fetchDelay) {
        this.posId = posId;
        this.listener = listener;
        extraInfo.put("request_id", posId);
    }

    /** With the bidding token of a server-bid request. */
    public SplashAD(Context context, String posId, SplashADListener listener, int fetchDelay, String token) {
        this(context, posId, listener, fetchDelay);
    }

    public void fetchFullScreenAdOnly() {
        handler.post(() -> {
            if (GDTAdSdk.canFill(posId)) {
                listener.onADLoaded(SystemClock.elapsedRealtime() + 30 * 60 * 1000);
            } else {
                listener.onNoAD(new AdError(5004, "no fill"));
            }
        });
    }

    public void showFullScreenAd(ViewGroup container) {
        listener.onADPresent();
        listener.onADExposure();
        for (long left = SHOW_MILLIS; left > 0; left -= 1000) {
            final long millisUntilFinished = left;
            handler.postDelayed(() -> listener.onADTick(millisUntilFinished), SHOW_MILLIS - left);
        }
        handler.postDelayed(listener::onADDismissed, SHOW_MILLIS);
    }

    public int getECPM() {
        return -1;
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
