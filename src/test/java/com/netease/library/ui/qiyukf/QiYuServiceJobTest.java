package com.netease.library.ui.qiyukf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.netease.pris.R;
import com.netease.pris.activity.LoginCollectionActivity;
import com.netease.pris.activity.MainGridActivity;
import com.qiyukf.unicorn.api.Unicorn;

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
import org.robolectric.shadows.ShadowActivity;

/** Customer-service chat (the Qiyu SDK is a stand-in): the "me" tab's feedback entry opens it for the signed-in account. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class QiYuServiceJobTest {
    private final StandInServer server = new StandInServer();
    @Rule
    public final StandInRule standIn = new StandInRule(server);

    @Test
    public void feedbackSignsInThenOpensTheChatForTheAccount() {
        Activity home = Robolectric.buildActivity(MainGridActivity.class,
                MainGridActivity.createIntent(RuntimeEnvironment.getApplication(), 1003)).setup().get();
        View root = home.getWindow().getDecorView();
        root.findViewById(R.id.rl_feedback_container).performClick();
        // signed out: the sign-in hub first, then the chat
        ShadowActivity.IntentForResult asked = Shadows.shadowOf(home).getNextStartedActivityForResult();
        Activity login = Robolectric.buildActivity(LoginCollectionActivity.class, asked.intent).setup().get();
        ((EditText) login.findViewById(R.id.ui_login_name)).setText("13800000000");
        ((EditText) login.findViewById(R.id.ui_login_password)).setText("reading123");
        login.findViewById(R.id.iv_user_protocol).performClick(); // agrees to the user protocol
        login.findViewById(R.id.ui_login_button_login).performClick();
        assertTrue(Screen.waitFor(login::isFinishing));
        // the hub's result goes back to the home, whose tab goes on to the chat
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        Shadows.shadowOf(home).receiveResult(asked.intent, Shadows.shadowOf(login).getResultCode(),
                Shadows.shadowOf(login).getResultIntent());
        Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity chat = Robolectric.buildActivity(QiYuServiceActivity.class, next).setup().get();
        // the stand-in's conversation view shows the consultation's title
        assertTrue(Screen.shows(chat.getWindow().getDecorView(), home.getString(R.string.main_bt_feedback) + "\n客服暂不可用"));
        // the service knows the account that signed in: id 10001, 读书人, by phone
        assertEquals("10001", Unicorn.getUserInfo().userId);
        assertTrue(Unicorn.getUserInfo().data, Unicorn.getUserInfo().data.contains("\"nickname\", \"label\":\"昵称\", \"value\":\"读书人\""));
        assertTrue(Unicorn.getUserInfo().data.contains("\"value\":\"手机号\""));
    }
}
