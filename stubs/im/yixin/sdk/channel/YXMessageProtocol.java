/* Stand-in for the Yixin open SDK (outside code, not served; its names are the obfuscated ones the app calls). */
package im.yixin.sdk.channel;

public class YXMessageProtocol {
    private final String action;
    private final String appId;

    public YXMessageProtocol(String action, String appId) {
        this.action = action;
        this.appId = appId;
    }

    public String getAction() {
        return action;
    }

    public String getAppId() {
        return appId;
    }
}
