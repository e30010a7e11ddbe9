package host;

import com.netease.service.mblog.base.MBlogToken;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for libNEToken, the native library that MBlogToken loads (not in the tree): no library is loaded, and the
 * DES key that pay pages, the recharge page and the browser encrypt their data with is a made-up test key.
 */
@Implements(MBlogToken.class)
public class ShadowMBlogToken {
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static String getDesEncryptKey() {
        return "standin8";
    }
}
