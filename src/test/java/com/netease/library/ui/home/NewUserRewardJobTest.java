package com.netease.library.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.netease.pris.R;
import com.netease.pris.activity.LoginCollectionActivity;
import com.netease.pris.atom.data.UIPushMessage;
import com.netease.service.pris.PRISService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

/** The new-user reward dialog shows the pushed offer, and claiming it without an account asks for a login first. */
@RunWith(RobolectricTestRunner.class)
public class NewUserRewardJobTest {

    @Test
    public void claimingAsksForLoginFirst() {
        UIPushMessage message = new UIPushMessage("{\"id\":\"w1\",\"popup_summary\":\"新人福利：7天免费读\",\"confirm_text\":\"立即领取\"}");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        NewUserRewardDialogActivity.start(host, message);
        Intent intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity dialog = Robolectric.buildActivity(NewUserRewardDialogActivity.class, intent).setup().get();
        assertEquals("新人福利：7天免费读", ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
        assertEquals("立即领取", ((TextView) dialog.findViewById(R.id.bt_confirm)).getText().toString());

        assertFalse(PRISService.getInstance().isLoggedIn());
        dialog.findViewById(R.id.bt_confirm).performClick();
        ShadowActivity.IntentForResult login = Shadows.shadowOf(dialog).getNextStartedActivityForResult();
        assertEquals(LoginCollectionActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(110, login.requestCode);
    }
}
