// Stand-in for the Kuaishou ad SDK: why an ad was not shown (it lost the bid to another network).
package com.kwad.sdk.api.model;

public class AdExposureFailedReason {
    public int winEcpm;
    public int adnType;
}
