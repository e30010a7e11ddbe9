/*
 * Runs the visual-editor session on its own handler thread. A PollTask, started by start() and by
 * activity resumes, reads the visual URL from DAConfig2 and posts connect requests. CrawlerHandler
 * performs connect, reconnect, screenshots, version and debug payloads, relayed text and
 * disconnect one message at a time on that thread. Socket events come back through
 * CrawlerSocketCallback, which only posts messages to the same handler and keeps static retry
 * state. LifecycleTracker tracks resumed activities, pauses polling when none remain, and hands
 * the resumed activity and any matching config to the EditorManager. disconnect quits the thread,
 * so an instance cannot be reused.
 */
package com.netease.mobidroid.snapshot;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.netease.mobidroid.DAConfig2;
import com.netease.mobidroid.DATracker;
import com.netease.mobidroid.log.ActivityMatcher;
import com.netease.mobidroid.log.DebugLog;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashSet;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

@TargetApi(21)
public class ViewCrawler implements CrawlerApi {
    /**
     * Reconnects happen only after close code 1005, every 30 seconds, up to 40 times, which comes
     * to about 20 minutes of retrying.
     */
    private static final int MAX_RETRY_COUNT                 = 40;
    private static final long  RECONNECT_DELAY_MS       = 30000L;
    private static final int CLOSE_CODE_NO_STATUS       = 1005;
    private static final int MSG_CONNECT                = 1;
    private static final int MSG_CLOSED                 = 3;
    /**
     * These two codes are public so that code outside this class can post them to the handler.
     */
    public static final int MSG_DISCONNECT             = 4;
    public static final int MSG_SEND_TEXT              = 13;
    private static final int MSG_RELAY_MESSAGE          = 7;
    private static final int MSG_RECONNECT              = 8;
    private static final int MSG_VERSION                = 9;
    private static final int MSG_VERSION_CHANGE         = 10;
    private static final int MSG_SCREENSHOT             = 11;
    private static final int MSG_DEBUG_VARIABLES        = 12;
    private static final int DEFAULT_TIMEOUT_MS         = 30000;
    private static final int HEARTBEAT_INTERVAL_MS      = 5000;
    private static final String TAG                      = "DA.ViewCrawler";
    /**
     * Static, so the retry state is shared by every instance; onOpen resets it on each successful
     * connection.
     */
    private static boolean retryConnect                    = true;
    private static int retryCount                          = 0;
    private final CrawlerHandler messageHandler;
    private final LifecycleTracker lifecycleTracker;
    private String vtrackUrl                               = null;
    private final ActivityStack<Activity> activityStack = new ActivityStack<>();
    private final HashSet<Activity> activeActivities = new HashSet<>();
    private final HashSet<String> visitedClassNames = new HashSet<>();

    private String sessionKey;
    private HandlerThread handlerThread;


    public ViewCrawler(Context context, String sessionKey) {
        this.sessionKey = sessionKey;
        this.handlerThread = DATracker.makeHandlerThread("ViewCrawler");
        this.lifecycleTracker = new LifecycleTracker();
        // The handler needs the tracker, and the poll task needs the handler, so they are built in
        // this order. Polling does not begin until start() is called.
        this.messageHandler = new CrawlerHandler(this.handlerThread.getLooper(), this.lifecycleTracker);
        this.lifecycleTracker.createPollTask(this.messageHandler);
        ((Application)context.getApplicationContext()).registerActivityLifecycleCallbacks(this.lifecycleTracker);
    }

    @Override
    public void start(){
        this.lifecycleTracker.startPolling();
    }

    @Override
    public void setVtrackUrl(String url) {
        // The first non-empty URL wins; later calls never replace it.
        if(this.vtrackUrl == null && url != null && url.length() > 0){
            this.vtrackUrl = url;
            DebugLog.info(TAG, "Gets VTrack server URL \'" + this.vtrackUrl + "\' from configure.");
        }

        if (this.vtrackUrl == null){
            DebugLog.warn(TAG, "Unknown VTrack server URL.");
        }
    }

    @Override
    public void disconnect() {
        // Asynchronous: the teardown runs later on the handler thread.
        this.messageHandler.sendMessage(this.messageHandler.obtainMessage(MSG_DISCONNECT));
    }

    @Override
    public boolean isConnected() {
        // Reports false when no connection has been created yet.
        return this.messageHandler != null && this.messageHandler.connection != null?this.messageHandler.connection.isConnected():false;
    }

    @Override
    public void release() {

    }

