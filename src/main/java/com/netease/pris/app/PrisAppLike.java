package com.netease.pris.app;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alipay.share.sdk.openapi.IAPApi;
import com.cydanex.commonreader.ReaderSdk;
import com.netease.Log.NTLog;
import com.netease.activity.util.ActivityUtil;
import com.netease.activity.util.ContextUtil;
import com.netease.audioplayer.AudioPlayerConfig;
import com.netease.config.PrefConfig;
import com.netease.framework.PrisActivityLifeCycle;
import com.netease.framework.Skin;
import com.netease.library.ui.audioplayer.AudioPlayerActivity;
import com.netease.library.ui.audioplayer.AudioPlayerSetup;
import com.netease.library.ui.qiyukf.QiyuGlideImageLoader;
import com.netease.library.ui.qiyukf.QiyuUtil;
import com.netease.loginapi.NEConfig;
import com.netease.pris.SkinConfig;
import com.netease.pris.activity.ContentShareActivity;
import com.netease.pris.activity.PRISActivitySetting;
import com.netease.pris.activity.PRISActivityReport;
import com.netease.pris.ad.PrisAdManager;
import com.netease.pris.apshare.APShareUtil;
import com.netease.pris.atom.data.Book;
import com.netease.pris.atom.data.DataCategory;
import com.netease.pris.atom.data.DataCenter;
import com.netease.service.account.AccountManager;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.notification.NotificationEventReceiver;
import com.netease.pris.qq.QQShareUtil;
import com.netease.pris.social.data.AppUserInfo;
import com.netease.pris.social.data.AppUserProfileInfo;
import com.netease.pris.statistic.DAManager;
import com.netease.pris.template.TemplateCenter;
import com.netease.pris.util.PhoneUtil;
import com.netease.pris.util.Util;
import com.netease.pris.wxapi.WXShareUtil;
import com.netease.pris.yxapi.YXShareUtil;
import com.netease.push.core.UnityPush;
import com.netease.service.pris.PRISService;
import com.netease.social.activity.TalkActivity;
import com.netease.social.activity.UserHomePageActivity;
import com.netease.stat.StatisticService;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.qiyukf.unicorn.api.Unicorn;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.tauth.Tencent;
import com.tencent.tinker.entry.DefaultApplicationLike;
import com.tencent.tinker.lib.tinker.TinkerInstaller;

import im.yixin.sdk.api.IYXAPI;
import io.fabric.sdk.android.Fabric;

