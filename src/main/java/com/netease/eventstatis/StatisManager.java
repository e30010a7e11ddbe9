/*
 * Singleton enum that turns configured tracking points into DATracker events and, in debug mode,
 * also uploads a JSON copy of each point to a stats endpoint on a background pool. Registration
 * stores the DA key, loads the point table from a profile JSON and builds the upload URL;
 * openStatis enables the tracker and builds the user-agent header once; resumeStatis turns debug
 * uploads of points on and closeStatis turns them off. trackWithPointNo looks up a point, fills in
 * its values, asks the optional label proxy for a label, then reports it, while a missing table or
 * point is reported as an error event instead. All state lives in the one instance's fields and is
 * shared by every caller.
 */
package com.netease.eventstatis;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.netease.eventstatis.net.UploadConnection;
import com.netease.eventstatis.util.StatisUtil;
import com.netease.mobidroid.DATracker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public enum StatisManager {
    INSTANCE;

    private static final String TAG = "StatisManager";

    private static final String TARGET_HTTP_URL = "https://stats.example/pointValid.json";

    // 协议版本
    private static final String PROTOCOL_VERSION = "1.1.0";
    // SDK版本
    private static final String SDK_VERSION = "1.0.0";
    // 平台
    private static final String PLATFORM = "android";
    // Http协议头格式
    private static final String H_PROTOCOL_VERSION = "%s/%s/%s (%s;%s;%s) (android;%s;%s) (%s;%s)";

    private static final String ERROR_NO_DATA = "no_data";
    private static final String ERROR_NO_FIND = "no_find";

    private StatisManager() {

    }

    /**
     * Gates the debug uploads of tracked points and of error events, and the logging in buildUrl.
     */
    private boolean sDaDebug;
    private String sDAKey;
    private String sChannel;
    /**
     * Built once by openStatis and passed to every upload; uploads made before openStatis carry
     * null here.
     */
    private String sXUserAgent;
    private String sUserId;
    /**
     * 调式模式下上报给ST平台地址
     */
    private String sUrl;
    /**
     * appVersion
     */
    private String sAppVersion;

    /**
     * Handed unchanged to each UploadConnection; set only by registerSTWithAppKey.
     */
    private String sAESKey;
    /**
     * 从assets目录读取的json文件map
     */
    private Map<String, StatisPointInfo> sMap;
    /**
     * 设备ID
     */
    private String sDeviceId;
    private Context mContext;
    /**
     * 标签代理
     */
    private LabelProxy mProxy;

    /**
     * Cached pool, so each upload runs on a reused or new thread and doUpload returns without
     * waiting for the network.
     */
    private ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * Set true only by resumeStatis and false by openStatis and closeStatis; a tracked point is
     * uploaded only while this and sDaDebug are both true.
     */
    private boolean sCanTrack;

    /**
     * 获取DA调试模式的标识
     *
     * @return
     */
    public boolean isSDaDebug() {
        return sDaDebug;
    }

    public static String getSdkVersion() {
        return SDK_VERSION;
    }

    /**
     * 设定DA调试模式
     *
     * @param isDebug 是否开启调试模式；true开启；false禁用。
     */
    @SuppressWarnings("unused")
    public void setSDaDebug(boolean isDebug) {
        this.sDaDebug = isDebug;
    }

    /**
     * Android 端接入 DA 的 appKey
     *
     * @param appKey  统计DA接入的Key
     * @param channel 渠道标识，例如市场、ROM、安装包
     * @param appVersion 当前应用版本号
     * @param uuid 唯一标识
     */
    public void registerDAWithAppKey(String appKey,String appVersion, String channel, String uuid) {
        // Values are only stored here and are read when openStatis enables the tracker, so this
        // must be called first; an empty appVersion or uuid is later replaced by values read from
        // the device through StatisUtil.
        this.sDAKey = appKey;
        this.sAppVersion = appVersion;
        this.sChannel = channel;
        this.sDeviceId = uuid;
    }

    /**
     * 注册ST平台的Appkey
     *
     * @param appKey 统计ST的appKey
     * @param aesKey 数据加密的AES示密钥
     */
    public void registerSTWithAppKey(Context context, String appKey, String aesKey) throws JSONException {
        registerSTWithAppKey(context, appKey, aesKey, "StatProfile.json");
    }

    /**
     * 注册ST平台的Appkey
     *
     * @param appKey 统计ST的appKey
     * @param aesKey 数据加密的AES示密钥
     */
    public void registerSTWithAppKey(Context context, String appKey, String aesKey, String fileName) throws JSONException {
        this.sAESKey = aesKey;

        // A null context keeps any earlier application context, but the null is still passed on to
        // the profile reader.
        if (null != context) {
            this.mContext = context.getApplicationContext();
        }

        mFileName = fileName;
        // Replaces the point table; it becomes null when the profile read returns null, and a
        // malformed root object throws JSONException out of this method before sUrl is set.
        sMap = getPointData(context, fileName);
        sUrl = buildUrl(appKey);
    }

    /**
     * 创建请求URL
     *
     * @param appKey 创建上报地址
     * @return 返回构建好的URL
     */
    private String buildUrl(String appKey) {
        StringBuilder builder = new StringBuilder(TARGET_HTTP_URL);
        // With an empty key the base URL is returned without a query string; for key "ab c" the
        // result ends in ?key=ab+c, since the pair is form-encoded in UTF-8.
        if (TextUtils.isEmpty(appKey)) {
            if (sDaDebug) {
                Log.d(TAG, "error,ST平台appkey = " + appKey);
            }
        } else {
            List<NameValuePair> list = new ArrayList<>();
            list.add(new BasicNameValuePair("key", appKey));
            builder.append('?').append(URLEncodedUtils.format(list, "utf-8"));
        }
        return builder.toString();
    }

    private String mFileName;

    /**
     * 设置标签代理，在存在异化标签情况下有用
     *
     * @param proxy 需要用户继承
     */
    public void setLabelProxy(LabelProxy proxy) {
        this.mProxy = proxy;
    }

    /**
     * 开启统计平台
     *
     * @param activity
     */
    public void openStatis(Activity activity) {
        // DA-SDK进行数据采集
        DATracker.enableTracker(activity, sDAKey, getAppVersion(activity), sChannel);
        // After opening, debug uploads of tracked points stay off until resumeStatis is called.
        sCanTrack = false;

        // The header is computed only on the first open; later opens reuse it even if the channel
        // has changed since.
        if (sXUserAgent == null) {
            sXUserAgent = getXUserAgent(activity);
        }
    }

    public void loginUser(String uniqueId) {
        try {
            // An empty or null id is stored before the tracker call, while a non-empty id is
            // stored only after the call returns, so an exception thrown by the tracker, which is
            // swallowed, leaves the previous id in place.
            if (TextUtils.isEmpty(uniqueId)) {
                sUserId = "";
                DATracker.getInstance().loginUser("");
            } else {
                DATracker.getInstance().loginUser(uniqueId);
                sUserId = uniqueId;
            }
        } catch (Exception e) {
        }
    }

    public void logoutUser() {
        DATracker.getInstance().logoutUser();
    }

    /**
     * 继续向DA平台发送上报信息
     */
    public void resumeStatis() {
        DATracker.getInstance().resume();
        sCanTrack = true;
    }

    /**
     * 结束向DA和ST平台发送上报信息
     */
    public void closeStatis() {
        sCanTrack = false;
        DATracker.getInstance().close();
    }

    @Deprecated
    public void openCampaign() {
        DATracker.getInstance().enableCampaign();
    }

    /**
     * 通过埋点Id获取埋点事件，上报给ST、DA平台
     *
     * @param pointNo 传入的埋点Id，eg："a-001"
     * @param values  相对应的key集合的value值集合
     */
    public void trackWithPointNo(String pointNo, String... values) {
        // A missing or empty table reports an error event in place of the point.
        if (null == sMap || sMap.size() == 0) {
            log("trackEventPoint failed by " + (null == sMap ? "sMap is null" : "sMap is empty"));
            sendNoDataToDA(DATracker.getInstance());
            return;
        }

        StatisPointInfo info = sMap.get(pointNo);
        if (info == null) {
            log("sendStatisPointToPlatform failed by info is null");
            sendNoFindToDA(DATracker.getInstance());
            return;
        }

        // The looked-up entry is shared, so these values stay on it until the next call for the
        // same point.
        info.setValues(values);
        String label = "";
        Map<String, String> keyValues = info.getKeyValues();
        if (mProxy != null) {
            label = mProxy.getLabel(keyValues);
        }

        if (sDaDebug && sCanTrack) {
            sendStatisPointToPlatform(info, label, values);
        }
        // Without key/value pairs, for example when no keys are configured or the value count
        // differs, the three-argument trackEvent is used.
        if (keyValues == null || keyValues.isEmpty()) {
            DATracker.getInstance().trackEvent(info.eventId, info.category, label);
        } else {
            DATracker.getInstance().trackEvent(info.eventId, info.category, label, keyValues);
        }
    }
    /**
     * 通过埋点Id获取埋点事件，上报给ST、DA平台
     *
     * @param pointNo 传入的埋点Id，eg："a-001"
     * @param values  相对应的key集合的value值集合
     */
    public void trackWithPointNo(DATracker tracker,String pointNo, String... values) {
        // Unlike the other overload, a null tracker also ends here, and sendNoDataToDA then
        // reports nothing because it checks for null.
        if (null == sMap || sMap.size() == 0 || tracker==null) {
            log("trackEventPoint failed by " + (null == sMap ? "sMap is null" : tracker == null ? "tracker is null" : "sMap is empty"));
            sendNoDataToDA(tracker);
            return;
        }

        StatisPointInfo info = sMap.get(pointNo);
        if (info == null) {
            log("sendStatisPointToPlatform failed by info == null!");
            sendNoFindToDA(tracker);
            return;
        }

        info.setValues(values);
        String label = "";
        Map<String, String> keyValues = info.getKeyValues();
        if (mProxy != null) {
            label = mProxy.getLabel(keyValues);
        }

        if (sDaDebug && sCanTrack) {
            sendStatisPointToPlatform(info, label, values);
        }
        if (keyValues == null || keyValues.isEmpty()) {
            tracker.trackEvent(info.eventId, info.category, label);
        } else {
            tracker.trackEvent(info.eventId, info.category, label, keyValues);
        }
    }

    /**
     * Builds an error event carrying the current user id, with the given reason as its label; it
     * is not stored in the table.
     */
    private StatisPointInfo createErrorPoint(String label) {
        StatisPointInfo info = new StatisPointInfo();
        info.eventId = "z-8888";
        info.userId = sUserId;
        info.category = "error";
        info.label = label;
        return info;
    }

    private void sendNoDataToDA(DATracker tracker) {
        if (tracker != null) {
            StatisPointInfo info = createErrorPoint(ERROR_NO_DATA);
            tracker.trackEvent(info.eventId, info.category, info.label);
            // The error point is uploaded in debug mode whatever sCanTrack holds, unlike tracked
            // points.
            if (sDaDebug) {
                doUpload(info);
            }
            log("sendNoDataToDA");
        }
    }

    private void sendNoFindToDA(DATracker tracker) {
        if (tracker != null) {
            StatisPointInfo info = createErrorPoint(ERROR_NO_FIND);
            tracker.trackEvent(info.eventId, info.category, info.label);
            if (sDaDebug) {
                doUpload(info);
            }
            log("sendNoFindToDA");
        }
    }

    /**
     * 调式模式向ST平台发送上报信息
     *
     * @param info   从assets目录读取的json文件map封装的类对象实例
     * @param values 相对应的key集合的value值集合
     */
    private void sendStatisPointToPlatform(StatisPointInfo info, String label, String... values) {
        // For a point with keys [a,b] and one value, the lengths 2 and 1 differ and nothing is
        // uploaded, though trackWithPointNo still reports to DA without key values; a point with
        // no keys is uploaded for any value count.
        if (info.keys != null && info.keys.length != values.length) {
            log("sendStatisPointToPlatform failed," +
                    "info.keys.length = " + info.keys.length +
                    ",params.length = " + values.length +
                    ",it must be same value." +
                    ",info = " + info.toString() +
                    ",params = " + Arrays.toString(values));
            return;
        }

        // The proxy's label, which is empty when there is no proxy, overwrites the configured
        // label on the shared entry.
        info.label = label;
        info.userId = sUserId;
        doUpload(info);
    }


    private void doUpload(StatisPointInfo info) {
        if (info != null) {
            try {
                // toJsonString runs on the calling thread, so its JSONException is caught here,
                // while the connection itself runs on the pool.
                executor.execute(new UploadConnection(sUrl, info.getEventId(), info.toJsonString(), sAESKey, sXUserAgent));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * http请求时配置请求头前的准备工作
     *
     * @param context
     * @return
     */
    private String getXUserAgent(Context context) {
        // Fills the ten placeholders in order: platform, versionName.versionCode, protocol
        // version, device id, model, resolution, OS version, package name, language and channel.
        return String.format(H_PROTOCOL_VERSION,
                PLATFORM,
                StatisUtil.getAppVersionName(context) + "." + StatisUtil.getApplicationVersionCode(context),
                PROTOCOL_VERSION,
                getDeviceId(context),
                StatisUtil.getMobileName(),
                StatisUtil.getResolution(context),
                StatisUtil.getOSVersion(),
                context.getPackageName(),
                StatisUtil.getLocalLanguage(),
                sChannel
        );
    }

    /**
     * 读取json文件，封装成javas对象
     *
     * @param context 上下文对象
     * @return json文件map封装的类对象实例
     */
    private Map<String, StatisPointInfo> getPointData(Context context, String fileName) throws JSONException {
        // Each top-level key of the profile becomes a point id mapped to its parsed entry; an
        // entry that fails to parse is logged and skipped, and a null profile yields null, which
        // trackWithPointNo treats like an empty table.
        String result = StatisUtil.getProfile(context, fileName);
        Map<String, StatisPointInfo> map = null;
        if (result != null) {
            JSONObject root = new JSONObject(result);

            map = new HashMap<>();

            Iterator<String> iterator = root.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                try {
                    JSONObject obj = root.getJSONObject(key);
                    map.put(key, StatisPointInfo.fromJson(obj));
                } catch (Exception e) {
                    log("getPointData exception : " + e.getMessage());
                }
            }
        }
        return map;
    }

    private String getAppVersion(Context context) {
        // Reads the version name from the package only when none was registered, then keeps it for
        // later calls.
        if (TextUtils.isEmpty(sAppVersion)) {
            sAppVersion = StatisUtil.getAppVersionName(context);
        }
        return sAppVersion;
    }

    private String getDeviceId(Context context) {
        // Asks StatisUtil for a device id only when none was registered, then keeps it for later
        // calls.
        if (TextUtils.isEmpty(sDeviceId)) {
            sDeviceId = StatisUtil.getDeviceID(context);
        }
        return sDeviceId;
    }

    /**
     * Log
     */
    private void log(String msg) {
        StatisUtil.log(msg);
    }

}
