// Stand-in for the Kuaishou ad SDK: a loaded reward video ad.
package com.kwad.sdk.api;

import com.kwad.sdk.api.model.KSAdInfoData;

import java.util.Collections;
import java.util.List;

public class KsRewardVideoAd extends KsAd {
    KsRewardVideoAd(KsScene scene) {
        super(scene);
    }

    public List<KSAdInfoData> getKSAdInfoDatas() {
        return Collections.singletonList(new KSAdInfoData("Kuaishou reward ad of slot " + scene.getPosId()));
    }
}
