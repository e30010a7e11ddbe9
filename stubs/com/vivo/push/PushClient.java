// Stand-in for the vivo push SDK client (a device push service): turns push on with a reg id made
// from the request and answers each call, as the service would.
package com.vivo.push;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.vivo.push.model.UPSNotificationMessage;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;
import com.vivo.push.util.VivoPushException;

import java.util.UUID;

public class PushClient {

    private static PushClient instance;
    private final Context context;
    private String regId;

    private PushClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized PushClient getInstance(Context context) {
        if (instance == null) {
            instance = new PushClient(context);
        }
        return instance;
    }

    public boolean isSupport() {
        return true;
    }

    /** Throws when the manifest lacks the app id or key. */
    public void checkManifest() throws VivoPushException {
        Bundle meta = meta();
        if (meta == null || meta.get("com.vivo.push.app_id") == null || meta.get("com.vivo.push.api_key") == null) {
            throw new VivoPushException("com.vivo.push.app_id or com.vivo.push.api_key missing in the manifest");
        }
    }

    public void initialize() {
    }

    public void turnOnPush(IPushActionListener listener) {
        Bundle meta = meta();
        Object appId = meta != null ? meta.get("com.vivo.push.app_id") : null;
        if (appId == null) {
            listener.onStateChanged(1);
            return;
        }
        regId = UUID.nameUUIDFromBytes((appId + "/" + context.getPackageName()).getBytes()).toString();
        listener.onStateChanged(0);
        context.sendBroadcast(new Intent(OpenClientPushMessageReceiver.ACTION).setPackage(context.getPackageName())
                .putExtra("vivo_reg_id", regId));
    }

    public void turnOffPush(IPushActionListener listener) {
        regId = null;
        listener.onStateChanged(0);
    }

    public String getRegId() {
        return regId;
    }

    public void bindAlias(String alias, IPushActionListener listener) {
        listener.onStateChanged(state(alias));
    }

    public void unBindAlias(String alias, IPushActionListener listener) {
        listener.onStateChanged(state(alias));
    }

    public void setTopic(String topic, IPushActionListener listener) {
        listener.onStateChanged(state(topic));
    }

    public void delTopic(String topic, IPushActionListener listener) {
        listener.onStateChanged(state(topic));
    }

    /** The service side: the user tapped this notification. */
    public void click(UPSNotificationMessage message) {
        context.sendBroadcast(new Intent(OpenClientPushMessageReceiver.ACTION).setPackage(context.getPackageName())
                .putExtra("vivo_clicked", message));
    }

    private int state(String value) {
        return regId != null && !TextUtils.isEmpty(value) ? 0 : 1;
    }

    private Bundle meta() {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData;
        } catch (Exception e) {
            return null;
        }
    }
}
