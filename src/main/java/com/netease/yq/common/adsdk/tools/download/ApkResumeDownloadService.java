/*
 * Downloads an APK on an IntentService worker thread, resuming from any partial file already in
 * the download directory, then hands the finished file to the installer. The static start method
 * filters out URLs that are already downloading, parks the ad record in a shared map keyed by URL
 * and sends an intent. onHandleIntent takes that record back, reports ad conversion events and
 * drives a per-URL notification through NotifyViewManager, feeding it progress from DownloadUtil.
 * Both static maps are process-wide and keyed by the same URL string, so start and onHandleIntent
 * must agree on it. After the transfer, the package name read from the file decides whether to
 * install, only notify AppChangeManager, or delete the file.
 */
package com.netease.yq.common.adsdk.tools.download;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.netease.imageloader.ImageLoader;
import com.netease.yq.common.adsdk.ad.AdInfo;
import com.netease.yq.common.adsdk.ad.AdInfoConvertTools;
import com.netease.yq.common.adsdk.ad.convert.ConvertType;
import com.netease.yq.common.adsdk.ad.document.MMATracking;
import com.netease.yq.common.adsdk.tools.AndroidHelper;
import com.netease.yq.common.adsdk.tools.ContextHelper;
import com.netease.yq.common.adsdk.tools.LofterHelper;
import com.netease.yq.common.adsdk.tools.log.AdLog;
import com.netease.yq.common.adsdk.tools.system.AppChangeManager;
import com.netease.yq.common.adsdk.tools.utils.MarketUtil;
import com.netease.yq.common.adsdk.tools.utils.ToastUtil;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import retrofit2.Call;

/**
 * IntentService handles one intent at a time on its worker thread, and completed and progress are
 * reset at the start of each intent.
 */
public class ApkResumeDownloadService extends IntentService {
    private String apkName;
    private String appName;
    private String sourceId;
    private String sourceExt;
    private int icon;
    private int progress;
    private boolean completed;
    private AdInfo adInfo;

    /**
     * Process-wide record of URLs being fetched, and start refuses any URL present here. An entry
     * is added just before DownloadUtil.download and removed when handling ends or on the first
     * exception.
     */
    private static Map<String, Boolean> downloadingUrls = new ConcurrentHashMap();
    /**
     * Carries ad records from start to the worker thread, keyed by URL, because the AdInfo is not
     * put in the intent.
     */
    private static Map<String, AdInfo> pendingAdInfos = new ConcurrentHashMap();
    /**
     * Set by updateProgress and cleared when a download ends or first fails.
     */
    private boolean progressReported;

    public ApkResumeDownloadService() {
        super("ApkDownloadService");
        this.progress = 0;
        this.progressReported = false;

        // Default used when the intent carries no apkName extra.
        this.apkName = "Lofter.apk";


    }

    /**
     * Uses the tracking source name derived from the ad's source. Any type other than start or
     * end, or a null adInfo, does nothing.
     */
    private void reportConvert(ConvertType type) {
        if (this.adInfo != null) {
            String convertTrackUrl = MMATracking.getSourceName(this.adInfo.getAdSource());
            if (type == ConvertType.DOWNLOAD_START) {
                AdInfoConvertTools.reportDownloadStart(this.adInfo, convertTrackUrl);
            } else if (type == ConvertType.DOWNLOAD_END) {
                AdInfoConvertTools.reportDownloadEnd(this.adInfo, convertTrackUrl);
            }
        }
    }

    /**
     * Needs both a package name and an ad record, otherwise no listener is registered.
     */
    private void watchApkAdded(String pkgName) {
        if (pkgName != null && this.adInfo != null) {
            AppChangeManager.INSTANCE.addListener(pkgName, new AdApkAddedListener(this.adInfo));
        }
    }

