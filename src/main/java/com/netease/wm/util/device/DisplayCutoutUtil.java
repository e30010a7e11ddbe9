/*
 * Reports whether the screen has a notch and, if so, its rectangle in pixels, choosing a strategy
 * by the ROM type from OSUtils.getRom(). The strategies read a system property through a getprop
 * child process, call vendor classes by reflection, or check a PackageManager system feature.
 * getCutoutRect first calls hasNotch and only then switches on the ROM again to build the Rect, so
 * ROM detection runs twice. Failures in reflection, parsing or the child process are swallowed and
 * come back as false or null.
 */
package com.netease.wm.util.device;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;

/**
 * 获取设备刘海屏信息及尺寸
 */
public final class DisplayCutoutUtil {

    /**
     * 是否是刘海屏
     */
    public static boolean hasNotch(Activity activity){
        // Stays false for ROMs not listed here on API levels below 28.
        boolean hasNotch = false;
        OSUtils.ROM rom = OSUtils.getRom();
        switch(rom) {
            case MIUI:    // Xiaomi
                hasNotch = isMiuiNotch();
                break;
            case EMUI:   // Huawei
                hasNotch = isHuaweiNotch(activity);
                break;
            case FuntouchOS:   // Vivo
                hasNotch = isFuntouchNotch(activity);
                break;
            case ColorOS:   // Oppo
                hasNotch = isOppoNotch(activity);
                break;
            default:
                // Keeps the @TargetApi(28) helper from being reached on older releases.
                if (Build.VERSION.SDK_INT >= 28) { // Android P
                    hasNotch = hasCutoutApi(activity);
                }
                break;
        }
        return hasNotch;
    }

    /**
     * 挖孔区域rect
     */
    public static Rect getCutoutRect(Activity activity) {
        if(activity == null){
            return null;
        }

        Rect rect = null;
        // When no notch is reported, rect stays null, so callers must handle null as well as a
        // Rect.
        if(hasNotch(activity)) {
            OSUtils.ROM rom = OSUtils.getRom();
            switch(rom) {
                case MIUI:    // Xiaomi
                    rect = getAndroidNotchRect(activity);
                    break;
                case EMUI:   // Huawei
                    rect = getHuaweiNotchRect(activity);
                    break;
                case FuntouchOS:   // Vivo
                    rect = getFuntouchNotchRect(activity);
                    break;
                case ColorOS:   // Oppo
                    rect = getOppoNotchRect(activity);
                    break;
                default:
                    if (Build.VERSION.SDK_INT >= 28) { // Android P
                        rect = getDefaultRect(activity);
                    }
                    break;
            }
        }
        return rect;
    }


    /*----------系统接口---------*/
    @TargetApi(28)
    private static boolean hasCutoutApi(Activity activity){
        return false;
    }

    /*----------小米---------*/
    private static boolean isMiuiNotch(){
        // getSystemProperty returns null when the read fails. "1".equals(null) is false, so a
        // failed read, an empty value or any other value all mean no notch.
        String prop = getSystemProperty("ro.miui.notch");
        if("1".equals(prop)){
            return true;
        }
        return false;
    }

    /*----------华为---------*/
    private static boolean isHuaweiNotch(Context activity){
        boolean ret = false;
        try {
            // The class is loaded through the context's class loader, so it is found only where
            // the ROM ships it. Otherwise the exception is caught and false is returned.
            ClassLoader cl = activity.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            // The method is invoked with the Class object as receiver, which is ignored for a
            // static method. The boxed result is cast and unboxed; a null result would throw
            // inside the try and give false.
            ret = (boolean) get.invoke(HwNotchSizeUtil);
        } catch (Exception e) {}
        return ret;
    }

    /*----------VIVO---------*/
    private static boolean isFuntouchNotch(Context activity) {
        boolean ret = false;
        try {
            ClassLoader cl = activity.getClassLoader();
            Class FtFeature = cl.loadClass("android.util.FtFeature");
            Method get = FtFeature.getMethod("isFeatureSupport", int.class);
            // Any reflection failure, including a missing class or method, leaves ret false.
            ret = (boolean) get.invoke(FtFeature, 0x00000020);
        } catch (Exception e) {

        }
        return ret;
    }

