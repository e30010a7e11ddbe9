package com.netease.yq.common.adsdk.ad.comm.net;

/**
 * Thrown by {@link HttpEngine} when the request timed out.
 */
public class NetworkTimeoutException extends Exception {
    public NetworkTimeoutException(String message, Throwable cause) {
        super(message, cause);
    }
}
