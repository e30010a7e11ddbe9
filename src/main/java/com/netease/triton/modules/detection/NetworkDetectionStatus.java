/*
 * Holds one detection outcome: a network status plus an optional JSON array of detection paths.
 * Both are set only in the constructor and have no setters.
 */
package com.netease.triton.modules.detection;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.netease.triton.modules.networkstatus.NetworkStatus;

import org.json.JSONArray;

/**
 * 探测结果
 */
public class NetworkDetectionStatus {

    /**
     * Shared instance with status UNKNOWN and no detection paths.
     */
    public static final NetworkDetectionStatus unknownStatus = new NetworkDetectionStatus(NetworkStatus.UNKNOWN, null);

    @NonNull
    private NetworkStatus networkStatus;

    /**
     * May be null, as in unknownStatus; toString then prints "null".
     */
    @Nullable
    private JSONArray detectionPaths;

    public NetworkDetectionStatus(@NonNull NetworkStatus networkStatus, @Nullable JSONArray detectionPaths) {
        this.networkStatus = networkStatus;
        this.detectionPaths = detectionPaths;
    }

    @Nullable
    public JSONArray getDetectionPaths() {
        return detectionPaths;
    }

    @NonNull
    public NetworkStatus getNetworkStatus() {
        return networkStatus;
    }

    @Override
    public String toString() {
        return "NetworkDetectionStatus{" +
                "networkStatus=" + networkStatus +
                ", detectionPaths=" + detectionPaths +
                '}';
    }
}
