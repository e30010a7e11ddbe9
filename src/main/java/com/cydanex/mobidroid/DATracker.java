/*
 * Exposes a process-wide singleton that turns tracking, user-property, session and configuration
 * calls into numbered messages. Those messages are posted to a SessionHandler running on one
 * shared background HandlerThread, so callers on any thread only enqueue work. Construction builds
 * a disk cache and posts an initial message. On API 14+ it also registers activity lifecycle
 * callbacks: their start/stop counting posts foreground and background messages, and their
 * resume/pause forward to onResume/onClose. Variable lookups read a remote config tied to a
 * connected visual-track session, then the disk cache, and report an experiment event when a
 * non-default value is returned.
 */
package com.cydanex.mobidroid;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.WebView;

import com.cydanex.mobidroid.abtest.Experiment;
import com.cydanex.mobidroid.abtest.ExperimentAsync;
import com.cydanex.mobidroid.autotrack.AutoTrackLifecycleCallbacks;
import com.cydanex.mobidroid.autotrack.DynamicEventTracker;
import com.cydanex.mobidroid.pageview.PageManager;
import com.cydanex.mobidroid.pageview.ScreenLifecycleCallbacks;
import com.cydanex.mobidroid.utils.LogUtil;
import com.netease.mobidroid.log.Pair2;
import com.netease.mobidroid.log.ActivityMatcher;
import com.netease.mobidroid.snapshot.CrawlerApi;
import com.netease.mobidroid.visual.ProxyManager;
import com.netease.mobidroid.visual.SnapshotConfig;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * <p/>
 * 数据采集、分析的客户端。<code>DATracker</code>用于SDK的数据采集相关的设置、
 * 数据采集接口调用、统计清单设置以及AB Test等功能。
 *
 * <b>数据采集、分析客户端初始化：</b>
 *
 * <pre>{@code
 * String appKey = "Your App Key";
 * String appVersion = "Your App Version"; // version of app
 * String appChannel = "Your App Channel"; // channel of app
 * // 使用提供的默认的上传数据的客户端Client。
 * DATracker dt = DATracker.initWithDefaultClient(this.getApplicationContext(), appKey, appVersion, appChannel);
 * // 也可以使用自定义的上传数据的客户端Client。
 * DATracker dt = DATracker.initWithClient(this.getApplicationContext(), appKey, appVersion, appChannel, client);
 * }</pre>
 */
public final class DATracker {

    /**
     * appKey, appVersion and appChannel feed the experiment request parameters; they stay null
     * when construction stops on a null context or an empty key.
     */
    private String appKey;
    private String appVersion;
    private String appChannel;
    /**
     * Assigned only as the last step of a completed constructor, so it is null whenever
     * construction returned early.
     */
    People people;
    /**
     * Set before the app-key check, so with an empty key this holds the context while handler,
     * cache and client remain null.
     */
    private Context context = null;
    /**
     * Only ever returned by getPendingKeys, which hands out this live set so every caller shares
     * the same instance.
     */
    private final HashSet<String> pendingKeys = new HashSet<String>();

    private LifecycleCallbacks lifecycleCallbacks;
    /**
     * Every posting method targets this handler, whose messages run one at a time on
     * sessionThread's looper in posting order; onResume, onClose, dispatchEvent and getSessionId
     * test it for null.
     */
    private Handler handler;
    /**
     * Disk cache for A/B variables and experiments, shared with the SessionHandler and
     * ExperimentAsync and read by every variable lookup.
     */
    private DiskBasedCache cache;
    private DAClient client;

    /**
     * One background thread for the whole process, shared by every SessionHandler this class
     * creates.
     */
    private final static HandlerThread sessionThread;

    static {
        // Created and started during class initialization, so the thread exists as soon as
        // DATracker is loaded, before any tracker is initialized.
        sessionThread = createHandlerThread(SessionHandler.class.getSimpleName());
    }

    /**
     * volatile so a tracker published by initTracker is fully visible to threads reading it in
     * getInstance.
     */
    private static volatile DATracker instance = null;

    /**
     * 调用createHandlerThread方法创建一个HandlerThread以便访问线程包含的Looper对象，
     * 进行消息的循环获取工作。
     *
     * @param sessionHandler 线程名
     * @return HandlerThread实例
     */
    public static HandlerThread createHandlerThread(String sessionHandler) {
        // Background priority keeps the looper thread from competing with UI work.
        HandlerThread thread = new HandlerThread(sessionHandler,
                android.os.Process.THREAD_PRIORITY_BACKGROUND);
        // The thread must be started before getLooper() can return its looper, which the
        // constructor needs when building the SessionHandler.
        thread.start();
        return thread;
    }

