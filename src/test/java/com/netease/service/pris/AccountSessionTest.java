package com.netease.service.pris;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.pris.R;
import com.netease.pris.activity.LoginActivity;
import com.netease.pris.activity.PRISActivitySetting;
import com.netease.pris.database.ManagerAccount;
import com.netease.pris.protocol.PRISProtocolAPI;
import com.netease.pris.social.SocialCallback;
import com.netease.pris.social.SocialService;
import com.netease.service.mblog.base.LoginResult;
import com.netease.social.utils.SocialLoginUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import host.Screen;
import host.StandIn;
import server.StandInServer;

/**
 * The session PRISService keeps: an account the sign-in service never checked is refused, a
 * password login is kept across a restart of the service, and a logout from the settings is too.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountSessionTest {
    private StandInServer server;
    private int refused = -1;
    private final SocialCallback callback = new SocialCallback() {
        @Override
        public void onLoginResult(int requestIndex, int responseCode, LoginResult loginResult, String error) {
            refused = requestIndex;
        }
    };

    @Before
    public void setUp() throws Exception {
        server = new StandInServer();
        server.start();
        StandIn.pointAppAt(server.url());
        PRISService.getInstance().logoutAccount();
        SocialService.getInstance().addCallback(callback);
    }

    @After
    public void tearDown() {
        SocialService.getInstance().removeCallback(callback);
        server.shutdown();
    }

    @Test
    public void sessionIsRefusedKeptAcrossRestartAndEnded() {
        // a session asked for with a token the sign-in service never gave (no password checked)
        int id = SocialService.login(SocialLoginUtils.buildUrsLoginParams("reader@mail.example", "forged"));
        assertTrue(Screen.waitFor(() -> refused == id));
        assertFalse(PRISService.getInstance().isLoggedIn());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.ui_login_name)).setText("reader@mail.example");
        ((EditText) login.findViewById(R.id.ui_login_password)).setText("reading123");
        login.findViewById(R.id.ui_login_button_login).performClick();
        assertTrue(Screen.waitFor(login::isFinishing));

        PRISService before = PRISService.getInstance();
        before.reset(); // the process starts again: the service is built from the stored account
        PRISService after = PRISService.getInstance();
        assertNotSame(before, after);
        assertTrue(after.isLoggedIn());
        assertEquals("10001", after.getAccountId());
        assertEquals(1, after.getLoginType());
        assertEquals(ManagerAccount.getCurrentLoginResult().getAccount(), after.getToken());

        // signed out as the user does it: the settings row, and its dialog's button, in the words of what they do
        PRISActivitySetting settings = Robolectric.buildActivity(PRISActivitySetting.class,
                PRISActivitySetting.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        ListView rows = settings.getListView();
        for (int i = 0; i < rows.getCount(); i++) {
            if (rows.getItemAtPosition(i) == settings.findPreference("setting_switch_off_account")) {
                rows.performItemClick(null, i, rows.getItemIdAtPosition(i));
            }
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("确定退出登录？", ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
        Button signOut = dialog.findViewById(R.id.button_positive);
        assertEquals("退出登录", signOut.getText().toString());
        signOut.performClick();
        assertFalse(after.isLoggedIn());
        assertEquals(PRISProtocolAPI.defaultUserName, after.getAccountId()); // what requests are made as
        after.reset();
        assertFalse(PRISService.getInstance().isLoggedIn());
        assertNull(ManagerAccount.getCurrentLoginResult());
    }
}
