package com.netease.pris.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.pms.database.PluginTable;
import com.netease.pms.entity.Plugin;
import com.netease.pris.R;
import com.netease.pris.plgin.PluginManagerCenter;

import host.Screen;
import host.StandInRule;
import server.StandInServer;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

/**
 * Core app jobs 47 and 48 over PluginSdk. The plug-in service's answers must carry its signature, which no stand-in
 * has: the service gives the app nothing it accepts, so the local install record is what the screens go by.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginScreensJobTest {

    private final StandInServer server = new StandInServer();
    @Rule
    public final StandInRule standIn = new StandInRule(server);

    private static Plugin pdfPlugin() throws Exception {
        return new Plugin(new JSONObject().put("uuid", "u-pdf").put("pluginId", "plugin_pdf").put("versionName", "1.0")
                .put("version", 3).put("size", 2048).put("fileMd5", "0123456789abcdef0123456789abcdef")
                .put("fileSrc", "https://plugin-host.example/plugin/pdf.apk"));
    }

    /** Job 48: the manager lists the PDF plug-in as installed (its local record) and opens it to update or uninstall. */
    @Test
    public void managerListsTheInstalledPluginAndOpensItForUninstall() throws Exception {
        PluginManagerCenter.getInstance();
        assertTrue(PluginTable.addPlugin(pdfPlugin(), RuntimeEnvironment.getApplication().getPackageName()));
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        PluginManagerActivity.start(from);
        Activity manager = Robolectric.buildActivity(PluginManagerActivity.class,
                Shadows.shadowOf(from).getNextStartedActivity()).setup().get();
        View root = manager.getWindow().getDecorView();
        assertTrue(Screen.waitFor(() -> Screen.shows(root, manager.getString(R.string.stat_string_installed))));

        ListView list = manager.findViewById(R.id.plgin_list);
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent open = Shadows.shadowOf(manager).getNextStartedActivity();
        assertEquals(PlugDownloadActivity2.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("uninstall", false));
        Plugin listed = open.getParcelableExtra("plugin");
        assertEquals(3, listed.getVersion());
        assertEquals(0, listed.getPluginState());
    }

    /** Job 47: the download screen shows the plug-in; its install gets no signed package, fails, and installs nothing. */
    @Test
    public void downloadWithoutASignedAnswerInstallsNothing() throws Exception {
        Plugin pdf = pdfPlugin();
        pdf.setPluginState(-1);
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        PlugDownloadActivity2.start(from, pdf, null, null, null, "plugin_pdf", false);
        Activity screen = Robolectric.buildActivity(PlugDownloadActivity2.class,
                Shadows.shadowOf(from).getNextStartedActivity()).setup().get();
        assertEquals(screen.getString(R.string.pdf_plug_title), ((TextView) screen.findViewById(R.id.prompt)).getText().toString());
        TextView download = screen.findViewById(R.id.download);
        assertEquals(screen.getString(R.string.plug_download), download.getText().toString());

        download.performClick();
        assertTrue(Screen.waitFor(() -> screen.getString(R.string.download_fail_retry_later).equals(ShadowToast.getTextOfLatestToast())));
        assertNull(PluginTable.getPlugin(RuntimeEnvironment.getApplication().getPackageName(), "plugin_pdf"));
        assertEquals(screen.getString(R.string.plug_download), download.getText().toString());
    }
}
