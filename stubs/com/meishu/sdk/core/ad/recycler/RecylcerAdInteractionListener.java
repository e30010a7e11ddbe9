// Stand-in for the Meishu ad SDK: events of a shown feed ad.
package com.meishu.sdk.core.ad.recycler;

public interface RecylcerAdInteractionListener {
    void onAdClicked();

    void onAdExposure();

    void onAdClosed();

    void onAdRenderFailed();
}
