/*
 * Downloads an APK on the IntentService worker thread, shows progress in a foreground
 * notification, then opens the installer or reports an app that is already installed. A caller
 * puts ad info into pendingInfos under a source id and passes that id in the intent;
 * onHandleIntent takes it out so the download, install-start and later install events can be
 * tracked. Each download gets up to three attempts with a two-second pause after every failure,
 * after which a failure notification replaces the progress. Intents are handled one at a time, and
 * instance fields carry over from one to the next.
 */
package com.netease.yq.common.adsdk.tools.download;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.netease.yq.common.adsdk.R;
import com.netease.yq.common.adsdk.ad.AdInfo;
import com.netease.yq.common.adsdk.ad.AdInfoConvertTools;
import com.netease.yq.common.adsdk.ad.convert.ConvertType;
import com.netease.yq.common.adsdk.ad.document.MMATracking;
import com.netease.yq.common.adsdk.tools.AndroidHelper;
import com.netease.yq.common.adsdk.tools.LofterHelper;
import com.netease.yq.common.adsdk.tools.log.AdLog;
import com.netease.yq.common.adsdk.tools.system.AppChangeManager;
import com.netease.yq.common.adsdk.tools.utils.MarketUtil;
import com.netease.yq.common.adsdk.tools.utils.ToastUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import retrofit2.Call;

public class ApkDownloadService extends IntentService {
    /**
     * Ad for the current download, taken from pendingInfos; only an AdInfo triggers tracking and
     * install watching.
     */
    private Object sourceInfo;//广告详细信息

    public ApkDownloadService() {
        super("ApkDownloadService");
    }

    /**
     * Keyed by download URL; the URL's entry is removed when a download succeeds or finally fails.
     */
    private static Map<String,Boolean> downloadingMap = new HashMap<>();

    /**
     * Highest percentage shown so far, reset for each intent so a new download starts from 0.
     */
    private int lastProgress = 0;

    private boolean downloading = false;
    private NotificationManager notificationManager;
    private String appName;
    private NotificationCompat.Builder notificationBuilder;
    /**
     * File name inside the cache path, replaced by the "apkName" extra when one is present.
     */
    private String apkName = "Lofter.apk";