import java.net.URLDecoder;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * The application logic behind the Tinker shell PrisApplication, the Application the manifest
 * names (PrisApp's callers reach it too): the start routine, the share SDK handles and the app-wide flags. The SDKs that
 * collect data (tinker, statistics, push, crash reports, customer service) start only after the
 * user agreed to the app protocol: from PRISActivityFlasScreen.onAgree, or here on later starts.
 */
public class PrisAppLike extends DefaultApplicationLike {
    private static final String TAG = "PrisAppLike";

    private static PrisAppLike instance;

    private static Application app;

    private static boolean tinkerInstalled = false;

    private static boolean qiyuInited = false;

    private IWXAPI wxApi;

    private IYXAPI yxApi;

    private IAPApi apApi;

    private Tencent tencent;

    private boolean isPad = false;

    private boolean nowDownloadNewVersion = false;

    private boolean nowDownloadPlug = false;

    private boolean cancelDownloadPlug = false;

    private final Set<String> needDownloadBooks = new HashSet<String>();

    private AsyncTask<Void, Void, Void> coverTask;

    private NotificationEventReceiver notificationReceiver;

    public PrisAppLike(Application application, int tinkerFlags, boolean tinkerLoadVerifyFlag,
            long applicationStartElapsedTime, long applicationStartMillisTime, Intent tinkerResultIntent) {
        super(application, tinkerFlags, tinkerLoadVerifyFlag, applicationStartElapsedTime,
                applicationStartMillisTime, tinkerResultIntent);
    }

    public static PrisAppLike Instance() {
        return instance;
    }

    public static Application getApp() {
        return app;
    }

    @Override
    public void onBaseContextAttached(Context base) {
        super.onBaseContextAttached(base);
        instance = this;
        app = getApplication();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ContextUtil.setContext(app);
        PrefConfig.init();
        TemplateCenter.initScreenMetrics(app);
        try {
            ARouter.init(app);
        } catch (Exception e) {
            NTLog.logThrowable(e);
        }
        ReaderSdk.init(app);
        PRISService.setSettings(new PRISActivitySetting.Setting());
        // the sign-in SDK's id of this install, the name a guest signs in under
        NEConfig.setId(PhoneUtil.getDeviceId2(app));
        AudioPlayerSetup.init(app);
        AudioPlayerConfig.setPlayerIntent(new Intent(app, AudioPlayerActivity.class));
        app.registerActivityLifecycleCallbacks(PrisActivityLifeCycle.getInstance());
        if (Util.isMainProcess(app)) {
            notificationReceiver = new NotificationEventReceiver();
            // the shelf's data centre loads the account's books (its readers wait for it), as the other version's start did
            AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    DataCenter.init(AccountManager.getInstance().getUserId());
                }
            });
            if (PrefConfig.isAgreeAppProtocol()) {
                initAgreed();
            }
        }
    }

    /** The inits that PRISActivityFlasScreen.onAgree runs on the first start, for later starts. */
    private void initAgreed() {
        initTinker();
        DAManager.init(app);
        initPush();
        initFirebaseCrashlytics(app);
        initQiyu();
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                PrisAdManager.init(app);
                initPrisStatistic(app);
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public static synchronized void initTinker() {
        if (!tinkerInstalled && instance != null) {
            tinkerInstalled = true;
            TinkerInstaller.install(instance);
        }
    }

    public static void initPush() {
        UnityPush.init(app);
        UnityPush.register();
    }

    public static void initFirebaseCrashlytics(Application application) {
        Fabric.with(application, new Crashlytics.Builder().core(
                new CrashlyticsCore.Builder().disabled(false).build()).build());
    }

    public static synchronized void initQiyu() {
        if (!qiyuInited) {
            qiyuInited = true;
            Unicorn.init(app, "YOUR_QIYU_APP_KEY", QiyuUtil.buildOptions(app),
                    new QiyuGlideImageLoader(app));
        }
    }

    /** The app's own statistics, bound to the current account. */
    public static void initPrisStatistic(Application application) {
        StatisticService.init(application, null, application.getPackageName(),
                PRISService.getInstance().getStatisticUser(), null, Util.getChannelName(application));
    }

    /** Preloads the start page's cover ad while the splash screen is up. */
    public void startCoverTask() {
        if (coverTask == null) {
            coverTask = new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {
                    PrisAdManager.prefetchAdItem(1, null);
                    return null;
                }
            };
            coverTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    public IWXAPI getIWXAPI() {
        if (wxApi == null) {
            wxApi = WXShareUtil.createApi(app);
        }
        return wxApi;
    }

    public IYXAPI getIYXAPI() {
        if (yxApi == null) {
            yxApi = YXShareUtil.createApi(app);
        }
        return yxApi;
    }

    public IAPApi getIAPAPI() {
        if (apApi == null) {
            apApi = APShareUtil.createApi(app);
        }
        return apApi;
    }

    public Tencent getTencent() {
        if (tencent == null) {
            tencent = QQShareUtil.createTencent(app);
        }
        return tencent;
    }

    public boolean checkAppInstall(String packageName) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = app.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return packageInfo != null;
    }

    public boolean checkWX() {
        return getIWXAPI().isWXAppInstalled();
    }

    public boolean checkWXFriend() {
        return WXShareUtil.isTimelineSupported(getIWXAPI());
    }

    public boolean checkYX() {
        return getIYXAPI().b();
    }

    public boolean checkAPIsSupportShare() {
        return getIAPAPI().isZFBSupportAPI();
    }

    /** 0 on Wi-Fi, 1 on a mobile NET connection, 3 on WAP, 2 without a network. */
    public int getNetType() {
        switch (PhoneUtil.getNetType(app)) {
            case EWirelessNET:
                return 1;
            case EWirelessWAP:
                return 3;
            case EWirelessNULL:
            case EWirelessUnknow:
                return 2;
            default:
                return 0;
        }
    }

    public Skin getInternalBlackSkin() {
        return SkinConfig.getInstance().buildNightSkin();
    }

    public void setIsPad(boolean pad) {
        isPad = pad;
    }

    public boolean isPad() {
        return isPad;
    }

    public boolean isNowDownloadNewVersion() {
        return nowDownloadNewVersion;
    }

    public void setIsNowDownloadNewVersion(boolean downloading) {
        nowDownloadNewVersion = downloading;
    }

    public boolean isNowDownloadPlug() {
        return nowDownloadPlug;
    }

    public void setIsNowDownloadPlug(boolean downloading) {
        nowDownloadPlug = downloading;
    }

    public boolean isCancelDownloadPlug() {
        return cancelDownloadPlug;
    }

    public void setCancelDownloadPlug(boolean cancel) {
        cancelDownloadPlug = cancel;
    }

    /** Marks a book whose file must be fetched again before it opens. */
    public synchronized void setNeedDownloadBook(String bookId, boolean need) {
        if (need) {
            needDownloadBooks.add(bookId);
        } else {
            needDownloadBooks.remove(bookId);
        }
    }

    public synchronized boolean isNeedDownloadBook(String bookId) {
        return needDownloadBooks.contains(bookId);
    }

    /** Flushes the statistics and ends the app's activities and process. */
    public void finishApp() {
        StatisticService.flushUserEvents();
        ActivityUtil.clearActivities();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    private static Map<String, String> parseParams(String url) {
        return Util.parseQuery(url);
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static void openChatFromUrl(Context ctx, String url, String pre) {
        url = url.substring(pre.length());
        Map<String, String> params = parseParams(url);
        try {
            JSONObject obj = new JSONObject(params.get("data"));
            AppUserProfileInfo pi = new AppUserProfileInfo(obj.optString("nickname"), null, 0);
            AppUserInfo ui = new AppUserInfo(obj.optString("userId"), pi);
            if (!PRISService.getInstance().isLoggedIn()) {
                PRISActivityReport.startWithUser(ctx, ui, obj.optString("tag"));
            } else {
                TalkActivity.startChatWithTag(ctx, ui, obj.optString("tag"), false);
            }
        } catch (Exception ex) {
            PRISActivityReport.startWithContent(ctx, null, null);
        }
    }

    /**
     * The web pages' commands (web:..., neteasereaderuri://, tel:) run here; true when the url was
     * one of them and the web view must not load it.
     */
    public static boolean shouldUrlOverLoading(Context ctx, WebView webView, String url) {
        if (url == null) {
            return false;
        }
        if (url.startsWith("neteasereaderuri://")) {
            ContentShareActivity.handleShareUri(ctx, url);
        } else if (url.startsWith("web:getbookdetail;")) {
            Map<String, String> params = parseParams(url.substring("web:getbookdetail;".length()));
            String entryId = params.get("entryid");
            if (entryId != null) {
                Book book = (Book) DataCenter.getIGroupable(entryId, DataCategory.Book);
                ActivityUtil.openSubscribe(ctx, book != null ? book.getSubscribe()
                        : new Subscribe(entryId, null, 8));
            }
        } else if (url.startsWith("web:getsourcepreview;")) {
            Map<String, String> params = parseParams(url.substring("web:getsourcepreview;".length()));
            String data = params.get("data");
            if (data != null) {
                try {
                    JSONObject obj = new JSONObject(data);
                    Subscribe sub = new Subscribe(obj.optString("id"), obj.optString("name"));
                    sub.setLink_Alernate(obj.optString("url"));
                    ActivityUtil.openSource(ctx, sub);
                } catch (Exception ex) {
                }
            }
        } else if (url.startsWith("web:viewProfile;data=")) {
            try {
                JSONObject obj = new JSONObject(decode(url.substring("web:viewProfile;data=".length())));
                String userId = obj.optString("uid");
                if (!TextUtils.isEmpty(userId)) {
                    AppUserProfileInfo profile = new AppUserProfileInfo(obj.optString("nickname"), null, 0);
                    UserHomePageActivity.startWithUserInfo(ctx, new AppUserInfo(userId, profile));
                }
            } catch (Exception ex) {
            }
        } else if (url.startsWith("web:gotofeedback;")) {
            openChatFromUrl(ctx, url, "web:gotofeedback;");
        } else if (url.startsWith("web:getchat;")) {
            openChatFromUrl(ctx, url, "web:getchat;");
        } else if (url.toLowerCase().startsWith("tel:")) {
            try {
                ctx.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
            } catch (Exception e) {
            }
        } else {
            return false;
        }
        return true;
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        StatisticService.flushUserEvents();
    }
}
