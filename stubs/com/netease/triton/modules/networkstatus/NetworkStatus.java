// Stand-in for the Triton APM SDK: the detected network status.
package com.netease.triton.modules.networkstatus;

public enum NetworkStatus {
    UNKNOWN,
    UNKNOWN_CANCEL
}
