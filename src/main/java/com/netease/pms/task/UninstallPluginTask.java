/*
 * Removes an installed plugin for a host package. When the database has a row for it, the plugin's
 * lib directory and its dex file are deleted first, then the row is deleted. The result is 30 if
 * the row deletion reports success and 31 otherwise, and it is passed once to the callback with
 * its ResultCode message.
 */
package com.netease.pms.task;

import com.netease.pms.File.FileManager;
import com.netease.pms.PluginCallback;
import com.netease.pms.ResultCode;
import com.netease.pms.database.PluginTable;
import com.netease.pms.entity.Plugin;
import com.netease.pms.util.Util;

import java.io.File;

public class UninstallPluginTask extends PluginAsyncTask<Void, Void, Integer> {

    private String pluginName;
    private String packageName;
    private PluginCallback callback;

    public UninstallPluginTask(String pluginName, String packageName, PluginCallback callback) {
        this.pluginName = pluginName;
        this.packageName = packageName;
        this.callback = callback;
    }

    protected Integer uninstall(Void... params) {
        Integer statusCode;
        Plugin plugin = PluginTable.getPlugin(pluginName, packageName);
        if (plugin != null) {
            deleteFiles();
            deleteDexFile();

        }
        // The row delete runs even when no row was found, so the status for a plugin that was
        // never installed is whatever deletePlugin returns for it.
        boolean delete = PluginTable.deletePlugin(pluginName, packageName);
        if (delete) {
            statusCode = 30;
        } else {
            statusCode = 31;
        }
        return statusCode;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        return uninstall(params);
    }

    protected void deliverResult(Integer statusCode) {
        super.onPostExecute(statusCode);
        if (callback != null) {
            callback.onResult(null, statusCode, ResultCode.getMessage(statusCode));
            // Cleared so the callback fires at most once, and clearCallback stops it the same way.
            callback = null;
        }
    }

    @Override
    protected void onPostExecute(Integer statusCode) {
        deliverResult(statusCode);
    }

    private void deleteFiles() {
        // Removes the whole directory from getPluginLibPath, contents first, through
        // Util.deleteRecursively; a missing directory is left alone.
        String pluginDexDirPath = FileManager.getInstance().getPluginLibPath(pluginName, packageName);
        File pluginDexDir = new File(pluginDexDirPath);
        if (pluginDexDir.exists()) {
            Util.deleteRecursively(pluginDexDir);
        }
    }

    private int deleteDexFile() {
        int statusCode = 0;
        String pluginDexDirPath = FileManager.getInstance().getPluginDexPath(packageName);
        File pluginDexDir = new File(pluginDexDirPath);
        // The dex file is named after the plugin, e.g. plugin "video" maps to video.dex inside the
        // host's dex directory.
        File pluginDexFile = new File(pluginDexDir, pluginName + ".dex");
        if (pluginDexFile.exists()) {
            pluginDexFile.delete();
        }
        return statusCode;
    }

    @Override
    public void clearCallback() {
        callback = null;
    }
}
