package com.netease.ad;

import android.webkit.JavascriptInterface;

import com.netease.ad.document.AdItem;

import java.util.HashMap;
import java.util.Map;

/**
 * The "JSAD" bridge of HTML ads (AdInfo.getHtml): JSAD.onclick(id) runs the click of the ad with
 * that id.
 */
public class Js4Ad {

    private static final Map<String, AdItem> ITEMS = new HashMap<String, AdItem>();

    public static synchronized void putAdItem(AdItem item) {
        ITEMS.put(item.getId(), item);
    }

    @JavascriptInterface
    public void onclick(String id) {
        AdItem item;
        synchronized (Js4Ad.class) {
            item = ITEMS.get(id);
        }
        if (item != null) {
            new AdInfo(item).onClick(true);
        }
    }
}
