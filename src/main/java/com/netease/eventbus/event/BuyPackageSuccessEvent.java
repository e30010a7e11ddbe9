package com.netease.eventbus.event;

/** The end of a package (bundle) purchase: whether it succeeded, and the package id. */
public class BuyPackageSuccessEvent {
    private final boolean success;
    private final String pid;

    public BuyPackageSuccessEvent(boolean success, String pid) {
        this.success = success;
        this.pid = pid;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getPid() {
        return pid;
    }
}