    @Override
    public void relayMessage(String message) {
        if (this.messageHandler != null){
            // This and the next two methods queue their work to the handler thread rather than
            // running it on the caller's thread.
            this.messageHandler.obtainMessage(MSG_RELAY_MESSAGE,message).sendToTarget();
        }
    }

    @Override
    public void requestScreenshot(String screenSave) {
        if (this.messageHandler != null){
            this.messageHandler.obtainMessage(MSG_SCREENSHOT,screenSave).sendToTarget();
        }
    }

    @Override
    public void applyDebugVariables(JSONObject data) {
        if (this.messageHandler != null){
            this.messageHandler.obtainMessage(MSG_DEBUG_VARIABLES,data).sendToTarget();
        }
    }

    /**
     * Turns socket events into handler messages, so the handling happens on the crawler thread.
     */
    private static class CrawlerSocketCallback implements EditorConnection.ConnectionCallback {
        private Handler handler;

        public CrawlerSocketCallback(Handler handler) {
            this.handler = handler;
        }

        @Override
        public void onDisconnected() {
            this.handler.obtainMessage(MSG_CLOSED).sendToTarget();
        }


        @Override
        public void onVersion(JSONObject message) {
            this.handler.obtainMessage(MSG_VERSION,message).sendToTarget();
        }

        @Override
        public void onEditorClose() {
            // Clearing the flag first means the close that follows does not schedule a reconnect.
            ViewCrawler.retryConnect = false;
            this.handler.obtainMessage(MSG_DISCONNECT).sendToTarget();
        }

        @Override
        public void onOpen() {
            DebugLog.info("EditorConnection.Editor", "onWebSocketOpen");
            ViewCrawler.retryCount = 0;
            ViewCrawler.retryConnect = true;
        }

        @Override
        public void onClosed(int code) {
            DebugLog.info("EditorConnection.Editor", "onWebSocketClose; mIsRetryConnect=" + ViewCrawler.retryConnect + ";mCurrentRetryTimes=" + ViewCrawler.retryCount);
            // Any code other than 1005 ends retrying and resets the count. With 1005, a count of
            // 39 still schedules a reconnect and becomes 40, and the next 1005 close finds 40 and
            // stops.
            if(code != CLOSE_CODE_NO_STATUS) {
                ViewCrawler.retryConnect = false;
                ViewCrawler.retryCount = 0;
            } else {
                if(ViewCrawler.retryCount >= MAX_RETRY_COUNT) {
                    ViewCrawler.retryConnect = false;
                }

                if(ViewCrawler.retryConnect) {
                    Message message = this.handler.obtainMessage(MSG_RECONNECT);
                    this.handler.sendMessageDelayed(message, RECONNECT_DELAY_MS);
                    ++ViewCrawler.retryCount;
                }
            }
        }

        @Override
        public long getHeartbeatInterval() {
            // A heartbeat is requested every 5 seconds, using the fixed JSON text below.
            return (long)HEARTBEAT_INTERVAL_MS;
        }

        @Override
        public String getHeartbeatMessage() {
            return "{\"type\": \"heart_beat\"}";
        }

        @Override
        public void onVersionChange(JSONObject message) {
            this.handler.obtainMessage(MSG_VERSION_CHANGE, message).sendToTarget();
        }
    }

    /**
     * Owns the connection and the EditorManager; its handleMessage runs one message at a time on
     * the crawler's looper.
     */
    private static class CrawlerHandler extends Handler {
        private EditorConnection connection;
        private LifecycleTracker lifecycle;
        private String pendingUrl;
        private Handler mainLooperHandler;
        private EditorManager editorManager;

        public CrawlerHandler(Looper looper, LifecycleTracker lifecycleTracker) {
            super(looper);
            this.lifecycle = lifecycleTracker;
            this.mainLooperHandler = new Handler(Looper.getMainLooper());
            // The EditorManager receives this handler, which is placed in its crawler's config.
            this.editorManager = new EditorManager(this);
        }

