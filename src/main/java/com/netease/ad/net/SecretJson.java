package com.netease.ad.net;

import android.util.Base64;

import com.netease.ad.tool.DevZip;

import java.nio.charset.Charset;

/**
 * Packs a JSON body for a URL parameter: gzip when asked, then URL-safe Base64.
 */
public class SecretJson {

    public static String getPostDataEx(String body, boolean zip) {
        if (body == null || body.length() == 0) {
            return "";
        }
        byte[] data = zip ? DevZip.GZipString(body) : body.getBytes(Charset.forName("UTF-8"));
        return Base64.encodeToString(data, Base64.URL_SAFE | Base64.NO_WRAP);
    }
}