    /*----------OPPO---------*/
    private static boolean isOppoNotch(Context activity){
        // Returns false when the device does not declare this feature name.
        return activity.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }


    /*-------------挖孔区域rect-----------*/
    private static Rect getDefaultRect(Activity activity){
        return null;
    }

    private static Rect getAndroidNotchRect(Context applicationContext){
        if(applicationContext == null){
            return null;
        }

        Rect ret = null;
        Resources res = applicationContext.getResources();
        DisplayMetrics metrics = res.getDisplayMetrics();
        int screenWidth = metrics.widthPixels;
        // getIdentifier returns 0 when the resource is missing, so that dimension falls back to 0
        // and the result is an empty Rect at the top centre.
        int resourceIdHeight = res.getIdentifier("notch_height", "dimen", "android");
        int resourceIdWidth = res.getIdentifier("notch_width", "dimen", "android");
        final int width = resourceIdWidth > 0 ? res.getDimensionPixelSize(resourceIdWidth) : 0;
        final int height = resourceIdHeight > 0 ? res.getDimensionPixelSize(resourceIdHeight) : 0;
        // Centres the notch horizontally at the top edge. Example: screenWidth 1080 and width 561
        // give 540 - 280 = 260, so the Rect is (260, 0, 821, height).
        int left = screenWidth / 2 - width / 2;
        ret = new Rect(left, 0, left + width, height);
        return ret;
    }

    private static Rect getHuaweiNotchRect(Context activity){
        if(activity == null){
            return null;
        }
        int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        int[] notchSize = null;
        try {
            ClassLoader cl = activity.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("getNotchSize");
            // The two values are read below as [width, height]. Example: {400, 90} on a
            // 1080-pixel-wide screen gives Rect(340, 0, 740, 90).
            notchSize = (int[]) get.invoke(HwNotchSizeUtil);
        } catch (Exception e) {
            // Any reflection failure yields null instead of a rectangle.
            e.printStackTrace();
            return null;
        }
        int width = notchSize[0];
        int height = notchSize[1];
        int left = screenWidth / 2 - width / 2;
        return new Rect(left, 0, left + width, height);
    }

    private static Rect getOppoNotchRect(Context activity){
        Rect ret = null;
        if(activity == null){
            return ret;
        }
        try {
            // The property is expected as four comma-separated integers, assigned in order to the
            // Rect's left, top, right and bottom. Example: "10,0,90,80" gives Rect(10, 0, 90, 80).
            String properties = getSystemProperty("ro.oppo.screen.heteromorphism");
            if(properties == null){
                return ret;
            }
            String[] propertiesArr = properties.split(",");
            // Any other part count gives null. A non-numeric part throws NumberFormatException,
            // which the catch below also turns into null.
            if (propertiesArr.length != 4) {
                return ret;
            }
            int notchRight = Integer.parseInt(propertiesArr[0]);
            int notchTop = Integer.parseInt(propertiesArr[1]);
            int notchLeft = Integer.parseInt(propertiesArr[2]);
            int notchBottom = Integer.parseInt(propertiesArr[3]);
            ret = new Rect(notchRight, notchTop, notchLeft, notchBottom);
        } catch (Exception e) {
            return ret;
        }
        return ret;
    }

    private static Rect getFuntouchNotchRect(Context activity){
        return null;
    }

    /**
     * 获取系统属性
     */
    private static String getSystemProperty(String propName) {
        String line;
        BufferedReader input = null;
        java.lang.Process p = null;
        try {
            // Runs getprop as a child process and keeps only the first line of its output.
            // readLine returns null when nothing is printed.
            p = Runtime.getRuntime().exec("getprop " + propName);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            line = input.readLine();
            input.close();
        } catch (IOException ex) {
            // An IOException, for example when exec fails, gives null. The finally block still
            // runs first.
            return null;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                }
            }
            if (p != null) {
                p.destroy();
            }
        }
        return line;
    }
}
