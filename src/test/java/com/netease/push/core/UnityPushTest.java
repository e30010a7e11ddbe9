package com.netease.push.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.netease.push.core.entity.UnityPushCommand;
import com.netease.push.core.entity.UnityPushMsg;
import com.netease.push.core.network.HttpUtils;
import com.netease.push.core.receiver.BaseFilterPushReceiver;
import com.netease.push.oppo.OppoPushAdapter;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * UnityPush over the Xiaomi channel (the one chosen on a phone of no known maker). UnityPush keeps
 * its clients for the process, so the tests run in name order: the first one initialises it.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class UnityPushTest {

    /** The app's receiver, as the app extends it. */
    public static class AppReceiver extends BaseFilterPushReceiver {
        final List<UnityPushCommand> commands = new ArrayList<>();
        final List<UnityPushMsg> messages = new ArrayList<>();

        @Override
        public void onReceiveMessage(Context context, UnityPushMsg message) {
            messages.add(message);
        }

        @Override
        public void onCommandResult(Context context, UnityPushCommand commandResult) {
            commands.add(commandResult);
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final AppReceiver receiver = register();
    private MockWebServer server;

    private AppReceiver register() {
        AppReceiver r = new AppReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(app.getPackageName() + ".ACTION_RECEIVE_COMMAND_RESULT");
        filter.addAction(app.getPackageName() + ".ACTION_RECEIVE_MESSAGE");
        app.registerReceiver(r, filter);
        return r;
    }

    /** The SDK on its own: the app's UnityPushReceiver (its own test is com.netease.pris.push's) would share the duplicate cache. */
    @Before
    public void setUp() {
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            if (w.broadcastReceiver.getClass().getName().equals("com.netease.pris.push.UnityPushReceiver")) {
                app.unregisterReceiver(w.broadcastReceiver);
            }
        }
    }

    @After
    public void tearDown() throws Exception {
        if (server != null) {
            server.shutdown();
        }
    }

    @Test
    public void a_registersOnTheChannelAndReportsItsId() throws Exception {
        server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("{\"resCode\":0,\"data\":{\"id\":42}}"));
        server.start();
        HttpUtils.serverUrl = server.url("/unitypush/sdk/v1.0/").toString();
        UnityPush.setAllPassThroughModeEnabled(false);
        UnityPush.setProduct("pris");
        UnityPush.setDeviceId("device-1");

        UnityPush.init(app);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, receiver.commands.size());
        UnityPushCommand result = receiver.commands.get(0);
        assertEquals(2021, result.getType());
        assertEquals(200, result.getResultCode());
        assertNotNull(result.getToken());

        // the id goes to the push server with the device and product
        RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
        assertNotNull(request);
        assertEquals("/unitypush/sdk/v1.0/device_token", request.getPath());
        String body = request.getBody().readUtf8();
        assertTrue(body, body.contains("pushToken=" + result.getToken()));
        assertTrue(body, body.contains("pushType=3"));
        assertTrue(body, body.contains("product=pris"));
    }

    @Test
    public void b_aMessageFromTheChannelReachesTheAppReceiver() {
        UnityPush.init(app);
        MiPushClient.receive(app, message("m-1", "{\"unityPushId\":\"u-1\",\"topic\":\"books\"}"));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, receiver.messages.size());
        UnityPushMsg msg = receiver.messages.get(0);
        assertEquals("u-1", msg.getUnityPushId());
        assertEquals("books", msg.getTopic());
        assertEquals("{\"unityPushId\":\"u-1\",\"topic\":\"books\"}", msg.getPassThroughMsg());
    }

    @Test
    public void c_aRepeatedMessageIsDroppedWhenFilteringIsOn() {
        UnityPush.init(app);
        UnityPush.setFilterEnabled(true);
        UnityPush.clearMsgCache(app);
        try {
            MiPushClient.receive(app, message("m-2", "{\"unityPushId\":\"u-2\"}"));
            MiPushClient.receive(app, message("m-2", "{\"unityPushId\":\"u-2\"}"));
            MiPushClient.receive(app, message("m-3", "{\"unityPushId\":\"u-3\"}"));
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            UnityPush.setFilterEnabled(false);
        }

        assertEquals(2, receiver.messages.size());
        assertEquals("u-2", receiver.messages.get(0).getUnityPushId());
        assertEquals("u-3", receiver.messages.get(1).getUnityPushId());
    }

    @Test
    public void d_aFailedOppoRegistrationStillComesAsARegisterResult() {
        new OppoPushAdapter(app).onRegister(-1, null);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, receiver.commands.size());
        assertEquals(2021, receiver.commands.get(0).getType());
        assertEquals(400, receiver.commands.get(0).getResultCode());
    }

    private static MiPushMessage message(String id, String content) {
        MiPushMessage message = new MiPushMessage();
        message.setMessageId(id);
        message.setContent(content);
        message.setPassThrough(1);
        return message;
    }
}
