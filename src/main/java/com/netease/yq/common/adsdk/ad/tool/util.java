package com.netease.yq.common.adsdk.ad.tool;

import android.text.TextUtils;

import com.netease.yq.common.adsdk.ad.document.AdHttpConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Small helpers of the ad requests: query encoding, the request time, the ad server's endpoints,
 * the stored user name's encoding and the key bytes of SecretJson.
 */
public class util {
    /** Whether ad requests carry the time they were made. */
    public static boolean addTimestamp = true;

    static final String DEFAULT_SERVER = "https://ad.adserver.example/";

    /** The text in application/x-www-form-urlencoded form (UTF-8); null is "". */
    public static String urlEncode(String text) {
        if (text == null) {
            return "";
        }
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }

    public static long currentTime() {
        return System.currentTimeMillis();
    }

    /** The request time as sent: milliseconds since the epoch. */
    public static String formatTimestamp(long time) {
        return String.valueOf(time);
    }

    /**
     * The ad server's endpoint for a kind of request: 0 one ad, 1 several ads, 4 preloading one,
     * 5 preloading several. The server is AdHttpConfig's base url when one is set.
     */
    public static String getApiUrl(int kind) {
        String base = AdHttpConfig.getBaseUrl();
        if (TextUtils.isEmpty(base)) {
            base = DEFAULT_SERVER;
        }
        return base + (kind == 4 || kind == 5 ? "v1.1/yitou/madr_pre" : "v1.1/yitou/madr");
    }

    /** Copies len bytes of the given key material into out. */
    public static void decodeBytes(byte[] material, byte[] out, int len) {
        System.arraycopy(material, 0, out, 0, Math.min(len, Math.min(material.length, out.length)));
    }

    /** The user name as stored: Base64 of its UTF-8 bytes. */
    public static String encrypt(String text) {
        return android.util.Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), android.util.Base64.NO_WRAP);
    }

    public static String decrypt(String stored) {
        try {
            return new String(android.util.Base64.decode(stored, android.util.Base64.NO_WRAP), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    public static void log(String message) {
        AppLog.debug(message);
    }
}
