// Stand-in for the MiPush SDK client (a device push service): registers with an id made from the
// request and answers each call to the app's PushMessageReceiver, as the service would.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class MiPushClient {

    private static String regId;
    private static boolean pushEnabled = true;
    private static final Set<String> aliases = new LinkedHashSet<String>();
    private static final Set<String> accounts = new LinkedHashSet<String>();
    private static final Set<String> topics = new LinkedHashSet<String>();

    /** registerPush */
    public static void a(Context context, String appId, String appKey) {
        regId = UUID.nameUUIDFromBytes((appId + "/" + appKey + "/" + context.getPackageName()).getBytes()).toString();
        Logger.log("register " + regId);
        send(context, "register", new MiPushCommandMessage("register", Collections.singletonList(regId), 0, null));
    }

    /** unregisterPush */
    public static void g(Context context) {
        regId = null;
        send(context, "command", new MiPushCommandMessage("unregister", Collections.<String>emptyList(), 0, null));
    }

    /** setAlias */
    public static void b(Context context, String alias, String category) {
        command(context, "set-alias", aliases, alias);
    }

    /** unsetAlias */
    public static void c(Context context, String alias, String category) {
        command(context, "unset-alias", aliases, alias);
    }

    /** setUserAccount */
    public static void d(Context context, String account, String category) {
        command(context, "set-account", accounts, account);
    }

    /** unsetUserAccount */
    public static void e(Context context, String account, String category) {
        command(context, "unset-account", accounts, account);
    }

    /** subscribe */
    public static void f(Context context, String topic, String category) {
        command(context, "subscribe-topic", topics, topic);
    }

    /** unsubscribe */
    public static void g(Context context, String topic, String category) {
        command(context, "unsubscibe-topic", topics, topic);
    }

    /** reportMessageClicked */
    public static void a(Context context, MiPushMessage message) {
        Logger.log("clicked " + message.getMessageId());
    }

    /** enablePush */
    public static void i(Context context) {
        pushEnabled = true;
    }

    /** disablePush */
    public static void h(Context context) {
        pushEnabled = false;
    }

    /**
     * The service side: hands a message that arrived for this app to its receiver, as a
     * pass-through message (passThrough 1) or a shown notification.
     */
    public static void receive(Context context, MiPushMessage message) {
        if (pushEnabled && regId != null) {
            send(context, message.getPassThrough() == 1 ? "passthrough" : "arrived", message);
        }
    }

    /** The service side: the user tapped the notification of this message. */
    public static void click(Context context, MiPushMessage message) {
        send(context, "clicked", message);
    }

    /** getAllAlias */
    public static List<String> getAllAlias(Context context) {
        return new ArrayList<String>(aliases);
    }

    /** getAllTopic */
    public static List<String> getAllTopic(Context context) {
        return new ArrayList<String>(topics);
    }

    /** getAllUserAccount */
    public static List<String> getAllUserAccount(Context context) {
        return new ArrayList<String>(accounts);
    }

    private static void command(Context context, String command, Set<String> set, String argument) {
        boolean ok = regId != null && !TextUtils.isEmpty(argument);
        if (ok) {
            if (command.startsWith("set") || command.startsWith("subscribe")) {
                set.add(argument);
            } else {
                set.remove(argument);
            }
        }
        send(context, "command", new MiPushCommandMessage(command, Arrays.asList(argument), ok ? 0 : 1,
                ok ? null : (regId == null ? "not registered" : "empty argument")));
    }

    private static void send(Context context, String kind, Serializable payload) {
        Intent intent = new Intent(PushMessageReceiver.ACTION);
        intent.setPackage(context.getPackageName());
        intent.putExtra(PushMessageReceiver.KIND, kind);
        intent.putExtra(PushMessageReceiver.MESSAGE, payload);
        context.sendBroadcast(intent);
    }
}
