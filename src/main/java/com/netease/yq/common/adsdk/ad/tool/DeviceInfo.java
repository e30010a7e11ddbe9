package com.netease.yq.common.adsdk.ad.tool;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.netease.yq.common.adsdk.YQAdSdk;
import com.netease.yq.common.adsdk.ad.AdManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Device facts that ad requests and monitor urls carry. The reserved values are the hardware ids
 * (1 device id, 2 IMEI, 3 IMSI, 4 MAC) that the platform no longer hands to apps: they are empty.
 */
public class DeviceInfo {
    private static final DeviceInfo INSTANCE = new DeviceInfo();

    /** The proxy the device's connection goes through. */
    public static class Apn {
        private final String host;
        private final int port;

        Apn(String host, int port) {
            this.host = host;
            this.port = port;
        }

        public String getHost() {
            return host;
        }

        public int getPort() {
            return port;
        }
    }

    public static DeviceInfo getInstance() {
        return INSTANCE;
    }

    private static Context context() {
        return AdManager.getInstance().getContext();
    }

    public boolean hasWapProxy() {
        return !TextUtils.isEmpty(System.getProperty("http.proxyHost"));
    }

    public Apn getApn() {
        String port = System.getProperty("http.proxyPort");
        return new Apn(System.getProperty("http.proxyHost"), TextUtils.isEmpty(port) ? 80 : Integer.parseInt(port));
    }

    public static String getReservedValue1() {
        return "";
    }

    public static String getReservedValue2() {
        return "";
    }

    public static String getReservedValue3() {
        return "";
    }

    public static String getReservedValue4() {
        return "";
    }

    /** The host's device id. */
    public static String getDeviceId() {
        if (AdManager.getInstance().getDeviceId() != null) {
            return AdManager.getInstance().getDeviceId();
        }
        return YQAdSdk.config == null ? "" : nonNull(YQAdSdk.config.getDeviceId());
    }

    public static String getCustomInfo() {
        return getDeviceId();
    }

    public static String getOaid() {
        return YQAdSdk.config == null ? "" : nonNull(YQAdSdk.config.getOaid());
    }

    public static String getVaid() {
        return YQAdSdk.config == null ? "" : nonNull(YQAdSdk.config.getVAID());
    }

    public static String getAaid() {
        return getVaid();
    }

    public static String getAndroidId(Context ctx) {
        if (ctx == null) {
            return "";
        }
        return nonNull(Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID));
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getAppVersionName() {
        PackageInfo info = packageInfo();
        return info == null ? "" : nonNull(info.versionName);
    }

    public static int getAppVersionCode() {
        PackageInfo info = packageInfo();
        return info == null ? 0 : info.versionCode;
    }

    private static PackageInfo packageInfo() {
        try {
            return context().getPackageManager().getPackageInfo(context().getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    public static float getScreenDensity() {
        return context().getResources().getDisplayMetrics().density;
    }

    public static int getScreenDensityDpi() {
        return context().getResources().getDisplayMetrics().densityDpi;
    }

    public static boolean hasExternalStorage() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** The first IPv4 address of the device that is not the loopback one, or "". */
    public static String getIpAddress() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            AppLog.e("getIpAddress", e);
        }
        return "";
    }

    private static NetworkInfo activeNetwork() {
        try {
            ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
            return cm == null ? null : cm.getActiveNetworkInfo();
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isWifiActive() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isWifiConnectedSafely(Context ctx) {
        return ctx != null && isWifiActive();
    }

    /** "wifi", "mobile" or "none". */
    public static String getNetworkType() {
        NetworkInfo info = activeNetwork();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }

    /** 1 wifi, 2 mobile, 0 none. */
    public static String getNetworkTypeCode() {
        String type = getNetworkType();
        return "wifi".equals(type) ? "1" : "mobile".equals(type) ? "2" : "0";
    }

    public static WifiInfo getWifiInfo() {
        try {
            WifiManager wm = (WifiManager) context().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            return wm == null ? null : wm.getConnectionInfo();
        } catch (Exception e) {
            return null;
        }
    }

    private static String simOperator() {
        try {
            TelephonyManager tm = (TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE);
            return tm == null ? "" : nonNull(tm.getSimOperator());
        } catch (Exception e) {
            return "";
        }
    }

    /** The SIM's operator code (MCC+MNC), or "". */
    public static String getSimOperatorCodeV2() {
        return simOperator();
    }

    /** The operator: 1 China Mobile, 2 China Unicom, 3 China Telecom, 0 other or none. */
    public static int getSimOperatorCodeV4() {
        String op = simOperator();
        if (op.equals("46000") || op.equals("46002") || op.equals("46007")) {
            return 1;
        } else if (op.equals("46001") || op.equals("46006")) {
            return 2;
        } else if (op.equals("46003") || op.equals("46005") || op.equals("46011")) {
            return 3;
        }
        return 0;
    }

    public static String getSimOperatorName(Context ctx) {
        try {
            TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            return tm == null ? "" : nonNull(tm.getSimOperatorName());
        } catch (Exception e) {
            return "";
        }
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }
}
