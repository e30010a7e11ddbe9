package host;

import com.netease.service.mblog.base.MBlogToken;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for libNEToken, the native library that MBlogToken loads (not in the tree): no library is loaded, and the
 * DES key that pay pages, the recharge page and the browser encrypt their data with is a made-up test key, and so is
 * the RSA public key that the legacy push's IM socket (IMSocket) takes for its link server's handshake.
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

    @Implementation
    protected static String getRSAExp() {
        return "10001";
    }

    @Implementation
    protected static String getRSAMod() {
        return "c0afa1cfe4378f5ac3bf12f72249515385cd50798683351c41798f311c7da39bdafdb07a4463cab0010dfd82e8cb011f02200ea5912"
                + "bb9087adcda74293f116def3fa483da8b9594154a969cd422518bcd70d8b0d1d3be547c11c9a9cd3f4a37a6d8cd59084e5d76b67d3"
                + "14c6d50b355b0c97f27bc8b8b334312cb92d1c77115";
    }
}
