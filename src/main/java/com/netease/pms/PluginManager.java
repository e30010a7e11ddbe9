package com.netease.pms;

import android.os.AsyncTask;

import com.netease.pms.task.CheckPluginEnabledTask;
import com.netease.pms.task.GetPluginInfoTask;
import com.netease.pms.task.InstallPluginTask;
import com.netease.pms.task.ListPluginsTask;
import com.netease.pms.task.LoadPluginSoFileTask;
import com.netease.pms.task.PluginAsyncTask;
import com.netease.pms.task.UninstallPluginTask;
import com.netease.pms.util.Util;

import java.util.HashMap;

/**
 * Runs the plugin tasks of one host; each reports to its PluginCallback on the main thread.
 */
public class PluginManager {

    static final String SDK_VERSION = "1.0.0";

    private final String hostKey;
    private final int versionCode;
    private final boolean extractOnInstall;
    private final String channel;
    private final String installDir;
    private final String assetFileName;
    private final String cpu = Util.getPreferredAbi(false);
    private final HashMap<String, Integer> minVersionCodes = new HashMap<String, Integer>();

    PluginManager(String hostKey, int versionCode, boolean extractOnInstall, String channel,
            String installDir, String assetFileName) {
        this.hostKey = hostKey;
        this.versionCode = versionCode;
        this.extractOnInstall = extractOnInstall;
        this.channel = channel;
        this.installDir = installDir;
        this.assetFileName = assetFileName;
    }

    /**
     * Codes 0 not installed, 1 must update, 2 has an update, 3 disabled, 4 ready.
     */
    public Task checkPlugin(String pluginId, PluginCallback callback) {
        return run(new CheckPluginEnabledTask(hostKey, pluginId, versionCode, SDK_VERSION, cpu, channel,
                assetFileName, minVersionCodes, callback));
    }

    /**
     * Code 60 with the newest Plugin (or the installed one), 61 when neither is known.
     */
    public Task queryPlugin(String pluginId, PluginCallback callback) {
        return run(new GetPluginInfoTask(hostKey, pluginId, versionCode, SDK_VERSION, cpu, channel, callback));
    }

    /**
     * Downloads, checks and installs the newest version; code 24 with the file's path when done.
     */
    public Task download(String pluginId, boolean extract, PluginCallback callback,
            PluginDownloadProgressListener progressListener) {
        return run(new InstallPluginTask(hostKey, extract && extractOnInstall, pluginId, versionCode,
                SDK_VERSION, cpu, channel, installDir, callback, progressListener));
    }

    /**
     * Loads the plugin's native libraries; code 53 when done.
     */
    public Task loadPlugin(String pluginId, PluginCallback callback) {
        return run(new LoadPluginSoFileTask(hostKey, pluginId, callback));
    }

    public Task uninstall(String pluginId, PluginCallback callback) {
        return run(new UninstallPluginTask(hostKey, pluginId, callback));
    }

    /**
     * Code 40 with the host's plugins, each with its state.
     */
    public Task requestPlugins(PluginCallback callback) {
        return run(new ListPluginsTask(hostKey, versionCode, SDK_VERSION, cpu, channel, callback));
    }

    @SuppressWarnings("unchecked")
    private Task run(PluginAsyncTask task) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        return new Task(task);
    }
}
