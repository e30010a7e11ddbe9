// Stand-in for the Beizi ad SDK: loads a feed ad of a slot. Once the SDK started and the slot is named, loadAd answers
// onAdLoaded with an ad built from the request; otherwise onAdFailed ("no fill", 9999). The ad's
// later events go to every listener added to its list.
package com.beizi.fusion;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class NativeUnifiedAd extends BiddingAd {
    private final Context context;
    private final List<NativeUnifiedAdListener> listeners = new ArrayList<>();

    public NativeUnifiedAd(Context context, String adUnitId, NativeUnifiedAdListener listener) {
        super(adUnitId);
        this.context = context;
        listeners.add(listener);
    }

    public List<NativeUnifiedAdListener> getListeners() {
        return listeners;
    }

    /** No listener hears of this ad any more. */
    public void destroy() {
        listeners.clear();
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!canFill(adUnitId)) {
                for (NativeUnifiedAdListener l : new ArrayList<>(listeners)) {
                    l.onAdFailed(NO_FILL);
                }
                return;
            }
            NativeUnifiedAdResponse response = new NativeUnifiedAdResponse(context, adUnitId, listeners);
            for (NativeUnifiedAdListener l : new ArrayList<>(listeners)) {
                l.onAdLoaded(response);
            }
        });
    }
}
