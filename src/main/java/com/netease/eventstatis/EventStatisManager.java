/*
 * Puts two analytics trackers and an action-log service behind one static facade, so each setting,
 * user property and event reaches both trackers or the one a point selects. The code calls them
 * the group tracker and the shadow tracker. Registration calls store keys, channel and device id
 * in static fields and load a JSON profile that maps point codes to point info; openStatis then
 * starts both trackers from those values. trackWithPointNo looks up a code in that map and merges
 * up to four recent earlier events into its key-values. In debug it also posts the point to a
 * validation URL, then routes it by bit flags to a tracker, the action log, or both. All state
 * lives in static fields shared by every caller.
 */
package com.netease.eventstatis;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebView;

import com.netease.eventstatis.database.ActionLog;
import com.netease.eventstatis.net.UploadConnection;
import com.netease.eventstatis.util.StatisUtil;
import com.cydanex.mobidroid.DATracker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class EventStatisManager {
    private static final String SDK_VERSION = "3.3.0";
    public static final String ERROR_CODE_CODE_NO_EXIST = "-2";
    public static final String ERROR_CODE_MAP_NO_EXIST = "-1";
    private static final String ERROR_NO_DATA = "no_data";
    private static final String ERROR_NO_FIND = "no_find";
    public static final int SHOW_UP_WEB_TARGET_DEFAULT = 1;
    public static final int SHOW_UP_WEB_TARGET_HB = 2;
    public static final int UPLOAD_TARGET_AS = 2;
    public static final int UPLOAD_TARGET_DA = 1;
    private static String sAppVersion;
    private static String sDAKey;
    private static String sAESKey;
    private static String sChannel;
    private static String sDeviceId;
    private static String sOsVersion;
    private static String sXUserAgent;
    /**
     * Maps point codes to point info parsed from the profile. getPointData() reloads it whenever
     * it is null or empty, and each tracking call writes values, user id and label into the entry
     * it uses.
     */
    private static Map<String, StatisPointInfo> sMap;
    private static String sUrl;
    private static String sUserId;
    private static LabelProxy mProxy;
    private static String mFileName;
    private static Context mContext;
    /**
     * Set true by openStatis or resumeStatis only on API 14 or higher. The validation upload in
     * trackWithPointNo needs both this flag and sDaDebug.
     */
    private static boolean sCanTrack;
    private static boolean sDaDebug;
    /**
     * When true, each tracked point carries the ids of up to four earlier events from the last
     * hour and is then added to that history.
     */
    private static boolean sNeedLastCode = true;
    private static boolean sNeedUserType = true;
	/**
	 * Holds the id last accepted by loginUser. Passing the same id again makes loginUser return
	 * before touching either tracker or the user-type properties.
	 */
	private static String daUserId;
	/**
	 * Applied to both trackers when openStatis runs, so a size set earlier still takes effect;
	 * setFlushBulkSize also pushes it to trackers that already exist.
	 */
	private static int sFlushSize = EventStatisManager.DEFAULT_SHADOW_FLUSH_SIZE;

    private static final String PROTOCOL_VERSION = "1.1.0";
    // 1.定义ST平台地址
    private static final String TARGET_HTTP_URL = "https://points.example/pointValid.json";
    // 2.定义header
    private static final String H_PROTOCOL_VERSION = "%s/%s/%s (%s;%s;%s) (android;%s;%s) (%s;%s)";
    // 5.定义platform
    private static final String PLATFORM = "android";
    // 7.默认配置文件
    private static final String DEFAULT_STATISC_FILE_NAME = "StatProfile.json";
    private static ExecutorService executor = Executors.newCachedThreadPool();
    private static String mPlatfrom = PLATFORM;
    /**
     * Kept oldest at the head and newest at the tail. addPreviousEvent trims it back to four
     * entries, and putPreviousEvent polls stale ones from the head.
     */
    private static LinkedList<PreviousEvent> mPreEventList = new LinkedList<PreviousEvent>(); // 保存一小时内最后四次点击事件信息
    private static final int PREVIOUS_EVENT_NUM_LIMIT = 4; // 最多保存4次事件
    private static final int DEFAULT_SHADOW_FLUSH_SIZE = 100;
    /**
     * 上一次事件间隔1小时内
     */
    private static final int PREVIOUS_EVENT_MAX_INTERVAL = 1 * 3600 * 1000; // 1小时

    public static boolean isSDaDebug() {
    	return sDaDebug;
    }
    
    /**
     * Turning the feature off also empties the history, so re-enabling it starts with no earlier
     * events.
     */
    public static void setsNeedLastCode(boolean needLastCode) {
        sNeedLastCode = needLastCode;
        
        if (!sNeedLastCode) {
            mPreEventList.clear();
        }
    }
    
    public static String getSdkVersion(){
    	
    	return SDK_VERSION;
    }
    
    private static DATracker getShadowTracker(){
    	return DATracker.getInstance();
    }

	/**
	 * openStatis and initShadowStatis read sDaDebug again, so the flag should be set before
	 * openStatis for both trackers to start in the chosen mode. Here it drives the group tracker's
	 * logging and the shadow tracker's auto-track.
	 */
	public static void setSDaDebug(boolean isdaDebug) {
		sDaDebug = isdaDebug;
		
		// set the group tracker debug.
		com.netease.mobidroid.DATracker tracker = com.netease.mobidroid.DATracker.getInstance();
		if(tracker != null){
			tracker.enableLog(EventStatisManager.sDaDebug);
		}
		
		// set the shadow tracker debug.
		DATracker shadowTracker = DATracker.getInstance();
		if(shadowTracker != null){
			shadowTracker.setAutoTrack(EventStatisManager.sDaDebug);
		}
	}

	public static void enableRemoteDebug(boolean enable){
		com.netease.mobidroid.DATracker.getInstance().enableRemoteDebug(enable);
		getShadowTracker().setDebugLogging(enable);
	}

	public static void startRemoteDebug(Intent data){
		com.netease.mobidroid.DATracker.getInstance().startRemoteDebug(data);
		getShadowTracker().handleRemoteDebugIntent(data);
	}

	public static void enableLog(boolean autoTrack){
		com.netease.mobidroid.DATracker.getInstance().enableLog(autoTrack);
		getShadowTracker().setAutoTrack(autoTrack);
	}

	public static void enablePageTrack(boolean enable){
		com.netease.mobidroid.DATracker.getInstance().enablePageTrack(enable);
	}

	/**
	 * Stores the size first so that a later openStatis reuses it, then forwards it to whichever
	 * trackers are already available.
	 */
	public static void setFlushBulkSize(int size){
		sFlushSize = size;
		if(com.netease.mobidroid.DATracker.getInstance() != null){
			com.netease.mobidroid.DATracker.getInstance().setFlushBulkSize(size);
		}

		DATracker tracker = DATracker.getInstance();
		if(tracker != null){
			tracker.setFlushCount(size);
		}
	}

	public void setFlushInterval(long delay){
		if(com.netease.mobidroid.DATracker.getInstance() != null){
			com.netease.mobidroid.DATracker.getInstance().setFlushInterval(delay);
		}

		DATracker tracker = DATracker.getInstance();
		if(tracker != null){
			tracker.setFlushInterval(delay);
		}
	}

    public static void setNeedUserType(boolean needUserType) {
        sNeedUserType = needUserType;
    }

    /**
     * Only stores the values. openStatis reads the key and channel, so this must run first. A
     * non-empty device id here also makes getDeviceId(Context) skip its file lookup.
     */
    public static void registerDAWithAppKey(String appKey, String appVersion, String channel, String deviceID){
        sDAKey = appKey;
        sAppVersion = appVersion;
        sChannel = channel;
        sDeviceId = deviceID;
    }

    public static void registerSTWithAppKey(Context context, String appKey, String aesKey) throws JSONException {
        registerSTWithAppKey(context, appKey, aesKey, DEFAULT_STATISC_FILE_NAME);
    }

    /**
     * Keeps the application context and file name so getPointData() can parse the profile again
     * later. A malformed profile throws JSONException from here. The default file is used when
     * fileName is empty.
     */
    public static void registerSTWithAppKey(Context context, String appKey,
                                            String aesKey,
                                            String fileName) throws JSONException {
        sAESKey = aesKey;
        if(context != null){
            mContext = context.getApplicationContext();
        }
        mFileName = fileName;
        sMap = getPointData(context, fileName);
        sUrl = buildUrl(appKey);
    }

    /**
     * 注册ActionLog服务
     */
    public static void registerActionServerWithAppId(Context context, String appId, String appSecret, String deviceId, String channelId, boolean debug) {
        // When deviceId is null, the id comes from getDeviceId(Context), which caches it in
        // sDeviceId. A JSONException is only printed, and init still runs with whatever fields
        // were put before it.
        JSONObject info = new JSONObject();
        try {
            info.put("clientPlatform", PLATFORM);
            info.put("channelId", channelId);
            info.put("appId", appId);
            String newDeviceId = (deviceId == null) ? getDeviceId(context) : deviceId;
            info.put("deviceId", newDeviceId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ActionLogManager.INSTANCE.init(context, debug, appId, appSecret, info);
    }

    public static void changeUploadActionLogBehavior(int uploadTarget, int action) {
        ActionLogManager.INSTANCE.changedUploadBehavior(uploadTarget, action);
    }

    public static void quit() {
        ActionLogManager.INSTANCE.quit();
    }


    /**
     * With a non-empty key the result is the validation URL plus a form-encoded query. For
     * example, key "a b" yields "?key=a+b". An empty key leaves the bare URL.
     */
    private static String buildUrl(final String key){
        StringBuilder sb = new StringBuilder(TARGET_HTTP_URL);

        if(TextUtils.isEmpty(key)){
            if(sDaDebug){
                log("error,ST平台appkey = "+key);
            }
        }else{
            List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
            params.add(new BasicNameValuePair("key", key));
            sb.append('?').append(URLEncodedUtils.format(params, "utf-8"));
        }
        return sb.toString();
    }

	public static void openStatis(Context ctx) {
        com.netease.mobidroid.DATracker tracker;
        // Uses sDAKey and sChannel from registerDAWithAppKey. The app version falls back to the
        // installed version name when none was registered.
        com.netease.mobidroid.DATracker.enableTracker(ctx, sDAKey, getAppVersion(ctx), sChannel);
        tracker = com.netease.mobidroid.DATracker.getInstance();
        tracker.setDebugMode(sDaDebug);
        tracker.setAutoUploadOn(true);
        tracker.setFlushBulkSize(sFlushSize);

        DATracker.initWithDefaultClient(ctx, sDAKey, getAppVersion(ctx), sChannel);
        initShadowStatis();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            sCanTrack = true;
        } else {
            sCanTrack = false;
        }
        // The user agent is built once and then reused for every upload, so setPlatform only
        // affects it if called before the first openStatis.
        if (sXUserAgent == null) {
            sXUserAgent = getXUserAgent(ctx);
        }
	}

    /**
     * Re-applies the stored debug flag and flush size to the shadow tracker after it is created,
     * with its own logging turned off.
     */
    private static void initShadowStatis() {
        DATracker tracker = DATracker.getInstance();
        tracker.setLogEnabled(false);
        tracker.setAutoTrack(sDaDebug);
        tracker.setTrackingEnabled(true);
        tracker.setFlushCount(sFlushSize);
    }

	/**
	 * A null or empty map is ignored. Super properties go only to the group tracker.
	 */
	public static void registerGlobalProperties(Map<String, String> account) {
        if (isMapValid(account)) {
            com.netease.mobidroid.DATracker.getInstance().registerSuperProperties(account);
        }
	}

	public static void registerGlobalPropertiesOnce(Map<String, String> account) {
        if (isMapValid(account)) {
        	com.netease.mobidroid.DATracker.getInstance().registerSuperPropertiesOnce(account);
        }
		
	}

	/**
	 * Skips null or empty maps, and writes the same map to each tracker that is available.
	 */
	public static void setUserProperty(Map<String, String> account) {
        if (isMapValid(account)) {
            // group tracker
            com.netease.mobidroid.DATracker tracker = com.netease.mobidroid.DATracker.getInstance();
            if(tracker != null){
            	tracker.getPeople().set(account);
            }

            // shadow tracker
            DATracker shadowTracker = getShadowTracker();   
            if(shadowTracker != null){
            	shadowTracker.getPeople().setUserProperties(account);
            }
        }
	}
    /**
     * Both key and value must be non-empty, or nothing is sent to either tracker.
     */
    public static void setUserProperty(String key, String value) {
        //判断key和value的合法性
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            return;
        }
        // group tracker
        com.netease.mobidroid.DATracker tracker = com.netease.mobidroid.DATracker.getInstance();
        if(tracker != null){
            tracker.getPeople().set(key, value);
        }

        // shadow tracker
        DATracker shadowTracker = getShadowTracker();
        if(shadowTracker != null){
            shadowTracker.getPeople().setUserProperty(key, value);
        }
    }

	public static void setUserPropertyOnce(Map<String, String> account) {
        if (isMapValid(account)) {
            // group tracker
            com.netease.mobidroid.DATracker tracker = com.netease.mobidroid.DATracker.getInstance();
            if(tracker != null){
            	tracker.getPeople().setOnce(account);
            }
            
            // shadow tracker
            DATracker shadowTracker = getShadowTracker();   
            if(shadowTracker != null){
            	shadowTracker.getPeople().setUserProperties(account);
            }
        }
	}
	
	public static void loginUser(String userId) {
        loginUser(userId, UserType.UNKONWN);
	}

    public static void setCustomId(String customId) {
        if (!TextUtils.isEmpty(customId)) {
            // If a tracker lacks the method at run time, the error is printed and the call ends.
            // When the group call fails, the shadow call is never reached.
            try {
                // group tracker
                com.netease.mobidroid.DATracker.getInstance().setCustomId(customId);
                // shadow tracker
                getShadowTracker().setUserIdentity(customId);
            } catch (NoSuchMethodError e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only the user agent built in openStatis reads this value. Empty input keeps the current
     * platform.
     */
    public static void setPlatform(String platform) {
        if (!TextUtils.isEmpty(platform)) {
            mPlatfrom = platform;
        }
    }

    public static void loginUser(String userId, UserType kind) {
        loginUser(userId, Integer.toString(kind.getTypeValue()), kind.getUserTypeDesc());
    }

    public static void loginUser(String userId, String userType,
                                 String userTypeDesc) {
		// A null or empty id becomes "", which still differs from the initial null daUserId, so
		// the first such call goes through.
		if(TextUtils.isEmpty(userId)){
			userId = "";
		}

		if(userId.equals(daUserId)){
			return;
		}

		// The same id also becomes the user id sent with validation posts and action logs.
		daUserId = userId;
        sUserId = userId;
        
        // group tracker
        com.netease.mobidroid.DATracker tracker = com.netease.mobidroid.DATracker.getInstance();
        if(tracker != null){
        	tracker.loginUser(daUserId);
        }
		
		// shadow tracker
        DATracker shadowTracker = getShadowTracker();   
        if(shadowTracker != null){
        	shadowTracker.setAccountName(daUserId);
        }

        // 同时设置User类型
        if (sNeedUserType) {
            Map<String, String> properties = new HashMap<String, String>();
            properties.put("UserType", userType);
            properties.put("UserTypeDesc", userTypeDesc);
            setUserProperty(properties);
        }
    }

    /**
     * Changes only the id used by validation posts and action logs; neither tracker is informed.
     */
    public static void setStUserId(String stUserId) {
        sUserId = stUserId;
    }

	public static void logoutUser() {
		// group tracker
		com.netease.mobidroid.DATracker.getInstance().logoutUser();
		
		// shadow tracker
		getShadowTracker().reset();
	}

	public static void resumeStatis() {
		// Below API 14 nothing happens, and sCanTrack keeps its current value.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			com.netease.mobidroid.DATracker.getInstance().resume();
			
			// shadow tracker
			getShadowTracker().onResume();

			sCanTrack = true;
		}
	}

	public static void closeStatis() {
		// Acts only on devices below API 14; on newer ones both trackers and sCanTrack are left as
		// they are.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			sCanTrack = false;
			 
			// group tracker
			com.netease.mobidroid.DATracker.getInstance().close();

			// shadow tracker
			getShadowTracker().onClose();
		}
	}

    public static void uploadStatis() {
        // group tracker
        com.netease.mobidroid.DATracker.getInstance().upload();

        // shadow tracker
        getShadowTracker().flush();
	}
    
    public static void openCampaign() {
    	com.netease.mobidroid.DATracker.getInstance().enableCampaign();
    }

    public static void setLabelProxy(LabelProxy labelProxy) {
        mProxy = labelProxy;
    }

    public static void showUpWebView(WebView webView, boolean exceptAndroid,
                                     JSONObject properties,
                                     int showupTarget) {

        // The targets are bit flags. A value of 2 reaches only the group tracker, 1 only the
        // shadow tracker, and 3 both.
        if((showupTarget & SHOW_UP_WEB_TARGET_HB) == SHOW_UP_WEB_TARGET_HB){
            // group tracker
            com.netease.mobidroid.DATracker tracker = com.netease.mobidroid.DATracker.getInstance();
            if(tracker != null){
            	tracker.showUpWebView(webView, exceptAndroid, properties);
            }
        }

        if((showupTarget & SHOW_UP_WEB_TARGET_DEFAULT) == SHOW_UP_WEB_TARGET_DEFAULT){
            // shadow tracker
            DATracker shadowTracker = getShadowTracker();
            if(shadowTracker != null){
            	shadowTracker.bindWebView(webView, exceptAndroid, properties);
            }
        }
    }

    /**
     * 这个接口返回的是group tracker的device id
     */
    public static String getDeviceId(){
        
        com.netease.mobidroid.DATracker tracker = com.netease.mobidroid.DATracker.getInstance();
        return null != tracker ? tracker.getDeviceId() : "";
    }

	public static String trackWithPointNo(String code, String... values) {
        // Options value 1 sends the point only to a tracker, not to the action log.
        return trackWithPointNo(code, 1, values);
	}

    /**
     * @param options DATracker : 1, ActionLog : 2
     */
    public static String trackWithPointNo(String code, int options, String... values) {

        return trackWithPointNo(com.netease.mobidroid.DATracker.getInstance(), code, options, values);
    }

    private static ActionLog createActionLog(String eventId, String category, Map<String, String> kv) {
        // Stamps the current time, the stored user id, the OS version and the registered app
        // version. The attributes are a JSON string of kv and are left unset when kv is null or
        // empty.
        ActionLog ac = new ActionLog();
        ac.setTime(System.currentTimeMillis())
                .setEventId(eventId)
                .setCategory(category)
                .setUserId(sUserId)
                .setOsVersion(getOsVersion())
                .setClientVersion(sAppVersion);
        if (kv != null && !kv.isEmpty()) {
            JSONObject attr = new JSONObject();
            for (String key : kv.keySet()) {
                Object val = kv.get(key);
                try {
                    attr.put(key, val);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            ac.setAttributes(attr.toString());
        }
        return ac;
    }

	public static String trackWithPointNo(String code, Map kv) {
		// Failures here return "" rather than the -1 or -2 codes that the varargs overload gives.
		String ret = "";
		Map<String, StatisPointInfo> map = getPointData();
		if (checkParamsInvalid(map)) {
            return ret;
        }

		StatisPointInfo info = map.get(code);
		if (checkPointInvalid(code, info)) {
            return ret;
        }
        String[] values = null;

       
        String[] labels = info.keys;
        // With no map, an empty map or no declared keys, the point is tracked with no values.
        if (kv == null || kv.isEmpty() || labels == null) {
            return trackWithPointNo(code);
        }

        // Values are ordered by the point's declared keys, with missing ones sent as "". For
        // example, keys [a,b] and kv {b=2} give ["", "2"].
        values = new String[labels.length];
        for (int i = 0; i < labels.length; i++) {
            String label = labels[i];
            Object value = kv.get(label);
            String strvalue = (value == null) ? "" :value.toString();
            values[i] = strvalue;
        }
        return trackWithPointNo(code, values);
	}

    private static boolean checkParamsInvalid(Map kv) {
        if (kv == null || kv.size() == 0) {
            log("trackEventPoint failed by " + ((kv == null) ? "map is null" : "map is empty"));
            return true;
        }
        return false;
    }

    private static boolean checkPointInvalid(String code, StatisPointInfo info) {
        if (info == null) {
            log("sendStatisPointToPlatform failed by info == null,code = " + code);
            return true;
        }

        return false;
    }

	public static void trackTimer(String code) {
		trackTimer(code, TimeUnit.MILLISECONDS);
	}

	public static void trackTimer(String code, TimeUnit timeUnit) {

		// checking check info
		Map<String, StatisPointInfo> pointMap = getPointData();
		if(pointMap == null){
			return;
		}
		StatisPointInfo info = pointMap.get(code);
		if(info == null){
			log("trackTimer failed by info == null,code = " + code);
			return;
		}
		
		if(info.reqHb){
			// group tracker
			com.netease.mobidroid.DATracker tracker = com.netease.mobidroid.DATracker.getInstance();
			if(tracker != null){
				tracker.trackTimer(code, timeUnit);
			}
		} else{
			// shadow tracker
			DATracker tracker = getShadowTracker();
			if(tracker != null){
				tracker.trackEventDuration(code, timeUnit);
			}
		}
	}

    public static void clearTimedEvents() {
        // group tracker
        com.netease.mobidroid.DATracker tracker = com.netease.mobidroid.DATracker.getInstance();
        if (tracker != null) {
            tracker.clearTimedEvents();
        }

        // shadow tracker
        DATracker shadowTracker = getShadowTracker();
        if (shadowTracker != null) {
            shadowTracker.endSession();
        }
    }
    
	public static String trackWithPointNo(com.netease.mobidroid.DATracker tracker, 
			String code, String... values) {
        return trackWithPointNo(tracker, code, 1, values);
	}

    /**
     *  WARNING：使用此接口详情看[EventStatisManager.trackWithPointNo(com.netease.mobidroid.DATracker,
     *  					String code, int trackTarget, String... values)]
     */
    public static String trackWithPointNo(com.netease.mobidroid.DATracker tracker,
                                          String code, int options, String... values) {
        // Returns "-1" when no point map can be loaded and "-2" when the code is unknown.
        // Otherwise it returns the JSON posted for validation, which happens only when sDaDebug
        // and sCanTrack are both true, and "" in all other cases.
        String rev = "";
        Map<String, StatisPointInfo> pointMap = getPointData();
        if (checkParamsInvalid(pointMap)) {
            return ERROR_CODE_MAP_NO_EXIST;
        }

        StatisPointInfo info = pointMap.get(code);
        if (checkPointInvalid(code, info)) {
            return ERROR_CODE_CODE_NO_EXIST;
        }

        // The values are written into the shared map entry, so the key-values read next reflect
        // this call.
        info.setValues(values);
        Map<String, String> keysMap = info.getKeyValues();
        String label = "";
        if (mProxy != null) {
            label = mProxy.getLabel(keysMap);
        }
        // 计算前几次事件
        String lastCode = null;
        Map<String, String> lastCodeMap = null;
        long currentTime = System.currentTimeMillis();
        
        if (sNeedLastCode) {
            try {
                // With an empty history nothing is merged, but the current event is still recorded
                // below.
                if (!mPreEventList.isEmpty()) {
                    lastCodeMap = putPreviousEvent(currentTime);
                    
                    lastCode = lastCodeMap.toString();
                    // An empty key-value result is replaced by a new map built here before the
                    // history keys are merged into it.
                    if (keysMap.isEmpty()) {
                        keysMap = new HashMap<String, String>();
                    }

                    // 前4次事件的相关信息合并到事件的key-values中
                    keysMap.putAll(lastCodeMap);

                }
                
                // 把当前事件code和触发时间都保存下来
                addPreviousEvent(info.eventId, currentTime);
            } catch (NullPointerException e) {
                log("PreEvent exception " + e.getMessage());
            } catch (IndexOutOfBoundsException e) {
                log("PreEvent exception " + e.getMessage());
            }
        }


        if (sDaDebug && sCanTrack) {
            // The history is passed as its map's toString(), or as "" when there was no history.
            rev = sendStatisPointToPlatform(info, label, (lastCodeMap == null) ? "" : lastCode, values);
        }
        
        if (sDaDebug) {
            log("keysMap = " + keysMap);
        }

        // DATracker 集成
        if((options & 1) == 1){
            boolean isValidMap = isMapValid(keysMap);

            if(info.reqHb){
                if(tracker != null){
                    // The group tracker gets the key-values only when the map is non-empty; the
                    // shadow tracker always receives the map as it is.
                    if(isValidMap) {
                        tracker.trackEvent(info.eventId, info.category, label, keysMap);
                    }else {
                        tracker.trackEvent(info.eventId, info.category, label);
                    }
                }
            } else{
                DATracker dtracker = getShadowTracker();
                if (dtracker != null) {
                    dtracker.trackEventWithLabel(info.eventId, info.category, label, keysMap);
                }
            }
        }

        // ActionLog 集成
        if ((options & 2) == 2) {
            ActionLog ac = createActionLog(info.eventId, info.category, keysMap);
            ActionLogManager.INSTANCE.addActionLog(ac);
        }

        return rev;
	}

    private static void addPreviousEvent(String code, long currentTime) {
        PreviousEvent event = new PreviousEvent(code, currentTime);
        mPreEventList.add(event);

        // Adding then trimming keeps at most four entries, dropping the oldest at the head.
        if (mPreEventList.size() > PREVIOUS_EVENT_NUM_LIMIT) {
            mPreEventList.removeFirst();
        }
    }

    /**
     * Builds the history keys by walking from the newest entry back, and stops at the first one
     * older than an hour.
     */
    private static Map<String, String> putPreviousEvent(long currentTime) {
        int listSize = mPreEventList.size();
        int lastIndex = listSize - 1;
        Map<String, String> lastCodeMap = new HashMap<String, String>();

        // Iterate from the latest one
        PreviousEvent evt = null;
        int i = lastIndex;
        for (; i >= 0; i--) {
            evt = mPreEventList.get(i);

            if ((currentTime - evt.getEventTime()) <= PREVIOUS_EVENT_MAX_INTERVAL) {
                // 按需添加最后的ABCD事件
                String lastString = null;
                // The distance from the newest entry picks the key. Distance 0 gives 1ste plus its
                // time as 1stt, 1 gives 2nde, 2 gives 3rde, and 3 gives 4the. For example, four
                // fresh entries produce five keys.
                switch (lastIndex - i) {
                    case 1:
                        lastString = "2nde";
                        break;
                    case 2:
                        lastString = "3rde";
                        break;
                    case 3:
                        lastString = "4the";
                        break;
                    default:
                        // 最近一次事件额外记录其触发时间
                        lastCodeMap.put("1stt", String.valueOf(evt.getEventTime()));
                        lastString = "1ste";
                        break;
                }
                lastCodeMap.put(lastString, evt.getEventId());

            } else {
                // 遇到超时的事件即停止，之后从表头移除较早的记录
                break;
            }
        }

        // The walk stops at the index of the expired entry, and that many entries are polled from
        // the head. For example, with four entries and index 1 expired, entries 3 and 2 become
        // 1ste and 2nde, and one entry is polled. When nothing expired, i is -1 and nothing is
        // removed.
        for (; i > 0; i--) {
            mPreEventList.poll();
        }
        return lastCodeMap;
    }

    private static boolean isMapValid(Map map) {
        return map != null && map.isEmpty() == false;
    }

    private static String sendStatisPointToPlatform(StatisPointInfo info, String label, String previousData, String... values) {
        String ret = "";
        String[] keys = info.keys;
        // A point that declares keys must get exactly one value per key, or an
        // IllegalArgumentException describing both arrays is thrown to the caller. Points with
        // null keys skip this check.
        if (keys != null && keys.length != values.length) {
            StringBuilder sb = new StringBuilder();
            sb.append("sendStatisPointToPlatform failed,");
            sb.append("info.keys.length = ").append(keys.length);
            sb.append(",params.length = ").append(values.length);
            sb.append(",it must be same value.");
            sb.append(",info = ").append(info.toString());
            sb.append(",params = ").append(Arrays.toString(values));
            throw new IllegalArgumentException(sb.toString());
        } else {
            // These fields are stored on the shared point entry, so toJsonString includes them.
            info.userId = sUserId;
            info.label = label;
            info.previousData = previousData;
            try {
                String data = info.toJsonString();
                ret = data;
                // The post runs on the cached thread pool, so the returned JSON does not mean the
                // upload succeeded.
                executor.execute(new UploadConnection(sUrl, info.getEventId(), data, sAESKey, sXUserAgent));
            } catch (JSONException e) {
                ret = "";
                log("sendStatisPointToPlatform failed by " + e.getMessage());
            }
        }
        return ret;
    }

    private static String getXUserAgent(Context ctx) {
        String sXUserAgent;
        if (TextUtils.isEmpty(mPlatfrom)) {
            mPlatfrom = PLATFORM;
        }
        // Fills the ten placeholders in order: platform, version name and code joined by ".",
        // protocol version, device id, phone model, resolution, OS version, language, package name
        // and channel.
        sXUserAgent = String.format(H_PROTOCOL_VERSION,
                mPlatfrom,
                StatisUtil.getAppVersionName(ctx) + "." + StatisUtil.getApplicationVersionCode(ctx),
                PROTOCOL_VERSION,
                getDeviceId(ctx),
                StatisUtil.getMobileName(),
                StatisUtil.getResolution(ctx),
                StatisUtil.getOSVersion(),
                StatisUtil.getLocalLanguage(),
                ctx.getPackageName(),
                sChannel);
        return sXUserAgent;
    }

    private static Map<String, StatisPointInfo> getPointData() {
        // Reparses the profile using the context and file name kept by registerSTWithAppKey.
        // Before that call, or after a failed parse, it returns null or an empty map, which
        // callers treat as missing.
        if (sMap == null || sMap.isEmpty()) {
            try {
                sMap = getPointData(mContext, mFileName);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return sMap;
    }

    private static Map<String, StatisPointInfo> getPointData(Context context, String fileName) throws JSONException {
        Map<String, StatisPointInfo> map = null;
        // With no context there is nothing to read, so it returns null.
        if (context == null) {
            return map;
        }
        fileName = (TextUtils.isEmpty(fileName)) ? DEFAULT_STATISC_FILE_NAME : fileName;
        String content = StatisUtil.getProfile(context, fileName);
        // A null profile gives null. Otherwise each top-level key is a point code whose object
        // becomes one entry.
        if (content != null) {
            JSONObject json = new JSONObject(content);
            map = new HashMap<String, StatisPointInfo>();
            Iterator<String> keys = json.keys();
            String code = null;
            while (keys.hasNext()) {
                code = keys.next();
                try {
                    StatisPointInfo info = StatisPointInfo.fromJson(json.getJSONObject(code));
                    map.put(code, info);
                } catch (Exception e) {
                    log("getPointData error : " + e.getMessage());
                }
            }
        }
        return map;
    }

    private static String getAppVersion(Context ctx) {
        // The registered version wins. Only an empty one is filled from the installed version name
        // and then cached.
        if (TextUtils.isEmpty(sAppVersion)) {
            sAppVersion = StatisUtil.getAppVersionName(ctx);
        }
        return sAppVersion;
    }
    private static String getOsVersion() {
        if (TextUtils.isEmpty(sOsVersion)) {
            sOsVersion = StatisUtil.getOSVersion();
        }
        return sOsVersion;
    }
    private static String getDeviceId(Context ctx) {
        // The device id is looked up in this order: a registered or cached id, then the id saved
        // in a file, then a newly generated one. The result is cached for later calls.
        if (TextUtils.isEmpty(sDeviceId)) {
            // 先从文件中读取上次用过的设备号。
            sDeviceId = StatisUtil.resumeDeviceID(ctx);
            // 如果文件中没有之前的设备号,那么生成一个,并且保存。
            if (TextUtils.isEmpty(sDeviceId)) {
                sDeviceId = StatisUtil.getDeviceID(ctx);
            }
        }
        return sDeviceId;
    }
    private static void log(String info) {
        StatisUtil.log(info);
    }
    
    
}
