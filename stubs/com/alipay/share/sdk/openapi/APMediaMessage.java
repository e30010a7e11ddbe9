/* Stand-in for the Alipay share SDK (outside code, not served): only what the app calls. */
package com.alipay.share.sdk.openapi;

public class APMediaMessage {
    public String title;
    public String description;
    public byte[] thumbData;
    public Object mediaObject;

    public APMediaMessage() {
    }

    public APMediaMessage(Object mediaObject) {
        this.mediaObject = mediaObject;
    }
}
