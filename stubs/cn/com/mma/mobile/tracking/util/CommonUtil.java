// Stand-in for the MMA SDK's CommonUtil: the MD5 of a string in hex.
package cn.com.mma.mobile.tracking.util;

import java.security.MessageDigest;

public class CommonUtil {

    public static String md5(String text) {
        if (text == null) {
            return "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
