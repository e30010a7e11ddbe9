package com.netease.yq.common.adsdk.ad.reponse;

/**
 * The result of one request of the ad SDK: a result code (0 is success), the error if any, and
 * the JSON keys of an ad item that the parser and the writer share.
 */
public class AdResponse {
    public static final String reqUidKey = "req_uid";
    public static final String reqIdKey = "req_id";
    public static final String preloadKey = "preload";
    public static final String targetScenesKey = "targetScenes";
    /** Keys of the four video monitor urls, in the order of AdItem's monitor slots. */
    public static final String[] vdCodes = new String[]{"vdog", "vdot", "vdeg", "vdet"};

    public int code;
    private Throwable error;

    public AdResponse() {
    }

    public AdResponse(int code) {
        this.code = code;
    }

    public AdResponse(Throwable error) {
        this.error = error;
    }

    public Throwable getError() {
        return error;
    }

    public void setError(Throwable error) {
        this.error = error;
    }

    public boolean isSuccess() {
        return code == 0 && error == null;
    }
}
