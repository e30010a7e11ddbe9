/*
 * Single entry point of an Android analytics SDK: it is created once per process, and then turns
 * every public tracking, profile, timer and super-property call into a message on a
 * SessionHandler. That handler is built with the looper of one shared background thread, so the
 * work runs in order off the caller's thread. Activity lifecycle callbacks count started
 * activities to detect foreground and background changes, which open and close sessions and tear
 * down visual-debug state. A disk cache of A/B test variables backs the variable getters, which
 * look first at a live debug value, then at the cache, and optionally at a blocking network fetch.
 * The getters report each non-default value they return as an internal event. Static flags in
 * DAConfig2 gate several features, and some of these flags are read only once, in the constructor.
 */
package com.netease.mobidroid;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;
import android.text.TextUtils;
import android.view.animation.BounceInterpolator;
import android.webkit.WebView;
import android.widget.Toast;

import com.cydanex.mobidroid.DAClient;
import com.cydanex.mobidroid.DAEventRecord;
import com.cydanex.mobidroid.DAScreenSharer;
import com.cydanex.mobidroid.DefaultClient;
import com.cydanex.mobidroid.DeviceInfo;
import com.cydanex.mobidroid.DiskBasedCache;
import com.cydanex.mobidroid.SessionHandler;
import com.cydanex.mobidroid.abtest.Experiment;
import com.cydanex.mobidroid.abtest.ExperimentAsync;
import com.cydanex.mobidroid.autotrack.AutoTrackLifecycleCallbacks;
import com.cydanex.mobidroid.pageview.PageManager;
import com.cydanex.mobidroid.pageview.ScreenLifecycleCallbacks;
import com.netease.mobidroid.abtest.AbTestCallback;
import com.netease.mobidroid.abtest.AbTestListener;
import com.netease.mobidroid.abtest.ExperimentIcon;
import com.netease.mobidroid.abtest.ExperimentVarListActivity;
import com.netease.mobidroid.autotrack.EventDispatcher;
import com.netease.mobidroid.floatwindow.FloatWindowManager;
import com.netease.mobidroid.floatwindow.FloatWindowListener;
import com.netease.mobidroid.log.ActivityMatcher;
import com.netease.mobidroid.log.DebugLog;
import com.netease.mobidroid.log.Pair2;
import com.netease.mobidroid.snapshot.CrawlerApi;
import com.netease.mobidroid.snapshot.ViewCrawler;
import com.netease.mobidroid.visual.ProxyManager;
import com.netease.mobidroid.visual.SnapshotConfig;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Final singleton; callers get the instance from one of the enable methods or from getInstance.
 * Most instance methods only validate their input and queue a message, so their effects appear
 * asynchronously on the session thread.
 */
public final class DATracker {

    /**
     * Log tag used when a method that must run on the main thread is called from another thread;
     * such a call is logged and otherwise ignored.
     */
    private static final String THREAD_EXCEPTION_TAG = "DA.ThreadException";
    private static final String TAG = "DA.DATracker";
    /**
     * Lowest API level (Android 5.0) at which startAbExperient, startVisualDebug and initVTrack
     * create or start the view crawler.
     */
    static final int VTRACK_MIN_SDK = 21;

    /**
     * The thread is started before it is returned, so a later getLooper() on it does not wait
     * forever for a looper that never gets prepared.
     */
    public static HandlerThread makeHandlerThread(final String name) {
        final HandlerThread ret = new HandlerThread(name, Process.THREAD_PRIORITY_BACKGROUND);
        ret.start();
        return ret;
    }

    /**
     * Static, so it is created when the class loads and shared by every instance. Because all
     * session messages queue on this one thread's looper, they are handled one at a time in the
     * order they were sent.
     */
    private static final HandlerThread handlerThread = makeHandlerThread(SessionHandler.class.getSimpleName());
    /**
     * Declared as Handler, but both constructors only ever assign a SessionHandler, so the casts
     * in getSessionHandler, currentTrackTimer, currentSuperProperties and getUserId hold. It stays
     * null when a constructor returns early.
     */
    private Handler sessionHandler;

    /**
     * Stays null below API 14, where no lifecycle callbacks are registered; getCreateActivityCount
     * then reports 0.
     */
    private ActivityTracker activityCallbacks;

    private Context context = null;

    /**
     * Volatile so that the double-checked locking in the enable methods sees a fully built
     * instance without taking the lock on the fast path.
     */
    private static volatile DATracker instance = null;

    People people;

    private DAClient client;

    private String deviceId;
    private String appKey;

    /**
     * The steps run in a fixed order: the A/B store must exist before the SessionHandler, which
     * receives it, and message 0 is queued before the constructor returns, so it is handled before
     * any message a caller can send afterwards. A null context returns at once and leaves every
     * field, including people, null.
     */
    private DATracker(Context context, DAConfiguration conf) {
        if (context == null) {
            return;
        }
        this.context = context;

        // The A/B test cache lives in a fixed subfolder of the app's cache directory.
        final String storePath = context.getCacheDir() + File.separator + "mobidroid.abtest";
        abTestStore = new DiskBasedCache(storePath);

        // A null configuration is treated the same as a default-constructed DAConfiguration.
        if (conf == null) {
            conf = new DAConfiguration();
        }
        client = conf.client;
        deviceId = conf.deviceId;
        channel = conf.channel;

        // On this path the app key always comes from the string resource; DAConfiguration does not
        // supply it.
        appKey = context.getString(R.string.hubble_app_key);
        // An empty or null configured device id falls back to the id computed by DeviceInfo. The
        // field then holds either the configured value or that computed one.
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = DeviceInfo.getUdid(context);
        }

        sessionHandler = new SessionHandler(context, appKey, deviceId,
                channel, handlerThread.getLooper(),
                conf.autoUpload, conf.sendOnWifi, conf.client, abTestStore);
        // Being the first message on the queue, code 0 is processed before any tracking message
        // that a caller sends after enable returns.
        sessionHandler.sendMessage(sessionHandler.obtainMessage(0));

        // Activity lifecycle callbacks exist only from API 14, so below that the
        // foreground/background detection, screen tracking and auto-track setup are all skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // The cast relies on the application context of an app process being its Application
            // object.
            Application app = (Application) context.getApplicationContext();
            activityCallbacks = new ActivityTracker();
            app.registerActivityLifecycleCallbacks(activityCallbacks);

            ScreenLifecycleCallbacks.install(context);
            AutoTrackLifecycleCallbacks.install(context);
            EventDispatcher.setMainHandler(new Handler(Looper.getMainLooper()));

