// Stand-in for the Kuaishou ad SDK: the description of a loaded reward video ad.
package com.kwad.sdk.api.model;

public class KSAdInfoData {
    private final String adDescription;

    public KSAdInfoData(String adDescription) {
        this.adDescription = adDescription;
    }

    public String getAdDescription() {
        return adDescription;
    }
}
