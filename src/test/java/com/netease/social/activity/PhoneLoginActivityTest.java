package com.netease.social.activity;

import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;

import com.netease.pris.R;
import com.netease.service.pris.PRISService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import com.netease.pris.activity.LoginCollectionActivity;

import host.Screen;
import host.StandIn;
import server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** Phone and password login: the screen (and the sign-in hub) signs the account in at the stand-in; a wrong password is refused with its reason; the saved number is offered next time. */
@RunWith(RobolectricTestRunner.class)
public class PhoneLoginActivityTest {
    private StandInServer server;
    private ActivityController<?> screen;

    @Before
    public void setUp() throws Exception {
        server = new StandInServer();
        server.start();
        StandIn.pointAppAt(server.url());
    }

    @After
    public void tearDown() {
        screen.destroy(); // its callbacks leave the social service with it
        PRISService.getInstance().logoutAccount(); // the next test starts signed out, with a new service
        PRISService.getInstance().reset();
        server.shutdown();
    }

    @Test
    public void wrongPasswordIsRefusedThenTheRightOneSignsInAndIsOfferedAgain() {
        PRISService.getInstance().logoutAccount();
        ActivityController<PhoneLoginActivity> phone = Robolectric.buildActivity(PhoneLoginActivity.class).setup();
        screen = phone;
        PhoneLoginActivity login = phone.get();
        Button button = login.findViewById(R.id.phone_login_btn);
        ((EditText) login.findViewById(R.id.ui_login_name)).setText("13800000000");
        ((EditText) login.findViewById(R.id.password_tv)).setText("reading12");
        assertTrue(button.isEnabled());
        button.performClick();
        assertTrue(Screen.waitFor(() -> button.isEnabled()));
        assertTrue(server.requests().toString(), server.requests().toString().contains("/sns/login/login.atom"));
        assertNotEquals("10001", PRISService.getInstance().getAccountId());
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast()); // the back end's reason

        ((EditText) login.findViewById(R.id.password_tv)).setText("reading123");
        button.performClick();
        assertTrue(Screen.waitFor(() -> "10001".equals(PRISService.getInstance().getAccountId()) && button.isEnabled()));
        assertEquals(login.getString(R.string.login_button), button.getText().toString());

        // the screen again: the number being typed is matched against the saved phone account
        screen.destroy();
        screen = Robolectric.buildActivity(PhoneLoginActivity.class).setup();
        AutoCompleteTextView name = screen.get().findViewById(R.id.ui_login_name);
        assertTrue(Screen.waitFor(() -> {
            name.setText("138");
            return name.getAdapter() != null && name.getAdapter().getCount() == 1;
        }));
        assertEquals("13800000000", name.getAdapter().getItem(0));
    }

    @Test
    public void theSignInHubSaysWhyAWrongPasswordIsRefused() {
        PRISService.getInstance().logoutAccount();
        ActivityController<LoginCollectionActivity> hub = Robolectric.buildActivity(LoginCollectionActivity.class).setup();
        screen = hub;
        LoginCollectionActivity login = hub.get();
        Button button = login.findViewById(R.id.ui_login_button_login);
        ((EditText) login.findViewById(R.id.ui_login_name)).setText("13800000000");
        ((EditText) login.findViewById(R.id.ui_login_password)).setText("reading12");
        login.findViewById(R.id.iv_user_protocol).performClick(); // agrees to the user protocol
        button.performClick();
        assertTrue(Screen.waitFor(() -> button.isEnabled()));
        assertTrue(server.requests().toString(), server.requests().toString().contains("/sns/login/login.atom -> 400"));
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast()); // the back end's reason
        assertNotEquals("10001", PRISService.getInstance().getAccountId());
    }
}
