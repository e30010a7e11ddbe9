// Stand-in for the Triton APM SDK: the result of one detection, consumed once it is committed.
package com.netease.triton.modules.detection.strategy.alpha.consumer;

import com.netease.triton.modules.networkstatus.NetworkStatus;

public class DetectionConsumable {
    private volatile NetworkStatus networkStatus = NetworkStatus.UNKNOWN;
    private volatile boolean committed;

    public DetectionConsumable setNetworkStatus(NetworkStatus networkStatus) {
        this.networkStatus = networkStatus;
        return this;
    }

    public NetworkStatus getNetworkStatus() {
        return networkStatus;
    }

    public void commit() {
        committed = true;
    }

    public boolean isCommitted() {
        return committed;
    }
}
