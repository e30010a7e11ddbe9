/*
 * Holds process-wide HTTP settings for ad requests in static fields: server base URL, extra
 * headers, extra GET parameters, a proxy client and a Wi-Fi-only switch. The URL, header and
 * parameter setters write under the shared lock sem. The getters read under the same lock and hand
 * back copies, so callers never hold the live maps. Each getter returns null until its matching
 * setter has run once.
 */
package com.netease.ad.document;

import com.netease.ad.tool.DeviceInfo;
import com.netease.ad.tool.Tools;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.client.HttpClient;

public class AdHttpConfig {

    public static HashMap<String, String> httpHeaders = null;
    public static HashMap<String, String> httpGetParams = null;
    public static String ServerURL = null;
    public static Object sem = new Object();
    /**
     * Becomes true after the first setHttpHeaders call and is never reset here.
     */
    public static boolean bSetHeader = false;

    public static boolean enableHeaderWhiteList = false;

    public static HttpClient gProxyHttpClient = null;

    public static boolean gbOnlyWifi = false;

    /**
     * When Wi-Fi-only mode is on, network use depends on DeviceInfo.isWifi; otherwise it is always
     * allowed.
     */
    public static boolean canUseNet() {
        if (gbOnlyWifi) {
            return DeviceInfo.isWifi();
        } else {
            return true;
        }
    }

    public static void setProxyHttpClient(HttpClient client) {
        gProxyHttpClient = client;
    }

    /**
     * Copies entries from src_hash into dest_hash, skipping any whose key or value Tools.isEmpty
     * reports as empty; a key already in dest_hash is overwritten.
     */
    private static void checkEmptyAdd(HashMap<String, String> src_hash, HashMap<String, String> dest_hash) {
        Iterator<Map.Entry<String, String>> it = src_hash.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> pairs = it.next();
            String key = pairs.getKey();
            String val = pairs.getValue();
            if (Tools.isEmpty(key) || Tools.isEmpty(val)) {
                continue;
            }
            dest_hash.put(key, val);
        }
    }

    public static void setServerUrl(String url) {
        StringBuffer sb = new StringBuffer();
        // 自动补全前缀
        if (!url.contains("http://") && !url.contains("https://")) {
            sb.append("http://");
        }
        sb.append(url);
        if (url.charAt(url.length() - 1) != '/') {
            sb.append("/");
        }
        synchronized (sem) {
            ServerURL = sb.toString();
        }

    }

    public static void setHttpHeaders(HashMap<String, String> header) {
        synchronized (sem) {
            if (httpHeaders == null) {
                httpHeaders = new HashMap<String, String>();
            }
            // Clearing before the copy makes each call replace the whole header set rather than
            // merge with the previous one.
            httpHeaders.clear();
            checkEmptyAdd(header, httpHeaders);
            bSetHeader = true;
        }


    }

    public static void setHttpGetParam(HashMap<String, String> param) {
        synchronized (sem) {
            if (httpGetParams == null) {
                httpGetParams = new HashMap<String, String>();
            }
            // Same replace-not-merge behaviour as for the headers.
            httpGetParams.clear();
            checkEmptyAdd(param, httpGetParams);
        }


    }

    public static String getServerURL() {
        String str = null;
        synchronized (sem) {
            if (ServerURL != null) {
                str = new String(ServerURL);
            }
        }
        return str;
    }

    public static HashMap<String, String> getHeaders() {
        // The map is copied inside the lock, so later setHttpHeaders calls cannot change what the
        // caller holds.
        HashMap<String, String> head = null;
        synchronized (sem) {
            if (httpHeaders != null) {
                head = new HashMap<String, String>();
                head.putAll(httpHeaders);
            }
        }
        return head;
    }

    public static HashMap<String, String> getParams() {
        HashMap<String, String> param = null;
        synchronized (sem) {
            if (httpGetParams != null) {
                param = new HashMap<String, String>();
                param.putAll(httpGetParams);
            }
        }

        return param;
    }

}
