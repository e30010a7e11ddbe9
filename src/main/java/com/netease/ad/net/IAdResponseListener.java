package com.netease.ad.net;

import com.netease.ad.response.AdResponse;

/**
 * Receives a requester's response on the main thread.
 */
public interface IAdResponseListener {

    void OnAdRequestComplete(AdResponse response);
}
