package com.netease.social.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.netease.pris.R;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.social.SocialService;
import com.netease.pris.social.data.AppUserFriends;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.ArrayList;

import host.Screen;
import host.StandIn;
import host.StandInRule;
import server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Picking friends to share with: the friends are those the account follows at the stand-in; the pick goes on to the share screen. */
@RunWith(RobolectricTestRunner.class)
public class GuysPickActivityTest {
    private final StandInServer server = new StandInServer();
    @Rule
    public final StandInRule standIn = new StandInRule(server);

    @Test
    public void pickedFriendGoesToTheShareScreen() {
        assertTrue(StandIn.signIn());
        SocialService.followUser("20002");
        assertTrue(Screen.waitFor(() -> server.requests().stream().anyMatch(r -> r.contains("/friendship/follow.atom") && r.endsWith("200"))));

        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        GuysPickActivity.startForShare(from, null, new Subscribe("epub01", Subscribe.ENTRY_STATUS_BOOK), "test");
        GuysPickActivity pick = Robolectric.buildActivity(GuysPickActivity.class,
                Shadows.shadowOf(from).getNextStartedActivity()).setup().get();
        ListView list = pick.findViewById(R.id.listview);
        assertTrue(server.requests().toString(), Screen.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1));
        View next = pick.findViewById(R.id.head_text_num);
        assertTrue(!next.isEnabled());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertTrue(next.isEnabled());
        next.performClick();

        Intent share = Shadows.shadowOf(pick).getNextStartedActivity();
        assertEquals(SocialShareActivity.class.getName(), share.getComponent().getClassName());
        ArrayList<AppUserFriends> picked = share.getParcelableArrayListExtra("extra_select_data");
        assertEquals(1, picked.size());
        assertEquals("20002", picked.get(0).getUserId());
        assertEquals("江边客", picked.get(0).getDisplayName());
        assertEquals("epub01", ((Subscribe) share.getParcelableExtra("extra_subscribe")).getId());
    }
}
