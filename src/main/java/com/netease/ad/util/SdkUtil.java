package com.netease.ad.util;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Map helpers of the monitor URL macros.
 */
public class SdkUtil {

    /**
     * Replaces null values with "", so a macro is never filled with "null".
     */
    public static void ensureValueNotNull(Map<String, String> map) {
        if (map == null) {
            return;
        }
        for (Map.Entry<String, String> entry : map.entrySet()) {
            if (entry.getValue() == null) {
                entry.setValue("");
            }
        }
    }

    /**
     * "a=1&b=x%20y" to {a=1, b=x y}.
     */
    public static Map<String, String> convertQuery2Map(String query) {
        Map<String, String> map = new HashMap<String, String>();
        if (query == null || query.length() == 0) {
            return map;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                map.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            } catch (Exception e) {
                map.put(key, value);
            }
        }
        return map;
    }
}
