package com.netease.pris.offline;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.netease.library.util.NotificationHelper;
import com.netease.pris.R;
import com.netease.pris.activity.PRISActivityOffline;
import com.netease.pris.app.PrisAppLike;

/**
 * The offline download's notification: the progress while it runs, the result at its end. A tap
 * opens PRISActivityOffline with the shown result and status.
 */
public class OfflineNotification {
    private static final int NOTIFY_ID = 1028;

    private static OfflineNotification instance;

    public static synchronized OfflineNotification getInstance() {
        if (instance == null) {
            instance = new OfflineNotification();
        }
        return instance;
    }

    /**
     * status 1 (downloading) shows the progress and stays; 7 (finished) and the failures show
     * the result and clear on tap.
     */
    public void show(int status, ProcessResult result) {
        Context ctx = PrisAppLike.getApp();
        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(ctx, PRISActivityOffline.class);
        intent.putExtra("extra_result", result);
        intent.putExtra("extra_status", status);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pi = PendingIntent.getActivity(ctx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        boolean running = status == 1;
        NotificationCompat.Builder b = new NotificationCompat.Builder(ctx)
                .setSmallIcon(running ? android.R.drawable.stat_sys_download : android.R.drawable.stat_sys_download_done)
                .setContentTitle(ctx.getString(running ? R.string.offline_downloading
                        : (status == 7 ? R.string.offline_success : R.string.offline_failed)))
                .setContentText(running ? result.getMessage() : null)
                .setOngoing(running)
                .setAutoCancel(!running)
                .setContentIntent(pi);
        if (running) {
            b.setProgress(result.getTotal(), result.getProgress(), false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationHelper.create(nm).createDefaultChannel();
            b.setChannelId(NotificationHelper.getDefaultChannelId());
        }
        nm.notify(NOTIFY_ID, b.build());
    }

    public void cancel() {
        NotificationManager nm = (NotificationManager) PrisAppLike.getApp().getSystemService(
                Context.NOTIFICATION_SERVICE);
        nm.cancel(NOTIFY_ID);
    }
}
