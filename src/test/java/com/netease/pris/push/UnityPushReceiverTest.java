package com.netease.pris.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.netease.pris.R;
import com.netease.pris.activity.MainGridActivity;
import com.netease.pris.activity.MessageDetails;
import com.netease.pris.app.PrisAppLike;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushMessage;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import host.Screen;
import host.StandIn;
import server.StandInServer;

/**
 * Push job 8: a message the Xiaomi stand-in hands in reaches the manifest's UnityPushReceiver, which shows it in the
 * status bar; its tap, and a tap on a vendor notification, open the home on the message (MainGridActivity).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the start routine's sandbox, where consent starts UnityPush; UnityPushTest starts its own
public class UnityPushReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = new StandInServer();
        server.start();
        StandIn.pointAppAt(server.url());
        PrisAppLike.initPush();
        ShadowLooper.idleMainLooper();
    }

    @After
    public void tearDown() {
        server.shutdown();
    }

    @Test
    public void passThroughMessageShowsItsNotificationAndTapsOpenTheHome() throws Exception {
        String payload = new JSONObject().put("id", "msg-" + System.nanoTime()).put("title", "新书上架")
                .put("content", "《山城夜话》已上架").toString();
        MiPushMessage message = new MiPushMessage();
        message.setMessageId("mi-1");
        message.setContent(payload);
        message.setPassThrough(1);
        MiPushClient.receive(app, message);
        ShadowLooper.idleMainLooper();

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(nm).getNotification(259);
        assertNotNull("no notification for " + payload, shown);
        assertEquals("新书上架", shadowOf(shown).getContentTitle().toString());
        assertEquals("《山城夜话》已上架", shadowOf(shown).getContentText().toString());
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertHomeOn(new JSONObject(payload).getString("id"), tap);

        // a tap on a notification the vendor showed itself: the message id comes from its content
        MiPushMessage shownByVendor = new MiPushMessage();
        shownByVendor.setMessageId("mi-2");
        shownByVendor.setContent("{\"id\":\"msg-9\",\"unityPushId\":\"u-9\"}");
        shownByVendor.setExtra(Collections.singletonMap("click", "{\"unityPushId\":\"u-9\"}"));
        MiPushClient.click(app, shownByVendor);
        ShadowLooper.idleMainLooper();
        assertHomeOn("msg-9", shadowOf(app).getNextStartedActivity());
    }

    /** Push job 9: the tapped message opens on its page, which MessageDetails fetches from the back end. */
    @Test
    public void tappedMessageShowsItsPage() throws Exception {
        server.catalogue().addMessage("msg-page", "新书上架", "<html><head></head><body><p>《江上春行》已上架</p></body></html>");
        MiPushMessage message = new MiPushMessage();
        message.setMessageId("mi-3");
        message.setContent(new JSONObject().put("id", "msg-page").put("title", "新书上架").put("content", "江上春行").toString());
        message.setPassThrough(1);
        MiPushClient.receive(app, message);
        ShadowLooper.idleMainLooper();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Robolectric.buildActivity(MainGridActivity.class, shadowOf(shadowOf(nm).getNotification(259).contentIntent).getSavedIntent()).setup();
        Intent opened;
        do {
            opened = shadowOf(app).getNextStartedActivity();
        } while (!MessageDetails.class.getName().equals(opened.getComponent().getClassName()));

        MessageDetails details = Robolectric.buildActivity(MessageDetails.class, opened).setup().get();
        assertTrue(server.requests().toString(), Screen.waitFor(() -> !details.findViewById(R.id.waiting_view).isShown()));
        WebView page = details.findViewById(R.id.webView);
        assertTrue(page.isShown());
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("《江上春行》已上架"));
    }

    /** The message page's book link adds the book to the shelf; once it is added, the screen says so. */
    @Test
    public void bookLinkOnTheMessagePageAddsTheBook() {
        server.catalogue().addMessage("msg-book", "新书上架", "<html><body><a href=\"web:getbooksubscriptionclick?sourceid=epub01\">加入书架</a></body></html>");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        MessageDetails.start(host, "msg-book", 0);
        MessageDetails details = Robolectric.buildActivity(MessageDetails.class, shadowOf(host).getNextStartedActivity()).setup().get();
        WebView page = details.findViewById(R.id.webView);
        assertTrue(server.requests().toString(), Screen.waitFor(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null));
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "web:getbooksubscriptionclick?sourceid=epub01");
        assertTrue(server.requests().toString(), Screen.waitFor(() -> app.getString(R.string.book_added).equals(ShadowToast.getTextOfLatestToast())));
    }

    private static void assertHomeOn(String messageId, Intent intent) {
        assertNotNull(intent);
        assertEquals(MainGridActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(messageId, intent.getStringExtra("extra_push_message_id"));
    }
}
