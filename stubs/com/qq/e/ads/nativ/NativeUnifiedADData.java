// Stand-in for the Tencent GDT (YLH) ad SDK: one loaded native ad, described from its request (slot and index). Binding it to views
// makes its clickable views report clicks and reports the exposure; it draws nothing itself.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.pi.IBidding;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NativeUnifiedADData implements IBidding {
    /** Pattern of a picture ad with title and description. */
    public static final int AD_PATTERN_IMAGE = 1;

    private final String posId;
    private final int index;
    private final int ecpm;
    private final Map<String, Object> extraInfo = new HashMap<>();
    private NativeADEventListener eventListener;
    private int bidEcpm;
    private boolean destroyed;

    NativeUnifiedADData(String posId, int index, String token) {
        this.posId = posId;
        this.index = index;
        int price = -1;
        try {
            price = token == null ? -1 : Integer.parseInt(token);
        } catch (NumberFormatException ignored) {
        }
        this.ecpm = price;
        extraInfo.put("request_id", posId + "-" + index);
    }

    public String getTitle() {
        return "GDT " + posId;
    }

    public String getDesc() {
        return "GDT ad " + (index + 1) + " of slot " + posId;
    }

    public String getButtonText() {
        return "查看";
    }

    public String getIconUrl() {
        return "";
    }

    public String getImgUrl() {
        return "";
    }

    public int getPictureWidth() {
        return 0;
    }

    public int getPictureHeight() {
        return 0;
    }

    /** Set only for video ads whose player the app supplies; the stand-in serves none. */
    public CustomizeVideo getCustomizeVideo() {
        return null;
    }

    public int getAdPatternType() {
        return AD_PATTERN_IMAGE;
    }

    public int getECPM() {
        return ecpm;
    }

    public Map<String, Object> getExtraInfo() {
        return extraInfo;
    }

    public boolean isValid() {
        return !destroyed;
    }

    public void bindAdToView(Context context, NativeAdContainer container, FrameLayout.LayoutParams logoParams,
                             List<View> clickViews, List<View> customClickViews) {
        if (clickViews != null) {
            for (View v : clickViews) {
                v.setOnClickListener(view -> {
                    if (eventListener != null) {
                        eventListener.onADClicked();
                    }
                });
            }
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (eventListener != null && !destroyed) {
                eventListener.onADExposed();
            }
        });
    }

    public void bindMediaView(MediaView mediaView, VideoOption option, NativeADMediaListener listener) {
        if (listener != null) {
            listener.onVideoInit();
        }
    }

    public void setNativeAdEventListener(NativeADEventListener listener) {
        this.eventListener = listener;
    }

    public void setVideoMute(boolean mute) {
    }

    public void startVideo() {
    }

    public void destroy() {
        destroyed = true;
        eventListener = null;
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
