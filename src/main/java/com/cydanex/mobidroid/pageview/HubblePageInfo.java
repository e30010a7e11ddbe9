/*
 * Holds the event id and properties of one page-duration report. Each instance puts a new
 * uppercase random UUID under "$id", and giving a page name sets the event id to "da_duration_"
 * plus that name.
 */
package com.cydanex.mobidroid.pageview;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class HubblePageInfo {
    public String eventId;
    public Map<String, String> properties;

    /**
     * Page name, used in logs and for the default event id.
     */
    String pageName;

    public HubblePageInfo(String pageName) {
        addUniqueId();
        setPageName(pageName);
    }

    public HubblePageInfo() {
        addUniqueId();
    }

    private void setPageName(String pageName) {
        this.pageName = pageName;
        // Both constructors leave eventId null at this point, so the default id is always applied
        // here.
        if (TextUtils.isEmpty(eventId)) {
            eventId = "da_duration_" + pageName;
        }
    }

    private void addUniqueId() {
        final String uniqueId = UUID.randomUUID().toString().toUpperCase();
        if (properties == null) {
            properties = new HashMap<>();
        }
        properties.put("$id", uniqueId);
    }

}
