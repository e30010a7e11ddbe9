/* Stand-in for the Yixin open SDK (outside code, not served; its names are the obfuscated ones the app calls). */
package im.yixin.sdk.api;

import android.content.Context;
import android.content.pm.PackageManager;

public class YXAPIFactory {
    private static final String YX_PACKAGE = "im.yixin";

    public static IYXAPI a(final Context context, final String appId) {
        return new IYXAPI() {
            private boolean registered;

            @Override
            public boolean a() {
                registered = b();
                return registered;
            }

            /** Without the Yixin app a request cannot be sent. */
            @Override
            public boolean a(BaseReq req) {
                return registered && req != null && b();
            }

            @Override
            public boolean b() {
                try {
                    context.getPackageManager().getPackageInfo(YX_PACKAGE, 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }
        };
    }
}
