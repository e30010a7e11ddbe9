package com.netease.ad.tool;

import android.util.Base64;

import com.netease.ad.document.AdHttpConfig;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.URLEncoder;
import java.nio.charset.Charset;

/**
 * Small helpers of the ad SDK: the server's API addresses, time stamps, URL encoding, and the
 * reversible encoding of the stored login name.
 */
public class util {

    /**
     * The protocol with several categories and locations per request.
     */
    public static final boolean B_NEWAD = true;

    public static final int API_GET = 0;
    public static final int API_GET_MULTIPLE = 1;
    public static final int API_STATISTICS = 2;
    public static final int API_COLLECT = 3;
    public static final int API_PREFETCH = 4;

    private static final String[] API_PATHS = {"get", "gets", "stat", "collect", "prefetch"};

    /**
     * {server}{path} for the API, or null while no server is set (AdManager.setAdServer).
     */
    public static String getURL(int api) {
        String server = AdHttpConfig.getServerURL();
        return server == null ? null : server + API_PATHS[api];
    }

    public static long timeStamp() {
        return System.currentTimeMillis();
    }

    public static String encode(Object value) {
        try {
            return URLEncoder.encode(value == null ? "" : String.valueOf(value), "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    public static String encrypt(String text) {
        return Base64.encodeToString(text.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP);
    }

    public static String decrypt(String text) {
        try {
            return new String(Base64.decode(text, Base64.NO_WRAP), Charset.forName("UTF-8"));
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    /**
     * Sets the file's modification time to now by writing its first byte back.
     */
    public static void touchFile(String path) {
        File file = new File(path);
        if (!file.isFile() || file.length() == 0) {
            return;
        }
        try {
            RandomAccessFile raf = new RandomAccessFile(file, "rw");
            int first = raf.read();
            raf.seek(0);
            raf.write(first);
            raf.close();
        } catch (Exception e) {
            AppLog.e("touchFile " + path, e);
        }
    }
}
