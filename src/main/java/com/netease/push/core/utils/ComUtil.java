package com.netease.push.core.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.netease.push.core.PushConfig;
import com.netease.push.core.base.UnityPushContext;
import com.netease.push.core.cache.UnityPushCache;

import org.json.JSONObject;

/**
 * Small helpers shared by the push clients: manifest meta-data, JSON fields, app version and the
 * ids the push server knows this device by.
 */
public class ComUtil {

    /**
     * The meta-data value as text, or null when the key is absent.
     */
    public static String getMetaDataValue(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.get(key) != null) {
                return String.valueOf(info.metaData.get(key));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The string field of a JSON object text, or null when the text is not JSON or has no such
     * field.
     */
    public static String getJSONStringField(String json, String field) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(json);
            return object.has(field) ? object.getString(field) : null;
        } catch (Exception e) {
            return null;
        }
    }

    public static String getDeviceId() {
        return PushConfig.getDeviceId();
    }

    /**
     * The id the push server gave this device; read back from the cache after a restart.
     */
    public static String getAuthId() {
        String authId = PushConfig.getAuthId();
        if (TextUtils.isEmpty(authId) && UnityPushContext.getApplication() != null) {
            authId = UnityPushCache.getAuthId(UnityPushContext.getApplication());
            PushConfig.setAuthId(authId);
        }
        return authId;
    }

    public static void setAuthId(String authId) {
        PushConfig.setAuthId(authId);
        if (UnityPushContext.getApplication() != null) {
            UnityPushCache.saveAuthId(UnityPushContext.getApplication(), authId);
        }
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info != null && info.versionName != null ? info.versionName : "";
    }

    public static String getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info != null ? String.valueOf(info.versionCode) : "";
    }

    /**
     * A content that is cipher text of the AES key set through UnityPush.setAesKey is returned
     * decrypted; any other content is returned as it is.
     */
    public static String getOriginalContentIfExist(String content) {
        String original = AesCBCUtil.decrypt(content);
        return TextUtils.isEmpty(original) ? content : original;
    }

    private static PackageInfo getPackageInfo(Context context) {
        if (context == null) {
            return null;
        }
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }
}
