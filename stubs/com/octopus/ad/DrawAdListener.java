// Stand-in for the Octopus ad SDK: the answer to a draw ad load.
package com.octopus.ad;

public interface DrawAdListener {
    void onAdLoaded(NativeAdResponse response);

    void onAdFailed(int errorCode);
}
