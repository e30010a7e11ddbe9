package com.netease.social.activity;

import android.app.Activity;

import com.netease.pris.R;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.social.data.AppUserFriendFollowInfo;
import com.netease.pris.social.data.AppUserFriends;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.InputStream;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import host.Screen;
import host.StandIn;
import host.StandInRule;
import server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Sharing a book with friends in the app: one private message with the book and the text to each picked friend. */
@RunWith(RobolectricTestRunner.class)
public class SocialShareActivityTest {
    private final StandInServer server = new StandInServer();
    @Rule
    public final StandInRule standIn = new StandInRule(server);

    @Test
    public void shareSendsTheBookAndTextToThePickedFriend() throws Exception {
        assertTrue(StandIn.signIn());
        AppUserFriends friend = new AppUserFriends(new AppUserFriendFollowInfo(new JSONObject().put("userId", "20002")));
        ArrayList<AppUserFriends> friends = new ArrayList<>();
        friends.add(friend);
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        SocialShareActivity.startForFriends(from, friends, "值得一读", null,
                new Subscribe("epub01", Subscribe.ENTRY_STATUS_BOOK), "test");
        SocialShareActivity share = Robolectric.buildActivity(SocialShareActivity.class,
                Shadows.shadowOf(from).getNextStartedActivity()).setup().get();
        share.findViewById(R.id.head_text_num).performClick();
        assertTrue(server.requests().toString(), Screen.waitFor(share::isFinishing));

        // what 20002 now has from the account: the book (messageType 2) and the text after the "//" quote
        JSONObject last;
        try (InputStream in = new URL(server.url() + "/sns/message/getPeer.atom?userId=20002").openConnection(Proxy.NO_PROXY).getInputStream()) {
            org.json.JSONArray list = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("list");
            last = list.getJSONObject(list.length() - 1);
        }
        assertEquals("10001", last.getString("userID"));
        assertEquals(share.getString(R.string.share_book) + ":值得一读", last.getString("content"));
        assertEquals("江上春行", last.getJSONObject("bookInfo").getString("title"));
    }
}
