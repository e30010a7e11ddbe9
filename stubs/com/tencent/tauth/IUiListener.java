/* Stand-in for the QQ open SDK (outside code, not served): only what the app calls. */
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
