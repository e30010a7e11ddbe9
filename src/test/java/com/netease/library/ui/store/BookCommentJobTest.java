package com.netease.library.ui.store;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonParser;
import com.netease.pris.R;

import java.io.FileReader;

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


/** A book's comments page: the book's comments from the back end, one praised, and one written there posted and shown. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp-xhdpi")
public class BookCommentJobTest {
    private final StandInServer server = new StandInServer();
    @Rule
    public final StandInRule standIn = new StandInRule(server);

    @Test
    public void showsBestAndAllCommentsPraisesOneAndPostsANewOne() throws Exception {
        com.netease.library.ui.payment.BookBuyJobTest.signIn();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        BookCommentActivity.start(host, "epub01");
        Intent intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        org.robolectric.android.controller.ActivityController<BookCommentActivity> controller =
                Robolectric.buildActivity(BookCommentActivity.class, intent).setup();
        View root = controller.get().getWindow().getDecorView();
        assertTrue(server.requests().toString(), Screen.waitFor(() -> Screen.shows(root, "节奏慢，但耐读。")));
        assertTrue(Screen.shows(root, "第二章的渡口写得真好。"));

        // praising 读书人's comment (m2): the stand-in gets it and the row counts one more than comments.json holds
        int likes = JsonParser.parseReader(new FileReader("stubs/server/catalogue/comments.json")).getAsJsonObject()
                .getAsJsonArray("epub01").get(1).getAsJsonObject().get("likes").getAsInt();
        ViewGroup list = controller.get().findViewById(R.id.recycler_view);
        View row = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            row = Screen.shows(list.getChildAt(i), "节奏慢，但耐读。") ? list.getChildAt(i) : row;
        }
        row.findViewById(R.id.article_comment_praise_panel).performClick();
        assertTrue(server.requests().toString(), Screen.waitFor(() ->
                server.requests().stream().anyMatch(r -> r.matches("GET /sns/info/praiseOnComment.atom\\?.*cid=m2.* -> 200"))));
        assertTrue(Screen.shows(row.findViewById(R.id.tv_praise_count), String.valueOf(likes + 1)));

        // what the write screen hands back
        Intent written = new Intent().putExtra("extra_comment_text", "渡口那段读了三遍。").putExtra("extra_comment_rating", 4.5f);
        controller.get().findViewById(R.id.layout_write_comment).performClick();
        Intent write = Shadows.shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        Shadows.shadowOf(controller.get()).receiveResult(write, Activity.RESULT_OK, written);
        assertTrue(server.requests().toString(), Screen.waitFor(() -> Screen.shows(root, "渡口那段读了三遍。")));
        assertTrue(server.requests().toString().contains("/sns/info/commentAdd.atom"));
    }
}
