package com.netease.pris.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.netease.config.PrefConfig;
import com.netease.pris.R;
import com.netease.pris.activity.PRISActivityFlasScreen;
import com.netease.pris.statistic.DAManager;
import com.netease.push.core.base.UnityPushContext;
import com.qiyukf.unicorn.api.Unicorn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import host.StandIn;
import server.StandInServer;

/** The start: the manifest's Tinker shell reaches PrisAppLike; data-collecting SDKs start only on consent. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // a sandbox of its own: the SDKs it starts stay out of the push tests
public class StartRoutineTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = new StandInServer();
        server.start();
        StandIn.pointAppAt(server.url());
    }

    @After
    public void tearDown() {
        server.shutdown();
    }

    @Test
    public void consentStartsTheSdks() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof PrisApplication);
        assertSame(RuntimeEnvironment.getApplication(), PrisAppLike.Instance().getApplication());
        assertSame(RuntimeEnvironment.getApplication(), PrisAppLike.getApp());

        assertFalse(PrefConfig.isAgreeAppProtocol());
        PRISActivityFlasScreen splash = Robolectric.buildActivity(PRISActivityFlasScreen.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertFalse(DAManager.isOpened());
        assertNull(UnityPushContext.getApplication());
        assertFalse(Unicorn.isInit());

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.tv_agree).performClick();
        ShadowLooper.idleMainLooper();

        assertTrue(PrefConfig.isAgreeAppProtocol());
        assertTrue(DAManager.isOpened());
        assertSame(RuntimeEnvironment.getApplication(), UnityPushContext.getApplication());
        assertTrue(Unicorn.isInit());
        assertNotNull(splash);
    }
}
