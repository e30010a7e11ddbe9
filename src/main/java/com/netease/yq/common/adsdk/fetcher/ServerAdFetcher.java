/*
 * Fetches ad configuration, ad lists and reward info from the ad server, and reports ad closes,
 * all through a singleton whose fixed pool of four threads runs each HTTP call. Each public async
 * entry point queues a private request method on that pool. The request builds a parameter map,
 * sends it through AdHttpClientHelper, and on success parses the body into an AdInfo list or a
 * reward model for the caller's listener. Config fetches are gated by refreshConfigIfNeeded, which
 * keeps the last fetch time and user in static fields. parseConfigResponse stores each config
 * section through preference and manager helpers, then initialises per-source SDK managers on the
 * UI thread.
 */
package com.netease.yq.common.adsdk.fetcher;

import android.os.SystemClock;
import android.text.TextUtils;

import com.netease.yq.common.adsdk.YQAdSdk;
import com.netease.yq.common.adsdk.ad.AdInfo;
import com.netease.yq.common.adsdk.ad.document.AdItem;
import com.netease.yq.common.adsdk.ad.util.AdUtil;
import com.netease.yq.common.adsdk.aggregation.AdTrackerUtil;
import com.netease.yq.common.adsdk.config.IYQAdSdkConfig;
import com.netease.yq.common.adsdk.dsp.baidu.BDAdManager;
import com.netease.yq.common.adsdk.dsp.beizi.BZAdManager;
import com.netease.yq.common.adsdk.dsp.csj.CsjAdManager;
import com.netease.yq.common.adsdk.dsp.csjBidding.CsjBiddingAdManager;
import com.netease.yq.common.adsdk.dsp.gdt.GdtAdManager;
import com.netease.yq.common.adsdk.dsp.gdt.GdtWaterfallAdManager;
import com.netease.yq.common.adsdk.dsp.huichuan.HCAdManager;
import com.netease.yq.common.adsdk.dsp.kuaishou.KSAdManager;
import com.netease.yq.common.adsdk.dsp.meishu.MSAdManager;
import com.netease.yq.common.adsdk.dsp.octopus.ZYAdManager;
import com.netease.yq.common.adsdk.manager.AdConfigManager;
import com.netease.yq.common.adsdk.model.AdConfigModel;
import com.netease.yq.common.adsdk.model.AdNegativeFeedbackInfoKt;
import com.netease.yq.common.adsdk.model.AdNegativeFeedbackParams;
import com.netease.yq.common.adsdk.model.LFTAdRewardInfoModel;
import com.netease.yq.common.adsdk.tools.AndroidHelper;
import com.netease.yq.common.adsdk.tools.AppTool;
import com.netease.yq.common.adsdk.tools.ContextHelper;
import com.netease.yq.common.adsdk.tools.gson.JsonHelper;
import com.netease.yq.common.adsdk.tools.http.AdHttpClientHelper;
import com.netease.yq.common.adsdk.tools.http.AdRequestParamHelper;
import com.netease.yq.common.adsdk.tools.log.AdLog;
import com.netease.yq.common.adsdk.tools.preference.AdPreferenceHelper;
import com.netease.yq.common.adsdk.tools.utils.UiUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 服务端广告请求器
 */

public class ServerAdFetcher {
    /**
     * Fixed pool of four threads shared by every async entry point; when all four are busy,
     * further calls wait in the pool's queue.
     */
    private final ExecutorService executor;
    /**
     * Volatile so that the double-checked creation in getInstance gives other threads a fully
     * constructed object.
     */
    private static volatile ServerAdFetcher instance;
    /**
     * Elapsed-realtime milliseconds of the last queued config fetch; 0 means none yet in this
     * process. Static and volatile because refreshConfigIfNeeded may be called from any thread.
     */
    private static volatile long lastFetchTime = 0;
    /**
     * User id recorded at the last queued config fetch; a different non-null id forces a new fetch
     * regardless of the time gap.
     */
    private static volatile String lastUserId;

    private ServerAdFetcher() {
        this.executor = Executors.newFixedThreadPool(4);
    }

