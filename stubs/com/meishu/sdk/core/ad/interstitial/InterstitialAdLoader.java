// Stand-in for the Meishu ad SDK: loads an interstitial ad of a slot. Once the SDK started and the slot is named, loadAd
// answers onAdReady with an ad built from the request; otherwise with "no fill" (10001).
package com.meishu.sdk.core.ad.interstitial;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.meishu.sdk.core.MeishuAdConfig;
import com.meishu.sdk.core.ad.MsAdSlot;
import com.meishu.sdk.core.utils.AdErrorInfo;

public class InterstitialAdLoader {
    private final MsAdSlot slot;
    private final InterstitialAdEventListener listener;

    public InterstitialAdLoader(Activity activity, MsAdSlot slot, InterstitialAdEventListener listener) {
        this.slot = slot;
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (MeishuAdConfig.canFill(slot.getPid())) {
                listener.onAdReady(new InterstitialAd(slot.getPid()));
            } else {
                listener.onAdError(new AdErrorInfo(10001, "no fill", AdErrorInfo.LOAD_ERROR));
            }
        });
    }
}
