/* Stand-in for the Alipay share SDK (outside code, not served): only what the app calls. */
package com.alipay.share.sdk.openapi;

public class BaseResp {
    public int errCode;
    public String errStr;
    public String transaction;
}
