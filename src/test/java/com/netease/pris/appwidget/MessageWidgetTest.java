package com.netease.pris.appwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.netease.pris.R;
import com.netease.pris.atom.data.UIPushMessage;
import com.netease.pris.msgcenter.MsgManager;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;

/**
 * Core app job 8: the 4x1 home-screen widget pages through the stored push messages, newest first, and shows a
 * message as it is stored; its next and previous buttons move along the timeline, and a message opens the message
 * screen on it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MessageWidgetTest.WidgetHost.class)
public class MessageWidgetTest {

    /** The launcher's widget host: Robolectric's leaves out the update of every widget of one provider. */
    @Implements(AppWidgetManager.class)
    public static class WidgetHost extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    @Test
    public void theWidgetPagesThroughTheStoredMessages() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int id = widgets.createWidget(AppWidgetReceiverSmall.class, R.layout.appwidget_layout_small);
        // each message stored tells the placed widget, which shows the newest
        store(app, "p-1", "旧消息", "上周的书单", 1_000L);
        store(app, "p-2", "新消息", "《山城夜话》更新了", 2_000L);
        ShadowLooper.idleMainLooper();
        // Android 8+ hands a manifest receiver only a broadcast that names its package (Robolectric hands it any)
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ("com.netease.pris.appwidget.action.update".equals(sent.getAction())) {
                assertEquals(app.getPackageName(), sent.getPackage());
            }
        }

        assertEquals("新消息", text(widgets, id, R.id.title));
        assertEquals("《山城夜话》更新了", text(widgets, id, R.id.content));
        widgets.getViewFor(id).findViewById(R.id.content_layout).performClick();
        assertEquals("p-2", shadowOf(app).getNextStartedActivity().getStringExtra("push_id"));

        click(widgets, id, R.id.next);
        assertEquals("旧消息", text(widgets, id, R.id.title));
        click(widgets, id, R.id.next); // the last message stays
        assertEquals("旧消息", text(widgets, id, R.id.title));
        click(widgets, id, R.id.previous);
        assertEquals("新消息", text(widgets, id, R.id.title));
        assertTrue(MsgManager.deleteMessage("p-1") && MsgManager.deleteMessage("p-2")); // the app's data outlives a test
    }

    private static void store(Application app, String id, String title, String text, long time) throws Exception {
        JSONObject push = new JSONObject().put("pushId", id).put("pushTitle", title).put("msg", text).put("uTime", time);
        assertTrue(MsgManager.insertMessage(app, new UIPushMessage(push.toString())));
    }

    private static String text(ShadowAppWidgetManager widgets, int id, int view) {
        return ((TextView) widgets.getViewFor(id).findViewById(view)).getText().toString();
    }

    private static void click(ShadowAppWidgetManager widgets, int id, int button) {
        View view = widgets.getViewFor(id).findViewById(button);
        assertEquals(View.VISIBLE, view.getVisibility());
        view.performClick();
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents(); // the button's, to the package as for the update
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), sent.get(sent.size() - 1).getPackage());
        ShadowLooper.idleMainLooper();
    }
}
