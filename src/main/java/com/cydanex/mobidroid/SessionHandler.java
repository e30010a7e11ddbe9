/*
 * Runs analytics work as messages on a Handler. Each message code in handleMessage maps to a
 * session, event, upload, login, super property, timer or profile operation, and messages that
 * arrive in a sub-process are forwarded instead of handled. Sessions, events and profile updates
 * become JSON strings built by JsonFormatter and pass through dispatchEvent, which stores them in
 * DADatabase or hands them to the UploadHandler for remote debugging. An upload first marks stored
 * events under a new metrics id inside a database transaction, then posts the payload to an
 * UploadHandler on a shared worker thread. The uploading flag blocks overlapping uploads until
 * message 6 or 7 clears it.
 */
package com.cydanex.mobidroid;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.cydanex.mobidroid.abtest.ConfigAsync;
import com.cydanex.mobidroid.abtest.ExperimentAsync;
import com.cydanex.mobidroid.multiprocess.MultiProcessManager;
import com.cydanex.mobidroid.utils.LogUtil;
import com.netease.mobidroid.log.Pair2;
import com.netease.mobidroid.snapshot.CrawlerApi;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * session event process.
 */

public class SessionHandler extends Handler {

    private String appKey;
    private String appVersion;
    private String appChannel;
    private String campaignInfo;
    private String userId;
    private Context context;
    private boolean sessionOpened;
    /**
     * Session start in seconds since the epoch, because openSession divides currentTimeMillis by
     * 1000.
     */
    private long sessionStartTime;
    /**
     * Set by closeSession in seconds. It stays 0 until the first close, so a resume before any
     * close always opens a new session.
     */
    private long sessionEndTime;
    /**
     * Upper-case random UUID created per opened session and stamped on every event and close
     * record built afterwards. It is null until the first openSession.
     */
    private String sessionUuid;
    /**
     * Guard flag read by upload. It is set while a batch is in flight and cleared by message 6, by
     * message 7, by a failed preparation, or by any Throwable caught in handleMessage.
     */
    private boolean uploading;
    private Handler uploadHandler;
    /**
     * Properties merged into every "e" event and H5 "e" event. All access locks on the map itself,
     * because getSuperProperties can be called from outside the handler thread.
     */
    private final Map<String, String> superProperties;
    /**
     * Pending duration timers keyed by event id. trackEvent removes an entry when its event fires,
     * so each timer is consumed at most once.
     */
    private final Map<String, DATracker.EventTimer> eventTimers;// event流逝的时间
    /**
     * Last fix from startLocationUpdates or the listener. It is used as a fallback when an event
     * arrives with both coordinates equal to 0.
     */
    private Location lastLocation = null;
    /**
     * Previous screen name sent with each da_screen event. It starts as "", so the first screen
     * event reports an empty previous name.
     */
    private String lastScreenName;
    private LocationManager locationManager = null;

    /**
     * Time in milliseconds of the last interval-triggered upload. Because it starts at 0, the
     * first checkUploadStrategy call with an interval set triggers an upload.
     */
    private long lastUploadTime = 0;

    /**
     * Static, so every SessionHandler instance's UploadHandler shares this one worker thread's
     * looper.
     */
    private static final HandlerThread workerThread = DATracker.createHandlerThread(UploadHandler.class.getSimpleName());
    boolean autoUpload, sendOnWifi;
    private DAClient client;
    private DiskBasedCache cache;

    public SessionHandler(Context context, String appKey, String appVersion, String appChannel, Looper looper, boolean autoUpload, boolean sendOnWiFiOnly, DAClient client, DiskBasedCache cache) {
        super(looper);
        this.context = context;
        this.appKey = appKey;
        this.appVersion = appVersion;
        this.appChannel = appChannel;
        this.autoUpload = autoUpload;
        this.sendOnWifi = sendOnWiFiOnly;
        userId = "";
        lastScreenName = "";
        sessionOpened = false;
        uploading = false;
        this.client = client;
        this.cache = cache;
        // UploadHandler receives this handler as well as the worker looper, so network work runs
        // off this handler's looper.
        uploadHandler = new UploadHandler(this, workerThread.getLooper(), client);

        this.eventTimers = new HashMap<String, DATracker.EventTimer>();
        this.superProperties = new HashMap<String, String>();
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);


        // When the current process is not the main one, sendIfSubProcess returns true after
        // forwarding the message, and it must not also be handled here.
        if (MultiProcessManager.getInstance().sendIfSubProcess(context, msg)) {
            LogUtil.logError("abc", "Sending^^^ type: " + msg.what);

            return;
        }
        LogUtil.logError("abc", "Handle msg in main process. type: " + msg.what);

