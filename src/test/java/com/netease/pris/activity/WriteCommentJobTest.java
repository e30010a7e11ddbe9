package com.netease.pris.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.netease.bookshelf.communication.BookShelfRouterUtil;
import com.netease.pris.R;
import com.netease.service.pris.PRISService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import host.Screen;
import host.StandInRule;
import server.StandInServer;

/** Writing a comment from the book page, signed in: an empty one is refused, a rated one is posted to the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class WriteCommentJobTest {
    private final StandInServer server = new StandInServer();
    @Rule
    public final StandInRule standIn = new StandInRule(server);

    @Test
    public void emptyCommentRefusedARatedOnePosted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.ui_login_name)).setText("reader@mail.example");
        ((EditText) login.findViewById(R.id.ui_login_password)).setText("reading123");
        login.findViewById(R.id.ui_login_button_login).performClick();
        assertTrue(Screen.waitFor(login::isFinishing));
        assertTrue(PRISService.getInstance().isLoggedIn());

        BookShelfRouterUtil.openBookInfo(app, "epub01", false);
        BookInfoActivity page = Robolectric.buildActivity(BookInfoActivity.class,
                Shadows.shadowOf(app).getNextStartedActivity()).setup().get();
        View root = page.getWindow().getDecorView();
        assertTrue(Screen.waitFor(() -> Screen.shows(root, "第二章的渡口写得真好。")));
        page.findViewById(R.id.tv_write_comment).performClick();
        ShadowActivity.IntentForResult editor = Shadows.shadowOf(page).getNextStartedActivityForResult();
        assertEquals(WriteCommentActivity.class.getName(), editor.intent.getComponent().getClassName());

        WriteCommentActivity write = Robolectric.buildActivity(WriteCommentActivity.class, editor.intent).setup().get();
        write.findViewById(R.id.button_send).performClick();
        assertFalse(write.isFinishing());
        // blanks count as no text: the counter beside the box reads 0 characters
        ((EditText) write.findViewById(R.id.editText_message)).setText(" ");
        assertEquals("0" + write.getString(R.string.comment_count_changed),
                ((TextView) write.findViewById(R.id.comment_count)).getText().toString());
        ((EditText) write.findViewById(R.id.editText_message)).setText("七个码头，一个比一个好。");
        ((RatingBar) write.findViewById(R.id.reply_ratingbar)).setRating(4);
        write.findViewById(R.id.button_send).performClick();
        assertTrue(write.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(write).getResultCode());

        Shadows.shadowOf(page).receiveResult(editor.intent, Activity.RESULT_OK, Shadows.shadowOf(write).getResultIntent());
        String posted = page.getString(R.string.article_comment_ok_toast);
        // the post waits behind the sign-in's own requests on the app's request queue
        for (int i = 0; i < 3 && !posted.equals(String.valueOf(ShadowToast.getTextOfLatestToast())); i++) {
            Screen.waitFor(() -> posted.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        }
        assertEquals(server.requests().toString(), posted, ShadowToast.getTextOfLatestToast());
        assertTrue(server.requests().toString().contains("POST /sns/info/commentAdd.atom?bookId=epub01&r=1 -> 200"));
        // the book's comments as the stand-in now answers them
        try (java.util.Scanner in = new java.util.Scanner(new java.net.URL(server.url()
                + "/comment/getComments.json?bookId=epub01").openStream(), "UTF-8").useDelimiter("\\A")) {
            String comments = in.next();
            assertTrue(comments, comments.contains("\"comment\":\"七个码头，一个比一个好。\""));
            assertTrue(comments, comments.contains("\"grade\":4"));
        }
    }

    @Test
    public void aBooksFirstCommentShowsOnItsPage() {
        Application app = RuntimeEnvironment.getApplication();
        com.netease.library.ui.payment.BookBuyJobTest.signIn();
        // paid01 has no comments yet (comments.json): the page shows the empty comment view
        BookShelfRouterUtil.openBookInfo(app, "paid01", false);
        BookInfoActivity page = Robolectric.buildActivity(BookInfoActivity.class,
                Shadows.shadowOf(app).getNextStartedActivity()).setup().get();
        View root = page.getWindow().getDecorView();
        assertTrue(server.requests().toString(), Screen.waitFor(() -> page.findViewById(R.id.tv_write_comment_empty) != null
                && page.findViewById(R.id.tv_write_comment_empty).isShown()));
        page.findViewById(R.id.tv_write_comment_empty).performClick();
        ShadowActivity.IntentForResult editor = Shadows.shadowOf(page).getNextStartedActivityForResult();
        WriteCommentActivity write = Robolectric.buildActivity(WriteCommentActivity.class, editor.intent).setup().get();
        ((EditText) write.findViewById(R.id.editText_message)).setText("典藏版的纸张很好。");
        ((RatingBar) write.findViewById(R.id.reply_ratingbar)).setRating(5);
        write.findViewById(R.id.button_send).performClick();
        Shadows.shadowOf(page).receiveResult(editor.intent, Activity.RESULT_OK, Shadows.shadowOf(write).getResultIntent());
        // the posted comment takes the empty view's place
        assertTrue(server.requests().toString(), Screen.waitFor(() -> Screen.shows(root, "典藏版的纸张很好。")));
        View empty = page.findViewById(R.id.tv_write_comment_empty);
        assertTrue(empty == null || !empty.isShown());
    }
}