    /**
     * 初始化一个数据采集、分析的客户端DATracker。
     * <p/>
     *
     * @param context    程序上下文
     * @param appKey     应用的APP ID，不能为空！
     * @param appVersion 应用的版本信息
     * @param appChannel 应用的渠道信息
     * @param enableABTest 启动AB Test功能
     * @param enableDebugLogging 启动debug功能
     * @param client     用于配置数据采集客户端
     */
    @Deprecated
    private DATracker(Context context, String appKey,
                         String appVersion, String appChannel, boolean enableABTest, boolean enableDebugLogging,
                         DAClient client) {
        // initTracker never passes null here because it checks the context first; a null context
        // leaves every field at its default.
        if (context == null) {
            return;
        }
        this.context = context;
        // An empty key stops construction after the context is stored, yet initTracker still
        // publishes this half-built instance.
        if (appKey == null || appKey.length() == 0) {
            return;
        }
        // The cache directory is the app cache dir plus the mobidroid.abtest folder.
        this.cache = new DiskBasedCache(context.getCacheDir()
                + File.separator + "mobidroid.abtest");
        this.client = client;
        this.appKey = appKey;
        this.appVersion = appVersion;
        this.appChannel = appChannel;

        // Messages sent to this handler are processed on sessionThread, never on the caller's
        // thread.
        this.handler = new SessionHandler(
                context,
                appKey,
                appVersion,
                appChannel,
                sessionThread.getLooper(),
                enableABTest,
                enableDebugLogging,
                this.client,
                this.cache
        );

        // Code 0 is queued before any other message from this tracker, and un-delayed sendMessage
        // keeps posting order, so it is handled first.
        final Message m = this.handler.obtainMessage(0);
        this.handler.sendMessage(m);

        // ActivityLifecycleCallbacks exist only from API 14; below that no foreground/background
        // messages are posted and the app must call onResume/onClose itself.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // The context here is already the application context from initTracker;
            // getApplicationContext() yields the Application to register on.
            Application app = (Application) context.getApplicationContext();

            this.lifecycleCallbacks = new LifecycleCallbacks();
            app.registerActivityLifecycleCallbacks(this.lifecycleCallbacks);

            ScreenLifecycleCallbacks.install(context);
            AutoTrackLifecycleCallbacks.install(context);
            // PageManager callbacks are registered only if DAConfig's session flag is already on
            // at construction; setLogEnabled changes that flag later without registering.
            if (DAConfig.getInstance().isSessionEnabled()) {
                PageManager.getInstance().registerLifecycleCallbacks(context);
            }
        }

