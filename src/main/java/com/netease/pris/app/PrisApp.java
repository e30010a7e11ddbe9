package com.netease.pris.app;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import com.alipay.share.sdk.openapi.IAPApi;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.meizu.mstore.sdk.MzAppCenterPlatform;
import com.netease.common.helper.AppContextHolder;
import com.netease.common.helper.PromptNotifier;
import com.netease.common.helper.SubscribeNavigator;
import com.netease.ad.AdManager;
import com.netease.ad.R;
import com.netease.ad.document.AdItem;
import com.netease.alarm.AlarmHelper;
import com.netease.audioplayer.AudioPlayerConfig;
import com.netease.emulator.EmulatorDetector;
import com.netease.framework.ActivityStack;
import com.netease.framework.FrameworkCache;
import com.netease.framework.SkinInfo;
import com.netease.framework.net.RequestHeaders;
import com.netease.image.ImageLoader;
import com.netease.image.ImageSettings;
import com.netease.image.video.VideoCache;
import com.netease.library.net.http.NetConfig;
import com.netease.library.ui.audioplayer.AudioPlayerActivity;
import com.netease.library.ui.audioplayer.AudioPlayerSetup;
import com.netease.library.ui.qiyukf.QiyuImageLoader;
import com.netease.library.ui.qiyukf.QiyuOptionsFactory;
import com.netease.local.LocalCache;
import com.netease.Log.NLog;
import com.netease.loginapi.URSdk;
import com.netease.nis.bugrpt.CrashHandler;
import com.netease.nis.bugrpt.user.UserStrategy;
import com.netease.pms.PluginHost;
import com.netease.pms.PluginLogger;
import com.netease.pms.PluginSdk;
import com.netease.prefs.DraftStore;
import com.netease.prefs.PrefsInitializer;
import com.netease.prefs.PrefsLoader;
import com.netease.pris.AppBuildInfo;
import com.netease.pris.PrisController;
import com.netease.pris.activity.ContentShareActivity;
import com.netease.pris.activity.PRISActivityReport;
import com.netease.pris.activity.PRISActivitySetting;
import com.netease.pris.activity.PRISServiceOfflineDownload;
import com.netease.pris.activity.PrisStartActivity;
import com.netease.pris.activity.SubsSourceActivity;
import com.netease.pris.ad.AdLoader;
import com.netease.pris.ad.AdResource;
import com.netease.pris.apshare.AlipayApiFactory;
import com.netease.pris.atom.AtomUtils;
import com.netease.pris.atom.data.Book;
import com.netease.pris.atom.data.BoundApk;
import com.netease.pris.atom.data.CoverEntry;
import com.netease.pris.atom.data.DataCategory;
import com.netease.pris.atom.data.DataCenter;
import com.netease.pris.atom.data.Feed;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.core.CoreModule;
import com.netease.pris.db.BookDataStore;
import com.netease.pris.db.DbHelper;
import com.netease.pris.db.LocalDataCleaner;
import com.netease.pris.db.RecordTrimmer;
import com.netease.pris.device.Builder;
import com.netease.pris.device.DeviceInfo;
import com.netease.pris.msgcenter.MessageCenter;
import com.netease.pris.plugin.PluginConfig;
import com.netease.pris.protocol.ProtocolConfig;
import com.netease.pris.push.PushManagerService;
import com.netease.pris.push.PushStarter;
import com.netease.pris.qq.TencentApiFactory;
import com.netease.pris.setup.SetupHelper;
import com.netease.pris.social.SocialCallback;
import com.netease.pris.social.SocialService;
import com.netease.pris.social.data.AppActivitiesInfo;
import com.netease.pris.social.data.AppPromptInfo;
import com.netease.pris.social.data.AppUserInfo;
import com.netease.pris.social.data.AppUserProfileInfo;
import com.netease.pris.tracking.ActionTracker;
import com.netease.pris.tracking.PageTracker;
import com.netease.pris.util.DeviceUtils;
import com.netease.pris.util.DisplayUtils2;
import com.netease.pris.util.EditorCompat;
import com.netease.pris.util.HtmlClickHandler;
import com.netease.pris.util.StartModeChecker;
import com.netease.pris.util.TaskUtils;
import com.netease.pris.util.cache.CacheInitializer;
import com.netease.pris.util.cache.CacheManager;
import com.netease.pris.wxapi.WxApiHelper;
import com.netease.pris.yxapi.YxApiFactory;
import com.netease.service.base.AccountManager;
import com.netease.service.base.DownloadTask;
import com.netease.social.activity.SocialCache;
import com.netease.social.activity.TalkActivity;
import com.netease.social.activity.UserHomePageActivity;
import com.netease.stat.ConnectivityReceiver;
import com.netease.stat.StatManager;
import com.netease.storage.cache.FileCache;
import com.netease.update.CheckVersionService;
import com.netease.util.StringEscaper;
import com.netease.util.UrlDecoder;
import com.netease.wakeup.WakeupManager;
import com.qiyukf.unicorn.api.Unicorn;
import com.cydanex.commonreader.ReaderSdk;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.tauth.Tencent;

