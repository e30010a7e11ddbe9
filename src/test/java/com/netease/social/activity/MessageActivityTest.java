package com.netease.social.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.config.PrefConfig;
import com.netease.pris.R;
import com.netease.pris.activity.LoginActivity;
import com.netease.pris.base.pullrefresh.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import host.Screen;
import host.StandIn;
import host.StandInRule;
import server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** My messages: the letters tab lists the conversations the stand-in holds for the account, with their last message; the notices tab the notices sent. */
@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {
    private final StandInServer server = new StandInServer();
    @Rule
    public final StandInRule standIn = new StandInRule(server);
    private ActivityController<MessageActivity> screen;

    @Before
    public void setUp() {
        assertTrue(StandIn.signIn());
    }

    @After
    public void tearDown() {
        screen.destroy(); // its callbacks leave the social service with it
    }

    @Test
    public void lettersShowEachConversationsLastMessage() {
        screen = Robolectric.buildActivity(MessageActivity.class,
                MessageActivity.createPrivateMessageIntent(RuntimeEnvironment.getApplication())).setup();
        ListView letters = ((PullToRefreshListView) screen.get().findViewById(R.id.refreshableListView_private_message))
                .getRefreshableView();
        // 20002 wrote to the account once (users.json): its row shows the name, the last message and 1 unread
        assertTrue(server.requests().toString(), Screen.waitFor(() -> rows(letters).stream().anyMatch(
                row -> row.startsWith("江边客|") && row.endsWith("|你好！《江上春行》的第二章你读了吗？|1"))));
        assertTrue(Screen.waitFor(() -> Screen.shows(letters, "你好！《江上春行》的第二章你读了吗？"))); // on the screen, under the tabs
        // the three tabs read as words: letters, comments, notices
        List<String> tabs = new ArrayList<>();
        for (View tab : screen.get().typeButtons) {
            tabs.add(((TextView) tab.findViewById(R.id.textView_type)).getText().toString());
        }
        assertEquals(List.of(screen.get().getString(R.string.private_message), screen.get().getString(R.string.book_comment_title),
                screen.get().getString(R.string.inform)), tabs);
    }

    /** A notice sent while the app was away: the sign-in fetches the notices since the last fetch; 通知 lists it with its text. */
    @Test
    public void noticeSentMeanwhileIsListedAfterSigningIn() {
        server.catalogue().addMessage("notice-1", "新书上架", "<html><head></head><body><p>《江上春行》已上架</p></body></html>");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.ui_login_name)).setText("reader@mail.example");
        ((EditText) login.findViewById(R.id.ui_login_password)).setText("reading123");
        login.findViewById(R.id.ui_login_button_login).performClick();
        assertTrue(server.requests().toString(), Screen.waitFor(() -> PrefConfig.getNewPushCount() == 1));
        screen = Robolectric.buildActivity(MessageActivity.class,
                MessageActivity.createClearTopIntent(RuntimeEnvironment.getApplication())).setup();
        assertTrue(Screen.waitFor(() -> Screen.shows(screen.get().findViewById(R.id.message_list), "新书上架")
                && Screen.shows(screen.get().findViewById(R.id.message_list), "《江上春行》已上架")));
    }

    /** Each row's shown texts, joined with "|". */
    private static List<String> rows(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            out.add(String.join("|", texts(list.getAdapter().getView(i, null, list), new ArrayList<>())));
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
