package com.netease.pris.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.viewpager.widget.ViewPager;

import com.netease.config.PrefConfig;
import com.netease.pris.R;
import com.netease.pris.activity.MainGridActivity;
import com.netease.pris.activity.PRISActivityFlasScreen;
import com.netease.pris.statistic.DAManager;
import com.netease.push.core.base.UnityPushContext;
import com.qiyukf.unicorn.api.Unicorn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import host.StandInRule;
import server.StandInServer;

/**
 * The start as a user makes it: the launcher in the manifest's Tinker shell, which reaches PrisAppLike; the
 * data-collecting SDKs start only on consent; then the guest signs in at the stand-in and the four-tab home opens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // a sandbox of its own: the SDKs it starts stay out of the push tests
public class StartRoutineTest {
    private final StandInServer server = new StandInServer();
    @Rule
    public final StandInRule standIn = new StandInRule(server);

    @Test
    public void consentStartsTheSdksAndTheHome() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof PrisApplication);
        Shadows.shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        assertEquals(PRISActivityFlasScreen.class.getName(),
                app.getPackageManager().queryIntentActivities(main, 0).get(0).activityInfo.name);
        assertSame(RuntimeEnvironment.getApplication(), PrisAppLike.Instance().getApplication());
        assertSame(RuntimeEnvironment.getApplication(), PrisAppLike.getApp());

        assertFalse(PrefConfig.isAgreeAppProtocol());
        PRISActivityFlasScreen splash = Robolectric.buildActivity(PRISActivityFlasScreen.class, main).setup().get();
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

        Intent next = null;
        for (int i = 0; i < 1000 && next == null; i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
            next = Shadows.shadowOf(app).getNextStartedActivity();
        }
        assertNotNull("nothing started after the consent; the stand-in saw " + server.requests(), next);
        assertTrue(server.requests().toString().contains("/sns/login/login.atom -> 200"));
        assertEquals(MainGridActivity.class.getName(), next.getComponent().getClassName());
        MainGridActivity home = Robolectric.buildActivity(MainGridActivity.class, next).setup().get();
        assertEquals(4, ((ViewPager) home.findViewById(R.id.view_pager)).getAdapter().getCount());
    }
}
