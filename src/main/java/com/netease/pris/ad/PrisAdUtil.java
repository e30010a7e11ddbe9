/*
 * Turns a click on an ad into navigation inside the app. handleAdItemClick first looks for a
 * p_action JSON entry in the ad's action parameters and, if one is present, opens that category.
 * Otherwise it dispatches on the ad's action number to one private handler. Each handler reads its
 * own key from the same parameter table, records the click with PrisAdManager and starts the
 * matching screen. reportAdExposure records impressions for plain AdItem objects.
 */
package com.netease.pris.ad;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.netease.ad.document.AdItem;
import com.netease.ad.document.AdItemEx;
import com.netease.pris.activity.BrowserActivity;
import com.netease.pris.activity.SubsInfoActivity;
import com.netease.pris.atom.SubCenterCategory;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.fragments.SubActionUtils;
import com.netease.pris.mall.view.activity.MallCommonListActivity;
import com.netease.pris.statistic.MAStatistic;
import com.netease.pris.util.IntentUtils;

import java.util.Hashtable;

import org.json.JSONObject;

public class PrisAdUtil {

    /**
     * Opens the ad's link_url in the in-app browser. When the entry is missing or empty, nothing
     * opens and no click is recorded. A non-String value throws ClassCastException, which the
     * catch logs and swallows.
     */
    private static void openLinkUrl(Context context, AdItem adItem) {
        Hashtable<String, Object> actions = adItem.getActionParams();
        try {
            String urlString = (String) actions.get("link_url");
            if (!TextUtils.isEmpty(urlString)) {
                PrisAdManager.recordAdClick(adItem, 1);
                // An ad without a category is tagged "0", so the browser always receives a
                // non-empty tag id.
                String tagId = TextUtils.isEmpty(adItem.getCategory()) ? "0" : adItem.getCategory();
                int src = 57;
                String str = "ad-1";
                String flightId = adItem.getFlightId();
                BrowserActivity.startWithAd(context, urlString, 0,
                        src, adItem.getId(), flightId, tagId);
                MAStatistic.trackTimerEvent(str);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    
    /**
     * Opens the subscription detail screen for the id stored under 199_id. The click is recorded
     * only when that id is non-empty.
     */
    private static void openSubscriptionById(Context context, AdItem adItem){
        Hashtable<String, Object> actions = adItem.getActionParams();
        try {
            String id = (String) actions.get("199_id");
            String url= (String) actions.get("199_url");
            if (!TextUtils.isEmpty(id)) {
                PrisAdManager.recordAdClick(adItem, 1);
                SubsInfoActivity.launch(context, new Subscribe(id,""));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Works like openSubscriptionById but reads 200_id and builds the Subscribe with the
     * three-argument constructor, passing 8. Exceptions here are swallowed without logging.
     */
    private static void openSubscriptionByIdWithType(Context context, AdItem adItem){
        Hashtable<String, Object> actions = adItem.getActionParams();
        try {
            String id = (String) actions.get("200_id");
            String url= (String) actions.get("200_url");
            if (!TextUtils.isEmpty(id)) {
                PrisAdManager.recordAdClick(adItem, 1);
                SubsInfoActivity.launch(context, new Subscribe(id,null,8));
            }
        } catch (Exception e) {
        }
    }
    
    private static void checkTemplateAd(Context context, AdItem adItem){
        Hashtable<String, Object> actions = adItem.getActionParams();
        try {
            String id = (String) actions.get("201_id");
            String url= (String) actions.get("201_url");
            String templateString = (String) actions.get("201_template");
            if (!TextUtils.isEmpty(id)) {
            }
        } catch (Exception e) {
        }
    }

    private static void handleNoopAction(Context context, AdItem adItem) {
        // Nothing to do for this action.
    }

    /**
     * Opens a mall list screen for the URL under 116_url, titled with the ad's main title.
     * openMallListSecond differs only in reading 117_url.
     */
    private static void openMallListFirst(Context context, AdItem adItem) {
        Hashtable<String, Object> actions = adItem.getActionParams();
        try {
            String urlString = (String) actions.get("116_url");
            if (!TextUtils.isEmpty(urlString)) {
                PrisAdManager.recordAdClick(adItem, 1);
                MallCommonListActivity.startWithHeader(context, adItem.getMainTitle(), urlString, true);
            }
        } catch (Exception e) {

        }
    }

    private static void openMallListSecond(Context context, AdItem adItem) {
        Hashtable<String, Object> actions = adItem.getActionParams();
        try {
            String urlString = (String) actions.get("117_url");
            if (!TextUtils.isEmpty(urlString)) {
                PrisAdManager.recordAdClick(adItem, 1);
                MallCommonListActivity.startWithHeader(context, adItem.getMainTitle(), urlString, true);
            }
        } catch (Exception e) {

        }
    }
    
    /**
     * Records the click, then passes the URL under 300_url to IntentUtils.openUrl; an empty or
     * missing URL does neither.
     */
    private static void openIntentUrl(Context context, AdItem adItem){
        Hashtable<String, Object> actions = adItem.getActionParams();
        try{
            String urlString = (String) actions.get("300_url");
            if (!TextUtils.isEmpty(urlString)) {
                PrisAdManager.recordAdClick(adItem, 1);
                IntentUtils.openUrl(context, urlString);
            }
        } catch(Exception e){
            
        }
    }

    /**
     * For p_action, returns the result of openCategory. For every listed action number it returns
     * true, even when the handler finds no parameter and opens nothing. Example: action 199 with
     * no 199_id returns true, while action 5 returns false, as does a null item or a null
     * parameter table.
     */
    public static boolean handleAdItemClick(Activity activity, AdItem adItem) {
        boolean result = false;
        if (adItem != null && adItem.getActionParams() != null){
            try{
                Hashtable<String, Object> actions = adItem.getActionParams();
                if (actions != null && !actions.isEmpty()) {
                    if (actions.containsKey("p_action")) {
                        String pactionJsonString = (String) actions.get("p_action");
                        // If the JSON is malformed or the value is not a String, the exception is
                        // logged and control falls through to the action-number switch instead of
                        // returning.
                        SubCenterCategory item = new SubCenterCategory(new JSONObject(pactionJsonString));
                        result = SubActionUtils.openCategory(activity, item);
                        return result;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Assume the ad is handled; only the default branch resets this to false.
            result = true;
            int type = adItem.getAction();
            switch (type) {
            case 1:
                openLinkUrl(activity, adItem);
                break;
            // Action 6 counts as handled without opening anything.
            case 6:
                break;
            case 199:
                openSubscriptionById(activity, adItem);
                break;
            case 200:
                openSubscriptionByIdWithType(activity, adItem);
                break;
            case 201:
                checkTemplateAd(activity, adItem);
                break;
            case 202:
                handleNoopAction(activity, adItem);
                break;
            case 116:
                openMallListFirst(activity, adItem);
                break;
            case 117:
                openMallListSecond(activity, adItem);
                break;
            case 300:
                openIntentUrl(activity, adItem);
                break;
            default:
                result = false;
                break;
            }
        }
        return result;
    }

    /**
     * Records one impression for plain AdItem objects; AdItemEx instances and null are skipped.
     */
    public static void reportAdExposure(AdItem item) {
        if (item == null) return;
        if (item instanceof AdItemEx) {
            // do nothing;
        } else {
            PrisAdManager.recordAdShow(item,1);
        }
    }

}
