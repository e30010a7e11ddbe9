/*
 * Hashes a byte array with MD5 and returns the digest as rendered by HexDump.toHexString; any
 * exception is rethrown unchecked.
 */
package com.netease.wm.util.encryption;

import java.security.MessageDigest;

public class MD5 {

    public static String md5Hex(byte[] data) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] out = digest.digest(data);
            return HexDump.toHexString(out);
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }
}
