/* Stand-in for the Yixin open SDK (outside code, not served; its names are the obfuscated ones the app calls). */
package im.yixin.sdk.api;

public abstract class BaseReq {
    /** The transaction. */
    public String a;
}
