/*
 * Fetches hot-word data in two runs of the same transaction. The first run requests url and keeps
 * the JSON "list" array and the "next" token. On refresh that list is delivered at once; otherwise
 * the transaction resubmits itself. The second run fetches nextUrl as a page and injects the list,
 * night mode, font and category into its empty data script. The html field being null or not tells
 * the two runs apart, and every success delivers a map with keys html, next and isrefresh.
 */
package com.netease.service.pris;

import android.text.TextUtils;

import com.netease.activity.setting.ISetting;
import com.netease.framework.http.PrisHttpRequest;
import com.netease.framework.http.THttpRequest;
import com.netease.framework.task.AsyncTransaction;
import com.netease.framework.task.NotifyTransaction;
import com.netease.pris.atom.data.DataCategory;
import com.netease.pris.util.font.PrisFontManager;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PRISHotWordsTransaction extends AsyncTransaction {
    String nextUrl;
    String url;
    /**
     * Null until the first response is parsed; it then selects nextUrl in execute and the page
     * branch in onComplete.
     */
    String html;
    boolean refresh;
    DataCategory category;
    String nextToken;

    protected PRISHotWordsTransaction(String nextUrl, String url, DataCategory category, boolean refresh) {
        // Fixed transaction type 326.
        super(326);
        this.nextUrl = nextUrl;
        this.url = url;
        this.category = category;
        this.refresh = refresh;
    }

    public static PRISHotWordsTransaction create(String nextUrl, String url, DataCategory category, boolean refresh) {
        return new PRISHotWordsTransaction(nextUrl, url, category, refresh);
    }

    @Override
    public void execute() {
        // Both URLs are required, even for a refresh that only ever fetches url.
        if (this.nextUrl == null || url == null) {
            notifyError(0, null);
            release();
        } else {
            THttpRequest request = html == null ? new PrisHttpRequest(url) : new PrisHttpRequest(nextUrl);
            // Only the second, page request is made verbose and signed.
            if (request != null && html != null) {
                request.setVerbose(true);
                request.setSigned(true);
            }
            sendResult(request);
        }
        
    }
    
    @Override
    public NotifyTransaction createNotify(Object data, int dataType, int dataId) {
        return super.createNotify(data, dataType, dataId);
    }
    
    @Override
    protected void onComplete(int id, Object result) {
        if (html == null) {
            if (result != null && result instanceof String) {
                JSONObject obj = null;
                try {
                    obj = new JSONObject((String) result);
                    // If "list" is missing or the text is not JSON, an exception is thrown, html
                    // stays null and an error 0 follows.
                    html = obj.getJSONArray("list").toString();
                    nextToken = obj.optString("next");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (html != null) {
                    if (refresh) {
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("html", html);
                        map.put("next", nextToken);
                        map.put("isrefresh", "true");
                        notifyListener(0, map);
                    } else {
                        // Resubmitting runs execute again, now with html set, so it fetches
                        // nextUrl.
                        getEngine().submit(this);
                    }
                } else {
                    notifyError(0, null);
                }
            } else {
                notifyError(0, null);
            }
        } else {
            if (result != null && result instanceof String) {
                boolean isNight = false; 
                PRISService.getInstance();
                ISetting setting  = PRISService.getSettings();
                if (setting != null) {
                    // Night mode is read from the app settings and defaults to false when no
                    // settings object exists.
                    isNight = setting.getBoolean("system_setting_night_mode", false);
                }
                if (isNight) {
                    html += "; MODE = \"night\";";
                } else {                            
                    html += "; MODE = \"\";";
                }
                String fontUrl = PrisFontManager.getInstance().getFontUrl();
                if (!TextUtils.isEmpty(fontUrl)) {
                    html += "FONTFAMILY = {name:\"ziti\",path:\"" + fontUrl + "\"};";
                }
                // The category code is 4 for null, 2 for Book, 3 for Magazine and 1 otherwise. For
                // example, Book in day mode with no font gives the list followed by "; MODE =
                // \"\";INITIAL_TYPE=2;".
                html += "INITIAL_TYPE=";
                if (category == null) {
                    html += 4 + ";";//全部是4
                }
                else {
                    switch (category) {
                    case Book:
                        html += 2 + ";";
                        break;
                    case Magazine:
                        html += 3 + ";";
                        break;
                    default:
                        html += 1 + ";";
                    }
                }
                String re = "<script id=\"data\"></script>";
                String data = "<script id=\"data\">INITIAL_DATA = " + html + "</script>";
                // Only the exact empty data script is replaced; a page without it is delivered
                // unchanged.
                String newRe = ((String) result).replace(re, data);
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("html", newRe);
                map.put("next", nextToken);
                map.put("isrefresh", "false");
                notifyListener(0, map);
            } else {
                notifyError(0, null);
            }
        }
    }

    @Override
    protected void onEvent(int event, Object data) {
        // The raw event and data are passed on without the status mapping the base transaction
        // uses.
        notifyError(event, data);
    }

}
