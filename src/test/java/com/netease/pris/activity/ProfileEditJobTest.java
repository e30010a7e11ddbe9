package com.netease.pris.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.netease.pris.R;
import com.netease.pris.social.data.AppUserProfileInfo;
import com.netease.service.pris.PRISService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import host.Screen;
import host.StandIn;
import host.StandInRule;
import server.StandInServer;

/**
 * Core app job 12: the signed-in account's profile opens in the editor as the "me" tab opens it; a new nickname
 * and gender are saved to the stand-in, which answers with the account so changed, and the editor closes with them.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileEditJobTest {
    private final StandInServer server = new StandInServer();
    @Rule
    public final StandInRule standIn = new StandInRule(server);

    @Test
    public void aNewNicknameAndGenderAreSaved() {
        assertTrue(StandIn.signIn());
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PRISAccountModify.launch(host, PRISService.getInstance().getUserInfo().getProfileInfo(), null);
        PRISAccountModify screen = Robolectric.buildActivity(PRISAccountModify.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        EditText nickname = screen.findViewById(R.id.ui_userinfo_modify_nickname);
        assertEquals("读书人", nickname.getText().toString());

        nickname.setText("江边读书人");
        screen.findViewById(R.id.female_layout).performClick();
        screen.findViewById(R.id.head_text_num).performClick();
        assertTrue(server.requests().toString(), Screen.waitFor(screen::isFinishing));
        assertTrue(server.requests().toString(), server.requests().contains("POST /sns/user/updateInfo.atom -> 200"));
        ShadowActivity shown = shadowOf(screen);
        assertEquals(Activity.RESULT_OK, shown.getResultCode());
        AppUserProfileInfo saved = shown.getResultIntent().getParcelableExtra("extra_userinfo_value");
        assertEquals("江边读书人", saved.getNickname());
        assertEquals(0, saved.getGender());
    }
}
