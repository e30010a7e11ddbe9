package com.netease.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.netease.library.util.ConfigUtil;
import com.netease.pris.R;
import com.netease.pris.activity.NewWifiTransferBookActivity;
import com.netease.pris.activity.PRISActivitySetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Core app job 68: the settings' night mode puts the built-in black skin on the screens' SkinManager (each colour
 * swapped for its "_black" one) and keeps the choice, so a screen opened later (ActivityEx's view factory) puts it
 * back; day mode gives the app's own colours again.
 */
@RunWith(RobolectricTestRunner.class)
public class NightModeTest {

    @Test
    public void nightModeSwapsTheColoursAndStaysForTheNextScreen() {
        Application app = RuntimeEnvironment.getApplication();
        SkinManager skins = SkinManager.getInstance(app);
        assertEquals(0xFF222222, skins.getColor(R.color.color_222222));

        PRISActivitySetting.applyNightMode(app, true);
        assertEquals(0xFF393939, skins.getColor(R.color.color_222222));
        assertEquals(app.getResources().getColor(R.color.color_ffffff_black), skins.getColor(R.color.color_ffffff));
        assertFalse(skins.isDefaultSkin());

        skins.setResources(null); // as in a new process: only the kept choice remains
        assertEquals(0xFF222222, skins.getColor(R.color.color_222222));
        Robolectric.buildActivity(NewWifiTransferBookActivity.class).setup();
        assertEquals(0xFF393939, skins.getColor(R.color.color_222222));

        PRISActivitySetting.applyNightMode(app, false);
        assertEquals(0xFF222222, skins.getColor(R.color.color_222222));
        assertTrue(skins.isDefaultSkin());
        assertEquals(app.getPackageName(), ConfigUtil.getSkin());
    }
}
