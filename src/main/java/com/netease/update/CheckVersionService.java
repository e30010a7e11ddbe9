/*
 * Checks for a newer app version on a background thread, then either opens the update screen,
 * posts an update notification, or shows an "already newest" toast. The static start method passes
 * whether a window should be shown, startCheck reads that flag, and checkAndNotify does the work.
 * The service stops itself once the check returns.
 */
package com.netease.update;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.widget.Toast;

import com.netease.activity.util.NotifyUtils;
import com.netease.activity.util.ToastUtils;
import com.netease.commonupgrade.CommonUpgradeImpl;
import com.netease.commonupgrade.CommonUpgradeInfo;
import com.netease.commonupgrade.CommonUpgradeResponse;
import com.netease.library.net.ProtocolConstant;
import com.netease.pris.R;
import com.netease.pris.activity.PRISActivityUpdate;
import com.netease.pris.util.Util;

public class CheckVersionService extends Service {
	private Thread updateThread;


    /**
     * showWindow set to true opens the update activity or shows the toast; set to false, only a
     * notification is possible, and only when there is an update.
     */
    public static void start(Context context, boolean showWindow) {
        Intent i = new Intent();
        i.setClass(context, CheckVersionService.class);
        i.putExtra("whether_should_show", showWindow);
        context.startService(i);
    }
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	private void startCheck(Intent intent) {

		if (intent == null) {
			return;
		}
		// A missing extra counts as false, so the check runs in notification-only mode.
		final boolean shouldShow = intent.getBooleanExtra("whether_should_show", false);
		if (updateThread != null) { //? 如果两次同时需要打开，就会预先终止创建的线程
			updateThread.interrupt();
			updateThread = null;
		}

		updateThread = new Thread(new Runnable() {
			@Override
			public void run() {
				// This thread gets its own Looper so a toast shown by checkAndNotify can work
				// here; Looper.loop blocks until the delayed quit runs.
				Looper.prepare();
				checkAndNotify(getApplicationContext(), shouldShow);
				// The service stops as soon as the check returns, while the thread keeps its loop
				// running until the delayed quit.
				CheckVersionService.this.stopSelf();
				// Quits once a toast shown above has had time to show and hide, so the thread ends.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						Looper.myLooper().quit();
					}
				}, 5000);
				Looper.loop();
			}
		});
		updateThread.start();
	}

	public  static void checkAndNotify(Context context, boolean showWindow) {

		if (context == null) {
            return;
        }
        // The debug switch decides whether the test upgrade server URL set on the next line is
        // used.
        CommonUpgradeImpl.setUseTestServer(Util.isDebugSwitchOne());
        CommonUpgradeImpl.setTestServerUrl(Util.testServerUrl("https://test-upgrade.example") + "/getAppUpdate.json");
		CommonUpgradeResponse r = CommonUpgradeImpl.checkUpgrade(context, ProtocolConstant.packageName, Util.getWalleChannel(context), 0L);
		if (r == null) {
			return;
		}
		CommonUpgradeInfo info = r.getInfo();
		// Both "name" and "version" carry the version string, and "location" carries the download
		// URL.
		if (info != null && info.isNewVersion()) {
			Bundle data = new Bundle();
			data.putString("name", info.getVersion());
			data.putString("version", info.getVersion());
			data.putString("location", info.getUrl());
			data.putString("function", info.getDesc());
			if (showWindow) {
                Intent intent = new Intent();
                intent.setClass(context, PRISActivityUpdate.class);
                intent.putExtras(data);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } else {
                NotifyUtils.showUpdateNotification(context, data);
            }
		} else {
			// With no update, or no info, nothing is shown unless the caller asked for a window.
			if (showWindow) {
				ToastUtils.showToastWithDuration(context, R.string.version_already_newest, Toast.LENGTH_SHORT);
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		startCheck(intent);
		// START_NOT_STICKY: if the process is killed, the service is not restarted to repeat the
		// check.
		return START_NOT_STICKY;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		startCheck(intent);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (updateThread != null) {
			updateThread.interrupt();
			updateThread = null;
		}
	}
}
