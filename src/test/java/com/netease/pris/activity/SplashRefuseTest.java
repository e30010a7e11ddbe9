package com.netease.pris.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;

import com.netease.config.PrefConfig;
import com.netease.pris.R;
import com.netease.pris.statistic.DAManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import host.StandInRule;
import server.StandInServer;

/** The launcher's consent dialog refused: the splash closes, consent stays unset, no SDK starts, nothing signs in. */
@RunWith(RobolectricTestRunner.class)
public class SplashRefuseTest {
    private final StandInServer server = new StandInServer();
    @Rule
    public final StandInRule standIn = new StandInRule(server);

    @Test
    public void refusingTheProtocolClosesTheSplashAndStartsNothing() {
        Application app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        PRISActivityFlasScreen splash = Robolectric.buildActivity(PRISActivityFlasScreen.class, main).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.tv_reject).performClick();
        ShadowLooper.idleMainLooper();

        assertFalse(dialog.isShowing());
        assertTrue(splash.isFinishing());
        assertFalse(PrefConfig.isAgreeAppProtocol());
        assertFalse(DAManager.isOpened());
        assertNull(Shadows.shadowOf(app).getNextStartedActivity());
        assertFalse(server.requests().toString(), server.requests().toString().contains("/sns/login/"));
    }
}
