package com.netease.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;

import com.huawei.android.hms.agent.HMSAgent;
import com.meizu.cloud.pushsdk.PushManager;
import com.netease.push.core.cache.UnityPushCache;
import com.netease.push.core.entity.UnityPushCommand;
import com.netease.push.core.entity.UnityPushMsg;
import com.netease.push.core.receiver.BaseFilterPushReceiver;
import com.netease.push.oppo.OppoPushClient;
import com.netease.push.vivo.VivoPushClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Each vendor channel: its service stand-in answers, the channel's receiver or adapter turns the
 * answer into a UnityPush event, and the app's receiver gets it.
 */
@RunWith(RobolectricTestRunner.class)
public class VendorChannelsTest {

    public static class AppReceiver extends BaseFilterPushReceiver {
        final List<UnityPushCommand> commands = new ArrayList<>();
        final List<UnityPushMsg> notifications = new ArrayList<>();
        final List<UnityPushMsg> clicks = new ArrayList<>();

        @Override
        public void onReceiveMessage(Context context, UnityPushMsg message) {
        }

        @Override
        public void onCommandResult(Context context, UnityPushCommand commandResult) {
            commands.add(commandResult);
        }

        @Override
        public void onReceiveNotification(Context context, UnityPushMsg msg) {
            notifications.add(msg);
        }

        @Override
        public void onReceiveNotificationClick(Context context, UnityPushMsg msg) {
            clicks.add(msg);
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final AppReceiver receiver = new AppReceiver();

    {
        IntentFilter filter = new IntentFilter();
        for (String action : new String[]{"COMMAND_RESULT", "NOTIFICATION", "NOTIFICATION_CLICK"}) {
            filter.addAction(app.getPackageName() + ".ACTION_RECEIVE_" + action);
        }
        app.registerReceiver(receiver, filter);
    }

    @Test
    public void meizuRegistersAndHandsOnANotificationClick() {
        PushManager.register(app, "mz-id", "mz-key");
        PushManager.click(app, "New chapter", "Chapter 9 is out",
                "{\"click\":\"{\\\"unityPushId\\\":\\\"u-5\\\",\\\"bookId\\\":\\\"b-1\\\"}\",\"content\":\"{\\\"topic\\\":\\\"books\\\"}\"}");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, receiver.commands.size());
        assertEquals(2021, receiver.commands.get(0).getType());
        assertEquals(PushManager.getPushId(app), receiver.commands.get(0).getToken());
        assertEquals(1, receiver.clicks.size());
        UnityPushMsg click = receiver.clicks.get(0);
        assertEquals("u-5", click.getUnityPushId());
        assertEquals("b-1", click.getExtMap().get("bookId"));
        assertEquals("books", click.getTopic());
        assertEquals(6, click.getServerType());
    }

    @Test
    public void vivoTurnsPushOnAndKeepsItsRegId() {
        new VivoPushClient().initContext(app);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, receiver.commands.size());
        assertEquals(200, receiver.commands.get(0).getResultCode());
        assertNotNull(UnityPushCache.getString(app, VivoPushClient.class.getName()));
    }

    @Test
    public void oppoRegistersThroughItsAdapter() {
        new OppoPushClient().initContext(app);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, receiver.commands.size());
        assertEquals(2021, receiver.commands.get(0).getType());
        assertEquals(200, receiver.commands.get(0).getResultCode());
        assertEquals(UnityPushCache.getString(app, OppoPushClient.class.getName()), receiver.commands.get(0).getToken());
    }

    @Test
    public void huaweiHandsOnAPassThroughMessageAsANotification() throws Exception {
        HMSAgent.deliver(app, "{\"content\":\"{\\\"unityPushId\\\":\\\"u-7\\\",\\\"topic\\\":\\\"news\\\"}\"}".getBytes("UTF-8"),
                null, new Bundle());
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, receiver.notifications.size());
        assertEquals("u-7", receiver.notifications.get(0).getUnityPushId());
        assertEquals("news", receiver.notifications.get(0).getTopic());
    }
}
