// Stand-in for the Kuaishou ad SDK: what every loaded ad shares: its scene, its price and the bid's outcome.
package com.kwad.sdk.api;

import com.kwad.sdk.api.model.AdExposureFailedReason;

import java.util.HashMap;
import java.util.Map;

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

    public void setBidEcpm(long price, long lossPrice) {
        bidEcpm = (int) price;
    }

    public Map<String, Object> getMediaExtraInfo() {
        Map<String, Object> info = new HashMap<>();
        info.put("pos_id", scene.getPosId());
        return info;
    }

    public void reportAdExposureFailed(int status, AdExposureFailedReason reason) {
        failedReason = reason;
    }
}
