package com.netease.pris.offline;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.netease.activity.util.ContextUtil;
import com.netease.library.util.NotificationHelper;
import com.netease.pris.R;
import com.netease.pris.activity.PRISActivityOffline;

/**
 * The offline download's notification: progress while it runs (status 1), then its result. A tap
 * opens PRISActivityOffline with the status and the result.
 */
public class OfflineNotification {
    private static final int NOTIFY_ID = 276;
    private static OfflineNotification instance;

    public static synchronized OfflineNotification getInstance() {
        if (instance == null) {
            instance = new OfflineNotification();
        }
        return instance;
    }

    public void show(int status, ProcessResult result) {
        Context ctx = ContextUtil.getContext();
        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(ctx, PRISActivityOffline.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("extra_status", status);
        intent.putExtra("extra_result", result);
        PendingIntent pending = PendingIntent.getActivity(ctx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        boolean running = status == 1;
        NotificationCompat.Builder b = new NotificationCompat.Builder(ctx)
            .setSmallIcon(running ? android.R.drawable.stat_sys_download : android.R.drawable.stat_sys_download_done)
            .setContentTitle(ctx.getString(R.string.offline_download_title))
            .setContentText(running ? result.getMessage()
                    : ctx.getString(status == 7 ? R.string.offline_success : R.string.offline_failed))
            .setOngoing(running)
            .setAutoCancel(!running)
            .setContentIntent(pending);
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
        NotificationManager nm = (NotificationManager) ContextUtil.getContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(NOTIFY_ID);
    }
}
