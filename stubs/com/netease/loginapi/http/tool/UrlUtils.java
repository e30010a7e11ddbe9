// Stand-in for the sign-in SDK's url helper: encodes parameters and appends them as a query.
package com.netease.loginapi.http.tool;

import com.netease.urs.android.http.NameValuePair;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class UrlUtils {

    public static String encode(List<NameValuePair> params, String charset) {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (NameValuePair p : params) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                try {
                    sb.append(URLEncoder.encode(p.getName(), charset)).append('=')
                            .append(URLEncoder.encode(p.getValue() == null ? "" : p.getValue(), charset));
                } catch (UnsupportedEncodingException e) {
                    throw new IllegalArgumentException(e);
                }
            }
        }
        return sb.toString();
    }

    public static String appendQuery(String url, List<NameValuePair> params) {
        String query = encode(params, "UTF-8");
        if (query.length() == 0) {
            return url;
        }
        return url + (url.indexOf('?') >= 0 ? "&" : "?") + query;
    }
}