    /**
     * The unlocked null check skips the lock once the instance exists, and the second check inside
     * the lock stops two threads that both passed the first check from building two pools.
     */
    public static ServerAdFetcher getInstance() {
        if (instance == null) {
            synchronized (ServerAdFetcher.class) {
                if (instance == null) {
                    instance = new ServerAdFetcher();
                }
            }
        }
        return instance;
    }

    /**
     * 请求广告配置接口
     */
    private void requestConfig(boolean isRefresh) {
        // Runs on a pool thread via requestConfigAsync. On success the whole body goes to
        // parseConfigResponse; a failure is only logged, and nothing saved by earlier fetches is
        // touched.
        AdHttpClientHelper client = new AdHttpClientHelper();
        // The last argument differs per endpoint: 0 for config, 1 for preload and 2 for ad
        // requests.
        HashMap<String, String> params = AdRequestParamHelper.appendCommonParams(new HashMap<>(), isRefresh, 0);
        client.request("https://ad.adserver.example/v1.1/yitou/madr_conf", params, new AdHttpClientHelper.OkHttpCallback() {
            @Override
            public void onSuccess(String response) {
                parseConfigResponse(response);
            }
            @Override
            public void onFailure(Exception e) {
                AdLog.error("【广告配置】接口请求失败：" + e.getMessage());
            }
        });
    }


    /**
     * 异步请求预加载广告
     *
     * @param simple     请求参数 callback 的值
     * @param forceRefresh 是否需要强制刷新
     * @param listener   Listener
     */
    public void preloadAsync(String simple, final boolean forceRefresh, final AdFetcherCallbackListener listener) {
        AdLog.info("【广告预加载】开始请求");
        if (executor != null) {
            // Returns at once; the listener is called from the HTTP callback once the queued
            // request completes.
            executor.execute(() -> requestPreload(forceRefresh, simple, listener));
        }
    }

    /**
     * 请求预加载广告接口
     *
     * @param isRefresh  是否需要强制刷新
     * @param simple     请求参数 callback 的值
     * @param listener   Listener
     */
    private void requestPreload(boolean isRefresh, String simple, final AdFetcherCallbackListener listener) {
        // Same parameters as requestAd, but category and location are fixed to STARTUP and 1 and
        // the request goes to the preload endpoint. The listener gets the list from parseAds,
        // which may be empty but is never null.
        AdHttpClientHelper client = new AdHttpClientHelper();
        HashMap<String, String> params = AdRequestParamHelper.appendCommonParams(new HashMap<>(), isRefresh, 1);
        params.put("reqId", AdTrackerUtil.getSessionId());
        params.put("category", "STARTUP");
        params.put("location", "1");
        params.put("duration", String.valueOf(AdConfigModel.getFeedAdConfigExt().getSpreadDuration()));
        params.put("callback", simple);

        //2)发起请求
        client.request("https://ad.adserver.example/v1.1/yitou/madr_pre", params, new AdHttpClientHelper.OkHttpCallback() {
            @Override
            public void onSuccess(String response) {
                AdLog.info("【广告预加载】请求成功");
                if (listener != null) {
                    listener.onSuccess(parseAds(response));
                }
            }

            @Override
            public void onFailure(Exception e) {
                AdLog.error("【广告预加载】请求失败：" + e.getMessage());
                if (listener != null) {
                    listener.onFailure(e);
                }
            }
        });
    }

    /**
     * 刷新广告配置最大时间间隔
     */
    private static final long REFRESH_CONFIG_MAX_GAP = 1 * 60 * 1000;