    /**
     * Runs on the caller's thread and returns silently for an empty URL, a URL in downloadingUrls,
     * or one NotifyViewManager already reports as downloading. The appName argument becomes the
     * apkName extra with ".apk" appended, so "Game" gives "Game.apk". Empty optional values are
     * left out, and onHandleIntent then keeps its defaults.
     */
    public static void start(Context context, String url, String appName, String realAppName, String sourceId, String sourceExt, AdInfo adInfo) {
        if (!TextUtils.isEmpty(url) && !downloadingUrls.containsKey(url)) {
            if (NotifyViewManager.INSTANCE.isDownloading(url)) {
                AdLog.debug("ApkResumeDownloadService", "url is already downloading now, so return: " + url);
                return;
            }
            if (adInfo != null) {
                // Stored before the intent is sent, so the record is already in the map when the
                // worker removes it.
                pendingAdInfos.put(url, adInfo);
            }
            NotifyViewManager.INSTANCE.prepare(url);
            Intent intent = new Intent(context, ApkResumeDownloadService.class);
            intent.putExtra("url", url);
            if (!TextUtils.isEmpty(appName)) {
                intent.putExtra("apkName", appName + ".apk");
            }
            if (!TextUtils.isEmpty(realAppName)) {
                intent.putExtra("appName", realAppName);
            }
            if (!TextUtils.isEmpty(sourceId)) {
                intent.putExtra("source_id", sourceId);
            }
            if (!TextUtils.isEmpty(sourceExt)) {
                intent.putExtra("sourceExt", sourceExt);
            }
            // The icon extra is a system drawable resource id, not the app's own icon.
            intent.putExtra("icon", android.R.drawable.stat_sys_download_done);
            if (Build.VERSION.SDK_INT >= 26) {
                context.startService(intent);
            } else {
                context.startService(intent);
            }
        }
    }

