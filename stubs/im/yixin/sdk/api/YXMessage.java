/* Stand-in for the Yixin open SDK (outside code, not served; its names are the obfuscated ones the app calls). */
package im.yixin.sdk.api;

public class YXMessage {
    public String title;
    public String description;
    public byte[] thumbData;
    public Object messageData;

    public YXMessage() {
    }

    public YXMessage(Object messageData) {
        this.messageData = messageData;
    }
}
