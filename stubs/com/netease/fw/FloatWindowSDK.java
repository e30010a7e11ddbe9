// Stand-in for the analytics verification SDK's floating window (com.netease.fw, an outside SDK):
// the settings' debug entries open and close it; here it only keeps whether it is shown.
package com.netease.fw;

public class FloatWindowSDK {

    private static boolean showing;

    public static void show() {
        showing = true;
    }

    public static void close() {
        showing = false;
    }
}
