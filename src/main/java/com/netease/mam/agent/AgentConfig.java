/*
 * Holds one SDK configuration and answers every other component's settings queries. Most upload
 * and URL getters first read the dynamically delivered ProductConfig and fall back to local fields
 * or constants when it is absent, empty or unparsable. The user identity flows through two paths:
 * setAppUserId(String) resets the numeric id and asks UserIdManager to resolve it, which later
 * reports back through the UserIdCallback methods. tryInitUserConfig then reloads the per-user
 * config from the database on a background thread. passFilter combines the host and header filters
 * filled by withHeaders to decide whether a request passes. getCurrentTime shifts the clock by a
 * server time calibrated through setRemoteTime.
 */
package com.netease.mam.agent;

import android.text.TextUtils;

import com.netease.mam.agent.android.tracing.TraceMachine;
import com.netease.mam.agent.config.ProductConfigManager;
import com.netease.mam.agent.config.product.ProductConfig;
import com.netease.mam.agent.config.user.UserConfig;
import com.netease.mam.agent.db.DbManager;
import com.netease.mam.agent.user.UserIdManager;
import com.netease.mam.agent.handler.DataHandler;
import com.netease.mam.agent.handler.DefaultDataHandler;
import com.netease.mam.agent.httpdns.Dns;
import com.netease.mam.agent.httpdns.HttpDns;
import com.netease.mam.agent.util.AgentLog;
import com.netease.mam.agent.util.DnsUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * SDK配置.
 */
public class AgentConfig implements UserIdManager.UserIdCallback {
    private static final String TAG = AgentConfig.class.getSimpleName();
    /**
     * Default capacity for queueSize; setQueueSize replaces it without any range check.
     */
    private static final int DEFAULT_QUEUE_SIZE = 1000;
    private int queueSize = DEFAULT_QUEUE_SIZE;
    private String productKey;
    private String secret;
    private String deviceId;
    /**
     * Static, so every instance shares it; each constructor call overwrites it with the
     * constructing thread's id.
     */
    private static long mainThreadId;
    private String productDeviceId;//设备id
    /**
     * Numeric id resolved for appUserId; -1 (DEFAULT_PRODUCT_USER_ID) means not yet resolved.
     */
    private long userId = -1;
    private String appUserId = DEFAULT_PRODUCT_STR_USER_ID;//用户Id
    /**
     * Passes itself as the callback, so the manager reads and writes userId and hasSetUserId
     * through the overridden methods below.
     */
    private final UserIdManager userIdManager = new UserIdManager(this);
    /**
     * Set true by setAppUserId(String) and cleared by startToRequestUserId or
     * onRequestUserIdStart, so a retry request is sent only once per id change.
     */
    private boolean hasSetUserId = false;

    public static final String DEFAULT_PRODUCT_STR_USER_ID = "-1";
    public static final long DEFAULT_PRODUCT_USER_ID = -1;


    private boolean tracingEnable = false;      // 是否开启追踪机器
    private boolean isDebug = false;
    private boolean isCompressed = true;
    private boolean withHeader = false;         // 是否根据headers过滤请求
    /**
     * Static, so the flag is shared by all instances rather than tracked per config.
     */
    private static boolean isStarted = false;
    private static final int DEFAULT_UPLOAD_MAX_NUM = 500;
    private int uploadMaxNum = DEFAULT_UPLOAD_MAX_NUM;
    private static final int DEFAULT_UPLOAD_TRACE_SIZE = 10;
    private int uploadTraceSize = DEFAULT_UPLOAD_TRACE_SIZE;
    private static final int DEFAULT_UPLOAD_CYCLE = 30;
    private int uploadCycle = DEFAULT_UPLOAD_CYCLE;
    private static final int DEFAULT_POLYMERIZATION_CYCLE = 20;


