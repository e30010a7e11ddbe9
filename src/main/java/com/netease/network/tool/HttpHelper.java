package com.netease.network.tool;

import com.netease.http.cache.CacheManagerEx;
import com.netease.network.cookie.OkHttpCookie;

import java.io.File;

import okhttp3.CookieJar;

/** The cookies and the response cache that the app's OkHttp clients share. */
public class HttpHelper {
    private static final OkHttpCookie cookieJar = new OkHttpCookie();

    public static CookieJar getCookieJar() {
        return cookieJar;
    }

    /** Signs the session out: the cookies go. */
    public static void clearSession() {
        cookieJar.clearCookies();
    }

    public static void clearCache() {
        deleteAll(new File(CacheManagerEx.getOnlineCacheDir(), ".NEHttpCache"));
    }

    /** A new account: neither cookies nor cached answers of the old one stay. */
    public static void reset() {
        clearSession();
        clearCache();
    }

    public static void resetClient() {
        reset();
    }

    private static void deleteAll(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteAll(child);
            }
        }
        file.delete();
    }
}