            // The flag is read only here, at construction. Calling enablePageTrack after the
            // tracker exists does not register or unregister these callbacks on this path.
            if (DAConfig2.getInstance().getUploadOnWifi()) {
                PageManager.getInstance().registerLifecycleCallbacks(context);
            }
        }

        // The floating window is set up here only if the visual flag was already on when the
        // tracker was built; enableAbExperiment and enableABVisualization set it up later
        // themselves.
        if (DAConfig2.getInstance().getVisualEnabled()) {
            FloatWindowManager.init(context);
        }

        // Created last, so on any early return above getPeople yields null.
        people = new PeopleImpl();

    }

    /**
     * Older constructor. Unlike the configuration path, it takes the app key as a parameter, does
     * not fall back to DeviceInfo for a missing device id, and sets the main-thread dispatcher
     * handler on every API level. With an empty app key it keeps only the context, so
     * sessionHandler and people stay null; methods that check sessionHandler then do nothing.
     */
    @Deprecated
    private DATracker(Context context, String appKey, String deviceId, String channel,
                      boolean autoUpload, boolean sendOnWifi, DAClient client) {
        if (context == null) {
            return;
        }
        this.context = context;
        // An app key that is null or empty stops construction after the context is stored.
        if (appKey == null || appKey.length() == 0) {
            return;
        }

        final String storePath = context.getCacheDir() + File.separator + "mobidroid.abtest";
        abTestStore = new DiskBasedCache(storePath);

        this.client = client;
        this.appKey = appKey;
        this.deviceId = deviceId;
        this.channel = channel;
        sessionHandler = new SessionHandler(context, appKey, deviceId, channel, handlerThread.getLooper(), autoUpload, sendOnWifi, client, abTestStore);
        sessionHandler.sendMessage(sessionHandler.obtainMessage(0));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            Application app = (Application) context.getApplicationContext();
            activityCallbacks = new ActivityTracker();
            app.registerActivityLifecycleCallbacks(activityCallbacks);

            ScreenLifecycleCallbacks.install(context);
            AutoTrackLifecycleCallbacks.install(context);

            if (DAConfig2.getInstance().getUploadOnWifi()) {
                PageManager.getInstance().registerLifecycleCallbacks(context);
            }
        }

        // Placed outside the API 14 check, so the main-thread handler is set even when no
        // lifecycle callbacks are registered.
        EventDispatcher.setMainHandler(new Handler(Looper.getMainLooper()));

        people = new PeopleImpl();

    }

    /**
     * Same as enableWithConfiguration with a fresh default DAConfiguration.
     */
    public static DATracker enable(Context context) {
        return enableWithConfiguration(context, new DAConfiguration());
    }

    /**
     * Double-checked locking: only the first call with a non-null context builds the instance, and
     * every later call returns it and ignores its own configuration. A null context while no
     * instance exists returns null. The instance keeps the application context, so an Activity
     * passed in is not held.
     */
    public static DATracker enableWithConfiguration(Context context, DAConfiguration conf) {
        if (instance == null) {
            synchronized (DATracker.class) {
                if (instance == null && context != null) {
                    instance = new DATracker(context.getApplicationContext(), conf);
                }
            }
        }
        return instance;
    }

    /**
     * Deprecated convenience overloads: they default to autoUpload true, sendOnWifi false and a
     * new DefaultClient, and end in the full seven-argument enableTracker.
     */
    @Deprecated
    public static DATracker enableTracker(Activity context, String appKey, String deviceId,
                                          String channel) {
        return enableTracker(context, appKey, deviceId, channel, new DefaultClient());
    }

    @Deprecated
    public static DATracker enableTracker(Activity context, String appKey, String deviceId,
                                          String channel, DAClient client) {
        return enableTracker(context, appKey, deviceId,
                channel, true, false, client);
    }

    @Deprecated
    public static DATracker enableTracker(Context context, String appKey, String deviceId,
                                          String channel) {
        return enableTracker(context, appKey, deviceId, channel, new DefaultClient());
    }

    @Deprecated
    public static DATracker enableTracker(Context context, String appKey, String deviceId,
                                          String channel, DAClient client) {
        return enableTracker(context, appKey, deviceId,
                channel, true, false, client);
    }

    /**
     * A static synchronized method already holds the DATracker.class monitor, so the inner
     * synchronized block in the method it calls simply re-enters the same lock.
     */
    @Deprecated
    public static synchronized DATracker enableTracker(Activity context, String appKey,
                                                       String deviceId, String channel, boolean autoUpload, boolean sendOnWifi) {
        return enableTracker(context, appKey, deviceId, channel, autoUpload, sendOnWifi, new DefaultClient());
    }

    /**
     * The Activity is used only for its application context; as in enableWithConfiguration, the
     * first successful call fixes the instance and later arguments are ignored.
     */
    @Deprecated
    public static synchronized DATracker enableTracker(Activity context,
                                                       String appKey, String deviceId, String channel,
                                                       boolean autoUpload, boolean sendOnWifi,
                                                       DAClient client) {
        if (instance == null) {
            synchronized (DATracker.class) {
                if (instance == null && context != null) {
                    instance = new DATracker(context.getApplicationContext(), appKey,
                            deviceId, channel, autoUpload, sendOnWifi, client);
                }
            }
        }
        return instance;
    }

    @Deprecated
    public static synchronized DATracker enableTracker(Context context,
                                                       String appKey, String deviceId, String channel,
                                                       boolean autoUpload, boolean sendOnWifi) {
        return enableTracker(context, appKey, deviceId, channel, autoUpload, sendOnWifi, new DefaultClient());
    }

    /**
     * Same rules as the Activity overload: the first non-null context creates the instance through
     * the deprecated constructor, and an empty app key yields an instance without a session
     * handler.
     */
    @Deprecated
    public static synchronized DATracker enableTracker(Context context,
                                                       String appKey, String deviceId, String channel,
                                                       boolean autoUpload, boolean sendOnWifi,
                                                       DAClient client) {

        if (instance == null) {
            synchronized (DATracker.class) {
                if (instance == null && context != null) {
                    instance = new DATracker(context.getApplicationContext(),
                            appKey, deviceId, channel, autoUpload, sendOnWifi, client);
                }
            }
        }
        return instance;
    }

    /**
     * The boolean is autoboxed into the message object; the setting takes effect when the session
     * thread handles code 15.
     */
    @Deprecated
    public void setAutoUploadOn(boolean autoUpload) {
        sessionHandler.sendMessage(sessionHandler.obtainMessage(
                15,
                autoUpload));
    }

    @Deprecated
    public void setSendOnWifiOn(boolean sendOnWifi) {
        sessionHandler.sendMessage(sessionHandler.obtainMessage(
                16,
                sendOnWifi));
    }

    /**
     * sendToTarget queues on the same handler as sendMessage, so the custom id is applied in order
     * with earlier queued messages.
     */
    public void setCustomId(final String id) {
        sessionHandler.obtainMessage(39, id).sendToTarget();
    }

    /**
     * Checks for a session handler first, so on an instance built with an empty app key it only
     * logs.
     */
    @Deprecated
    public void enableCampaign() {
        DebugLog.debug(TAG, "Enable mobile campaign feature");
        if (sessionHandler != null) {
            sessionHandler.sendMessage(sessionHandler
                    .obtainMessage(8));
        }
    }

    /**
     * Returns null, after a debug log, until an enable method has succeeded. Callers that chain
     * calls on the result must check for null.
     */
    public static synchronized DATracker getInstance() {
        if (instance == null) {
            DebugLog.debug(TAG, "DATracker is not enabled, please call enableTracker first");
        }
        return instance;
    }

    /**
     * The cast holds because sessionHandler is only ever assigned a SessionHandler; the result is
     * null if construction stopped early.
     */
    public SessionHandler getSessionHandler() {
        return (SessionHandler) sessionHandler;
    }

    /**
     * Counts activities created but not yet destroyed, as kept by ActivityTracker.
     */
    public int getCreateActivityCount() {
        return (activityCallbacks != null) ? activityCallbacks.getCreatedCount() : 0;
    }

    /**
     * Listener stored in DAConfig2 by enableAbExperiment.
     */
    public static interface OnScreenShotGrantListener {
        void onGrant();
    }

    @Deprecated
    private void sendStartSession() {
        sessionHandler.sendMessage(sessionHandler
                .obtainMessage(1));
    }

    /**
     * Normally reached from ActivityTracker.onActivityResumed, which runs on the main thread. A
     * call from another thread is logged and dropped, so no message is queued.
     */
    public void resume() {
        if (!isMainThread()) {
            DebugLog.error(THREAD_EXCEPTION_TAG, "resume cannot be called outside main thread.");
        } else {
            if (sessionHandler != null) {
                sessionHandler.sendMessage(sessionHandler.obtainMessage(5));
            }
        }
    }

    /**
     * Counterpart of resume, reached from onActivityPaused; the same main-thread rule applies.
     */
    public void close() {
        if (!isMainThread()) {
            DebugLog.error(THREAD_EXCEPTION_TAG, "close cannot be called outside main thread.");
        } else {
            if (sessionHandler != null) {
                sessionHandler.sendMessage(sessionHandler.obtainMessage(2));
            }
        }
    }

    /**
     * The public trackEvent overloads fill the parts they lack with 0 for numbers and "" for
     * category and label. All of them end in sendEvent with type "e" and isInternal false.
     */
    public void trackEvent(String eventId) {
        trackEventInternal(eventId, 0, 0, 0, "", "", null, false);
    }

    public void trackEvent(String eventId, Map<String, String> properties) {
        trackEventInternal(eventId, 0, 0, 0, "", "", properties, false);
    }

    public void trackEvent(String eventId, int value) {
        trackEventInternal(eventId, value, 0, 0, "", "", null, false);
    }

    public void trackEvent(String eventId, int value,
                           Map<String, String> properties) {
        trackEventInternal(eventId, value, 0, 0, "", "", properties, false);
    }

    public void trackEvent(String eventId, double numA, double numB) {
        trackEventInternal(eventId, 0, numA, numB, "", "", null, false);
    }

    public void trackEvent(String eventId, double numA, double numB,
                           Map<String, String> properties) {
        trackEventInternal(eventId, 0, numA, numB, "", "", properties, false);
    }

    public void trackEvent(String eventId, int value, double numA, double numB,
                           Map<String, String> properties) {
        trackEventInternal(eventId, value, numA, numB, "", "", properties, false);
    }

    /**
     * Unlike the deprecated eight-argument overload with a log type, this one passes isInternal
     * false.
     */
    public void trackEvent(String logType, String eventId, int value, double numA, double numB, Map<String, String> properties) {
        sendEvent(logType, eventId, value, numA, numB, "", "", properties, false);
    }


    @Deprecated
    public void trackEvent(String eventId, String category, String label) {
        trackEvent(eventId, 0, category, label, null);
    }

    @Deprecated
    public void trackEvent(String eventId, String category, String label,
                           Map<String, String> properties) {
        trackEvent(eventId, 0, category, label, properties);
    }

    @Deprecated
    public void trackEvent(String eventId, int value, String category,
                           String label) {
        trackEvent(eventId, value, category, label, null);
    }

    @Deprecated
    public void trackEvent(String eventId, int value, String category,
                           String label, Map<String, String> properties) {
        trackEventInternal(eventId, value, 0, 0,
                category, label, properties, false);
    }

    @Deprecated
    public void trackEvent(String eventId, int value, double numA, double numB,
                           String category, String label, Map<String, String> properties) {
        trackEventInternal(eventId, value, numA, numB,
                category, label, properties, false);
    }

    /**
     * Fixes the record type to "e"; only the isInternal argument varies between callers.
     */
    private void trackEventInternal(String eventId, int value, double numA, double numB,
                                    String category, String label, Map<String, String> properties, boolean isInternal) {
        sendEvent("e", eventId, value, numA, numB,
                category, label, properties, isInternal);
    }

    /**
     * The caller chooses the type string, and the record is always marked internal.
     */
    @Deprecated
    public void trackEvent(String logType, String eventId, int value, double numA, double numB,
                           String category, String label, Map<String, String> properties) {
        sendEvent(logType, eventId, value, numA, numB, category, label, properties, true);
    }

    /**
     * The event id is checked before anything else, so a null or empty id is only logged. Each
     * record is built on the caller's thread and queued with code 4, and it is dropped silently
     * when there is no session handler.
     */
    private void sendEvent(String type, String eventId, int value, double numA, double numB,
                           String category, String label, Map<String, String> properties,
                           boolean isInternal) {

        if (eventId == null || eventId.length() == 0) {
            DebugLog.debug(TAG, "Invalid event id");
            return;
        }

        if (sessionHandler != null) {
            // Only the integer value is clamped: -5 becomes 0, while negative numA and numB pass
            // through unchanged.
            if (value < 0) {
                value = 0;
            }
            DAEventRecord hubble = new DAEventRecord(type, eventId, value, numA, numB,
                    category, label, properties, isInternal);
            sessionHandler.sendMessage(sessionHandler
                    .obtainMessage(4, hubble));
        }
    }

    /**
     * Internal events use type "ie". The last argument fills the isInternal slot of the record,
     * and every caller shown here passes false.
     */
    private void trackInternalEvent(String eventId, int value, double numA, double numB,
                                    String category, String label, Map<String, String> properties,
                                    boolean isHybrid) {
        sendEvent("ie", eventId, value, numA, numB,
                category, label, properties, isHybrid);
    }

    /**
     * The JSON string is forwarded as is; nothing here parses or validates it, and it is not
     * checked for null.
     */
    public void trackH5Event(String json) {
        sessionHandler.sendMessage(sessionHandler
                .obtainMessage(38, json));
    }

    /**
     * e must not be null. getLocalizedMessage may return null, and HashMap stores that null as the
     * reason value.
     */
    public void trackException(Exception e) {
        Map<String, String> exceptionProperties = new HashMap<>();
        exceptionProperties.put("name", e.toString());
        exceptionProperties.put("reason", e.getLocalizedMessage());
        trackInternalEvent("da_except"
                , 0, 0, 0, "", "", exceptionProperties, false);
    }

    /**
     * Everything, including printing the stack trace, sits inside a catch of Throwable, so a
     * failure while building the event is only logged and never reaches the caller.
     */
    public void trackExceptionWithCallstack(Exception e) {
        try {
            Map<String, String> exceptionProperties = new HashMap<>();

            exceptionProperties.put("name", e.toString());

            exceptionProperties.put("reason", e.getLocalizedMessage());

            // printStackTrace writes the full trace, including causes, into the StringWriter; the
            // text becomes the callstack property.
            final StringWriter sw = new StringWriter();
            final PrintWriter pw = new PrintWriter(sw, true);
            e.printStackTrace(pw);
            pw.flush();
            sw.flush();
            exceptionProperties.put("callstack", sw.toString());

            trackInternalEvent("da_except",
                    0, 0, 0, "", "", exceptionProperties, false);
        } catch (Throwable t) {
            DebugLog.debug(TAG, "Error occured during track exception with callstack");
        }
    }

    /**
     * Not installed anywhere in this class; an app has to set it as an uncaught exception handler
     * itself. It only queues a da_crash event carrying the thread's id, name and stack trace. It
     * does not pass the exception on to any other handler.
     */
    public static class UncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

        @Override
        public void uncaughtException(Thread t, Throwable e) {
            try {
                Map<String, String> exceptionProperties = new HashMap<String, String>();
                exceptionProperties.put("name", e.toString());

                exceptionProperties.put("threadId", String.valueOf(t.getId()));
                exceptionProperties.put("threadName", t.getName());

                final StringWriter sw = new StringWriter();
                final PrintWriter pw = new PrintWriter(sw, true);
                e.printStackTrace(pw);
                pw.flush();
                sw.flush();
                exceptionProperties.put("callstack", sw.toString());

                // If no tracker has been enabled, the crash details are built and then discarded.
                final DATracker instance = getInstance();
                if (instance != null) {
                    instance.trackInternalEvent("da_crash",
                            0, 0, 0, "", "", exceptionProperties, false);
                }
            } catch (Throwable t1) {
                DebugLog.debug(TAG, "Error occured during track uncaught exception");
            }
        }
    }

    /**
     * trackSearch, trackShare, trackComment and trackFavorite each map their arguments to fixed
     * property keys under a fixed internal event name; null arguments are stored as null values.
     */
    public void trackSearch(String key, String searchType) {
        Map<String, String> propertyMap = new HashMap<String, String>();
        propertyMap.put("keyword", key);
        propertyMap.put("searchType", searchType);
        trackInternalEvent("da_search", 0, 0, 0,
                "", "", propertyMap, false);
    }

    public void trackShare(String content, String from, String to) {
        Map<String, String> propertyMap = new HashMap<String, String>();
        propertyMap.put("content", content);
        propertyMap.put("from", from);
        propertyMap.put("to", to);
        trackInternalEvent("da_share", 0, 0, 0,
                "", "", propertyMap, false);
    }

    /**
     * Always recomputes the id through DeviceInfo, so it can differ from a device id that was
     * passed in through the configuration or enableTracker.
     */
    public String getDeviceId() {
        return DeviceInfo.getUdid(context);
    }

    public void trackComment(String content, String from) {
        Map<String, String> propertyMap = new HashMap<String, String>();
        propertyMap.put("content", content);
        propertyMap.put("from", from);
        trackInternalEvent("da_comment", 0, 0, 0,
                "", "", propertyMap, false);
    }

    public void trackFavorite(String from) {
        Map<String, String> propertyMap = new HashMap<String, String>();
        propertyMap.put("from", from);
        trackInternalEvent("da_favorite", 0, 0, 0,
                "", "", propertyMap, false);
    }

    /**
     * Queues code 3 behind any events already queued, so those events are handled first.
     */
    public void upload() {
        sessionHandler.sendMessage(sessionHandler
                .obtainMessage(3));
    }


    /**
     * The user id reaches SessionHandler only when code 10 is processed; getUserId called right
     * after may still return the old value.
     */
    public void loginUser(String userId) {
        sessionHandler.sendMessage(sessionHandler
                .obtainMessage(10, userId));
    }

    public void logoutUser() {
        sessionHandler.sendMessage(sessionHandler
                .obtainMessage(11));
    }

    /**
     * Latitude and longitude are boxed into a Pair2 in that order; no range check is made.
     */
    public void setLocation(double lat, double lng) {
        sessionHandler.sendMessage(sessionHandler
                .obtainMessage(17,
                        new Pair2<Double, Double>(lat, lng)));
    }

    @Deprecated
    public DATracker enableLocationAccess(boolean toEnable) {
        DAConfig2.getInstance().setDebugMode(toEnable);
        return this;
    }

    /**
     * The screen URL is queued unchecked; null is passed through.
     */
    public void trackScreen(String screenUrl) {
        sessionHandler.sendMessage(sessionHandler
                .obtainMessage(18, screenUrl));
    }

    public void trackOnMissionBegan(String missionId) {
        sessionHandler.sendMessage(sessionHandler
                .obtainMessage(12, missionId));
    }

    public void trackOnMissionAccomplished(String missionId) {
        sessionHandler.sendMessage(sessionHandler
                .obtainMessage(13, missionId));
    }

    /**
     * Mission id and failure cause travel together in one Pair2 so the handler gets both in a
     * single message.
     */
    public void trackOnMissionFailed(String missionId, String failedCause) {
        Pair2<String, String> missionInfo = new Pair2<String, String>(
                missionId, failedCause);
        sessionHandler.sendMessage(sessionHandler
                .obtainMessage(14, missionInfo));
    }

    /**
     * Defaults the unit to milliseconds.
     */
    public void trackTimer(String eventName) {
        trackTimer(eventName, TimeUnit.MILLISECONDS);
    }

    /**
     * A null event name or unit is dropped before anything is queued.
     */
    public void trackTimer(String event, TimeUnit timeUnit) {
        if (event == null || timeUnit == null) {
            return;
        }

        sessionHandler.sendMessage(sessionHandler
                .obtainMessage(19,
                        new Pair2<String, TimeUnit>(event, timeUnit)));
    }

    public void clearTimedEvents() {
        sessionHandler.sendMessage(sessionHandler
                .obtainMessage(22));
    }

    /**
     * Reads SessionHandler's map directly from the calling thread. A timer started by trackTimer
     * just before may not appear yet, because its message can still be waiting in the queue.
     */
    public Map<String, com.cydanex.mobidroid.DATracker.EventTimer> currentTrackTimer() {
        SessionHandler sh = (SessionHandler) sessionHandler;
        return sh.getTimedEvents();
    }

    /**
     * The map goes through sanitizeProperties first, which rejects null and removes a null key
     * from the caller's own map before queuing it.
     */
    public void registerSuperProperties(Map<String, String> superProperties) {
        if (!sanitizeProperties(superProperties)) {
            return;
        }

        sessionHandler.sendMessage(sessionHandler
                .obtainMessage(23, superProperties));
    }

    public void registerSuperPropertiesOnce(Map<String, String> superProperties) {
        if (!sanitizeProperties(superProperties)) {
            return;
        }
        sessionHandler.sendMessage(
                sessionHandler.obtainMessage(24,
                        superProperties));
    }

    /**
     * A null name is ignored; any other name is queued for removal by the session thread.
     */
    public void unregisterSuperProperty(String propertyName) {
        if (propertyName != null) {
            sessionHandler.sendMessage(
                    sessionHandler.obtainMessage(25,
                            propertyName));
        }
    }

    public void clearSuperProperties() {
        sessionHandler.sendMessage(sessionHandler
                .obtainMessage(26));
    }

    /**
     * Like currentTrackTimer, this reads the handler's state without waiting for queued register
     * or clear messages.
     */
    public Map<String, String> currentSuperProperties() {
        SessionHandler sh = (SessionHandler) sessionHandler;
        return sh.getSuperProperties();
    }

    /**
     * Measures a timed event in milliseconds and reports the result in the unit it was created
     * with. Both startTime and occurTime are set to the creation time; accumulatedDuration adds
     * time carried over from earlier segments.
     */
    public static class EventTimer {

        EventTimer(TimeUnit timeUnit) {
            this.timeUnit = timeUnit;
            this.accumulatedDuration = 0;
        }

        /**
         * Elapsed time since startTime plus the accumulated milliseconds, converted with
         * truncation and clamped at 0. For example, with startTime 1500 ms in the past, 700 ms
         * accumulated and unit SECONDS, the result is 2200 ms, which gives 2. A startTime set in
         * the future can make the sum negative, and then 0 is returned.
         */
        long getDuration() {
            long duration =
                    timeUnit.convert(System.currentTimeMillis() - startTime + accumulatedDuration,
                            TimeUnit.MILLISECONDS);
            return duration >= 0 ? duration : 0;
        }

        public long getStartTime() {
            return startTime;
        }

        public long getOccurTime() {
            return occurTime;
        }

        public long getEventAccumulatedDuration() {
            return accumulatedDuration;
        }

        /**
         * Takes epoch milliseconds; getDuration measures from this value.
         */
        public void setStartTime(long startTimeInMills) {
            startTime = startTimeInMills;
        }

        public void setEventAccumulatedDuration(long eventAccumulatedDurationMills) {
            accumulatedDuration = eventAccumulatedDurationMills;
        }

        /**
         * Produces a JSON-like fragment with a leading "EventTimer" key; the unit is printed by
         * its enum name without quotes.
         */
        @Override
        public String toString() {
            return "\"EventTimer\":" + "{" +
                    "\"timeUnit\":" + timeUnit +
                    ", \"occurTime\":" + occurTime +
                    ", \"startTime\":" + startTime +
                    ", \"eventAccumulatedDuration\":" + accumulatedDuration +
                    '}';
        }

        private final TimeUnit timeUnit;
        private long occurTime = System.currentTimeMillis();
        private long startTime = System.currentTimeMillis();
        private long accumulatedDuration;
    }

    public People getPeople() {
        return this.people;
    }

    /**
     * Each method validates its input and queues one message. The single-attribute setters and
     * setLocation all wrap their values in a JSONObject under $-prefixed keys and share code 36.
     */
    private class PeopleImpl implements People {

        /**
         * A null map is dropped, and a null key is removed from the caller's map before it is
         * queued.
         */
        @Override
        public void set(Map<String, String> profileKeys) {
            if (!sanitizeProperties(profileKeys)) {
                return;
            }
            sessionHandler.sendMessage(sessionHandler
                    .obtainMessage(28, profileKeys));
        }

        /**
         * Both key and value must be non-null; otherwise nothing is queued.
         */
        @Override
        public void set(String profileKey, String profileValue) {
            if (profileKey == null || profileValue == null) {
                return;
            }
            sessionHandler.sendMessage(sessionHandler
                    .obtainMessage(29, new Pair2<String, String>(profileKey, profileValue)));
        }

        @Override
        public void setOnce(Map<String, String> profileKeys) {
            if (!sanitizeProperties(profileKeys)) {
                return;
            }
            sessionHandler.sendMessage(sessionHandler
                    .obtainMessage(30, profileKeys));
        }

        @Override
        public void setOnce(String profileKey, String profileValue) {
            if (profileKey == null || profileValue == null) {
                return;
            }
            sessionHandler.sendMessage(sessionHandler
                    .obtainMessage(31, new Pair2<String, String>(profileKey, profileValue)));
        }

        /**
         * A null key is dropped; otherwise only the key is queued for removal.
         */
        @Override
        public void unset(String profileKey) {
            if (profileKey == null) {
                return;
            }
            sessionHandler.sendMessage(sessionHandler
                    .obtainMessage(32, profileKey));
        }

        @Override
        public void deleteUser() {
            sessionHandler.sendMessage(sessionHandler
                    .obtainMessage(33));
        }

        /**
         * Uses an empty map so that sanitizeProperties accepts it, then follows the same path as
         * the two-argument form.
         */
        @Override
        public void trackCharge(double chargeAmount) {
            trackCharge(chargeAmount, new HashMap<String, String>());
        }

        /**
         * The amount and properties go together in one Pair2. A null properties map causes the
         * whole charge to be dropped, not sent without properties.
         */
        @Override
        public void trackCharge(double chargeAmount, Map<String, String> chargeProperties) {
            if (!sanitizeProperties(chargeProperties)) {
                return;
            }
            sessionHandler.sendMessage(sessionHandler
                    .obtainMessage(34, new Pair2<Double, Map<String, String>>(chargeAmount,
                            chargeProperties)));
        }

        @Override
        public void clearCharges() {
            sessionHandler.sendMessage(sessionHandler
                    .obtainMessage(35));
        }

        /**
         * Returns this both on success and when the input is null, so chained calls continue
         * either way.
         */
        @Override
        public People setRealName(String realName) {
            if (realName == null) {
                return this;
            }

            // JSONObject.put with a String key and value does not throw here; the catch is there
            // because put declares JSONException.
            try {
                JSONObject props = new JSONObject();
                props.put("$realName", realName);
                sessionHandler.sendMessage(sessionHandler
                        .obtainMessage(36, props));
            } catch (JSONException e) {
                DebugLog.debug("DA.PeopleImpl",
                        "Exception happens when put a pair into JSONObject: " + e.getLocalizedMessage());
            }
            return this;
        }

        @Override
        public People setAccount(String account) {
            if (account == null) {
                return this;
            }

            try {
                JSONObject props = new JSONObject();
                props.put("$account", account);
                sessionHandler.sendMessage(sessionHandler
                        .obtainMessage(36, props));
            } catch (JSONException e) {
                DebugLog.debug("DA.PeopleImpl",
                        "Exception happens when put a pair into JSONObject: " + e.getLocalizedMessage());
            }
            return this;
        }

        /**
         * The gender is sent as any int without a range check.
         */
        @Override
        public People setGender(int gender) {
            try {
                JSONObject props = new JSONObject();
                props.put("$gender", gender);
                sessionHandler.sendMessage(sessionHandler
                        .obtainMessage(36, props));
            } catch (JSONException e) {
                DebugLog.debug("DA.PeopleImpl",
                        "Exception happens when put a pair into JSONObject: " + e.getLocalizedMessage());
            }
            return this;
        }

        /**
         * The date is formatted with the pattern yyyy-MM-dd, using the default locale and time
         * zone of a new SimpleDateFormat, so only the calendar day is sent.
         */
        @Override
        public People setBirthday(Date date) {
            if (date == null) {
                return this;
            }

            try {
                JSONObject props = new JSONObject();
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                props.put("$birthday", format.format(date));
                sessionHandler.sendMessage(sessionHandler
                        .obtainMessage(36, props));
            } catch (JSONException e) {
                DebugLog.debug("DA.PeopleImpl",
                        "Exception happens when put a pair into JSONObject: " + e.getLocalizedMessage());
            }
            return this;
        }

        /**
         * All three parts are required. The province is stored under the $region key.
         */
        @Override
        public void setLocation(String country, String province, String city) {
            if (country == null || province == null || city == null) {
                return;
            }

            try {
                JSONObject props = new JSONObject();
                props.put("$country", country);
                props.put("$region", province);
                props.put("$city", city);
                sessionHandler.sendMessage(sessionHandler
                        .obtainMessage(36, props));
            } catch (JSONException e) {
                DebugLog.debug("DA.PeopleImpl",
                        "Exception happens when put a pair into JSONObject: " + e.getLocalizedMessage());
            }
        }

        /**
         * Account, real name and birthday must be non-null, and gender is sent as given. All four
         * attributes go in one JSON object and one message, so they reach the handler together.
         */
        @Override
        public void setPopulationAttributes(String account, String realName,
                                            Date birthday, int gender) {
            if (account == null || realName == null || birthday == null) {
                return;
            }

            try {
                JSONObject props = new JSONObject();
                props.put("$account", account);
                props.put("$realName", realName);
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                props.put("$birthday", format.format(birthday));
                props.put("$gender", gender);
                sessionHandler.sendMessage(sessionHandler
                        .obtainMessage(36, props));
            } catch (JSONException e) {
                DebugLog.debug("DA.PeopleImpl",
                        "Exception happens when put a pair into JSONObject: " + e.getLocalizedMessage());
            }
        }
    }

    /**
     * Returns false only for a null map. Otherwise it removes a null key in place, changing the
     * caller's map, and returns true. Maps that do not permit null keys, such as
     * ConcurrentHashMap, throw NullPointerException from containsKey(null).
     */
    private boolean sanitizeProperties(Map<String, String> properties) {
        if (properties == null) {
            return false;
        }
        if (properties.containsKey(null)) {
            properties.remove(null);
        }
        return true;
    }

    @Deprecated
    public DATracker enableCodelessTrack(boolean toEnable) {
        DAConfig2.getInstance().setRealtime(toEnable);
        return this;
    }

    @Deprecated
    public DATracker enableVisualCircle(boolean toEnable) {
        DAConfig2.getInstance().setEncrypt(toEnable);
        return this;
    }

    public DATracker enablePluginTrack(boolean toEnable) {
        DAConfig2.getInstance().setBatch(toEnable);
        return this;
    }

    /**
     * Adds non-null names to the set and never removes any; repeated calls build up, and
     * duplicates collapse. A null set is ignored.
     */
    public void filterAutoTrackActivities(HashSet<String> disabledActivities) {
        if (disabledActivities != null) {
            for (String activity : disabledActivities) {
                if (activity != null) {
                    this.disabledActivities.add(activity);
                }
            }
        }
    }

    /**
     * Returns the live set itself, so changes by the caller affect the filter directly.
     */
    public HashSet<String> getDisabledActivity() {
        return disabledActivities;
    }

    /**
     * Compares thread ids, which is true only on the thread that owns the main looper.
     */
    private boolean isMainThread() {
        return Looper.getMainLooper().getThread().getId() == Thread.currentThread().getId();
    }

    /**
     * Registered on the Application in the constructor. startedCount tracks visible activities:
     * when a new activity starts before the previous one stops, as in a normal screen change, the
     * count never drops to 0, so only leaving the app entirely counts as going to the background.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private class ActivityTracker implements
            Application.ActivityLifecycleCallbacks {
        private int startedCount = 0;
        private int createdCount = 0;
        /**
         * Created lazily the first time an activity variable has to be applied, and released and
         * nulled when the app goes to the background, so the next foreground starts a fresh one.
         */
        private ProxyManager variableInjector;

        public int getCreatedCount() {
            return createdCount;
        }

        @Override
        public void onActivityCreated(Activity activity,
                                      Bundle savedInstanceState) {
            // Paired with the decrement in onActivityDestroyed, so the count is the number of live
            // activities.
            ++createdCount;
        }

        @Override
        public void onActivityStarted(Activity activity) {
            ++startedCount;
            // Only the change from 0 to 1 started activities queues code 20, so moving between
            // activities inside the app sends nothing.
            if (startedCount == 1) {
                sessionHandler.sendMessage(sessionHandler
                        .obtainMessage(20));
                DebugLog.debug(TAG, "The app comes to the foreground");
            }
        }

        /**
         * resume runs before the variables are applied, and onActivityPaused calls close, so each
         * resumed activity opens and then closes one pairing of messages 5 and 2.
         */
        @Override
        public void onActivityResumed(Activity activity) {
            resume();
            applyActivityVariable(activity);
        }

        /**
         * Runs only when DAConfig2 has no app id and the A/B store exists. The lookup key is "%"
         * followed by ActivityMatcher's key for the activity. The value comes from getVariable
         * with default "", so it needs the A/B flag enabled, reports an experiment event when
         * found, and an empty value skips injection. Any exception is printed and swallowed so
         * that a failure cannot break the lifecycle callback.
         */
        private void applyActivityVariable(Activity activity) {
            try {
                String appId = DAConfig2.getInstance().getAppId();
                if (TextUtils.isEmpty(appId) && abTestStore != null) {
                    Map<String, Object> configs = abTestStore.getVariables2();
                    String activityKey = "%" + ActivityMatcher.getActivityKey(activity);
                    if (configs.containsKey(activityKey)) {
                        String config = getInstance().getVariable(activityKey, "");
                        if (!TextUtils.isEmpty(config)) {
                            if (variableInjector == null) {
                                SnapshotConfig sc = new SnapshotConfig();
                                variableInjector = new ProxyManager(sc);
                            }
                            variableInjector.getHost().activity = activity;
                            variableInjector.handleVariables(config);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            close();
        }

        @Override
        public void onActivityStopped(Activity activity) {
            --startedCount;
            // Reaching 0 means no activity of the app is started. A background message is queued,
            // the view crawler is released, which also clears the visual URL, and the injector is
            // dropped.
            if (startedCount == 0) {
                sessionHandler.sendMessage(sessionHandler
                        .obtainMessage(21));
                DebugLog.debug(TAG, "The app enters into the background");
                releaseVTrack();
                if (variableInjector != null) {
                    variableInjector.release();
                    variableInjector = null;
                }
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            --createdCount;
        }
    }

    /**
     * Declared after the constructors, but Java runs field initializers before any constructor
     * body, so the set already exists when filterAutoTrackActivities is first called.
     */
    private final HashSet<String> disabledActivities = new HashSet<String>();

    /**
     * The fragment hooks all share one pattern: a call off the main thread is logged and dropped,
     * and a call on it is forwarded to PluginAgent. There are separate overloads for platform
     * fragments and AndroidX fragments.
     */
    public void onFragmentResume(android.app.Fragment fragment) {
        if (!isMainThread()) {
            DebugLog.error(THREAD_EXCEPTION_TAG, "onFragmentResume cannot be called outside main thread.");
        } else {
            PluginAgent.onFragmentResume(fragment);
        }
    }

    public void onFragmentResume(androidx.fragment.app.Fragment fragment) {
        if (!isMainThread()) {
            DebugLog.error(THREAD_EXCEPTION_TAG, "onFragmentResume cannot be called outside main thread.");
        } else {
            PluginAgent.onFragmentResume(fragment);
        }
    }

    public void onFragmentPause(android.app.Fragment fragment) {
        if (!isMainThread()) {
            DebugLog.error(THREAD_EXCEPTION_TAG, "onFragmentPause cannot be called outside main thread.");
        } else {
            PluginAgent.onFragmentPause(fragment);
        }
    }

    public void onFragmentPause(androidx.fragment.app.Fragment fragment) {
        if (!isMainThread()) {
            DebugLog.error(THREAD_EXCEPTION_TAG, "onFragmentPause cannot be called outside main thread.");
        } else {
            PluginAgent.onFragmentPause(fragment);
        }
    }

    /**
     * Takes Object so that either kind of fragment can be passed; PluginAgent handles the type.
     */
    public void setFragmentUserVisibleHint(Object fragment, boolean isVisibleToUser) {
        if (!isMainThread()) {
            DebugLog.error(THREAD_EXCEPTION_TAG, "setFragmentUserVisibleHint cannot be called outside main thread.");
        } else {
            PluginAgent.setFragmentUserVisibleHint(fragment, isVisibleToUser);
        }
    }

    public void onFragmentHiddenChanged(Object fragment, boolean hidden) {
        if (!isMainThread()) {
            DebugLog.error(THREAD_EXCEPTION_TAG, "onFragmentHiddenChanged cannot be called outside main thread.");
        } else {
            PluginAgent.onFragmentHiddenChanged(fragment, hidden);
        }
    }

    public Context getContext() {
        return context;
    }

    @SuppressLint({"SetJavaScriptEnabled", "addJavascriptInterface"})
    public void showUpWebView(WebView webView, boolean isSupportJellyBean) {
        this.showUpWebView(webView, isSupportJellyBean, null);
    }

    /**
     * Below API 17 the bridge is added only when the caller passes isSupportJellyBean true;
     * otherwise the call is only logged. A null WebView is ignored. The interface is registered
     * under the same name that getInterfaceName returns.
     */
    @SuppressLint({"SetJavaScriptEnabled", "addJavascriptInterface"})
    public void showUpWebView(WebView webView,
                              boolean isSupportJellyBean, JSONObject properties) {
        if ((Build.VERSION.SDK_INT < 17) && !isSupportJellyBean) {
            DebugLog.info(TAG,
                    "For applications targeted to API level JELLY_BEAN or below, this feature NOT SUPPORTED");
        } else if (webView != null) {
            webView.getSettings().setJavaScriptEnabled(true);
            webView.addJavascriptInterface(
                    new AppWebViewInterface(context, properties),
                    "HubbleData_APP_JS_Bridge");
        }
    }

    /**
     * For callers that register the bridge themselves; it should be added under the name returned
     * by getInterfaceName so that page scripts find it.
     */
    public AppWebViewInterface getJavascriptInterface(JSONObject properties) {
        return new AppWebViewInterface(context, properties);
    }

    public String getInterfaceName() {
        return "HubbleData_APP_JS_Bridge";
    }

    /**
     * Reads the handler's current user id on the calling thread, so a loginUser still in the queue
     * is not reflected yet.
     */
    public String getUserId() {
        SessionHandler sessionHandler = (SessionHandler) this.sessionHandler;
        return sessionHandler == null ? null : sessionHandler.getUserId();
    }

    /**
     * The flush settings go straight into DAConfig2 and return this for chaining.
     */
    @Deprecated
    public DATracker setFlushInterval(long flushInterval) {
        DAConfig2.getInstance().setFlushInterval(flushInterval);
        return this;
    }

    @Deprecated
    public DATracker setFlushBulkSize(int flushBulkSize) {
        DAConfig2.getInstance().setFlushBulkSize(flushBulkSize);
        return this;
    }

    @Deprecated
    public DATracker enablePageTrack(boolean toEnable) {
        DAConfig2.getInstance().setUploadOnWifi(toEnable);
        return this;
    }

    @Deprecated
    public DATracker setDebugMode(boolean toEnabled) {
        DAConfig2.getInstance().setLoggingEnabled(toEnabled);
        return this;
    }

    @Deprecated
    public DATracker enableLog(boolean toEnabled) {
        DAConfig2.getInstance().setLoggingEnabled(toEnabled);
        return this;
    }

    /**
     * Sets the DAConfig2 flag that startRemoteDebug checks before it accepts a token.
     */
    @Deprecated
    public DATracker enableRemoteDebug(boolean toEnabled) {
        DAConfig2.getInstance().setPersistEnabled(toEnabled);
        return this;
    }

    /**
     * Sets the DAConfig2 flag that getVariableInternal and asyncGetVariable require; without it
     * every variable getter returns the default.
     */
    @Deprecated
    public DATracker enableABTest(boolean toEnabled) {
        DAConfig2.getInstance().setLogEnabled(toEnabled);
        return this;
    }

    /**
     * Checks, in this order, the intent, its data URI, the host "hubble.sdk", a non-empty token
     * and the remote-debug flag, and stops at the first failure. A missing data URI returns
     * without logging. On success the token is stored as the config URL.
     */
    @Deprecated
    public void startRemoteDebug(Intent intent) {
        if (intent == null) {
            DebugLog.error("DA.RemoteDebug", "Cannot start remote debug; because intent is empty.");
            return;
        }
        Uri uri = intent.getData();
        if (uri == null) {
            return;
        }

        String host = uri.getHost();
        if (host == null || !"hubble.sdk".equals(host)) {
            DebugLog.error("DA.RemoteDebug", "Cannot start remote debug; because host is not matching \"hubble.sdk\".");
            return;
        }

        String token = uri.getQueryParameter("token");
        if (TextUtils.isEmpty(token)) {
            DebugLog.error("DA.RemoteDebug", "Cannot start remote debug; because token is empty.");
            return;
        }
        if (!DAConfig2.getInstance().getPersistEnabled()) {
            DebugLog.error("DA.RemoteDebug", "Cannot start remote debug;" +
                    " because remote debug is not enabled. Please call " +
                    "\"DATracker.getInstance().enableRemoteDebug(true)\" first.");
            return;
        }
        DAConfig2.getInstance().setConfigUrl(token);
    }

    /**
     * Requires API 21, a data URI whose host equals the app key, a type query parameter of
     * "abtest" and a non-empty token. The token is then appended to the A/B WebSocket base URL and
     * handed to startVTrack, which applies its own checks.
     */
    @Deprecated
    public void startAbExperient(Intent intent) {
        if (Build.VERSION.SDK_INT < VTRACK_MIN_SDK) {
            DebugLog.error("DA.Experiment", "Please use Android 5.0 or newer devices!");
            return;
        }

        if (intent == null) {
            DebugLog.error("DA.Experiment",
                    "Cannot start ab test via experiment; because intent is empty.");
            return;
        }

        Uri uri = intent.getData();
        if (uri == null) {
            DebugLog.error("DA.Experiment",
                    "Cannot start ab test via experiment, because intent data is empty.");
            return;
        }

        String host = uri.getHost();
        String type = uri.getQueryParameter("type");
        String targetHost = appKey;
        String token = uri.getQueryParameter("token");

        if (!"abtest".equals(type) || !targetHost.equals(host) || TextUtils.isEmpty(token)) {
            DebugLog.error("DA.Experiment",
                    "Cannot start ab test via experiment, because data is invalidate");
            return;
        }

        String url = Constants2.ABTEST_SDK_WS_URL + "/" + token;
        startVTrack(url);
    }

    /**
     * Only the API level is checked here; the URL is passed on as given to startVTrack.
     */
    public void startVisualDebug(String url) {
        if (Build.VERSION.SDK_INT < VTRACK_MIN_SDK) {
            DebugLog.error("DA.Experiment", "Please use Android 5.0 or newer devices!");
            return;
        }
        startVTrack(url);
    }

    /**
     * Created by initVTrack and set to null by releaseVTrack. getDebugVariable uses it only while
     * it reports a connection.
     */
    private CrawlerApi vTrack;

    /**
     * Requires the visual flag. The first URL is accepted only while no visual URL is stored;
     * later calls are refused until releaseVTrack clears it, which happens when the app goes to
     * the background.
     */
    private void startVTrack(String url) {
        if (!DAConfig2.getInstance().getVisualEnabled()) {
            DebugLog.error("DA.Experiment", "Cannot start ab test via experiment, please call enableAbExperiment first!");
            return;
        }
        if (TextUtils.isEmpty(DAConfig2.getInstance().getVisualUrl())) {
            DAConfig2.getInstance().setVisualUrl(url);
            initVTrack();
        } else {
            DebugLog.error("DA.Experiment",
                    "VTrackServerUrl has been set already, please restart the app via scanning the QR online.");
        }
    }

    /**
     * Clearing the stored URL is what lets the next startVTrack call go through.
     */
    public void releaseVTrack() {
        if (vTrack != null) {
            vTrack.release();
            DAConfig2.getInstance().setVisualUrl(null);
            vTrack = null;
        }
    }

    /**
     * Reuses an existing crawler, so calling it again only resets the URL and calls start again.
     */
    private void initVTrack() {
        if (Build.VERSION.SDK_INT >= VTRACK_MIN_SDK) {
            if (vTrack == null) {
                vTrack = new ViewCrawler(context, appKey);
            }
            vTrack.setVtrackUrl(DAConfig2.getInstance().getVisualUrl());
            vTrack.start();
        } else {
            DebugLog.info(DATracker.class.getName(),
                    "VTrack is not supported on this Android OS Version. Please use 21 or above version devices.");
        }
    }

    public CrawlerApi getVTrack() {
        return vTrack;
    }

    /**
     * Turns on the A/B flag and the visual flag, stores the screenshot listener and sets up the
     * floating window; returns this for chaining.
     */
    @Deprecated
    public DATracker enableAbExperiment(OnScreenShotGrantListener listener) {
        enableABTest(true);
        DAConfig2.getInstance().setVisualEnabled(true);
        DAConfig2.getInstance().setScreenShotListener(listener);
        FloatWindowManager.init(context);
        return this;
    }

    /**
     * One argument drives both the A/B flag and the visual flag, so false turns both off; the
     * floating window is set up either way.
     */
    @Deprecated
    public DATracker enableABVisualization(boolean isOnline) {
        enableABTest(isOnline);
        DAConfig2.getInstance().setVisualEnabled(isOnline);
        FloatWindowManager.init(context);
        return this;
    }

    /**
     * App id "visual", or app id "abtest_visual" together with app key "config", starts the screen
     * sharer directly. Every other case, including "abtest_visual" with any other key, builds the
     * floating window if needed and shows it.
     */
    public void showFloatActionButton() {
        String appId = DAConfig2.getInstance().getAppId();
        if (!TextUtils.isEmpty(appId)) {
            if ("abtest_visual".equals(appId)) {
                String appKey = DAConfig2.getInstance().getAppKey();
                if (!TextUtils.isEmpty(appKey) && "config".equals(appKey)) {
                    DAScreenSharer.start(context);
                    return;
                }
            } else if ("visual".equals(appId)) {
                DAScreenSharer.start(context);
                return;
            }
        }
        showFloatWindow();
        FloatWindowManager.getInstance().show();
    }

    /**
     * The window is built only once; while FloatWindowManager.getInstance() is non-null the
     * existing one is reused. The icon is 59 dp turned into pixels with the system density, so at
     * density 3.0 it becomes 177 px square. A tap starts the screen sharer, and a missing overlay
     * permission shows a short toast.
     */
    private void showFloatWindow() {
        if (FloatWindowManager.getInstance() == null) {
            int size = (int) (59 * Resources.getSystem().getDisplayMetrics().density);
            FloatWindowManager .create(context)
                    .setView(new ExperimentIcon(context))
                    .setWidth(size)
                    .setHeight(size)
                    .setPosition(0,0.1f)
                    .setAlpha(1,0.8f)
                    .setAnchor(3,100,100)
                    .setAnimation(500L,new BounceInterpolator())
                    .setTargetActivity(false,ExperimentVarListActivity.class)
                    .setDraggable(true)
                    .setAutoHide(false)
                    .setListener(new FloatWindowListener() {
                        @Override
                        public void onClick() {
                            DAScreenSharer.start(context);
                        }

                        @Override
                        public void onNoPermission() {
                            Toast.makeText(context,
                                    "请到设置里面授权应用悬浮权限,或者卸载重装应用!", Toast.LENGTH_SHORT)
                                    .show();
                        }
                    })
                    .build();
        }
    }

    /**
     * A debug value is used only while a local config exists and the view crawler is connected.
     * The key is matched case-insensitively against the config's "variable" entry. The unchecked
     * cast means that a type mismatch appears as a ClassCastException where the caller assigns the
     * result.
     */
    private <V> V getDebugVariable(String key) {
        JSONObject config = DAConfig2.getInstance().getLocalConfig();
        if (config != null && vTrack != null && vTrack.isConnected()) {
            String variable = config.optString("variable");
            if (key.equalsIgnoreCase(variable)) {
                Object value = config.opt("varValue");
                if (value != null) {
                    return (V) value;
                }
            }
        }
        return null;
    }

    /**
     * The cast is unchecked, just as in getDebugVariable.
     */
    private <V> V getCachedVariable(String key) {
        Object value = abTestStore.getVariable(key);
        return value == null ? null : (V) value;
    }

    /**
     * Never blocks: it uses the debug value or the cached value, and otherwise returns defVal.
     */
    public <V> V getVariable(String key, V defVal) {
        return getVariableInternal(key, defVal, false);
    }

    /**
     * Returns defVal at once when called on the main thread, because this path can block on a
     * network fetch.
     */
    public <V> V syncGetVariable(String key, V defVal) {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            DebugLog.error(TAG, "This method cannot be invoked in main thread.");
            return defVal;
        }

        return getVariableInternal(key, defVal, true);
    }

    /**
     * Lookup order is the live debug value, then the disk cache, then, only when sync is true, a
     * blocking fetch. A null result removes the key from the store. A value the store treats as
     * default returns defVal without a report. Any other value queues a da_abtest event and is
     * returned, so every successful read sends one report.
     */
    private <V> V getVariableInternal(String key, V defVal, boolean sync) {
        if (!DAConfig2.getInstance().getLogEnabled()) {
            DebugLog.error(TAG, "Please call enableABTest() to enable AB Test first.");
            return defVal;
        }

        Object value = getDebugVariable(key);

        if (value == null) {
            value = getCachedVariable(key);
        }

        if (sync && value == null) {
            value = fetchVariableSync(key);
        }

        if (value == null) {
            abTestStore.remove(key);
        } else if (!abTestStore.isDefault(value)) {
            reportExperiment(key, value);
            return (V) value;
        }

        return defVal;
    }

    /**
     * Created in the constructor before the SessionHandler, which also receives it, so the handler
     * and the variable getters share one store.
     */
    private DiskBasedCache abTestStore;

    private String channel;

    /**
     * The user id falls back to DeviceInfo's id when no one is logged in. The async argument
     * becomes isForce: asyncGetVariable passes true and fetchVariableSync passes false.
     */
    private ExperimentAsync.ExpRequestParam buildRequestParams(boolean async) {
        String userId = getUserId();
        if (TextUtils.isEmpty(userId)) {
            userId = DeviceInfo.getUdid(context);
        }

        ExperimentAsync.ExpRequestParam params = new ExperimentAsync.ExpRequestParam();
        params.isForce = async;
        params.uid = userId;
        params.appKey = appKey;
        params.appVersion = deviceId;
        params.appChannel = channel;

        return ExperimentAsync.getReqParam(context, params);
    }

    /**
     * get() blocks the calling thread until the fetch finishes. An exception from it is printed
     * and swallowed, and the value is then read again from the cache, which can still be null.
     */
    private <V> V fetchVariableSync(String key) {
        ExperimentAsync task = new ExperimentAsync(abTestStore, client, buildRequestParams(false), null);
        task.execute();
        try {
            task.get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return getCachedVariable(key);
    }

    /**
     * Reports only when the store knows an experiment for this key. The value is turned into a
     * string with String.valueOf, so a null value would be sent as "null".
     */
    private <V> void reportExperiment(String key, V value) {
        Experiment experiment = abTestStore.findExperiment(key);
        if (experiment != null) {
            Map<String, String> propertyMap = new HashMap<String, String>();
            propertyMap.put("$experimentId", experiment.getExperimentId());
            propertyMap.put("$versionId", experiment.getVersionId());
            propertyMap.put(key, String.valueOf(value));
            trackInternalEvent("da_abtest", 0, 0, 0,
                    "", "", propertyMap, false);
        }
    }

    /**
     * When the A/B flag is off it returns without ever calling the listener. Otherwise it starts a
     * forced fetch, and when the callback fires it calls getVariable, so the result follows the
     * same order and reporting rules. The listener must not be null.
     */
    public <V> void asyncGetVariable(final String key, final V defVal, final AbTestListener<V> listener) {
        if (!DAConfig2.getInstance().getLogEnabled()) {
            DebugLog.error(TAG, "Please call enableABTest() to enable AB Test first.");
            return;
        }
        final ExperimentAsync.ExpRequestParam params = buildRequestParams(true);
        final AbTestCallback callback = new AbTestCallback() {
            @Override
            public void onReady() {
                final V value = getVariable(key, defVal);
                listener.onResult(value);
            }
        };
        ExperimentAsync task = new ExperimentAsync(abTestStore, client, params, callback);
        task.execute();
    }

    /**
     * User-profile operations, implemented by PeopleImpl and returned by getPeople. The setters
     * that return People return the same object so that calls can be chained.
     */
    public interface People {
        void set(Map<String, String> profileKeys);

        void set(String profileKey, String profileValue);

        void setOnce(Map<String, String> profileKeys);

        void setOnce(String profileKey, String profileValue);

        void unset(String profileKey);

        void deleteUser();

        void trackCharge(double chargeAmount);

        void trackCharge(double chargeAmount, Map<String, String> chargeProperties);

        void clearCharges();

        People setRealName(String realName);

        People setAccount(String account);

        People setGender(int gender);

        People setBirthday(Date date);

        void setLocation(String country, String province, String city);

        void setPopulationAttributes(String account,
                                     String realName, Date birthday, int gender);
    }
}