    /**
     * Pushes byte counts and the percentage to the notification for this URL.
     */
    private void updateProgress(String url, int progressInPercent, long downloadedLength, long totalLength) {
        NotifyViewManager.INSTANCE.setTotalLength(url, totalLength);
        NotifyViewManager.INSTANCE.updateProgress(url, progressInPercent, downloadedLength, totalLength);
        this.progressReported = true;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Stays -1 when there is no ad record. It is used only in logs and as finalAdSource.
        int adSource = -1;
        long breakpoint = 0;
        // The application's label is the default display name, which the appName extra overrides.
        this.appName = getString(getApplicationInfo().labelRes);
        if (intent == null) {
            return;
        }
        final String url = intent.getStringExtra("url");
        if (url == null) {
            return;
        }
        // Removing the entry means each stored record is consumed once. It is null when start
        // received no adInfo.
        this.adInfo = pendingAdInfos.remove(url);
        if (intent.hasExtra("apkName")) {
            this.apkName = intent.getStringExtra("apkName");
        }
        if (intent.hasExtra("appName")) {
            this.appName = intent.getStringExtra("appName");
        }
        if (intent.hasExtra("source_id")) {
            this.sourceId = intent.getStringExtra("source_id");
        }
        if (intent.hasExtra("sourceExt")) {
            this.sourceExt = intent.getStringExtra("sourceExt");
        }
        this.icon = getApplicationInfo().icon;
        if (intent.hasExtra("icon")) {
            this.icon = intent.getIntExtra("icon", getApplicationInfo().icon);
        }
        // The same URL always maps to the same file in the download directory, which lets a later
        // run find the partial file and resume it.
        String fileName = ApkDownloadHelper.INSTANCE.getFileName(url);
        File targetCacheDir = new File(LofterHelper.getDownloadDir());
        final File targetFile = new File(targetCacheDir, fileName);
        RandomAccessFile raf = null;
        this.completed = false;
        this.progress = 0;
        int tryCount = 0;
        boolean useRandomAccessFile = true;
        // The flag is cleared after every attempt, so the body runs at most once.
        while (useRandomAccessFile) {
            try {
                // The length of the existing partial file, or 0 when there is none, becomes the
                // byte offset sent as the resume point.
                breakpoint = targetFile.length();
                if (targetFile.exists()) {
                    // A file that already yields a package name is treated as fully downloaded, so
                    // the network step is skipped and completion handling runs.
                    if (AndroidHelper.getApkPackageName(this, targetFile) != null) {
                        this.completed = true;
                        break;
                    } else {
                        // Otherwise the partial file is opened read-write and positioned at its
                        // end so new bytes append. If seeking fails, the file is deleted and the
                        // download restarts from 0 without a handle.
                        raf = new RandomAccessFile(targetFile, "rw");
                        try {
                            long start = targetFile.length();
                            raf.seek(start);
                            breakpoint = start;
                        } catch (IOException e) {
                            AdLog.debug("ApkResumeDownloadService", "RandomAccessFile deleted:" + targetFile.delete() + " e:" + e);
                            raf = null;
                            breakpoint = 0;
                        }
                    }
                }
                if (this.adInfo != null) {
                    adSource = this.adInfo.getAdSource();
                    Bitmap appIcon = null;
                    // A positive id means a notification already exists for this URL. Only
                    // otherwise is the icon loaded, synchronously at 30dp square, and a new
                    // notification built.
                    int notifyId = NotifyViewManager.INSTANCE.getNotificationId(url);
                    if (notifyId > 0) {
                        AdLog.debug("ApkResumeDownloadService", "notification exists id:" + notifyId + " url:" + url + " adSource:" + adSource);
                    } else {
                        AdLog.debug("ApkResumeDownloadService", "createNotifyView url:" + url + " adSource:" + adSource);
                        if (!TextUtils.isEmpty(this.adInfo.getIconUrl())) {
                            int iconSize = AndroidHelper.dp2px(30.0f);
                            appIcon = ImageLoader.get(ContextHelper.getApplication()).load(this.adInfo.getIconUrl()).urlWidth(iconSize).urlHeight(iconSize).size(iconSize, iconSize).syncGetBitmap();
                        }
                        NotifyViewManager.INSTANCE.createNotifyView(this, url, this.adInfo, appIcon);
                    }
                }
                // Copied into finals because the anonymous listener captures them.
                final long finalBreakpoint = breakpoint;
                final int finalAdSource = adSource;
                reportConvert(ConvertType.DOWNLOAD_START);
                // Marked before downloading so that concurrent start calls for this URL are
                // rejected.
                downloadingUrls.put(url, true);
                NotifyViewManager.INSTANCE.setDownloading(url, true);
                // The listener's callbacks set the completed and progress fields, and completed is
                // read after the loop.
                DownloadUtil.download(url, targetFile.getAbsolutePath(), breakpoint, raf, new IDownloadListener() {
                    @Override // com.netease.yq.common.adsdk.tools.download.IDownloadListener
                    public void onStateChanged(int stateCode) {
                    }

                    @Override // com.netease.yq.common.adsdk.tools.download.IDownloadListener
                    public void onStart(Call call) {
                        AdLog.debug("ApkResumeDownloadService-downloadSync", "onStart url:" + url + " adSource:" + finalAdSource);
                        // The Call and the target file are registered with NotifyViewManager only
                        // when a call object is supplied.
                        if (call != null) {
                            NotifyViewManager.INSTANCE.setCall(url, call);
                            NotifyViewManager.INSTANCE.setFile(url, targetFile);
                        }
                    }

                    @Override // com.netease.yq.common.adsdk.tools.download.IDownloadListener
                    public void onFail(String error) {
                        AdLog.debug("ApkResumeDownloadService-downloadSync", "onFail url:" + url + " error:" + error + " adSource:" + finalAdSource);
                    }

                    @Override // com.netease.yq.common.adsdk.tools.download.IDownloadListener
                    public void onFinish(String filePath) {
                        // Besides the existing-APK check, this is the only place that sets
                        // completed, and completed gates the install step.
                        ApkResumeDownloadService.this.completed = true;
                        AdLog.debug("ApkResumeDownloadService-downloadSync", "onFinish url:" + url + " path:" + filePath + " adSource:" + finalAdSource);
                        NotifyViewManager.INSTANCE.setState(url, NotifyView.State.FINISHED);
                    }

                    @Override // com.netease.yq.common.adsdk.tools.download.IDownloadListener
                    public void onProgress(boolean supportBreakPoint, long breakPoint, long total) {
                        int progressInPercent;
                        // When the server resumes, breakPoint and total count only new bytes, so
                        // the local offset is added back to both. With an offset of 4000, received
                        // 1000 and total 6000, the result is 5000 of 10000, which is 50%. Without
                        // resume support the offset counts as 0.
                        long actualBreakpoint = supportBreakPoint ? finalBreakpoint : 0L;
                        long downloadedLength = actualBreakpoint + breakPoint;
                        long totalLength = total + actualBreakpoint;
                        // An unknown or zero total yields 0% instead of dividing by zero.
                        if (totalLength > 0) {
                            progressInPercent = (int) ((downloadedLength * 100) / totalLength);
                        } else {
                            progressInPercent = 0;
                        }
                        // Only a rising percentage is pushed, which limits notification updates to
                        // one per percent point. Because progress starts at 0, a 0% value is never
                        // pushed.
                        if (progressInPercent > ApkResumeDownloadService.this.progress) {
                            AdLog.debug("ApkResumeDownloadService-downloadSync", "onProgress supportBreakpoint:" + supportBreakPoint + " breakpoint:" + finalBreakpoint + " progress:" + progressInPercent + " total:" + total + " adSource:" + finalAdSource);
                            ApkResumeDownloadService.this.updateProgress(url, progressInPercent, downloadedLength, totalLength);
                            ApkResumeDownloadService.this.progress = progressInPercent;
                        }
                    }
                });
            } catch (Exception e) {
                AdLog.error("ApkResumeDownloadService", "download exception url:" + url + " adSource:" + adSource + " err:" + e);
                // On the first failure the URL is released and the loop flag cleared, so the sleep
                // below is skipped and the loop does not run again.
                if (tryCount == 0) {
                    this.progressReported = false;
                    downloadingUrls.remove(url);
                    useRandomAccessFile = false;
                }
                tryCount++;
                if (useRandomAccessFile) {
                    try {
                        Thread.sleep(2000L);
                    } catch (InterruptedException e4) {
                        Thread.currentThread().interrupt();
                    }
                }
            } finally {
                // The handle is rewound and closed whether the download finished, failed or was
                // skipped. A seek failure is rethrown as an unchecked exception.
                if (raf != null) {
                    try {
                        raf.seek(0L);
                    } catch (IOException e3) {
                        throw new RuntimeException(e3);
                    }
                }
                if (raf != null) {
                    try {
                        raf.close();
                    } catch (IOException e22) {
                        e22.printStackTrace();
                    }
                }
                // A state still at NOT_STARTED means no transfer began, so the notification is
                // cancelled instead of being left showing.
                NotifyView.State state = NotifyViewManager.INSTANCE.getState(url);
                if (state == NotifyView.State.NOT_STARTED) {
                    AdLog.debug("ApkResumeDownloadService", "cancelNotifyView for state:" + state + " url:" + url + " adSource:" + adSource);
                    NotifyViewManager.INSTANCE.cancelNotifyView(url);
                }
                // Runs on every exit from the try, so the notification entry for this URL is
                // cleared and released even after an exception.
                NotifyViewManager.INSTANCE.setDownloading(url, false);
                NotifyViewManager.INSTANCE.release(url);
            }
            useRandomAccessFile = false;
        }
        // Reached after the single attempt, so the URL becomes available to start again.
        this.progressReported = false;
        downloadingUrls.remove(url);
        if (this.completed) {
            reportConvert(ConvertType.DOWNLOAD_END);
            // A null package name means the file is not a readable APK, and it is deleted.
            // Otherwise success is reported and the install path below is chosen.
            String pkgName = AndroidHelper.getApkPackageName(this, targetFile);
            AdLog.debug("ApkResumeDownloadService", "download success pkgName:" + pkgName + " url:" + url + " adSource:" + adSource);
            watchApkAdded(pkgName);
            if (pkgName != null) {
                if (this.adInfo != null) {
                    AdInfoConvertTools.reportDownloadSuccess(this.adInfo, MMATracking.getSourceName(this.adInfo.getAdSource()));
                }
                // If the package is already installed, an ad download only notifies
                // AppChangeManager, while a non-ad download is still sent to the installer. A
                // package that is not yet installed always goes to the installer.
                if (AndroidHelper.isAppInstalled(this, pkgName)) {
                    if (this.adInfo != null) {
                        AppChangeManager.INSTANCE.notifyInstalled(pkgName);
                    } else {
                        AndroidHelper.installApk(this, targetFile);
                    }
                } else {
                    AndroidHelper.installApk(this, targetFile);
                }
            } else {
                targetFile.delete();
            }
        }
        // Clears the URL's entry again so that a record stored after pickup does not outlive this
        // run.
        pendingAdInfos.remove(url);
        AdLog.debug("ApkResumeDownloadService", "will stop service url:" + url + " isCompleted:" + this.completed + " adSource:" + adSource);
    }

    @Override // android.app.IntentService, android.app.Service
    public int onStartCommand(@Nullable Intent intent, int flags, int startId) {
        if (MarketUtil.isDownloadForbidden()) {
            return 2;
        }
        ToastUtil.showToast("正在下载中...");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override // android.app.Service
    public void onCreate() {
        super.onCreate();
    }

    @Override // android.app.Service
    public void onDestroy() {
        super.onDestroy();
    }
}
