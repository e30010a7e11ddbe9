package com.netease.pris.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import androidx.viewpager.widget.ViewPager;

import com.netease.pris.R;
import com.netease.pris.app.PrisApplication;

import host.StandIn;
import server.StandInServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

/** The start as a user makes it: the launcher, the consent, then the four-tab home (stand-in back end). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartFlowTest {

    private final StandInServer server = new StandInServer();

    @After
    public void stop() {
        server.shutdown();
    }

    @Test
    public void launcherConsentThenHome() throws Exception {
        server.start();
        StandIn.pointAppAt(server.url());
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof PrisApplication);
        Shadows.shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(main, 0);
        assertEquals(PRISActivityFlasScreen.class.getName(), launchers.get(0).activityInfo.name);

        Robolectric.buildActivity(PRISActivityFlasScreen.class, main).setup();
        Dialog consent = ShadowDialog.getLatestDialog();
        assertNotNull("the consent dialog", consent);
        assertTrue(Shadows.shadowOf(app).getNextStartedActivity() == null);
        consent.findViewById(R.id.tv_agree).performClick();

        Intent next = null;
        for (int i = 0; i < 1000 && next == null; i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
            next = Shadows.shadowOf(app).getNextStartedActivity();
        }
        assertNotNull("nothing started after the consent; stand-in saw " + server.requests(), next);
        assertTrue(server.requests().toString(), server.requests().toString().contains("/sns/login/login.atom -> 200"));
        assertEquals(MainGridActivity.class.getName(), next.getComponent().getClassName());

        MainGridActivity home = Robolectric.buildActivity(MainGridActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(4, ((ViewPager) home.findViewById(R.id.view_pager)).getAdapter().getCount());
    }
}
