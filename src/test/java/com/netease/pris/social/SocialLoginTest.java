package com.netease.pris.social;

import android.app.Activity;
import android.widget.Button;
import android.widget.EditText;

import com.netease.pris.R;
import com.netease.pris.activity.LoginActivity;
import com.netease.pris.activity.MainGridActivity;
import com.netease.pris.activity.PRISActivityFlasScreen;
import com.netease.pris.activity.PrisWXEntryActivity;
import com.netease.pris.database.ManagerAccount;
import com.netease.service.pris.PRISService;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import host.StandInRule;
import server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** Signing in: the start's guest login, the mail login screen and the WeChat sign-in screen, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SocialLoginTest {
    private final StandInServer server = new StandInServer();
    @Rule
    public final StandInRule standIn = new StandInRule(server);

    /** Polls the background work, running the main looper, for at most 20 s. */
    void await(BooleanSupplier done) throws InterruptedException {
        long end = System.nanoTime() + 20_000_000_000L;
        while (!done.getAsBoolean()) {
            if (System.nanoTime() > end) {
                fail("timed out; the stand-in answered " + server.requests());
            }
            ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }

    static boolean answered(StandInServer server, String path) {
        return server.requests().stream().anyMatch(r -> r.contains(path));
    }

    @Test
    public void startLogsInAsGuestAndGoesOn() throws Exception {
        PRISService.getInstance().logoutAccount(); // signed out, as on a first start (the service outlives a test)
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(com.netease.library.util.PrisPermissionHelper.permissions);
        Activity flash = Robolectric.buildActivity(PRISActivityFlasScreen.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_agree).performClick(); // the user agrees to the consent dialog
        await(() -> flash.isFinishing());
        assertTrue(answered(server, "/sns/login/login.atom"));
        assertEquals(0, PRISService.getInstance().getLoginType());
        // the guest signs in under this install's own id, and the "me" tab gets the guest's record
        String guest = PRISService.getInstance().getAccountId();
        assertFalse(guest.isEmpty());
        assertTrue(ManagerAccount.getAccountCount() > 0);
        assertNotNull(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        Robolectric.buildActivity(MainGridActivity.class,
                MainGridActivity.createIntent(RuntimeEnvironment.getApplication(), 1003)).setup();
        await(() -> server.requests().contains("GET /user/get.atom?userId=guest-" + guest + " -> 200"));
    }

    @Test
    public void mailLoginEndsInTheAccount() throws Exception {
        String before = PRISService.getInstance().getAccountId();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Button button = login.findViewById(R.id.ui_login_button_login);
        ((EditText) login.findViewById(R.id.ui_login_name)).setText("reader@mail.example");
        ((EditText) login.findViewById(R.id.ui_login_password)).setText("wrong");
        button.performClick();
        await(() -> button.isEnabled());
        assertFalse(answered(server, "/sns/login/login.atom"));
        assertEquals(before, PRISService.getInstance().getAccountId());

        ((EditText) login.findViewById(R.id.ui_login_password)).setText("reading123");
        button.performClick();
        await(() -> login.isFinishing());
        assertEquals(1, PRISService.getInstance().getLoginType());
        assertEquals("10001", PRISService.getInstance().getAccountId());
        assertEquals("10001", ManagerAccount.getAccountName());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(login).getResultCode());
    }

    @Test
    public void wechatSignInAsksTheNicknameOnlyOnceAnswered() throws Exception {
        // the WeChat app's answer, as WXEntryActivity hands it on: the user authorised with this code
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "wx-auth-0001";
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        PrisWXEntryActivity.launchWeiXinBindActivityWithResp(from, resp);
        PrisWXEntryActivity entry = Robolectric.buildActivity(PrisWXEntryActivity.class,
                Shadows.shadowOf(from).getNextStartedActivity()).setup().get();
        EditText nickname = entry.findViewById(R.id.nickname);
        Button complete = entry.findViewById(R.id.complete_btn);
        // while the sign-in is on its way only the wait shows: nothing to complete yet
        assertTrue(entry.findViewById(R.id.login_wechat_wait).isShown());
        assertFalse(complete.isShown());

        await(() -> complete.isShown()); // a first sign-in: the nickname, from the WeChat profile
        assertFalse(entry.findViewById(R.id.login_wechat_wait).isShown());
        assertEquals("微信读者", nickname.getText().toString());
        nickname.setText("江上读者");
        complete.performClick();
        await(() -> entry.isFinishing());
        assertEquals("江上读者", ManagerAccount.getAccountNickname());
    }
}
