/*
 * Gathers device and app details once in init and keeps them in a lazily created singleton. Its
 * static entry points wrap each logged event as JSON with method, opTime, an optional costTime and
 * an optional record, then submit it as a statistics transaction to the shared transaction engine.
 * logTimedEvent uses an immediate record, and the other log paths use a queued record. Until init
 * runs, initialized is false and every send path drops its event. release cancels the heartbeat
 * alarm and clears the singleton, so the next getInstance yields a fresh, uninitialized object.
 * buildBaseJson supplies the common device fields that each uploaded batch starts from.
 */
package com.netease.stat;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.netease.activity.util.ContextUtil;
import com.netease.framework.BaseService;
import com.netease.framework.task.TransactionEngine;
import com.netease.pris.util.AndroidUtil;
import com.netease.pris.util.MemoryCpuUtil;
import com.netease.pris.util.PhoneUtil;
import com.netease.pris.util.Util;
import com.netease.service.pris.PRISService;
import com.netease.stat.trans.StatisticNewTransaction;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StatisticService {
    /**
     * Set by init and cleared by release. Each send path returns early while this is false, and
     * init does nothing while it is true.
     */
    boolean initialized;
    /**
     * Set in init and nulled in release. cancelHeartBeat and canReportOnNetwork skip their work
     * while it is null.
     */
    Context context;

    /**
     * Current user, passed into every record and config transaction. switchUser replaces it.
     */
    StatisticUser user;
    String packageName, appId;
    String channel;
    String mobile;
    String productVersion;
    /**
     * Holds whatever getMacAddress returned, which is read from PhoneUtil.getDeviceIdLower.
     */
    String macAddress;
    String clientId;

    String screenResolution;

    /**
     * Static, so it outlives release. It is filled from listener.getKey in attachListener or by
     * setStatKey.
     */
    private static String statKey = null;

    /**
     * Read when each transaction is created, so a change affects only transactions built after it.
     */
    private static boolean realTimeEnabled = false;

    /**
     * Created on demand by getInstance and set to null by release.
     */
    private static StatisticService instance;

    /**
     * Maps "category_method" to a start time in milliseconds. A repeated startTiming for the same
     * key overwrites the earlier start, and endTiming removes the entry, so each stored start is
     * consumed once.
     */
    HashMap<String, Long> startTimes = new HashMap<String, Long>();

    IStatisticListener listener;
    /**
     * Fetched when the object is built, so each instance created after release looks the engine up
     * again. Every submit is skipped while it is null.
     */
    TransactionEngine transactionEngine = BaseService.getInstance().getTransactionEngine();

    private StatisticService() {

    }

    /**
     * Creates the object on the first call and again after release, so this never returns null.
     */
    public static StatisticService getInstance() {
        if (instance == null) {
            instance = new StatisticService();
        }
        return instance;
    }

    public static String getStatKey(){
        return statKey;
    }

    public static void setRealTimeEnabled(boolean enabled) {
        realTimeEnabled = enabled;
    }

    /**
     * Updates the static key even before init, then notifies the attached listener, if any,
     * including a listener whose own getKey produced the old key.
     */
    public static void setStatKey(String key){
        statKey = key;
        final StatisticService service = getInstance();
        if(service != null){
            if(service.listener != null){
                service.listener.onKeyChanged(key);
            }
        }
    }

    /**
     * Alarm intent that cancelHeartBeat cancels through AlarmManager and then clears.
     */
    PendingIntent heartBeatIntent;

    private void cancelHeartBeat(){
        // Both the context and the intent are required, which is why release calls this before
        // nulling the context.
        if(context != null && heartBeatIntent != null){
            AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
            am.cancel(heartBeatIntent);
            heartBeatIntent = null;
        }
    }

    /**
     * Only the first call after creation or release takes effect, and later calls ignore all their
     * arguments, including the listener. The user is stored before attachListener runs, so the
     * config fetch it submits carries this user.
     */
    public static void init(Context context, IStatisticListener listener, String appId, StatisticUser user, String mobile, String channel){
        StatisticService service = getInstance();
        if(!service.initialized){
            service.context = context;
            service.packageName = context.getPackageName();
            service.appId = appId;
            service.user = user;
            service.mobile = mobile;
            service.channel = channel;
            service.productVersion = getAppVersion(context);
            service.clientId = getClientId(context);
            service.macAddress = getMacAddress(context);
            service.screenResolution = getScreenResolution(context);
            service.initialized = true;
            service.attachListener(listener);
        }
    }

    /**
     * The listener's key overwrites any key set earlier through setStatKey. A config-fetch
     * transaction is then submitted for the current user with the current real-time flag.
     */
    private void attachListener(IStatisticListener listener) {
        this.listener = listener;
        if (listener != null) {
            statKey = listener.getKey();
        }
        if (transactionEngine != null) {
            StatisticNewTransaction t = StatisticNewTransaction.createConfigFetch(user, realTimeEnabled);
            transactionEngine.submit(t);
        }
    }

    /**
     * Submits a record for the outgoing user first, so that user's buffered events go out under
     * the old identity, and only then takes the new user from PRISService.
     */
    public static void switchUser(String account) {
        StatisticService service = getInstance();
        if (service != null) {
            service.sendUserEvents();
        }
        service.user = PRISService.getInstance().getStatisticUser();
    }

    public static void release(){
        // The singleton is detached before teardown, so a getInstance call made meanwhile builds a
        // new object instead of returning this half-cleared one.
        StatisticService service = instance;
        instance = null;
        if(service != null){
            service.initialized = false;
            service.cancelHeartBeat();

            service.context = null;
        }
    }

    /**
     * Parses the string form of the API level. If it is not a number, the fallback 5 is returned.
     */
    private static int getSdkVersion()
    {
        int SdkVersion = 5;

        try {
            SdkVersion = Integer.valueOf(Build.VERSION.SDK);
        } catch (NumberFormatException e) {
        }

        return SdkVersion;
    }

    private static String getOsVersion()
    {
        return Build.VERSION.RELEASE;
    }

    private static String getOsVersionString(){
        String osVersion = "";
        // Level 6 is reported as the fixed label "2.0Later". Any other level reports
        // Build.VERSION.RELEASE.
        switch(getSdkVersion()){
        case 6:
            osVersion = "2.0Later";
            break;
        default:
            osVersion = getOsVersion();
            break;
        }
        return osVersion;
    }

    private static String getClientId(Context context) {
        return PhoneUtil.getDeviceId2(context);
    }

    private static String cachedDeviceId;

    /**
     * The result is cached in a static field that survives release. A failed or empty lookup is
     * retried on the next call, and any exception leaves the previous cached value, possibly null.
     */
    private static String getMacAddress(Context context) {
        String id = cachedDeviceId;
        try {
            if (TextUtils.isEmpty(id)) {
                id = PhoneUtil.getDeviceIdLower(context);
                cachedDeviceId = id;
            }
        } catch (Exception e) {
        }
        return id;
    }

    /**
     * Cuts the version name at its first space, so "3.5.1 beta" becomes "3.5.1". A name starting
     * with a space is kept whole because the index must be above 0. An unknown package gives "",
     * and a null versionName gives null.
     */
    private static String getAppVersion(Context context){
        String appVersion = "";
        try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                appVersion = packageInfo.versionName;
                if(appVersion != null){
                    int index = appVersion.indexOf(' ');
                    if(index > 0){
                        appVersion = appVersion.substring(0, index);
                    }
                }
        } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
        }
        return appVersion;
    }

    /**
     * Gives height first, as in "1920*1080". At level 5 or above, and also when the level fails to
     * parse, raw pixels are used. Below level 5 each side is divided by density, so 480 pixels at
     * 1.5 becomes 320.
     */
    private static String getScreenResolution(Context context){
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
        if(getSdkVersion() >= 5){
            return dm.heightPixels + "*" + dm.widthPixels;
        }
        else{
            return (int)(dm.heightPixels/dm.density) + "*" + (int)(dm.widthPixels/dm.density);
        }
    }

    /**
     * Used as the map key for buffered events. Equality and hash use only the concatenation of
     * eventAccount and userId, so accountType does not tell users apart, and a null part takes
     * part as the text "null".
     */
    public static class StatisticUser{
        String eventAccount;
        String userId;
        int accountType;

        public StatisticUser(String eventAccount, String userId, int accountType){
            this.eventAccount = eventAccount;
            this.userId = userId;
            this.accountType = accountType;
        }

        public String getEventAccount(){
            return eventAccount;
        }
        public String getUserId(){
            return userId;
        }
        public int getAccountType(){
            return accountType;
        }

        @Override
        public boolean equals(Object object){
            if(object != null && object instanceof StatisticUser){
                StatisticUser userInfo = (StatisticUser)object;
                return (eventAccount + userId).equals(userInfo.eventAccount + userInfo.userId);
            }
            else{
                // For any object that is not a StatisticUser, this falls back to identity
                // comparison, which yields false.
                return super.equals(object);
            }
        }
        @Override
        public int hashCode(){
            return (eventAccount + userId).hashCode();
        }
    }

    private static String getModel()
    {
        return Build.MODEL;
    }

    private static String getSdkVersionCode()
    {
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    private static long now(){
        return System.currentTimeMillis();
    }

    /**
     * Builds the common device and app fields for a batch. Cached values from init are used when
     * non-empty; otherwise each is recomputed per call, so this also works before init, using the
     * application context from ContextUtil. A non-null user adds the three first* fields. A
     * JSONException is printed, and the fields put so far are still returned.
     */
    public JSONObject buildBaseJson(StatisticUser user, boolean realTimeEnabled) {

        JSONObject json = new JSONObject();

        try {
            final Context context = ContextUtil.getContext();
            String xmid = Util.getChannelName(context);
            final String protocolVersion = "1.8.2";

            // A missing channel name is sent as an empty string rather than left out.
            if (xmid == null) {
                xmid = "";
            }
            json.put("protocolVersion", protocolVersion);
            json.put("xmid", xmid);

            if(user != null){
                json.put("firstEventAccount", user.getEventAccount());
                json.put("firstUserId", user.getUserId());
                json.put("firstAccountType", user.getAccountType());
            }

            json.put("client", getModel());
            json.put("ver", getSdkVersionCode());

            json.put("client_id", (!TextUtils.isEmpty(clientId)) ? clientId : getClientId(context));
            json.put("mac", !TextUtils.isEmpty(macAddress) ? macAddress : getMacAddress(context));

            if(!TextUtils.isEmpty(mobile)){
                json.put("mobile", mobile);
            }

            // The flag appears only when enabled, as the number 1. Otherwise the key is absent.
            if(realTimeEnabled) {
                json.put("realTime", 1);
            }

            json.put("os", "Android");
            json.put("os_ver", getOsVersionString());
            json.put("product_ver", (!TextUtils.isEmpty(productVersion)) ? productVersion : getAppVersion(context));
            json.put("scr_res", (!TextUtils.isEmpty(screenResolution)) ? screenResolution : getScreenResolution(context));
            // Build time in milliseconds, taken on each call.
            json.put("reportTime", now());

            json.put("product", "PRIS");
            json.put("device_type", "AndroidPhone");
            json.put("os_rom", Build.BOARD);

            // Carries the same value as scr_res.
            json.put("resolution", (!TextUtils.isEmpty(screenResolution)) ? screenResolution : getScreenResolution(context));
            json.put("dpi_ppi", (int)AndroidUtil.getDensityDpi(context));
            json.put("manufacturer", Build.MANUFACTURER);
            json.put("product_ext_ver", AndroidUtil.getAppVersionWithBuild(context));

            json.put("product_memory", MemoryCpuUtil.getTotalMemory());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    private void sendCachedEvents(){
        // Skipped before init or without an engine. Otherwise it submits a reset transaction with
        // no user or payload.
        if(!initialized || transactionEngine == null){
            return;
        }
        StatisticNewTransaction t = StatisticNewTransaction.createReset();
        transactionEngine.submit(t);
    }

    private void sendUserEvents(){
        if(!initialized || transactionEngine == null){
            return;
        }
        // A record with a null payload, used to push out what is already buffered for the current
        // user.
        StatisticNewTransaction t = StatisticNewTransaction.createRecord(user, null, realTimeEnabled);
        transactionEngine.submit(t);
    }

    public static void flushUserEvents() {
        StatisticService service = getInstance();
        if (service != null) {
            service.sendUserEvents();
        }
    }

    public static void flushCachedEvents(){
        StatisticService service = getInstance();
        if(service != null){
            service.sendCachedEvents();
        }
    }

    /**
     * Same JSON shape as queueTimedEvent, but sent as an immediate record instead of a queued one.
     */
    private void sendTimedEvent(JSONObject object, String methodName, long opTime, long cost){
        if(!initialized) return;
        JSONObject json = new JSONObject();
        try {
            json.put("method", methodName);
            json.put("opTime", opTime);
            // Only a positive cost is sent. Callers pass -1 for no cost, and a cost of 0 is
            // omitted as well.
            if(cost > 0){
                json.put("costTime", cost);
            }
            if(object != null){
                json.put("record", object);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        StatisticNewTransaction t = StatisticNewTransaction.createImmediateRecord(user, json, realTimeEnabled);
        if (transactionEngine != null) {
            transactionEngine.submit(t);
        }
    }

    private void sendTransaction(JSONObject object) {
        if (!initialized) return;
        StatisticNewTransaction t = StatisticNewTransaction.createRecord(user, object, realTimeEnabled);
        if (transactionEngine != null) {
            transactionEngine.submit(t);
        }
    }

    /**
     * The JSON is built even before init, and sendTransaction then discards it.
     */
    private void queueTimedEvent(JSONObject object, String methodName, long opTime, long cost){
        JSONObject json = new JSONObject();
        try {
            json.put("method", methodName);
            json.put("opTime", opTime);
            if(cost > 0){
                json.put("costTime", cost);
            }
            if(object != null){
                json.put("record", object);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendTransaction(json);
    }

    /**
     * Unlike queueTimedEvent, opTime here is taken at the moment of queueing.
     */
    private void queueEventWithCost(JSONObject object, String methodName, long cost){
        JSONObject json = new JSONObject();
        try {
            json.put("method", methodName);
            json.put("opTime", now());
            if(cost > 0){
                json.put("costTime", cost);
            }
            if(object != null){
                json.put("record", object);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendTransaction(json);
    }

    /**
     * Queues a "heartbeat" event with no record and no cost, then submits a record so the buffered
     * events for the current user are sent.
     */
    protected static void sendHeartbeat(){
        StatisticService service = getInstance();
        service.queueEventWithCost(null, "heartbeat", -1);
        flushUserEvents();
    }

    /**
     * The third argument becomes costTime, and opTime is the current time. For example,
     * logTimedEvent("read", obj, 250) sends opTime = now and costTime = 250.
     */
    public static void logTimedEvent(String methodName, JSONObject object, long opTime){
        StatisticService service = getInstance();
        service.sendTimedEvent(object, methodName, System.currentTimeMillis(), opTime);
    }

    public static void logEvent(String methodName, JSONObject object){
        StatisticService service = getInstance();
        service.queueTimedEvent(object, methodName, now(), -1);
    }

    public static void logEventWithCost(String methodName, JSONObject object, long costTime){
        StatisticService service = getInstance();
        service.queueTimedEvent(object, methodName, now(), costTime);
    }

    public static void startTiming(String category, String method){
        if(category != null && method != null && getInstance() != null && getInstance().startTimes != null){
            // For example, category "book" and method "open" store their start under "book_open".
            getInstance().startTimes.put(category + "_" + method, now());
        }
    }

    /**
     * Ignores calls that have no matching start. The event is sent under the category name, and
     * the method argument only forms the lookup key. A start at 1000 ms and an end at 1350 ms send
     * costTime 350. A cost of 0 is omitted.
     */
    public static void endTiming(String category, String method, HashMap<String, String> props){
        if(category != null && method != null && getInstance() != null && getInstance().startTimes != null){
            long cost = 0;
            try{
                long startTime;
                Long timeObj = getInstance().startTimes.remove(category + "_" + method);
                if(timeObj == null){
                    return;
                }
                else{
                    startTime = timeObj.longValue();
                }
                cost = now() - startTime;
            }
            catch(Exception e){
                e.printStackTrace();
            }

            JSONObject object = new JSONObject();
            try{
                if(props != null){
                    // Each property is copied as a string value into the record object.
                    Iterator<Map.Entry<String, String>> iter = props.entrySet().iterator();
                    while(iter.hasNext()){
                        Map.Entry<String, String> entry = iter.next();
                        object.put(entry.getKey(), entry.getValue());
                    }
                }
                if(getInstance() != null){
                    getInstance().queueEventWithCost(object, category, cost);
                }
            }
            catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns false only when wifiOnly is set, a context exists, and the network type is one of
     * the two mobile types below. Any other type, or no context, gives true.
     */
    public static boolean canReportOnNetwork(boolean wifiOnly){
        if(wifiOnly){
            Context context = getInstance().context;
            if(context != null){
                PhoneUtil.TWirelessNetType netType = PhoneUtil.getNetType(context);
                if(netType == PhoneUtil.TWirelessNetType.EWirelessNET
                        || netType == PhoneUtil.TWirelessNetType.EWirelessWAP){
                    return false;
                }
            }
        }
        return true;
    }
}
