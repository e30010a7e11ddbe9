package com.netease.framework.http;

/** No network, and no cached answer to fall back on. */
public class WithoutNetException extends Exception {
    public WithoutNetException() {
        super("no network");
    }
}
