/*
 * Holds a few process-wide values in one lazily created instance: a bound apk, app activities
 * info, a last key string and a public ready flag. Each getter returns whatever its setter last
 * stored, or null before any set, with no copying or checks.
 */
package com.netease.pris;

import com.netease.pris.atom.data.BoundApk;
import com.netease.pris.social.data.AppActivitiesInfo;

public class GlobalValueManager {

    public boolean ready = false;

    BoundApk apk;
    private AppActivitiesInfo appActivitiesInfo = null;
    private String lastKey = null;

    private GlobalValueManager() {

    }

    private static GlobalValueManager instance = null;

    /**
     * The first call creates the instance, and later calls return that same object.
     */
    public static GlobalValueManager getInstance() {
        if (instance == null) {
            instance = new GlobalValueManager();
        }
        return instance;
    }

    public void setApk(BoundApk apk) {
        this.apk = apk;
    }

    public BoundApk getApk() {
        return apk;
    }

    public void setAppActivitiesInfo(AppActivitiesInfo info) {
        this.appActivitiesInfo = info;
    }

    public AppActivitiesInfo getAppActivitiesInfo() {
        return appActivitiesInfo;
    }

    public void setLastKey(String key) {
        this.lastKey = key;
    }

    public String getLastKey() {
        return lastKey;
    }

}
