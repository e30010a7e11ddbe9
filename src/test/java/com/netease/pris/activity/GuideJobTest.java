package com.netease.pris.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.netease.config.PrefConfig;
import com.netease.pris.activity.view.FlingGallery;
import com.netease.pris.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import host.StandIn;
import server.StandInServer;

/** The guide on a first run, as the start screen opens it: three pages, the last one's button goes home to choose a gender. */
@RunWith(RobolectricTestRunner.class)
public class GuideJobTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = new StandInServer(); // the app's request bases are fixed by the first request of the run
        server.start();
        StandIn.pointAppAt(server.url());
    }

    @After
    public void tearDown() {
        server.shutdown();
    }

    private static View shownButton(View v) {
        if (v.getId() == R.id.operation_btn && v.isShown()) {
            return v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                View found = shownButton(((android.view.ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void firstRunGuideEndsOnTheHomeWithGenderChoice() {
        assertTrue(PrefConfig.isFirstInstall());
        PRISActivityGuide guide = Robolectric.buildActivity(PRISActivityGuide.class,
                new Intent(RuntimeEnvironment.getApplication(), PRISActivityGuide.class)).setup().get();
        FlingGallery gallery = guide.findViewById(R.id.fallery);
        assertEquals(3, gallery.getGalleryCount());
        assertFalse(PrefConfig.isNewInstallApp());

        gallery.setCurrentPosition(2);
        ShadowLooper.idleMainLooper();
        View button = shownButton(gallery);
        button.performClick();
        Intent home = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainGridActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(home.getBooleanExtra("extra_gender_select", false));
        assertTrue(guide.isFinishing());
    }
}
