/*
 * Builds the plugin list for one host package on a background thread. It fetches the server's
 * list, reads the locally stored rows for the same host, and tags each plugin with a state by
 * comparing the two. doInBackground runs loadPlugins, and onPostExecute hands the list to the
 * callback once through deliverResult. Cancellation is checked after each slow step, and a run
 * cancelled at any of those points yields null instead of a partial list.
 */
package com.netease.pms.task;

import com.netease.pms.PluginCallback;
import com.netease.pms.ResultCode;
import com.netease.pms.database.PluginTable;
import com.netease.pms.entity.Plugin;
import com.netease.pms.net.PluginProtocolCenter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ListPluginsTask extends PluginAsyncTask<Void, Void, List<Plugin>> {

    private String packageName;
    private int versionCode;
    private String appKey;
    private String deviceId;
    private String abi;
    private PluginCallback callback;

    public ListPluginsTask(String packageName, int versionCode, String appKey, String deviceId, String abi,
            PluginCallback callback) {
        this.packageName = packageName;
        this.versionCode = versionCode;
        this.appKey = appKey;
        this.deviceId = deviceId;
        this.abi = abi;
        this.callback = callback;
    }

    protected List<Plugin> loadPlugins(Void... params) {
        List<Plugin> result = null;
        if (!isCancelled()) {
            result = new ArrayList<Plugin>();
            List<Plugin> remotePlugins = PluginProtocolCenter.getInstance()
                .getPluginList(packageName, versionCode, appKey, deviceId, abi);
            if (!isCancelled()) {
                List<Plugin> localPlugins = PluginTable.getPluginsByHostKey(packageName);

                // Local rows are keyed by plugin id so each remote entry finds its installed copy
                // in one lookup; if two local rows share an id, the later one wins.
                HashMap<String, Plugin> map = new HashMap<String, Plugin>();
                if (localPlugins != null) {
                    for (Plugin plugin : localPlugins) {
                        map.put(plugin.getPluginId(), plugin);
                    }
                }

                if (!isCancelled()) {
                    // A non-empty server list takes precedence: only remote entries appear in the
                    // result, and plugins that exist only locally are left out.
                    if (remotePlugins != null && remotePlugins.size() > 0) {
                        for (Plugin plugin : remotePlugins) {
                            Plugin localPlugin = map.get(plugin.getPluginId());
                            if (localPlugin != null) {
                                // Example: remote version 5 over local 3 gives 2 if the server
                                // marks it forced and 1 otherwise; remote 3 over local 3, or
                                // anything lower, gives 0.
                                if (plugin.getVersion() > localPlugin.getVersion()) {
                                    if (plugin.isForceUpdate()) {
                                        plugin.setPluginState(2);
                                    } else {
                                        plugin.setPluginState(1);
                                    }
                                } else {
                                    plugin.setPluginState(0);
                                }
                            } else {
                                // -1 marks a plugin the server offers that has no local row.
                                plugin.setPluginState(-1);
                            }
                            result.add(plugin);
                        }
                    } else if (localPlugins != null && localPlugins.size() > 0) {
                        for (Plugin plugin : localPlugins) {
                            if (plugin.isNeedForceUpdate()) {
                                plugin.setPluginState(2);
                            } else {
                                plugin.setPluginState(0);
                            }
                            result.add(plugin);
                        }
                    }

                } else {
                    result = null;
                }
            } else {
                result = null;
            }
        } else {
            result = null;
        }
        return result;
    }

    @Override
    protected List<Plugin> doInBackground(Void... params) {
        return loadPlugins(params);
    }

    protected void deliverResult(List<Plugin> data) {
        super.onPostExecute(data);
        if (callback != null) {
            // The status passed is always 40, whatever the list holds, including null after
            // cancellation.
            int statusCode = 40;
            callback.onResult(data, statusCode, ResultCode.getMessage(statusCode));
            // Clearing the field makes delivery happen at most once, and clearCallback uses the
            // same field to stop it.
            callback = null;
        }
    }

    @Override
    protected void onPostExecute(List<Plugin> data) {
        deliverResult(data);
    }

    @Override
    public void clearCallback() {
        callback = null;
    }
}
