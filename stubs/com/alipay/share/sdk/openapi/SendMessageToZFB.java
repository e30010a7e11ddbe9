/* Stand-in for the Alipay share SDK (outside code, not served): only what the app calls. */
package com.alipay.share.sdk.openapi;

public class SendMessageToZFB {
    public static class Req extends BaseReq {
        public APMediaMessage message;
        public int scene;
    }

    public static class Resp extends BaseResp {
    }
}