        // DynamicEventTracker gets a main-looper handler, so its posted work runs on the UI thread
        // rather than sessionThread.
        DynamicEventTracker.init(new Handler(Looper.getMainLooper()));
        this.people = new PeopleImpl();
    }

    /**
     * 使用默认的上传数据的客户端，初始化一个数据采集、分析的客户端DATracker。
     * <p/>
     *
     * @return DATracker 实例
     * @see DATracker#initWithClient(Context, String, String, String, DAClient)
     */
    @Deprecated
    public static DATracker initWithDefaultClient(Context context, String appKey,
                                                  String appVersion, String appChannel) {
        // A new DefaultClient is built on every call, but once a tracker exists initTracker
        // ignores it.
        final DAClient client = new DefaultClient();
        return initWithClient(context, appKey, appVersion, appChannel, client);
    }

    /**
     * 使用特定的上传数据接口的客户端client，初始化一个数据采集、分析的客户端DATracker。
     * <p/>
     *
     * @param context    程序上下文
     * @param appKey     应用的APP ID，不能为空！
     * @param appVersion 应用的版本信息
     * @param appChannel 应用的渠道信息
     * @param client     用于配置数据采集客户端
     * @return 客户端DATracker
     */
    @Deprecated
    public static DATracker initWithClient(Context context, String appKey,
                                           String appVersion, String appChannel, DAClient client) {

        // Fixes enableABTest to true and enableDebugLogging to false.
        return initTracker(context, appKey, appVersion, appChannel, true, false, client);
    }

    /**
     * 创建初始化或得到已经存在的DATracker。
     *
     * @param enableABTest         启动AB Test功能,使用getVariable接口封装变量。
     * @param enableDebugLogging   启动debug功能
     * */
    @Deprecated
    public synchronized static DATracker initTracker(Context context, String appKey,
                                                     String appVersion, String appChannel, boolean enableABTest, boolean enableDebugLogging,
                                                     DAClient client) {

        // Later calls return the existing tracker unchanged; the arguments, including client and
        // flags, matter only on the first call with a non-null context. With a null context and no
        // tracker yet, the result is null.
        if (instance == null) {
            synchronized (DATracker.class) {
                if (instance == null && context != null) {
                    // Stores the application context, so a passed-in Activity is not kept by the
                    // tracker.
                    instance = new DATracker(
                            context.getApplicationContext(),
                            appKey,
                            appVersion,
                            appChannel,
                            enableABTest,
                            enableDebugLogging,
                            client);
                }
            }
        }
        return instance;
    }

    /**
     * 开启或关闭 SDK 记录日志的功能
     *
     * @param enableLogging true 表示开启,false表示关闭
     */
    @Deprecated
    public void setTrackingEnabled(boolean enableLogging) {
        // Code 15 carries the Boolean as payload; because it is queued, events posted earlier are
        // handled before the change applies.
        Message msg = this.handler.obtainMessage(15, enableLogging);
        this.handler.sendMessage(msg);
    }


    /**
     * 设置或修改UserId
     *
     * @param userId 不能为空
     */
    public void setUserIdentity(String userId) {
        // The id is posted as given, null included, and applied later on sessionThread.
        final Message message = this.handler.obtainMessage(39,
                userId);
        message.sendToTarget();
    }

    /**
     *
     * 获得 DATracker 实例
     * <p/>
     *
     * @return DATracker 实例
     * @see DATracker#initTracker(Context, String, String, String, boolean, boolean, DAClient)
     */
    public static synchronized DATracker getInstance() {
        // Before initialization this only logs; callers still receive null and must check for it.
        if (instance == null) {
            LogUtil.logDebug("DA.DATracker", "DATracker is not enabled, please call enableTracker first");
        }
        return instance;
    }

    public SessionHandler getSessionHandler() {
        // handler is only ever assigned a SessionHandler, so the cast holds; the result is null
        // when construction stopped early.
        return (SessionHandler) this.handler;
    }

    /**
     * 应用启动时调用此方法加载信息
     */
    public void onResume() {
        // Other threads are rejected with an error log and nothing is posted.
        if (!isMainThread()) {
            LogUtil.logError("DA.ThreadException",
                    "resume cannot be called outside main thread.");
            return;
        }

        // On API 14+ LifecycleCallbacks calls this on every activity resume, so a manual call
        // queues an extra code 5 message.
        if (this.handler != null) {
            Message m = this.handler.obtainMessage(5);
            this.handler.sendMessage(m);
        }
    }

    /**
     * 退出应用时调用此方法
     */
    public void onClose() {
        // Same main-thread rule as onResume.
        if (!isMainThread()) {
            LogUtil.logError("DA.ThreadException",
                    "close cannot be called outside main thread.");
            return;
        }

        // LifecycleCallbacks calls this on every activity pause, queuing code 2 each time.
        if (this.handler != null) {
            Message m = this.handler.obtainMessage(2);
            this.handler.sendMessage(m);
        }
    }

    /**
     * 记录用户事件
     *
     * @param type       事件类型
     * @param eventId    事件ID不能为空。且事件ID暂不支持'#'},时间，空格等特殊字符。
     * @param count      事件次数
     * @param latitude   事件地点的纬度
     * @param longitude  事件地点的经度
     * @param properties 事件属性
     */
    public void trackEvent(String type, String eventId, int count,
                           double latitude, double longitude, Map<String, String> properties) {
        // Sends empty window info and label and marks the event non-urgent.
        this.dispatchEvent(type, eventId, count, latitude, longitude,
                "", "", properties, false);
    }

    /**
     * 记录用户事件
     *
     * @param eventId 事件ID不能为空。且事件ID暂不支持'#'},时间，空格等特殊字符。
     * @param group   事件所属组
     * @param label   事件ID对event的描述
     * <p/>
     * properties 事件属性
     */
    @Deprecated
    public void trackEventWithLabel(String eventId, String group, String label,
                                    Map<String, String> properties) {
        // Count is fixed at 0.
        this.trackEventWithCount(eventId, 0, group, label, properties);
    }

    /**
     * 记录用户事件
     *
     * @param eventId    事件ID不能为空。且事件ID暂不支持'#'},时间，空格等特殊字符。
     * @param count      事件次数
     * @param group      事件所属组
     * @param label      事件ID对event的描述
     * @param properties 事件属性
     */
    @Deprecated
    public void trackEventWithCount(String eventId, int count, String group,
                                    String label, Map<String, String> properties) {

        // Location is sent as 0,0 and recordEvent sets the event type to "e".
        this.recordEvent(eventId, count, 0, 0, group, label, properties, false);
    }

    /**
     * @param eventId      事件ID不能为空。且事件ID暂不支持'#'},时间，空格等特殊字符。
     * @param count        事件次数
     * @param latitude     纬度
     * @param longitude    经度
     * @param windowInfo   事件所属组
     * @param label        事件ID对event的描述
     * @param properties   事件属性
     * @param isUrgentEvent 是否是紧急事件
     */
    private void recordEvent(String eventId, int count, double latitude, double longitude,
                             String windowInfo, String label, Map<String, String> properties,
                             boolean isUrgentEvent) {
        this.dispatchEvent("e", eventId, count, latitude, longitude,
                windowInfo, label, properties, isUrgentEvent);
    }

    /**
     * 记录用户事件
     *
     * @param type         事件类型
     * @param eventId      事件ID不能为空。且事件ID暂不支持'#'},时间，空格等特殊字符。
     * @param count       数目
     * @param latitude        纬度
     * @param longitude      经度
     * @param windowInfo              group
     * @param label         页面标签
     * @param properties   属性值
     */
    @Deprecated
    public void trackEventFull(String type, String eventId, int count, double latitude,
                               double longitude, String windowInfo, String label,
                               Map<String, String> properties) {

        // Unlike trackEvent, this path marks the event urgent.
        this.dispatchEvent(type, eventId, count, latitude, longitude,
                windowInfo, label, properties, true);
    }

    /**
     * 派发事件
     *
     * @param type         事件类型
     * @param eventId      事件ID不能为空。且事件ID暂不支持'#'},时间，空格等特殊字符。
     * @param count       数目
     * @param latitude        纬度
     * @param longitude      经度
     * @param windowInfo              group
     * @param label         页面标签
     * @param properties   属性值
     * @param isUrgentEvent 是否是紧急事件
     */
    private void dispatchEvent(String type, String eventId, int count, double latitude,
                               double longitude, String windowInfo, String label,
                               Map<String, String> properties,
                               boolean isUrgentEvent) {
        // Every public and internal tracking path passes through here, so a null or empty ID is
        // dropped before any record is built.
        if (eventId == null || eventId.length() == 0) {
            LogUtil.logDebug("DA.DATracker", "Invalid event id");
            return;
        }

        if (this.handler != null) {
            // Negative counts are clamped: -3 becomes 0, while 5 stays 5.
            count = count < 0 ? 0 : count;
            DAEventRecord event = new DAEventRecord(type, eventId, count, latitude, longitude,
                    windowInfo, label, properties,
                    isUrgentEvent);

            // Code 4 carries the record to sessionThread, so the caller returns before the event
            // is processed.
            Message m = this.handler.obtainMessage(4, event);
            this.handler.sendMessage(m);
        }
    }

    private void dispatchInternalEvent(String eventId, int count, double latitude,
                                       double longitude, String windowInfo, String label,
                                       Map<String, String> properties,
                                       boolean isUrgentEvent) {
        // Internal events use type "ie"; reportExperiment is the only caller shown.
        this.dispatchEvent("ie", eventId, count, latitude, longitude,
                windowInfo, label, properties, isUrgentEvent);
    }

    /**
     * 设置当前页面名字
     *
     * @param screenName 对应页面名字
     */
    public void setScreenName(String screenName) {
        // Posts code 38 with the name as given, null included.
        final Message message = handler.obtainMessage(38,
                screenName);
        handler.sendMessage(message);
    }

    /**
     * 手动用于通知SDK立即发送数据到服务器
     */
    public void flush() {
        // Code 3 is handled after every message queued before it, so events tracked just before
        // flush are processed ahead of it.
        Message m = this.handler.obtainMessage(3);
        this.handler.sendMessage(m);
    }

    /**
     * 设置用户账号
     * <p/>
     *
     * @param accountName 账号
     */
    public void setAccountName(String accountName) {
        // Code 10 carries the account name as given.
        Message msg = this.handler.obtainMessage(10,
                accountName);
        this.handler.sendMessage(msg);
    }

    /**
     * 重置SDK内部参数
     */
    public void reset() {
        // Code 11 is queued like the others, so earlier messages are handled first.
        Message msg = this.handler.obtainMessage(11);
        this.handler.sendMessage(msg);
    }

    /**
     * Elapsed time is (now − startTime) + accumulatedDuration in the chosen unit; the setters let
     * an owner restart the running segment and carry earlier time in accumulatedDuration.
     */
    public static class EventTimer {
        private final TimeUnit timeUnit;
        private long occurTime;
        private long startTime;
        private long accumulatedDuration;

        EventTimer(TimeUnit timeUnit) {
            // occurTime and startTime read the clock separately, so they can differ by a
            // millisecond.
            this.occurTime = System.currentTimeMillis();
            this.startTime = System.currentTimeMillis();
            this.timeUnit = timeUnit;
            this.accumulatedDuration = 0;
        }

        long getDuration() {
            long currentTime = System.currentTimeMillis();
            // Example: startTime 10000, now 14500, accumulated 500 gives 5000 ms, which converts
            // to 5 in SECONDS; convert truncates, so 5999 ms would also give 5.
            long elapsedTime = currentTime - startTime + accumulatedDuration;
            long timerDuration = this.timeUnit.convert(elapsedTime,
                    TimeUnit.MILLISECONDS);
            // A later startTime or a clock set backwards can make elapsed negative; those cases
            // return 0.
            if (timerDuration >= 0) {
                return timerDuration;
            } else {
                return 0;
            }
        }

        public long getStartTime() {
            return this.startTime;
        }

        public long getOccurTime() {
            return this.occurTime;
        }

        public long getAccumulatedDuration() {
            return this.accumulatedDuration;
        }

        public void setStartTime(long startTime) {
            this.startTime = startTime;
        }

        public void setAccumulatedDuration(long accumulatedDuration) {
            this.accumulatedDuration = accumulatedDuration;
        }

        @Override
        public String toString() {
            // timeUnit is printed as its enum name without quotes.
            return "\"EventTimer\":{\"timeUnit\":" + this.timeUnit
                    + ", \"occurTime\":" + this.occurTime + ", \"startTime\":"
                    + this.startTime + ", \"eventAccumulatedDuration\":"
                    + this.accumulatedDuration + "}";

        }
    }

    /**
     * 为事件计时
     * <p/>
     *
     * @param eventId 事件ID不能为空。且事件ID暂不支持'#'},时间，空格等特殊字符。
     * @param timeUnit 计时单位
     */
    public void trackEventDuration(String eventId, TimeUnit timeUnit) {
        // A null ID or unit drops the call silently; an empty ID is still posted.
        if ((eventId == null) || (timeUnit == null)) {
            return;
        }

        // Code 19 carries the ID and unit together as one Pair2 payload.
        Message m = this.handler.obtainMessage(19,
                new Pair2(eventId, timeUnit));
        this.handler.sendMessage(m);
    }

    public void endSession() {
        // Code 22 is queued behind any pending events.
        final Message m = this.handler
                .obtainMessage(22);
        this.handler.sendMessage(m);
    }


    /**
     * 获取一个 People 实现类
     * <p/>
     *
     * @return People the implement of People
     */
    public People getPeople() {
        // Null when construction returned early.
        return this.people;
    }

    /**
     * Returns false only for a null map; otherwise it removes a null key from the caller's own map
     * in place and returns true.
     */
    private boolean sanitizeProperties(Map<String, String> properties) {
        if (properties == null) {
            return false;
        }

        if (properties.containsKey(null)) {
            properties.remove(null); // remove null key
        }

        return true;
    }

    public HashSet<String> getPendingKeys() {
        return this.pendingKeys;
    }

    /**
     * Posts through the enclosing tracker's handler, and is created only after that handler
     * exists.
     */
    private class PeopleImpl implements People {

        @Override
        public void setUserProperties(Map<String, String> properties) {
            // Null maps are dropped; code 28 carries the same map object the caller passed.
            if(sanitizeProperties(properties)) {
                final Message m = handler.obtainMessage(
                        28, properties);
                handler.sendMessage(m);
            }
        }

        @Override
        public void setUserProperty(String key, String value) {
            // Either null drops the call without a log; empty strings are still sent under code
            // 29.
            if (key == null || value == null) {
                return;
            }
            final Message m = handler.obtainMessage(29,
                    new Pair2(key, value));
            handler.sendMessage(m);
        }
    }

    public interface People {

        /**
         * 设置用户属性 如果对应的属性在系统中已经存在 相应的属性会被新的值替代
         * <p/>
         *
         * @param key   属性名 不能为空
         * @param value 属性值 不能为空
         */
        void setUserProperty(String key, String value);

        /**
         * 设置用户属性 ，已经存在的属性会被的新值替代
         * <p/>
         *
         * @param properties 用户属性 不能为空
         */
        void setUserProperties(Map<String, String> properties);
    }

    /**
     * Counts started activities to detect foreground and background. When the app moves from
     * activity A to B, B starts before A stops, so the count never reaches 0 during in-app
     * navigation.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private class LifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
        private int startedCount = 0;
        private int createdCount = 0;

        /**
         * Created lazily on a matching resume and released when the app goes to the background.
         */
        private ProxyManager visualDebugProxy;

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            this.createdCount++;
        }

        @Override
        public void onActivityStarted(Activity activity) {
            this.startedCount++;

            // Only the 0→1 transition posts code 20.
            if (this.startedCount == 1) {
                final Message m = handler
                        .obtainMessage(20);
                handler.sendMessage(m);
                LogUtil.logDebug("DA.DATracker", "The app comes to the foreground");
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            // Activity callbacks run on the main thread, so onResume's thread check passes.
            DATracker.this.onResume();
            // Runs after onResume has queued its message.
            checkVisualDebug(activity);

        }

        private void checkVisualDebug(Activity activity) {
            try {
                String serverUrl = DAConfig.getInstance().getServerUrl();
                // Visual debugging is attempted only when no server URL is configured and the
                // cache exists.
                if (TextUtils.isEmpty(serverUrl) && DATracker.this.cache != null) {
                    Map<String, Object> cache = DATracker.this.cache.getVariables2();
                    // The lookup key is "%" followed by the activity key; only activities whose
                    // key is in the cache's variable map continue.
                    String key = "%" + ActivityMatcher.getActivityKey(activity);
                    if (cache.containsKey(key)) {
                        // Goes through resolveVariable, so this returns "" when the lookup is
                        // disabled or the value is missing or default, and it reports an
                        // experiment event when a real value comes back.
                        String url = getInstance().getVariable(key, "");
                        if (!TextUtils.isEmpty(url)) {
                            // One proxy is reused across resumes until the app goes to the
                            // background.
                            if (visualDebugProxy == null) {
                                visualDebugProxy = new ProxyManager(new SnapshotConfig());
                            }
                            // Points the proxy at the resumed activity before handing it the URL.
                            visualDebugProxy.getHost().activity = activity;

                            visualDebugProxy.handleVariables(url);
                        }
                    }
                }

            } catch (Exception e) {
                // Any failure is printed and swallowed, so a resume always completes.
                e.printStackTrace();
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            // Every pause posts onClose's message, including switches between the app's own
            // activities.
            DATracker.this.onClose();
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // Paired with the increment in onActivityStarted.
            this.startedCount--;

            // Only the last stop posts code 21; it then stops visual tracking and drops the proxy,
            // so the next foreground resume builds a new one.
            if (this.startedCount == 0) {
                final Message m = handler.obtainMessage(21);
                handler.sendMessage(m);
                LogUtil.logDebug("DA.DATracker", "The app enters into the background");
                stopVisualTrack();
                if (visualDebugProxy != null) {
                    visualDebugProxy.release();
                    visualDebugProxy = null;
                }
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outstate) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            this.createdCount--;


        }
    }

    private boolean isMainThread() {
        // Compares thread IDs with the main looper's thread.
        long threadId = Thread.currentThread().getId();
        Looper mainLooper = Looper.getMainLooper();
        return mainLooper.getThread().getId() == threadId;
    }

    @SuppressLint({"SetJavaScriptEnabled", "addJavascriptInterface"})
    public void bindWebView(WebView view, boolean enablePageMonitor, JSONObject extras) {
        // Below API 17 no bridge is attached; only an info line is logged.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            LogUtil.logInfo("DA.DATracker",
                    "For applications targeted to API level JELLY_BEAN or below, " +
                            "this feature NOT SUPPORTED");
        } else {
            if (view != null) {
                // A null view is skipped; JavaScript is enabled so page scripts can reach the
                // bridge.
                view.getSettings().setJavaScriptEnabled(true);
                // Page scripts reach the AppWebViewInterface through this bridge name, and extras
                // are handed to it on construction.
                view.addJavascriptInterface(
                        new AppWebViewInterface(this.context, extras),
                        "HubbleData_APP_JS_Bridge");
            }
        }
    }


    /**
     * 获得当前的Session Id
     *
     * @return session id 如果SessionHandler未初始化，会返回空。
     */
    public String getSessionId() {
        // Returns the handler's getUserId value, or null without a handler; buildExpRequestParam
        // uses the device ID when this is null or empty.
        SessionHandler handler = (SessionHandler) this.handler;
        if (handler == null) {
            return null;
        }

        return handler.getUserId();
    }

    /**
     * 设置数据采集时间间隔。
     * <p/>
     * flushInterval>=0
     *
     * @param flushInterval interval between two data uploading actions
     * @return DATracker
     */
    @Deprecated
    public DATracker setFlushInterval(long flushInterval) {
        // Writes to the DAConfig singleton, so the change is process-wide; returns this for
        // chaining.
        DAConfig.getInstance().setFlushInterval(flushInterval);
        return this;
    }

    /**
     * 设置只有当前用户的数据量大于等于设定的值时才会上传。
     * <p/>
     * flushCount>=0
     *
     * @param flushEventsBulkSize minimum count of user's events
     * @return DATracker
     */
    @Deprecated
    public DATracker setFlushCount(int flushEventsBulkSize) {
        // Same process-wide DAConfig write and chaining as setFlushInterval.
        DAConfig.getInstance().setFlushBulkSize(flushEventsBulkSize);
        return this;
    }

    /**
     * 设置是否保存日志在本地文件。
     * <p/>
     *
     * @param isEnableLogging 值为true或false
     * @return DATracker
     */
    @Deprecated
    public DATracker setLogEnabled(boolean isEnableLogging) {
        // Writes DAConfig's session flag, the flag the constructor reads before registering
        // PageManager callbacks.
        DAConfig.getInstance().setSessionEnabled(isEnableLogging);
        return this;
    }

    /**
     * 是否开启AutoTrack
     *
     * @param enable true or false
     * @return 客户端
     */
    @Deprecated
    public DATracker setAutoTrack(boolean enable) {

        // Writes DAConfig's logging flag.
        DAConfig.getInstance().setLoggingEnabled(enable);
        return this;
    }

    /**
     * 开启获取SDK的log信息功能
     * <p/>
     *
     * @param isDebugLogging 值为true或false
     * @return DATracker
     */
    @Deprecated
    public DATracker setDebugLogging(boolean isDebugLogging) {
        // Writes DAConfig's persist flag, which handleRemoteDebugIntent requires before it sets an
        // endpoint.
        DAConfig.getInstance().setPersistEnabled(isDebugLogging);
        return this;
    }

    @Deprecated
    public void handleRemoteDebugIntent(Intent intent) {
        // Each failed check below logs and returns without touching configuration, except a
        // missing data URI, which returns silently.
        if (intent == null) {

            LogUtil.logError("DA.RemoteDebug",
                    "Cannot start remote debug; because intent is empty.");
            return;
        }

        Uri uri = intent.getData();
        if (uri == null) {
            return;
        }

        String host = uri.getHost();
        // Any other host, or none, is rejected.
        if (host == null || !"hubble.sdk".equals(host)) {
            LogUtil.logError("DA.RemoteDebug",
                    "Cannot start remote debug; "
                            + "because host is not matching \"hubble.sdk\".");
            return;
        }

        // Example: a URI with the expected host and ?token=abc yields "abc"; a missing or empty
        // token is rejected.
        String token = uri.getQueryParameter("token");
        if (TextUtils.isEmpty(token)) {
            LogUtil.logError("DA.RemoteDebug",
                    "Cannot start remote debug; because token is empty.");
            return;
        }

        // The token becomes DAConfig's endpoint only while the persist flag is on.
        if (DAConfig.getInstance().isPersistEnabled()) {
            DAConfig.getInstance().setEndpoint(token);
        } else {
            LogUtil.logError(
                    "DA.RemoteDebug",
                    "Cannot start remote debug; because remote debug is not enabled. "
                            + "Please call \"DATracker.getInstance().enableRemoteDebug(true)\" first.");
        }
    }

    /********************************** 可视化埋点 **********************************/
    private CrawlerApi visualTrack;

    /**
     * @return 可视化埋点对象
     */
    public CrawlerApi getVisualTrack() {
        return visualTrack;
    }

    /**
     * 暂停可视化埋点功能
     */
    public void stopVisualTrack() {
        // Also clears the app key in DAConfig; once visualTrack is null, further calls do nothing.
        if (visualTrack != null) {
            visualTrack.release();
            DAConfig.getInstance().setAppKey(null);
            visualTrack = null;
        }
    }

    /**
     * 获取云控的值
     *
     * @param name         变量名
     * @param defaultValue 默认值
     */
    public <V> V getVariable(String name, V defaultValue) {
        // Passes isForce false, so no network fetch happens; a name missing from both remote
        // config and cache yields defaultValue.
        return resolveVariable(name, defaultValue, false);
    }

    private <V> V resolveVariable(String name, V defaultValue, boolean isForce) {
        // The lookup is gated on DAConfig's encryption flag; when it is off, the default is
        // returned without touching the cache.
        if (!DAConfig.getInstance().isEncryptionEnabled()) {
            LogUtil.logError("DA.DATracker", "Please call enableABTest() to enable AB Test first.");
            return defaultValue;
        }

        // A remote config value takes precedence over the cached one.
        V targetVal = getRemoteVariable(name);
        if (targetVal == null) {
            targetVal = getCachedVariable(name);
        }

        // Only a forced lookup waits on a network fetch.
        if (isForce && targetVal == null) {
            targetVal = fetchRemoteVariable(name);
        }

        if (targetVal == null) {
            // Missing names are recorded in the cache as default variables.
            cache.addDefaultVariable(name);
        } else if (!cache.isDefault(targetVal)) {
            // Values the cache marks as default fall through to defaultValue unreported; any other
            // value reports an experiment event before being returned.
            reportExperiment(name, targetVal);
            return targetVal;
        }
        return defaultValue;
    }

    /**
     * 获取可视化埋点云控的值
     *
     * @param name         变量名
     */
    private <V> V getRemoteVariable(String name) {
        // Yields a value only while a visual-track session is connected and the config's
        // "variable" field equals name ignoring case. varValue is cast to V unchecked, so a caller
        // expecting another type gets a ClassCastException at its own assignment.
        JSONObject remoteConfig = DAConfig.getInstance().getRemoteConfigJson();
        if (remoteConfig != null) {
            if (visualTrack != null && visualTrack.isConnected()) {
                if (name.equalsIgnoreCase(remoteConfig.optString("variable"))) {
                    Object varValObj = remoteConfig.opt("varValue");
                    if (varValObj != null) {
                        return (V) varValObj;
                    }
                }
            }
        }
        return null;
    }

    private <V> V getCachedVariable(String name) {
        // The same unchecked cast applies as on the remote path.
        Object cachedValue = cache.getVariable(name);
        if (cachedValue != null) {
            return (V) cachedValue;
        }
        return null;
    }

    private ExperimentAsync.ExpRequestParam buildExpRequestParam(boolean isForce) {
        // A session ID from the handler is preferred; when it is null or empty, DeviceInfo's
        // device ID is used instead.
        String uid = getSessionId();
        if (TextUtils.isEmpty(uid)) {
            uid = DeviceInfo.getUdid(context);
        }
        ExperimentAsync.ExpRequestParam param = new ExperimentAsync.ExpRequestParam();
        param.isForce = isForce;
        param.uid = uid;
        param.appKey = appKey;
        param.appVersion = appVersion;
        param.appChannel = appChannel;
        // ExperimentAsync.getReqParam receives the filled param with the context, and its result
        // is what the request uses.
        return ExperimentAsync.getReqParam(context, param);
    }

    private <V> V fetchRemoteVariable(String name) {
        // The request parameters are built with isForce false.
        ExperimentAsync expAsync = new ExperimentAsync(cache, client, buildExpRequestParam(false), null);
        expAsync.execute();
        try {
            // get() blocks the calling thread until the request finishes; failures are printed and
            // the cache is read anyway, so the result is whatever it then holds, possibly null.
            expAsync.get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return getCachedVariable(name);
    }

    /**
     * 上报abTest事件
     *
     * @param name
     * @param value
     */
    private <V> void reportExperiment(String name, V value) {
        // No event is sent when the cache knows no experiment for this name.
        Experiment experiment = cache.findExperiment(name);
        if (experiment != null) {
            Map<String, String> properties = new HashMap<String, String>();
            properties.put("$experimentId", experiment.getExperimentId());
            properties.put("$versionId", experiment.getVersionId());
            // The value is stringified, so Integer 3 becomes "3", stored under the variable's own
            // name beside the two experiment keys.
            properties.put(name, String.valueOf(value));
            // Sent as a non-urgent internal event with count 0 and location 0,0.
            dispatchInternalEvent("da_abtest", 0, 0, 0, "", "", properties, false);
        }
    }
}