    /**
     * Local fallback for getPrimitivePolymerizeCycle; setPrimitivePolymerizeCycle ignores values
     * of 1 or less, so it keeps the default of 20.
     */
    private int primitivePolymerizeCycle = DEFAULT_POLYMERIZATION_CYCLE;
    private int uploadNetwork = 1;

    private DataHandler dataHandler;
    private DbManager dbManager;

    /**
     * Host to enabled flag. Only hosts mapped to true pass passHostFilter; a missing host counts
     * as false.
     */
    private Map<String, Boolean> hostFilter = new HashMap<>();
    /**
     * Header ids accepted for hosts without their own entry in header-host mode; a null or empty
     * list accepts any header id.
     */
    private List<String> headerFilterForAllHost = new ArrayList<>();
    /**
     * Per-host header ids. A key mapped to null accepts any header id for that host, which differs
     * from a missing key.
     */
    private Map<String, List<String>> headerFilterForHost = new HashMap<>();

    private Dns dns;
    private HttpDns httpDns;
    private String channel;
    private String userName;

    public static final int PERFORMANCE_NONE = -1;
    public static final int PERFORMANCE_ANR = 101;
    //性能数据抓取
    private int performanceType = PERFORMANCE_NONE;

    /**
     * Server time in ms from setRemoteTime; it pairs with asyncTime, and both must be positive
     * before getCurrentTime uses them.
     */
    private long mRemoteTime = 0;
    /**
     * Local System.nanoTime() reading taken when mRemoteTime was stored; it is the base for
     * measuring elapsed time since calibration.
     */
    private long asyncTime = 0;

    //追踪位置
    private static final long DEFAULT_LOCATION_MIN_TIME = 30 * 60 * 1000;
    private static final long DEFAULT_LOCATION_MIN_DISTANCE = 1000;
    private boolean locationEnable = false;
    private UserConfig userConfig;

    private UserHttpClient mUserHttpClient;

    private int errorStackSampleRate = 0;//采样率，0 则不采样，100则100%采样
    private boolean isHookEventListener = false;
    private boolean markDns = false;
    private List<String> whiteUserList = new ArrayList<>();

    private String okHttpVersion;

    /**
     * Default capacity 50; setRequestSnapshotQueueSize replaces it unchecked.
     */
    private int requestSnapshotQueueSize = 50;

    private List<String> shouldFilterHeaderList;

    /**
     * Records the static launch time and main thread id, so it is expected to be built on the main
     * thread.
     */
    public AgentConfig() {
        launchTime = System.currentTimeMillis();
        mainThreadId = Thread.currentThread().getId();
    }

    public long getCurrentTime() {
        //使用远程时间
        if (asyncTime > 0 && mRemoteTime > 0) {
            // Adds the monotonic time elapsed since calibration to the server time. Example:
            // setRemoteTime(1,000,000) followed by a call 2.5 s later gives 1,000,000 +
            // 2,500,000,000 / 1,000,000 = 1,002,500 ms. Wall-clock changes on the device do not
            // affect the result.
            return mRemoteTime + (System.nanoTime() - asyncTime) / 1000000;
        }

        return System.currentTimeMillis();
    }

    public String getUserId() {
        return String.valueOf(userId);
    }

    /**
     * Prefers the dynamic config key apm_get_user_id_url. Only null falls back to the built-in
     * endpoint, so an empty dynamic value is returned as is.
     */
    public String getUserIdUrl() {
        ProductConfig productConfig = getProductConfig();
        if (productConfig != null) {
            String url = productConfig.getString("apm_get_user_id_url");
            if (null != url) {
                return url;
            }
        }
        return "https://mam.netease.com/open/api/user/index/value";
    }

    @Override
    public long getCurrentNumberUserId() {
        return userId;
    }

    @Override
    public String getCurrentUserId() {
        return getAppUserId();
    }

    @Override
    public void onRequestUserIdStart() {
        // Reported when the manager begins a request, so a pending startToRequestUserId retry is
        // dropped because a request is already under way.
        hasSetUserId = false;
    }

