package com.netease.pris.msgcenter;

import android.content.Context;
import android.database.Cursor;

import com.netease.config.PrefConfig;
import com.netease.pris.activity.PullDataAlarmManager;
import com.netease.pris.atom.data.UIPushMessage;
import com.netease.pris.social.data.AppNewMessage;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import host.StandIn;
import host.StandInRule;
import server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The push message center: a pushed message is stored for the account, counted unread, then read. */
@RunWith(RobolectricTestRunner.class)
public class MsgCenterTest {
    private final StandInServer server = new StandInServer();
    @Rule
    public final StandInRule standIn = new StandInRule(server);

    @Before
    public void setUp() {
        assertTrue(StandIn.signIn());
    }


    private static int visible(Context context) {
        try (Cursor stored = MsgManager.queryVisibleMessages(context)) {
            return stored.getCount();
        }
    }

    @Test
    public void pushedMessageIsStoredCountedAndRead() {
        Context context = RuntimeEnvironment.getApplication();
        PrefConfig.setNewPushCount(0);
        PushMsgParse push = PushMsgParse.parse("{\"feature\":\"bonus\",\"msgId\":\"p77\",\"pushId\":\"batch-3\","
                + "\"pushTitle\":\"限时免费：山城夜话\",\"uTime\":1715500000000}");

        int before = visible(context);
        MsgCenter.getInstance().notifyMessage(new UIPushMessage(push), "batch-3");
        assertEquals(before + 1, visible(context));
        assertEquals(1, PrefConfig.getNewPushCount());
        UIPushMessage stored = MsgManager.getMessageByPushId("p77");
        assertEquals("限时免费：山城夜话", stored.getTitle());
        assertFalse(stored.isRead());

        MsgManager.markRead(context, "p77");
        assertTrue(MsgManager.getMessageByPushId("p77").isRead());
    }

    @Test
    public void readingAMessageTwiceLowersTheUnreadCountOnce() {
        Context context = RuntimeEnvironment.getApplication();
        MsgCenter.getInstance().notifyMessage(new UIPushMessage(PushMsgParse.parse(
                "{\"feature\":\"bonus\",\"msgId\":\"p78\",\"pushId\":\"batch-4\",\"uTime\":1715500000000}")), "batch-4");
        AppNewMessage counts = PullDataAlarmManager.getInstance().getNewMessage();
        counts.setNotificationCount(2);

        MsgManager.markRead(context, "p78");
        MsgManager.markRead(context, "p78");
        assertEquals(1, PullDataAlarmManager.getInstance().getNewMessage().getNotificationCount());
    }
}
