package com.netease.pris.push.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.netease.pris.push.IPushCallBack;
import com.netease.pris.push.IPushService;
import com.netease.pris.push.PushManagerService;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import host.Screen;
import host.StandInRule;
import server.StandInServer;

/**
 * Push job 17: the legacy push service, started on a device with Google's services, asks GCM to register the app's
 * sender; the registration id that GCM hands back reaches the app's GCMIntentService, which registers the device with
 * the push host under it, and a GCM message reaches every IPushCallBack as its extras in JSON (types 1, 1, 3).
 * The test plays GCM; a loopback socket plays the IM link server, which the service connects before GCM starts.
 */
@RunWith(RobolectricTestRunner.class)
public class GCMPushJobTest {
    private final StandInServer server = new StandInServer();
    @Rule public final StandInRule standIn = new StandInRule(server);

    @Test
    public void registrationIdRegistersTheDeviceAndMessagesReachTheCallbacks() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (String google : new String[] {"com.google.android.gms", "com.google.android.gsf"}) {
            PackageInfo p = new PackageInfo();
            p.packageName = google;
            shadowOf(app.getPackageManager()).installPackage(p);
        }
        try (ServerSocket link = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            server.catalogue().addLinkServer("127.0.0.1#" + link.getLocalPort());
            List<String> got = Collections.synchronizedList(new ArrayList<String>());
            IPushService push = (IPushService) Robolectric.buildService(PushManagerService.class).create().get()
                    .onBind(new Intent());
            push.registerCallback(new IPushCallBack.Stub() {
                public void onMessage(int channel, int service, int type, String body) {
                    got.add(channel + " " + service + " " + type + " " + body);
                }

                public void onError(int channel, int service, int type, String body) {
                }

                public android.os.IBinder asBinder() {
                    return this;
                }
            });
            push.start();
            Intent[] asked = new Intent[1];
            assertTrue(Screen.waitFor(() -> {
                Intent i = shadowOf(app).getNextStartedService();
                if (i != null && "com.google.android.c2dm.intent.REGISTER".equals(i.getAction())) {
                    asked[0] = i;
                }
                return asked[0] != null;
            }));
            assertEquals(GCMIntentService.GCM_SENDER_ID, asked[0].getStringExtra("sender"));

            String regId = "reg-" + link.getLocalPort();
            fromGcm(app, new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", regId));
            assertTrue(server.requests().toString(), Screen.waitFor(() -> "gcm".equals(server.catalogue().pushChannel(regId))));

            fromGcm(app, new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("msgId", "7002").putExtra("msg", "new chapter"));
            assertTrue(Screen.waitFor(() -> !got.isEmpty()));
            assertTrue(got.get(0), got.get(0).startsWith("1 1 3 {"));
            JSONObject body = new JSONObject(got.get(0).substring("1 1 3 ".length()));
            assertEquals("7002 new chapter", body.getString("msgId") + " " + body.getString("msg"));
            push.stop();
        }
    }

    /** GCM's broadcast to the app, as Google's service sends it; the app's receiver starts the service it names. */
    private static void fromGcm(Application app, Intent gcm) {
        app.sendBroadcast(gcm.setPackage(app.getPackageName()).addCategory(app.getPackageName()));
        ShadowLooper.idleMainLooper();
        Intent toService = shadowOf(app).getNextStartedService();
        assertEquals(GCMIntentService.class.getName(), toService.getComponent().getClassName());
        Robolectric.buildService(GCMIntentService.class, toService).create().startCommand(0, 1);
    }
}
