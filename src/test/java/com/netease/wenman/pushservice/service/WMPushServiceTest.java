package com.netease.wenman.pushservice.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.netease.push.core.entity.UnityPushCommand;
import com.netease.push.core.entity.UnityPushMsg;
import com.netease.push.core.receiver.BaseFilterPushReceiver;
import com.netease.push.wenman.WenmanPushReceiver;
import com.netease.wenman.pushservice.IPushService;
import com.netease.wenman.pushservice.core.WMPushConfig;
import com.netease.wenman.pushservice.core.WMPushConstant;
import com.netease.wenman.pushservice.db.message.id.MessageIdBean;
import com.netease.wenman.pushservice.db.message.id.MessageIdDaoImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/**
 * The Wenman push service against a STOMP-over-WebSocket server on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class WMPushServiceTest {

    static class AppReceiver extends BaseFilterPushReceiver {
        final List<UnityPushMsg> notifications = new ArrayList<>();
        final List<UnityPushCommand> commands = new ArrayList<>();

        @Override
        public void onReceiveNotification(Context context, UnityPushMsg msg) {
            notifications.add(msg);
        }

        @Override
        public void onReceiveMessage(Context context, UnityPushMsg message) {
        }

        @Override
        public void onCommandResult(Context context, UnityPushCommand commandResult) {
            commands.add(commandResult);
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void subscribesStoresAMessageOnceAcknowledgesItAndHandsItToTheApp() throws Exception {
        final BlockingQueue<String> frames = new LinkedBlockingQueue<>();
        final WebSocket[] serverSide = new WebSocket[1];
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                serverSide[0] = webSocket;
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                webSocket.close(1000, null);
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                frames.add(text);
                if (text.startsWith("CONNECT\n")) {
                    webSocket.send("CONNECTED\nversion:1.2\nheart-beat:10000,10000\n\n\0");
                }
            }
        }));
        server.start();
        WMPushConfig.INSTANCE.setServerUrl(server.url("/push/ws").toString());
        AppReceiver appReceiver = new AppReceiver();
        IntentFilter filter = new IntentFilter(app.getPackageName() + ".ACTION_RECEIVE_NOTIFICATION");
        filter.addAction(app.getPackageName() + ".ACTION_RECEIVE_COMMAND_RESULT");
        app.registerReceiver(appReceiver, filter);

        Intent start = new Intent(app, WMPushService.class);
        ServiceController<WMPushService> controller = Robolectric.buildService(WMPushService.class, start).create().startCommand(0, 1);
        try {
            IPushService service = IPushService.Stub.asInterface(controller.get().onBind(start));
            service.bindTagWithValue("pris", app.getPackageName(), "device-1");

            String connect = next(frames, "CONNECT\n");
            assertTrue(connect, connect.contains("heart-beat:10000,10000"));
            String subscribe = next(frames, "SUBSCRIBE\n");
            assertTrue(subscribe, subscribe.contains("destination:/topic/pris"));
            // the client adds its listener for the topic right after sending SUBSCRIBE
            Thread.sleep(500);

            String message = "MESSAGE\ndestination:/topic/pris\nmessage-id:m-1\npush-id:p-1\n\n{\"unityPushId\":\"u-9\"}\0";
            serverSide[0].send(message);
            serverSide[0].send(message);
            String ack = next(frames, "ACK\n");
            assertTrue(ack, ack.contains("message-id:m-1") && ack.contains("push-id:p-1"));
            next(frames, "ACK\n");

            List<MessageIdBean> stored = new MessageIdDaoImpl(app).findAll();
            assertEquals(1, stored.size());
            assertEquals("p-1", stored.get(0).getPushId());

            deliver();
            assertEquals(1, appReceiver.notifications.size());
            assertEquals("u-9", appReceiver.notifications.get(0).getUnityPushId());
            assertEquals(1, appReceiver.commands.size());
            assertEquals(2021, appReceiver.commands.get(0).getType());
            assertEquals(200, appReceiver.commands.get(0).getResultCode());

            // a push id holding colons is kept and acknowledged whole, a body of two lines read whole
            serverSide[0].send("MESSAGE\ndestination:/topic/pris\nmessage-id:m-2\npush-id:pe:2024:7\n\n{\"unityPushId\":\n\"u-10\"}\0");
            ack = next(frames, "ACK\n");
            assertTrue(ack, ack.contains("push-id:pe:2024:7"));
            assertEquals("pe:2024:7", new MessageIdDaoImpl(app).findAll().get(1).getPushId());

            // set and remove a user id, then unregister: each result reaches the app under its type
            service.bindTag("pris", "reader-7");
            next(frames, "SUBSCRIBE\n");
            service.unbindTag("pris", "reader-7");
            next(frames, "UNSUBSCRIBE\n");
            service.setAlias("pris");
            next(frames, "UNSUBSCRIBE\n");
            Thread.sleep(500);
            deliver();
            assertEquals("u-10", appReceiver.notifications.get(1).getUnityPushId());
            List<Integer> types = new ArrayList<>();
            for (UnityPushCommand command : appReceiver.commands) {
                types.add(command.getType());
            }
            assertTrue(types.toString(), types.contains(2027) && types.contains(2028) && types.contains(2022) && !types.contains(0));
        } finally {
            controller.destroy();
            serverSide[0].close(1000, null);
            shadowOf(Looper.getMainLooper()).idle();
            WMPushConfig.INSTANCE.setServerUrl(null);
            server.shutdown();
        }
    }

    @Test
    public void aMessageWhoseHandlerCouldNotStartDoesNotHoldBackTheNextOne() {
        AppReceiver appReceiver = new AppReceiver();
        app.registerReceiver(appReceiver, new IntentFilter(app.getPackageName() + ".ACTION_RECEIVE_NOTIFICATION"));
        // the platform refuses a service start from an app in the background
        Context background = new ContextWrapper(app) {
            @Override
            public ComponentName startService(Intent service) {
                throw new IllegalStateException("Not allowed to start service " + service + ": app is in background");
            }
        };
        WenmanPushReceiver receiver = new WenmanPushReceiver();
        receiver.onReceive(background, pushed("m-1", "{\"unityPushId\":\"u-1\"}"));
        receiver.onReceive(app, pushed("m-2", "{\"unityPushId\":\"u-2\"}"));

        deliver();
        assertEquals(1, appReceiver.notifications.size());
        assertEquals("u-2", appReceiver.notifications.get(0).getUnityPushId());
    }

    /** The broadcast that the push service sends for a message, as NotifyManager builds it. */
    private Intent pushed(String messageId, String content) {
        return new Intent("netease.wenman.socket.RECEIVE_MESSAGE").setPackage(app.getPackageName())
                .putExtra(WMPushConstant.keyBroadcastType, 2)
                .putExtra(WMPushConstant.keyMessageContent, content)
                .putExtra(WMPushConstant.keyMessageId, messageId);
    }

    /** The app's receiver queues each broadcast for MessageHandlerService, which hands it on. */
    private void deliver() {
        shadowOf(Looper.getMainLooper()).idle();
        MessageHandlerService handler = Robolectric.buildService(MessageHandlerService.class).create().get();
        while (shadowOf(app).getNextStartedService() != null) {
            handler.onHandleIntent(new Intent());
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next frame the server got that starts with the command, waiting up to 10 s. */
    private static String next(BlockingQueue<String> frames, String command) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            String frame = frames.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
            if (frame != null && frame.startsWith(command)) {
                return frame;
            }
        }
        throw new AssertionError("no " + command.trim() + " frame");
    }
}
