package com.netease.pris.msgcenter;

import android.content.Context;
import android.database.Cursor;

import com.netease.config.PrefConfig;
import com.netease.pris.atom.data.UIPushMessage;
import com.netease.pris.social.SocialService;
import com.netease.service.pris.PRISService;
import com.netease.social.utils.SocialLoginUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import host.Screen;
import host.StandIn;
import server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The push message center: a pushed message is stored for the account, counted unread, told to the listeners, then read. */
@RunWith(RobolectricTestRunner.class)
public class MsgCenterTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = new StandInServer();
        server.start();
        StandIn.pointAppAt(server.url());
        PRISService.getInstance().logoutAccount(); // signed out, as on a first start (the service outlives a test)
        SocialService.login(SocialLoginUtils.createAlreadyBoundResult("13800000000", "reading123"));
        assertTrue(Screen.waitFor(() -> "10001".equals(PRISService.getInstance().getAccountId())));
    }

    @After
    public void tearDown() {
        PRISService.getInstance().logoutAccount(); // the next test starts signed out, with a new service
        PRISService.getInstance().reset();
        server.shutdown();
    }

    private static int visible(Context context) {
        try (Cursor stored = MsgManager.queryVisibleMessages(context)) {
            return stored.getCount();
        }
    }

    @Test
    public void pushedMessageIsStoredCountedToldAndRead() {
        Context context = RuntimeEnvironment.getApplication();
        List<MsgCenter.PushInfo> told = new ArrayList<>();
        MsgCenter.getInstance().addPushListener(told::add);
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
        assertTrue(Screen.waitFor(() -> told.stream().anyMatch(info -> info.type == 0 && info.unreadCount == 1)));

        MsgManager.markRead(context, "p77");
        assertTrue(MsgManager.getMessageByPushId("p77").isRead());
    }
}