    /**
     * 刷新广告配置(根据逻辑判断)
     */
    public void refreshConfigIfNeeded() {
        // 判断拉取广告配置的条件是否满足
        boolean isConfExpired;
        // Not expired only when a fetch has happened and at most REFRESH_CONFIG_MAX_GAP (60000 ms)
        // has passed. With lastFetchTime 100000, a call at 130000 gives a gap of 30000 and skips,
        // while a call at 170000 gives 70000 and fetches. elapsedRealtime keeps counting through
        // device sleep and is not moved by wall-clock changes.
        if (lastFetchTime != 0 && SystemClock.elapsedRealtime() - lastFetchTime <= REFRESH_CONFIG_MAX_GAP) {
            isConfExpired = false;
        } else {
            isConfExpired = true;
        }

        IYQAdSdkConfig conf = YQAdSdk.config;
        // Without SDK config there is no user id to compare, so nothing is fetched and neither
        // marker changes.
        if (conf == null) {
            AdLog.info("【广告配置】广告配置数据 =null");
            return;
        }
        // A null user id never counts as new, so such calls rely on the time gap alone; a switch
        // from one id to another, or from none to an id, does count.
        boolean isNewUser = conf.getUserId() != null && !conf.getUserId().equals(lastUserId);
        AdLog.info("【广告配置】条件判断 isNewUser:" + isNewUser + " isConfExpired:" + isConfExpired);

        // 满足其中一个即可
        if (isConfExpired || isNewUser) {
            // Passes true as the refresh flag for every fetch after the first. Both markers are
            // set as soon as the request is queued, not when it returns, so repeat calls within
            // the gap for the same user do nothing whatever the outcome of that fetch.
            requestConfigAsync(lastFetchTime > 0);
            lastUserId = conf.getUserId();
            lastFetchTime = SystemClock.elapsedRealtime();
        }
    }

    /**
     * 根据不同条件 请求广告数据
     *
     * @param category   广告分类
     * @param location   广告位
     * @param isRefresh  是否进行强制刷新
     * @param simple     请求参数 callback 的值
     * @param listener   Listener
     */
    private void requestAd(String category, String location, boolean isRefresh, String simple, final AdFetcherCallbackListener listener) {
        // Runs on a pool thread. Category, location, the refresh flag and the callback value go in
        // alongside the session id as reqId, and each success body is parsed by parseAds before it
        // reaches the listener.
        AdLog.info("【广告请求】开始请求广告category=" + category + " location:" + location);
        AdHttpClientHelper client = new AdHttpClientHelper();
        HashMap<String, String> params = AdRequestParamHelper.appendCommonParams(new HashMap<>(), isRefresh, 2);
        //1)拼装参数
        params.put("reqId", AdTrackerUtil.getSessionId());
        params.put("category", category);
        params.put("location", location);
        params.put("duration", String.valueOf(AdConfigModel.getFeedAdConfigExt().getSpreadDuration()));
        params.put("callback", simple);

        //2)发起请求
        client.request("https://ad.adserver.example/v1.1/yitou/madr", params, new AdHttpClientHelper.OkHttpCallback() {
            @Override
            public void onSuccess(String response) {
                AdLog.info("【广告请求】开始请求成功 category=" + category + " location:" + location);
                if (listener != null) {
                    listener.onSuccess(parseAds(response));
                }
            }

            @Override
            public void onFailure(Exception e) {
                AdLog.error("【广告请求】开始请求失败 category=" + category + " location:" + location + ":" + e.getMessage());
                if (listener != null) {
                    listener.onFailure(e);
                }
            }
        });
    }

    /**
     * 纯异步 广告配置拉取
     */
    private void requestConfigAsync(boolean isRefresh) {
        AdLog.info("【广告配置】开始请求");
        if (executor != null) {
            executor.execute(() -> requestConfig(isRefresh));
        }
    }

