/*
 * Keeps OkHttp cookies in memory, grouped by request host, with every access synchronized on the
 * jar. loadForRequest creates a host's list the first time that host is requested.
 * saveFromResponse only updates hosts that already have a list, so cookies arriving for a host
 * that was never loaded are dropped. Cookies are matched by name alone; domain and path are
 * ignored.
 */
package com.netease.network.cookie;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

public class OkHttpCookie implements CookieJar {
    private final Map<String, List<Cookie>> cookies = new HashMap<>();

    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cks) {
        if (url != null && cks != null) {
            String host = url.host();
            List<Cookie> currentCookies = cookies.get(host);
            if (currentCookies != null) {
                List<Cookie> sameCookies = new ArrayList<>();
                for (Cookie newCookie : cks) {
                    for (Cookie currentCookie : currentCookies) {
                        // A new cookie replaces every stored cookie of the same name. For example,
                        // stored a=1,b=2 plus new a=3 leaves b=2,a=3.
                        if (newCookie.name().equals(currentCookie.name())) {
                            sameCookies.add(currentCookie);
                        }
                    }
                }
                if (sameCookies.size() > 0) currentCookies.removeAll(sameCookies);
                for (Cookie newCookie : cks) {
                    // Already-expired new cookies are not added, so a cookie sent with a past
                    // expiry removes the stored one of that name.
                    if (newCookie.expiresAt() > System.currentTimeMillis()) currentCookies.add(newCookie);
                }
            }
        }
    }

    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> list;
        if (url == null) {
            list = new ArrayList<>();
        } else {
            String host = url.host();
            // An empty host gets a fresh empty list that is not stored.
            if (TextUtils.isEmpty(host)) {
                list = new ArrayList<>();
            } else {
                list = cookies.get(host);
                if (list == null) {
                    list = new ArrayList<>();
                    // A copy of the stored list is returned, so later saves for this host do not
                    // change what the caller holds.
                    cookies.put(url.host(), list);
                }
            }
        }
        return new ArrayList<>(list);
    }

    /**
     * 清除所有的cookie
     */
    public synchronized void clearCookies() {
        // Removing the host lists means responses are ignored again until a request to that host
        // recreates its list.
        cookies.clear();
    }
}
