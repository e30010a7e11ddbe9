package com.netease.library.ui.newuser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.netease.config.PrefConfig;
import com.netease.pris.R;
import com.netease.pris.activity.MainGridActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** The new user's gender pick: the choice is kept and the home opens on the store. */
@RunWith(RobolectricTestRunner.class)
public class GenderSelectJobTest {

    @Test
    public void pickingFemaleKeepsItAndOpensTheStore() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        GenderSelectActivity.start(host);
        Intent intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity pick = Robolectric.buildActivity(GenderSelectActivity.class, intent).setup().get();

        pick.findViewById(R.id.ll_female_container).performClick();
        assertEquals("2", PrefConfig.getGenderSelectResult());
        assertTrue(pick.isFinishing());
        Intent home = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainGridActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(1001, home.getIntExtra("extra_tab_type", 0));
    }
}
