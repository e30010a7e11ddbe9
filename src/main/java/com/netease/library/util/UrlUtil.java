package com.netease.library.util;

import java.util.HashMap;
import java.util.Map;

/**
 * The key=value pairs of a url or a command string, split by the given separator ("&" for a query,
 * ";" for the web commands); anything before a '?' is skipped, parts without '=' are left out.
 */
public class UrlUtil {

    public static Map<String, String> parse(String url, String separator) {
        Map<String, String> params = new HashMap<>();
        if (url == null) {
            return params;
        }
        int query = url.indexOf('?');
        String text = query >= 0 ? url.substring(query + 1) : url;
        for (String part : text.split(separator)) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                params.put(part.substring(0, eq), part.substring(eq + 1));
            }
        }
        return params;
    }
}
