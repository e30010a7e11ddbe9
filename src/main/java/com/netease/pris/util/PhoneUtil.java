/*
 * Static helpers that read device and network state: a cached connection flag and wireless type,
 * device identity, storage mounts and free space, Wi-Fi SSID and IP, and screen metrics.
 * refreshNetState is the only writer of the shared connected and netType fields. getNetType reads
 * netType as it stands, and isNetConnected re-runs the refresh only after a false result. Device
 * ids are looked up in memory, then in PrefConfig, then from system sources, and a new id is
 * written back to both stores. Screen size and density are measured once and then served from
 * static fields.
 */
package com.netease.pris.util;

import android.content.Context;
import android.preference.PreferenceManager;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.netease.Log.NTLog;
import com.netease.activity.util.ContextUtil;
import com.netease.config.PrefConfig;
import com.netease.pris.DebugConstant;
import com.netease.pris.activity.PRISActivitySetting;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.security.SecureRandom;
import java.util.HashSet;
import java.util.Locale;

/**
 * PhoneUtil.java -- 手机常用属性
 *
 */
public class PhoneUtil {
    public enum TWirelessNetType {
        EWirelessNULL,
        EWirelessUnknow,
        EWirelessWAP,        /* GPRS */
        EWirelessNET,        /* GPRS NET */
        EWirelessWIFI,
        EWirelessWAPI
    }

    /**
     * Starts true, so isNetConnected reports connected without querying the system until some
     * refreshNetState call finds no network.
     */
    static boolean connected = true;
    /**
     * Written only by refreshNetState, and stays EWirelessUnknow until that runs.
     */
    static TWirelessNetType netType = TWirelessNetType.EWirelessUnknow;

    /**
     * With DebugConstant.useFixedNetType set, the result is fixed (WIFI when DebugConstant.fixedNetTypeIsWifi is also set,
     * otherwise NET) and the cached type is ignored. Otherwise this returns whatever the last
     * refreshNetState stored, which is EWirelessUnknow before the first refresh.
     */
    public static TWirelessNetType getNetType(Context context) {
        if (DebugConstant.useFixedNetType) {
            if (DebugConstant.fixedNetTypeIsWifi) {
                return TWirelessNetType.EWirelessWIFI;
            }

            return TWirelessNetType.EWirelessNET;
        }
        return netType;
    }

    /**
     * Once connected is true, this returns the cached value with no system query. Only a false
     * value triggers a fresh refreshNetState, so a later loss of network shows up here only after
     * refreshNetState is called from elsewhere.
     */
    public static boolean isNetConnected(Context context) {
        if (!connected) {
            refreshNetState(context);
        }
        NTLog.debug("PhoneUtil", "net has connected:" + connected);

        return connected;
    }

