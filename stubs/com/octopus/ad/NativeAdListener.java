// Stand-in for the Octopus ad SDK: the answer to a native ad load.
package com.octopus.ad;

public interface NativeAdListener {
    void onAdLoaded(NativeAdResponse response);

    void onAdFailed(int errorCode);
}
