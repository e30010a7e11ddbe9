package com.netease.pris.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.netease.pris.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import host.Screen;
import host.StandInRule;
import server.StandInServer;

/** Developer options behind the passphrase asked for on a long press of the settings title: a wrong word is refused, "pris" in any case opens them. */
@RunWith(RobolectricTestRunner.class)
public class DeveloperOptionsTest {
    private final StandInServer server = new StandInServer();
    @Rule
    public final StandInRule standIn = new StandInRule(server);

    private static Dialog ask(PRISActivitySetting settings, String word) {
        settings.findViewById(R.id.head_title).performLongClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.ed_input)).setText(word);
        dialog.findViewById(R.id.tv_ok).performClick();
        ShadowLooper.idleMainLooper();
        return dialog;
    }

    @Test
    public void passphraseOpensDeveloperOptions() {
        Application app = RuntimeEnvironment.getApplication();
        PRISActivitySetting settings = Robolectric.buildActivity(PRISActivitySetting.class,
                PRISActivitySetting.createIntent(app)).setup().get();
        assertTrue(ask(settings, "").isShowing());
        assertFalse(ask(settings, "reader").isShowing());
        assertNull(Shadows.shadowOf(app).getNextStartedActivity());

        assertFalse(ask(settings, "PRIS").isShowing());
        Intent options = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(ProjectSettingActivity.class.getName(), options.getComponent().getClassName());
        ProjectSettingActivity shown = Robolectric.buildActivity(ProjectSettingActivity.class, options).setup().get();
        assertTrue(Screen.shows(shown.getWindow().getDecorView(), "开发者选项"));
    }
}
