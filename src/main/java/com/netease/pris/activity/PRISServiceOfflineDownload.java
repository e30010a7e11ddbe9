/*
 * Downloads the user's offline subscriptions in a started service and arms a daily alarm for
 * automatic downloads. Callers send it one of four intent actions through the static helpers, and
 * handleCommand decides for each action whether to start, schedule, cancel or stop. A download
 * begins on a worker thread that loads the subscription list, prepares storage and hands an
 * OfflineDownloadTask to an executor created on first use, while wake and Wi-Fi locks are held.
 * The service registers itself as the task's listener and forwards each status to
 * OfflineStatusMonitor for open screens. The static instance lets the static helpers ask whether a
 * download is running.
 */
package com.netease.pris.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;

import com.netease.Log.AppLog;
import com.netease.activity.util.TimeUtil;
import com.netease.activity.util.ToastUtils;
import com.netease.framework.executor.ThreadExecutorProxy;
import com.netease.framework.task.ExecutorWatcher;
import com.netease.framework.task.ScheduledExecutorProxy;
import com.netease.pris.R;
import com.netease.pris.app.PrisAppLike;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.database.OfflineStorage;
import com.netease.pris.database.ManagerTmpSubscribe;
import com.netease.pris.offline.OfflineDownloadTask;
import com.netease.pris.offline.OfflineListener;
import com.netease.pris.offline.OfflineNotification;
import com.netease.pris.offline.ProcessResult;
import com.netease.pris.util.PhoneUtil;
import com.netease.service.pris.PRISService;

import java.util.Calendar;
import java.util.LinkedList;
import java.util.concurrent.LinkedBlockingQueue;

public class PRISServiceOfflineDownload extends Service implements OfflineListener {
    /**
     * Set by the first onCreate and cleared in onDestroy. While it is null, the static checks
     * report that nothing is downloading.
     */
    protected static PRISServiceOfflineDownload instance;
    boolean isRunning = true;
    private PowerManager.WakeLock wakeLock;
    private WifiManager.WifiLock wifiLock;
    private OfflineDownloadTask downloadTask = null;
    private LocalBinder binder = new LocalBinder();
    private OfflineStatusMonitor statusMonitor = OfflineStatusMonitor.getInstance();
    private ThreadExecutorProxy taskExecutor;
    private ScheduledExecutorProxy scheduledExecutor;
    /**
     * Volatile because the worker thread writes it while other threads read it through
     * isDownloading.
     */
    private volatile boolean isStarting = false;

    /**
     * schedule_mode true marks a request from changed settings, as opposed to the alarm firing,
     * whose intent carries false.
     */
    public static void scheduleAutoDownload(Context context) {
        final Intent intent = new Intent();
        intent.setClass(context, PRISServiceOfflineDownload.class);
        intent.setAction("schedule_auto_offline_download");
        intent.putExtra("schedule_mode", true);
        context.startService(intent);
    }

    public static Intent createStartIntent(Context context) {
        final Intent intent = new Intent();
        intent.setClass(context, PRISServiceOfflineDownload.class);
        intent.setAction("start_offline_download");
        return intent;
    }

    public static Intent createCancelIntent(Context context) {
        final Intent intent = new Intent();
        intent.setClass(context, PRISServiceOfflineDownload.class);
        intent.setAction("cancel_offline_download");
        return intent;
    }

    // The offline helpers of the other version's Application (PrisApp), on the running app.
    public static synchronized void startOfflineDownload() {
        if (hasOfflineTask())
            return;
        Intent intent = createStartIntent(PrisAppLike.getApp());
        PrisAppLike.getApp().startService(intent);
    }

    public static synchronized void resumeOfflineDownload() {
        if (isServiceActive()) {
            Intent i = createCancelIntent(PrisAppLike.getApp());
            PrisAppLike.getApp().startService(i);
        }
    }

    /**
     * Sends the cancel action whether or not a download is active. If the service is not running,
     * this starts it, and it then stops itself.
     */
    public static synchronized void startOfflineService() {
        Intent i = createCancelIntent(PrisAppLike.getApp());
        PrisAppLike.getApp().startService(i);
    }

    public static boolean hasOfflineTask() {
        if (isServiceActive()) {
            return true;
        }
        return false;
    }

