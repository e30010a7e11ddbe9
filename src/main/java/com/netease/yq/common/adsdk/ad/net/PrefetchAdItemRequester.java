/*
 * Ad item requester with the prefetch flag set, which changes the endpoint and adds a duration
 * field.
 */
package com.netease.yq.common.adsdk.ad.net;

import java.util.HashMap;

public class PrefetchAdItemRequester extends GetAdItemRequester {
    public PrefetchAdItemRequester(HashMap<String, String> params) {
        super(params);
        prefetch = true;
    }
}
