/* Stand-in for the Yixin open SDK (outside code, not served; its names are the obfuscated ones the app calls). */
package im.yixin.sdk.api;

public class SendMessageToYX {
    public static class Req extends BaseReq {
        /** The message. */
        public YXMessage b;
        /** The scene: 0 a chat, 1 the timeline, 2 favourites. */
        public int c;
    }

    public static class Resp extends BaseResp {
    }
}
