package com.netease.pris.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Rect;
import android.widget.EditText;

import com.netease.pris.R;
import com.netease.pris.atom.data.Subscribe;
import com.netease.service.mblog.base.BaseTransListener;
import com.netease.service.mblog.base.ErrDescrip;
import com.netease.service.mblog.base.LoginResult;
import com.netease.service.mblog.sina.SinaService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import host.Screen;
import host.StandIn;
import host.StandInRule;
import server.StandInServer;

/**
 * Core app job 56: a passage of a book, and a book, shared to the bound Sina Weibo account from the forward screen (the
 * passage's picture drawn by the stand-in) are posted there with the words typed and the book's address (the passage
 * with its picture), and the screen closes.
 */
@RunWith(RobolectricTestRunner.class)
public class ForwardShareJobTest {
    private final StandInServer server = new StandInServer();
    @Rule
    public final StandInRule standIn = new StandInRule(server);

    @Test
    public void aPassageAndABookArePostedToTheBoundWeibo() {
        assertTrue(StandIn.signIn());
        List<Object> bound = new ArrayList<>();
        SinaService.getInstance().login(true, new BaseTransListener() {
            @Override
            public void onResult(int tid, int action, Object result) {
                bound.add(result);
                if (bound.size() == 1) {
                    // the authorize page hands back the code of the user who signed in there (weibo.json)
                    ((LoginResult) result).getAuthenticate().onAuthenticated(null, "wb-auth-0001", null);
                }
            }

            @Override
            public void onErrorResult(int tid, int action, ErrDescrip error) {
                bound.add(error);
            }
        });
        assertTrue(server.requests().toString(), Screen.waitFor(() -> bound.size() == 2));

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PRISForwardActivity.launchShareBookText(host, 3, "江上春行", new Subscribe("epub01", "江上春行", 8),
                "江水向东，春天往北。", null, "test");
        PRISForwardActivity screen = Robolectric.buildActivity(PRISForwardActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        // the attachment's thumbnail measures to its art's size (40dp), so the text box below it stays on the screen
        assertTrue(screen.findViewById(R.id.ui_forward_input).getGlobalVisibleRect(new Rect()));
        // the send waits for the passage's picture, made in the background (a toast says so until then)
        send(screen, "好句子");
        assertEquals(1, server.catalogue().weiboStatuses("5001001").size());
        String status = server.catalogue().weiboStatuses("5001001").get(0);
        // the words typed, then the book's address that the share-info request gave back, with the passage's picture
        assertTrue(status, status.startsWith("好句子 ") && status.contains("/source/epub01"));
        assertTrue(server.catalogue().weiboPicture(status).length > 0);

        // a book (no picture) sent at once waits for the share-info reply (a toast says so); its page goes with it
        PRISForwardActivity.launchShareSourceSimple(host, "江上春行", null, 3, new Subscribe("epub01", "江上春行", 8), "test");
        PRISForwardActivity book = Robolectric.buildActivity(PRISForwardActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        send(book, "好书");
        assertEquals("好书 " + server.url() + "/source/epub01", server.catalogue().weiboStatuses("5001001").get(1));
    }

    /** A share to a weibo that this screen can't post to (type 1) ends as a failed post: the screen doesn't hang. */
    @Test
    public void aShareToAnotherWeiboIsReportedAsFailed() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PRISForwardActivity.launchCommentForward(host, 1, null, "一篇文章", null, null, null, "test");
        PRISForwardActivity screen = Robolectric.buildActivity(PRISForwardActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        send(screen, "好文");
        assertEquals(screen.getString(R.string.weibo_comment_fail_text, screen.getString(R.string.weibo_type_netease_name_text)),
                ShadowToast.getTextOfLatestToast());
    }

    /** Types the words and taps send until the screen takes it (no toast), then waits for it to close. */
    private void send(PRISForwardActivity screen, String words) {
        ((EditText) screen.findViewById(R.id.ui_forward_input)).setText(words);
        boolean[] sent = {false};
        assertTrue(Screen.waitFor(() -> {
            if (!sent[0]) {
                ShadowToast.reset();
                screen.findViewById(R.id.head_text_num).performClick();
                sent[0] = ShadowToast.shownToastCount() == 0;
            }
            return sent[0];
        }));

        assertTrue(server.requests().toString(), Screen.waitFor(screen::isFinishing));
    }
}
