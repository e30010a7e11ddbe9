package com.netease.social.activity;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.netease.pris.R;
import com.netease.pris.activity.LoginCollectionActivity;
import com.netease.pris.activity.MBlogBindActivity;
import com.netease.service.mblog.base.BaseTransListener;
import com.netease.service.mblog.base.ErrDescrip;
import com.netease.service.mblog.base.LoginResult;
import com.netease.service.mblog.weixin.WeiXinService;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.InputStream;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import host.Screen;
import host.StandInRule;
import server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Finishing a third-party (WeChat, Weibo) login: a first sign-in asks for nickname and gender, which the account then has. */
@RunWith(RobolectricTestRunner.class)
public class WeiboLoginFinalStepTest {
    private final StandInServer server = new StandInServer();
    @Rule
    public final StandInRule standIn = new StandInRule(server);

    @Test
    public void firstLoginTakesTheNicknameAndGender() throws Exception {
        // the WeChat account, as PrisWXEntryActivity has it: the auth code exchanged, then the user's info
        List<LoginResult> wechat = new ArrayList<>();
        BaseTransListener listener = new BaseTransListener() {
            @Override
            public void onResult(int tid, int action, Object result) {
                wechat.add((LoginResult) result);
            }

            @Override
            public void onErrorResult(int tid, int action, ErrDescrip error) {
            }
        };
        WeiXinService.getInstance().login(false, "wx-auth-0001", listener);
        assertTrue(Screen.waitFor(() -> wechat.size() == 1));
        WeiXinService.getInstance().fetchUserInfo(false, listener);
        assertTrue(Screen.waitFor(() -> wechat.size() == 2));

        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        WeiboLoginFinalStep.startWithLoginResult(from, 15, wechat.get(1));
        WeiboLoginFinalStep step = Robolectric.buildActivity(WeiboLoginFinalStep.class,
                Shadows.shadowOf(from).getNextStartedActivity()).setup().get();
        // a first sign-in: the form, filled from the WeChat profile (微信读者, male)
        assertTrue(server.requests().toString(), Screen.waitFor(() -> step.findViewById(R.id.nickname) != null));
        EditText nickname = step.findViewById(R.id.nickname);
        RadioGroup gender = step.findViewById(R.id.gender_layout);
        assertEquals("微信读者", nickname.getText().toString());
        assertEquals(R.id.rbtn_male, gender.getCheckedRadioButtonId());

        nickname.setText("江上读者");
        gender.check(R.id.rbtn_female);
        step.findViewById(R.id.complete_btn).performClick();
        assertTrue(Screen.waitFor(() -> server.requests().toString().contains("/sns/user/updateInfoByParam.atom")));

        JSONObject me = me();
        assertEquals(5, me.getInt("accountType"));
        assertEquals("江上读者", me.getJSONObject("profileInfo").getString("nickname"));
        assertEquals(0, me.getJSONObject("profileInfo").getInt("gender"));
    }

    @Test
    public void weiboSignInFromTheLoginScreenFinishesInTheAccount() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        LoginCollectionActivity.startWithDefaultMode(from);
        LoginCollectionActivity login = Robolectric.buildActivity(LoginCollectionActivity.class,
                Shadows.shadowOf(from).getNextStartedActivity()).setup().get();
        login.findViewById(R.id.iv_user_protocol).performClick(); // the user agreement ticked
        login.findViewById(R.id.sina_weibo_pass).performClick();
        assertTrue(Screen.waitFor(() -> Shadows.shadowOf(login).peekNextStartedActivity() != null));
        MBlogBindActivity binder = Robolectric.buildActivity(MBlogBindActivity.class,
                Shadows.shadowOf(login).getNextStartedActivity()).setup().get();
        WebView page = binder.findViewById(R.id.webView);
        assertTrue(Screen.waitFor(() -> Shadows.shadowOf(page).getLastLoadedUrl() != null));
        // Weibo's authorize page hands back the code of who signed in there (weibo.json's 5001001)
        Shadows.shadowOf(page).getWebViewClient().onPageStarted(page, "http://weibotool.reader.example/callback?code=wb-auth-0001", null);
        assertTrue(server.requests().toString(), Screen.waitFor(binder::isFinishing));

        WeiboLoginFinalStep step = Robolectric.buildActivity(WeiboLoginFinalStep.class,
                Shadows.shadowOf(binder).getNextStartedActivity()).setup().get();
        assertTrue(server.requests().toString(), Screen.waitFor(() -> step.findViewById(R.id.nickname) != null));
        EditText nickname = step.findViewById(R.id.nickname);
        assertEquals("江边读书", nickname.getText().toString());
        step.findViewById(R.id.complete_btn).performClick();
        assertTrue(Screen.waitFor(() -> server.requests().toString().contains("/sns/user/updateInfoByParam.atom")));
        assertEquals(2, me().getInt("accountType")); // a Sina Weibo account
        assertEquals("江边读书", me().getJSONObject("profileInfo").getString("nickname"));
    }

    private JSONObject me() throws Exception {
        try (InputStream in = new URL(server.url() + "/user/get.atom").openConnection(Proxy.NO_PROXY).getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("userInfo");
        }
    }
}
