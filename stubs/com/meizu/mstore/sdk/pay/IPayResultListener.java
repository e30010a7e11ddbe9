// Stand-in for the Meizu app-store SDK's payment result listener.
package com.meizu.mstore.sdk.pay;

public interface IPayResultListener {

    void onSuccess(PayInfo payInfo);

    void onFailed(int code, String message);
}
