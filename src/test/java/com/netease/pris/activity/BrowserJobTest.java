package com.netease.pris.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.netease.alarm.AlarmSchedule;
import com.netease.alarm.ManagerAlarmDB;
import com.netease.pris.R;
import com.netease.pris.activity.view.NeteaseWebView;

import host.Screen;
import host.StandInRule;
import server.StandInServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowWebView;

import java.net.URLEncoder;

/**
 * Core app job 50: the in-app browser loads the page it is started with, and answers the page's bridge calls: the
 * page's title becomes the screen's, a signed-out page asking for the user's token opens the login screen, and the
 * page closes the screen; the check-in page's daily reminder, when its alarm fires, shows the reminder that the back
 * end words. (The JVM's WebView runs no script: the calls come as the bridge's script sends them.)
 */
@RunWith(RobolectricTestRunner.class)
public class BrowserJobTest {

    private final StandInServer server = new StandInServer();
    @Rule
    public final StandInRule standIn = new StandInRule(server);

    @Test
    public void thePageRetitlesTheScreenAsksForLoginAndClosesIt() throws Exception {
        String page = server.url() + "/recharge/no_login_client_channel.do?sum=6";
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        BrowserActivity.startBrowser(from, page, 0, 40);
        Intent start = Shadows.shadowOf(from).getNextStartedActivity();
        BrowserActivity screen = Robolectric.buildActivity(BrowserActivity.class, start).setup().get();
        NeteaseWebView web = screen.findViewById(R.id.webview);
        ShadowWebView shadow = Shadows.shadowOf(web);
        assertEquals(page, shadow.getLastLoadedUrl());
        WebViewClient client = shadow.getWebViewClient();

        client.shouldOverrideUrlLoading(web, call("changeDocumentTitle", "{\"title\":\"充值 6 元\"}", "cb1"));
        ShadowLooper.idleMainLooper();
        assertEquals("充值 6 元", ((TextView) screen.findViewById(R.id.head_title)).getText().toString());

        client.shouldOverrideUrlLoading(web, call("getLoginUserToken", "{}", "cb2"));
        ShadowLooper.idleMainLooper();
        ShadowActivity.IntentForResult login = Shadows.shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(LoginCollectionActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(101, login.requestCode);

        client.shouldOverrideUrlLoading(web, call("closeCurrentWebview", "{}", "cb3"));
        ShadowLooper.idleMainLooper();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theCheckInPagesDailyReminderShowsTheBackEndsWordsWhenItsAlarmFires() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        BrowserActivity.startBrowser(from, server.url() + "/dailysign.do", 0, 34);
        BrowserActivity screen = Robolectric.buildActivity(BrowserActivity.class, Shadows.shadowOf(from).getNextStartedActivity()).setup().get();
        NeteaseWebView web = screen.findViewById(R.id.webview);
        // the check-in page turns the daily reminder on, at 20:30
        Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, call("setRegControl", "{\"reg\":\"1\",\"time\":\"73800\"}", "cb1"));
        ShadowLooper.idleMainLooper();
        ShadowAlarmManager alarms = Shadows.shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        assertTrue(Screen.waitFor(() -> alarms.getScheduledAlarms().size() == 1));

        ShadowNotificationManager nm = Shadows.shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        assertTrue(server.requests().toString(), Screen.waitFor(() -> nm.size() == 1));
        Notification shown = nm.getAllNotifications().get(0);
        // worded for the back end's user (catalogue/account.json: 读书人), who has not checked in
        assertEquals("签到提醒", Shadows.shadowOf(shown).getContentTitle().toString());
        assertEquals("读书人，今天还没有签到", Shadows.shadowOf(shown).getContentText().toString());
        // kept for the next day (and dropped here: the app's data outlives a test)
        AlarmSchedule reminder = new AlarmSchedule();
        reminder.setId("0");
        reminder.setType(2);
        assertTrue(Screen.waitFor(() -> com.netease.alarm.ScheduledAlarmTest.stored() == 1));
        assertTrue(ManagerAlarmDB.delete2(reminder));
    }

    /** The URL that the page's NEJsBridge.callHandler(name, data, callback) sends. */
    static String call(String name, String data, String callbackId) throws Exception {
        return "nejsbridge://call?name=" + name + "&data=" + URLEncoder.encode(data, "UTF-8") + "&callbackId=" + callbackId;
    }
}
