/*
 * Acts as one composite push client that picks, loads and drives the concrete push clients for
 * this device. initContext chooses clients by a pass-through config flag first and then by device
 * ROM checks, records the push type and server push type in PushConfig, initializes each chosen
 * client, starts message-tracker upload and registers activity lifecycle callbacks. Every other
 * IPushClient call fans out to the loaded clients in list order, some only to clients reporting
 * support for that feature, and account binding also sends a server request. Calls made before
 * initContext loads a client reach no client. Static post helpers run work on the main thread.
 */
package com.netease.push.core.base;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.netease.push.core.PushConfig;
import com.netease.push.core.entity.UnityPushMsg;
import com.netease.push.core.log.UnityLog;
import com.netease.push.core.network.BindUserRequest;
import com.netease.push.core.network.HttpUtils;
import com.netease.push.core.network.UnbindUserRequest;
import com.netease.push.core.tracker.MessageTracker;
import com.netease.push.core.utils.RomUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UnityPushContext extends AbsPushClient {

    private static final String TAG = "UnityPushContext";

    /**
     * Single process-wide instance; getInstance and the static post helpers all use it, so the
     * client list and handler are shared.
     */
    private static final UnityPushContext INSTANCE = new UnityPushContext();

    /**
     * Filled only by initContext through addPushClientByClass; every fan-out method walks it in
     * insertion order.
     */
    private List<IPushClient> clients = new ArrayList<>();
    private LifecycleListener lifecycleListener;
    /**
     * Static so getApplication works without the instance; overwritten on every initContext call,
     * including ones that return early.
     */
    private static Application app;

    /**
     * Bound to the main looper, so runnables from post and postDelayed run on the UI thread
     * whatever thread queues them.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public static UnityPushContext getInstance() {
        return INSTANCE;
    }

    public static Application getApplication() {
        return app;
    }

    @Override
    public void initContext(Application app) {
        // Stored before the early-return check so getApplication reflects the latest app even on a
        // repeated call.
        UnityPushContext.app = app;
        // A non-empty list means an earlier call already chose and initialized clients, so
        // returning avoids duplicates and double init. If an earlier call loaded no client at all,
        // the whole selection runs again.
        if (clients.size() > 0) {
            UnityLog.logInfo(TAG, "already init: " + clients.size());
            return;
        }

        // Branch order decides the setup: the pass-through flag overrides every ROM check, only
        // the first matching ROM check applies, and a device matching none falls through to the
        // last branch.
        if (PushConfig.isAllPassThroughModeEnabled()) {
            UnityLog.logInfo(TAG, "add all Xiaomi, Hangzhou sdk");
            addPushClientByClass("com.netease.push.xiaomi.XiaomiPushClient");
            addPushClientByClass("com.netease.push.hz.HzPushClient");
            // Push type and server push type are written even when a named class fails to load,
            // because addPushClientByClass drops such a client without error.
            PushConfig.setPushType(PushConfig.PushType.COMMON);
            PushConfig.setServerPushType(-1);
        } else if (RomUtils.isXiaomi()) {
            UnityLog.logInfo(TAG, "add Xiaomi sdk only");
            addPushClientByClass("com.netease.push.xiaomi.XiaomiPushClient");
            // With aux mode off this branch sets no server push type, so PushConfig keeps whatever
            // value it held before.
            PushConfig.setPushType(PushConfig.PushType.FACTORY);
            if (PushConfig.isWenmanPushAuxMode()) {
                addPushClientByClass("com.netease.push.wenman.WenmanPushClient");
                PushConfig.setPushType(PushConfig.PushType.MIXED);
                PushConfig.setServerPushType(1);
            }
        } else if (RomUtils.isOppo()) {
            UnityLog.logInfo(TAG, "add Oppo sdk only");
            addPushClientByClass("com.netease.push.oppo.OppoPushClient");
            addPushClientByClass("com.netease.push.wenman.WenmanPushClient");
            PushConfig.setPushType(PushConfig.PushType.MIXED);
            PushConfig.setServerPushType(4);
        } else if (RomUtils.isHuawei()) {
            UnityLog.logInfo(TAG, "add Huawei sdk only");
            addPushClientByClass("com.netease.push.huawei.HuaweiPushClient");
            PushConfig.setPushType(PushConfig.PushType.FACTORY);
            PushConfig.setServerPushType(2);
            // Aux mode adds a second client and switches to MIXED; the server code stays the same
            // as just set above.
            if (PushConfig.isWenmanPushAuxMode()) {
                addPushClientByClass("com.netease.push.wenman.WenmanPushClient");
                PushConfig.setPushType(PushConfig.PushType.MIXED);
                PushConfig.setServerPushType(2);
            }
        } else if (RomUtils.isMeizu()) {
            UnityLog.logInfo(TAG, "add Meizu sdk only");
            addPushClientByClass("com.netease.push.meizu.MeizuPushClient");
            addPushClientByClass("com.netease.push.wenman.WenmanPushClient");
            PushConfig.setPushType(PushConfig.PushType.MIXED);
            PushConfig.setServerPushType(6);
        } else if (RomUtils.isVivo()) {
            addPushClientByClass("com.netease.push.vivo.VivoPushClient");
            addPushClientByClass("com.netease.push.wenman.WenmanPushClient");
            PushConfig.setPushType(PushConfig.PushType.MIXED);
            PushConfig.setServerPushType(8);
        } else {
            UnityLog.logInfo(TAG, "add xiaomi sdk to replace hz");
            addPushClientByClass("com.netease.push.xiaomi.XiaomiPushClient");
            PushConfig.setPushType(PushConfig.PushType.COMMON);
            PushConfig.setServerPushType(3);
        }

        // Clients are initialized only after selection is complete, each with the stored static
        // app.
        for (IPushClient client : clients) {
            UnityLog.logInfo(TAG, "initContext: " + client.getClass().getSimpleName());
            client.initContext(UnityPushContext.app);
        }
        // Called with the app first so that the instance exists before getExistingInstance is used
        // on the next line.
        MessageTracker.getInstance(app);
        // 尝试上传message data
        MessageTracker.getExistingInstance().requestUpload();
        // The callbacks are registered only once, even when init runs again with an empty list.
        if (lifecycleListener == null) {
            lifecycleListener = new LifecycleListener();
            app.registerActivityLifecycleCallbacks(lifecycleListener);
        }

        // Refreshed only on a full init; the early-return path leaves the previous value in place.
        HttpUtils.useIpAddress = PushConfig.isDebug();
    }

    @Override
    public void destroyContext(Application app) {
        // The list is not cleared here, so a later initContext still sees clients and returns
        // early without re-initializing them.
        for (IPushClient client : clients) {
            UnityLog.logInfo(TAG, "destroyContext: " + client.getClass().getSimpleName());
            client.destroyContext(app);
        }
    }

    /**
     * An empty class name is logged and ignored.
     */
    private void addPushClientByClass(String className) {
        if (TextUtils.isEmpty(className)) {
            UnityLog.logError(TAG, "addPushClientByClass null");
            return;
        }
        IPushClient client = ClientsFactory.createClient(className);
        // A null result or a client whose isSupportRegister is false is dropped silently, so the
        // list holds only clients able to register.
        if (client != null && client.isSupportRegister()) {
            clients.add(client);
        }
    }

    @Override
    public void register() {
        UnityLog.logInfo(TAG, "register clients: " + clients.size());
        for (IPushClient client : clients) {
            UnityLog.logInfo(TAG, "call register: " + client.getClass().getSimpleName());
            client.register();
        }
    }

    @Override
    public void unRegister() {
        UnityLog.logInfo(TAG, "unRegister clients: " + clients.size());
        for (IPushClient client : clients) {
            UnityLog.logInfo(TAG, "call unRegister: " + client.getClass().getSimpleName());
            client.unRegister();
        }
    }

    @Override
    public void bindAlias(String account) {
        UnityLog.logInfo(TAG, "bindAlias clients: " + clients.size());
        // The server bind request below is sent after all clients, even when the list is empty.
        for (IPushClient client : clients) {
            UnityLog.logInfo(TAG, "call bindAias: " + client.getClass().getSimpleName());
            client.bindAlias(account);
        }
        //添加绑定请求
        BindUserRequest.bindUser(account);
    }

    @Override
    public void unBindAlias(String account) {
        UnityLog.logInfo(TAG, "unBindAliasclients: " + clients.size());
        // Unlike unsetUserAccount, no unbind request is sent to the server here.
        for (IPushClient client : clients) {
            UnityLog.logInfo(TAG, "call unBindAlias: " + client.getClass().getSimpleName());
            client.unBindAlias(account);
        }
    }

    @Override
    public void setUserAccount(String account) {
        // Same client fan-out and server bind request as bindAlias.
        for (IPushClient client : clients) {
            UnityLog.logInfo(TAG, "call setUserAccount: " + client.getClass().getSimpleName());
            client.setUserAccount(account);
        }
        //添加绑定请求
        BindUserRequest.bindUser(account);
    }

    @Override
    public void unsetUserAccount(String account) {
        UnityLog.logInfo(TAG, "unsetUserAccount clients: " + clients.size());
        for (IPushClient client : clients) {
            UnityLog.logInfo(TAG, "call unsetUserAccount: " + client.getClass().getSimpleName());
            client.unsetUserAccount(account);
        }
        // The server unbind follows the client calls, and runs even with no clients loaded.
        UnbindUserRequest.unbindUser(account);
    }

    @Override
    public void addTag(String tag) {
        UnityLog.logInfo(TAG, "addTag clients: " + clients.size());
        for (IPushClient client : clients) {
            UnityLog.logInfo(TAG, "call addTag: " + client.getClass().getSimpleName());
            client.addTag(tag);

        }
    }

    @Override
    public void deleteTag(String tag) {
        UnityLog.logInfo(TAG, "deleteTag clients: " + clients.size());
        for (IPushClient client : clients) {
            UnityLog.logInfo(TAG, "call deleteTag: " + client.getClass().getSimpleName());
            client.deleteTag(tag);
        }
    }

    @Override
    public void setPushParamGetter(BasePushParamGetter getter) {
        UnityLog.logInfo(TAG, "setPushParamGetter clients: " + clients.size());
        for (IPushClient client : clients) {
            // Clients that do not support push params are skipped and never receive the getter.
            if(client.isSupportPushParams()) {
                UnityLog.logInfo(TAG, "call setPushParamGetter: " + client.getClass().getSimpleName());
                client.setPushParamGetter(getter);
            }
        }
    }

    @Override
    public BasePushParamGetter getPushParamGetter() {
        UnityLog.logInfo(TAG, "getPushParamGetter clients: " + clients.size());
        // Returns the getter of the first supporting client in list order, or null when none
        // supports it or none is loaded.
        for (IPushClient client : clients) {
            if(client.isSupportPushParams()) {
                UnityLog.logInfo(TAG, "call getPushParamGetter: " + client.getClass().getSimpleName());
                return client.getPushParamGetter();
            }
        }
        return null;
    }

    @Override
    public void reportInfo(Map<String, String> infoMap) {
        UnityLog.logInfo(TAG, "reportInfo clients: " + clients.size());
        for (IPushClient client : clients) {
            // Only clients reporting support for info reports receive the map.
            if (client.isSupportReportInfo()) {
                UnityLog.logInfo(TAG, "call reportInfo: " + client.getClass().getSimpleName());
                client.reportInfo(infoMap);
            }
        }
    }

    @Override
    public void handleAppStart() {
        UnityLog.logInfo(TAG, "onAppStart clients: " + clients.size());
        for (IPushClient client : clients) {
            // Each client decides through shouldHandleAppStart whether it takes part.
            if (client.shouldHandleAppStart()) {
                UnityLog.logInfo(TAG, "onAppStart: " + client.getClass().getSimpleName());
                client.handleAppStart();
            }
        }
    }

    @Override
    public void startPushService() {
        UnityLog.logInfo(TAG, "startPushService clients: " + clients.size());
        for (IPushClient client : clients) {
            client.startPushService();
        }
    }

    @Override
    public void removeCallback() {
        UnityLog.logInfo(TAG, "removeCallback");
        for (IPushClient client : clients) {
            client.removeCallback();
        }
    }

    @Override
    public void trackMsgClicked(Context context, UnityPushMsg pushMsg) {
        // No support check here: every loaded client receives the click.
        for(IPushClient client : clients){
            client.trackMsgClicked(context, pushMsg);
        }
    }

    @Override
    public void flushLog() {
        for(IPushClient client : clients){
            client.flushLog();
        }
    }

    public boolean hasHzPushClient() {
        for (IPushClient client : clients) {
            // Matches on the simple name only, so a class with that name in any package counts.
            if (client.getClass().getSimpleName().equals("HzPushClient")) {
                return true;
            }
        }
        return false;
    }

    public IPushClient findPushClient(String clientClassName) {
        IPushClient resultClient = null;
        for (IPushClient client : clients) {
            // Compares the fully qualified name ignoring case; returns the first match, or null if
            // none.
            if (client.getClass().getName().equalsIgnoreCase(clientClassName)) {
                resultClient = client;
                break;
            }
        }
        return resultClient;
    }

    public static void postDelayed(Runnable runnable) {
        // Fixed 2000 ms delay on the main thread.
        INSTANCE.mainHandler.postDelayed(runnable, 2000L);
    }

    public static void post(Runnable runnable) {
        INSTANCE.mainHandler.post(runnable);
    }
}
