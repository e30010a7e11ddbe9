package com.netease.ad.net;

import com.netease.ad.db.RetryAd;
import com.netease.ad.response.AdResponse;

/**
 * Sends a monitor URL that is kept for a later retry while it fails (MMATracking, RetryAdController).
 */
public class RetryAdHttpRequester extends AbstractAdRequester {

    public interface RequestCompleteListener {
        void onRequestSuccess(RetryAd retryAd);

        void onRequestFailure(RetryAd retryAd);
    }

    private final String url;
    private final RetryAd retryAd;
    private final boolean isRetry;
    private final RequestCompleteListener listener;

    /**
     * @param isRetry true when the request replays a stored RetryAd
     */
    public RetryAdHttpRequester(String url, RetryAd retryAd, boolean isRetry, RequestCompleteListener listener) {
        this.url = url;
        this.retryAd = retryAd;
        this.isRetry = isRetry;
        this.listener = listener;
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

    @Override
    public AdResponse syncGetResponse() {
        AdResponse response = super.syncGetResponse();
        if (listener != null) {
            if (response.isSuccess()) {
                listener.onRequestSuccess(retryAd);
            } else {
                listener.onRequestFailure(retryAd);
            }
        }
        return response;
    }

    public boolean isRetry() {
        return isRetry;
    }
}
