package com.netease.social.activity;

import android.content.Intent;
import android.view.ContextMenu;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.netease.pris.R;
import com.netease.pris.activity.adapter.ArticleCommentAdapter;
import com.netease.pris.social.data.AppUserCommentInfo;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import host.Screen;
import host.StandIn;
import host.StandInRule;
import server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A comment thread on an article (an audiobook's track): post, reply, delete, and the unsent text kept as a draft; on a book, an own comment kept. */
@RunWith(RobolectricTestRunner.class)
public class SocialCommentActivityTest {
    private final StandInServer server = new StandInServer();
    @Rule
    public final StandInRule standIn = new StandInRule(server);

    @Before
    public void setUp() {
        assertTrue(StandIn.signIn());
    }


    private static ActivityController<SocialCommentActivity> open(String articleId) {
        return open(articleId, 0);
    }

    /** The thread of a target of this type (0 article, 2 book). */
    private static ActivityController<SocialCommentActivity> open(String targetId, int type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SocialCommentActivity.class)
                .putExtra("extra_id", targetId).putExtra("extra_type", type);
        return Robolectric.buildActivity(SocialCommentActivity.class, intent).setup();
    }

    /** The thread's rows: two group headers (best, latest), then the comments, newest first. */
    private static ArticleCommentAdapter rows(SocialCommentActivity thread) {
        return (ArticleCommentAdapter) ((ListView) thread.findViewById(R.id.comment_list)).getAdapter();
    }

    private static AppUserCommentInfo send(SocialCommentActivity thread, String text, int expected) {
        ((EditText) thread.findViewById(R.id.prisine_comment_input)).setText(text);
        thread.findViewById(R.id.send_comment).performClick();
        assertTrue(Screen.waitFor(() -> rows(thread) != null && rows(thread).getCommentCount() == expected));
        return rows(thread).getComment(2);
    }

    /** Long-presses a row through the list's context menu listener and picks the item with that title. */
    private static void longPress(SocialCommentActivity thread, int position, String title) {
        List<RoboMenuItem> items = new ArrayList<>();
        ContextMenu menu = (ContextMenu) Proxy.newProxyInstance(ContextMenu.class.getClassLoader(),
                new Class<?>[] {ContextMenu.class}, (proxy, method, args) -> {
                    if (method.getName().equals("add") && args.length == 4) {
                        RoboMenuItem item = new RoboMenuItem((Integer) args[1]);
                        item.setTitle((CharSequence) args[3]);
                        items.add(item);
                        return item;
                    }
                    return null;
                });
        ListView list = thread.findViewById(R.id.comment_list);
        thread.contextMenuListener.onCreateContextMenu(menu, list,
                new AdapterView.AdapterContextMenuInfo(list.getChildAt(position), position, position));
        items.stream().filter(i -> title.contentEquals(i.getTitle())).findFirst().get().click();
    }

    @Test
    public void postReplyDeleteAndDraft() {
        ActivityController<SocialCommentActivity> controller = open("audio01-1");
        SocialCommentActivity thread = controller.get();
        ListView list = thread.findViewById(R.id.comment_list);
        assertTrue(Screen.waitFor(() -> Screen.shows(thread.getWindow().getDecorView(), thread.getString(R.string.comment_empty))));

        AppUserCommentInfo posted = send(thread, "北风一集听完了。", 1);
        assertEquals("北风一集听完了。", posted.getComment());
        assertTrue(server.requests().toString().contains("/sns/info/commentAdd.atom?articleId=audio01-1"));

        list.performItemClick(list.getChildAt(2), 2, 2); // reply to it
        AppUserCommentInfo reply = send(thread, "同感。", 2);
        assertEquals(posted.getCommentId(), reply.getOriCommentId());

        longPress(thread, 3, thread.getString(R.string.delete_comment)); // the first comment, under the reply
        assertTrue(Screen.waitFor(() -> rows(thread).getCommentCount() == 1));
        assertTrue(Screen.waitFor(() -> Screen.shows(thread.getWindow().getDecorView(), "评论(1)"))); // the count counts it down
        assertEquals(reply.getCommentId(), rows(thread).getComment(2).getCommentId());

        ((EditText) thread.findViewById(R.id.prisine_comment_input)).setText("还没写完");
        controller.pause().stop().destroy();
        ActivityController<SocialCommentActivity> again = open("audio01-1");
        assertEquals("还没写完", ((EditText) again.get().findViewById(R.id.prisine_comment_input)).getText().toString());
        again.destroy();
    }

    @Test
    public void ownCommentOnABookIsKeptInItsThread() {
        ActivityController<SocialCommentActivity> controller = open("txt01", 2);
        SocialCommentActivity thread = controller.get();
        assertTrue(Screen.waitFor(() -> rows(thread) != null && rows(thread).getCommentCount() == 1)); // 江边客's
        assertEquals("第三夜看完了，灯还亮着。", send(thread, "第三夜看完了，灯还亮着。", 2).getComment());
        controller.pause().stop().destroy();

        SocialCommentActivity again = open("txt01", 2).get();
        assertTrue(server.requests().toString(), Screen.waitFor(() -> rows(again) != null && rows(again).getCommentCount() == 2));
        assertEquals("第三夜看完了，灯还亮着。", rows(again).getComment(2).getComment());
        assertTrue(Screen.waitFor(() -> Screen.shows(again.getWindow().getDecorView(), "第三夜看完了，灯还亮着。"))); // on the screen
        assertEquals(null, Screen.shown(again.getWindow().getDecorView(), again.getString(R.string.article_comment_group_best, 0))); // no best comments: no group headers
    }
}
