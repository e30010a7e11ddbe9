// Stand-in for the HMS agent (a device push service): connects, makes a token from the request
// and hands tokens and messages to the app's PushReceiver, as the service would.
package com.huawei.android.hms.agent;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.huawei.android.hms.agent.common.handler.CheckUpdateHandler;
import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.huawei.android.hms.agent.hwid.handler.SignInHandler;
import com.huawei.android.hms.agent.push.handler.GetTokenHandler;
import com.huawei.hms.support.api.push.PushReceiver;

import java.util.UUID;

public class HMSAgent {

    private static Application app;

    public static boolean init(Application application) {
        app = application;
        return true;
    }

    public static boolean init(Application application, Activity activity) {
        return init(application);
    }

    /** No update service here: answers "no update needed" (0) once connected, else the not-connected code. */
    public static void checkUpdate(Activity activity, CheckUpdateHandler handler) {
        handler.onResult(app != null ? 0 : 907135000);
    }

    public static void destroy() {
        app = null;
    }

    public static void connect(Activity activity, ConnectHandler handler) {
        handler.onConnect(app != null ? 0 : 907135000);
    }

    /**
     * The service side: hands a pass-through message (or, with event set, a notification event)
     * to the app's receiver.
     */
    public static void deliver(Context context, byte[] msg, String event, Bundle extras) {
        Intent intent = new Intent(PushReceiver.ACTION).setPackage(context.getPackageName());
        if (event != null) {
            intent.putExtra("hms_event", event);
        } else {
            intent.putExtra("hms_msg", msg);
        }
        intent.putExtra("hms_extras", extras);
        context.sendBroadcast(intent);
    }

    /** Account sign-in: there is no account service here, so it never signs in by itself. */
    public static class Hwid {

        public static void signIn(boolean forceLogin, SignInHandler handler) {
            handler.onResult(2001, null);
        }
    }

    public static class Push {

        public static void getToken(GetTokenHandler handler) {
            if (app == null) {
                handler.onResult(-1);
                return;
            }
            handler.onResult(0);
            String token = UUID.nameUUIDFromBytes(("hms/" + app.getPackageName()).getBytes()).toString();
            Bundle extras = new Bundle();
            extras.putString("belongId", "1");
            Intent intent = new Intent(PushReceiver.ACTION).setPackage(app.getPackageName());
            intent.putExtra("hms_token", token);
            intent.putExtra("hms_extras", extras);
            app.sendBroadcast(intent);
        }
    }
}
