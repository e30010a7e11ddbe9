// Stand-in for the Meishu ad SDK: one loaded feed ad, described from its request. Binding its views makes them report
// clicks and reports the exposure; it draws nothing itself.
package com.meishu.sdk.core.ad.recycler;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.meishu.sdk.core.s2s.BiddingAd;

import java.util.List;

public class RecyclerAdData extends BiddingAd {
    /** Pattern of a picture ad. */
    public static final int PATTERN_IMAGE = 1;

    private RecylcerAdInteractionListener listener;

    RecyclerAdData(String pid) {
        super(pid);
    }

    public String getTitle() {
        return getData().getAdInfo().getTitle();
    }

    public String getDesc() {
        return getData().getAdInfo().getDesc();
    }

    public String getIconUrl() {
        return "";
    }

    public String getImgUrl() {
        return "";
    }

    public String[] getImgUrls() {
        return getData().getAdInfo().getImgUrls();
    }

    public String getVideoUrl() {
        return null;
    }

    public int getAdPatternType() {
        return PATTERN_IMAGE;
    }

    public void setNativeAdEventListener(RecylcerAdInteractionListener listener) {
        this.listener = listener;
    }

    public void bindAdToView(Context context, ViewGroup container, List<View> clickViews,
                             RecylcerAdInteractionListener listener) {
        this.listener = listener;
        if (clickViews != null) {
            for (View v : clickViews) {
                v.setOnClickListener(view -> {
                    if (this.listener != null) {
                        this.listener.onAdClicked();
                    }
                });
            }
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (this.listener != null) {
                this.listener.onAdExposure();
            }
        });
    }

    public void bindMediaView(ViewGroup mediaView, Object listener) {
    }

    public void setVideoMute(boolean mute) {
    }

    public void destroy() {
        listener = null;
    }
}
