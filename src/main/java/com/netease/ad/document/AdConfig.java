/*
 * Holds the ad SDK's process-wide settings and the device and user data sent to the ad server, all
 * as static state. init() loads the screen density and the saved city, province, URS and channel
 * from the SDK's private preferences file, and the setters write URS and channel back to it.
 * getCollectIDs() builds a JSON payload of device, app, location and user fields for one of three
 * request types and encodes it through SecretJson. checkSendCollectIDs() sends the collect payload
 * as a GET request at most about once a day, using a timestamp saved in the same preferences file.
 */
package com.netease.ad.document;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.os.Build;
import android.text.TextUtils;

import cn.com.mma.mobile.tracking.util.CommonUtil;
import cn.com.mma.mobile.tracking.util.SharedPreferencedUtil;

import com.netease.ad.AdManager;
import com.netease.ad.net.FBHttpRequester;
import com.netease.ad.net.IAdResponseListener;
import com.netease.ad.net.SecretJson;
import com.netease.ad.response.AdResponse;
import com.netease.ad.tool.AdLog;
import com.netease.ad.tool.AppLog;
import com.netease.ad.tool.DeviceInfo;
import com.netease.ad.tool.Tools;
import com.netease.ad.tool.util;
import com.netease.ad.util.AdRomUtils;
import com.netease.ad.util.HuaweiUtil;
import com.netease.ad.util.SystemUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 管理APPID，DPI
 */
public class AdConfig {

    /**
     * Read once when the class loads, so it matches the SDK version for the whole process.
     */
    public static final String api_ver = AdManager.getSDKVersion();//api version
    /**
     * These three request types pick which fields getCollectIDs() puts in the payload.
     */
    public static final int ADID_REQ = 0;//广告ID获取接口
    public static final int ADID_COLLECT = 1; //采集接口
    public static final int ADID_STATICS = 2; //上报接口
    /**
     * Coordinates are also saved under these keys in a separate preferences file through the
     * imported SharedPreferencedUtil, so they can be restored after the in-memory values are lost.
     */
    public static final String SP_KEY_GPS_LONGITUDE = "gps_longitude";
    public static final String SP_KEY_GPS_LATITUDE = "gps_latitude";

    public static final String INVALID_ANDROID_ID = "9774d56d682e549c";

    public static String curCity = "";
    public static String platform = "android";
    public static String curProvince = "";

    private static String longitude = "";
    private static String latitude = "";

    /**
     * Set only by setLocation() and kept only in memory, so it stays 0 after a restart even when
     * getLongitude()/getLatitude() restore saved coordinates.
     */
    private static long gps_timestamp = 0;

    /**
     * Sent as "loa_type" next to the coordinates whenever both are present.
     */
    private static int gloatype = 0;

    private static String appID;
    /**
     * Derived by setAppID() and never set on its own, so it always matches appID.
     */
    private static String appID_md5;
    /**
     * Kept at 240 until init() replaces it with the real density of the display.
     */
    static int dpi = 240;
    /**
     * Set by login() and cleared by logout(); the ADID_REQ payload includes it only while it is
     * non-null.
     */
    private static String blogName;
    /**
     * Holds the encrypted form made by setURS(); getURS() decrypts it each time it is read.
     */
    private static String curUrs = "";
    private static String curChannel = "";

    private static boolean isTest;
    private static boolean httpGet;

    /**
     * Preference keys for the saved URS and channel, used by init() and by the two setters.
     */
    public static String URS = "ad_loginURS";
    public static String CHANNEL = "ad_appChannel";

    private static String mmaTrackingApp;

    /**
     * Must run with a valid Context before getDpi() is meaningful. City and province fall back to
     * "" when not saved, while URS and channel keep their current in-memory values if nothing was
     * saved.
     */
    public static void init(boolean isTest, Context ctx) {
        AdConfig.isTest = isTest;

        dpi = ctx.getResources().getDisplayMetrics().densityDpi;
        //获取城市和省份
        curCity = readConfig(ctx, "city");
        curProvince = readConfig(ctx, "province");

        //登录urs
        curUrs = readConfig(ctx, URS, curUrs);
        //app渠道
        curChannel = readConfig(ctx, CHANNEL, curChannel);

    }


    public static void login(String name) {
        blogName = name;
    }