    @Override
    public void onUserIdSuccess(final long realId) {
        // Stores the resolved numeric id; appUserId is left as the caller set it.
        userId = realId;
    }
    public void networkChanged() {
        // Copies the field into a local before the null check and forwards the network change,
        // letting the manager react, for example by retrying a pending request.
        final UserIdManager temp = userIdManager;
        if (null != temp) {
            temp.networkChanged();
        }
    }

    public void startToRequestUserId() {
        // Acts only when an id was set and no request start has been reported since. Clearing the
        // flag first makes repeated calls send a single request until setAppUserId runs again.
        if (hasSetUserId) {
            hasSetUserId = false;
            userIdManager.requestUserId(appUserId);
        }
    }

    public int getUploadPolymerizeThreshold() {
        try {
            final ProductConfig dynamicConfig = getProductConfig();
            if (null != dynamicConfig) {
                // A null or non-numeric dynamic value throws inside parseInt and is caught below;
                // zero or negative values also fall through to the default.
                final int mycase = Integer.parseInt(dynamicConfig.getUploadPolymerizeThreshold());
                if (mycase > 0) {
                    return mycase;
                }
            }
        } catch (Exception e) {
            AgentLog.error("[" + TAG + "] getUploadMaxNum error : " + e.getMessage());
        }
        // Unlike the other dynamic getters, there is no settable field here; the fallback is
        // always the constant 300.
        return DEFAULT_UPLOAD_POLYMERIZE_THRESHOLD;
    }

    private static final int DEFAULT_UPLOAD_POLYMERIZE_THRESHOLD = 300;


    public void setErrorStackSampleRate(int errorStackSampleRate) {
        // Clamps to the 0..100 range, so for example -5 becomes 0 and 150 becomes 100.
        if (errorStackSampleRate < 0) {
            errorStackSampleRate = 0;
        }

        if (errorStackSampleRate > 100) {
            errorStackSampleRate = 100;
        }

        this.errorStackSampleRate = errorStackSampleRate;
    }

    public DataHandler getDataHandler() {
        // Created lazily on first access with a DefaultDataHandler bound to this config, unless
        // setDataHandler supplied one earlier.
        if (dataHandler == null) {
            dataHandler = new DefaultDataHandler(this);
        }
        return dataHandler;
    }

    void setDataHandler(DataHandler dataHandler) {
        this.dataHandler = dataHandler;
    }

    public boolean passFilter(final String url, final String headerId) {
        // A request without a header id never passes, whichever filters are configured.
        if (headerId == null) {
            return false;
        }
        // URLs whose host cannot be extracted are rejected before any filter lookup.
        final String host = DnsUtils.getHost(url);
        if (null == host) {
            return false;
        }
        // Header mode: a host's own entry decides when present; otherwise the shared list applies,
        // so hosts need not be in hostFilter.
        if (isWithHeader()) {
            if (headerFilterForHost.containsKey(host)) {
                if (headerFilterForHost.get(host) == null || headerFilterForHost.get(host).contains(headerId)) {
                    return true;
                }
                return false;
            }
            // Example: the shared list ["a"] makes an unlisted host pass only with header id "a",
            // while a null or empty shared list lets every header id through.
            if (headerFilterForAllHost == null || headerFilterForAllHost.size() == 0 || headerFilterForAllHost.contains(headerId)) {
                return true;
            }
            return false;
        } else {
            // Host mode: the host must map to true in hostFilter, and then its header list must be
            // null/absent or contain the id. Example: after withHeaders(["x.com"], true, null),
            // any header id on x.com passes.
            return passHostFilter(host) && (headerFilterForHost.get(host) == null || headerFilterForHost.get(host).contains(headerId));
        }
    }

    private boolean passHostFilter(String domain) {
        // containsKey guards the unboxing of get(), so unknown hosts return false instead of
        // throwing.
        return hostFilter.containsKey(domain) && hostFilter.get(domain);
    }

    private boolean isWithHeader() {
        return withHeader;
    }

