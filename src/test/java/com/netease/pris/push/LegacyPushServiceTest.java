package com.netease.pris.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.netease.library.util.NotificationHelper;
import com.netease.pris.push.im.LinkFrame;
import com.netease.pris.push.im.Packet;
import com.netease.pris.push.im.Property;
import com.netease.pris.util.PhoneUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.DataInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import host.Screen;
import host.StandInRule;
import server.StandInServer;

/**
 * Push job 15: the legacy push service, started through its binder, gets its link server from the push host,
 * signs in over the IM socket (the device's name for a guest) and polls; the messages the link server answers
 * reach every registered IPushCallBack. A loopback socket here plays the link server (no encryption offered).
 */
@RunWith(RobolectricTestRunner.class)
public class LegacyPushServiceTest {
    private final StandInServer server = new StandInServer();
    @Rule public final StandInRule standIn = new StandInRule(server);

    @Test
    public void polledMessageReachesTheCallback() throws Exception {
        try (ServerSocket link = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            server.catalogue().addLinkServer("127.0.0.1#" + link.getLocalPort());
            List<String> got = Collections.synchronizedList(new ArrayList<String>());
            IPushService push = (IPushService) Robolectric.buildService(PushManagerService.class).create().get()
                    .onBind(new Intent()); // in the app's own process the binder is the service's stub
            push.registerCallback(new IPushCallBack.Stub() {
                public void onMessage(int channel, int service, int type, String body) {
                    got.add(service + " " + body);
                }

                public void onError(int channel, int service, int type, String body) {
                }

                public android.os.IBinder asBinder() {
                    return this;
                }
            });
            push.start();
            link.setSoTimeout(20_000);
            Socket app = link.accept();
            app.setSoTimeout(20_000);
            String message = "{\"msgId\":\"7001\",\"feature\":\"message\",\"msg\":\"新章节\"}";
            String signIn = null;
            List<String> asked = new ArrayList<String>();
            while (!asked.contains("100/6")) { // the sign-in steps, then the poll
                Packet in = read(app.getInputStream());
                LinkFrame f = in.getFrame();
                asked.add(f.sid + "/" + f.cid);
                if (f.sid == 1 && f.cid == 1) {
                    signIn = in.readString();
                }
                Packet out = Packet.create();
                LinkFrame answer = LinkFrame.create(f.sid, f.cid, f.serial);
                answer.result = 201; // the link server offers no key: the session stays plain
                out.writeFrame(answer);
                if (f.sid == 100 && f.cid == 6) { // the poll's answer: one message
                    Property p = new Property();
                    p.putString(3, message);
                    out.writeInt(1);
                    out.writeString("m");
                    out.writeProperty(p);
                }
                byte[] bytes = out.getStream().toByteArray(); // its length first, as IMSocket writes it
                ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).putInt(0, out.getLength());
                app.getOutputStream().write(bytes, 0, out.getLength());
            }
            assertEquals("[1/1, 2/1, 2/2, 100/9, 100/6]", asked.toString());
            assertEquals(PhoneUtil.getDeviceId2(RuntimeEnvironment.getApplication()) + "1", signIn);
            assertTrue(Screen.waitFor(() -> got.contains("2 " + message)));
            push.stop();
        }
    }

    @Test
    public void foregroundNotificationHasTheDefaultChannel() {
        PushManagerService service = Robolectric.buildService(PushManagerService.class).create().get();
        assertEquals(NotificationHelper.getDefaultChannelId(),
                shadowOf(service).getLastForegroundNotification().getChannelId());
        service.onBind(new Intent());
        assertEquals(NotificationHelper.getDefaultChannelId(),
                shadowOf(service).getLastForegroundNotification().getChannelId());
    }

    private static Packet read(InputStream in) throws Exception {
        DataInputStream frames = new DataInputStream(in);
        byte[] body = new byte[Integer.reverseBytes(frames.readInt()) - 4];
        frames.readFully(body);
        return Packet.fromBytes(body);
    }
}
