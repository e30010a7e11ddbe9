// Stand-in for the live player SDK: reads the player settings that come with a server answer.
package com.netease.neliveplayer.internal.gslb;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SdkParamsParser {

    public static Map<String, String> parse(JSONObject json) {
        Map<String, String> params = new HashMap<>();
        if (json != null) {
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                params.put(key, json.optString(key));
            }
        }
        return params;
    }
}
