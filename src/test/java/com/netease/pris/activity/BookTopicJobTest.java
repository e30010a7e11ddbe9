package com.netease.pris.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.netease.pris.R;
import com.netease.pris.base.pullrefresh.PullToRefreshListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import host.Screen;
import host.StandIn;
import host.StandInRule;
import server.StandInServer;

/** A chapter's topics: the stand-in's topics of the chapter listed, one opened with its replies and replied to (shown when reopened), a new one sent from the create screen joins the list; an overlong title is refused and kept as a draft. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp-xhdpi") // tall enough for the topic page's rows
public class BookTopicJobTest {
    private final StandInServer server = new StandInServer();
    @Rule
    public final StandInRule standIn = new StandInRule(server);

    @Test
    public void chapterTopicsListedOneOpenedAndRepliedToANewOneJoins() {
        assertTrue(StandIn.signIn());
        Activity reader = Robolectric.buildActivity(Activity.class).setup().get();
        BookTopicListActivity.start(reader, "epub01", "江上春行", "ch2", 1, "第二章 渡口", 7);
        BookTopicListActivity list = Robolectric.buildActivity(BookTopicListActivity.class,
                Shadows.shadowOf(reader).getNextStartedActivity()).setup().get();
        View root = list.getWindow().getDecorView();
        assertTrue(server.requests().toString(), Screen.waitFor(() -> Screen.shows(root, "渡口那位老人是谁")));
        assertTrue(Screen.shows(root, "江边客"));
        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.listView_topic)).getRefreshableView();
        rows.performItemClick(rows.getChildAt(1), 1, 0);
        BookTopicInfoActivity topic = Robolectric.buildActivity(BookTopicInfoActivity.class,
                Shadows.shadowOf(list).getNextStartedActivityForResult().intent).setup().get();
        View page = topic.getWindow().getDecorView();
        assertTrue(server.requests().toString(), Screen.waitFor(() -> Screen.shows(page, "第五章又出现了，是船工的父亲。")
                && Screen.shows(page, "原来如此，难怪语气那么熟。")));

        // a reply, written in the comment editor the input opens: the reopened topic shows it
        topic.findViewById(R.id.editText_message).performClick();
        ShadowActivity.IntentForResult reply = Shadows.shadowOf(topic).getNextStartedActivityForResult();
        WriteCommentActivity write = Robolectric.buildActivity(WriteCommentActivity.class, reply.intent).setup().get();
        ((EditText) write.findViewById(R.id.editText_message)).setText("船工的父亲也在第七章。");
        write.findViewById(R.id.button_send).performClick();
        Shadows.shadowOf(topic).receiveResult(reply.intent, Activity.RESULT_OK, Shadows.shadowOf(write).getResultIntent());
        assertTrue(server.requests().toString(), Screen.waitFor(() -> Screen.shows(page, "船工的父亲也在第七章。")));
        topic.finish();
        rows.performItemClick(rows.getChildAt(1), 1, 0);
        View again = Robolectric.buildActivity(BookTopicInfoActivity.class,
                Shadows.shadowOf(list).getNextStartedActivityForResult().intent).setup().get().getWindow().getDecorView();
        assertTrue(server.requests().toString(), Screen.waitFor(() -> Screen.shows(again, "原来如此，难怪语气那么熟。")));
        assertTrue(Screen.shows(again, "船工的父亲也在第七章。"));

        list.findViewById(R.id.linearLayout_create).performClick();
        ShadowActivity.IntentForResult create = Shadows.shadowOf(list).getNextStartedActivityForResult();
        BookTopicCreateActivity editor = Robolectric.buildActivity(BookTopicCreateActivity.class, create.intent).setup().get();
        ((EditText) editor.findViewById(R.id.editText_title)).setText("船工叫什么");
        ((EditText) editor.findViewById(R.id.editText_content)).setText("七个码头都没提他的名字。");
        editor.findViewById(R.id.head_text_num).performClick();
        assertTrue(server.requests().toString(), Screen.waitFor(editor::isFinishing));
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(editor).getResultCode());

        Shadows.shadowOf(list).receiveResult(create.intent, Activity.RESULT_OK, Shadows.shadowOf(editor).getResultIntent());
        assertTrue(Screen.waitFor(() -> Screen.shows(root, "船工叫什么") && Screen.shows(root, "读书人")));
        assertTrue(server.requests().toString().contains("POST /sns/info/topicAdd.atom?bookId=epub01&chapterId=ch2"));
    }

    @Test
    public void overlongTitleRefusedAndTheDraftKept() {
        Activity reader = Robolectric.buildActivity(Activity.class).setup().get();
        BookTopicCreateActivity.start(reader, "epub01", "ch2", 7);
        Intent create = Shadows.shadowOf(reader).getNextStartedActivityForResult().intent;
        BookTopicCreateActivity editor = Robolectric.buildActivity(BookTopicCreateActivity.class, create).setup().get();
        View send = editor.findViewById(R.id.head_text_num);
        assertFalse(send.isEnabled());
        String title = "这个标题写得太长了，超过了三十个字的限制，所以发不出去，只能留作草稿。";
        ((EditText) editor.findViewById(R.id.editText_title)).setText(title);
        ((EditText) editor.findViewById(R.id.editText_content)).setText("内容");
        send.performClick();
        assertEquals(editor.getString(R.string.book_topic_title_beyond_word_max_number), ShadowToast.getTextOfLatestToast());
        editor.finish();

        BookTopicCreateActivity again = Robolectric.buildActivity(BookTopicCreateActivity.class, create).setup().get();
        assertEquals(title, ((EditText) again.findViewById(R.id.editText_title)).getText().toString());
        assertFalse(server.requests().toString().contains("topicAdd"));
    }
}
