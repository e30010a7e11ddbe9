// Stand-in for the sign-in SDK's checks.
package com.netease.loginapi.util;

public class SdkUtils {

    /** An id given at the SDK's init: present and made only of letters, digits, '-' or '_'. */
    public static boolean validateId(String id) {
        return id != null && id.length() > 0 && id.matches("[A-Za-z0-9_\\-]+");
    }
}