    /**
     * 解析 广告配置接口返回的数据
     *
     * @param response 接口返回值
     */
    static void parseConfigResponse(String response) {
        AdLog.info("【广告配置】请求成功，返回数据");
        // Each section is stored as soon as it is read. An exception part-way, such as
        // getJSONArray throwing on a missing locations or dspAppInfos array, keeps what was saved
        // before it and skips everything after, including the SDK initialisation at the end; the
        // exception is only logged.
        try {
            JSONObject result = new JSONObject(response);
            // Throws when the body has no response object, which ends parsing with nothing saved.
            final JSONObject data = result.getJSONObject("response");
            // 解析locations
            JSONArray locations = data.getJSONArray("locations");
            if (locations != null) {
                AdConfigManager.saveLocationsConfig(locations.toString());
            }
            // 处理DSP广告SDK的图标和APP ID
            AdConfigManager.saveDspIcons(data.optString("dspIcons"));

            // One holder for each source that gets SDK initialisation below; each stays null
            // unless a matching entry appears in dspAppInfos.
            JSONObject gdtSdkInfo = null;
            JSONObject csjSdkInfo = null;
            JSONObject bzSdkInfo = null;
            JSONObject msSdkInfo = null;
            JSONObject zySdkInfo = null;
            JSONObject bdSdkInfo = null;
            JSONObject ksSdkInfo = null;
            JSONObject hcSdkInfo = null;
            JSONArray dspAppInfos = data.getJSONArray("dspAppInfos");
            if (dspAppInfos != null) {
                // Each entry's adSource selects which preference slot stores the raw entry JSON
                // and which manager is told to reload. Only some branches also keep the entry in a
                // holder, and only those sources are initialised below. If a source appears twice,
                // the later entry overwrites the earlier one.
                for (int i = 0; i < dspAppInfos.length(); i++) {
                    JSONObject appObject = dspAppInfos.getJSONObject(i);
                    if (appObject != null) {
                        // A missing or non-numeric adSource reads as 0 and matches no branch, so
                        // that entry is ignored.
                        int adSource = appObject.optInt("adSource");
                        if (adSource == 1016) {
                            AdPreferenceHelper.setCsjSdkConf(appObject.toString());
                            csjSdkInfo = appObject;
                            CsjAdManager.updateAppInfo();
                        } else if (adSource == 1036) {
                            AdPreferenceHelper.setCsjBiddingConf(appObject.toString());
                        } else if (adSource == 1018) {
                            AdPreferenceHelper.setGdtSdkConf(appObject.toString());
                            gdtSdkInfo = appObject;
                            GdtAdManager.refreshSdkModel();
                        } else if (adSource == 1042) {
                            AdPreferenceHelper.setGdtWaterfallSdkConf(appObject.toString());
                            GdtWaterfallAdManager.updateSdkConfig();
                        } else if (adSource == 1037) {
                            AdPreferenceHelper.setBeiZiSdkConf(appObject.toString());
                            bzSdkInfo = appObject;
                            BZAdManager.updateAppInfo();
                        } else if (adSource == 1027) {
                            AdPreferenceHelper.setMeiShuSdkConf(appObject.toString());
                            msSdkInfo = appObject;
                            MSAdManager.updateAppInfo();
                        } else if (adSource == 1028) {
                            AdPreferenceHelper.setOctopusSdkConf(appObject.toString());
                            zySdkInfo = appObject;
                            ZYAdManager.updateAppInfo();
                        } else if (adSource == 1044) {
                            AdPreferenceHelper.setBaiduSdkConf(appObject.toString());
                            bdSdkInfo = appObject;
                            BDAdManager.updateAppInfo();
                        } else if (adSource == 1045) {
                            AdPreferenceHelper.setKuaishouSdkConf(appObject.toString());
                            ksSdkInfo = appObject;
                            KSAdManager.updateAppInfo();
                        } else if (adSource == 1048) {
                            AdPreferenceHelper.setHuichuanSdkConf(appObject.toString());
                            hcSdkInfo = appObject;
                            HCAdManager.refreshConfig();
                        }
                    }
                }
            }

            // Defaults used when installConfig is absent: preCount 4, no install interval and no
            // app list.
            int preCount = 4;
            int intervalSec = 0;
            JSONArray apps = null;
            JSONObject installConfig = data.optJSONObject("installConfig");
            if (installConfig != null) {
                // preCount keeps 4 unless the key exists; if the key is present but not numeric,
                // optInt gives 0.
                if (installConfig.has("preCount")) {
                    preCount = installConfig.optInt("preCount");
                }

                intervalSec = installConfig.optInt("intervalSec");
                apps = installConfig.optJSONArray("apps");
                // Final copies are needed because intervalSec and apps are reassigned, and the
                // anonymous Runnable can only capture effectively final values.
                final int finalIntervalSec = intervalSec;
                final JSONArray finalApps = apps;
                UiUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AppTool.updateInstallConfig(finalIntervalSec, finalApps);
                    }
                });
            } else {
                // Without installConfig the install settings are reset to interval 0 and a null
                // app list, so a response that drops the section clears the earlier setting.
                UiUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AppTool.updateInstallConfig(0, null);
                    }
                });
            }

            //该参数全局缓存
            AdPreferenceHelper.setInstallPreCount(preCount);

            //预加载缓存
            JSONObject preloadConfig = data.optJSONObject("preloadConfig");
            // Saved only when present, so an absent preloadConfig leaves the previously saved one
            // in place; permissionConfig below follows the same rule.
            if (preloadConfig != null) {
                AdConfigManager.savePreloadConfig(preloadConfig.toString());
            }

            //奖励信息配置
            JSONObject rewardConfig = data.optJSONObject("rewardConfig");
            if (rewardConfig != null) {
                // Reward values are written only when fastAgain exists, and each missing field
                // inside it is stored as 0.
                JSONObject fastAgain = rewardConfig.optJSONObject("fastAgain");
                if (fastAgain != null) {
                    int apiVal = fastAgain.optInt("apiVal", 0);
                    int sdkVal = fastAgain.optInt("sdkVal", 0);

                    AdPreferenceHelper.setRewardConfigApiVal(apiVal);
                    AdPreferenceHelper.setRewardConfigSdkVal(sdkVal);
                }
            }

            //缓存广告负反馈数据
            AdConfigManager.saveNegativeFeedbackConfig(AdNegativeFeedbackInfoKt.parseAdNegativeFeedback(data));

            //缓存开关配置
            JSONObject switchConfig = data.optJSONObject("switchConfig");
            // Inside switchConfig a missing key stores false; without switchConfig the stored
            // switch is left unchanged.
            if (switchConfig != null) {
                boolean adClickMonitorSwitch = switchConfig.optBoolean("adClickMonitorSwitch", false);
                AdLog.info("广告点击监控开关配置: " + adClickMonitorSwitch + "  " + switchConfig);
                AdConfigManager.setAdClickMonitorSwitch(adClickMonitorSwitch, true);
            }

            //缓存权限控制配置
            JSONObject permissionConfig = data.optJSONObject("permissionConfig");
            if (permissionConfig != null) {
                AdConfigManager.savePermissionConfig(permissionConfig.toString());
            }

            AdLog.info("【广告配置】数据解析成功");
            // SDK初始化
            final JSONObject finalCsjSdkInfo = csjSdkInfo;
            final JSONObject finalGdtSdkInfo = gdtSdkInfo;
            final JSONObject finalBzSdkInfo = bzSdkInfo;
            final JSONObject fmsSdkInfo = msSdkInfo;
            final JSONObject fzySdkInfo = zySdkInfo;
            final JSONObject fbdSdkInfo = bdSdkInfo;
            final JSONObject fksSdkInfo = ksSdkInfo;
            final JSONObject fhcSdkInfo = hcSdkInfo;
            // Posted after every section above is stored. A source is initialised only if this
            // response carried its entry and its manager reports it is not yet initialised or
            // ready, so repeated config fetches do not initialise a manager twice.
            UiUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (finalCsjSdkInfo != null && !CsjAdManager.isInitialized()) {
                        AdLog.info("【广告配置】穿山甲SDK初始化");
                        CsjAdManager.init(ContextHelper.getApplication(),
                                null, false, null);
                        // The bidding manager is initialised only together with the manager for
                        // the adSource 1016 entry; its own 1036 entry has no init step here.
                        CsjBiddingAdManager.init();
                    }

                    if (finalGdtSdkInfo != null && !GdtAdManager.isSdkReady()) {
                        AdLog.info("【广告配置】优量汇SDK初始化");
                        GdtAdManager.init(ContextHelper.getApplication(),
                                null, false, null);
                    }

                    if (finalBzSdkInfo != null && !BZAdManager.isInitialized()) {
                        AdLog.info("【广告配置】倍孜SDK初始化");
                        BZAdManager.init(ContextHelper.getApplication(),
                                null, false);
                    }

                    if (fmsSdkInfo != null && !MSAdManager.isInitialized()) {
                        AdLog.info("【广告配置】美数SDK初始化");
                        MSAdManager.init(ContextHelper.getApplication(),
                                null, false);
                    }

                    if (fzySdkInfo != null && !ZYAdManager.isInitialized()) {
                        AdLog.info("【广告配置】章鱼SDK初始化");
                        ZYAdManager.init(ContextHelper.getApplication(),
                                null, false);
                    }

                    if (fbdSdkInfo != null && !BDAdManager.isInitialized()) {
                        AdLog.info("【广告配置】百度SDK初始化");
                        BDAdManager.init(ContextHelper.getApplication(),
                                null, false);
                    }

                    if (fksSdkInfo != null && !KSAdManager.isInitialized()) {
                        AdLog.info("【广告配置】快手SDK初始化");
                        KSAdManager.init(ContextHelper.getApplication(),
                                null, false);
                    }

                    if (fhcSdkInfo != null && !HCAdManager.isInitialized()) {
                        AdLog.info("【广告配置】汇川SDK初始化");
                        HCAdManager.init(ContextHelper.getApplication(),
                                null, false);
                    }
                }
            });
        } catch (Exception e) {
            AdLog.error("【广告配置】解析数据异常：" + e.getMessage());
        }
    }

    /**
     * 异步上报广告负反馈
     * @param reportParams  反馈广告信息
     */
    public void reportAdCloseAsync(AdNegativeFeedbackParams reportParams){
        // Queues the close report on the pool; the outcome is only logged and nothing goes back to
        // the caller.
        if (executor != null) {
            executor.execute(() -> reportAdClose(reportParams));
        }
    }

    /**
     * 上报广告关闭
     * @param reportParams 反馈广告信息
     */
    private void reportAdClose(AdNegativeFeedbackParams reportParams){
        AdLog.info("广告反馈接口");
        AdHttpClientHelper client = new AdHttpClientHelper();
        // 构建参数
        HashMap<String, String> params = new HashMap<>();
        // Parameters are built from scratch rather than through appendCommonParams. app is omitted
        // when SDK config is null, and platform and apiVersion are fixed strings.
        IYQAdSdkConfig conf = YQAdSdk.config;
        if (conf != null) {
            params.put("app", conf.getAppId());
        }
        params.put("platform", "android");
        //客户端版本号
        params.put("version", AndroidHelper.getVersionName());
        //API版本号
        params.put("apiVersion", "1.0.16");

        // Values are copied straight from reportParams, which must be non-null since it is
        // dereferenced here on the pool thread.
        params.put("code", reportParams.getCode());
        params.put("uid", reportParams.getUid());

        params.put("category", reportParams.getCategory());
        params.put("location", reportParams.getLocation());

        params.put("adId", reportParams.getAdId());
        params.put("adSource", String.valueOf(reportParams.getAdSource()));

        // An empty or null image URL is sent as the literal string "null"; the other URL fields
        // are passed through unchanged.
        if (TextUtils.isEmpty(reportParams.getImageUrl())) {
            params.put("imageUrl", "null");
        } else {
            params.put("imageUrl", reportParams.getImageUrl());
        }
        params.put("videoUrl", reportParams.getVideoUrl());
        params.put("deeplink", reportParams.getDeeplink());
        params.put("targetUrl", reportParams.getTargetUrl());

        params.put("title", reportParams.getTitle());
        params.put("description", reportParams.getDescription());

        //发起请求
        client.request("https://ad.adserver.example/v1.1/yitou/close2", params, new AdHttpClientHelper.OkHttpCallback() {
            @Override
            public void onSuccess(String response) {
               AdLog.info("广告关闭请求成功");
            }

            @Override
            public void onFailure(Exception e) {
                AdLog.info("广告关闭请求失败："+e.getMessage());
            }
        });
    }


    /**
     * 异步 根据不同条件 请求广告数据
     *
     * @param category  广告分类
     * @param location   广告位
     * @param simple     请求参数 callback 的值
     * @param forceRefresh 是否需要强制刷新
     * @param listener   Listener
     */
    public void requestAdAsync(final String category, final String location, final String simple, final boolean forceRefresh, final AdFetcherCallbackListener listener) {
        if (executor != null) {
            // The public signature takes simple before forceRefresh, while requestAd takes the
            // refresh flag before simple; the lambda reorders them.
            executor.execute(() -> requestAd(category, location, forceRefresh, simple, listener));
        }
    }

    /**
     * 解析 广告请求接口返回的数据
     *
     * @param response 接口返回值
     */
    final List<AdInfo> parseAds(String response) {
        // Expects a JSON array of objects, each holding an ads array. All ads are flattened in
        // order, so [{ads:[a,b]},{ads:[c]}] yields three AdInfo objects a, b, c. Null results from
        // AdUtil.fromJson are dropped.
        List<AdInfo> mAds = new ArrayList<>();
        try {
            JSONArray items = new JSONArray(response);
            List<AdItem> adItems = new ArrayList<>();
            if (items.length() > 0) {
                for (int i = 0; i < items.length(); i++) {
                    JSONObject item = items.getJSONObject(i);
                    if (item != null) {
                        JSONArray ads = item.getJSONArray("ads");
                        if (ads != null) {
                            for (int j = 0; j < ads.length(); j++) {
                                AdItem adItem = AdUtil.fromJson(ads.getJSONObject(j));
                                if (adItem != null) {
                                    adItems.add(adItem);
                                }
                            }
                        }
                    }
                }
            }

            // Conversion starts only after the whole array is read, so any exception while reading
            // discards every item, and the method returns an empty list, never null.
            for (AdItem adItem : adItems) {
                AdInfo adInfo = new AdInfo(adItem);
                mAds.add(adInfo);
            }
        } catch (Exception e) {
            AdLog.error("parseAdResponse 解析异常：" + e.getMessage());
        }
        return mAds;
    }

    /**
     * Callback for ad and preload requests; onSuccess receives the parseAds list, possibly empty,
     * and onFailure receives the exception from the HTTP helper.
     */
    public interface AdFetcherCallbackListener {
        /**
         * onSuccess
         *
         * @param mAds 解析成功后的广告信息
         */
        void onSuccess(List<AdInfo> mAds);

        /**
         * onFailure
         *
         * @param e 错误信息
         */
        void onFailure(Exception e);
    }


    /**
     * Queues a reward-info lookup keyed by reqId on the shared pool.
     */
    public void requestRewardInfoAsync(final String reqId, final AdRewardInfoFetcherCallbackListener listener){
        if (executor != null) {
            executor.execute(() -> requestRewardInfo(reqId, listener));
        }
    }

    /**
     * Uses client.fetch with reqId and an empty parameter map instead of request with the common
     * parameters. A parse failure still arrives through onSuccess2 as null; only an HTTP failure
     * reaches onFailure.
     */
    private void requestRewardInfo(final String reqId, final AdRewardInfoFetcherCallbackListener listener){
        AdLog.info("【奖励信息查询】开始请求广告");
        AdHttpClientHelper client = new AdHttpClientHelper();
        HashMap<String, String> params = new HashMap<>();

        //发起请求
        client.fetch(reqId, params, new AdHttpClientHelper.OkHttpCallback() {
            @Override
            public void onSuccess(String response) {
                AdLog.info("【奖励信息查询】开始请求成功");
                if (null != listener){
                    listener.onSuccess2(parseRewardInfo(response));
                }
            }

            @Override
            public void onFailure(Exception e) {
                AdLog.error("【奖励信息查询】开始请求失败:"+e.getMessage());
                if (null != listener){
                    listener.onFailure(e);
                }
            }
        });
    }

    /**
     * 解析 奖励信息接口返回的数据
     *
     * @param response 接口返回值
     */
    final LFTAdRewardInfoModel parseRewardInfo(String response) {
        // Reads the rewardInfo object and maps it with JsonHelper; malformed JSON is logged and
        // yields null.
        try {
            JSONObject result = new JSONObject(response);
            final JSONObject data = result.optJSONObject("rewardInfo");
            return JsonHelper.fromJson(data, LFTAdRewardInfoModel.class);
        } catch (Exception e) {
            AdLog.error("parseRewardInfo 解析异常：" + e.getMessage());
            return null;
        }
    }

    /**
     * Separate callback for reward lookups; onSuccess2 may receive null when the body could not be
     * parsed.
     */
    public interface AdRewardInfoFetcherCallbackListener{
        /**
         * onSuccess
         * @param model 解析成功后的奖励信息
         */
        void onSuccess2(LFTAdRewardInfoModel model);

        /**
         * onFailure
         *
         * @param e 错误信息
         */
        void onFailure(Exception e);
    }
}
