package com.netease.yq.common.adsdk.ad.comm.net;

/**
 * Thrown by {@link HttpEngine} when the server answered with an error status.
 */
public class ServerErrorException extends Exception {
    public ServerErrorException(String message, Throwable cause) {
        super(message, cause);
    }
}
