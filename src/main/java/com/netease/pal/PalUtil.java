/*
 * Reads the Android SDK level from the Build.VERSION.SDK string, falling back to 5 when it is not
 * a number.
 */
package com.netease.pal;

import android.os.Build;

public class PalUtil {
    public static int getSdkVersion(){
        int version = 5;
        try{
            version = Integer.valueOf(Build.VERSION.SDK);
        }catch (NumberFormatException e){
        }
        return version;
    }
}
