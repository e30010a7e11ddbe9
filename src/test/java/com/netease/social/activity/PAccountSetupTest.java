package com.netease.social.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.netease.pris.R;
import com.netease.pris.activity.MainGridActivity;
import com.netease.pris.social.data.AppUserInfo;
import com.netease.service.pris.PRISService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import host.Screen;
import host.StandIn;
import server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The three-step phone account flow: picture code and SMS code issued by the stand-in, then nickname, gender and
 * password; the shelf used until then moves to the new account.
 */
@RunWith(RobolectricTestRunner.class)
public class PAccountSetupTest {
    private static final String PHONE = "13912345678";
    private StandInServer server;
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = new StandInServer();
        server.start();
        StandIn.pointAppAt(server.url());
    }

    @After
    public void tearDown() {
        screens.forEach(ActivityController::destroy); // their callbacks leave the social service with them
        PRISService.getInstance().logoutAccount(); // the next test starts signed out, with a new service
        PRISService.getInstance().reset();
        server.shutdown();
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        return screen.get();
    }

    /** The screen that one starts next. */
    private static Intent next(Activity from) {
        assertTrue(Screen.waitFor(() -> Shadows.shadowOf(from).peekNextStartedActivity() != null));
        return Shadows.shadowOf(from).getNextStartedActivity();
    }

    /** Step one, from the phone login's register entry: the phone and the picture code it shows; the stand-in "sends" an SMS code. Returns step two. */
    private PAccountSetupStepTwo stepOne() {
        Activity login = open(PhoneLoginActivity.class, null);
        login.findViewById(R.id.phone_register).performClick();
        PAccountSetupStepOne one = open(PAccountSetupStepOne.class, next(login));
        ((EditText) one.findViewById(R.id.phone_number_edit)).setText(PHONE);
        assertTrue(Screen.waitFor(() -> !server.catalogue().captcha().isEmpty()));
        ((EditText) one.findViewById(R.id.image_verify_edit)).setText(server.catalogue().captcha());
        one.findViewById(R.id.next_step_btn).performClick();
        return open(PAccountSetupStepTwo.class, next(one));
    }

    @Test
    public void registerWithTheSmsCode() {
        PAccountSetupStepTwo two = stepOne();
        ((EditText) two.findViewById(R.id.verify_code)).setText(server.catalogue().smsCode(PHONE));
        two.findViewById(R.id.next_step_btn).performClick();
        Activity last = open(PAccountFinalStep.class, next(two));
        ((EditText) last.findViewById(R.id.nickname)).setText("江南");
        ((RadioGroup) last.findViewById(R.id.gender_layout)).check(R.id.rbtn_male);
        ((EditText) last.findViewById(R.id.password)).setText("spring2024");
        last.findViewById(R.id.complete_btn).performClick();
        assertTrue(server.requests().toString(), Screen.waitFor(() -> last.isFinishing()));
        AppUserInfo me = PRISService.getInstance().getUserInfo();
        assertEquals(me.getUserId(), PRISService.getInstance().getAccountId()); // signed in as the new account
        assertEquals("江南", me.getProfileInfo().getNickname());
        assertEquals(1, me.getProfileInfo().getGender());

        // the shelf used before the sign-up (catalogue/shelf.json's) moved to the new account
        assertEquals(last.getString(R.string.transfer_server_data_success), ShadowToast.getTextOfLatestToast());
        Activity home = open(MainGridActivity.class, MainGridActivity.createIntent(RuntimeEnvironment.getApplication(), 1000));
        assertTrue(server.requests().toString(), Screen.waitFor(() -> Screen.shows(home.getWindow().getDecorView(), "江上春行")));
    }

    @Test
    public void retryAfterRecreationSendsANewCode() {
        stepOne();
        String first = server.catalogue().smsCode(PHONE);
        ActivityController<?> screen = screens.get(screens.size() - 1);
        screen.recreate(); // e.g. turned to landscape
        ((Activity) screen.get()).findViewById(R.id.retry_tv).performClick();
        assertTrue(server.requests().toString(), Screen.waitFor(() -> !first.equals(server.catalogue().smsCode(PHONE))));
    }

    @Test
    public void aWrongSmsCodeIsRefused() {
        PAccountSetupStepTwo two = stepOne();
        String code = server.catalogue().smsCode(PHONE);
        ((EditText) two.findViewById(R.id.verify_code)).setText(code.equals("000000") ? "111111" : "000000");
        two.findViewById(R.id.next_step_btn).performClick();
        assertTrue(Screen.waitFor(() -> two.findViewById(R.id.next_step_btn).isEnabled()));
        assertTrue(server.requests().toString().contains("/sns/auth/verifyCode.atom"));
        assertNull(Shadows.shadowOf(two).getNextStartedActivity());
        assertNotNull(server.catalogue().smsCode(PHONE)); // still good for the right one
    }
}
