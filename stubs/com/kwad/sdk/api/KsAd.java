// Stand-in for the Kuaishou ad SDK: what every loaded ad shares: its scene, its price and the bid's outcome.
package com.kwad.sdk.api;

import com.kwad.sdk.api.model.AdExposureFailedReason;

abstract class KsAd {
    final KsScene scene;
    private int bidEcpm;
    private AdExposureFailedReason failedReason;

    KsAd(KsScene scene) {
        this.scene = scene;
    }

    public int getECPM() {
        return -1;
    }

    public int getEcpm() {
        return getECPM();
    }

    public void setBidEcpm(long price, long lossPrice) {
        bidEcpm = (int) price;
    }

    public void reportAdExposureFailed(int status, AdExposureFailedReason reason) {
        failedReason = reason;
    }
}
