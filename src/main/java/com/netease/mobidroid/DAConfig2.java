/*
 * Holds the SDK's runtime settings in one process-wide instance returned by getInstance. The
 * settings cover app identity, upload policy (flush interval and bulk size, Wi-Fi only, realtime
 * versus batch, encryption), remote and local JSON config, the experiment list, visual-editor
 * settings and the times of the last flush, send, save and check. debugMode is a static field but
 * is written through an instance method. Some setters have side effects: the flush setters clamp
 * to a floor and switch their feature on, realtime and batch turn each other off, and setting a
 * config URL marks that a remote config exists.
 */
package com.netease.mobidroid;

import com.netease.mobidroid.log.DebugLog;

import java.security.GeneralSecurityException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONArray;
import org.json.JSONObject;

public class DAConfig2 {

    public static final String TAG = "DA.DAConfig";

    /**
     * Static, so it would be shared by every DAConfig2 object, although ConfigHolder only ever
     * creates one.
     */
    private static boolean debugMode;

    private String appId;

    private String appKey;

    private boolean autoTrack;

    private boolean pending;

    private JSONArray experiments;

    private String configUrl;

    private String visualUrl;

    private boolean visualEnabled;

    public DATracker.OnScreenShotGrantListener screenShotListener;

    private boolean configUpdated;

    /**
     * Set to true by setConfigUrl as well as by setHasRemoteConfig.
     */
    private boolean hasRemoteConfig;

    /**
     * All four start at 0 in the constructor; the time unit is whatever callers pass in.
     */
    private long lastCheckTime;
    private long lastFlushTime;
    private long lastSendTime;
    private long lastSaveTime;

    /**
     * Stays null when TLS setup fails in the constructor, so callers of getSocketFactory must
     * handle null.
     */
    private SSLSocketFactory socketFactory;


    /**
     * Measured in milliseconds (15 seconds). It is both the starting value and the lowest value
     * setFlushInterval accepts.
     */
    private static final long DEFAULT_FLUSH_INTERVAL = 15000;
    /**
     * Both the starting bulk size and the lowest size setFlushBulkSize accepts.
     */
    private static final int DEFAULT_FLUSH_BULK_SIZE = 100;
    private long flushInterval = DEFAULT_FLUSH_INTERVAL;
    private int flushBulkSize = DEFAULT_FLUSH_BULK_SIZE;
    private boolean uploadOnWifi;
    private boolean realtime = false;
    private boolean encrypt = false;
    private boolean batch = false;

    /**
     * Both flags start true, and the flush setters set them true again; no method in this class
     * sets either one to false.
     */
    private boolean sendEnabled = true;
    private boolean flushEnabled = true;

    private boolean persistEnabled = true;

    /**
     * Read by getLogEnabled and changed only by setLogEnabled; setLoggingEnabled does not touch
     * it.
     */
    private boolean logEnabled = false;

    private JSONObject remoteConfig;

    private JSONObject localConfig;

