package com.netease.yq.common.adsdk.tools.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.netease.yq.common.adsdk.tools.log.AdLog;

/** Opens an ad's deep link in the app that takes it. */
public class JumpUtil {
    /** False when the link is empty or no installed app takes it. */
    public static boolean openDeeplink(Context context, String deeplink) {
        if (context == null || TextUtils.isEmpty(deeplink)) {
            return false;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(deeplink));
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            if (intent.resolveActivity(context.getPackageManager()) == null) {
                return false;
            }
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            AdLog.error("JumpUtil", "open " + deeplink + ": " + e.getMessage());
            return false;
        }
    }
}
