// Stand-in for the Lofter open SDK's share request.
package com.lofter.sdk.openapi;

public class SendMessageToLofter {

    public static class Req {
        public String transaction;
        public LofterMediaMessage message;
    }
}
