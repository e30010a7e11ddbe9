package com.netease.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;

import com.netease.http.cache.CacheManagerEx;
import com.netease.pris.R;
import com.netease.pris.activity.MainGridActivity;
import com.netease.pris.activity.NewWifiTransferBookActivity;
import com.netease.pris.activity.PRISActivityUpdate;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import host.Screen;
import host.StandInRule;
import server.StandInServer;

/**
 * Core app job 68, home key: a home press (the system's close-dialogs broadcast, reason "homekey") on a resumed
 * screen (ActivityEx, and once a press on the main screen, a BaseFragmentActivity) warns of network use while work is
 * pending (here the update download the update prompt starts); with nothing pending, or once the warning's "don't
 * alert again" was checked, nothing shows.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeKeyNetworkFlowTest {
    private final StandInServer server = new StandInServer();
    @Rule public final StandInRule standIn = new StandInRule(server);

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aHomePressWhileTheUpdateDownloadsWarnsOfNetworkUse() {
        new File(CacheManagerEx.getExternalRoot()).mkdirs(); // the app's folder on the card
        ActivityController<NewWifiTransferBookActivity> screen =
                Robolectric.buildActivity(NewWifiTransferBookActivity.class).setup();
        home();
        assertNull(ShadowDialog.getLatestDialog());

        // the update prompt, opened over the screen with the release the version check gives, downloads it
        screen.pause();
        Intent release = new Intent(app, PRISActivityUpdate.class).putExtra("name", "1.1.0")
                .putExtra("version", "1.1.0").putExtra("location", server.url() + "/apk/pris-1.1.0.apk");
        ActivityController<PRISActivityUpdate> update = Robolectric.buildActivity(PRISActivityUpdate.class, release).setup();
        update.get().findViewById(R.id.update_confirm_yes).performClick();
        update.pause().stop().destroy();
        screen.resume();
        home();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertTrue(Screen.shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                app.getString(R.string.background_network_flow_alter_tip)));

        // the main screen (a BaseFragmentActivity) warns too, once a press
        screen.pause();
        ActivityController<MainGridActivity> main =
                Robolectric.buildActivity(MainGridActivity.class, MainGridActivity.createIntent(app, 1000)).setup();
        int shown = ShadowDialog.getShownDialogs().size();
        home();
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        Dialog warning = ShadowDialog.getLatestDialog();
        assertTrue(Screen.shows(warning.getWindow().getDecorView(), app.getString(R.string.background_network_flow_alter_tip)));

        ((CheckBox) warning.findViewById(R.id.dialog_checkbox)).setChecked(true); // don't alert again
        warning.findViewById(R.id.button_positive).performClick();
        main.pause();
        screen.resume(); // back on the first screen
        home();
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
    }

    private void home() {
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        ShadowLooper.idleMainLooper();
    }
}
