package com.netease.library.ui.store;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.netease.pris.R;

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
import org.robolectric.annotation.Config;


/** A book's comments page: the book's comments from the back end, and one written there posted and shown. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp-xhdpi")
public class BookCommentJobTest {
    private final StandInServer server = new StandInServer();
    @Rule
    public final StandInRule standIn = new StandInRule(server);

    @Test
    public void showsBestAndAllCommentsAndPostsANewOne() {
        com.netease.library.ui.payment.BookBuyJobTest.signIn();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        BookCommentActivity.start(host, "epub01");
        Intent intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        org.robolectric.android.controller.ActivityController<BookCommentActivity> controller =
                Robolectric.buildActivity(BookCommentActivity.class, intent).setup();
        View root = controller.get().getWindow().getDecorView();
        assertTrue(server.requests().toString(), Screen.waitFor(() -> Screen.shows(root, "节奏慢，但耐读。")));
        assertTrue(Screen.shows(root, "第二章的渡口写得真好。"));

        // what the write screen hands back
        Intent written = new Intent().putExtra("extra_comment_text", "渡口那段读了三遍。").putExtra("extra_comment_rating", 4.5f);
        controller.get().findViewById(R.id.layout_write_comment).performClick();
        Intent write = Shadows.shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        Shadows.shadowOf(controller.get()).receiveResult(write, Activity.RESULT_OK, written);
        assertTrue(server.requests().toString(), Screen.waitFor(() -> Screen.shows(root, "渡口那段读了三遍。")));
        assertTrue(server.requests().toString().contains("/sns/info/commentAdd.atom"));
    }
}
