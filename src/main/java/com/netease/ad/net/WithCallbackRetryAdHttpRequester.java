package com.netease.ad.net;

import com.netease.ad.response.AdResponse;

/**
 * A GET whose caller reads the raw reply through its OnResponseCallback and may start it again
 * while retries are left.
 */
public class WithCallbackRetryAdHttpRequester extends AbstractAdRequester {

    private final String url;
    private int retryCount;

    public WithCallbackRetryAdHttpRequester(String url, int retryCount) {
        this.url = url;
        this.retryCount = retryCount;
    }

    @Override
    protected String getUrl() {
        return url;
    }

    @Override
    protected AdResponse parseResponse(int statusCode, String body) {
        AdResponse response = new AdResponse(0);
        response.iResult = AdResponse.ESuccess;
        return response;
    }

    public boolean hasRetryBalance() {
        return retryCount > 0;
    }

    public void decreaseRetryCount() {
        retryCount--;
    }
}
