/*
 * Creates the Tinker server client and saves the channel in a static field. It also copies the
 * context and the test-host choice into static fields of PreferencesManager.
 */
package com.netease.android.patch.app;

import android.content.Context;

import com.netease.android.patch.app.utils.PreferencesManager;
import com.netease.android.patch.server.TinkerServerClient;
import com.tencent.tinker.lib.tinker.Tinker;
import com.tencent.tinker.lib.util.TinkerLog;

public class TinkerServerManager {

    private static TinkerServerClient client;
    private static String channel;

    public static void install(Context appContext, Tinker tinker, String server, String appVersion, String channelId, boolean useTestHost, boolean hasInstalledNewPatchInSafeMode, String download, String patch) {
        TinkerLog.i("Tinker.TinkerServerManager", String.format("installTinkerServer, useTestHost value: %s appVersion: %s, channel: %s", String.valueOf(useTestHost), appVersion, channelId));
        // Arguments are reordered for getInstance: server comes after appVersion, and patch comes
        // before channelId and download.
        client = TinkerServerClient.getInstance(appContext, tinker, appVersion, server, patch, channelId, download, useTestHost, hasInstalledNewPatchInSafeMode);
        channel = channelId;

        PreferencesManager.appContext = appContext;
        PreferencesManager.useTestHost = useTestHost;
    }
}
