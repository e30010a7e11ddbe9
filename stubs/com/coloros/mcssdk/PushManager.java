// Stand-in for the OPPO push SDK (a device push service): registers with an id made from the
// request and answers each call through the app's PushAdapter, as the service would.
package com.coloros.mcssdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.coloros.mcssdk.callback.PushAdapter;
import com.coloros.mcssdk.mode.SubscribeResult;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class PushManager {

    private static final PushManager INSTANCE = new PushManager();
    private final Handler main = new Handler(Looper.getMainLooper());
    private PushAdapter adapter;
    private String registerId;

    /** isSupportPush */
    public static boolean a(Context context) {
        return true;
    }

    /** getInstance */
    public static PushManager c() {
        return INSTANCE;
    }

    /** register */
    public void a(Context context, String appKey, String appSecret, final PushAdapter callback) {
        adapter = callback;
        final boolean ok = !TextUtils.isEmpty(appKey) && !TextUtils.isEmpty(appSecret);
        registerId = ok ? UUID.nameUUIDFromBytes((appKey + "/" + appSecret + "/" + context.getPackageName()).getBytes()).toString() : null;
        main.post(new Runnable() {
            @Override
            public void run() {
                callback.onRegister(ok ? 0 : -1, registerId);
            }
        });
    }

    /** unRegister */
    public void e() {
        registerId = null;
        if (adapter != null) {
            adapter.onUnRegister(0);
        }
    }

    /** setAliases */
    public void a(List<String> aliases) {
        if (adapter != null) {
            adapter.onSetAliases(code(), results(aliases));
        }
    }

    /** unsetAlias */
    public void b(String alias) {
        if (adapter != null) {
            List<String> one = new ArrayList<>();
            one.add(alias);
            adapter.onUnsetAliases(code(), results(one));
        }
    }

    /** setTags */
    public void c(List<String> tags) {
        if (adapter != null) {
            adapter.onSetTags(code(), results(tags));
        }
    }

    /** unsetTags */
    public void d(List<String> tags) {
        if (adapter != null) {
            adapter.onUnsetTags(code(), results(tags));
        }
    }

    /** pausePush */
    public void f() {
        if (adapter != null) {
            adapter.onGetPushStatus(code(), 1);
        }
    }

    /** resumePush */
    public void g() {
        if (adapter != null) {
            adapter.onGetPushStatus(code(), 0);
        }
    }

    private int code() {
        return registerId != null ? 0 : -2;
    }

    private List<SubscribeResult> results(List<String> names) {
        List<SubscribeResult> list = new ArrayList<>();
        for (String name : names) {
            list.add(new SubscribeResult(name));
        }
        return list;
    }
}