    public static void logout() {
        blogName = null;
    }


    /**
     * Writing an empty value makes checkSendCollectIDs() take the "first time" branch, so the next
     * check sends at once.
     */
    public static boolean clearCollectIDTime(Context ctx) {
        return setConfig(ctx, "ad_prev_collect_time", "");
    }

    /**
     * Uses the wall-clock time in milliseconds, which checkSendCollectIDs() later subtracts from
     * util.timeStamp().
     */
    private static boolean resetCollectIDTime() {
        return setConfig(null, "ad_prev_collect_time", "" + System.currentTimeMillis());
    }

    /**
     * Called only from checkSendCollectIDs() after it has decided a send is due. The saved send
     * time moves forward only when the server reports success, so a failed or empty send is tried
     * again at the next check.
     */
    private static void sendCollectIDs() {
        String req_data = getCollectIDs(ADID_COLLECT);
        try {
            if (req_data.length() > 0) {
                // The payload goes in the query string as URL-encoded "uid", after an encoded
                // timestamp, on the URL util.getURL(3) gives.
                StringBuffer url = new StringBuffer(util.getURL(3));
                url.append("?timestamp=").append(util.encode(util.timeStamp()));
                url.append("&uid=");
                url.append(util.encode(req_data));
                AppLog.i("sendCollectIDs startup url:" + url);
                FBHttpRequester req = new FBHttpRequester(url.toString());
                req.StartRequest(new IAdResponseListener() {
                    @Override
                    public void OnAdRequestComplete(AdResponse result) {
                        // A null result updates nothing and logs nothing.
                        if (result != null && result.isSuccess()) {
                            AppLog.i("collected id send success, update the send time.");
                            resetCollectIDTime();
                        } else if (result != null) {
                            AppLog.w("collected id send failed, result:" + result.iResult);
                        }
                    }
                });

            } else {
                AppLog.w("getCollectIDs ADID_COLLECT result empty.");
            }
        } catch (Exception excep) {
            AppLog.e("AdConfig sendCollectIDs error.", excep);
        }
    }

    /**
     * Returns true when a send was started, not when it succeeded. A send is due when no time is
     * saved or more than 24 hours have passed since the last success.
     */
    public static boolean checkSendCollectIDs() {
        //检测是否需要发送 采集ID市
        boolean shoud_send = true;
        try {
            String prev_time = readConfig(null, "ad_prev_collect_time");
            if (prev_time.length() > 0) {
                // For example a saved 1,000,000 and a current 87,400,001 give 86,400,001 ms, just
                // over 86,400,000, so the data is sent. Exactly 86,400,000 does not trigger a
                // send.
                long time_elapse = util.timeStamp() - Long.parseLong(prev_time);
                if (time_elapse > 3600 * 24 * 1000) {
                    //大于1天
                    AppLog.i("elpase :" + time_elapse + " should send id again.");
                } else {
                    shoud_send = false;
                }

            } else {
                AppLog.i("first time to send collect id.");
            }

        } catch (Exception e) {
            e.printStackTrace();
            // A saved value that Long.parseLong cannot read lands here and stops the send. It
            // keeps doing so until clearCollectIDTime() or a successful send overwrites it.
            shoud_send = false;
        }

        if (shoud_send) {
            sendCollectIDs();
        }

        return shoud_send;
    }


