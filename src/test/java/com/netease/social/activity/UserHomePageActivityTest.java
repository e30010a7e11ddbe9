package com.netease.social.activity;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.pris.R;
import com.netease.pris.social.data.AppUserInfo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import host.Screen;
import host.StandIn;
import server.StandInServer;

import static org.junit.Assert.assertTrue;

/** A user's home page: the profile and the user's actions (comments on books) from the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UserHomePageActivityTest {
    private StandInServer server;
    private ActivityController<UserHomePageActivity> screen;

    @Before
    public void setUp() throws Exception {
        server = new StandInServer();
        server.start();
        StandIn.pointAppAt(server.url());
    }

    @After
    public void tearDown() {
        screen.destroy(); // its callbacks leave the social service with it
        server.shutdown();
    }

    @Test
    public void pageShowsTheUsersProfileAndActions() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        UserHomePageActivity.startWithUserId(from, "20002");
        screen = Robolectric.buildActivity(UserHomePageActivity.class, Shadows.shadowOf(from).getNextStartedActivity()).setup();
        ListView list = screen.get().findViewById(R.id.listview);
        // 20002 (users.json) commented on txt01 and epub01 (comments.json): its profile (its level), then its actions
        assertTrue(server.requests().toString(), Screen.waitFor(() -> texts(screen.get().getWindow().getDecorView(), list)
                .containsAll(Arrays.asList("爱读书，也爱在江边走走。", "Lv5 (书虫)", "评论了《山城夜话》", "评论了《江上春行》"))));
    }

    /** Opened with a user known only by id (no profile yet): the page waits for the stand-in's profile instead of failing. */
    @Test
    public void pageOfAUserKnownOnlyByIdShowsTheProfile() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        UserHomePageActivity.startWithUserInfo(from, new AppUserInfo(new JSONObject().put("userId", "20002")));
        screen = Robolectric.buildActivity(UserHomePageActivity.class, Shadows.shadowOf(from).getNextStartedActivity()).setup();
        ListView list = screen.get().findViewById(R.id.listview);
        assertTrue(server.requests().toString(), Screen.waitFor(() -> texts(screen.get().getWindow().getDecorView(), list)
                .contains("爱读书，也爱在江边走走。")));
    }

    /** The texts the screen shows, and those of the list's rows. */
    private static List<String> texts(View root, ListView list) {
        List<String> out = texts(root, new ArrayList<>());
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            texts(list.getAdapter().getView(i, null, list), out);
        }
        return out;
    }

    private static List<String> texts(View v, List<String> out) {
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE && ((TextView) v).length() > 0) {
            out.add(((TextView) v).getText().toString());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
        return out;
    }
}
