/*
 * Callback that receives the AdResponse produced for an ad request.
 */
package com.netease.yq.common.adsdk.ad.net;

import com.netease.yq.common.adsdk.ad.reponse.AdResponse;

public interface IAdResponseListener {
    void onResponse(AdResponse resp);
}