    /**
     * Private, so only ConfigHolder creates the instance.
     */
    private DAConfig2() {
        this.uploadOnWifi = true;
        this.lastFlushTime = 0;
        this.lastSendTime = 0;
        this.lastSaveTime = 0;
        this.lastCheckTime = 0L;
        SSLSocketFactory sf = null;
        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            // Passing null for key managers, trust managers and the random source makes the
            // context use the platform defaults.
            sc.init(null, null, null);
            sf = sc.getSocketFactory();
        } catch (GeneralSecurityException e) {
            DebugLog.info("DAConfig.Conf", "System has no SSL support. " +
                            "Built-in events editor will not be available",
                    e);
        }
        socketFactory = sf;
    }

    /**
     * The JVM initializes ConfigHolder only on the first call here, and class initialization is
     * thread-safe, so exactly one instance is created lazily without any explicit lock.
     */
    public static DAConfig2 getInstance() {
        return ConfigHolder.INSTANCE;
    }

    public void setPending(boolean pending) {
        this.pending = pending;
    }

    public boolean getPending() {
        return pending;
    }

    public boolean getAutoTrack() {
        return autoTrack;
    }

    public void setAutoTrack(boolean autoTrack) {
        this.autoTrack = autoTrack;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getAppKey() {
        return appKey;
    }

    /**
     * Synchronized on the instance but writes a static field, so the lock covers only writers that
     * go through this object.
     */
    public synchronized void setDebugMode(boolean v) {
        debugMode = v;
    }

    public boolean getDebugMode() {
        return debugMode;
    }

    public SSLSocketFactory getSocketFactory() {
        return socketFactory;
    }

    public synchronized void setSocketFactory(SSLSocketFactory f) {
        socketFactory = f;
    }

    /**
     * Values below the floor are raised to it and an error is logged. For example, 5000 becomes
     * 15000, while 20000 is kept. Either way sendEnabled is set back to true.
     */
    public synchronized void setFlushInterval(long milliseconds) {
        if (milliseconds < DEFAULT_FLUSH_INTERVAL) {
            flushInterval = DEFAULT_FLUSH_INTERVAL;
            DebugLog.error(DAConfig2.TAG, String.format("FlushInterval shoul not be less than %d ms. "
                    + "The SDK will set FlushInterval to default value: %d ms.", DEFAULT_FLUSH_INTERVAL, DEFAULT_FLUSH_INTERVAL));
        } else {
            flushInterval = milliseconds;
        }
        sendEnabled = true;
    }

    /**
     * Works the same way as the interval: 50 becomes 100 with a logged error, 500 is kept, and
     * flushEnabled is set to true.
     */
    public synchronized void setFlushBulkSize(int size) {
        if (size < DEFAULT_FLUSH_BULK_SIZE) {
            flushBulkSize = DEFAULT_FLUSH_BULK_SIZE;
            DebugLog.error(DAConfig2.TAG, String.format("FlushBulkSize shoul not be less than %d entries. "
                    + "The SDK will set FlushBulkSize to default value: %d entries.", DEFAULT_FLUSH_BULK_SIZE, DEFAULT_FLUSH_BULK_SIZE));
        } else {
            flushBulkSize = size;
        }
        flushEnabled = true;
    }

    public long getFlushInterval() {
        return flushInterval;
    }

    public int getFlushBulkSize() {
        return flushBulkSize;
    }

    public synchronized void setUploadOnWifi(boolean uploadOnWifi) {
        this.uploadOnWifi = uploadOnWifi;
    }

    public boolean getUploadOnWifi() {
        return uploadOnWifi;
    }

    public synchronized void setEncrypt(boolean encrypt) {
        this.encrypt = encrypt;
    }

    /**
     * Turning realtime on clears batch; turning it off leaves batch as it was. For example,
     * setBatch(true) then setRealtime(true) ends with realtime true and batch false.
     */
    public synchronized void setRealtime(boolean realtime) {
        this.realtime = realtime;
        if (realtime) {
            this.batch = false;
        }
    }

    public boolean getRealtime() {
        return realtime;
    }

    public boolean getEncrypt() {
        return encrypt;
    }

    /**
     * Mirrors setRealtime: turning batch on clears realtime, so at most one of the two is true
     * after either setter runs.
     */
    public synchronized void setBatch(boolean batch) {
        this.batch = batch;
        if (batch) {
            this.realtime = false;
        }
    }

    public boolean getBatch() {
        return batch;
    }

    public boolean getSendEnabled() {
        return sendEnabled;
    }

    public boolean getFlushEnabled() {
        return flushEnabled;
    }

    /**
     * Only forwards the flag to DebugLog; the logEnabled field that getLogEnabled returns is left
     * unchanged.
     */
    public synchronized void setLoggingEnabled(boolean flag) {
        DebugLog.setEnabled(flag);
    }


    public boolean getPersistEnabled() {
        return persistEnabled;
    }

    public void setPersistEnabled(boolean persistEnabled) {
        this.persistEnabled = persistEnabled;
    }

    public boolean getHasRemoteConfig() {
        return hasRemoteConfig;
    }

    public void setHasRemoteConfig(boolean hasRemoteConfig) {
        this.hasRemoteConfig = hasRemoteConfig;
    }

    public void setConfigUpdated(boolean configUpdated) {
        this.configUpdated = configUpdated;
    }

    public boolean getConfigUpdated() {
        return configUpdated;
    }

    public String getConfigUrl() {
        return configUrl;
    }

    /**
     * Sets hasRemoteConfig to true even for a null URL; only setHasRemoteConfig can set it back to
     * false.
     */
    public void setConfigUrl(String configUrl) {
        this.configUrl = configUrl;
        hasRemoteConfig = true;
    }

    public boolean getVisualEnabled() {
        return visualEnabled;
    }

    public void setVisualEnabled(boolean visualEnabled) {
        this.visualEnabled = visualEnabled;
    }

    public void setVisualUrl(String visualUrl) {
        this.visualUrl = visualUrl;
    }

    public String getVisualUrl() {
        return visualUrl;
    }

    public DATracker.OnScreenShotGrantListener getScreenShotListener() {
        return screenShotListener;
    }

    public void setScreenShotListener(DATracker.OnScreenShotGrantListener screenShotListener) {
        this.screenShotListener = screenShotListener;
    }

    public boolean getLogEnabled() {
        return logEnabled;
    }

    /**
     * Returns the stored object itself, so a caller that changes it changes the shared config.
     */
    public JSONObject getRemoteConfig() {
        return remoteConfig;
    }

    public void setRemoteConfig(JSONObject remoteConfig) {
        this.remoteConfig = remoteConfig;
    }

    public JSONObject getLocalConfig() {
        return localConfig;
    }


    public void setLocalConfig(JSONObject localConfig) {
        this.localConfig = localConfig;
    }


    public void setExperiments(JSONArray experiments) {
        this.experiments = experiments;
    }

    public JSONArray getExperiments() {
        return this.experiments;
    }

    public synchronized void setLogEnabled(boolean logEnabled) {
        this.logEnabled = logEnabled;
    }

    public long getLastFlushTime() {
        return this.lastFlushTime;
    }

    public synchronized void setLastFlushTime(long lastFlushTime) {
        this.lastFlushTime = lastFlushTime;
    }

    public long getLastSendTime() {
        return this.lastSendTime;
    }

    public synchronized void setLastSendTime(long lastSendTime) {
        this.lastSendTime = lastSendTime;
    }

    public long getLastSaveTime() {
        return this.lastSaveTime;
    }

    public synchronized void setLastSaveTime(long lastSaveTime) {
        this.lastSaveTime = lastSaveTime;
    }

    public long getLastCheckTime() {
        return this.lastCheckTime;
    }

    public synchronized void setLastCheckTime(long lastCheckTime) {
        this.lastCheckTime = lastCheckTime;
    }
    /**
     * Holder class that supplies the lazy, thread-safe initialization used by getInstance.
     */
    private static class ConfigHolder {
        private static final DAConfig2 INSTANCE = new DAConfig2();
    }

}
