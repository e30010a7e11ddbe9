package com.netease.net;

/** The request may only run on Wi-Fi, and the phone is on a mobile network. */
public class NoWifiNetException extends Exception {
    public NoWifiNetException() {
        super("mobile network not allowed");
    }
}