        //在主进程中执行
        try {
            // Codes 0 to 39 select an operation. Code 27 has no case and, like any unknown code,
            // falls to the default branch, which only logs.
            switch (msg.what) {
                case 0: // init
                    initialize();
                    break;
                case 1: // open
                    openSession();
                    break;
                case 2: // close
                    closeSession();
                    break;
                case 3: // upload
                    upload();
                    break;
                case 4: // event
                    // The event fields are unpacked from the record and passed on, so trackEvent
                    // sees the record's own session requirement flag.
                    DAEventRecord eventRecord = (DAEventRecord) msg.obj;
                    String type = eventRecord.getType();
                    String eventId = eventRecord.getEventId();
                    Integer numValue = eventRecord.getNumValue();
                    Double latitude = eventRecord.getLatitude();
                    Double longitude = eventRecord.getLongitude();
                    String category = eventRecord.getCategory();
                    String action = eventRecord.getAction();
                    Map<String, String> extras = eventRecord.getExtras();
                    boolean requiresSession = eventRecord.isSessionRequired();

                    trackEvent(type, eventId, numValue,latitude ,longitude , category,action, extras, requiresSession);
                    break;
                case 5: // resume
                    resumeSession();
                    break;
                case 6: // uploaded
                    // Code 6 means the batch was accepted, so the rows sent in it are deleted
                    // before the next upload may start.
                    DADatabase db = DADatabase.getInstance(context);
                    db.deleteUploadedData();

                    LogUtil.logDebug("DA.SessionHandler", "Uploaded data is deleted from db");
                    setUploading(false);
                    break;
                case 7: // not uploaded
                    // Code 7 leaves the marked data in the database and only releases the
                    // uploading guard, so a later upload can try again.
                    setUploading(false);
                    break;
                case 8: // activate app
                    activateApp();
                    break;
                case 9: // mark app as activated
                    DADatabase mdb = DADatabase.getInstance(context);
                    mdb.markAppActivated();
                    LogUtil.logDebug("DA.SessionHandler", "Mark app as activated");
                    break;
                case 10: // login
                    String loginId = (String) msg.obj;
                    login(loginId);
                    LogUtil.logDebug("DA.SessionHandler", "Login as " + loginId);
                    break;
                case 11: // logout
                    logout();
                    LogUtil.logDebug("DA.SessionHandler", "Login out");
                    break;
                case 12: // begin mission
                    String missionBegin = (String) msg.obj;
                    beginMission(missionBegin);

                    LogUtil.logInfo("DA.SessionHandler", "Mission " + missionBegin + " began");
                    break;
                case 13: // accomplish mission
                    String missionAcc = (String) msg.obj;
                    accomplishMission(missionAcc);
                    LogUtil.logInfo("DA.SessionHandler", "Mission " + missionAcc + " accomplished");
                    break;
                case 14: // fail mission
                    Pair2 p = (Pair2) msg.obj;
                    String missionFail = (String) p.first;
                    String reason = (String) p.second;
                    failMission(missionFail, reason);
                    LogUtil.logInfo("DA.SessionHandler", "Mission " + missionFail + " failed");
                    break;
                case 15: // set auto upload
                    Boolean setAutoUpload = (Boolean) msg.obj;
                    setAutoUpload(setAutoUpload);
                    LogUtil.logDebug("DA.SessionHandler", "Set auto upload on as " + setAutoUpload);
                    break;
                case 16: // set send on wifi
                    Boolean setSendOnWifi = (Boolean) msg.obj;
                    setSendOnWifi(setSendOnWifi);
                    LogUtil.logDebug("DA.SessionHandler", "Set send on wifi on as " + setSendOnWifi);
                    break;
                case 17: // location
                    Pair2 locationPair = (Pair2) msg.obj;
                    double pLatitude = (double)locationPair.first;
                    double pLongitude = (double)locationPair.second;
                    // A location message produces a da_location event at the given coordinates. It
                    // does not update lastLocation, which only the location listener and
                    // startLocationUpdates set.
                    trackEvent("ie", "da_location", 0, pLatitude, pLongitude,"", "", null, false);
                    break;
                case 18: // screen
                    String screenName = (String) msg.obj;
                    Map<String, String> screenProps = new HashMap<String, String>();
                    screenProps.put("screenName", screenName);//当前
                    // The previous name is read before lastScreenName is overwritten. For the
                    // sequence A then B, the event for B carries screenName B and lastScreenName
                    // A.
                    screenProps.put("lastScreenName", lastScreenName);//上一个页面名称
                    lastScreenName = screenName;
                    trackEvent("ie", "da_screen", 0, 0d, 0d, "", "",screenProps, false);
                    break;
                case 19: // start event timer
                    Pair2 trackTimerParam = (Pair2) msg.obj;
                    trackTimer((String) trackTimerParam.first, (TimeUnit) trackTimerParam.second);
                    break;
                case 20: // app become active
                    onAppBecomeActive();
                    break;
                case 21: // app enter background
                    onAppEnterBackground();
                    break;
                case 22: // clear timers
                    clearTimers();
                    break;
                case 23: // register super properties
                    Map<String, String> registerprops = (Map<String, String>) msg.obj;
                    registerSuperProperties(registerprops);
                    break;
                case 24: // register super properties once
                    Map<String, String> registerOncepprops = (Map<String, String>) msg.obj;
                    registerSuperPropertiesOnce(registerOncepprops);
                    break;
                case 25: // unregister super property
                    String name = (String) msg.obj;
                    unregisterSuperProperty(name);
                    break;
                case 26: // clear super properties
                    clearSuperProperties();
                    break;
                case 28: // profile set
                    Map<String, String> propSet = (Map<String, String>) msg.obj;
                    setProfile(propSet, "profile_set");
                    break;
                case 29: // profile value set
                    Pair2 propValueSetPair = (Pair2) msg.obj;
                    setProfileValue((String) propValueSetPair.first, (String) propValueSetPair.second, "profile_set");
                    break;
                case 30: // profile set once
                    Map<String, String> propSetOnce = (Map<String, String>) msg.obj;
                    setProfile(propSetOnce, "profile_set_once");
                    break;
                case 31: // profile value set once
                    Pair2 propValueSetOncePair = (Pair2) msg.obj;
                    setProfileValue((String) propValueSetOncePair.first, (String) propValueSetOncePair.second, "profile_set_once");
                    break;
                case 32: // profile unset
                    String unsetKey = (String) msg.obj;
                    unsetProfile(unsetKey);
                    break;
                case 33: // profile delete
                    deleteProfile();
                    break;
                case 34: // profile track charge
                    Pair2 propCharge = (Pair2) msg.obj;
                    // Casting the first element to double unboxes it, so the message must carry a
                    // Double there.
                    trackCharge((double)propCharge.first,(Map<String,String>)propCharge.second);
                    break;
                case 35: // profile charge clear
                    clearProfileCharges();
                    break;
                case 36: // profile super properties update
                    JSONObject profileSuerObject = (JSONObject) msg.obj;
                    updateProfileCommon(profileSuerObject);
                    break;
                case 37: // mark app as app_activated
                    DADatabase mdbb = DADatabase.getInstance(context);
                    mdbb.markProfileAppActivated();
                    LogUtil.logDebug("DA.SessionHandler", "Mark app as app_activated");
                    break;
                case 38: // h5 event

                    String json = (String) msg.obj;
                    handleH5Event(json);

                    break;
                case 39: // set campaign info
                    setCampaignInfo((String) msg.obj);
                    break;
                default:
                    LogUtil.logDebug(SessionHandler.class.getName(), String.format("Can't handle this message：%d", msg.what));
                    break;
            }
        } catch (Throwable e) {
            LogUtil.logDebug("DA.SessionHandler", "Exception occurs, name: " + e.toString() + " reason: " + e.getLocalizedMessage());
            // To prevent abnormal crash during uploading
            // And avoid the resource is not released by calling setUploading(false)
            setUploading(false);
        }
    }

    void initialize()
    {
        // Only the main process loads persisted state, because the other processes forward their
        // messages to it.
        if (!MultiProcessManager.getInstance().isMainProcess(context)) {
            return;
        }

        LogUtil.logDebug("DA.SessionHandler", "Initializing ...");

        DADatabase db = DADatabase.getInstance(context);
        db.updateAppKey(appKey);

        String sUserId = db.getUserId();
        // A stored literal "null" string is treated like no stored id, so userId keeps its ""
        // default.
        if (sUserId != null && !"null".equals(sUserId)) {
            userId = sUserId;
            LogUtil.logDebug("DA.SessionHandler", "read userId from db: " + sUserId);
        }

        String raw = db.getSuperProperties();
        // Restores super properties saved by the register methods so that they survive restarts.
        JsonFormatter.parseStringMap(raw, superProperties);
        LogUtil.logDebug("DA.SessionHandler", "read SuperProperties from db: " + JsonFormatter.toJson(superProperties));
        cache.loadCache();
    }

    void openSession() {
        LogUtil.logDebug("DA.SessionHandler", "Begin to open session");

        if (isSessionOpened()) {
            LogUtil.logDebug("DA.SessionHandler", "Session is already opened, abort");
            return;
        }

        DADatabase db = DADatabase.getInstance(context);
        // Opening is refused while the database size exceeds 5000000, so no session open event is
        // written until space is freed.
        if (db.getSize() > 5000000) {
            LogUtil.logDebug("DA.SessionHandler", "Database is over size, abort open");
            return;
        }

        // A close record queued by closeSession but never cancelled by a quick resume is saved as
        // an ordinary event before the new session opens. If saving fails it is queued again.
        String queuedClose = db.getQueuedCloseSession();
        if (null != queuedClose) {// 不为空说明上一调用closeSession方法后，尚未自动关闭Session.
            if (!db.saveEvent(queuedClose)) {
                LogUtil.logDebug("DA.SessionHandler", "Failed to save the queued close session event to db, restore it to queue");
                db.queueCloseSession(queuedClose);
            }
            LogUtil.logDebug("DA.SessionHandler", "Queued close session event is saved to db");
        }

        // The last start time, the new start time and the open event are written in one
        // transaction, so they stay consistent if a step throws.
        db.beginTransaction();
        try {
            long lastSessionStartTime = db.getLastSessionStartTime();

            sessionStartTime = System.currentTimeMillis() / 1000;
            //保存最后一次打开session时间
            db.setLastSessionStartTime(sessionStartTime);

            long sessionnum = db.getSessionNumber();

            sessionUuid = UUID.randomUUID().toString().toUpperCase();
            // Gap between this start and the previous one. For a previous start of 1000 and a new
            // start of 1300 it is 300. With no previous start it is 0.
            long sessionDuration = (lastSessionStartTime > 0) ? sessionStartTime - lastSessionStartTime : 0;
            String sessionOpenJson = JsonFormatter.formatSessionOpen(sessionUuid, userId, sessionStartTime, sessionnum, sessionDuration, 0d, 0d);
            LogUtil.logDebug("DA.SessionHandler", "Open session event is generated as: \n" + sessionOpenJson);

            db.saveEvent(sessionOpenJson);
            db.setTransactionSuccessful();
            // The flag is set only after the transaction is marked successful. If saveEvent
            // throws, the session stays closed.
            setSessionOpened(true);

            LogUtil.logDebug("DA.SessionHandler", "Finish openning session");
        } finally {
            db.endTransaction();
        }
    }

    void resumeSession() {
        LogUtil.logDebug("DA.SessionHandler", "Begin to resume session");

        if (isSessionOpened()) { // 上次关闭后，appPause()后，appResume()
            LogUtil.logDebug("DA.SessionHandler", "Session is already opened, abort");
            return;
        }

        // Reopening within 60 seconds of the last close keeps the same session uuid and drops the
        // queued close record, so a brief exit never splits a session. With sessionEndTime 0 the
        // difference is huge and a new session always opens.
        if (System.currentTimeMillis() / 1000 - sessionEndTime <= 60) {// 用户快速关闭应用，又打开应用
            setSessionOpened(true);
            DADatabase db = DADatabase.getInstance(context);
            db.queueCloseSession(null);// 清除队列
            LogUtil.logDebug("DA.SessionHandler", "Resume decides to reopen the session, queued closed session event is removed.");
        } else {
            LogUtil.logDebug("DA.SessionHandler", "Resume decides to open a new session");
            openSession();
            if (autoUpload) {
                // A new session after a long pause uploads at once when auto upload is on.
                upload();
            }
        }
    }

    void closeSession() {
        LogUtil.logDebug("DA.SessionHandler", "Begin to close session");

        if (!isSessionOpened()) {
            LogUtil.logDebug("DA.SessionHandler", "Session is not opened, abort");
            return;
        }

        // The close record is not saved as an event here. It waits in a queue, so resumeSession
        // can cancel it or openSession can flush it.
        sessionEndTime = System.currentTimeMillis() / 1000;
        String sessionCloseJson = JsonFormatter.formatSessionClose(sessionUuid, sessionStartTime, sessionEndTime, userId, 0d, 0d);
        LogUtil.logDebug("DA.SessionHandler", "Close session event is generated as:\n" + sessionCloseJson);

        DADatabase db = DADatabase.getInstance(context);
        if (db.queueCloseSession(sessionCloseJson)) {
            LogUtil.logDebug("DA.SessionHandler", "Close session is queued to db");
            LogUtil.logDebug("DA.SessionHandler", "Finish closing session");
        } else {
            LogUtil.logDebug("DA.SessionHandler", "Failed to close session");
        }
        // The session is marked closed even when queueing failed, so later session-only events are
        // dropped.
        setSessionOpened(false);
    }

    void trackEvent(String type, String eventId, int numValue, double latitude, double longitude, String category, String action, Map<String, String> extras, boolean requiresSession) {
        // Events that need a session are silently dropped while none is open. Internal "ie" events
        // pass false and are always recorded.
        if (requiresSession && !isSessionOpened()) {
            LogUtil.logDebug("DA.SessionHandler", "Session is not opened, abort");
            return;
        }

        DATracker.EventTimer timer = null;
        if (null != eventId) {
            // A timer is removed whenever an event with its id fires, even when an explicit
            // numValue means the timer's duration is not used.
            synchronized (eventTimers) {
                timer = eventTimers.get(eventId);
                eventTimers.remove(eventId);
            }
        }

        long occurTime = System.currentTimeMillis();
        // Only a zero numValue takes the timer's duration and its occur time. The duration is
        // narrowed to int by the cast.
        if (0 == numValue && null != timer) {
            numValue = (int) timer.getDuration();
            occurTime = timer.getOccurTime();
        }

        Map<String, String> distExtras = new HashMap<String, String>();
        JsonFormatter.copyMap(extras, distExtras, true);

        // Only "e" events receive super properties. The "ie" events built inside this class do
        // not.
        if (type.equals("e")) {
            synchronized (superProperties) {
                JsonFormatter.copyMap(superProperties, distExtras, false);//在extra中加入自定义属性字段. 优先生效superProperties
            }
        }

        // The point (0, 0) is treated as "no coordinates given" and replaced by the last known fix
        // when one exists.
        if(latitude == 0 && longitude == 0 && lastLocation != null) {
            latitude = lastLocation.getLatitude();
            longitude = lastLocation.getLongitude();
        }
        String eventJSON = JsonFormatter.formatEvent(type, eventId, sessionUuid, occurTime, numValue, userId, latitude, longitude, category, action,distExtras);
        dispatchEvent(eventJSON);
    }

    /**
     * Adds session, user, location and device fields to an event sent from H5 and dispatches it.
     */
    private void handleH5Event(String jsonString) throws JSONException {
        // Malformed JSON throws JSONException here, and handleMessage catches it.
        JSONObject jsonObject = new JSONObject(jsonString);
        if (null == jsonObject) {
            LogUtil.logError("DA.SessionHandler", "h5 event is not an invalid json.");
            return;
        }

        String eventType = jsonObject.optString("dataType");
        // For H5 "e" events, super properties are merged into the parsed attributes, which are
        // then written back as a nested JSON object.
        if ("e".equals(eventType)) {
            String attributesStr = jsonObject.optString("attributes");
            Map<String, Object> attributesMap = new HashMap<String, Object>();
            JsonFormatter.parseObjectMap(attributesStr, attributesMap);

            synchronized (superProperties) {
                JsonFormatter.copyToObjectMap(superProperties, attributesMap, false);
            }
            jsonObject.put("attributes", new JSONObject(attributesMap));
        }

        // The H5 time is divided by 1000, the same millisecond-to-second conversion used for
        // session times.
        long time = jsonObject.optLong("time") / 1000;

        if (null != lastLocation) {
            double latitude = lastLocation.getLatitude();
            double longitude = lastLocation.getLongitude();
            jsonObject.put("latitude", latitude);
            jsonObject.put("longitude", longitude);
        }

        jsonObject.put("userId", userId);
        jsonObject.put("occurTime", time);
        jsonObject.put("sessionUuid", sessionUuid);
        jsonObject.put("persistedTime", DADatabase.getInstance(context).getPersistedTime());
        jsonObject.put("appKey", appKey);
        jsonObject.put("sdkType", DeviceInfo.getSdkType());
        jsonObject.put("sdkVersion", DeviceInfo.getSdkVersion());
        jsonObject.put("deviceUdid", DeviceInfo.getUdid(context));
        jsonObject.put("deviceModel", DeviceInfo.getModel());
        jsonObject.put("deviceOs", DeviceInfo.getOs());
        jsonObject.put("devicePlatform", DeviceInfo.getDevicePlatform(context));
        jsonObject.put("deviceOsVersion", DeviceInfo.getOsVersion());
        // The debug marker is added only when a custom endpoint is configured, which is the same
        // condition under which dispatchEvent sends events remotely.
        if (DAConfig.getInstance().isCustomEndpointSet()) {
            jsonObject.put("isDebug", "1");
        }

        // A trailing newline is appended before the H5 event string is dispatched.
        jsonString = jsonObject.toString() + '\n';
        dispatchEvent(jsonString);
    }

    private void dispatchEvent(String eventJSON) {
        com.netease.mobidroid.DATracker tracker = com.netease.mobidroid.DATracker.getInstance();
        CrawlerApi track = tracker != null ? tracker.getVTrack() : null;
        // Active remote A/B debugging takes priority, and such events are sent as message 4
        // without being stored.
        if (DAConfig.getInstance().isAbTestDebugging() && track != null && track.isConnected()) {
            LogUtil.logDebug("DA.Experiment", "Event is prepared for remote ab test:\n" + eventJSON);
            sendRemoteAbEvent(eventJSON);
        } else if (DAConfig.getInstance().isCustomEndpointSet()) {
            // With a custom endpoint, events go out as message 2 and are stored for normal upload
            // only when persistence is also enabled.
            sendRemoteDebugEvent(eventJSON);

            if (DAConfig.getInstance().isPersistEnabled()) {
                LogUtil.logError("DA.SessionHandler", "isDebuggingUpload");
                //正常上传
                DADatabase db = DADatabase.getInstance(this.context);
                db.saveEvent(eventJSON);
                checkUploadStrategy();
            }
        } else {
            // Normal path: store the event, then decide whether stored events should be uploaded
            // now.
            DADatabase db = DADatabase.getInstance(this.context);
            db.saveEvent(eventJSON);
            checkUploadStrategy();//检查上传策略
        }
    }

    private void sendRemoteAbEvent(String eventJSON) {
        // sendMessage returns false when the worker looper no longer accepts messages, and only a
        // log line records the loss.
        if (uploadHandler.sendMessage(uploadHandler.obtainMessage(4, eventJSON))) {
            LogUtil.logDebug("DA.SessionHandler", "Sending ab Remote Debug Event ...");
        } else {
            LogUtil.logDebug("DA.SessionHandler", "Failed to start sending ab Remote Debug Event");
        }
    }

    private void sendRemoteDebugEvent(String eventJSON) {
        if (uploadHandler.sendMessage(uploadHandler.obtainMessage(2, eventJSON))) {
            LogUtil.logDebug("DA.SessionHandler", "Sending Remote Debug Event ...");
        } else {
            LogUtil.logDebug("DA.SessionHandler", "Failed to start sending Remote Debug Event");
        }
    }

    void checkUploadStrategy() {
        long count = DADatabase.getInstance(context).getEventCount();
        // The batch rule uploads directly once the stored count exceeds the bulk size. For a bulk
        // size of 100, the 101st stored event triggers it. It does not update lastUploadTime.
        if (DAConfig.getInstance().isBulkSizeSet() && (count > DAConfig.getInstance().getFlushBulkSize())) {
            LogUtil.logDebug("DA.SessionHandler", "upload by batch strategy");
            upload();
            return;
        }

        if (DAConfig.getInstance().isIntervalSet()) {
            long curPeriod = DAConfig.getInstance().getFlushInterval();//得到设置的上传发送周期
            long curTime = System.currentTimeMillis();
            // The interval rule posts message 3 instead of calling upload, so the upload runs
            // after the event currently being handled. For a period of 60000 ms, events arriving
            // closer together than that trigger no upload.
            if ((curTime - lastUploadTime) >= curPeriod) {
                this.sendMessage(this.obtainMessage(3));
                lastUploadTime = curTime;
                LogUtil.logDebug("DA.SessionHandler", "upload by interval strategy");
            }
        }
    }

    void upload() {
        LogUtil.logDebug("DA.SessionHandler", "Begin to upload");

        if (isUploading()) {
            LogUtil.logDebug("DA.SessionHandler", "Uploading is already in progress, abort");
            return;
        }

        // When only Wi-Fi is allowed, any other network type cancels the upload without changing
        // the uploading flag.
        if (sendOnWifi && !DeviceInfo.getNetworkType(context).equals("wifi")) {
            LogUtil.logDebug("DA.SessionHandler", "Cancel uploading because wifi is not on, abort");
            return;
        }

        DADatabase db = DADatabase.getInstance(context);
        // The count of events not yet marked decides this, so events already marked for an earlier
        // batch do not start a new one.
        if (db.getUnmarkedEventCount() <= 0) {
            LogUtil.logDebug("DA.SessionHandler", "No marked for uploading events exists, abort");
            return;
        }

        db.beginTransaction();
        try {
            // The flag is set inside the transaction, so every early exit below has to clear it
            // again.
            setUploading(true);

            // Each batch gets a new upload number, which is used both in the metrics record and as
            // the key for marking events.
            long metricsNum = db.increaseUploadNum();
            LogUtil.logDebug("DA.SessionHandler", "Upload number is increased to " + Long.toString(metricsNum));

            String metricsDataJson = JsonFormatter.formatMetrics(metricsNum, db.getPersistedTime(), System.currentTimeMillis() / 1000, appKey, appVersion, appChannel, campaignInfo, context);

            // A return value of -1 means saving the metrics failed, and then no events are marked.
            long transId = db.saveMetrics(metricsDataJson, metricsNum);
            boolean success = true;
            if (-1 == transId) {
                LogUtil.logDebug("DA.SessionHandler", "Failed to save metrics to db");
                success = false;
            }
            LogUtil.logDebug("DA.SessionHandler", "Save metrics to db with metrics id: " + Long.toString(transId));

            if (success) {
                success = db.markEvents(transId);
                LogUtil.logDebug("DA.SessionHandler", "Mark events with metrics id " + Long.toString(transId));
            }


            // Without setTransactionSuccessful, the endTransaction in finally does not commit the
            // metrics row or the event marks.
            if (success) {
                db.setTransactionSuccessful();
            } else {
                LogUtil.logDebug("DA.SessionHandler", "Failed to prepare uploading, rollback");
                setUploading(false);
                return;
            }
        } finally {
            db.endTransaction();
        }

        // The upload JSON is generated after the transaction has ended, from the rows just
        // committed.
        String uploadMessage = db.generateUploadJson();
        LogUtil.logDebug("DA.SessionHandler", "Generate json string for uploading:\n" + uploadMessage);

        // A configured server URL overrides both built-in hosts. Otherwise debug mode selects the
        // test host, and the fixed upload path is appended in every case.
        String uploadUrl = (DAConfig.getInstance().getServerUrl() != null ? DAConfig.getInstance().getServerUrl()
                : DAConfig.getInstance().isDebugMode() ? "http://test.tracker.example" : "https://tracker.example")
                + "/statistics/log/app/upload.json";
        Pair2 uploadPair = new Pair2(uploadMessage, uploadUrl);

        // Message 0 carries the payload and the URL. The uploading flag stays set until code 6 or
        // 7 reaches handleMessage.
        if (uploadHandler.sendMessage(uploadHandler.obtainMessage(0, uploadPair))) {
            LogUtil.logDebug("DA.SessionHandler", "Finish preparing, launch real uploading ...");
        } else {
            LogUtil.logDebug("DA.SessionHandler", "Failed to launch real uploading, abort");
            setUploading(false);
        }
    }

    public String getAppKey() {
        return appKey;
    }

    boolean isSessionOpened() {
        return sessionOpened;
    }

    /**
     * Plain fields with no locking, read and written from handleMessage on this handler's looper.
     */
    void setSessionOpened(boolean value) {
        sessionOpened = value;
    }

    boolean isUploading() {
        return uploading;
    }

    void setUploading(boolean value) {
        uploading = value;
        LogUtil.logInfo("DA.SessionHandler", "setUploadingOn: " + value);
    }

    void activateApp() {
        DADatabase db = DADatabase.getInstance(context);
        // Activation is sent at most until the database records the app as activated, which code 9
        // does.
        if (db.isAppActivated()) {
            LogUtil.logDebug("DA.SessionHandler", "This App has already been activated, abort");
            return;
        }

        String campaignJson = JsonFormatter.formatCampaign(context, appKey, appVersion, appChannel);
        LogUtil.logDebug("DA.SessionHandler", "Generate campaign info as " + campaignJson);

        if (null == campaignJson || 0 == campaignJson.length()) {
            LogUtil.logDebug("DA.SessionHandler", "Campaign info is invalid, abort");
            return;
        }

        // The campaign JSON goes to the upload worker as message 1. A failed post is only logged
        // and will be tried again on the next activation message.
        if (uploadHandler.sendMessage(uploadHandler.obtainMessage(1, campaignJson))) {
            LogUtil.logDebug("DA.SessionHandler", "Sending activation message ...");
        } else {
            LogUtil.logDebug("DA.SessionHandler", "Failed to start sending activation message");
        }
    }

    public String getUserId() {
        return userId;
    }

    /**
     * Returns a copy made under the lock, so callers can iterate it while the handler changes
     * timers.
     */
    public Map<String, DATracker.EventTimer> getTimedEvents() {
        synchronized (eventTimers) {
            return new HashMap<String, DATracker.EventTimer>(eventTimers);
        }
    }

    public Map<String, String> getSuperProperties() {
        synchronized (superProperties) {
            return new HashMap<String, String>(superProperties);
        }
    }

    void login(String newUserId) {
        String oldUserId = userId;
        // Null and empty ids both become "", the same value logout stores.
        if (TextUtils.isEmpty(newUserId)) {
            newUserId = "";
        }
        userId = newUserId;
        DADatabase.getInstance(context).setUserId(newUserId);

        // The login event is built after userId changes, so it carries the new id.
        trackEvent("ie", "da_u_login", 0, 0.0d,0.0d, "", "",null, false);


        // A real change of id also records da_u_signup with both ids and clears the cache before
        // experiments are requested again. Logging in twice with the same id only requests
        // experiments.
        if (!oldUserId.equals(newUserId)) {
            Map<String, String> extras = new HashMap<String, String>();
            extras.put("oldUserId", oldUserId);
            extras.put("newUserId", newUserId);
            trackEvent("ie", "da_u_signup", 0, 0.0d,0.0d, "", "", extras, false);
            cache.clear(); // 调用的是DiskBasedCache中的clear()方法.
            requestExperiments();
        } else {
            requestExperiments();
        }
    }

    void logout() {
        trackEvent("ie", "da_u_logout", 0, 0.0d,0.0d, "", "", null, false);

        // The logout event is tracked before the id is cleared, so it still carries the outgoing
        // user id.
        userId = "";
        DADatabase.getInstance(context).setUserId(userId);

        // Cached data is cleared and experiments are requested again, this time keyed by device
        // id, because userId is now empty.
        cache.clear();
        requestExperiments();
    }

    void beginMission(String missionId) {
        Map<String, String> extras = new HashMap<String, String>();
        extras.put("missionId", missionId);
        trackEvent("ie", "da_s_mission", 0, 0.0d,0.0d, "", "", extras, false);
    }

    void accomplishMission(String missionId) {
        Map<String, String> extras = new HashMap<String, String>();
        extras.put("missionId", missionId);
        trackEvent("ie", "da_c_mission", 0, 0.0d,0.0d, "", "",extras, false);
    }

    void failMission(String missionId, String reason) {
        Map<String, String> extras = new HashMap<String, String>();
        extras.put("missionId", missionId);
        extras.put("reason", reason);
        trackEvent("ie", "da_f_mission", 0, 0.0d,0.0d, "","", extras, false);
    }

    void setSendOnWifi(Boolean newValue) {
        sendOnWifi = newValue;
    }

    void setAutoUpload(Boolean newValue) {
        autoUpload = newValue;
    }

    /**
     * 方法说明: 用于跟踪事件持续时间，为事件开启一个计时器。该计时器并不是真正的计时器，而是一个标记，用于记录时间的起点.
     * 参数及返回值说明:
     * eventId：String，触发事件的事件名
     * unit : TimeUnit，计时单位
     */
    public void trackTimer(String eventId, TimeUnit timeUnit)
    {
        synchronized (eventTimers) {
            // Calling this again for the same id replaces the earlier timer, so timing restarts
            // from the new one.
            DATracker.EventTimer tempTimer = new DATracker.EventTimer(timeUnit);
            eventTimers.put(eventId, tempTimer);
            LogUtil.logDebug("DA.SessionHandler", String.format("trackTimer is called fot event with id = %s.", eventId));
        }
    }

    /**
     * 方法说明: 清除全部事件计时器。
     */
    public void clearTimers()
    {
        synchronized (eventTimers) {
            eventTimers.clear();
            LogUtil.logDebug("DA.SessionHandler", "all TrackTimers are cleared.");
        }
    }

    /**
     * called when app enters background.
     */
    protected void onAppEnterBackground()//如果设置了自动上传就上传未上传的数据。
    {
        synchronized (eventTimers) {
            try {
                // 对正在发生的事件标记时长进行更新 ---> 计算上一次开始统计到退到后台所消耗的时间(类型为毫秒值)
                for (Map.Entry<String, DATracker.EventTimer> e : eventTimers.entrySet()) {
                    if (null != e) {
                        DATracker.EventTimer entry = e.getValue();
                        if (null != entry) {
                            /** 加上上一次开始统计到退到后台所消耗的总毫秒值 */
                            long accumulateValue = entry.getAccumulatedDuration() + System.currentTimeMillis() - entry.getStartTime();
                            entry.setAccumulatedDuration(accumulateValue);
                            /** 将统计起点更新为当前时间 */
                            entry.setStartTime(System.currentTimeMillis());

                            LogUtil.logDebug("DA.SessionHandler", String.format("EventTimer: eventId = %s, eventAccumulatedDuration = %d", e.getKey(), accumulateValue));
                        }
                    }
                }
            } catch (Exception ex) {
                LogUtil.logDebug(getClass().getSimpleName(), "appEnterBackground" + " error:" + ex.getMessage());
            }
        }
        if(DAConfig.getInstance().isLocationEnabled()) {
            stopLocationUpdates();
        }

        // Backgrounding is an upload point whenever auto upload is on.
        if (autoUpload) {
            upload();
        }
    }

    /**
     * called when app become active again(从后台转换到前台).
     */
    protected void onAppBecomeActive()
    {
        synchronized (eventTimers) {
            try {
                // 对正在发生的事件标记时长进行更新 ---> 刷新记录发生事件的初始游标
                for (Map.Entry<String, DATracker.EventTimer> e : eventTimers.entrySet()) {
                    if (null != e) {
                        DATracker.EventTimer entry = e.getValue();
                        if (null != entry) {
                            // Each start is reset on return to the foreground, so background time
                            // is never added to a timer's duration.
                            entry.setStartTime(System.currentTimeMillis());
                        }
                    }
                }
            } catch (Exception ex) {
                LogUtil.logDebug(getClass().getSimpleName(), "appBecomeActive" + " error:" + ex.getMessage());
            }
        }

        DAConfig config = DAConfig.getInstance();
        if (config.isLocationEnabled()) {
            startLocationUpdates();
        }

        long curTime = System.currentTimeMillis();

        long config_last_connect = config.getConnectTimeout();
        long config_retry_interval = config.getRetryInterval();
        long config_interval =  config.getSessionTimeout();
        long config_expire = config.getMaxCacheSize();
        if (curTime - config_last_connect > config_interval){//配置过期了
            new ConfigAsync(cache, client, appKey).executeOnExecutor(DAExecutor.getExecutor());

        }

        //缓存过期,AB实验失效
        if (curTime - config_retry_interval > config_expire){
            // This path requests experiments again. It only sends a request when encryption is
            // enabled.
            requestExperiments();
        }
    }

    private String getUserIdOrDeviceId() {
        String uid = getUserId();
        // An empty user id falls back to the device id, so experiment requests always carry some
        // identifier.
        uid = TextUtils.isEmpty(uid) ? DeviceInfo.getUdid(context) : uid;
        return uid;
    }

    public void requestExperiments() {
        // Experiments are requested only when the configuration reports encryption enabled.
        // Otherwise the method does nothing.
        if (DAConfig.getInstance().isEncryptionEnabled()) {

            ExperimentAsync.ExpRequestParam param = new ExperimentAsync.ExpRequestParam();
            param.uid = getUserIdOrDeviceId();
            param.appKey = appKey;
            param.appVersion = appVersion;
            param.appChannel = appChannel;

            ExperimentAsync.ExpRequestParam newParam = ExperimentAsync.getReqParam(context, param);

            new ExperimentAsync(cache, client, newParam, null).execute();
        }
    }

    /**
     * 方法说明: 设置公共属性，公共属性会加入到之后的 "e" 类型事件中，并保存到数据库。
     * @param properties 添加的通用参数
     */
    public void registerSuperProperties(Map<String, String> properties)
    {
        synchronized (superProperties) {
            if (null != properties) {
                for (String k : properties.keySet()) {
                    if (k == null) {
                        // A null key is stored under the literal "null", and a null value below is
                        // stored the same way, because the map holds only strings.
                        k = "null";
                    }
                    String v = properties.get(k);
                    if (v == null) {
                        v = "null";
                    }
                    superProperties.put(k, v);
                }
                // After each change the whole map is saved as JSON, which initialize reads back on
                // the next start.
                String rawstring = JsonFormatter.toJson(superProperties);
                DADatabase.getInstance(context).saveSuperProperties(rawstring);

                LogUtil.logDebug("DA.SessionHandler", "SuperProperties are registered: " + rawstring);
            }
        }
    }

    /**
     * 方法说明: 用于设置公共属性，与registerSuperProperties不同的是，当发现设置的属性已经存在，则属性值不会覆盖。
     * @param properties 添加的通用参数
     */
    public void registerSuperPropertiesOnce(Map<String, String> properties)
    {
        synchronized (superProperties) {
            if (properties != null) {
                for (String k : properties.keySet()) {
                    if (k == null) {
                        k = "null";
                    }
                    // Existing keys keep their values. The map is saved again even when nothing
                    // was added.
                    if (!superProperties.containsKey(k)) {
                        String v = properties.get(k);
                        if (v == null) {
                            v = "null";
                        }
                        superProperties.put(k, v);
                    }
                }
                String raw = JsonFormatter.toJson(superProperties);
                DADatabase.getInstance(context).saveSuperProperties(raw);

                LogUtil.logDebug("DA.SessionHandler", "SuperProperties are registered Once: " + raw);
            }
        }
    }

    /**
     * 方法说明: 解除对公共属性的设置，之后追踪的事件将不会携带此属性。
     * @param name 公共属性名
     */
    public void unregisterSuperProperty(String name)
    {
        synchronized (superProperties) {
            // Nothing is saved when the name is absent.
            if (superProperties.containsKey(name)) {
                superProperties.remove(name);
                String raw = JsonFormatter.toJson(superProperties);
                DADatabase.getInstance(context).saveSuperProperties(raw);

                LogUtil.logDebug("DA.SessionHandler", String.format("%s in SuperProperties is unregistered: %s ", name, raw));
            }
        }
    }

    /**
     * 方法说明: 清除全部公共属性，之后追踪的事件将不会携带任何此前设置的公共属性。
     */
    public void clearSuperProperties()
    {
        synchronized (superProperties) {
            superProperties.clear();
            // "{}" is written directly, matching the JSON of an empty map.
            String raw = "{}";
            DADatabase.getInstance(context).saveSuperProperties(raw);

            LogUtil.logDebug("DA.SessionHandler", "SuperProperties are cleared: " + raw);
        }
    }

    @SuppressLint("MissingPermission")
    public void startLocationUpdates() {
        // A result of 0 equals PackageManager.PERMISSION_GRANTED, so either location permission is
        // enough to proceed.
        if (context.getPackageManager().checkPermission("android.permission.ACCESS_COARSE_LOCATION", context.getPackageName()) == 0
                || context.getPackageManager().checkPermission("android.permission.ACCESS_FINE_LOCATION", context.getPackageName()) == 0) {
            // Get the location manager
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if(locationManager == null) {
                return;
            }
            List<String> providers = locationManager.getProviders(true);
            Location location = null;
            // GPS is preferred, requesting updates every 15000 ms or 10 m.
            if (providers.contains(LocationManager.GPS_PROVIDER)) {
                location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
               //时间间隔毫秒为单位，距离间隔单位为m
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 15000L, 10.0f, locationListener);
                LogUtil.logDebug("DA.SessionHandler", "Location service is provided by gps");
            }

            // The network provider is used only when GPS gave no last known location. Its updates
            // come every 1000 ms or 10 m, and both providers can end up registered.
            if (location == null && providers.contains(LocationManager.NETWORK_PROVIDER)) {
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 10.0f, locationListener);
                LogUtil.logDebug("DA.SessionHandler", "Location service is provided by network");
            }

            // A null last known fix leaves the earlier lastLocation in place.
            if(location != null) {
                lastLocation = location;
            }
        }
    }
    @SuppressLint("MissingPermission")
    public void stopLocationUpdates() {
        if (context.getPackageManager().checkPermission("android.permission.ACCESS_COARSE_LOCATION", context.getPackageName()) == 0
                || context.getPackageManager().checkPermission("android.permission.ACCESS_FINE_LOCATION", context.getPackageName()) == 0) {
            // Clearing locationManager makes a second stop call do nothing until
            // startLocationUpdates runs again.
            if((locationManager != null)) {
                locationManager.removeUpdates(locationListener);
                locationManager = null;
                LogUtil.logDebug("DA.SessionHandler", "Location service is stopped.");
            }
        }
    }
    private LocationListener locationListener = new LocationListener() {

        @Override
        public void onLocationChanged(Location loc) {
            if (loc != null) {
                // Updates arrive on the looper given at registration, and a null fix is ignored,
                // so lastLocation keeps its previous value.
                lastLocation = loc;
            }
            LogUtil.logDebug("LocationListener","onLocationChanged is called");
        }

        @Override
        public void onProviderDisabled(String provider) {
            LogUtil.logDebug("LocationListener","onProviderDisabled is called: " + provider);
        }

        @Override
        public void onProviderEnabled(String provider) {
            LogUtil.logDebug("LocationListener","onProviderEnabled is called: " + provider);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            LogUtil.logDebug("LocationListener","onStatusChanged is called. provider: " + provider + ", status: " + status);
        }
    };

    void setProfile(Map<String,String> map, String type) throws JSONException {
        // The given map becomes the profile body, and "$type" is added to it.
        JSONObject jsonObject = new JSONObject(map);
        jsonObject.put("$type", type);
        sendProfile(jsonObject);
    }

    void setProfileValue(String key, String val, String type)throws JSONException{
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("$type",type);
        jsonObject.put(key, val);
        sendProfile(jsonObject);
    }

    void unsetProfile(String key) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("$type", "profile_unset");
        // An unset is sent as the key with an empty value, and the "$type" field tells the
        // receiver to remove it.
        jsonObject.put(key, "");

        sendProfile(jsonObject);
    }

    void deleteProfile()throws JSONException{
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("$type", "profile_delete");
        sendProfile(jsonObject);
    }

    /**
     * Every profile change is wrapped as a JSON string under "$userProfile" in a da_user_profile
     * "ie" event. It needs no session and is stored and uploaded like any other event.
     */
    private void sendProfile(JSONObject jsonObject)throws JSONException {
        Map<String,String> attributesMap = new HashMap<>();
        attributesMap.put("$userProfile", jsonObject.toString());
        trackEvent("ie", "da_user_profile",0,0.0,0.0,"","",attributesMap,false);
    }

    public void trackCharge(double charge, Map<String,String> map)throws JSONException{
        JSONObject jsonObject = new JSONObject(map);

        jsonObject.put("$type","profile_charges");
        jsonObject.put("$amount", charge);
        // The charge time is in milliseconds, unlike the session times in seconds.
        jsonObject.put("$time", System.currentTimeMillis());
        sendProfile(jsonObject);
    }

    public void clearProfileCharges()throws JSONException{
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("$type","profile_charges_clear");
        sendProfile(jsonObject);
    }

    private void setCampaignInfo(String json) {
        // Read by upload, where it is passed into the metrics record of every later batch.
        campaignInfo = json;
    }

    void updateProfileCommon(JSONObject jsonObject)throws JSONException{
        // The caller's JSONObject is changed in place to add the type before it is sent.
        jsonObject.put("$type", "profile_common");
        LogUtil.logDebug("DA.SessionHandler", "ProfileSuperProperties are updated: " + jsonObject.toString());
        sendProfile(jsonObject);
    }

}
