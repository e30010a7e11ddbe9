/* Stand-in for the Alipay share SDK (outside code, not served): only what the app calls. */
package com.alipay.share.sdk.openapi;

public class APWebPageObject {
    public String webpageUrl;
}