    /**
     * Static so ad info stored by a caller remains until the service reads it by source id.
     */
    private static Map<String, Object> pendingInfos = new ConcurrentHashMap<>();
    /**
     * The same notification id 17 is used for the foreground notice, the progress and the final
     * result, so each update replaces the one before.
     */
    private NotificationCompat.Builder createNotification() {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "lofter_notification_low");
        ApplicationInfo applicationInfo = getApplicationInfo();
        builder.setSmallIcon(applicationInfo.icon);
        builder.setContentTitle(getString(applicationInfo.labelRes))
                .setContentText(getString(R.string.yq_ad_download_notify_channel_msg));
        return builder;
    }

    private String sourceId;
    private String sourceExt;

    private void trackConvert(ConvertType convertType){//下载埋点
        if(sourceInfo instanceof AdInfo){
            AdInfo advtisement = (AdInfo) sourceInfo;
            String vendorName = MMATracking.getVendorName(advtisement.getAdSource());
            // Only the start and end of a download are tracked here, and other convert types are
            // ignored.
            if(convertType ==  ConvertType.DOWNLOAD_START){
                AdInfoConvertTools.trackDownloadStart(advtisement,vendorName);
            }else  if(convertType ==  ConvertType.DOWNLOAD_END){
                AdInfoConvertTools.trackDownloadEnd(advtisement,vendorName);
            }
        }
    }

    private void watchInstalledPackage(String packageName) {
        if(packageName == null || sourceInfo == null)
            return;
        if(sourceInfo instanceof AdInfo){
            AdInfo advtisement = (AdInfo) sourceInfo;
            // The listener fires when AppChangeManager later sees the package added, or at once
            // through notifyPackageAdded after the download.
            AppChangeManager.instance.addPackageAddedListener(packageName,new AdApkAddedListener(advtisement));
        }
    }

    private void showProgressNotification(int progress) {
        // Progress is a 0 to 100 percentage, and defaults and vibration are cleared so each update
        // stays silent.
        notificationBuilder.setContentText(getString(R.string.yq_ad_download_progress, progress)).setProgress(100, progress, false).setDefaults(0).setWhen(System.currentTimeMillis()).setVibrate(null);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, new Intent(), PendingIntent.FLAG_CANCEL_CURRENT);
        notificationBuilder.setContentIntent(pendingIntent);
        notificationManager.notify(17, notificationBuilder.build());
        downloading = true;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        notificationBuilder = createNotification();
        // The service goes into the foreground with the initial notification before any intent is
        // handled.
        startForeground(17, notificationBuilder.build());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The label and icon defaults are set before the null check and then overridden by the
        // "appName" and "icon" extras.
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        lastProgress = 0;
        this.appName = getString(getApplicationInfo().labelRes);
        int i = getApplicationInfo().icon;
        if (intent == null)
            return;
        String url = intent.getStringExtra("url");

        if(intent.hasExtra("apkName")){
            this.apkName = intent.getStringExtra("apkName");
        }

        if (intent.hasExtra("appName")) {
            this.appName = intent.getStringExtra("appName");
        }

        if (intent.hasExtra("icon")) {
            i = intent.getIntExtra("icon", getApplicationInfo().icon);
        }

        if (intent.hasExtra("source_id")) {
            sourceId = intent.getStringExtra("source_id");
            if (sourceId != null) {
                // remove takes the ad out of the shared map, so each stored entry is used once.
                sourceInfo = pendingInfos.remove(sourceId);
            }
        }

        if (intent.hasExtra("sourceExt")) {
            sourceExt = intent.getStringExtra("sourceExt");
        }


        notificationBuilder.setContentTitle(appName).setSmallIcon(i);

        notificationBuilder.setChannelId("lofter_notification_low");
        // Stays true until a download succeeds or the third attempt fails.
        boolean toBeContinue = true;
        int timesOfRetry = 0;
        do {
            try {
                File file = new File(LofterHelper.getCachePath());
                File apkFile = new File(file, apkName);
                // Canonical paths stop a name such as "../x.apk" from leaving the cache folder,
                // and the IOException counts as a failed attempt like any other.
                if (!isInsideDirectory(file, apkFile)) {
                    throw new IOException("Invalid apk name: " + apkName);
                }
                // A leftover file with the same name is deleted before downloading again.
                if (apkFile.exists()) {
                    boolean deleted = apkFile.delete();
                    AdLog.debug( "ApkDownloadService", "onHandleIntent: " + deleted);
                }
                trackConvert(ConvertType.DOWNLOAD_START);
                // Code after this call treats the file as complete, so a failed transfer has to
                // surface as an exception to reach the retry path.
                DownloadUtil.downloadSync(url, apkFile.getAbsolutePath(), 0,
                        null, new IDownloadListener() {
                            @Override
                            public void onProgress(int progress) {//下载上报，进行进度条更新
                                // Only a rise in percentage rebuilds the notification, so repeated
                                // callbacks at the same value do nothing.
                                if (progress > lastProgress) {
                                    AdLog.debug( "ApkDownloadService-downloadSync",
                                            "onProgress:" + progress);
                                    showProgressNotification(progress);
                                    lastProgress = progress;
                                }
                            }

                            @Override
                            public void onStart(Call call) {//下载过程监听
                                AdLog.debug( "ApkDownloadService-downloadSync", "onStart");
                            }

                            @Override
                            public void onFinish(String path) {
                                AdLog.debug( "ApkDownloadService-downloadSync", "onFinish:" +
                                        path);
                            }

                            @Override
                            public void onBytesUpdated(boolean isFirstTime, long fileTotalLength,
                                                       long downloadedTotalLength) {

                            }

                            @Override
                            public void onFail(String msg) {
                                AdLog.debug( "ApkDownloadService-downloadSync", "onFail:" + msg);
                            }
                        });
                trackConvert(ConvertType.DOWNLOAD_END);
                notificationBuilder.setContentText(getString(R.string.yq_ad_download_success));
                notificationBuilder.setProgress(0, 0, false);
                downloading = false;
                downloadingMap.remove(url);

                // The progress notification is removed on success, before the installer is opened.
                notificationManager.cancel(17);
                String packageName = AndroidHelper.getApkPackageName(this,apkFile);
                watchInstalledPackage(packageName);
                if(sourceInfo!= null && (sourceInfo instanceof  AdInfo)){
                    AdInfo advtisement = (AdInfo) sourceInfo;
                    AdInfoConvertTools.trackInstallStart(advtisement,MMATracking.getVendorName(advtisement.getAdSource()));
                }

                // An already installed package with ad info is reported straight to the listener
                // registered above through notifyPackageAdded; in every other case the installer
                // is opened, even for an installed package that has no ad info.
                if(packageName != null && AndroidHelper.isPackageInstalled(this,packageName)){
                    if(sourceInfo!= null && (sourceInfo instanceof  AdInfo)){
                        AppChangeManager.instance.notifyPackageAdded(packageName);
                    }else{
                        AndroidHelper.installApk(this,apkFile);
                    }
                }else{
                    AndroidHelper.installApk(this,apkFile);
                }
                if(sourceId != null){
                    pendingInfos.remove(sourceId);
                }

                toBeContinue = false;
            } catch (Exception e) {
                AdLog.warn("ApkDownloadService", "download apk file error timesOfRetry = " + timesOfRetry + ", onHandleIntent: " + e);
                // Attempts are numbered 0, 1 and 2, so the third failure ends the loop: three
                // failures in a row start at about 0, 2 and 4 seconds.
                if (timesOfRetry == 2) {
                    downloading = false;
                    downloadingMap.remove(url);

                    notificationBuilder.setContentText(getString(R.string.yq_ad_download_failure));
                    notificationBuilder.setProgress(0, 0, false);
                    Notification pushNotification = notificationBuilder.build();
                    // FLAG_AUTO_CANCEL lets a tap dismiss the failure notice.
                    pushNotification.flags = Notification.FLAG_AUTO_CANCEL;
                    notificationManager.notify(17, pushNotification);

                    toBeContinue = false;
                }
                timesOfRetry++;
                try {
                    // The pause also runs after the last failure, before the loop exits, and an
                    // interrupt only sets the thread's flag again.
                    Thread.sleep(2000);
                } catch (InterruptedException e1) {
                    Thread.currentThread().interrupt();
                }
            }

        } while (toBeContinue);
    }

    private static boolean isInsideDirectory(File dir, File file) throws IOException {
        String dirPath = dir.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        // The trailing separator stops a sibling such as "others2" from passing as inside
        // "others".
        return filePath.startsWith(dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator);
    }

    @Override
    public int onStartCommand(@Nullable Intent intent, int flags, int startId) {
        // Returning without calling super keeps the intent out of the IntentService queue, so
        // onHandleIntent never runs for it.
        if(MarketUtil.isDownloadDisabled()) {
            return Service.START_NOT_STICKY;
        }
        ToastUtil.showToast("正在下载中...");
        return super.onStartCommand(intent, flags, startId);
    }
}