    /**
     * The branch taken depends on withHeader at call time, so setWithHeader must run before the
     * matching withHeaders calls. Repeated calls overwrite entries for the same host.
     */
    void withHeaders(final String[] hosts, final boolean enabled, final String[] headerIds) {
        //处理白名单
        if (null != hosts) {
            for (final String host : hosts) {
                if (null != host && !host.trim().equals("")) {
                    hostFilter.put(host, enabled);
                }
            }
        }

        // A null headerIds array is stored as a null list, which passFilter treats as accepting
        // any header id.
        List<String> headerIdList = null;
        if (headerIds != null) {
            headerIdList = new ArrayList<String>();
            Collections.addAll(headerIdList, headerIds);
        }
        if (isWithHeader()) {
            //处理黑名单
            if (hosts == null) {
                // With hosts null, the list becomes the shared filter for all hosts and replaces
                // any earlier shared list.
                headerFilterForAllHost = headerIdList;
            } else {
                for (final String host : hosts) {
                    headerFilterForHost.put(host, headerIdList);
                }
            }
        } else {
            //处理黑名单
            if (enabled && hosts != null) {
                // In host mode, header lists are recorded only for enabled hosts; disabled hosts
                // get just their false flag in hostFilter.
                for (final String host : hosts) {
                    headerFilterForHost.put(host, headerIdList);
                }
            }
        }
    }

    public void setRemoteTime(long remoteTime) {
        // Stores both readings together; getCurrentTime needs the pair to compute elapsed time.
        this.mRemoteTime = remoteTime;
        this.asyncTime = System.nanoTime(); //使用最小单位纳秒进行校准计算
    }

    void setTracingEnable(boolean tracingEnable) {
        // Also sets the process-wide TraceMachine.disabled flag to the inverse, so the change
        // affects tracing globally, not only this object.
        TraceMachine.disabled.set(!tracingEnable);
        this.tracingEnable = tracingEnable;
    }

    boolean isTracingEnable() {
        return tracingEnable;
    }

    void setCompressed(boolean isCompressed) {
        this.isCompressed = isCompressed;
    }

    void setWithHeader(boolean withHeader) {
        this.withHeader = withHeader;
    }

    static void setStarted(boolean started) {
        isStarted = started;
    }

    void setUploadMaxNum(int uploadMaxNum) {
        this.uploadMaxNum = uploadMaxNum;
    }

    public void setUploadTraceSize(int uploadTraceSize) {
        this.uploadTraceSize = uploadTraceSize;
    }


    void setUploadCycle(int uploadCycle) {
        // Values of 1 or less are ignored and the previous cycle, 30 by default, is kept.
        if (uploadCycle <= 1) {
            return;
        }
        this.uploadCycle = uploadCycle;
    }

    public void setPrimitivePolymerizeCycle(int polymerizationTime) {
        if (polymerizationTime <= 1) {
            return;
        }
        this.primitivePolymerizeCycle = polymerizationTime;
    }

    void setUserHttpClient(UserHttpClient userHttpClient) {
        this.mUserHttpClient = userHttpClient;
    }

    public static long getMainThreadId() {
        return mainThreadId;
    }

    void setDbManager(DbManager dbManager) {
        this.dbManager = dbManager;
    }

    void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    void setProductKey(String productKey) {
        this.productKey = productKey;
    }

    void setUploadNetwork(int uploadNetwork) {
        this.uploadNetwork = uploadNetwork;
    }

    public void setQueueSize(int queueSize) {
        this.queueSize = queueSize;
    }

    public void setDns(Dns dns) {
        this.dns = dns;
    }

