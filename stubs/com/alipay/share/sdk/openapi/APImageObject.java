/* Stand-in for the Alipay share SDK (outside code, not served): only what the app calls. */
package com.alipay.share.sdk.openapi;

public class APImageObject {
    public String imagePath;
    public String imageUrl;
    public byte[] imageData;
}
