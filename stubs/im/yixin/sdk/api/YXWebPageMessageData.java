/* Stand-in for the Yixin open SDK (outside code, not served; its names are the obfuscated ones the app calls). */
package im.yixin.sdk.api;

public class YXWebPageMessageData {
    public String webPageUrl;
}
