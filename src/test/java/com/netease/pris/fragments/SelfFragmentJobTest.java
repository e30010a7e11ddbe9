package com.netease.pris.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.pris.R;
import com.netease.pris.activity.BrowserActivity;
import com.netease.pris.activity.LoginActivity;
import com.netease.pris.activity.MainGridActivity;
import com.netease.pris.activity.PRISActivitySetting;
import com.netease.view.SwitchButton;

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

import java.io.InputStream;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The "me" tab for a signed-in account: its header and balance from the stand-in, its sign page's tip, its entries, night mode. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SelfFragmentJobTest {

    private final StandInServer server = new StandInServer();
    @Rule
    public final StandInRule standIn = new StandInRule(server);

    @Test
    public void meTabShowsTheAccountAndOpensItsEntries() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.ui_login_name)).setText("reader@mail.example");
        ((EditText) login.findViewById(R.id.ui_login_password)).setText("reading123");
        login.findViewById(R.id.ui_login_button_login).performClick();
        assertTrue(Screen.waitFor(login::isFinishing));

        Activity home = Robolectric.buildActivity(MainGridActivity.class,
                MainGridActivity.createIntent(RuntimeEnvironment.getApplication(), 1003)).setup().get();
        View root = home.getWindow().getDecorView();
        // the account 10001: 读书人, level 3, balance 0 and no red packets (the bare unit)
        assertTrue(server.requests().toString(), Screen.waitFor(() -> Screen.shows(root, "读书人") && Screen.shows(root, "Lv3")));
        assertEquals(home.getString(R.string.selffragment_profile_coin_value),
                ((TextView) root.findViewById(R.id.home_pro_textView_coin_value)).getText().toString());

        // the account's attributes: the sign page's mission (today's sign-in) not done, so its tip hides
        assertTrue(server.requests().toString(), Screen.waitFor(() -> root.findViewById(R.id.mission_accomplished_tip).getVisibility() == View.INVISIBLE));

        // a tap on each row's words, scrolled into view as a user scrolls, opens its screen
        String[][] rows = {{"我的书籍", "com.netease.pris.activity.MyAllBookActivity"}, {"我的笔记", "com.netease.pris.activity.MyNoteActivity"},
                {"充值", "com.netease.pris.activity.BrowserActivity"}, {"消息中心", "com.netease.social.activity.MessageActivity"},
                {"意见反馈", "com.netease.library.ui.qiyukf.QiYuServiceActivity"}, {"设置", "com.netease.pris.activity.PRISActivitySetting"}};
        for (String[] row : rows) {
            TextView words = Screen.shown(root, row[0]);
            words.requestRectangleOnScreen(new Rect(0, 0, words.getWidth(), words.getHeight()), true);
            Screen.tap(words);
            Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(row[0], row[1], next == null ? null : next.getComponent().getClassName());
        }

        // the sign row opens the stand-in's sign page, whose 签到 the user taps (the JVM's WebView loads nothing: its link
        // is followed here); back on the home later, the tip shows the mission done
        Screen.tap(root.findViewById(R.id.relativeLayout_reg));
        BrowserActivity signPage = Robolectric.buildActivity(BrowserActivity.class,
                Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        String html = get(Shadows.shadowOf((WebView) signPage.findViewById(R.id.webview)).getLastLoadedUrl());
        Matcher sign = Pattern.compile("href=\"([^\"]*)\">签到<").matcher(html);
        assertTrue(html, sign.find());
        get(server.url() + sign.group(1).replace("&amp;", "&"));
        View again = Robolectric.buildActivity(MainGridActivity.class,
                MainGridActivity.createIntent(RuntimeEnvironment.getApplication(), 1003)).setup().get().getWindow().getDecorView();
        assertTrue(Screen.waitFor(() -> again.findViewById(R.id.mission_accomplished_tip).getVisibility() == View.VISIBLE));

        SwitchButton night = root.findViewById(R.id.tv_Layout_night_setting);
        night.setChecked(true);
        assertTrue(PRISActivitySetting.isNightModeEnabled(home));
    }

    private static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openConnection(Proxy.NO_PROXY).getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
