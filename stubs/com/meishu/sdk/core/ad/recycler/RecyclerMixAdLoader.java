// Stand-in for the Meishu ad SDK: loads the feed ads of a slot. Once the SDK started and the slot is named, loadAd answers
// with ads built from the request; otherwise with "no fill" (10001). Answers come on the main
// thread.
package com.meishu.sdk.core.ad.recycler;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.meishu.sdk.core.MeishuAdConfig;
import com.meishu.sdk.core.ad.MsAdSlot;
import com.meishu.sdk.core.utils.AdErrorInfo;

import java.util.ArrayList;
import java.util.List;

public class RecyclerMixAdLoader {
    private final MsAdSlot slot;
    private final RecyclerAdEventListener listener;

    public RecyclerMixAdLoader(Context context, MsAdSlot slot, RecyclerAdEventListener listener) {
        this.slot = slot;
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!MeishuAdConfig.canFill(slot.getPid())) {
                listener.onAdError(new AdErrorInfo(10001, "no fill", AdErrorInfo.LOAD_ERROR));
                return;
            }
            List<RecyclerAdData> ads = new ArrayList<>();
            for (int i = 0; i < Math.max(1, slot.getFetchCount()); i++) {
                ads.add(new RecyclerAdData(slot.getPid()));
            }
            listener.onAdReady(ads);
        });
    }
}
