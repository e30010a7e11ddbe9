/*
 * Process-wide entry point of the ad SDK, kept as a lazily created singleton. init stores the
 * application context, screen size and app id, sets up the static config, counter and retry
 * controller, and fills in the WebView user agent. The manager creates and tracks ad controllers,
 * and destroy tears them down along with the spot controller, counters, image manager and roll
 * cache before re-arming init. Most other methods forward settings to AdConfig, AdHttpConfig or
 * MMATracking; there is also a timed retry loop on the main-thread handler and a device-id query
 * that relies on the context from init.
 */
package com.netease.ad;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.netease.ad.document.AdConfig;
import com.netease.ad.document.AdCounter;
import com.netease.ad.document.AdHttpConfig;
import com.netease.ad.document.AdImgCache;
import com.netease.ad.document.AdSize;
import com.netease.ad.document.ImageManager;
import com.netease.ad.document.MMATracking;
import com.netease.ad.tool.AppLog;
import com.netease.ad.tool.Tools;
import com.netease.ad.tool.util;
import com.netease.ad.util.AdRollsCtrl;
import com.netease.ad.util.AdUtil;
import com.netease.ad.util.MiitHelper;
import com.netease.ad.util.WebViewUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.http.client.HttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class AdManager {
    public static final String SDK = "NeteaseAdSdk";
    public static final String CP_APPSET = "cpappset";
    public static final String PREFERENCES_PATH = "ntesaddata";
    public static final String PROVINCE = "province";
    public static final String CITY = "city";
    public static boolean LOG_ENABLE = false;
    public static final String TAG_JSAD = "JSAD";
    public static final int TOAST_DURATION = 600;

    public LogListener getLogListener() {
        return logListener;
    }

    public void setLogListener(LogListener logListener) {
        this.logListener = logListener;
    }

    public interface LogListener {
        void log(String tag, String msg);
    }

    private static AdManager instance = null;
    public LogListener logListener;
    /**
     * Created on the first call and kept for the life of the process. destroy does not clear it,
     * so later calls return the same object.
     */
    public static AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }
    /**
     * Holds every controller created through this manager until removeController or destroy.
     */
    private List<AdController> controllers = new ArrayList<AdController>();
    /**
     * Bound to the main looper, so the user-agent task in init and the delayed reposts in
     * startRetry run on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Counts the delayed repeats of startRetry and is reset to 0 after the second.
     */
    private int mRepeatCount = 0;

    private RetryAdController retryAdController;
    public int threadPriority = -1;
    /**
     * volatile so that a value written by the main-thread task in init is visible to readers on
     * other threads.
     */
    private volatile String webViewUserAgent;

    public void setWebViewUserAgent(String value) {
        webViewUserAgent = value;
    }

    public String getWebViewUserAgent() {
        return webViewUserAgent;
    }

    Context context = null;
    /**
     * Guards the one-time part of init; destroy sets it back to true so the next init runs in
     * full.
     */
    boolean first = true;
    public int height_screen;
    public int width_screen;

    //我的APPID
    public void init(Context ctx, String app_id) {
        // Only the first call, or the first after destroy, checks ctx and sets up context, screen
        // size, app id, logging and config. The counter, retry controller and user-agent task
        // below run on every call.
        if (first == true) {
            if (ctx == null) {
                //没有上下文做什么
                throw new RuntimeException(
                        "AdManager Init [context] must not be null.");
            } else {
                String packageName = ctx.getPackageName();
                // For this one host package, a default tracking app value is set, but only when
                // none was configured earlier.
                if("com.netease.pris".equals(packageName)) {
                    String mmaTrackingApp = AdConfig.getMMATrackingApp();
                    if(TextUtils.isEmpty(mmaTrackingApp)) {
                        AdConfig.setMMATrackingApp("pris");
                    }
                }
            }
            first = false;

            // The application context is kept instead of ctx, so the singleton does not hold on to
            // an Activity.
            context = ctx.getApplicationContext();
            DisplayMetrics displaymetrics = ctx.getResources().getDisplayMetrics();
            height_screen = displaymetrics.heightPixels;
            width_screen = displaymetrics.widthPixels;


            AdConfig.setAppID(app_id);

            AppLog.init();
            AppLog.i("AdManager ADSDK_Version=" + getSDKVersion() + " appid="+app_id+" SDK_VER_INT:" + AdUtil.API_LEVEL);

            // A failed permission check is only logged, and init carries on.
            if (false == AdUtil.checkPrmission(ctx)) {
                AppLog.e("AndroidManifest.xml config error");
            }

            AdConfig.init(false, ctx);
            AdSize.init(ctx.getResources().getDisplayMetrics().widthPixels);
            if (util.B_NEWAD) {
                AppLog.i("use new ad protocol!");
            }
        }
        // These run on every init call; each call replaces the stored RetryAdController with a new
        // one built from ctx.
        AdCounter.getInstance().init();
        retryAdController = new RetryAdController(ctx);
        // Runs later on the main thread. A user agent set earlier, for example through
        // setWebViewUserAgent, is kept, and a null result becomes "" so readers see a non-null
        // value once the task has run.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if(TextUtils.isEmpty(AdManager.this.webViewUserAgent)) {
                    AdManager.this.webViewUserAgent = WebViewUtil.genWebViewUserAgent(ctx);
                }
                if(AdManager.this.webViewUserAgent==null) {
                    AdManager.this.webViewUserAgent="";
                }
            }
        });
    }

    /**
     * Controllers are copied to an array before each is destroyed, so changes to the list during a
     * controller's destroy cannot break the loop. An exception in either try block is logged and
     * does not stop the other block, and first is reset at the end.
     */
    public void destroy() {
        AppLog.i("AdManger destroy, ADSDK_Version=" + getSDKVersion());
        try {
            if (controllers.size() > 0) {

                AdController[] adcs = new AdController[controllers.size()];
                controllers.toArray(adcs);

                for (int i = 0; i < adcs.length; i++) {
                    if (adcs[i] != null) {
                        adcs[i].destroy();
                    }
                }
                controllers.clear();
            }

            SpotAdController.getInstance().destroy();

        } catch (Exception e) {
            AppLog.e("AdManger controllers clear or SpotAdController destroy", e);
        }

        // 清理cache中多余的广告图片和文件
        try {
            AdCounter.getInstance().destroy();
            ImageManager.destroy();
            AdRollsCtrl.clear();
        } catch (Exception e) {
            AppLog.e("AdManger AdCounter destroy", e);
        }
        first = true;
    }

    @SuppressWarnings("deprecation")
    public void setLocation(String latitude, String longitude) {
        AdConfig.setLocation(latitude, longitude);
    }

    public void setLocationType(int type) {
        AdConfig.setLocationType(type);
    }

    @Deprecated
    public void NP(String a, String b) {
    }

    public Context getContent() {
        return context;
    }

    /**
     * The new controller is added to controllers, so it stays referenced until removeController or
     * destroy.
     */
    public AdController creatAdController(HashMap<String, String> pos) {
        AdController adc = new AdController();

        adc.init(pos);

        controllers.add(adc);

        return adc;
    }

    /**
     * Returns true only when adc is non-null and was in the list; any exception from the removal
     * is swallowed and reported as false.
     */
    public boolean removeController(AdController adc) {
        boolean s = false;
        try {
            if (adc != null) {
               boolean s1 = controllers.remove(adc);
                AppLog.i("remove adc :"+ s1);
                s = s1;
            }
        }catch (Exception e){
        }
        return s;
    }
    /**
     * With match true, returns the first tracked controller whose paramsEqual accepts pos, so a
     * repeat request for the same position reuses it. With match false, or when nothing matches, a
     * new controller is created and tracked.
     */
    public AdController creatAdController(HashMap<String, String> pos, boolean match) {
        if (match) {
            if (controllers.size() > 0) {
                for (AdController adc : controllers) {
                    if (adc.paramsEqual(pos)) {
                        return adc;
                    }
                }
            }
        }

    	return creatAdController(pos);
    }

    public FlexAdController creatFlexAdController(HashMap<String, String> pos) {
    	// Defaults to needReport true and allowRepeat false.
    	return creatFlexAdController(pos, true);
    }

    public FlexAdController creatFlexAdController(HashMap<String, String> pos, boolean needreport) {
    	return creatFlexAdController(pos, needreport, false);
    }
    /**
     * pos is changed in place. A missing extJson becomes {"os":"android"}, and a valid object such
     * as {"a":1} becomes {"a":1,"os":"android"}, with any earlier os value overwritten. A null
     * value, or one that fails to parse, is left as it was.
     */
    public FlexAdController creatFlexAdController(HashMap<String, String> pos, boolean needReport, boolean allowRepeat) {
        FlexAdController adc = new FlexAdController();

        if(pos.containsKey("extJson")){
            String extjsonStr = pos.get("extJson");
            if(extjsonStr!=null) {
                try {
                    JSONObject object = new JSONObject(extjsonStr);
                    object.put("os", "android");
                    pos.put("extJson",object.toString());
                }catch (JSONException e){

                }

            }
        }else{
            try {
                JSONObject object = new JSONObject();
                object.put("os", "android");
                pos.put("extJson",object.toString());
            }catch (JSONException e){

            }
        }

        adc.init(pos, needReport, allowRepeat);

        controllers.add(adc);

        return adc;
    }

    public static String getSDKVersion() {
        return SDK_VERSION;
    }

    private static final String SDK_VERSION = "1.5.13";
    private MiitHelper miitHelper;

    public static void setHttpGet(boolean bGet) {
        AdConfig.setHttpGet(bGet);
    }

    public static void setMMATrackingApp(String app) {
        AdConfig.setMMATrackingApp(app);
    }

    public boolean clearADCache() {
        AppLog.i("clearADCache()");
        AdController.clearlocalAd();
        AdRollsCtrl.clearCache();
        return AdImgCache.clearCache();
    }

    public long getADCacheSize() {
        return AdImgCache.getCacheSize();
    }

    public void setMMATracking(boolean b, String utm_source) {
        AppLog.i("setMMATracking bTr:" + b);
        MMATracking.setTracking(b, utm_source);
    }

    public void setMMATracking(boolean b, String utm_source, int cpuFlag) {
        AppLog.i("setMMATracking bTr:" + b+".cpuflag:"+cpuFlag);
        MMATracking.setCPUFlag(cpuFlag);
        MMATracking.setTracking(b, utm_source);
    }

    public void setURS(String urs) {
        AdConfig.setURS(urs);
    }

    public void setChannel(String channelId) {
        // An empty channel id is ignored, so an earlier channel cannot be cleared this way.
        if (Tools.isEmpty(channelId)) {
            return;
        }

        AdConfig.setChannel(channelId);
    }

    @SuppressWarnings("deprecation")
    public void setAdServer(String server) {
        if (Tools.isEmpty(server)) {
            return;
        }

        AdHttpConfig.setServerUrl(server);
    }

    public void setAdGetHeader(HashMap<String, String> headers) {
        // A null or empty map is ignored instead of clearing headers set earlier; the same holds
        // for the GET parameters below.
        if (headers == null || headers.size() <= 0) {
            return;
        }

        AdHttpConfig.setHttpHeaders(headers);
    }

    public void setAdGetParam(HashMap<String, String> params) {
        if (params == null || params.size() <= 0) {
            return;
        }

        AdHttpConfig.setHttpGetParam(params);
    }

    public void setHttpClient(HttpClient httpClient) {
        AdHttpConfig.setProxyHttpClient(httpClient);
    }

    public void setOnlyWifi(boolean bOnlyWifi) {
        AdHttpConfig.gbOnlyWifi = bOnlyWifi;
    }

    /**
     * Returns with no change when both values are empty or context is null. If only one is given,
     * AdConfig stores "" for the other, but the raw value, which may be null, goes to preferences;
     * for example, province "X" with city null sets curCity to "". The cpappset entry is written
     * alongside, and commit writes synchronously.
     */
    public static void updateProvinceAndCity(Context context, String province,
                                             String city) {
        if ((TextUtils.isEmpty(province) && TextUtils.isEmpty(city))
                || context == null) {
            return;
        }
        AdConfig.curProvince = province == null ? "" : province;
        AdConfig.curCity = city == null ? "" : city;

        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_PATH,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(PROVINCE, province);
        editor.putString(CITY, city);
        editor.putString(CP_APPSET, "appset");
        editor.commit();
    }

    /**
     * Each call first starts the retry controller. With isRepeat true it schedules itself again in
     * 5 minutes while mRepeatCount is below 2. Starting from 0: the first run sets the count to 1,
     * the run 5 minutes later sets it to 2, and the run at 10 minutes resets it to 0 without
     * scheduling. One call therefore gives three runs.
     */
    public void startRetry(boolean isRepeat) {
        if (retryAdController != null) {
            retryAdController.startRetry();
        }
        if (isRepeat) {
            if (mRepeatCount <2){
                mRepeatCount++;
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startRetry(true);
                    }
                },TimeUnit.MINUTES.toMillis(5));
            }else {
                mRepeatCount = 0;
            }
        }
    }

    public RetryAdController getRetryAdController() {
        return retryAdController;
    }

    /**
     * Same as startRetry(true), which starts the timed repeat cycle.
     */
    public void startRetry(){
        startRetry(true);
    }

    /**
     * Closes the retry controller but keeps the reference, so getRetryAdController still returns
     * the closed instance.
     */
    public void clean(){
        if (retryAdController != null) {
            retryAdController.close();
        }
    }

    public interface FactoryDeviceIdListener {
        void onGetAAID(String aaid);

        void onGetOAID(String oaid);

        void onGetVAID(String vaid);
    }

    /**
     * The listener is bound only when the helper is first created; later calls reuse that helper
     * and ignore their own listener. Exceptions and UnsatisfiedLinkError from the lookup are
     * swallowed, so they never reach the caller. The lookup uses the context stored by init.
     */
    public void queryNewDeviceId(FactoryDeviceIdListener listener) {
        if(miitHelper == null){
            miitHelper = new MiitHelper(listener);
        }
        try {
            miitHelper.getDeviceIds(getInstance().getContent());
        }catch (Exception e){

        }catch (UnsatisfiedLinkError ignore){

        }
    }

    public void setThreadPriority(int threadPriority){
        this.threadPriority = threadPriority;
    }

    public int getThreadPriority(){
        return this.threadPriority;
    }

    private String xUserAgent = "";

    public String getXUserAgent() {
        return xUserAgent;
    }

    public void setxUserAgent(String xUserAgent) {
        this.xUserAgent = xUserAgent;
    }
}
