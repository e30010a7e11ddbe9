package com.netease.ad.net;

import java.util.HashMap;

/**
 * Asks for the ads of the coming days ({server}prefetch), for showing them when offline.
 */
public class PrefetchAdItemRequester extends GetAdItemRequester {

    public PrefetchAdItemRequester(HashMap<String, String> params) {
        super(params);
        prefetch = true;
    }
}
