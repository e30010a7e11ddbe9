/* Stand-in for the Yixin open SDK (outside code, not served; its names are the obfuscated ones the app calls). */
package im.yixin.sdk.api;

public class BaseResp {
    /** The error code, 0 on success. */
    public int a;
    /** The error text. */
    public String b;
    /** The transaction. */
    public String c;
}
