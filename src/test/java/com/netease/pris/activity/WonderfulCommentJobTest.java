package com.netease.pris.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import host.Screen;
import host.StandInRule;
import server.StandInServer;

/** Featured comments: the stand-in's much-liked comments are listed, the others are not. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class WonderfulCommentJobTest {
    private final StandInServer server = new StandInServer();
    @Rule
    public final StandInRule standIn = new StandInRule(server);

    @Test
    public void featuredCommentsAreTheMuchLikedOnes() {
        Application app = RuntimeEnvironment.getApplication();
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        WonderfulCommentActivity.start(from);
        Intent sent = Shadows.shadowOf(app).getNextStartedActivity();
        WonderfulCommentActivity featured = Robolectric.buildActivity(WonderfulCommentActivity.class, sent).setup().get();
        View root = featured.getWindow().getDecorView();
        // m1 on epub01 has 12 likes; m2 (3) and m3 (7) have fewer than 10
        assertTrue(server.requests().toString(), Screen.waitFor(() -> Screen.shows(root, "第二章的渡口写得真好。")));
        assertFalse(Screen.shows(root, "节奏慢，但耐读。"));
        assertFalse(Screen.shows(root, "第三夜的故事让我想起老家。"));
    }
}
