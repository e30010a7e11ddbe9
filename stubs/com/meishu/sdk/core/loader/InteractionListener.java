// Stand-in for the Meishu ad SDK: events of a shown ad.
package com.meishu.sdk.core.loader;

public interface InteractionListener {
    void onAdClicked();

    void onAdExposure();

    void onAdClosed();
}
