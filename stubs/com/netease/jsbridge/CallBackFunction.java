// Stand-in for the JS-bridge SDK's CallBackFunction (the maker's web bridge library, not served):
// the answer a native handler gives to one JS call.
package com.netease.jsbridge;

public interface CallBackFunction {
    void onCallBack(String data);
}
