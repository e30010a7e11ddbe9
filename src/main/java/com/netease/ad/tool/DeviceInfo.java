/*
 * Collects device, network, carrier, screen, identifier and app-version facts. Most helpers are
 * static and take their Context from AdManager.getInstance().getContent(), so they depend on
 * AdManager holding a Context first. A lazily created instance keeps a legacy device id, a MAC
 * fallback, a Wi‑Fi/mobile flag and the preferred APN; setNetworkConnectivity fills these, and
 * getDeviceIdLegacy, isWifiConnected and isWapApn read them. The IMEI, carrier codes and Android
 * ID are cached in the preference file "cn.com.mma.mobile.tracking.other" through
 * SharedPreferencedUtil and reused when a live lookup is empty or fails. The MAC address and the
 * UUID-style device id are cached in static fields for the life of the process, and many lookups
 * catch exceptions and return a default instead.
 */
package com.netease.ad.tool;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import cn.com.mma.mobile.tracking.util.DeviceInfoUtil;
import cn.com.mma.mobile.tracking.util.SharedPreferencedUtil;

import com.netease.ad.AdManager;
import com.netease.ad.comm.net.APN;
import com.netease.ad.comm.net.Server;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.SecureRandom;
import java.util.Enumeration;
import java.util.Locale;
import java.util.UUID;

/**
 * Per-instance network state sits behind one shared instance, while every other helper is static
 * and keeps its own caches.
 */
public class DeviceInfo {
    /**
     * Device id read from TelephonyManager by setNetworkConnectivity; null until that method runs.
     */
    @Deprecated
    private String deviceIdLegacy;
    /**
     * Set only when deviceIdLegacy came back empty, using getMacAddress; getDeviceIdLegacy returns
     * it in that case.
     */
    private String macAddress;
    private static String supportFactoryDeviceId;
    /**
     * Starts as an empty APN so isWapApn can read it before any query; setNetworkConnectivity
     * updates it in place and setApn replaces it only with a non-null value.
     */
    private APN apn = new APN();

    /**
     * Holds NETWORK_TYPE_WIFI or NETWORK_TYPE_MOBILE; as an int field it starts at 0, which equals
     * NETWORK_TYPE_WIFI, so isWifiConnected returns true until setNetworkConnectivity or
     * setNetworkState runs.
     */
    private int networkState;

    private static DeviceInfo instance = null;
    /**
     * Cached result of getAgentType, computed once from the first Context seen and never
     * refreshed.
     */
    private static String agtType = null;

    public static final int NETWORK_TYPE_WIFI = 0;

    public static final int NETWORK_TYPE_MOBILE = 1;

    /**
     * Preference keys inside the file "cn.com.mma.mobile.tracking.other"; the IMEI key holds
     * either a device id or the string "error".
     */
    public static final String SP_KEY_IMEI="imei_original";

    /**
     * Holds the two-letter code string written by getOperatorName; getSimOperator also reads this
     * key for its fallback.
     */
    public static final String SP_KEY_SIM_OPERATOR_1="sim_operator_1_original";

    /**
     * Long value written by getOperatorNameMT, in the range 1 to 5; getOperatorNameForOppo also
     * reads this key.
     */
    public static final String SP_KEY_SIM_OPERATOR_2="sim_operator_2_original";

    /**
     * String code "1" to "4" written by getSimOperator, and only when the SIM operator string was
     * non-empty.
     */
    public static final String SP_KEY_SIM_OPERATOR_3="sim_operator_3_original";

    /**
     * Long code written by getOperatorNameForOppo, in the range 0 to 3.
     */
    public static final String SP_KEY_SIM_OPERATOR_4="sim_operator_4_original";
    public static String isSupportFactoryDeviceId(){
        return supportFactoryDeviceId;
    }


    /**
     * These advertising identifiers live only in static fields; they start empty and hold whatever
     * the last setter call supplied, with nothing persisted across processes.
     */
    private static String oaid = "";
    private static String vaid = "";
    private static String aaid = "";

    public static String getOaid() {
        return oaid;
    }

    public static void setOaid(String oaid) {
        DeviceInfo.oaid = oaid;
    }

    public static String getVaid() {
        return vaid;
    }

    public static void setVaid(String vaid) {
        DeviceInfo.vaid = vaid;
    }

    public static String getAaid() {
        return aaid;
    }

    public static void setAaid(String aaid) {
        DeviceInfo.aaid = aaid;
    }

    /**
     * Creates the instance on the first call; every later call returns the same object, so the
     * state filled by setNetworkConnectivity is shared by all callers.
     */
    public static DeviceInfo getInstance() {
        if(instance == null) {
            instance = new DeviceInfo();
        }
        return instance;
    }

    public String getDeviceIdLegacy() {
        // Falls back to the MAC address captured in setNetworkConnectivity when the telephony id
        // is empty; both values are null if that method has not run.
        return Tools.isEmpty(deviceIdLegacy) ? macAddress : deviceIdLegacy;
    }

    /**
     * Set the current state of the network
     *
     * @param context
     */
    public void setNetworkConnectivity(Context context) {
        // The device id is read first so that the MAC lookup below runs only when the id is empty.
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);

