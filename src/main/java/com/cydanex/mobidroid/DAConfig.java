/*
 * Holds SDK-wide settings in one lazily created instance: flags for sessions, persistence,
 * encryption, tracking and logging, plus flush thresholds, timeouts, endpoint and app key. It also
 * holds a TLS socket factory built once at construction. Setters that validate or have side
 * effects are synchronized, while getters read fields directly. The flush setters raise values
 * below their defaults up to the default, and setting the endpoint also raises the custom-endpoint
 * flag.
 */
package com.cydanex.mobidroid;

import com.cydanex.mobidroid.utils.LogUtil;

import java.security.GeneralSecurityException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONObject;

public class DAConfig {
    /**
     * Null key managers, trust managers and random source make the TLS context use the platform
     * defaults. If the platform offers no TLS, the factory stays null, so getSslSocketFactory
     * callers must expect null.
     */
    private DAConfig() {
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, null, null);
            sslSocketFactory = context.getSocketFactory();
        } catch (final GeneralSecurityException e) {
            LogUtil.logInfo("DAConfig.Conf", "System has no SSL support. Built-in events editor will not be available", e);
            sslSocketFactory = null;
        }
    }

    /**
     * The holder class, and with it the instance, is initialized on the first call only. Class
     * initialization guarantees this happens once, even across threads.
     */
    public static DAConfig getInstance() {
        return DAConfig.SingletonHolder.instance;
    }

    public boolean isOptOut() {
        return optOut;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    public SSLSocketFactory getSslSocketFactory() {
        return sslSocketFactory;
    }

    /**
     * Values under DEFAULT_INTERVAL are raised to it. For example, 5000 becomes 15000 and an error
     * is logged, while 20000 is kept. intervalSet is set to true in both branches.
     */
    public synchronized void setFlushInterval(long flushInterval) {
        if (flushInterval < DEFAULT_INTERVAL) {
            this.flushInterval = DEFAULT_INTERVAL;
            LogUtil.logError(LOGTAG, String.format("FlushInterval shoul not be less than %d ms. The SDK will set FlushInterval to default value: %d ms.", DEFAULT_INTERVAL, DEFAULT_INTERVAL));
        }else{
            this.flushInterval = flushInterval;
        }

        this.intervalSet=true;
    }

    /**
     * Same floor rule as setFlushInterval, using DEFAULT_BULK_SIZE: 40 becomes 100 and 250 is
     * kept. bulkSizeSet becomes true either way.
     */
    public synchronized void setFlushBulkSize(int flushBulkSize) {
        if (flushBulkSize < DEFAULT_BULK_SIZE) {
            this.flushBulkSize = DEFAULT_BULK_SIZE;
            LogUtil.logError(LOGTAG, String.format("FlushBulkSize shoul not be less than %d entries. The SDK will set FlushBulkSize to default value: %d entries.", DEFAULT_BULK_SIZE, DEFAULT_BULK_SIZE));
        }else{
            this.flushBulkSize = flushBulkSize;
        }
        this.bulkSizeSet=true;
    }

    public long getFlushInterval(){
        return this.flushInterval;
    }
    public int getFlushBulkSize(){
        return this.flushBulkSize;
    }

    public synchronized void setSessionEnabled(boolean sessionEnabled) {
        this.sessionEnabled = sessionEnabled;
    }

    public boolean isSessionEnabled() {
        return this.sessionEnabled;
    }

    public boolean isAutoTrack() {
        return this.autoTrack;
    }
    public boolean isIntervalSet(){
        return this.intervalSet;
    }
    public boolean isBulkSizeSet(){
        return this.bulkSizeSet;
    }
    /**
     * Also switches LogUtil itself on or off, so this flag and LogUtil's own switch stay in step.
     */
    public synchronized void setLoggingEnabled(boolean enable){
        LogUtil.setEnabled(enable);
        this.loggingEnabled = enable;
    }
    public boolean isPersistEnabled(){
        return this.persistEnabled;
    }
    public void setPersistEnabled(boolean persistEnabled) {
        this.persistEnabled = persistEnabled;
    }
    public boolean isCustomEndpointSet() {
        return customEndpointSet;
    }

    public void setCustomEndpointSet(boolean customEndpointSet) {
        this.customEndpointSet = customEndpointSet;
    }

    public boolean isConfigLoaded() {
        return configLoaded;
    }

    public String getEndpoint() {
        return endpoint;
    }

    /**
     * Setting an endpoint also raises customEndpointSet. Clearing that flag later through
     * setCustomEndpointSet(false) leaves the endpoint string in place.
     */
    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
        this.customEndpointSet = true;
    }

    public boolean isRemoteEnabled() {
        return remoteEnabled;
    }
    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public boolean isEncryptionEnabled() {
        return encryptionEnabled;
    }
    public JSONObject getRemoteConfigJson() {
        return remoteConfigJson;
    }
    public synchronized void setEncryptionEnabled(boolean enable){
        this.encryptionEnabled = enable;
    }


    public long getSessionTimeout() {
        return sessionTimeout;
    }

    /**
     * Stored as given, with no floor, unlike the flush setters. The same holds for the cache size,
     * retry interval and connect timeout setters below, all of which start at 0.
     */
    public synchronized void setSessionTimeout(long milliseconds) {
        this.sessionTimeout = milliseconds;
    }

    public long getMaxCacheSize() {
        return maxCacheSize;
    }

    public synchronized void setMaxCacheSize(long maxCacheSize) {
        this.maxCacheSize = maxCacheSize;
    }


    public long getRetryInterval() {
        return retryInterval;
    }

    public synchronized void setRetryInterval(long milliseconds) {
        this.retryInterval = milliseconds;
    }


    public long getConnectTimeout() {
        return connectTimeout;
    }

    public synchronized void setConnectTimeout(long milliseconds) {
        this.connectTimeout = milliseconds;
    }

    public boolean isLoggingEnabled() {
        return this.loggingEnabled;
    }

    /**
     * Drives the autoTrack flag that isAutoTrack reports; it starts false.
     */
    public synchronized void enableCodelessTrack(boolean enable) {
        this.autoTrack = enable;
    }

    public synchronized void enableVisualCircle(boolean enable) {
        this.editorEnabled = enable;
    }

    /**
     * Events of a sub-process are relayed to the main process (MultiProcessManager).
     */
    public synchronized void enableMultiProcess(boolean enable) {
        this.optOut = enable;
    }

    public synchronized void enableLocationAccess(boolean enable) {
        this.locationEnabled = enable;
    }

    public boolean isLocationEnabled() {
        return locationEnabled;
    }

    /**
     * While the A/B test editor is connected, events go to it instead of the database.
     */
    public synchronized void setAbExperimentEnabled(boolean enable) {
        this.abExperimentEnabled = enable;
    }

    /**
     * Reports the flag written by setAbExperimentEnabled, which starts false.
     */
    public boolean isAbTestDebugging() {
        return abExperimentEnabled;
    }

    private boolean locationEnabled;
    private boolean abExperimentEnabled;
    // Session
    private boolean sessionEnabled = true;
    // Persist
    private boolean persistEnabled = true;
    // Encryption
    private boolean encryptionEnabled = false;
    // Sessiontimeout
    private long sessionTimeout = 0L;
    // MaxcachSize
    private long maxCacheSize = 0;
    // RetryInterval
    private long retryInterval = 0;
    // connectTimeout
    private long connectTimeout = 0;

    private static String LOGTAG = "DA.DAConfig";

    /**
     * Each default serves twice: as the initial flush interval in milliseconds (or bulk size), and
     * as the lowest value its setter accepts.
     */
    private static long DEFAULT_INTERVAL = 15000;
    private static int DEFAULT_BULK_SIZE = 100;

    private long flushInterval=DEFAULT_INTERVAL;
    private int flushBulkSize = DEFAULT_BULK_SIZE;
    private boolean autoTrack = false;
    private boolean optOut;
    private static boolean debugMode;
    private boolean editorEnabled = false;
    /**
     * Null when TLS setup failed in the constructor.
     */
    private SSLSocketFactory sslSocketFactory;
    private boolean compressEnabled =false;

    /**
     * Both start true and the setters only ever assign true, so they read true whether or not a
     * setter has run.
     */
    private boolean intervalSet=true;
    private boolean bulkSizeSet=true;

    private boolean loggingEnabled = false;
    private String serverUrl;

    // Remote config
    private boolean customEndpointSet;
    /**
     * configLoaded, remoteEnabled and remoteConfigJson are only read through getters here. They
     * start as false, false and null.
     */
    private boolean configLoaded;
    private String endpoint;
    private boolean remoteEnabled;
    private String appKey;
    private JSONObject remoteConfigJson;

    /**
     * Running the private constructor here means TLS setup happens on the first getInstance call,
     * not when DAConfig itself is loaded.
     */
    private static class SingletonHolder {
        private static final DAConfig instance = new DAConfig();
    }
}
