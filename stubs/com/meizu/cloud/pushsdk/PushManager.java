// Stand-in for the Flyme push SDK (a device push service): registers with a push id made from the
// request and answers each call to the app's MzPushMessageReceiver, as the service would.
package com.meizu.cloud.pushsdk;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;
import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus;
import com.meizu.cloud.pushsdk.platform.message.SubTagsStatus;

import java.io.Serializable;
import java.util.UUID;

public class PushManager {

    public static void register(Context context, String appId, String appKey) {
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
            send(context, new RegisterStatus("110000", "appId or appKey empty", null));
            return;
        }
        String pushId = UUID.nameUUIDFromBytes((appId + "/" + appKey + "/" + context.getPackageName()).getBytes()).toString();
        prefs(context).edit().putString("push_id", pushId).commit();
        send(context, new RegisterStatus("200", "", pushId));
    }

    public static String getPushId(Context context) {
        return prefs(context).getString("push_id", null);
    }

    public static void subScribeAlias(Context context, String appId, String appKey, String pushId, String alias) {
        send(context, new SubAliasStatus(pushId != null ? "200" : "110002", "", pushId != null ? alias : ""));
    }

    public static void unSubScribeAlias(Context context, String appId, String appKey, String pushId, String alias) {
        send(context, new SubAliasStatus(pushId != null ? "200" : "110002", "", ""));
    }

    public static void subScribeTags(Context context, String appId, String appKey, String pushId, String tags) {
        send(context, new SubTagsStatus(pushId != null ? "200" : "110002", "", tags));
    }

    public static void unSubScribeTags(Context context, String appId, String appKey, String pushId, String tags) {
        send(context, new SubTagsStatus(pushId != null ? "200" : "110002", "", ""));
    }

    /** The service side: the user tapped a notification that carried these fields. */
    public static void click(Context context, String title, String content, String selfDefineContent) {
        context.sendBroadcast(new Intent(MzPushMessageReceiver.ACTION).setPackage(context.getPackageName())
                .putExtra("mz_title", title).putExtra("mz_content", content).putExtra("mz_clicked", selfDefineContent));
    }

    private static void send(Context context, Serializable status) {
        context.sendBroadcast(new Intent(MzPushMessageReceiver.ACTION).setPackage(context.getPackageName())
                .putExtra("mz_status", status));
    }

    private static android.content.SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("mz_push_standin", Context.MODE_PRIVATE);
    }
}
