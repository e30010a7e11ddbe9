/*
 * Holds process-wide state behind a lazily created singleton, so callers share one set of fields.
 * Share SDK handles, network type and the application context all come from PrisAppLike, and the
 * install check, launch and network methods depend on it. Subscribe actions are remembered in one
 * slot per kind and read back only while fresh. Image directories are created on demand under the
 * cache root, and download flags and ids are kept for callers to set and query.
 */
package com.netease.pris.app;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.alipay.share.sdk.openapi.IAPApi;
import com.netease.http.cache.CacheManagerEx;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.util.PhoneUtil;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.tauth.Tencent;

import im.yixin.sdk.api.IYXAPI;

import java.io.File;
import java.util.HashSet;

/**
 * The other version's Application, now a holder beside the one the manifest names (the Tinker shell
 * PrisApplication, whose delegate PrisAppLike runs the start routine once): the screens of the other
 * version reach the same running state through getInstance() and the members below.
 */
public class PrisApp {

    /**
     * One remembered subscribe action; the defaults of -1 for state and time mean nothing was
     * filled in, and rememberSubscribe sets all four fields.
     */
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

    /**
     * The first call creates the instance and every later call returns that same object, so all
     * fields below are shared by every caller.
     */
    public static PrisApp getInstance() {
        if (instance == null)
            instance = new PrisApp();
        return instance;
    }

    /**
     * One slot for normal subscribes and one for special topics; each new remember overwrites or
     * clears its own slot only.
     */
    private SubscribeRecord normalRecord = null;

    private SubscribeRecord specialRecord = null;

    public boolean serviceReady = true;

    public boolean showCompleteTip = true;

    private boolean busy = false;

    private boolean downloadActive = false;

    /**
     * Guarded by the synchronized setter, and a HashSet keeps each id at most once.
     */
    private final HashSet<String> downloadOnExit = new HashSet<String>();

    /**
     * This getter and its two aliases all return the same object from PrisAppLike.
     */
    public IWXAPI getWxApi() {
        return PrisAppLike.Instance().getIWXAPI();
    }

    public IWXAPI getWXApi() {
        return getWxApi();
    }

    public IWXAPI getWeChatApi() {
        return getWxApi();
    }

    public IYXAPI getYxApi() {
        return PrisAppLike.Instance().getIYXAPI();
    }

    public IYXAPI getYXApi() {
        return getYxApi();
    }

    public IYXAPI getYiXinApi() {
        return getYxApi();
    }

    public IAPApi getApShareApi() {
        return PrisAppLike.Instance().getIAPAPI();
    }

    public IAPApi getApApi() {
        return getApShareApi();
    }

    public IAPApi getAPApi() {
        return getApShareApi();
    }

    public Tencent getTencent() {
        return PrisAppLike.Instance().getTencent();
    }

    public boolean isPackageInstalled(String packageName) {
        PackageInfo packageInfo = null;
        try {
            // A missing package makes getPackageInfo throw NameNotFoundException, which leaves
            // packageInfo null so the method returns false.
            packageInfo = PrisAppLike.getApp().getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return packageInfo != null ? true : false;
    }

    public boolean isAppInstalled(String packageName) {
        return isPackageInstalled(packageName);
    }

    public boolean isInstalled(String packageName) {
        return isPackageInstalled(packageName);
    }

    public void startApp(String packageName) {
        // The launch intent is null when the package has no launcher entry or is absent, and then
        // nothing is started.
        Intent intent = PrisAppLike.getApp().getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            // NEW_TASK is needed because the activity is started from the application context
            // rather than from an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PrisAppLike.getApp().startActivity(intent);
        }
    }

    public void rememberSubscribe(Subscribe subscribe, String tag, int state) {
        SubscribeRecord record = new SubscribeRecord();
        record.id = subscribe.getId();
        record.state = state;
        record.tag = tag;
        record.time = System.currentTimeMillis();

        // A negative state clears the slot instead of storing the record, e.g. state -1 on a
        // special topic sets specialRecord to null.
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

    /**
     * Example: a record stored at 1000 ms for id "a" is returned for a query on "a" at 9000 ms,
     * since 8000 is not over 10000, but null comes back at 12000 ms or for any other id; a null
     * subscribe gives null.
     */
    public SubscribeRecord getRecentSubscribe(Subscribe subscribe) {
        SubscribeRecord record = null;
        if (subscribe != null) {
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

    public int getNetworkType() {
        return PrisAppLike.Instance().getNetType();
    }

    public boolean isNetworkAvailable() {
        return PhoneUtil.isNetConnected(PrisAppLike.getApp());
    }

    public String getImageCacheDir() {
        // The directory and any missing parents are made on first use; later calls only return the
        // path.
        String cacheDir = CacheManagerEx.getCacheRoot() + "image/";
        File fileCache = new File(cacheDir);
        if (!fileCache.exists()) {
            fileCache.mkdirs();
        }
        return cacheDir;
    }

    public String getImageSaveDir() {
        String saveDir = CacheManagerEx.getCacheRoot() + "save/";
        File dir = new File(saveDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return saveDir;
    }

    public void setBusy(boolean busy) {
        this.busy = busy;
    }

    public void setDownloadActive(boolean active) {
        downloadActive = active;
    }

    /** A download stopped while it ran counts as cancelled. */
    public boolean isDownloadCancelled() {
        // downloadActive starts false, so this reports cancelled until setDownloadActive(true) is
        // called.
        return !downloadActive;
    }

    /** Books whose download goes on when the reader closes. */
    public synchronized void setDownloadOnExit(String id, boolean keep) {
        // Adding an id already present or removing one that is absent leaves the set unchanged.
        if (keep) {
            downloadOnExit.add(id);
        } else {
            downloadOnExit.remove(id);
        }
    }
}
