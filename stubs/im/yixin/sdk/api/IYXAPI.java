/* Stand-in for the Yixin open SDK (outside code, not served; its names are the obfuscated ones the app calls). */
package im.yixin.sdk.api;

public interface IYXAPI {
    /** Registers the app id with the Yixin app. */
    boolean a();

    /** Sends a request to the Yixin app. */
    boolean a(BaseReq req);

    /** Whether the Yixin app is installed. */
    boolean b();
}
