package com.netease.yq.common.adsdk.ad.comm.net;

/**
 * Thrown by {@link HttpEngine} when the network could not be reached.
 */
public class NetworkErrorException extends Exception {
    public NetworkErrorException(String message, Throwable cause) {
        super(message, cause);
    }
}
