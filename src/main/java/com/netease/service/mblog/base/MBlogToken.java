/*
 * Native accessors for key and token strings, with old and current variants taking an int index;
 * the static block loads the NEToken library when the class initializes, before any of them runs.
 */
package com.netease.service.mblog.base;

import com.netease.activity.util.ContextUtil;

public final class MBlogToken {
    
    public static native String getTokenKeyOld(int i);
    public static native String getTokenSecretOld(int i);
    public static native String getTokenKey(int i);
    public static native String getTokenSecret(int i);
    public static native String getDesEncryptKey();
    public static native String getRSAExp();
    public static native String getRSAMod();
    
    static {
        ContextUtil.loadLibrary("NEToken");
    }
}
