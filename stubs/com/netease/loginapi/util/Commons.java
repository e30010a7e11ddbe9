// Stand-in for the sign-in SDK's small helpers.
package com.netease.loginapi.util;

import java.net.InetAddress;

public class Commons {

    public static boolean inArray(String key, String[] array) {
        if (key != null && array != null) {
            for (String s : array) {
                if (key.equals(s)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static int asInt(String value, int def) {
        try {
            return value == null ? def : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** Drops control characters (line breaks, tabs...) from the text. */
    public static String delHiddenStr(String s) {
        return s == null ? null : s.replaceAll("\\p{Cntrl}", "");
    }

    /** The host's address as the system resolves it, or "" when it does not resolve. */
    public static String getHostIP(String host) {
        try {
            return InetAddress.getByName(host).getHostAddress();
        } catch (Exception e) {
            return "";
        }
    }
}
