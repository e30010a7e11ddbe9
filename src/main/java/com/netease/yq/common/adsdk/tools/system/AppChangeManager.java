package com.netease.yq.common.adsdk.tools.system;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.netease.yq.common.adsdk.tools.ContextHelper;
import com.netease.yq.common.adsdk.tools.log.AdLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Watches for apps being installed: a listener waits for one package name and is told once when
 * that package is added (by the system's package-added broadcast, or by notifyInstalled when the
 * SDK finds the package already there), then dropped.
 */
public class AppChangeManager {
    private static final String TAG = "AppChangeManager";

    public static final AppChangeManager INSTANCE = new AppChangeManager();
    public static final AppChangeManager instance = INSTANCE;

    /** Waits for one package to be installed. */
    public interface PackageAddedListener {
        void onPackageAdded(String packageName);

        /** The ad the install belongs to; a package keeps one listener per ad. */
        String getAdId();
    }

    private final Map<String, List<PackageAddedListener>> listeners = new HashMap<>();
    private boolean registered;

    private AppChangeManager() {
    }

    public synchronized void addListener(String packageName, PackageAddedListener listener) {
        if (packageName == null || listener == null) {
            return;
        }
        List<PackageAddedListener> list = listeners.get(packageName);
        if (list == null) {
            list = new ArrayList<>();
            listeners.put(packageName, list);
        }
        for (PackageAddedListener l : list) {
            if (l.getAdId() != null && l.getAdId().equals(listener.getAdId())) {
                return;
            }
        }
        list.add(listener);
        register();
    }

    public void addPackageAddedListener(String packageName, PackageAddedListener listener) {
        addListener(packageName, listener);
    }

    /** Tells and drops the listeners waiting for the package. */
    public void notifyInstalled(String packageName) {
        List<PackageAddedListener> list;
        synchronized (this) {
            list = listeners.remove(packageName);
        }
        AdLog.debug(TAG, "installed " + packageName + " listeners:" + (list == null ? 0 : list.size()));
        if (list != null) {
            for (PackageAddedListener listener : list) {
                listener.onPackageAdded(packageName);
            }
        }
    }

    public void notifyPackageAdded(String packageName) {
        notifyInstalled(packageName);
    }

    public static void onAppInstalled(String packageName) {
        INSTANCE.notifyInstalled(packageName);
    }

    private void register() {
        if (registered) {
            return;
        }
        Context context = ContextHelper.getApplicationContext();
        if (context == null) {
            return;
        }
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addDataScheme("package");
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Uri data = intent.getData();
                if (data != null) {
                    notifyInstalled(data.getSchemeSpecificPart());
                }
            }
        }, filter);
        registered = true;
    }
}