    public static void cancelScheduledDownload(Context context) {
        final Intent intent = new Intent();
        intent.setClass(context, PRISServiceOfflineDownload.class);
        intent.setAction("cancel_schedule_auto_offline_download");
        context.startService(intent);
    }

    /**
     * The wake lock carries a 299000 ms timeout, so it lapses by itself if it is never released.
     * The Wi-Fi lock is taken only while Wi-Fi is connected. On any failure both locks are
     * released, so neither is left held alone.
     */
    private void acquireLocks() {
        try {
            if (wakeLock != null && !wakeLock.isHeld()) {
                wakeLock.acquire(299000L);
            }
            if (PhoneUtil.isWifiConnected(this) && wifiLock != null && !wifiLock.isHeld())
                wifiLock.acquire();
        } catch (Exception e) {
            AppLog.error("PRISServiceOfflineDownload", e.getMessage() + " ");
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
            }
            if (wifiLock != null && wifiLock.isHeld()) {
                wifiLock.release();
            }
        }
    }

    private void releaseLocks() {
        try {
            if (wifiLock != null && wifiLock.isHeld()) {
                wifiLock.release();
            }
            if (wakeLock != null && wakeLock.isHeld())
                wakeLock.release();
        } catch (Exception e) {
            AppLog.error("PRISServiceOfflineDownload", e.getMessage() + " ");
        }
    }


    /**
     * Any previous task is cancelled first. Locks and credentials are taken on the calling thread.
     * isDownloading() is true from here until the task finishes or the download is stopped.
     */
    public void startDownload(final boolean isAutoDownload) {
        // The previous task is cancelled and dropped so that only one task is tied to this service
        // at a time.
        if (downloadTask != null) {
            downloadTask.cancel();
            downloadTask = null;
        }
        // Set before the worker starts, so isDownloading reports true while the list loads.
        // stopDownload clears it to abort the pending start.
        isStarting = true;
        acquireLocks();
        final String userName = PRISService.getInstance().getUserName();
        final String password = PRISService.getInstance().getPassword();
        new Thread() {
            @Override
            public void run() {
                // Runs on the worker thread using the credentials read above. An empty or null
                // list ends here with a toast and stopSelf, and the locks are freed by onDestroy.
                LinkedList<Subscribe> list = ManagerTmpSubscribe.getOfflineSubscribes(getApplicationContext(), userName);
                if (list == null || list.size() == 0) {
                    isStarting = false;
                    showNoDownloadToast();
                    stopSelf();
                    return;
                }
                OfflineStorage.prepare(421200000L);
                OfflineStorage.clearStale();
                OfflineStorage.clearUnused();
                // Holds the same lock as stopDownload, so a stop that arrives while storage is
                // prepared clears isStarting, and this check returns without creating a task.
                synchronized (PRISServiceOfflineDownload.this) {
                    if (!isStarting) {
                        return;
                    }
                    isStarting = false;
                    downloadTask = OfflineDownloadTask.create(list, isAutoDownload, userName, password);
                    downloadTask.setListener(PRISServiceOfflineDownload.this);
                    // The executors are created on first use and reused across downloads until
                    // stopDownload shuts them down and sets them to null.
                    if (scheduledExecutor == null) {
                        scheduledExecutor = new ScheduledExecutorProxy(4, 1);
                    }

                    if (taskExecutor == null) {
                        final LinkedBlockingQueue<Runnable> blockedTasks = new LinkedBlockingQueue<Runnable>();
                        taskExecutor = new ThreadExecutorProxy(1, blockedTasks, 2, 2);
                        taskExecutor
                                .setWatcher(new ExecutorWatcher(taskExecutor, scheduledExecutor));
                    }
                    taskExecutor.execute(downloadTask);
                }
            }
        }.start();
    }

    /**
     * Cancels the task but keeps the reference, so after a stop isDownloading depends on that
     * task's isFinished.
     */
    public void stopDownload() {
        synchronized (this) {
            isStarting = false;
            if (downloadTask != null) {
                downloadTask.cancel();
            }

            if (scheduledExecutor != null) {
                scheduledExecutor.shutdown();
                scheduledExecutor = null;
            }

            if (taskExecutor != null) {
                taskExecutor.shutdown();
                taskExecutor = null;
            }
        }
    }

    public boolean isDownloading() {
        return isStarting || (downloadTask != null && !downloadTask.isFinished());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public static boolean isServiceActive() {
        return instance != null && instance.isDownloading();
    }

    /**
     * The locks are created once per service object here, but they are only acquired in
     * startDownload.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        if (wakeLock == null) {
            final PowerManager pmManager = (PowerManager) getSystemService(POWER_SERVICE);
            wakeLock = pmManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "offlineService");
        }
        if (wifiLock == null) {
            final WifiManager wmManager = (WifiManager) getSystemService(WIFI_SERVICE);
            wifiLock = wmManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "wifi_offline");
        }
        AppLog.info("PRISServiceOfflineDownload", "onCreate()  instance is create");
        // Only the first created service registers itself as the static instance.
        if (instance == null) {
            instance = this;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppLog.debug("PRISServiceOfflineDownload", "onDestroy  instance is null ondestroy");
        // The download is stopped only when this object was registered as the instance. The locks
        // are released in every case.
        if (instance != null) {
            instance = null;
            stopDownload();
        }
        releaseLocks();
    }

    /**
     * Returns true for the four known actions and false for any other action.
     */
    private boolean handleCommand(Intent intent) {
        final String action = intent.getAction();
        if (action.equals("start_offline_download")) {
            AppLog.info("handleCommand****************", "start offline download");
            if (!isDownloading()) {
                startDownload(false);
            }
            return true;
        } else if (action.equals("schedule_auto_offline_download")) {
            AppLog.info("handleCommand****************", "ACTION_SCHEDULE_AUTO_OFFLINEDOWNLOAD");
            boolean firstSchedule = intent.getBooleanExtra("schedule_mode", false);
            if (firstSchedule) {
                AppLog.info("handleCommand****************", "isFirstSchedule");
                // The alarm is re-armed at the saved time. If nothing is downloading, the service
                // stops at once, since the alarm will start it again.
                scheduleAlarm();
                OfflineStatusMonitor.getInstance().setScheduleChanged(true);
                if (!isDownloading()) {
                    stopDownload();
                    stopSelf();
                }
                return true;
            }

            AppLog.info("handleCommand****************", "Alarm timeout");
            // With no connection, the alarm is re-armed for the next occurrence of the saved time
            // and a toast shows that time.
            if (!PhoneUtil.isNetConnected(this)) {
                scheduleAlarm();

                showNoNetworkToast();
                return true;
            } else {
                PhoneUtil.TWirelessNetType networt = PhoneUtil.getNetType(this);
                // A mobile, NET or WAP connection is treated like no network, so only other
                // connections reach the automatic download.
                if (networt == PhoneUtil.TWirelessNetType.EWirelessNET
                        || networt == PhoneUtil.TWirelessNetType.EWirelessWAP
                        || PhoneUtil.isMobileConnected(this)) {
                    showNoNetworkToast();
                    scheduleAlarm();
                    return true;
                } else if (OfflineDownloadMgrActivity.isAutoDownloadAllowed(this)) {
                    if (!isDownloading()) {
                        startDownload(true);
                    }
                    scheduleAlarm();
                    return true;
                } else {
                    // When automatic download is not allowed, the alarm is cancelled and an idle
                    // service stops itself.
                    cancelAlarm();
                    if (!isDownloading()) {
                        stopDownload();
                        stopSelf();
                    }
                    return true;
                }
            }
        } else if (action.equals("cancel_offline_download")) {
            AppLog.info("handleCommand****************", "stopOfflineDownload");
            // Status 8 goes through onStatusChanged, so monitor listeners such as the progress
            // screen see the cancel before teardown. That call already stops the download and the
            // service, and the notification is then cleared.
            onStatusChanged(8, new ProcessResult());
            stopDownload();
            OfflineNotification.getInstance().cancel();
            stopSelf();
            return true;
        } else if (action.equals("cancel_schedule_auto_offline_download")) {
            AppLog.info("handleCommand****************", "cancel schedule auto offlineDownload");
            cancelAlarm();
            OfflineStatusMonitor.getInstance().setScheduleChanged(true);
            if (!isDownloading()) {
                stopDownload();
                stopSelf();
            }
            return true;
        }
        return false;
    }

    private void showNoNetworkToast() {
        final String date = TimeUtil.formatTime(OfflineDownloadMgrActivity.getSavedHour(this),
                OfflineDownloadMgrActivity.getSavedMinute(this));
        ToastUtils.showText(this, getString(R.string.offline_auto_no_network, date));
    }

    private void showNoDownloadToast() {
        final String date = TimeUtil.formatTime(OfflineDownloadMgrActivity.getSavedHour(this),
                OfflineDownloadMgrActivity.getSavedMinute(this));
        ToastUtils.showText(this, getString(R.string.offline_auto_nothing, date));
    }

    /**
     * Request code 0 and a fixed action and component give every call the same PendingIntent.
     * Extras are not part of that match, so cancelAlarm finds the alarm armed here, and
     * FLAG_UPDATE_CURRENT refreshes its extras.
     */
    private PendingIntent createAlarmIntent() {
        Intent intent = new Intent();
        intent.setClass(this, PRISServiceOfflineDownload.class);
        intent.setAction("schedule_auto_offline_download");
        intent.putExtra("schedule_mode", false);
        PendingIntent pendingIntent =
                PendingIntent.getService(this, 0, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
        return pendingIntent;
    }

    private void scheduleAlarm() {
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        int autoHour = OfflineDownloadMgrActivity.getSavedHour(this);
        int autoMinute = OfflineDownloadMgrActivity.getSavedMinute(this);

        // For example, with a saved time of 07:30 and the current time 09:00 today's 07:30 has
        // passed, so the branch below moves the alarm to 07:30 tomorrow.
        Calendar calendarUtc = Calendar.getInstance();
        final long now = calendarUtc.getTimeInMillis();
        calendarUtc.set(Calendar.HOUR_OF_DAY, autoHour);
        calendarUtc.set(Calendar.MINUTE, autoMinute);
        calendarUtc.set(Calendar.SECOND, 0);

        long alarmTime = calendarUtc.getTimeInMillis();
        if (now >= alarmTime) {
            // Calendar is lenient by default, so day 31 plus one rolls over into the next month.
            calendarUtc.set(Calendar.DAY_OF_MONTH, calendarUtc.get(Calendar.DAY_OF_MONTH) + 1);
            calendarUtc.set(Calendar.MINUTE, autoMinute);
            alarmTime = calendarUtc.getTimeInMillis();
        }

        PendingIntent pi = createAlarmIntent();
        // Any earlier arming is cleared first. RTC_WAKEUP wakes the device at the wall-clock time.
        am.cancel(pi);
        am.set(AlarmManager.RTC_WAKEUP, alarmTime, pi);
    }

    private void cancelAlarm() {
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        PendingIntent pi = createAlarmIntent();
        am.cancel(pi);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        if (intent != null) {
            AppLog.info("PriserviceOfflineDownload", "onStart intent != null");
        }
        // A null intent comes from a sticky restart after the process was killed. The service
        // shuts down instead of resuming the download.
        if (intent == null) {
            stopSelf();
            stopDownload();
            OfflineNotification.getInstance().cancel();
            return;
        }
        if (!handleCommand(intent)) {
            super.onStart(intent, startId);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            AppLog.info("PriserviceOfflineDownload", "onStartCommand intent != null");
        }

        if (intent == null) {
            stopSelf();
            stopDownload();
            OfflineNotification.getInstance().cancel();
            // START_STICKY asks the system to recreate the service after it is killed, and that
            // restart arrives with the null intent handled above.
            return START_STICKY;
        }

        handleCommand(intent);
        return START_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    /**
     * Has no methods, so a client that binds gets only a plain Binder and no calls into the
     * service.
     */
    public class LocalBinder extends Binder {
    }
    @Override
    public int onStatusChanged(int type, Object object) {
        // The status is forwarded to the monitor first, so listeners see it before any teardown
        // below.
        statusMonitor.onStatusChanged(type, object);
        // any status other than 1 (downloading) ends the download
        if (type != 1) {
            stopDownload();
            stopSelf();
        }

        return 0;
    }
}