    /**
     * Returns the time this method first ran on the device. The first call saves the current
     * timestamp and later calls return the saved one. If the saved text cannot be parsed, it
     * returns 0.
     */
    public static long getPersistedTime() {
        long persist_time = 0l;
        try {
            String time = readConfig(null, "da_persistedTime");
            if (time.length() <= 0) {
                persist_time = util.timeStamp();
                setConfig(null, "da_persistedTime", Long.toString(persist_time));

            } else {
                persist_time = Long.parseLong(time);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return persist_time;
    }

    public static int getDpi() {
        return dpi;
    }

    public static String getAppID() {
        return appID;
    }

    public static String getAppIDMD5() {
        return appID_md5;
    }

    /**
     * Keeps appID and its MD5 together, so getAppIDMD5() is null until this is called.
     */
    public static void setAppID(String appID) {
        AdConfig.appID = appID;
        appID_md5 = Tools.getMD5(appID);
    }

    private static int delayTime;

    public static int getDelayTime() {
        return delayTime;
    }

    public static void setDelayTime(int delayTime) {
        AdConfig.delayTime = delayTime;
    }


    public static boolean isTest() {
        return isTest;
    }

    /**
     * Both values are kept in memory even when empty, but only non-empty ones are saved. The fix
     * time is updated on every call. The Context comes from AdManager, so the SDK must be set up
     * first.
     */
    public static void setLocation(String lo, String la) {
        longitude = lo;
        latitude = la;
        Context context = AdManager.getInstance().getContent();
        if (!TextUtils.isEmpty(lo)) {
            SharedPreferencedUtil.putString(context, "cn.com.mma.mobile.tracking.other", SP_KEY_GPS_LONGITUDE, lo);
        }
        if (!TextUtils.isEmpty(la)) {
            SharedPreferencedUtil.putString(context, "cn.com.mma.mobile.tracking.other", SP_KEY_GPS_LATITUDE, la);
        }
        gps_timestamp = util.timeStamp();
    }

    public static void setLocationType(int type) {
        gloatype = type;
    }

    public static int getLocationType() {
        return gloatype;
    }

    /**
     * Returns the in-memory value if present. Otherwise it reads the saved one and caches it only
     * when non-empty, so an empty result is looked up again on the next call.
     */
    public static String getLongitude() {
        if (!TextUtils.isEmpty(longitude)) {
            return longitude;
        }
        String s = SharedPreferencedUtil.getString(AdManager.getInstance().getContent(), "cn.com.mma.mobile.tracking.other", SP_KEY_GPS_LONGITUDE);
        if (!TextUtils.isEmpty(s)) {
            longitude = s;
        }
        return longitude;
    }

    public static String getLatitude() {
        if (!TextUtils.isEmpty(latitude)) {
            return latitude;
        }
        String s = SharedPreferencedUtil.getString(AdManager.getInstance().getContent(), "cn.com.mma.mobile.tracking.other", SP_KEY_GPS_LATITUDE);
        if (!TextUtils.isEmpty(s)) {
            latitude = s;
        }
        return latitude;
    }

    public static long getGpsTimeStamp() {
        return gps_timestamp;
    }

    //设置urs
    public static void setURS(String urs) {
        // An empty URS is saved as "" and never encrypted, which lets getURS() return "" without
        // decrypting.
        if (Tools.isEmpty(urs)) {
            curUrs = "";
        } else {
            //存储时候即将原字段加密
            curUrs = util.encrypt(urs);
        }
        setConfig(null, URS, curUrs);
    }


    //设置app渠道
    public static void setChannel(String appChannel) {
        // Saved as given, with no encryption, unlike the URS.
        curChannel = appChannel;
        setConfig(null, CHANNEL, curChannel);
    }

    //获取urs
    public static String getURS() {
        // Decrypts on every read, so callers always get the plain value that was passed to
        // setURS().
        if (Tools.isEmpty(curUrs)) return "";
        //获取的时候将其解密
        return util.decrypt(curUrs);
    }

    public static String getChannel() {
        return curChannel;
    }

    /**
     * Treats a missing value and an empty saved value the same, so a deliberately saved "" also
     * yields def.
     */
    public static String readConfig(Context ctx, String key, String def) {
        String v = readConfig(ctx, key);
        if (v == null || v.length() <= 0) {
            v = def;
        }
        return v;
    }

    /**
     * Never returns null. A null key, no Context or any exception all give "", which callers such
     * as checkSendCollectIDs() treat as "not set".
     */
    public static String readConfig(Context ctx, String key) {
        String v = "";
        if (key == null) {
            return v;
        }
        try {
            // A null Context means "use the SDK's Context", which is how the static helpers in
            // this class call it.
            if (ctx == null) {
                ctx = AdManager.getInstance().getContent();
            }
            if (ctx != null) {
                SharedPreferences sp = ctx.getSharedPreferences("ntesaddata", Context.MODE_PRIVATE);
                v = sp.getString(key, "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return v;
    }

    /**
     * Returns true only when commit() reports the write reached disk. A null key or value, no
     * Context or an exception all return false and write nothing.
     */
    public static boolean setConfig(Context ctx, String key, String value) {
        boolean ret = false;
        if (key == null || value == null) {
            return ret;
        }
        try {
            if (ctx == null) {
                ctx = AdManager.getInstance().getContent();
            }
            if (ctx != null) {
                SharedPreferences.Editor sp = ctx.getSharedPreferences("ntesaddata", Context.MODE_PRIVATE).edit();
                sp.putString(key, value);
                // commit() is synchronous, so a following readConfig() sees the new value.
                ret = sp.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
            ret = false;
        }
        return ret;
    }

    /**
     * Writes all pairs in one editor and a single commit, so they are stored together or not at
     * all.
     */
    public static boolean setConfigS(Context ctx, String[] keys, String[] values) {
        boolean ret = false;
        if (keys == null || values == null) {
            return ret;
        }
        // Arrays of different lengths are refused whole rather than writing the shorter prefix.
        if (keys.length != values.length) {
            return ret;
        }

        try {
            if (ctx == null) {
                ctx = AdManager.getInstance().getContent();
            }
            if (ctx != null) {
                SharedPreferences.Editor sp = ctx.getSharedPreferences("ntesaddata", Context.MODE_PRIVATE).edit();
                for (int i = 0; i < keys.length; i++) {
                    sp.putString(keys[i], values[i]);
                }
                ret = sp.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
            ret = false;
        }
        return ret;
    }

    /**
     * Returns the encoded payload, or "" if building the JSON throws. ADID_REQ carries the fullest
     * device profile, ADID_COLLECT the fields for the daily collect upload, and ADID_STATICS only
     * agent and network type. Any other number gets only the common fields set before the switch.
     */
    public static String getCollectIDs(int reqIDType) {
        String ids = "";
        // Read once here so the non-empty check below uses the same values. Each getter may also
        // restore the coordinates from preferences.
        String longitude = getLongitude();
        String latitude = getLatitude();

        try {
            JSONObject jn = new JSONObject();
            jn.put("app", getAppID());
            jn.put("urs", getURS());
            jn.put("imei", DeviceInfo.getIMEI());
            jn.put("sdkVersion", AdManager.getSDKVersion());
            String mac = DeviceInfo.getMacAddress();
            jn.put("mac", mac);
            WifiInfo wi = DeviceInfo.getWifiInfo();

            // The fields put before this switch (app, urs, imei, sdkVersion, mac) are in every
            // payload.
            switch (reqIDType) {

                case ADID_REQ:
                    jn.put("network_status", DeviceInfo.getNetWorkType());
                    jn.put("android_id", getAndroidId());
                    //传bss信息给服务器，主要是运营商相关
                    if (wi != null && wi.getBSSID() != null) {
                        jn.put("bssid", wi.getBSSID());
                    }

                    //GPS 坐标信息
                    if (longitude != null && longitude.length() > 0
                            && latitude != null && latitude.length() > 0) {
                        // Reached only when both coordinates are non-empty. Both getters return
                        // the cached values read at the top, so they match the checked ones.
                        jn.put("la", getLatitude());
                        jn.put("lo", getLongitude());
                        jn.put("gps_timestamp", gps_timestamp);
                        jn.put("loa_type", getLocationType());
                    }
                    jn.put("ua", AdManager.getInstance().getWebViewUserAgent());
                    jn.put("ip", DeviceInfo.getIp());
                    jn.put("os", "android");
                    jn.put("osv", DeviceInfo.getOSVersion());
                    jn.put("devicetype", "phone");
                    jn.put("imei_md5", CommonUtil.md5(DeviceInfo.getIMEI()));
                    jn.put("imei_sha1", Tools.getSHA1(DeviceInfo.getIMEI()));
                    jn.put("androidid_sha1", Tools.getSHA1(getAndroidId()));
                    jn.put("make", DeviceInfo.getManufacturer());
                    jn.put("model", DeviceInfo.getModel());
                    jn.put("connectiontype", DeviceInfo.getNetWorkType());
                    jn.put("carrier", DeviceInfo.getOperatorNameMT());
                    jn.put("appstoreVersion", "" + SystemUtil.getAppStoreVersion(AdManager.getInstance().getContent()));
                    jn.put("appVer", DeviceInfo.getAppVersion());
                    jn.put("appVersion", DeviceInfo.getAppVersionCode());
                    jn.put("av", Build.VERSION.SDK_INT);
                    jn.put("sysVersion", SystemUtil.getRomVersion());
                    //  增加广告ID字段(OAID)
                    jn.put("oaid", DeviceInfo.getOaid());
                    //  增加Vaid安全广告标识符
                    jn.put("vaid", DeviceInfo.getVaid());
                    jn.put("aaid", DeviceInfo.getAaid());
                    // Only when AdRomUtils.isEmui() is true is the helper set up with the app
                    // Context and its two version codes added.
                    if (AdRomUtils.isEmui()) {
                        HuaweiUtil.initHuaweiVersion(AdManager.getInstance().getContent());
                        jn.put("huaweiAgVersion", HuaweiUtil.getHwAgVersionCode());
                        jn.put("hmsCoreVersion", HuaweiUtil.getHmsCoreVersionCode());
                    }
                    jn.put("ppi", DeviceInfo.getDpi());
                    jn.put("pxratio", DeviceInfo.getDensity());
                    jn.put("netImsi", DeviceInfo.getImsi());
                    // Present only between login() and logout().
                    if (blogName != null) {
                        jn.put("blogName", blogName);
                    }
                    AdLog.log("NeteaseAdSdk", jn.toString());
                    break;
                // Built for sendCollectIDs(). It calls getPersistedTime(), which saves the current
                // time on the first call if none is stored.
                case ADID_COLLECT:
                    jn.put("android_id", getAndroidId());
                    jn.put("os", DeviceInfo.getOSName());
                    jn.put("os_ver", DeviceInfo.getOSVersion());
                    jn.put("company", DeviceInfo.getManufacturer());
                    jn.put("scr_res", AdManager.getInstance().width_screen + "x" + AdManager.getInstance().height_screen);
                    jn.put("agent_type", DeviceInfo.getAgentType());
                    //传bss信息给服务器，主要是运营商相关
                    if (wi != null && wi.getBSSID() != null) {
                        jn.put("bssid", wi.getBSSID());
                    }

                    //GPS 坐标信息
                    if (longitude != null && longitude.length() > 0
                            && latitude != null && latitude.length() > 0) {
                        jn.put("la", latitude);
                        jn.put("lo", longitude);
                        jn.put("gps_timestamp", gps_timestamp);
                        jn.put("loa_type", getLocationType());
                    }
                    jn.put("datype", "adsdk");
                    jn.put("uptime", util.timeStamp());
                    jn.put("persistedTime", getPersistedTime());

                    jn.put("appVer", DeviceInfo.getAppVersion());
                    jn.put("appVersion", DeviceInfo.getAppVersionCode());

                    jn.put("appChannel", getChannel());
                    jn.put("daid", DeviceInfo.getDASystemUUID());
                    jn.put("model", DeviceInfo.getModel());
                    jn.put("carrier", DeviceInfo.getOperatorNameMT());
                    jn.put("network_status", DeviceInfo.getNetWorkType());
                    jn.put("language", DeviceInfo.getLanguage());
                    jn.put("country", DeviceInfo.getCountry());
                    break;
                // Adds its two fields and then falls through into default, which only breaks.
                case ADID_STATICS:
                    jn.put("agent_type", DeviceInfo.getAgentType());
                    jn.put("network_status", DeviceInfo.getNetWorkType());

                default:
                    break;
            }
            String request_data = jn.toString();
            // Every request type goes through the same encoding step, so the returned string is
            // not plain JSON.
            ids = SecretJson.getPostDataEx(request_data, false);

        } catch (JSONException e) {
            e.printStackTrace();
        }


        return ids;
    }


    /**
     * Depends on AdManager already holding a Context.
     */
    public static String getAndroidId() {
        Context ctx = AdManager.getInstance().getContent();
        return DeviceInfo.getAndroidId(ctx);
    }

    public static boolean isHttpGet() {
        return httpGet;
    }

    public static void setHttpGet(boolean httpGet) {
        AdConfig.httpGet = httpGet;
    }

    public static String getMMATrackingApp() {
        return mmaTrackingApp;
    }

    public static void setMMATrackingApp(String mmaTrackingApp) {
        AdConfig.mmaTrackingApp = mmaTrackingApp;
    }
}
