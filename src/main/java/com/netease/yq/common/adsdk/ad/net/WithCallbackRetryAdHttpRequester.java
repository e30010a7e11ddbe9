/*
 * Holds a URL and two retry counters, and createRequestData builds a plain GET for that URL. The
 * two-argument constructor leaves retryCount at 0, so hasRetryCount is false unless the
 * three-argument form sets a positive count. Both decrement methods return the new value and have
 * no lower bound.
 */
package com.netease.yq.common.adsdk.ad.net;

import com.netease.yq.common.adsdk.ad.comm.net.HttpRequestData;
import com.netease.yq.common.adsdk.ad.reponse.AdResponse;

import java.io.InputStream;

public class WithCallbackRetryAdHttpRequester extends AbstractAdRequester {
    private String url;
    private int retryCount;
    private int retryLimit;

    public WithCallbackRetryAdHttpRequester(String url, int retryLimit) {

        this.url=url;
        this.retryLimit = retryLimit;
    }

    public WithCallbackRetryAdHttpRequester(String url, int retryLimit, int retryCount) {

        this.url=url;
        this.retryLimit = retryLimit;
        this.retryCount = retryCount;
    }

    public int decrementRetryCount() {
        return --retryCount;
    }

    public int decrementRetryLimit() {
        return --retryLimit;
    }

    public boolean hasRetryCount() {
        return retryCount > 0;
    }

    public boolean hasRetryLimit() {
        return retryLimit > 0;
    }

    @Override
    HttpRequestData createRequestData() {
        HttpRequestData data = new HttpRequestData();
        data.setUrl(url);
        data.setGetMode(true);
        return data;
    }

    @Override
    AdResponse parseResponse(InputStream ins) {

        return null;
    }
}
