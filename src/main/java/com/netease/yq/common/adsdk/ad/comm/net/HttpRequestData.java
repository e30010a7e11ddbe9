package com.netease.yq.common.adsdk.ad.comm.net;

/**
 * One HTTP request of the ad SDK: its url, GET or POST, the POST body, and whether the reply may be
 * kept in the ad cache.
 */
public class HttpRequestData {
    /** Request option bit: the reply may be cached. */
    public static final int OPTION_CACHE = 1;

    private String url;
    private boolean getMode = true;
    private byte[] body;
    private Object extraData;
    private int requestOptions;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isGetMode() {
        return getMode;
    }

    public void setGetMode(boolean getMode) {
        this.getMode = getMode;
    }

    public void setGetMethod(boolean getMethod) {
        setGetMode(getMethod);
    }

    public byte[] getBody() {
        return body;
    }

    public void setBody(byte[] body) {
        this.body = body;
    }

    public void setPostBody(byte[] body) {
        setBody(body);
    }

    public Object getExtraData() {
        return extraData;
    }

    public void setExtraData(Object extraData) {
        this.extraData = extraData;
    }

    public void enableCache() {
        requestOptions |= OPTION_CACHE;
    }

    public int getRequestOptions() {
        return requestOptions;
    }
}