    /**
     * Synchronized so that the reset and the scan write both fields as one step. Both fields are
     * reset first, so an exception partway through leaves whatever the scan had set before it
     * failed, or connected false if it had set nothing.
     */
    public synchronized static boolean refreshNetState(Context context) {
        connected = false;
        netType = TWirelessNetType.EWirelessUnknow;
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // With no connectivity service, the type becomes EWirelessNULL and connected stays
            // false.
            if (cm == null) {
                netType = TWirelessNetType.EWirelessNULL;
            } else {
                NetworkInfo[] infoArray = cm.getAllNetworkInfo();
                if (infoArray != null) {
                    for (int i = 0; i < infoArray.length; i++) {
                        // The first network that is available and connected or connecting decides
                        // the result, and every branch below ends the loop.
                        if (infoArray[i] != null && infoArray[i].isAvailable() && infoArray[i].isConnectedOrConnecting()) {
                            connected = true;
                            if (infoArray[i].getType() == ConnectivityManager.TYPE_WIFI) {
                                netType = TWirelessNetType.EWirelessWIFI;
                                break;
                            } else if (infoArray[i].getType() == ConnectivityManager.TYPE_MOBILE) {
                                String apn = infoArray[i].getExtraInfo();
                                // The mobile type follows the APN in the extra info. Null or fewer
                                // than 3 characters gives NET. Otherwise a name ending in wap, in
                                // any case, gives WAP: abcWAP gives WAP, while abcnet gives NET.
                                if (apn == null || apn.length() < 3) {
                                    netType = TWirelessNetType.EWirelessNET;
                                } else {
                                    if (!apn.toLowerCase().endsWith("wap")) {
                                        netType = TWirelessNetType.EWirelessNET;
                                    } else {
                                        netType = TWirelessNetType.EWirelessWAP;
                                    }
                                }
                                break;
                            }
                            // A connected network of any other type still stops the scan, with
                            // connected true and the type left at EWirelessUnknow.
                            break;
                        }
                    }
                }
            }

        } catch (Exception e) {
            // do nothing
        }
        return connected;
    }

    /**
     * Looks only at the active network, and a network that is still connecting counts as
     * connected. Any exception, including one from a null manager, yields false.
     */
    public static boolean isWifiConnected(Context context) {
        try {
            ConnectivityManager manager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager.getActiveNetworkInfo();
            if (info != null && info.isConnectedOrConnecting()) {
                int networkType = info.getType();
                return networkType == ConnectivityManager.TYPE_WIFI;
            }
        } catch (Exception e) {

        }
        return false;
    }

    /**
     * A download may start on Wi-Fi, or on a mobile network when the offline-download setting
     * allows mobile networks.
     */
    public static boolean isDownloadAllowed(Context context) {
        // The Wi-Fi check runs first, so the preference is read only when not on Wi-Fi. The
        // setting defaults to false, so mobile downloads are refused until it is turned on.
        return isWifiConnected(context) || (isMobileConnected(context) && PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("system_setting_allow_or_not_mobile_network_offline_download", false));
    }

    /** Pictures load unless the picture mode is "none", or "smart" (Wi-Fi only) off Wi-Fi. */
    public static boolean allowsImageDownload(Context context) {
        return !PRISActivitySetting.isNoPicMode(context)
                && (!PRISActivitySetting.isSmartPicMode(context) || isWifiConnected(context));
    }

    /**
     * Same test as isWifiConnected but for TYPE_MOBILE. Both can be false at once, for example
     * when there is no active network.
     */
    public static boolean isMobileConnected(Context context) {
        try {
            ConnectivityManager manager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager.getActiveNetworkInfo();
            if (info != null && info.isConnectedOrConnecting()) {
                int networkType = info.getType();
                return networkType == ConnectivityManager.TYPE_MOBILE;
            }
        } catch (Exception e) {

        }
        return false;
    }

    /**
     * Null means not yet computed. It is filled on the first isEmulatorDevice call from
     * Build.PRODUCT, which does not change while the process runs.
     */
    private static Boolean isEmulator = null;

    public static boolean isEmulatorDevice(Context context) {
        if (isEmulator == null) {
            isEmulator = new Boolean("full_x86".equals(Build.PRODUCT) || "sdk_x86".equals(Build.PRODUCT)
                    || "google_sdk".equals(Build.PRODUCT) || "sdk".equals(Build.PRODUCT));
        }

        return isEmulator;
    }

    /**
     * Adds the app-specific external dirs (API 19 and up, called by reflection) to mounts,
     * skipping any that lie under the primary storage path. Returns true when this route ran, even
     * if it added nothing. Returns false below API 19 or on any exception, which tells
     * getExternalMounts to parse the mount output instead.
     */
    private static boolean addExternalFilesDirs(HashSet<String> mounts, String removable) {
        Context context = ContextUtil.getContext();
        // The trailing slash makes the prefix test match whole path segments: /mnt/sd becomes
        // /mnt/sd/, so /mnt/sd2/x is not skipped as if it were under it.
        if (removable != null && !removable.endsWith("/")) {
            removable = removable + "/";
        }

        try {
            VersionUtils.getSystemVersion();
            if (VersionUtils.getSdkVersion() >= 19) {
                Method method = Context.class.getMethod("getExternalFilesDirs", String.class);
                File[] files = (File[]) method.invoke(context, new Object[]{null});
                if (files != null && files.length > 0) {
                    for (File file : files) {
                        if ((removable == null) || !file.getPath().startsWith(removable)) {

                            File p = file.getParentFile();
                            // Uses the parent of the returned dir when that parent is writable,
                            // and otherwise keeps the dir itself.
                            String n = (p != null) && p.canWrite() ? p.getPath() : file.getPath();

                            mounts.add(n);
                        }

                    }
                }
                return true;
            }
        } catch (Exception ex) {
        }
        return false;
    }

    /**
     * Collects storage roots: the primary external directory when it is mounted, then either the
     * API 19 dirs or, failing that, writable paths parsed from the mount command.
     */
    public static HashSet<String> getExternalMounts() {
        final HashSet<String> outsetSet = new HashSet<String>();
        String removable = null;

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            removable = Environment.getExternalStorageDirectory().getPath();

            outsetSet.add(removable);
        }

        if (!addExternalFilesDirs(outsetSet, removable)) {

            Process process = null;
            try {
                process = new ProcessBuilder().command("mount").redirectErrorStream(true).start(); // 执行shell命令mount
                BufferedReader br = new BufferedReader(new InputStreamReader(process.getInputStream()));
                String line = null;
                while ((line = br.readLine()) != null) {
                    // Lines that name asec, obb or secure, in any case, are skipped before the
                    // filesystem test.
                    if (line.toLowerCase(Locale.US).contains("asec"))
                        continue;
                    if (line.toLowerCase(Locale.US).contains("obb"))
                        continue;
                    if (line.toLowerCase(Locale.US).contains("secure"))
                        continue;

                    // Keeps only lines with one of these filesystem types between spaces and rw
                    // somewhere after it.
                    if (line.matches(".* (vfat|ntfs|exfat|fat32|fuse) .*rw.*")) {
                        String[] pars = line.split(" ");
                        // Index 0, the device field, is skipped, and the first later token that
                        // starts with / is taken as the mount point.
                        for (int i = 1; i < pars.length; i++) {
                            String path = pars[i];
                            if (path.startsWith("/")) {
                                File file = new File(path);
                                if (file.canWrite()) {
                                    // A probe file named by the current time is created in the
                                    // candidate. If the same name then exists under a path already
                                    // collected, both paths are the same storage, so the candidate
                                    // is not added. The probe is deleted either way.
                                    String id = "" + System.currentTimeMillis();
                                    File winzig = new File(path, id); // create file in
                                    // new dir
                                    if (!winzig.createNewFile()) {
                                        NTLog.debug("PhoneUtil", "create file fail in getExternalMounts2");
                                    }

                                    boolean add = true;

                                    for (String test : outsetSet) {
                                        if (new File(test, id).exists()) {
                                            add = false;
                                            break;
                                        }
                                    }

                                    if (!winzig.delete()) {
                                        NTLog.debug("PhoneUtil", "delete file fail in getExternalMounts2");
                                    }

                                    if (add) {
                                        outsetSet.add(path);
                                    }

                                }
                                // Stops at the first absolute path even when that path is not
                                // writable.
                                break;// 可以确定是这个路径了
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The process is destroyed whether parsing ended normally or by an exception. An
                // exception only drops the rest of the output; paths already added stay in the
                // set.
                if (process != null) {
                    process.destroy();
                }
            }
        }

        return outsetSet;
    }

    public static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Memory cache shared by getDeviceId2 and setDeviceId. It is volatile so a value set by one
     * thread is seen by the others.
     */
    private static volatile String deviceId;//存储手机唯一标识 全局单例

    /**
     * 获取自定义的deviceId
     */
    public static String getDeviceId2(Context context) {
        // Lookup order is this field, then PrefConfig, then a system id, then a random one. Any
        // value found after the first two steps is saved to both stores.
        if (!TextUtils.isEmpty(deviceId))
            return deviceId;

        deviceId = PrefConfig.getDeviceId();
        if (!TextUtils.isEmpty(deviceId))
            return deviceId;

        String imei = null;

        try {
            // From Android Q on, ANDROID_ID is used. Before that, the IMEI is tried, and
            // getDeviceIdLower is used when the IMEI is empty.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            } else {
                imei = getImei(context);
                if (TextUtils.isEmpty(imei)) {
                    imei = getDeviceIdLower(context);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (TextUtils.isEmpty(imei)) {
            // Last resort, giving for example random_-1234567, since nextInt can be negative. It
            // is saved so that later runs get the same id back.
            SecureRandom random = new SecureRandom();
            imei = "random_" + random.nextInt();
        }

        deviceId = imei;
        PrefConfig.setDeviceId(deviceId);

        return deviceId;
    }

    /**
     * Overwrites both the memory cache and PrefConfig, so getDeviceId2 returns this value from
     * then on. An empty value makes getDeviceId2 look the id up again.
     */
    public static void setDeviceId(String deviceId) {
        PhoneUtil.deviceId = deviceId;
        PrefConfig.setDeviceId(deviceId);
    }

    /**
     * 获取设备的IMEI，未允许时返回null
     */
    public static String getImei(Context context) {
        // Returns null without touching TelephonyManager unless PrefConfig.isAgreeAppProtocol() passes. A
        // SecurityException is logged and also gives null.
        String imei = null;
        if (!PrefConfig.isAgreeAppProtocol()) {
            return imei;
        }

        try {
            TelephonyManager phone = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            imei = phone.getDeviceId();
        } catch (SecurityException ex) {
            NTLog.debug("PhoneUtil", ex.getMessage());
        }

        return imei;
    }

    /**
     * Lower-cases the result of getPlaceholderId. An empty or null result gives an empty string.
     */
    public static String getDeviceIdLower(Context context) {
        String d = getPlaceholderId(context);
        return !TextUtils.isEmpty(d) ? d.toLowerCase() : "";
    }

    public static String getPlaceholderId(Context context) {
        //返回默认值
        return "";
    }

    /**
     * Returns {SSID, IP}. Either entry may be null when the WifiManager, the DHCP info or the
     * connection info is absent. Surrounding quotes are stripped from the SSID.
     */
    public static String[] getWifiInfo(Context context) {

        // SSID, IP-address
        String[] rc = new String[2];

        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wm != null) {
            DhcpInfo dhcp = wm.getDhcpInfo();
            if (dhcp != null) {
                rc[1] = intToIp(dhcp.ipAddress);
            }
            WifiInfo info = wm.getConnectionInfo();
            if (info != null) {
                String ssid = info.getSSID();
                if (ssid != null) {
                    if (ssid.startsWith("\"") && ssid.endsWith("\"")) {
                        ssid = ssid.substring(1, ssid.length() - 1);
                    }
                }
                rc[0] = ssid;
            }
        }
        // On Android O and later, the extra info of the active connected network, with all quotes
        // removed, replaces the SSID whenever it is non-null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            assert connectivityManager != null;
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                if (networkInfo.getExtraInfo() != null) {
                    rc[0] = networkInfo.getExtraInfo().replace("\"", "");
                }
            }
        }

        return rc;
    }

    /**
     * The DHCP info holds the first octet in the low byte, so 0x0100A8C0 gives 192.168.0.1.
     * Masking with 0xFF keeps each octet in 0 to 255 despite the sign-extending shift.
     */
    private static String intToIp(int i) {
        return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) + "." + (i >> 24 & 0xFF);
    }

    public static String getModel() {
        return Build.MODEL;
    }

    // 移动网络类型取值，按系统版本设定
    static int netType1xRtt = -1;
    /**
     * These starting values stay only where the static block below does not overwrite them.
     */
    static int netTypeCdma = -2;
    static int netTypeEdge = 2;
    static int netTypeEvdo0 = -4;
    static int netTypeEvdoA = -5;
    static int netTypeGprs = 1;
    static int netTypeHsdpa = -7;
    static int netTypeHspa = -8;
    static int netTypeHsupa = -9;
    static int netTypeUmts = 3;
    static int netTypeUnknown = 0;
    static int netTypeEvdoB = -12;
    static int netTypeIden = -13;

    static {
        int num = VersionUtils.getSdkVersion();
        // Cases fall through on purpose. A value of 9 sets EvdoB, Iden, the HSPA group and the
        // CDMA group. A value of 5 sets only the HSPA and CDMA groups. Any other value sets every
        // group, as 9 does.
        switch (num) {
            default:
            case 9:
                netTypeEvdoB = 12;
            case 8:
                netTypeIden = 11;
            case 7:
            case 6:
            case 5:
                netTypeHspa = 10;
                netTypeHsupa = 9;
                netTypeHsdpa = 8;
            case 4:
                netType1xRtt = 7;
                netTypeEvdoA = 6;
                netTypeEvdo0 = 5;
                netTypeCdma = 4;
                break;
        }
    }

    private static final String[] zteModels = {"ZTE-T U880",
            "ZTE-T U960s",
            "ZTE U880E",
            "ZTE U880s"};

    /**
     * Zero means not yet measured. getDensity measures again whenever the stored value is at most
     * 0.1.
     */
    private static float density = (float) 0.0;

    /**
     * Both stay zero until getScreenSize measures them. The short side is always stored first,
     * whatever the orientation.
     */
    private static int screenShortPx = 0;
    private static int screenLongPx = 0;

    /**
     * Measures the default display once. Later calls return the stored value, even for a different
     * context.
     */
    public static float getDensity(Context context) {
        if (density <= 0.1) {
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = manager.getDefaultDisplay();
            display.getMetrics(dm);
            density = dm.density;
        }

        return density;
    }

    /**
     * Measures once and caches the result. Below SDK 5 the sizes are divided by density. On SDK 13
     * or later, the raw display size, read by reflection, replaces them when those calls succeed.
     * The pair is then sorted, so a 1920x1080 landscape reading is returned as {1080, 1920}. A new
     * array is returned on each call.
     */
    public static int[] getScreenSize(Context context) {

        if (screenShortPx <= 0 || screenLongPx <= 0) {
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = manager.getDefaultDisplay();
            display.getMetrics(dm);

            int shortPx;
            int longPx;

            if (VersionUtils.getSdkVersion() >= 5) {
                shortPx = dm.widthPixels;
                longPx = dm.heightPixels;
            } else {
                shortPx = (int) (dm.widthPixels / dm.density);
                longPx = (int) (dm.heightPixels / dm.density);
            }

            // Build.VERSION.SDK is a string. If it fails to parse, 5 is assumed, which skips the
            // raw-size step.
            int sdkVer = 5;
            try {
                sdkVer = Integer.valueOf(Build.VERSION.SDK).intValue();
            } catch (NumberFormatException e) {
                // do nothing
            }

            if (sdkVer >= 13) {
                try {
                    Method w = Display.class.getMethod("getRawWidth");
                    Method h = Display.class.getMethod("getRawHeight");
                    shortPx = (Integer) w.invoke(display);
                    longPx = (Integer) h.invoke(display);
                } catch (Exception e) {
                    // do nothing
                }
            }

            if (shortPx < longPx) {
                screenShortPx = shortPx;
                screenLongPx = longPx;
            } else {
                screenShortPx = longPx;
                screenLongPx = shortPx;
            }
        }

        return new int[]{screenShortPx, screenLongPx};
    }

    public static String getScreenSizeText(Context context) {
        int[] ws = getScreenSize(context);
        return ws[0] + "/" + ws[1];
    }

    /**
     * Same pair as getScreenSizeText, joined with x, for example 1080x1920.
     */
    public static String getScreenResolution(Context context) {
        int[] screenSize = getScreenSize(context);
        return screenSize[0] + "x" + screenSize[1];
    }

    /**
     * Unlike getScreenSize, this measures on every call, follows the current orientation and skips
     * the raw-size step.
     */
    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        display.getMetrics(dm);
        return dm.widthPixels;
    }

    /**
     * Gives for example zh-CN, while a locale with no country gives en-.
     */
    public static String getLocaleTag(Context context) {
        final Locale locale = Locale.getDefault();
        return locale.getLanguage() + "-" + locale.getCountry();
    }

    /**
     * An empty or null folder counts as enough. Free space equal to the requirement is not enough:
     * 10 blocks of 4096 bytes give 40960, and requiring 40960 returns false.
     */
    public static boolean hasEnoughSpace(String folder, long requiredSpace) {
        boolean isEnough = true;
        if (!TextUtils.isEmpty(folder)) {
            StatFs stat = new StatFs(folder);
            // count is a long, so the block count times the block size is worked out in long
            // arithmetic and does not overflow int.
            long count = stat.getAvailableBlocks();
            long freeSpace = count * stat.getBlockSize();

            if (freeSpace <= requiredSpace) {
                isEnough = false;
            }
        }

        return isEnough;
    }

    /**
     * 获取某个路径的剩余字节数
     */
    public static long getAvailableBytes(String path) {
        // If StatFs fails, Integer.MAX_VALUE (2147483647) is returned, so callers see about 2 GiB
        // free rather than an error.
        long result = Integer.MAX_VALUE;
        try {
            StatFs stat = new StatFs(path);
            long count = stat.getAvailableBlocks();
            result = count * stat.getBlockSize();
        } catch (Exception e) {
            //ignore
        }

        return result;
    }

    /**
     * 获取指定目录的总容量
     */
    public static long getTotalBytes(String path) {
        // A failure gives 0 here, unlike getAvailableBytes.
        long totalBytes = 0;
        try {
            StatFs stat = new StatFs(path);
            long blockCount = stat.getBlockCount();
            totalBytes = blockCount * stat.getBlockSize();
        } catch (Exception e) {
            //ignore
        }

        return totalBytes;
    }
}
