// Stand-in for the NetEase Android extension library (used by the Triton APM SDK): receives a notification without data.
package com.netease.android.extension.servicekeeper.service.observable.subscriber;

public interface NotifyServiceSubscriber {
    void onReceive();
}
