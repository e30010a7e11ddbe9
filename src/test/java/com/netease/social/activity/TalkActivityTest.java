package com.netease.social.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.netease.pris.R;
import com.netease.pris.social.data.AppUserInfo;
import com.netease.pris.social.data.PrivateMessageInfo;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import host.StandInRule;
import server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** Private messages: the chat with another user loads and sends through the stand-in's social API. */
@RunWith(RobolectricTestRunner.class)
public class TalkActivityTest {
    private final StandInServer server = new StandInServer();
    @Rule
    public final StandInRule standIn = new StandInRule(server);

    private void await(BooleanSupplier done) throws InterruptedException {
        long end = System.nanoTime() + 20_000_000_000L;
        while (!done.getAsBoolean()) {
            if (System.nanoTime() > end) {
                fail("timed out; the stand-in answered " + server.requests());
            }
            ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }

    private TalkActivity chatWith(String userId) throws Exception {
        AppUserInfo peer = new AppUserInfo(new JSONObject().put("userId", userId));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TalkActivity.class).putExtra("user_info", peer);
        return Robolectric.buildActivity(TalkActivity.class, intent).setup().get();
    }

    @Test
    public void chatLoadsTheConversationAndSends() throws Exception {
        TalkActivity talk = chatWith("20002");
        await(() -> talk.initialRequestId == -1);
        assertEquals("你好！《江上春行》的第二章你读了吗？", talk.messages.get(0).getContent());

        ((EditText) talk.findViewById(R.id.editText_message)).setText("读了，很好看。");
        talk.findViewById(R.id.button_send).performClick();
        PrivateMessageInfo sent = talk.messages.lastElement();
        await(() -> talk.pendingResendIds.isEmpty());
        assertTrue(server.requests().toString().contains("/sns/message/sendTo.atom"));
        PrivateMessageInfo reply = talk.messages.lastElement();
        assertEquals("读了，很好看。", reply.getContent());
        assertNotEquals(sent.getPmId(), reply.getPmId());
    }

    @Test
    public void chatWithAnUnknownUserShowsTheError() throws Exception {
        TalkActivity talk = chatWith("99999");
        await(() -> talk.initialRequestId == -1);
        assertTrue(talk.messages.isEmpty());
        assertEquals(View.VISIBLE, talk.findViewById(R.id.textView_prompt).getVisibility());
        assertEquals(View.GONE, talk.findViewById(R.id.listView_talk).getVisibility());

        ((EditText) talk.findViewById(R.id.editText_message)).setText("你好");
        talk.findViewById(R.id.button_send).performClick();
        PrivateMessageInfo sent = talk.messages.lastElement();
        await(() -> talk.pendingResendIds.isEmpty());
        assertEquals(1, talk.messages.size());
        assertTrue(sent.isSynced()); // the flag its row shows the warn icon for
    }
}
