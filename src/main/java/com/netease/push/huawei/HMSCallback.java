/*
 * Callbacks through which HuaweiActivityCallback reports HMS connect and token results.
 */
package com.netease.push.huawei;

public interface HMSCallback {

    void onConnectSuccess();
    void onTokenSuccess();
    void onTokenFailure();
}
