package com.netease.pris.plgin.cmcc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.netease.pris.activity.PlugDownloadActivity2;
import com.netease.pris.atom.data.Subscribe;
import com.netease.readbook.manager.OpenBookManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import host.Screen;
import host.StandInRule;
import server.StandInServer;

/**
 * Core app job 49 (CMCC plug-in bridge): the CMCC plug-in is an outside dex that CmccPluginImpl loads at run time and
 * can't be had, so none is installed; a China Mobile book (open type 3) is then sent to that plug-in's download
 * screen, for that book, instead of the reader.
 */
@RunWith(RobolectricTestRunner.class)
public class CmccPluginLaunchTest {
    private final StandInServer server = new StandInServer();
    @Rule public final StandInRule standIn = new StandInRule(server);

    @Test
    public void withoutThePluginACmccBookGoesToItsDownload() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        OpenBookManager.openBook(from, "cm42", 3, null, false);
        assertTrue(Screen.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null));
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(PlugDownloadActivity2.class.getName(), next.getComponent().getClassName());
        assertEquals("plugin_cmcc", next.getStringExtra("plugin_id"));
        assertEquals("cm42", ((Subscribe) next.getParcelableExtra("subscribe")).getId());
    }
}
