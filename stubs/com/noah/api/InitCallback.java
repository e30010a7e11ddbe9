// Stand-in for the Huichuan (Noah) ad SDK: the outcome of the SDK's start-up.
package com.noah.api;

public interface InitCallback {
    void success();

    void fail(int errorCode, String message);
}
