/* Stand-in for the QQ open SDK (outside code, not served): only what the app calls. */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Sign-in and share go through the QQ app. Without it installed every call answers the listener
 * with an error; the session is never valid.
 */
public class Tencent {
    private static final String QQ_PACKAGE = "com.tencent.mobileqq";
    private final String appId;
    private final Context context;

    private Tencent(String appId, Context context) {
        this.appId = appId;
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId, context);
    }

    public String getAppId() {
        return appId;
    }

    public boolean isSessionValid() {
        return false;
    }

    private boolean qqInstalled() {
        try {
            context.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private int send(IUiListener listener) {
        if (listener != null) {
            listener.onError(new UiError(qqInstalled() ? -6 : -4, "QQ is not available", null));
        }
        return -1;
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        return send(listener);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        send(listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        send(listener);
    }

    /** A result from the QQ app's screen: its answer string, or a cancel. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (listener == null || (requestCode != 11101 && requestCode != 10103 && requestCode != 10104)) {
            return false;
        }
        if (resultCode != Activity.RESULT_OK || data == null) {
            listener.onCancel();
        } else {
            try {
                listener.onComplete(new org.json.JSONObject(data.getStringExtra("key_response")));
            } catch (Exception e) {
                listener.onError(new UiError(-4, "bad response", String.valueOf(e)));
            }
        }
        return true;
    }
}
