package com.netease.library.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.netease.pris.atom.SubCenterCategory;
import com.netease.pris.fragments.SubActionUtils;
import com.netease.pris.util.Util;

import java.util.Map;

/**
 * Action urls (scheme://host/v1?type=N&id=..&title=..) from web pages and shares: the type is the
 * action type of a SubCenterCategory, which opens the screen it names.
 */
public class ActionUrlUtil {

    public static boolean isActionType(String actionUrl, int type) {
        return String.valueOf(type).equals(UrlUtil.parse(actionUrl, "&").get("type"));
    }

    public static void handleActionUrl(Context context, String actionUrl) {
        Map<String, String> params = Util.parseQuery(actionUrl.substring(actionUrl.indexOf('?') + 1));
        int type;
        try {
            type = Integer.parseInt(params.get("type"));
        } catch (NumberFormatException e) {
            return;
        }
        SubCenterCategory category = new SubCenterCategory(params.get("title"), params.get("url"), type, params.get("id"), null);
        category.setId(params.get("id"));
        if (context instanceof Activity) {
            SubActionUtils.openCategory((Activity) context, category);
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(actionUrl));
            intent.setPackage(context.getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public static void dispatchAction(Context context, String actionUrl) {
        handleActionUrl(context, actionUrl);
    }
}