        public EditorManager getEditorManager() {
            return editorManager;
        }

        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case MSG_CLOSED:
                    this.handleClose();
                    return;
                case MSG_SCREENSHOT:
                    this.handleScreenshot((String)msg.obj);
                    return;
                case MSG_VERSION:
                    this.pickVersion((JSONObject) msg.obj);
                    return;
                case MSG_VERSION_CHANGE:
                    this.applyVersion((JSONObject) msg.obj);
                    return;
                case MSG_RECONNECT:
                    this.connect();
                    return;
                case MSG_CONNECT:
                    // MSG_CONNECT records the URL, and MSG_RECONNECT reuses the last one recorded.
                    this.pendingUrl = (String)msg.obj;
                    this.connect();
                    return;
                case MSG_DISCONNECT:
                    this.disconnect();
                    return;
                case MSG_RELAY_MESSAGE:
                    this.relayMessage((String) msg.obj);
                    return;
                case MSG_DEBUG_VARIABLES:
                    this.applyDebugVariables((JSONObject)msg.obj);
                    return;
                case MSG_SEND_TEXT:
                    this.sendRawMessage((String)msg.obj);
                    return;
                default:
                    return;
            }
        }

        private void handleScreenshot (String screenShot) {

            if(this.connection != null && this.connection.isConnected()) {
                // A snapshot is sent only when the screenshot file changed or a version was just
                // applied; a null snapshot is logged by sendRawMessage and not sent.
                if (!this.editorManager.hasScreenChanged(screenShot)){
                    DebugLog.error(TAG,"Screen does not change.");
                } else {
                    this.sendRawMessage(this.editorManager.requestSnapshot(screenShot));
                }
            } else {
                DebugLog.error(TAG,"Can not connect.");
            }

        }

        private void sendRawMessage(String message){

            if(this.connection != null && this.connection.isConnected()) {
                if (!TextUtils.isEmpty(message)) {
                    this.connection.send(message);
                    DebugLog.error(TAG,"Message is: " + message);
                } else {
                    DebugLog.error(TAG, "Message is null.");
                }
            } else {
                DebugLog.error(TAG,"Can not connect.");
            }
        }

        private void pickVersion (final JSONObject version){
            // A version that arrives while disconnected is dropped, not queued.
            if(this.connection != null && this.connection.isConnected()) {
                this.editorManager.applyVersion(version);
            } else {
                DebugLog.warn(TAG,"pickOneVersion failed: NO connection ....");
            }
        }

        private void applyVersion(JSONObject config){
            this.editorManager.applyConfig(config);
        }

        private void applyDebugVariables(JSONObject data){
            this.editorManager.applyDebugVariables(data);
        }

        private void relayMessage(String message){
            this.editorManager.sendMessage(message);
        }

        private void connect() {
            // Repeated connect messages are no-ops while connected, and nothing happens until a
            // URL has been recorded.
            if(this.connection != null && this.connection.isConnected()) {
                DebugLog.info(TAG, "The VTrack server has been connected.");
            } else if(this.pendingUrl != null) {
                DebugLog.info(TAG, "Connecting to the VTrack server with " + this.pendingUrl);

                try {
                    // This handler is also the event handler for the new connection, so socket
                    // events are handled on this thread.
                    this.connection = new EditorConnection(new URI(this.pendingUrl), new CrawlerSocketCallback(this), this);
                } catch (URISyntaxException uriError) {
                    DebugLog.error(TAG, "Error parsing URI " + this.pendingUrl + " for VTrack websocket", uriError);
                    // A failed attempt only clears the crawler's visual debug state; no reconnect
                    // is scheduled here.
                    this.handleConnectError();
                } catch (EditorConnection.ConnectionException connectError) {
                    DebugLog.error(TAG, "Error connecting to URI " + this.pendingUrl, connectError);
                    this.handleConnectError();
                }
            }

        }

        private void handleConnectError() {
            this.editorManager.stopCrawler();
        }

        private void handleClose() {
            DebugLog.info(TAG, "VTrack server connection closed.");
            // Releases the crawler and posts the UI teardown, but the thread and polling stay
            // alive.
            this.editorManager.shutdown();
        }

        /**
         * Order matters. First, polling stops and lifecycle callbacks are unregistered so nothing
         * posts a new connect. Then the socket closes, every queued message including delayed
         * reconnects is dropped, configs are cleared, the editor shuts down and the thread ends.
         * The socket is closed only if a connection was ever created.
         */
        private void disconnect() {
            DebugLog.warn(TAG, "We close and call handleDisconnect");
            this.lifecycle.shutdown();
            if(this.connection != null) {
                this.connection.close();
            }
            this.removeCallbacksAndMessages((Object)null);
            DAConfig2.getInstance().setExperiments((JSONArray)null);
            DAConfig2.getInstance().setLocalConfig((JSONObject)null);
            DATracker.getInstance().releaseVTrack();

            this.editorManager.shutdown();
            this.getLooper().quitSafely();

        }
    }

    @TargetApi(21)
    private class LifecycleTracker implements Application.ActivityLifecycleCallbacks {
        private PollTask pollTask;
        private boolean started = false;

        LifecycleTracker() {

        }

        void startPolling() {
            // pollTask is created in the constructor and nulled by shutdown, so this must not run
            // after shutdown.
            this.started = true;
            this.pollTask.start();
        }

        void shutdown() {
            this.started = false;
            if(this.pollTask != null) {
                this.pollTask.stop();
            }

            ((Application)DATracker.getInstance().getContext().getApplicationContext()).unregisterActivityLifecycleCallbacks(this);
            this.pollTask = null;
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            // The config is applied before tracking. Polling restarts only if start() was called,
            // and child activities are not added to the set or stack.
            applyVisualConfig(activity);

            PollTask task = this.pollTask;
            if(this.started && task != null) {
                task.start();
            }

            if (!activity.isChild()) {
                activeActivities.add(activity);
                activityStack.add(activity);
            }

            Iterator tracedActivityIter = visitedClassNames.iterator();

            while(tracedActivityIter.hasNext()) {
                String tracked = (String)tracedActivityIter.next();
                if(tracked.equals(activity.getClass().getCanonicalName())) {
                    break;
                }
            }
        }

        private void applyVisualConfig(Activity activity){
            try {
                // The resumed activity becomes the host's current activity. Any exception, such as
                // a null crawler after shutdown, is printed and everything below is skipped.
                messageHandler.getEditorManager().getCrawler().getHost().activity = activity;
                // Acts only for app id "abtest_visual". Key "config" reads the remote config and
                // matches on its pageUniqueId, then posts it as a version. Key "debug" reads the
                // local config and matches on its "variable", then posts it as debug variables. An
                // empty page id matches any activity, and any other key posts nothing.
                if ("abtest_visual".equals(DAConfig2.getInstance().getAppId())) {
                    JSONObject variable = null;
                    String key = DAConfig2.getInstance().getAppKey();
                    String pageId = "";
                    if ("config".equals(key)) {
                        variable = DAConfig2.getInstance().getRemoteConfig();
                        pageId = variable.optString("pageUniqueId");
                    } else if ("debug".equals(key)) {
                        variable = DAConfig2.getInstance().getLocalConfig();
                        pageId = variable.optString("variable");
                    }
                    if(!TextUtils.isEmpty(pageId)){
                        if(!ActivityMatcher.matches(pageId,activity)){
                            return;
                        }
                    }
                    if ("config".equals(key)) {
                        messageHandler.obtainMessage(MSG_VERSION,variable).sendToTarget();
                    } else if ("debug".equals(key)){
                        messageHandler.obtainMessage(MSG_DEBUG_VARIABLES,variable).sendToTarget();
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            activeActivities.remove(activity);
            activityStack.remove(activity);
            PollTask task = this.pollTask;
            // When the last tracked activity pauses, polling stops; the next resume restarts it.
            if(activityStack.isEmpty() && task != null) {
                task.stop();
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }

        private void createPollTask(Handler handler) {
            this.pollTask = new PollTask(handler);
        }
    }

    /**
     * running is true while the task is idle. start sets it to false and posts the task, and stop
     * sets it back. It is volatile because lifecycle callbacks call start and stop while run
     * executes on the handler thread.
     */
    private static class PollTask implements Runnable {
        Handler handler;
        private volatile boolean running = true;

        public PollTask(Handler handler) {
            this.handler = handler;
        }

        @Override
        public void run() {
            if(!this.running) {
                String url = DAConfig2.getInstance().getVisualUrl();
                // With no URL yet, it checks again after 3 seconds. Once a URL exists, it posts a
                // connect every 30 seconds, which reconnects a dropped session and does nothing
                // while connected.
                if(url == null) {
                    this.handler.postDelayed(this, 3000L);
                } else {
                    this.handler.obtainMessage(MSG_CONNECT, url).sendToTarget();
                    this.handler.postDelayed(this, RECONNECT_DELAY_MS);
                }
            }

        }

        public void start() {
            // Calling start while already polling does nothing, so the task is never posted twice.
            if(this.running) {
                this.running = false;
                this.handler.post(this);
            }

        }

        public void stop() {
            this.running = true;
            // Removes both the pending rerun and any queued connect, so no connect happens after
            // stop.
            this.handler.removeMessages(MSG_CONNECT);
            this.handler.removeCallbacks(this);
        }
    }
}