        if (tm != null) {
            deviceIdLegacy = tm.getDeviceId();
        }

        if (Tools.isEmpty(deviceIdLegacy)) {
            macAddress = getMacAddress();
        }

        ConnectivityManager mgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only the Wi‑Fi slot is checked, and CONNECTING counts as Wi‑Fi; every other state,
        // including no network at all, is recorded as NETWORK_TYPE_MOBILE.
        NetworkInfo wifiNet = mgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifiNet.getState() == NetworkInfo.State.CONNECTED || wifiNet.getState() == NetworkInfo.State.CONNECTING) {
            networkState = NETWORK_TYPE_WIFI;
        } else {
            networkState = NETWORK_TYPE_MOBILE;
        }
        Cursor c = null;

        try {
            Uri PREFERRED_APN_URI = Uri.parse("content://telephony/carriers/preferapn");

            // Queries the preferred APN rows marked current=1 and reads the columns by index: 0
            // name, 1 apn type, 2 proxy, 3 port.
            c = context.getContentResolver().query(
                    PREFERRED_APN_URI,
                    new String[]{"name", "apn", "proxy ",
                            "port"}, "current=1", null, null);
            if (c != null) {
                int count = c.getCount();
                c.moveToFirst();
                // Each row overwrites the same APN fields, so when there are several rows the last
                // row's name, type and proxy remain.
                for (int i = 0; i < count; i++) {
                    String name = c.getString(0);
                    apn.setName(name);
                    String apnType = c.getString(1);
                    apn.setApnType(apnType);

                    String address = c.getString(2);
                    String port = c.getString(3);
                    apn.setProxyServer(new Server(address, port));
                    c.moveToNext();
                }
            }
        } catch (Exception e) {
        } finally {
            // The cursor is closed in finally so it is released even when the query or a column
            // read throws; the exception is dropped, and the APN keeps whatever fields were set
            // before it.
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Get the current state of the network
     *
     * @return network state
     */

    public int getNetworkState() {
        return networkState;
    }

    /**
     * Overrides the value derived in setNetworkConnectivity; pass NETWORK_TYPE_WIFI or
     * NETWORK_TYPE_MOBILE, because isWifiConnected compares against the first.
     */
    public void setNetworkState(int networkState) {
        this.networkState = networkState;
    }

    /**
     * Get the current APN
     *
     * @return the apn
     */
    public APN getApn() {
        return apn;
    }

    /**
     * Set the current APN
     *
     * @param apn the apn to set
     */
    public void setApn(APN apn) {
        // A null argument is ignored, so the APN read by isWapApn stays non-null.
        if (apn != null) {
            this.apn = apn;
        }
    }

    /**
     * Whether the current network is wifi
     *
     * @return
     */
    public boolean isWifiConnected() {
        return networkState == DeviceInfo.NETWORK_TYPE_WIFI;
    }

    /**
     * Whether the current network is wap apn
     *
     * @return
     */
    public boolean isWapApn() {
        // On Wi‑Fi this always returns false. On mobile, an APN with no type counts as WAP when
        // its proxy has a non-empty address, and a typed APN counts when the type contains "wap".
        // For example, an empty type with a proxy address set gives true, and the type "internet"
        // gives false.
        if (!(isWifiConnected())) {
            if (Tools.isEmpty(apn.getApnType())) {
                Server _apnProxy = apn.getProxyServer();
                if (_apnProxy != null && !Tools.isEmpty(_apnProxy.getAddress())) {
                    return true;
                }
            } else if (apn.getApnType().contains("wap")) {
                return true;
            }
        }
        return false;
    }

    /*
     * Whether the current system supports push services (SDK version 8 and above)
     */
    public static boolean isPushSupported() {
        // Compares the running API level with 8; every level from 8 upward returns true.
        if (android.os.Build.VERSION.SDK_INT >= 8) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * how much free space left on /sdcard
     *
     * @return
     */
    public static int freeSpaceOnSd() {
        // Free space on the external storage root, computed as block size times the number of
        // available blocks.
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory()
                .getPath());
        int availableBlocks = stat.getAvailableBlocks();

        return stat.getBlockSize() * availableBlocks;
    }

    public static boolean hasSdCard() {
        boolean hasSd = false;
        try {
            // Only MEDIA_MOUNTED counts; any other state, or an exception, gives false.
            hasSd = Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED);
        } catch (Exception e) {
        }

        return hasSd;
    }

    /**
     * get the width of the screen
     *
     * @return
     */
    public static int getScreenWidth() {
        // The screen getters read the live DisplayMetrics of AdManager's Context on every call.
        return AdManager.getInstance().getContent().getResources()
                .getDisplayMetrics().widthPixels;
    }

    /**
     * get the height of the screen
     *
     * @return
     */
    public static int getScreenHeigh() {
        return AdManager.getInstance().getContent().getResources()
                .getDisplayMetrics().heightPixels;
    }

    /**
     * get the dpi of the screen
     *
     * @return
     */
    public static float getDpi() {
        // densityDpi is an int and is widened to float here.
        return AdManager.getInstance().getContent().getResources()
                .getDisplayMetrics().densityDpi;
    }

    /**
     * get the density of the screen
     *
     * @return
     */
    public static float getDensity() {
        return AdManager.getInstance().getContent().getResources().getDisplayMetrics().density;
    }

    /**
     * Get the type of network currently connected
     *
     * @return if current network unknown, the return will be empty
     */
    @Deprecated
    public static String getNetWorkType_old() {
        // Returns "wifi" or "mobile", or "" when no network is active, another type is active, or
        // any step throws.
        String networkType = "";
        try {

            ConnectivityManager connectivity = (ConnectivityManager) AdManager
                    .getInstance()
                    .getContent()
                    .getSystemService(
                            Context.CONNECTIVITY_SERVICE);
            if (connectivity != null) {
                NetworkInfo info = connectivity.getActiveNetworkInfo();
                if (info != null) {
                    if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                        networkType = "wifi";
                    } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                        networkType = "mobile";
                    }
                }
            }
        } catch (Exception e) {
        }
        return networkType;
    }

    /**
     * Whether the network currently connected is wifi
     *
     * @return
     */
    public static boolean isWifi() {
        // Checks the currently active network, unlike isWifiConnected, which reads the cached
        // state; returns false when nothing is active or on error.
        boolean isWifi = false;
        try {

            ConnectivityManager connectivity = (ConnectivityManager) AdManager
                    .getInstance()
                    .getContent()
                    .getSystemService(
                            Context.CONNECTIVITY_SERVICE);
            if (connectivity != null) {
                NetworkInfo info = connectivity.getActiveNetworkInfo();
                if (info != null) {
                    if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                        isWifi = true;
                    }
                }
            }
        } catch (Exception e) {
        }
        return isWifi;
    }

    public static String getNetworkTypeForOppo() {
        // Uses the same subtype mapping as getNetWorkType but returns upper-case "WIFI" and
        // "UNKNOWN", and it gives "UNKNOWN" for no network and for errors instead of separate
        // strings.
        String networkType = "UNKNOWN";
        try {
            ConnectivityManager connectivity = (ConnectivityManager) AdManager
                    .getInstance()
                    .getContent()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivity != null) {
                NetworkInfo info = connectivity.getActiveNetworkInfo();
                if (info == null) {
                    networkType = "UNKNOWN";
                } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                    networkType = "WIFI";
                } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                    // Mobile subtypes are grouped by generation, so NETWORK_TYPE_LTE gives "4G"
                    // and NETWORK_TYPE_EDGE gives "2G"; any subtype not listed falls to the
                    // default.
                    switch (info.getSubtype()) {
                        case TelephonyManager.NETWORK_TYPE_1xRTT: // ~ 50-100 kbps
                        case TelephonyManager.NETWORK_TYPE_CDMA: // ~ 14-64 kbps
                        case TelephonyManager.NETWORK_TYPE_EDGE: // ~ 50-100 kbps
                        case TelephonyManager.NETWORK_TYPE_GPRS: // ~ 100 kbps
                        case TelephonyManager.NETWORK_TYPE_IDEN: // ~ 25 kbps
                            networkType = "2G";
                            break;
                        case TelephonyManager.NETWORK_TYPE_UMTS: // ~ 400-7000 kbps
                        case TelephonyManager.NETWORK_TYPE_HSDPA: // ~ 2-14 Mbps
                        case TelephonyManager.NETWORK_TYPE_HSPA: // ~ 700-1700 kbps
                        case TelephonyManager.NETWORK_TYPE_HSUPA: // ~ 1-23 Mbps
                        case TelephonyManager.NETWORK_TYPE_EHRPD: // ~ 1-2 Mbps
                        case TelephonyManager.NETWORK_TYPE_EVDO_0: // ~ 400-1000 kbps
                        case TelephonyManager.NETWORK_TYPE_EVDO_A: // ~ 600-1400 kbps
                        case TelephonyManager.NETWORK_TYPE_EVDO_B: // ~ 5 Mbps
                        case TelephonyManager.NETWORK_TYPE_HSPAP: // ~ 10-20 Mbps
                            networkType = "3G";
                            break;
                        case TelephonyManager.NETWORK_TYPE_LTE: // ~ 10+ Mbps
                            networkType = "4G";
                            break;
                        case TelephonyManager.NETWORK_TYPE_NR:
                            networkType = "5G";
                            break;
                        default:
                            networkType = "UNKNOWN";
                            break;

                    }
                } else {
                    networkType = "UNKNOWN";
                }
            }
        } catch (Exception e) {
        }
        return networkType;
    }

    public static String getNetWorkType() {
        // Stays "unknown" for active types that are neither Wi‑Fi nor mobile; becomes "no network"
        // when nothing is active and "network_error" when any step throws.
        String netType = "unknown";

        try {
            ConnectivityManager connectivity = (ConnectivityManager) AdManager
                    .getInstance().getContent().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            if (info == null) {
                // getIp compares its result against "wifi", so these exact strings are relied on
                // elsewhere in this class.
                netType = "no network";
            } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                netType = "wifi";
            } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                switch (info.getSubtype()) {
                    case TelephonyManager.NETWORK_TYPE_1xRTT: // ~ 50-100 kbps
                    case TelephonyManager.NETWORK_TYPE_CDMA: // ~ 14-64 kbps
                    case TelephonyManager.NETWORK_TYPE_EDGE: // ~ 50-100 kbps
                    case TelephonyManager.NETWORK_TYPE_GPRS: // ~ 100 kbps
                    case TelephonyManager.NETWORK_TYPE_IDEN: // ~ 25 kbps
                        netType = "2G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_UMTS: // ~ 400-7000 kbps
                    case TelephonyManager.NETWORK_TYPE_HSDPA: // ~ 2-14 Mbps
                    case TelephonyManager.NETWORK_TYPE_HSPA: // ~ 700-1700 kbps
                    case TelephonyManager.NETWORK_TYPE_HSUPA: // ~ 1-23 Mbps
                    case TelephonyManager.NETWORK_TYPE_EHRPD: // ~ 1-2 Mbps
                    case TelephonyManager.NETWORK_TYPE_EVDO_0: // ~ 400-1000 kbps
                    case TelephonyManager.NETWORK_TYPE_EVDO_A: // ~ 600-1400 kbps
                    case TelephonyManager.NETWORK_TYPE_EVDO_B: // ~ 5 Mbps
                    case TelephonyManager.NETWORK_TYPE_HSPAP: // ~ 10-20 Mbps
                        netType = "3G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_LTE: // ~ 10+ Mbps
                        netType = "4G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_NR:
                        netType = "5G";
                        break;
                    default:
                        netType = "unknown";
                        break;
                }
            } else {
                netType = "unknown";
            }
        } catch (Exception e) {
            AppLog.e("getNetWorkType exception:" + e.getLocalizedMessage() ,e);
            netType = "network_error";
        }
        return netType;
    }

    public static boolean isConnected() {
        // True only when an active network exists and reports isConnected; a network that is still
        // connecting gives false.
        boolean result = false;

        try {

            ConnectivityManager connectivity = (ConnectivityManager) AdManager
                    .getInstance()
                    .getContent()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivity != null) {
                NetworkInfo info = connectivity.getActiveNetworkInfo();
                if (info != null) {
                    result = info.isConnected();
                }
            }
        } catch (Exception e) {
        }
        return result;
    }

    public static String getImsi() {
        // The value comes from getSimOperator; "" is returned only when that call throws.
        String strSubscriberId = "";

        TelephonyManager telephonyManager = (TelephonyManager) AdManager
                .getInstance().getContent().getSystemService(Context.TELEPHONY_SERVICE);
        try {
            strSubscriberId = telephonyManager.getSimOperator();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return strSubscriberId;
    }

    /**
     * 获取联通移动的sim卡
     * @return
     */
    public static String getOperatorName() {
        // Maps the SIM operator code by prefix to "cm", "cu", "ct" or "", following the inline
        // comments, and stores the result under SP_KEY_SIM_OPERATOR_1; when the result is empty,
        // the stored entry is used if checkSpValue accepts it.
        Context context = AdManager.getInstance().getContent();
        String operator = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) AdManager
                    .getInstance().getContent().getSystemService(Context.TELEPHONY_SERVICE);
            String myIMSI = telephonyManager.getSimOperator();

            if (Tools.isEmpty(myIMSI)) {
                operator = "";
            } else {
                // Prefixes are matched with startsWith, so any longer code that begins with a
                // listed prefix maps the same way; for example, "46001" gives "cu".
                if (myIMSI.startsWith("46000") || myIMSI.startsWith("46002")
                        || myIMSI.startsWith("46007")) {
                    operator = "cm"; // 中国移动
                } else if (myIMSI.startsWith("46001")) {
                    operator = "cu"; // 中国联通
                } else if (myIMSI.startsWith("46003") || myIMSI.startsWith("46005")) {
                    operator = "ct"; // 中国电信
                } else {
                    operator = "";
                }
            }
            SharedPreferencedUtil.putString(context, "cn.com.mma.mobile.tracking.other",SP_KEY_SIM_OPERATOR_1, operator);
        } catch (Exception e) {
            AdLog.log("getOperatorName", "e: " + e);
        }
        if(TextUtils.isEmpty(operator)){
            String spCarrier =  SharedPreferencedUtil.getString(context, "cn.com.mma.mobile.tracking.other",SP_KEY_SIM_OPERATOR_1);
            if(DeviceInfo.checkSpValue(spCarrier)){
                operator = spCarrier;
            }
        }
        return operator;
    }

    /**
     * 设备运营商信息
     * @return
     */
    public static int getOperatorNameForOppo() {
        // Numeric variant: 1, 2 or 3 as in the inline comments, and 0 for an empty or unmatched
        // code. The result is stored as a long, and a stored positive value replaces a 0.
        Context context = AdManager.getInstance().getContent();
        long operator = 0;
        try {
            TelephonyManager telephonyManager = (TelephonyManager) AdManager
                    .getInstance().getContent().getSystemService(Context.TELEPHONY_SERVICE);
            String myIMSI = telephonyManager.getSimOperator();

            if (Tools.isEmpty(myIMSI)) {
                operator = 0;
            } else {
                if (myIMSI.startsWith("46000") || myIMSI.startsWith("46002")
                        || myIMSI.startsWith("46007")) {
                    operator = 1; // 中国移动
                } else if (myIMSI.startsWith("46001")) {
                    operator = 2; // 中国联通
                } else if (myIMSI.startsWith("46003") || myIMSI.startsWith("46005")) {
                    operator = 3; // 中国电信
                } else {
                    operator = 0;
                }
            }
            SharedPreferencedUtil.putLong(context, "cn.com.mma.mobile.tracking.other",SP_KEY_SIM_OPERATOR_4, operator);
        } catch (Exception e) {
            AdLog.log("getOperatorNameOppo", "e: " + e);
        }
        if (operator == 0) {
            long spCarrier = SharedPreferencedUtil.getLong(context, "cn.com.mma.mobile.tracking.other", SP_KEY_SIM_OPERATOR_2);
            if (spCarrier > 0) {
                operator = spCarrier;
            }
        }
        // The long is narrowed to int; every value produced here fits.
        return (int)operator;
    }


    /**
     * 设备运营商信息  MT
     * @return
     */
    public static int getOperatorNameMT() {
        // Adds two codes beyond 1 to 3: 4 when the SIM code matches no listed prefix, and 5 when
        // the code is empty or the lookup throws. Each result reached inside the try block,
        // including 5 for an empty code, is stored under SP_KEY_SIM_OPERATOR_2.
        Context context = AdManager.getInstance().getContent();
        long operator = 0;
        try {
            TelephonyManager telephonyManager = (TelephonyManager) AdManager
                    .getInstance().getContent().getSystemService(Context.TELEPHONY_SERVICE);
            String myIMSI = telephonyManager.getSimOperator();

            if (Tools.isEmpty(myIMSI)) {
                operator = 5;
            } else {
                if (myIMSI.startsWith("46000") || myIMSI.startsWith("46002")
                        || myIMSI.startsWith("46007")) {
                    operator = 1; // 中国移动
                } else if (myIMSI.startsWith("46001")) {
                    operator = 2; // 中国联通
                } else if (myIMSI.startsWith("46003") || myIMSI.startsWith("46005")) {
                    operator = 3; // 中国电信
                } else {
                    operator = 4;   // 没有
                }
            }
            SharedPreferencedUtil.putLong(context, "cn.com.mma.mobile.tracking.other",SP_KEY_SIM_OPERATOR_2, operator);
        } catch (Exception e) {
            AdLog.log("getOperatorNameMT", "e: " + e);
            operator = 5;   //获取失败
        }
        // A result of 5 is replaced by a stored value in the range 1 to 4. For example, an
        // exception sets 5, the stored value 2 is found, and 2 is returned.
        if (operator == 5 || operator <= 0) {
            long spCarrier = SharedPreferencedUtil.getLong(context, "cn.com.mma.mobile.tracking.other", SP_KEY_SIM_OPERATOR_2);
            if (spCarrier < 5 && spCarrier >0) {
                operator = spCarrier;
            }
        }
        return (int)operator;
    }
    public static String getIMEI() {
        Context context = AdManager.getInstance().getContent();

        // The cached IMEI comes first; a live lookup happens only when the cache fails
        // checkSpValue, the API level is below Q, and READ_PHONE_STATE is granted.
        String imei = SharedPreferencedUtil.getString(context, "cn.com.mma.mobile.tracking.other", SP_KEY_IMEI);
        if (!checkSpValue(imei)) {

            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && DeviceInfoUtil.checkPermission(context, Manifest.permission.READ_PHONE_STATE)) {
                // Serialises the telephony query and the preference write between threads.
                synchronized (imeiAddrLock) {
                    try {
                        TelephonyManager mTelephonyMgr = (TelephonyManager) AdManager
                                .getInstance().getContent().getSystemService(Context.TELEPHONY_SERVICE);
                        imei = mTelephonyMgr.getDeviceId();
                        if (TextUtils.isEmpty(imei)) {
                            // An empty id is stored as "error"; because "error" passes
                            // checkSpValue, later calls return it from the cache without querying
                            // again.
                            imei = "error";
                        }
                        SharedPreferencedUtil.putString(context, "cn.com.mma.mobile.tracking.other", SP_KEY_IMEI, imei);
                    } catch (Exception e) {

                    }
                }
            }
        }

        // Covers the Q-and-later, missing-permission and exception paths, so callers always
        // receive either an id or "error", never null.
        if (!checkSpValue(imei)) {
            imei = "error";
        }
        return imei;
    }

    /**
     * Treats null, "" and the literal string "null" as missing; any other string, including
     * "error", counts as a stored value.
     */
    public static boolean checkSpValue(String spValue) {
        if ((spValue == null) || spValue.equals("") || spValue.equals("null"))
            return false;
        return true;
    }

    /**
     * Returns null when the WifiManager lookup or getConnectionInfo throws.
     */
    public static WifiInfo getWifiInfo() {
        WifiInfo info = null;

        try {
            WifiManager wifi = (WifiManager) AdManager
                    .getInstance().getContent().getSystemService(Context.WIFI_SERVICE);

            info = wifi.getConnectionInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return info;
    }

    public static String getDASystemUUID() {
        String daUUID = null;
        try {
            // Looks up the class by name at run time; when it exists, the static getInstance is
            // called and then getDeviceId is called on the returned object. Any reflection
            // failure, including the class being absent, leaves daUUID null.
            Class mobiAnywhereClass = Class
                    .forName("com.netease.mobidroid.DATracker");
            if (mobiAnywhereClass != null) {
               Method getInsMethod = mobiAnywhereClass.getMethod("getInstance");
               if(getInsMethod!=null){
                   // For a static method, invoke ignores the receiver argument, so passing the
                   // Class object here has no effect on the call.
                   Object obj = getInsMethod.invoke(mobiAnywhereClass);
                   if(obj!=null){
                       Method getDeviceIdMethod = mobiAnywhereClass.getMethod("getDeviceId");
                       if(getDeviceIdMethod!=null){
                           daUUID = (String) getDeviceIdMethod.invoke(obj);
                       }
                   }
               }
            }
        } catch (Exception e) {
        }

        // Falls back to DAUUID.getUDID only when the reflective path gave null; an exception there
        // also leaves null as the result.
        if (daUUID == null) {
            try {
                daUUID = DAUUID.getUDID(AdManager.getInstance().getContent());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return daUUID;
    }

    /**
     * get operating system name
     *
     * @return
     */
    public static String getOSName() {
        return android.os.Build.DISPLAY;
    }

    /**
     * get OS release version
     *
     * @return
     */
    public static String getOSVersion() {
        String osVersion = android.os.Build.VERSION.RELEASE;
        try {
            // Release strings with fewer than four dot-separated parts are returned unchanged; for
            // example, "13" and "4.4.2" pass through as they are.
            String[] osversions = osVersion.split("\\.");
            if (osversions != null && osversions.length >= 4) {
                osVersion = osversions[0] + "\\." + osversions[1] + "\\."
                        + osversions[2];
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A null RELEASE makes split throw, which is caught above, and then this line turns null
        // into "".
        return osVersion == null ? "" : osVersion;
    }

    /**
     * get factory name
     *
     * @return
     */
    public static String getManufacturer() {
        // Null build fields become "", so callers can concatenate them without checks.
        String manufacturer = android.os.Build.MANUFACTURER;
        return manufacturer == null ? "" : manufacturer;
    }

    /**
     * get terminal model
     *
     * @return
     */
    public static String getModel() {
        String model = android.os.Build.MODEL;
        return (model == null ? "" : model);
    }

    /**
     * get default language
     *
     * @return
     */
    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * get default country
     *
     * @return
     */
    public static String getCountry() {
        return Locale.getDefault().getCountry();
    }

    /**
     * get app version name
     *
     * @return
     */
    public static String getAppVersion() {
        Context context = AdManager.getInstance().getContent();
        // Returns "" when there is no Context, and also when the package lookup throws.
        if (context == null) {
            return "";
        }

        String version = "";
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(),
                            PackageManager.GET_CONFIGURATIONS);
            version = packageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }


    /**
     * get app version code
     *
     * @return
     */
    public static int getAppVersionCode() {
        Context context = AdManager.getInstance().getContent();
        // Stays 0 when there is no Context or the package is not found.
        int versionCode = 0;

        if (context != null) {
            try {
                PackageInfo packageInfo = context.getPackageManager()
                        .getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
                versionCode = packageInfo.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return versionCode;
    }

    /**
     * Get the platform name corresponding to the server
     *
     * @return platform string
     */
    public static String getAgentType() {

        // Computed once: "androidpad" only when the configuration size class is LARGE or XLARGE
        // and the physical diagonal is at least six inches; otherwise "android".
        if (agtType == null) {
            Context context = AdManager.getInstance().getContent();
            if (isTablet(context) && isPad(context)) {
                agtType = "androidpad";
            } else {
                agtType = "android";
            }
        }
        return agtType;
    }

    /**
     * These return the screen size fields stored on AdManager, not the live DisplayMetrics read by
     * getScreenWidth and getScreenHeigh.
     */
    public static int getScreenW() {
        return AdManager.getInstance().width_screen;
    }

    public static int getScreenH() {
        return AdManager.getInstance().height_screen;
    }

    private static void print() {
        // Logging calls getIMEI and getMacAddress, which can query the system and write their
        // caches.
        AppLog.i("imei:" + getIMEI() + " mac:" + getMacAddress());
        AppLog.i("OS:" + getOSName() + " os version:" + getOSVersion());
        AppLog.i("company:" + getManufacturer() + " agent:" + getAgentType());
        AppLog.i("Width:" + getScreenW() + " Height:" + getScreenH());
    }

    private static boolean isPad(Context context) {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        // Diagonal in inches from pixels divided by dots per inch on each axis. For example, 1080
        // by 1920 pixels at 420 dpi on both axes gives about 2.57 and 4.57 inches, a 5.24-inch
        // diagonal, so the result is false.
        double x = Math.pow(displayMetrics.widthPixels / displayMetrics.xdpi,
                2);
        double y = Math.pow(displayMetrics.heightPixels / displayMetrics.ydpi,
                2);
        double screenInches = Math.sqrt(x + y);// screen diagonal in inches

        if (screenInches >= 6.0) {
            return true;
        }

        return false;
    }

    public static boolean isTablet(Context context) {
        // Masks screenLayout down to its size bits and accepts only the LARGE and XLARGE size
        // classes.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE
                || (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    public static String getCPUType() {
        String cpu = "";
        try {
            Class clazz = Build.class;
            // Scans Build's declared fields for the first name containing "CPU_ABI".
            // getDeclaredFields has no fixed order, so the match may be CPU_ABI or CPU_ABI2.
            Field[] fields = clazz.getDeclaredFields();
            for (Field field : fields) {
                field.setAccessible(true);
                String name = field.getName();
                if (name != null && name.contains("CPU_ABI")) {
                    Object obj = field.get(null);
                    cpu = obj.toString();
                    break;
                }
            }
        } catch (Exception e) {
            AppLog.e("getCPUType error:" + e.getLocalizedMessage());
        }
        return cpu;
    }

    /**
     * get user ip
     *
     * @return
     */
    public static String getIp() {
        String ip = null;
        // Chooses the source from getNetWorkType: only "wifi" uses the WifiManager address, and
        // every other result, including "no network", walks the interfaces; a null result becomes
        // "".
        String netType = DeviceInfo.getNetWorkType();
        try {

            if ("wifi".equals(netType)) {
                ip = getLocalIpByWifi(AdManager.getInstance().getContent());
            } else {
                ip = getLocalIpBy3G();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ip == null ? "" : ip;
    }

    /**
     * get local ip
     */
    public static String getLocalIpBy3G() {
        try {
            // Returns the first non-loopback IPv4 address in interface enumeration order, which
            // need not be the mobile interface; returns null when there is none or on error.
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en
                    .hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr
                        .hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()
                            && inetAddress instanceof Inet4Address) {
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * get local ip
     */
    public static String getLocalIpByWifi(Context context) {
        WifiManager wifiManager = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
        // Returns a message string rather than null when the manager or connection info is
        // missing, and getIp passes that string through as the ip.
        if (wifiManager == null) {
            return "wifiManager not found";
        }
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo == null) {
            return "wifiInfo not found";
        }
        int ip = wifiInfo.getIpAddress();
        return String.format("%d.%d.%d.%d",
                (ip & 0xff),
                (ip >> 8 & 0xff),
                (ip >> 16 & 0xff),
                (ip >> 24 & 0xff));
    }

    /**
     * Returns the cached or system Android ID; a random 64-bit value
     * in hexadecimal is used when the system one is missing or invalid
     *
     * @return
     */
    public static String getAndroidId(Context ctx) {
        String android_id = "";
        try {
            // The stored id wins; the system id is read only when the cache fails the null, "" and
            // "null" test, and the result is then stored so later calls reuse it.
            android_id = SharedPreferencedUtil.getString(ctx, "cn.com.mma.mobile.tracking.other", "android_id_original");
            if (android_id == null || android_id.equals("") || android_id.equals("null")) {
                android_id = Settings.Secure.getString(ctx.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
                // A null system value, one shorter than 15 characters, or the one listed fixed
                // value is replaced by 64 random bits in hex. Leading zeros are dropped, so that
                // string can be shorter than 16 characters.
                if (android_id == null || android_id.equals("9774d56d682e549c")
                        || android_id.length() < 15) {
                    SecureRandom sr = new SecureRandom();
                    android_id = new BigInteger(64, sr).toString(16);
                }
                SharedPreferencedUtil.putString(ctx, "cn.com.mma.mobile.tracking.other", "android_id_original",android_id);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return android_id == null ? "" : android_id;
    }

    public static boolean getWifi(Context ctx) {
        boolean isWifi = false;
        try {
            // Delegates to DeviceInfoUtil and turns any exception into false.
            isWifi = DeviceInfoUtil.isWifi(ctx);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isWifi;
    }

    public static String getSimOperator(Context context) {
        String simCarrier = "0";
        String spCarrier = "";
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imsi = tm.getSimOperator();
            if (TextUtils.isEmpty(imsi)) {
                simCarrier = "0";
            } else {
                // Matches whole codes, not prefixes: the listed codes map to "2", "3" and "1", any
                // other non-empty code maps to "4", and an empty code stays "0". A result is
                // stored under SP_KEY_SIM_OPERATOR_3 only when a code was read.
                if (imsi.equals("46000") || imsi.equals("46002") || imsi.equals("46007")) {
                    simCarrier = "2";
                } else if (imsi.equals("46001")) {
                    simCarrier = "3";
                } else if (imsi.equals("46003")) {
                    simCarrier = "1";
                } else {
                    simCarrier = "4";
                }
                SharedPreferencedUtil.putString(context, "cn.com.mma.mobile.tracking.other", SP_KEY_SIM_OPERATOR_3, simCarrier);
            }
        } catch (Exception e) {
            AdLog.log("getSimOperator", "e: " + e);
        }
        // When no code was derived, the entry under SP_KEY_SIM_OPERATOR_1 is used if it is
        // non-empty and not "0".
        if (TextUtils.isEmpty(simCarrier) || "0".equals(simCarrier)) {
            spCarrier = SharedPreferencedUtil.getString(context, "cn.com.mma.mobile.tracking.other", SP_KEY_SIM_OPERATOR_1);
            if (!TextUtils.isEmpty(spCarrier) && !"0".equals(spCarrier)) {
                simCarrier = spCarrier;
            }
        }
        return simCarrier;
    }

    public static String getMacAddress() {
        // Double-checked caching: the volatile field is read without the lock, then checked again
        // inside it, so only one thread does the lookup. An empty value does not count as cached
        // and is retried on the next call.
        if (!TextUtils.isEmpty(tempMacAddress)) {
            return tempMacAddress;
        }
        synchronized (macAddrLock) {
            if (!TextUtils.isEmpty(tempMacAddress)) {
                return tempMacAddress;
            }
            try {
                tempMacAddress = DeviceInfoUtil.getMacAddress(AdManager
                        .getInstance().getContent());
                // When DeviceInfoUtil returns that fixed string, the address is read from the
                // wlan0 interface instead.
                if (TextUtils.equals(tempMacAddress, "02:00:00:00:00:00")) {
                    tempMacAddress = getWlanAddress();
                }
            } catch (Exception e) {
            }
            // Null from either source becomes "", which later calls retry.
            if(tempMacAddress == null){
                tempMacAddress = "";
            }
            return tempMacAddress;
        }
    }

    private static String getWlanAddress(){
        try {
            Enumeration<NetworkInterface> interfaceEnumeration = NetworkInterface.getNetworkInterfaces();
            while (interfaceEnumeration.hasMoreElements()) {
                NetworkInterface networkInterface = interfaceEnumeration.nextElement();
                // Only the interface named wlan0 is read; the result is "" when it is absent, has
                // no hardware address, or enumeration throws.
                if (TextUtils.equals(networkInterface.getName(), "wlan0")) {
                    byte[] addr = networkInterface.getHardwareAddress();
                    if (addr == null || addr.length == 0) {
                        return "";
                    }
                    StringBuilder buf = new StringBuilder();
                    for (byte b : addr) {
                        // Each byte prints as two upper-case hex digits followed by a colon, and
                        // the trailing colon is removed; for example, bytes 0x0A and 0x1B give
                        // "0A:1B".
                        buf.append(String.format("%02X:", b));
                    }
                    if (buf.length() > 0) {
                        buf.deleteCharAt(buf.length() - 1);
                    }
                    return buf.toString();
                }
            }
        } catch (SocketException e) {

        }
        return "";
    }

    public static String getDeviceId(){
        // The UUID is built at most once per process; if building fails, deviceId stays "" and the
        // next call tries again.
        if (!TextUtils.isEmpty(deviceId)) {
            return deviceId;
        }
        try {
            Context context = AdManager.getInstance().getContent();
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            String tmDevice, androidId, simSerialNumber;
            // The telephony id is used only below Q and with READ_PHONE_STATE granted; otherwise
            // "" is used, and its hash is 0.
            if (DeviceInfoUtil.checkPermission(context, Manifest.permission.READ_PHONE_STATE) && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                tmDevice = tm.getDeviceId();
            } else {
                tmDevice = "";
            }
            // Concatenating with "" turns a null result into the string "null", so the hashCode
            // calls below never see null.
            simSerialNumber = "" + tm.getSimSerialNumber();
            androidId = "" + android.provider.Settings.Secure.getString(context.getContentResolver(),
                    android.provider.Settings.Secure.ANDROID_ID);
            // The Android ID hash forms the high 64 bits. The low 64 bits are the telephony id
            // hash shifted into the upper half, ORed with the SIM serial hash; for example, with
            // tmDevice "" the shift contributes 0, and the low word is the sign-extended SIM
            // serial hash alone.
            UUID deviceUuid = new UUID((long)androidId.hashCode(),(((long) tmDevice.hashCode() << 32) | simSerialNumber.hashCode()));
            deviceId = deviceUuid.toString();
        } catch (Exception e) {

        }
        return deviceId;
    }
    /**
     * Cache for getDeviceId; an empty value means the UUID has not been built yet.
     */
    private static String deviceId = "";
    /**
     * Declared volatile so the unlocked read in getMacAddress sees a value written under
     * macAddrLock.
     */
    private static volatile String tempMacAddress;
    /**
     * Separate locks let the MAC and IMEI lookups run without blocking each other.
     */
    private static Object macAddrLock = new Object();
    private static Object imeiAddrLock = new Object();
}