    public void setHttpDns(HttpDns httpDns) {
        this.httpDns = httpDns;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setPerformanceType(int performanceType) {
        this.performanceType = performanceType;
    }

    public void setLocationEnable(boolean locationEnable) {
        this.locationEnable = locationEnable;
    }

    public int getQueueSize() {
        return queueSize;
    }

    public String getProductKey() {
        return productKey;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public String getSecret() {
        return secret;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public int getUploadMaxNum() {
        try {
            final ProductConfig dynamicConfig = getProductConfig();
            if (null != dynamicConfig) {
                // Same fallback pattern as the other dynamic getters: a positive parsed dynamic
                // value wins; otherwise the locally set uploadMaxNum, default 500, is returned.
                final int mycase = Integer.parseInt(dynamicConfig.getUploadMaxNum());
                if (mycase > 0) {
                    return mycase;
                }
            }
        } catch (Exception e) {
            AgentLog.error("[" + TAG + "] getUploadMaxNum error : " + e.getMessage());
        }

        return uploadMaxNum;
    }

    public int getUploadNetwork() {
        return uploadNetwork;
    }

    public int getUploadTraceSize() {
        return uploadTraceSize;
    }

    public int getUploadCycle() {
        try {
            final ProductConfig dynamicConfig = getProductConfig();
            if (null != dynamicConfig) {
                // A missing or unparsable dynamic value is logged and falls back to the local
                // cycle, default 30.
                final int mycase = Integer.parseInt(dynamicConfig.getUploadCycle());
                if (mycase > 0) {
                    return mycase;
                }
            }
        } catch (Exception e) {
            AgentLog.error("[" + TAG + "] getUploadCycle error : " + e.getMessage());
        }

        return uploadCycle;
    }


    public int getPrimitivePolymerizeCycle() {
        try {
            final ProductConfig dynamicConfig = getProductConfig();
            if (null != dynamicConfig) {
                // A dynamic value of 0 or less is skipped silently, without logging, and the local
                // value is used.
                final int mycase = Integer.parseInt(dynamicConfig.getPrimitivePolymerizeCycle());
                if (mycase > 0) {
                    return mycase;
                }
            }
        } catch (Exception e) {
            AgentLog.error("[" + TAG + "] getPrimitivePolymerizeCycle error : " + e.getMessage());
        }
        return primitivePolymerizeCycle;
    }

    public AgentConfig setUserConfig(UserConfig userConfig) {
        this.userConfig = userConfig;
        return this;
    }

    public boolean isDebug() {
        return isDebug;
    }

    public void setDebug(boolean debug) {
        isDebug = debug;
    }

    public boolean isCompressed() {
        return isCompressed;
    }

    public DbManager getDbManager() {
        return dbManager;
    }

    public Dns getDns() {
        return dns;
    }

    public HttpDns getHttpDns() {
        return httpDns;
    }

    public String getChannel() {
        return channel;
    }

    public String getUserName() {
        return userName;
    }

    public int getPerformanceType() {
        return performanceType;
    }

    public boolean isLocationEnable() {
        return locationEnable;
    }

    public long getLocationMinTime() {
        // Fixed at 30 * 60 * 1000 = 1,800,000 ms; no setter changes it.
        return DEFAULT_LOCATION_MIN_TIME;
    }

    public long getLocationMinDistance() {
        return DEFAULT_LOCATION_MIN_DISTANCE;
    }

    public UserConfig getUserConfig() {
        return userConfig;
    }

    public UserHttpClient getUserHttpClient() {
        return mUserHttpClient;
    }

    public int getErrorStackSampleRate() {
        return errorStackSampleRate;
    }

    public static boolean isStarted() {
        return isStarted;
    }

    public void setHookEventListener(boolean hookEventListener) {
        this.isHookEventListener = hookEventListener;
    }

    public boolean isHookEventListener() {
        return isHookEventListener;
    }

    public void setMarkDns(boolean markDns) {
        this.markDns = markDns;
    }

    public boolean isMarkDns() {
        return markDns;
    }

    void setProductDeviceId(String productDeviceId) {
        this.productDeviceId = productDeviceId;
    }

    public String getProductDeviceId() {
        return productDeviceId;
    }

    void setAppUserId(long userId) {
        // Takes an already numeric id: both forms are set directly and no UserIdManager request is
        // made, only the user config reload.
        this.userId = userId;
        this.appUserId = String.valueOf(userId);
        tryInitUserConfig();
    }

    public String getAppUserId() {
        return appUserId;
    }

    void setAppUserId(String appUserId) {
        if (TextUtils.isEmpty(appUserId)) {
            return;
        }

        // Marks that a request is due, so startToRequestUserId can retry later.
        hasSetUserId = true;

        // Resets the numeric id so callers see -1 until onUserIdSuccess delivers the id for the
        // new user.
        userId = DEFAULT_PRODUCT_USER_ID;

        // The manager's stored id is cleared only when the user actually changes; setting the same
        // id again keeps it.
        if (!TextUtils.equals(this.appUserId, appUserId)) {
            userIdManager.clearUserId();
        }
        this.appUserId = appUserId;
        userId = DEFAULT_PRODUCT_USER_ID;

        tryInitUserConfig();
        // Runs after tryInitUserConfig so the config load and the id request both use the new
        // appUserId.
        userIdManager.requestUserId(appUserId);
    }

    public void tryInitUserConfig() {
        // Does nothing until the agent has started, so ids set earlier do not trigger a config
        // load here.
        if (MamAgent.get() == null || !MamAgent.get().isStart()) {
            AgentLog.error("[" + TAG + "] tryInitUserConfig MamAgent is not start");
            return;
        }
        synchronized (this) {
            // Under the instance lock, getUserConfig returns null from here until the background
            // load stores a result, or for good if the load fails.
            userConfig = null;
        }
        // A new single-thread executor is used per call. shutdown() lets the submitted task finish
        // and then the thread ends. The task uses the appUserId captured when it is submitted, and
        // its result is kept only if that id is still the current one.
        final String loadUserId = appUserId;
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    DbManager dbManager = getDbManager();
                    if (dbManager == null) {
                        AgentLog.error("[" + TAG + "] tryInitUserConfig dbManager == null");
                        return;
                    }
                    // The default "-1" id means no user was set, so there is nothing to look up.
                    if (TextUtils.equals(DEFAULT_PRODUCT_STR_USER_ID, loadUserId)) {
                        AgentLog.error("[" + TAG + "] tryInitUserConfig appUserId has not set");
                        return;
                    }
                    String configJson = dbManager.getUserConfigJson(loadUserId);
                    if (TextUtils.isEmpty(configJson)) {
                        AgentLog.error("[" + TAG + "] user configJson is empty");
                        return;
                    }
                    UserConfig userConfig = ProductConfigManager.getInstance().parseUserConfig(configJson);
                    if (userConfig == null) {
                        AgentLog.error("[" + TAG + "] userConfig is empty");
                        return;
                    }
                    synchronized (AgentConfig.this) {
                        // Holds the same lock as the clear above; a load for an older id that
                        // finishes after a newer setAppUserId is discarded.
                        if (TextUtils.equals(loadUserId, appUserId)) {
                            setUserConfig(userConfig);
                        }
                    }
                } catch (Exception e) {
                    AgentLog.error("[" + TAG + "] tryInitUserConfig error: " + e.getMessage());
                }
            }
        });
        executorService.shutdown();
    }

    public static String getSdkVersion() {
        return sdkVersion;
    }

    @Override
    public String toString() {
        return "AgentConfig{" +
                "queueSize=" + queueSize +
                ", productKey='" + productKey + '\'' +
                ", deviceId='" + deviceId + '\'' +
                ", productDeviceId='" + productDeviceId + '\'' +
                ", userId=" + userId +
                ", appUserId='" + appUserId + '\'' +
                ", userIdManager=" + userIdManager +
                ", hasSetUserId=" + hasSetUserId +
                ", tracingEnable=" + tracingEnable +
                ", isDebug=" + isDebug +
                ", isCompressed=" + isCompressed +
                ", withHeader=" + withHeader +
                ", uploadMaxNum=" + uploadMaxNum +
                ", uploadTraceSize=" + uploadTraceSize +
                ", uploadCycle=" + uploadCycle +
                ", uploadNetwork=" + uploadNetwork +
                ", dataHandler=" + dataHandler +
                ", dbManager=" + dbManager +
                ", hostFilter=" + hostFilter +
                ", headerFilterForAllHost=" + headerFilterForAllHost +
                ", headerFilterForHost=" + headerFilterForHost +
                ", dns=" + dns +
                ", httpDns=" + httpDns +
                ", channel='" + channel + '\'' +
                ", userName='" + userName + '\'' +
                ", performanceType=" + performanceType +
                ", mRemoteTime=" + mRemoteTime +
                ", asyncTime=" + asyncTime +
                ", locationEnable=" + locationEnable +
                ", mUserHttpClient=" + mUserHttpClient +
                ", secret='" + secret + '\'' +
                ", errorStackSampleRate=" + errorStackSampleRate +
                ", isHookEventListener=" + isHookEventListener +
                ", markDns=" + markDns +
                ", whiteListRate=" + whiteUserList +
                ", okHttpVersion='" + okHttpVersion + '\'' +
                ", requestSnapshotQueueSize=" + requestSnapshotQueueSize +
                ", shouldFilterHeaderList=" + shouldFilterHeaderList +
                ", uploadDataUrl='" + uploadDataUrl + '\'' +
                ", dynamicConfig=" + productConfig +
                '}';
    }

    //第三方库的版本，
    public void setOkHttpVersion(String okHttpVersion) {
        this.okHttpVersion = okHttpVersion;
    }

    public String getOkHttpVersion() {
        return okHttpVersion;
    }

    public void setRequestSnapshotQueueSize(int requestSnapshotQueueSize) {
        this.requestSnapshotQueueSize = requestSnapshotQueueSize;
    }

    public int getRequestSnapshotQueueSize() {
        return requestSnapshotQueueSize;
    }

    public void setWhiteUserList(List<String> list) {
        // Copies the entries into the owned list, so later changes to the caller's list do not
        // affect the filter.
        whiteUserList.clear();
        whiteUserList.addAll(list);
    }

    public boolean getWhiteUserList() {
        // Checks the numeric id as text (for example "123"), not appUserId. While unresolved, the
        // id is "-1", which matches only if "-1" is listed.
        String localAppUserId = getUserId();

        if (whiteUserList.contains(localAppUserId)) {
            return true;
        }
        return false;
    }

    public AgentConfig setShouldFilterHeaderList(List<String> shouldFilterHeaderList) {
        this.shouldFilterHeaderList = shouldFilterHeaderList;
        return this;
    }

    public List<String> getShouldFilterHeaderList() {
        return shouldFilterHeaderList;
    }

    public static final boolean DEFAULT_APM_SWITCH = true;

    private static final String sdkVersion = "2.8.1";
    /**
     * Static and reset by each constructor, so all instances report the most recent construction
     * time.
     */
    private static long launchTime;
    private ProductConfig productConfig;

    public ProductConfig getProductConfig() {
        return productConfig;
    }

    public void setProductConfig(ProductConfig productConfig) {
        this.productConfig = productConfig;
    }

    private String uploadDataUrl;

    public void setUploadDataUrl(String uploadDataUrl) {
        this.uploadDataUrl = uploadDataUrl;
    }

    public String getUploadDataUrl() {
        // The dynamic key apm_collect_upload_url wins only when non-empty; otherwise the value
        // from setUploadDataUrl is used, and it may be null.
        final ProductConfig dynamicConfig = getProductConfig();
        if (null != dynamicConfig) {
            final String mycase = dynamicConfig.getString("apm_collect_upload_url");
            if (!TextUtils.isEmpty(mycase)) {
                return mycase;
            }
        }
        return uploadDataUrl;
    }

    public long getLaunchTime() {
        return launchTime;
    }
}