import im.yixin.sdk.api.e_2;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PrisApp extends MultiDexApplication {

    public class AdLoadTask extends AsyncTask<Void, AdResource, Void> {
        Uri coverUri = null;

        CoverEntry coverEntry = null;

        AdResource adResource = null;

        WeakReference<PrisStartActivity> activityRef = null;

        @Override
        protected Void doInBackground(Void... params) {
            return runPreload(params);
        }

        @Override
        protected void onProgressUpdate(AdResource[] values) {
            deliverProgress(values);
        }

        public void bindActivity(PrisStartActivity activity) {
            if (adResource != null) {
                activity.showCover(coverUri, coverEntry, adResource);
            } else {
                activityRef = new WeakReference<PrisStartActivity>(activity);
            }
        }

        protected void deliverProgress(AdResource... progress) {
            if (progress == null || progress[0] == null)
                return;
            adResource = progress[0];
            if (activityRef != null) {
                PrisStartActivity act = activityRef.get();
                if (act != null) {
                    act.showCover(coverUri, coverEntry, adResource);
                }
            }
        }

        protected Void runPreload(Void... params) {
            Context ctx = AppContextHolder.getContext();
            initAdSlots();
            AdResource res = loadAdResource();
            if (res != null) {
                publishProgress(res);
            }
            final String deviceId = DeviceUtils.getDeviceId(PrisApp.getInstance());

            if (DraftStore.isNewInstall()) {
                if (DbHelper.getBookCount() > 0) {
                    DraftStore.setUpgradePending(false);
                    DraftStore.setDeviceId(deviceId);
                }
                DraftStore.setNewInstall(false);
            }
            if (DraftStore.isNewInstall()) {
                ImageSettings.applyDefaults();
            } else {
                ImageSettings.restore();
            }
            AccountManager.getInstance().initLogin((Throwable) null);

            if (res == null) {
                try {
                    Thread.sleep(1000);
                    res = loadAdResource();
                    if (res != null) {
                        publishProgress(res);
                    }
                } catch (Exception e) {
                }
            }
            AccountManager.getInstance().recycleSession();
            BookDataStore.syncBooks(ctx, AccountManager.getInstance().getUserId());

            if (DraftStore.isShortcutPending()) {
                DraftStore.setShortcutPending(false);
                if (!hasLauncherShortcut()) {
                    createShortcut();
                }
            }
            return null;
        }

        private void initAdSlots() {
            AdLoader.fetchAd(52);
            AdLoader.fetchAd(53);
        }

        private AdResource loadAdResource() {
            AdItem ad = AdLoader.fetchAd(1);
            AdResource objRes = null;
            if (ad != null) {
                objRes = AdLoader.toResource(ad);
                if (objRes != null) {
                    CoverEntry entry = new CoverEntry(ad);
                    if (objRes.isImage()) {
                        String imgUrl = entry.getCopyAdImage();
                        if (!TextUtils.isEmpty(imgUrl)) {
                            try {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    coverUri = FileProvider.getUriForFile(
                                            AppContextHolder.getContext(), "fileProvider_authorities",
                                            new File(imgUrl));
                                } else {
                                    coverUri = Uri.fromFile(new File(imgUrl));
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            coverEntry = entry;
                            objRes.setImagePath(imgUrl);
                        } else {
                            downloadAdImage(ad);
                            return null;
                        }
                    } else {
                        // Try to load video if cache exists
                        String imgUrl = entry.getCopyAdImage();
                        if (!TextUtils.isEmpty(imgUrl)) {
                            objRes.setImagePath(imgUrl);

                            String localUri = VideoCache.getInstance()
                                    .getCachedPath(objRes.getVideoUrl());
                            if (!TextUtils.isEmpty(localUri)) {
                                objRes.setVideoReady(true);
                                objRes.setVideoPath(localUri);
                                coverUri = Uri.parse(localUri);
                            } else {
                                objRes.setVideoReady(false);
                                coverUri = Uri.parse(imgUrl);
                            }
                            coverEntry = entry;
                        } else {
                            downloadAdImage(ad);
                            return null;
                        }
                    }
                }
            }
            return objRes;
        }

        private void downloadAdImage(AdItem ad) {
            String cacheKey = Builder.buildImageUrl(
                    ad.getImgURL(), DeviceInfo.getImageWidth(),
                    -1);
            if (!TextUtils.isEmpty(cacheKey)) {
                DownloadTask task = DownloadTask.create(cacheKey);
                task.setPriority(0);
                ImageLoader.getInstance().getDownloader().add(task);
            }
        }

    }

    public static class SubscribeRecord {

        private String id = null;

        private String tag = null;

        private int state = -1;

        private long time = -1;

        public int getState() {
            return state;
        }

        public String getTag() {
            return tag;
        }
    }

    private static PrisApp instance;

    public static PrisApp getInstance() {
        if (instance == null)
            throw new NullPointerException("app not create should be terminated!");
        return instance;
    }

    private static int startMode = 2;

    private SubscribeRecord normalRecord = null;

    private SubscribeRecord specialRecord = null;

    private IWXAPI wxApi;

    private e_2 yxApi;

    private Tencent tencent;

    private IAPApi alipayApi;

    private AdLoadTask coverTask;

    public boolean dataReady = false;

    public boolean inited = false;

    public boolean pendingOpen = false;

    public Boolean wechatInstalled = null;

    private boolean sourceActive = false;
    private String activeSourceId = null;
    private AppActivitiesInfo activitiesInfo = null;

    public void setActiveSource(String id, boolean active) {
        if (id == null || id.length() == 0) {
            return;
        }
        if (active) {
            activeSourceId = id;
            sourceActive = true;
        } else {
            if (id.equals(activeSourceId)) {
                sourceActive = false;
                activeSourceId = null;
            }
        }
    }

    public boolean isActiveSource(String id) {
        if (id == null || id.length() == 0) {
            return false;
        }
        return sourceActive && id.equals(activeSourceId);
    }

    public void setActivitiesInfo(AppActivitiesInfo info) {
        activitiesInfo = info;
    }

    public AppActivitiesInfo getActivitiesInfo() {
        return activitiesInfo;
    }

    @Override
    public File getCacheDir() {
        File cacheDir = getPrisCacheDir();
        if (cacheDir == null) {
            cacheDir = super.getCacheDir();
        }
        return cacheDir;
    }

    private File getPrisCacheDir() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File dir = Environment.getExternalStorageDirectory();
            File result = new File(dir, "pris" + File.separator + "data" + File.separator
                    + getPackageName() + File.separator + "cache");
            return result;
        }
        return null;
    }

    public IAPApi getAlipayApi() {
        if (alipayApi == null) {
            alipayApi = AlipayApiFactory.create(this);
        }
        return alipayApi;
    }

    public boolean isZfbSupported() {
        return getAlipayApi().isZFBSupportAPI();
    }

    public IWXAPI getWxApi() {
        if (wxApi == null) {
            wxApi = WxApiHelper.create(this);
        }
        return wxApi;
    }

    public Tencent getTencent() {
        if (tencent == null) {
            tencent = TencentApiFactory.create(this);
        }
        return tencent;
    }

    public boolean isPackageInstalled(String packageName) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return packageInfo != null ? true : false;
    }

    public boolean isWechatInstalled() {
        if (wechatInstalled != null) {
            return wechatInstalled.booleanValue();
        }
        List<ApplicationInfo> packages = getPackageManager().getInstalledApplications(0);
        for (ApplicationInfo packageInfo : packages) {
            if (packageInfo.packageName.equals("com.tencent.mm")) {
                wechatInstalled = true;
                return true;
            }
        }
        wechatInstalled = false;
        return false;
    }

    public boolean isWxSupported() {
        return WxApiHelper.isSupported(getWxApi());
    }

    public e_2 getYxApi() {
        if (yxApi == null) {
            yxApi = YxApiFactory.create(this);
        }
        return yxApi;
    }

    public boolean isYxSupported() {
        return getYxApi().b();
    }

    public void rememberSubscribe(Subscribe subscribe, String tag, int state) {
        SubscribeRecord record = new SubscribeRecord();
        record.id = subscribe.getId();
        record.state = state;
        record.tag = tag;
        record.time = System.currentTimeMillis();

        if (!subscribe.isFromOffline()) {
            if (subscribe.isSpecialTopic()) {
                if (state < 0) {
                    specialRecord = null;
                } else {
                    specialRecord = record;
                }
            } else {
                if (state < 0) {
                    normalRecord = null;
                } else {
                    normalRecord = record;
                }
            }
        }
    }

    public SubscribeRecord getRecentSubscribe(Subscribe subscribe) {
        SubscribeRecord record = null;
        if (subscribe != null && !subscribe.isFromOffline()) {
            if (subscribe.isSpecialTopic()) {
                record = specialRecord;
            } else {
                record = normalRecord;
            }
            // only a record younger than 10 seconds for the same subscribe counts
            if (record != null) {
                if (System.currentTimeMillis() - record.time > 10000
                        || !subscribe.getId().equals(record.id)) {
                    return null;
                }
            }
        }
        return record;
    }

    @SuppressLint("NewApi")
    private void registerActivityTracker() {
        if (Build.VERSION.SDK_INT < 14)
            return;
        registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            HashSet<Activity> resumedActivities = new HashSet<Activity>();

            boolean created = false;

            @Override
            public void onActivityStopped(Activity activity) {
                if (resumedActivities.remove(activity)) {
                    if (resumedActivities.size() == 0) {
                        PageTracker.track(4164, "1");
                        ActionTracker.track("", new String[] {
                        });
                    }
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                if (resumedActivities.size() == 0) {
                    PageTracker.track(4164, "0");
                    ActionTracker.track("", new String[] {
                    });
                }
                resumedActivities.add(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                if (!created) {
                    created = true;
                    PageTracker.track(4164, "0");
                    ActionTracker.track("", new String[0]);
                }
            }
        });
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        if (Build.VERSION.SDK_INT <= 9) {
            WebView webView = new WebView(this);
            webView.destroy();
            webView = null;
        }

        super.onCreate();
        instance = this;
        if (com.b.a.a_2.a((Context) this)) {
            return;
        }
        com.b.a.a_2.a(this);
        Log.w("", System.currentTimeMillis() % 100000 + "");
        Unicorn.init(this, "",
                QiyuOptionsFactory.create(instance), new QiyuImageLoader(
                        this));
        Unicorn.toggleNotification(false);
        c.a.a.a.c_2.a(this, new Crashlytics.Builder().core(
                new CrashlyticsCore.Builder().disabled(false)
                        .build()).build());
        UserStrategy mUserStrategy = new UserStrategy(instance);
        mUserStrategy.setVersionSuffix(AppBuildInfo.versionSuffix);
        CrashHandler.init(instance, mUserStrategy);
        AudioPlayerSetup.init(this);
        AudioPlayerConfig.setPlayerIntent(
                new Intent(instance, AudioPlayerActivity.class));

        NLog.init(getPackageName(), "");
        PrefsInitializer.init(this);
        new PrefsLoader(this);
        DisplayUtils2.init(instance);
        AccountManager.setAccountListener(new PRISActivitySetting.AccountListener());
        SetupHelper.prepare();

        try {
            WakeupManager.init(instance);
        } catch (Error e) {
            e.printStackTrace();
        }

        startMode = StartModeChecker.detect(this);

        if (TaskUtils.isMainProcess(this)) {
            SocialService.getInstance().addCallback(promptListener);
            DraftStore.load();
            DeviceInfo.init(instance);
            ReaderSdk.init(this);
            CoreModule.init(this);
            initPlugins();
            registerActivityTracker();

            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {
                    try {
                        AdManager.getInstance().init(PrisApp.getInstance(), "");
                        AdManager.getInstance().setAdServer(ProtocolConfig.adServerUrl + "");
                        AdManager.getInstance()
                                .setAdGetHeader(RequestHeaders.get());

                        AdManager.getInstance()
                                .setMMATracking(true, "");

                        AdManager.getInstance()
                                .setMMATrackingApp("pris");
                        AdManager.getInstance().startRetry();
                        AdManager.getInstance()
                                .setxUserAgent(NetConfig.getUserAgent());
                        AdManager.getInstance().setLogListener(new AdManager.LogListener() {
                            @Override
                            public void log(String tag, String msg) {
                            }
                        });
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    DataCenter.init(AccountManager.getInstance().getUserId());
                    CacheInitializer.init(getApplicationContext());
                    PageTracker.setConfig(DraftStore.getStatConfig());
                    PageTracker.init(getApplicationContext());
                    AlarmHelper.init();
                    AccountManager.getInstance().setBoundApk(boundApk);
                    try {
                        MessageCenter.getInstance().start();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    getWxApi();
                    if (DraftStore.isNewInstall()) {
                        ImageSettings.applyDefaults();
                    } else {
                        ImageSettings.restore();
                    }
                    PrisController.getInstance().refresh();
                    AccountManager.getInstance().initLogin((Throwable) null);
                    PushStarter.start();
                    return null;
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        registerActivityLifecycleCallbacks(ActivityStack.getCallbacks());

        initUrSdk();

        registerConnectivityReceiver();

        registerPushReceiver();
        MzAppCenterPlatform.Companion.init(this, "", false);
    }

    private void initUrSdk() {
        URSdk.createAPI(this, "neteasereader",
                "",
                "");
        Runnable emulatorInitTask = new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(200);
                    new EmulatorDetector.Builder().setProductName(NetConfig.getProductName()).build()
                            .check(PrisApp.instance);
                } catch (Exception ex) {
                    ex.printStackTrace();
                } catch (Throwable ex) {
                    ex.printStackTrace();
                }
            }
        };
        Thread emulatorInitThread = new Thread(emulatorInitTask);
        emulatorInitThread.start();
    }

    public void startAdTask() {
        if (coverTask == null) {
            coverTask = new AdLoadTask();
            coverTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    public void bindStartActivity(PrisStartActivity activity) {
        startAdTask();
        coverTask.bindActivity(activity);
    }

    public void cancelAdTask() {
        if (coverTask != null) {
            coverTask.cancel(true);
            coverTask = null;
        }

    }

    @Override
    public void onLowMemory() {
        ImageLoader.getInstance().trimMemory();
        StatManager.flush();
        super.onLowMemory();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        ImageLoader.getInstance().trimMemory();
        StatManager.flush();
    }

    public String getImageCacheDir() {
        String cacheDir = null;
        if (!DeviceUtils.hasSdCard()) {
            cacheDir = getCacheDir().getPath() + "/";

        } else {
            cacheDir = FileCache.getRootDir() + "image/";
            File fileCache = new File(cacheDir);
            if (!fileCache.exists()) {
                fileCache.mkdirs();
            }
        }

        return cacheDir;
    }

    public boolean isNetworkAvailable() {
        return DisplayUtils2.isNetworkAvailable(this);
    }

    BoundApk boundApk;

    public void cleanUp() {
        boundApk = null;
        if (hasOfflineTask())
            resumeOfflineDownload();
        stopService(new Intent(this, CheckVersionService.class));
        Runnable r = new Runnable() {
            @Override
            public void run() {
                FileCache.clear();
                CacheManager.getInstance().clear();
                AccountManager.getInstance().clear();
                ImageLoader.getInstance().clear();
                SocialCache.getInstance().clear();
                LocalCache.getInstance(PrisApp.instance).clear();
                StatManager.flush();
                NLog.flush();
                PageTracker.reset();
                FrameworkCache.clear();
                LocalDataCleaner.clear();
                RecordTrimmer.trim(3);
                DeviceInfo.release();
            }
        };
        Thread thread = new Thread(r);
        thread.start();

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ProcessHelper.exit(PrisApp.this, getPackageName());
            }
        }, 1000);
    }

    public int getNetworkType() {
        DisplayUtils2.WirelessType type = DisplayUtils2.getWirelessType(this);
        switch (type) {
            case EWirelessNET:
                return 1;
            case EWirelessWAP:
                return 3;
            case EWirelessNULL:
            case EWirelessUnknow:
                return 2;
            case EWirelessWAPI:
            case EWirelessWIFI:
                return 0;
        }
        return 0;
    }

    public synchronized void startOfflineDownload() {
        if (hasOfflineTask())
            return;
        Intent intent = PRISServiceOfflineDownload.createStartIntent(this);
        startService(intent);
    }

    public synchronized void resumeOfflineDownload() {
        if (PRISServiceOfflineDownload.isServiceActive()) {
            Intent i = PRISServiceOfflineDownload.createCancelIntent(this);
            startService(i);
        }
    }

    public synchronized void startOfflineService() {
        Intent i = PRISServiceOfflineDownload.createCancelIntent(this);
        startService(i);
    }

    public boolean hasOfflineTask() {
        if (PRISServiceOfflineDownload.isServiceActive()) {
            return true;
        }
        return false;
    }

    public boolean eventEnabled = false;

    public boolean serviceReady = true;

    public boolean offlineFlag = false;

    public void setOfflineFlag(boolean flag) {
        offlineFlag = flag;
    }

    public boolean isOfflineFlag() {
        return offlineFlag;
    }

    public boolean wakeFlag = false;

    public void setWakeFlag(boolean flag) {
        wakeFlag = flag;
    }

    public boolean nightMode = false;

    public boolean isNightMode() {
        return nightMode;
    }

    private static final String SHARE_SKIN = "skin";

    private static final String SHARE_PREFERENCE = "PRISSharePrefs";

    public void saveSkin(String skin) {
        SharedPreferences sharedPreference = getSharedPreferences(SHARE_PREFERENCE, 0);
        SharedPreferences.Editor sharedContentPreference = sharedPreference.edit();
        sharedContentPreference.putString(SHARE_SKIN, skin);
        EditorCompat.apply(sharedContentPreference);
    }

    public String getSkin() {
        SharedPreferences sharedPref = getSharedPreferences(SHARE_PREFERENCE, Context.MODE_PRIVATE);
        String id = sharedPref.getString(SHARE_SKIN, getPackageName());
        return id;
    }

    public SkinInfo getSkinConfig() {
        SkinInfo config = new SkinInfo();
        config.setName(getResources().getString(com.netease.pris.R.string.day_night_all_setting));
        config.setId("internal.skin.black");
        config.setInternal(true);
        config.setSelected("internal.skin.black".equals(getSkin()));
        config.setIcon((Drawable) null);
        return config;
    }

    private boolean hasLauncherShortcut() {
        boolean b = false;
        final String AUTHORITY = "com.android.launcher2.settings";
        final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/favorites?notify=true");
        Cursor c = null;
        try {
            c = getContentResolver().query(CONTENT_URI, new String[] {
                    "title", "iconResource"
            }, "title=?", new String[] {
                    getString(R.string.app_name).trim()
            }, null);
            if (c != null && c.getCount() > 0) {
                b = true;
            }

        } catch (Exception e) {
            b = false;
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return b;
    }

    private void createShortcut() {
        Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
        shortcut.putExtra("duplicate", false);

        Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
        shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        shortcutIntent.setComponent(new ComponentName(this.getPackageName(),
                "com.netease.pris.activity.PRISActivityFlasScreen"));
        shortcutIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);

        Parcelable icon = Intent.ShortcutIconResource.fromContext(this,
                com.netease.pris.R.drawable.ic_launcher_yuedu);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);

        sendBroadcast(shortcut);
    }

    private static void openChatFromUrl(Context ctx, String url, String pre) {
        url = url.substring(pre.length());
        Map<String, String> params = TaskUtils.parseParams(url);
        try {
            String data = params.get("data");
            JSONObject obj = new JSONObject(data);
            AppUserProfileInfo pi = new AppUserProfileInfo(obj.optString("nickname"), null, 0);
            AppUserInfo ui = new AppUserInfo(obj.optString("userId"), pi);
            if (AccountManager.getInstance().isGuest()) {
                PRISActivityReport.openWithUser(ctx, ui, obj.optString("tag"));
            } else {
                TalkActivity.start(ctx, ui, obj.optString("tag"), false);
            }
        } catch (Exception ex) {
            PRISActivityReport.open(ctx, (String) null, null);
        }
    }

    public static boolean handleWebUrl(Context ctx, WebView webView, String url) {
        if (url.startsWith("web:getclientinfo")) {
            NLog.debug("PrisApp", "web:getclientinfo");
            webView.loadUrl("javascript:pris.setclientinfo('"
                    + StringEscaper.escape(DeviceInfo.getClientInfo(PrisApp.getInstance(),
                            webView.getMeasuredWidth(), webView.getMeasuredHeight())) + "')");
            return true;
        }
        if (url.startsWith("neteasereaderuri://")) {
            ContentShareActivity.handleUri(ctx, url);
        } else if (url.startsWith("web:gethtmlclick;")) {
            url = url.substring("web:gethtmlclick;".length());
            String json = UrlDecoder.decode(url);
            HtmlClickHandler.handle(ctx, json);
        } else if (url.startsWith("web:getwapaddbookclick;data=")) {
            url = url.substring("web:getwapaddbookclick;data=".length());
            String json = UrlDecoder.decode(url);
            try {
                JSONObject obj = new JSONObject(json);
                String subId = obj.optString("");
                if (!TextUtils.isEmpty(subId)) {
                    Subscribe sub = new Subscribe(subId);
                    PrisController.getInstance().addSubscribe(sub, 0);
                }
            } catch (Exception ex) {
            }
        } else if (url.startsWith("web:getbookdetail;")) {
            url = url.substring("web:getbookdetail;".length());
            Map<String, String> params = TaskUtils.parseParams(url);
            String entryId = params.get("entryid");
            if (entryId != null) {
                Book book = (Book) DataCenter.getIGroupable(entryId, DataCategory.Book);
                if (book != null) {
                    SubscribeNavigator.open(ctx, book.getSubscribe());
                } else {
                    Subscribe sub = new Subscribe(entryId, null, 8);
                    SubscribeNavigator.open(ctx, sub);
                }
            }
        } else if (url.startsWith("web:getsourcepreview;")) {
            url = url.substring("web:getsourcepreview;".length());
            Map<String, String> params = TaskUtils.parseParams(url);
            String data = params.get("data");
            if (data != null) {
                try {
                    JSONObject obj = new JSONObject(data);
                    String subId = obj.optString("");
                    String name = obj.optString("name");
                    Subscribe sub = new Subscribe(subId, name);
                    sub.setEntryState(AtomUtils.parseEntryState(obj.optString("entry_status")));
                    sub.setLink_Alernate(obj.optString("url"));
                    SubsSourceActivity.openSubscribe(ctx, sub);
                } catch (Exception ex) {
                }
            }
        } else if (url.startsWith("web:getsourcedetail;")) {
            url = url.substring("web:getsourcedetail;".length());
            Map<String, String> params = TaskUtils.parseParams(url);
            String entryId = params.get("entryid");
            if (entryId != null) {
                Feed feed = (Feed) DataCenter.getIGroupable(entryId, DataCategory.Subscribe);
                if (feed != null) {
                    SubscribeNavigator.open(ctx, feed.getSubscribe());
                } else {
                    Subscribe sub = new Subscribe(entryId, null);
                    SubscribeNavigator.open(ctx, sub);
                }
            }
        } else if (url.startsWith("web:viewProfile;data=")) {
            url = url.substring("web:viewProfile;data=".length());
            String json = UrlDecoder.decode(url);
            try {
                JSONObject obj = new JSONObject(json);
                String userId = obj.optString("uid");
                if (!TextUtils.isEmpty(userId)) {
                    AppUserProfileInfo profile = new AppUserProfileInfo();
                    profile.setNickname(obj.optString("nickname"));
                    AppUserInfo user = new AppUserInfo();
                    user.setUserId(userId);
                    user.setProfile(profile);
                    UserHomePageActivity.start(ctx, user);
                    boolean isFromMaster = obj.optInt("isFromMaster", 0) == 1;
                    ActionTracker.setFromMaster(isFromMaster);
                }
            } catch (Exception ex) {
            }
        } else if (url.startsWith("web:updateAdcontent;")) {
            url = url.substring("web:updateAdcontent;".length());
            Map<String, String> params = TaskUtils.parseParams(url);
            String ids = params.get("sourceids");
            try {
                String uid = AccountManager.getInstance().getUserId();
                JSONArray array = new JSONArray();
                JSONArray arry = new JSONArray(ids);
                for (int i = 0; i < arry.length(); i++) {
                    JSONObject obj = arry.optJSONObject(i);
                    String id = obj.getString("");
                    String type = obj.getString("type");
                    JSONObject nobj = new JSONObject();
                    if (type.equals("source")) {

                        if (DataCenter.isIGroupableIdExist(id, DataCategory.Subscribe)) {
                            nobj.put("", id);
                            nobj.put("status", 1);
                            array.put(nobj);
                        }
                    } else if (type.equals("book")) {
                        if (DataCenter.isIGroupableIdExist(id, DataCategory.Book)) {
                            nobj.put("", id);
                            if (BookDataStore.isDownloaded(ctx, uid, id)) {
                                nobj.put("status", 2);
                            } else {
                                nobj.put("status", 1);
                            }
                            array.put(nobj);
                        }
                    }
                }
                if (array.length() > 0) {
                    webView.loadUrl("javascript:pris.updateAdcontent(" + array.toString() + ")");
                }
            } catch (Exception ex) {
            }
        } else if (url.startsWith("web:gotofeedback;")) {
            openChatFromUrl(ctx, url, "web:gotofeedback;");
        } else if (url.startsWith("web:getchat;")) {
            openChatFromUrl(ctx, url, "web:getchat;");
        } else if (url.toLowerCase().startsWith("")) {
            try {
                ctx.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
            } catch (Exception e) {
            }
        } else {
            return false;
        }
        return true;
    }

    private SocialCallback promptListener = new SocialCallback() {
        @Override
        public void onPromptReceived(int response, AppPromptInfo info) {
            if (info != null) {
                PromptNotifier.notify(PrisApp.this, info);
            }
        }

        @Override
        public void onPromptChanged(int response, AppPromptInfo info) {
            if (info != null) {
                PromptNotifier.notify(PrisApp.this, info);
            }
        }
    };

    public void setPendingOpen(boolean open) {
        pendingOpen = open;
    }

    public void setBoundApk(BoundApk apk) {
        boundApk = apk;
    }

    public BoundApk getBoundApk() {
        return boundApk;
    }

    private void registerConnectivityReceiver() {
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        ConnectivityReceiver receiver = new ConnectivityReceiver();
        PrisApp.getInstance().registerReceiver(receiver, filter);
    }

    private void registerPushReceiver() {
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        PushManagerService.StartMobileReceiver receiver = new PushManagerService.StartMobileReceiver();
        PrisApp.getInstance().registerReceiver(receiver, filter);
    }
    private PluginHost pluginHost;

    private void initPlugins() {
        PluginSdk.init(this);
        PluginSdk.setConfig(new PluginConfig());
        PluginSdk.setDebug(false);
        PluginSdk.setLogger(new PluginLogger() {
            @Override
            public void debug(String tag, String info) {
                NLog.debug(tag, info);
            }

            @Override
            public void error(String tag, String info) {
                NLog.error(tag, info);
            }
        });
        pluginHost = PluginSdk.createHost("Pris", 106, true, "",
                FileCache.getPluginDir(), "plugin_config.json");
    }

    public PluginHost getPluginHost() {
        return pluginHost;
    }
}
