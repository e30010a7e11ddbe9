// Stand-in for the JS-bridge SDK's NEJBHandler: a native handler that a page's JS calls by name.
package com.netease.jsbridge;

public interface NEJBHandler {
    void handle(String data, CallBackFunction function);
}
