// Stand-in for the Lofter open SDK's message (content, text, tags).
package com.lofter.sdk.openapi;

public class LofterMediaMessage {

    public LofterImageObject mediaObject;
    public String description;
    public String[] tags;
}
