/*
 * Collects device, OS, screen, network and locale details as plain strings for the SDK's upload
 * and campaign records, and derives a stable device id. getUdid is the stateful path: it checks a
 * static in-memory value, then a shared-preferences file, and only then builds a SHA-1 hex digest
 * from the IMEI, ANDROID_ID, MAC text and model and stores it in both places. getImei keeps its
 * own copy in the same preferences file, so with the permission granted the telephony service is
 * queried only while no stored value exists. The remaining methods read system services or return
 * constants on each call.
 */
package com.cydanex.mobidroid;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public class DeviceInfo {

    /**
     * Process-wide copy of the udid; once set, getUdid returns it without touching preferences.
     */
    private static String cachedUdid = null;

    /**
     * Fixed SDK version text, sent as sdkVersion in the upload header built by
     * JsonFormatter.formatMetrics.
     */
    public static String getSdkVersion() {
        return "2.1.7";
    }

    public static String getSdkType() {
        return "nativeAndroid";
    }

    public static String getUdid(Context ctx) {

        // udid = sha1(imei + android id + mac address + model), cached in memory and preferences

        if (!TextUtils.isEmpty(cachedUdid)) {
            return cachedUdid;
        }

        // loadUdid returns "" when nothing is stored, so the empty check below falls through to
        // computing a new id.
        cachedUdid = loadUdid(ctx);
        if (!TextUtils.isEmpty(cachedUdid)) {
            return cachedUdid;
        }

        String deviceId = getImei(ctx);
        String androidId = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);

        // This one specific ANDROID_ID value, compared in lower case, is dropped and contributes
        // nothing to the hash.
        if (androidId != null && androidId.toLowerCase().equals("9774d56d682e549c")) {
            androidId = "";

        }
        deviceId += (androidId == null ? "" : androidId);

        // getMacAddress returns the same fixed text on every call, so this part adds identical
        // characters on every device and only the other parts vary.
        deviceId += (getMacAddress(ctx) == null ? "" : getMacAddress(ctx));

        deviceId += getModel();

        // The stored id is the hex digest, never the concatenated text itself.
        cachedUdid = sha1Hex(deviceId);

        // apply() writes the preference asynchronously; later processes read this value back
        // through loadUdid instead of recomputing it.
        saveUdid(ctx, cachedUdid);

        return cachedUdid;
    }

    /**
     * Returns "" unless READ_PHONE_STATE is granted to this package; any exception, such as a
     * missing telephony service, leaves "" or the value read so far.
     */
    public static String getImei(Context ctx) {
        String deviceId = "";
        try {
            PackageManager pkgMgr = ctx.getPackageManager();
            int hasPerm = pkgMgr.checkPermission(Manifest.permission.READ_PHONE_STATE, ctx.getPackageName());

            if (hasPerm == PackageManager.PERMISSION_GRANTED) {
                // A stored copy is preferred, so TelephonyManager is queried only while the
                // preference is empty.
                deviceId = loadImei(ctx);
                if (!TextUtils.isEmpty(deviceId)) {
                    return deviceId;
                }

                TelephonyManager telephonyManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);

                deviceId = telephonyManager.getDeviceId();
                saveImei(ctx, deviceId);

            }
        } catch (Exception e) {
        }
        return deviceId;
    }

    /**
     * Always null, which appendStringField writes as JSON null in the upload header.
     */
    public static String getAdid() {
        return null;
    }

    public static String getAndroidId(Context ctx) {

        return Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Diagonal size in inches combines width/xdpi and height/ydpi by Pythagoras: 1080 px at 440
     * dpi is about 2.45 in, 1920 px at 440 dpi about 4.36 in, diagonal about 5.0 in, so Phone.
     */
    public static String getDevicePlatform(Context ctx) {
        DisplayMetrics dm = ctx.getResources().getDisplayMetrics();

        //detect Size
        double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
        double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
        double screenInches = Math.sqrt(x + y);

        // The 9.0 bound is exclusive; a diagonal of exactly 9.0 inches reports Phone.
        return screenInches > 9.0 ? "Tablet" : "Phone";

    }

    public static String getOs() {

        return "Android";
    }

    public static String getOsVersion() {
        // Prefixes the OS name, so a release of "10" gives "Android 10".
        return String.format("%s %s", getOs(), Build.VERSION.RELEASE);
    }

    public static String getModel() {

        return Build.MODEL;
    }


    public static String getMacAddress(Context ctx) {

        // Returns a constant string; nothing is read from the device or from ctx.
        return "02:00:00:00:00:00";

    }

    public static String getResolution(Context ctx) {
        WindowManager wmMan = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        Display display = wmMan.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();

        // getMetrics fills the metrics object for the default display; the result reads like
        // 1080x1920.
        display.getMetrics(metrics);
        return "" + metrics.widthPixels + "x" + metrics.heightPixels;
    }

    public static String getCarrier(Context ctx) {
        TelephonyManager telMan = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        return telMan.getNetworkOperatorName();
    }

    /**
     * Wi-Fi is checked first, so a connected or connecting Wi-Fi wins over any cellular type.
     */
    public static String getNetworkType(Context ctx) {
        ConnectivityManager connMan = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connMan != null) {
            NetworkInfo wifi = connMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (wifi!=null &&wifi.isConnectedOrConnecting()) {
                return "wifi";
            }
        }

        TelephonyManager telMan = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);

        if (telMan != null) {
            int cType = telMan.getNetworkType();

            switch (cType) {
                //2G Network
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                    return "2G";

                //3G Network
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_EHRPD:

                    return "3G";

                //4G Network
                case TelephonyManager.NETWORK_TYPE_LTE:
                    return "4G";
                default:
                    break;
            }
        }

        // Reached when the radio type is not listed above, such as an unknown type, or when there
        // is no telephony service.
        return "unreachable";
    }

    /**
     * Names are given in the default locale's language, e.g. English rather than a code like en.
     */
    public static String getLocaleLanguage() {
        return Locale.getDefault().getDisplayLanguage();
    }

    public static String getLocaleCountry() {
        return Locale.getDefault().getDisplayCountry();
    }

    /**
     * convert a string to a sha1 hex string
     */
    static String sha1Hex(String str) {
        try {
            // The provider name SHA resolves to SHA-1; encoding as UTF-8 keeps the digest
            // independent of the platform default charset.
            MessageDigest m = MessageDigest.getInstance("SHA");
            m.update(str.getBytes("UTF-8"));
            byte s[] = m.digest();
            // Signum 1 treats the digest as positive; toString(16) drops leading zero digits, so
            // the result can be shorter than 40 characters.
            return new BigInteger(1, s).toString(16);
        } catch (NoSuchAlgorithmException e) {

            throw new RuntimeException(e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns the current Wi-Fi connection info; getWifiSsid and getWifiBssid fall back to "" when
     * it is null.
     */
    static WifiInfo getWifiInfo(Context ctx) {
        //need to add permission of ACCESS_WIFI_STATE
        WifiManager wmMan = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
        return wmMan.getConnectionInfo();
    }

    public static String getWifiSsid(Context ctx) {
        WifiInfo wi = getWifiInfo(ctx);
        if (wi != null) {
            return wi.getSSID();
        }

        return "";
    }

    public static String getWifiBssid(Context ctx) {
        WifiInfo wi = getWifiInfo(ctx);
        if (wi != null) {
            return wi.getBSSID();
        }

        return "";
    }

    /**
     * One preferences file holds both the udid and IMEI keys; MODE_MULTI_PROCESS lets other
     * processes of the app read the same values.
     */
    private static SharedPreferences getPrefs(Context ctx) {
        return ctx.getSharedPreferences("da_pref_config", Context.MODE_MULTI_PROCESS);
    }

    private static void saveUdid(Context ctx, String udid) {
        getPrefs(ctx).edit().putString("da_pref_udid", udid).apply();
    }

    private static String loadUdid(Context ctx) {
        return getPrefs(ctx).getString("da_pref_udid", "");
    }

    /**
     * The key is spelled da_pref_imme; loadImei must use the same key to find it.
     */
    private static void saveImei(Context ctx, String imei) {
        getPrefs(ctx).edit().putString("da_pref_imme", imei).apply();
    }

    private static String loadImei(Context ctx) {
        return getPrefs(ctx).getString("da_pref_imme", "");
    }
}
