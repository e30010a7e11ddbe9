/*
 * Turns a server switch response into app preferences. The constructor collects each switchPublic
 * entry's name and result, turns the sTabRedPoint result into the red-dot flag and stores it
 * through setPrefValue, then updates the home tab theme settings from config.tabTheme. All state
 * ends up in PrefConfig; the object itself keeps only the flag.
 */
package com.netease.pris.atom.data;

import android.text.TextUtils;

import com.netease.config.PrefConfig;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppSwitchCategory {
    private boolean sTabRedPoint;

    public AppSwitchCategory(JSONObject json) {
        JSONArray array = json.optJSONArray("switchPublic");
        Map<String, Integer> map = new HashMap<String, Integer>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject obj = array.optJSONObject(i);
            map.put(obj.optString("name"), obj.optInt("result"));
        }
        // A missing key means false and any nonzero result means true, e.g. result 2 gives true
        // and result 0 gives false.
        sTabRedPoint = map.containsKey("sTabRedPoint") && map.get("sTabRedPoint") != 0;
        setPrefValue();
        JSONObject configObj = json.optJSONObject("config");
        optTabTheme(configObj);
    }

    private void optTabTheme(JSONObject configObj) {
        JSONObject tabTheme = configObj == null ? null : configObj.optJSONObject("tabTheme");
        if (tabTheme == null) {
            PrefConfig.setHomeTabThemeUpdateTime(0L);
            PrefConfig.setHomeTabThemeNeedDown(false);
        } else {
            String url = tabTheme.optString("url");
            if (TextUtils.isEmpty(url)) {
                PrefConfig.setHomeTabThemeUpdateTime(0L);
                PrefConfig.setHomeTabThemeNeedDown(false);
            } else {
                long updateTimeStamp = tabTheme.optLong("update");
                // A download is needed only when the new stamp is later than the stored one, so
                // this comparison must run before the stamp is overwritten on the next line.
                PrefConfig.setHomeTabThemeNeedDown(updateTimeStamp > PrefConfig.getHomeTabThemeUpdateTime());
                PrefConfig.setHomeTabThemeUpdateTime(updateTimeStamp);
                PrefConfig.setHomeTabThemeUrl(url);
            }
        }
    }

    public void setPrefValue() {
        PrefConfig.setMainActivityShowRedDot(sTabRedPoint);
    }
}
