package com.netease.pris.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.netease.pris.R;
import com.netease.pris.activity.view.RecommendItemView;
import com.netease.config.PrefConfig;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import host.Screen;
import host.StandInRule;
import server.StandInServer;

/**
 * Core app job 9: the gender picked is kept and the interest page opens with the stand-in's categories and
 * books (most clicked first); moving on needs a pick, and a picked book leads to the home screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class InterestOnboardingJobTest {
    private final StandInServer server = new StandInServer();
    @Rule
    public final StandInRule standIn = new StandInRule(server);

    @Test
    public void aGenderAndAPickedBookLeadHome() {
        Application app = RuntimeEnvironment.getApplication();
        GenderSettingActivity gender = Robolectric.buildActivity(GenderSettingActivity.class).setup().get();
        ((RadioButton) gender.findViewById(R.id.female)).setChecked(true);
        gender.findViewById(R.id.apply).performClick();
        assertEquals(0, PrefConfig.getGender());
        assertTrue(gender.isFinishing());

        RecommendActivity offer = Robolectric.buildActivity(RecommendActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        View shown = offer.getWindow().getDecorView();
        assertTrue(server.requests().toString(), Screen.waitFor(() -> Screen.shows(shown, "山城夜话")));
        assertTrue(Screen.shows(shown, "悬疑"));

        offer.findViewById(R.id.next_button).performClick();
        assertEquals(offer.getString(R.string.please_pick_one_interest_first_text), ShadowToast.getTextOfLatestToast());
        assertFalse(offer.isFinishing());

        item(shown, "山城夜话").performClick();
        offer.findViewById(R.id.next_button).performClick();
        assertEquals(MainGridActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    private static View item(View v, String title) {
        if (v instanceof RecommendItemView && Screen.shows(v, title)) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = item(((ViewGroup) v).getChildAt(i), title);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
