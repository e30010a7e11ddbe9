// Stand-in for the Octopus ad SDK: events of a shown native ad.
package com.octopus.ad.internal.nativead;

public interface NativeAdEventListener {
    void onADExposed();

    void onAdClick();

    void onAdClose();

    void onAdRenderFailed(int code);
}
