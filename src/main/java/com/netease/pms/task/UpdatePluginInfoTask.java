/*
 * Refreshes one stored plugin row from the server in the background. It copies the server's
 * disable flag onto the local row, asks for the latest version, flags an update when that version
 * is newer, and writes the row back. There is no callback and no result; the only effect is the
 * database update, which is skipped if the task is cancelled first.
 */
package com.netease.pms.task;

import com.netease.pms.database.PluginTable;
import com.netease.pms.entity.Plugin;
import com.netease.pms.net.PluginProtocolCenter;

public class UpdatePluginInfoTask extends PluginAsyncTask<Void, Void, Void> {

    private String packageName;
    private String pluginName;
    private int versionCode;
    private String deviceId;
    private String abi;
    private String sign;

    public UpdatePluginInfoTask(String packageName, String pluginName, int versionCode, String deviceId, String abi,
            String sign) {
        this.packageName = packageName;
        this.pluginName = pluginName;
        this.versionCode = versionCode;
        this.deviceId = deviceId;
        this.abi = abi;
        this.sign = sign;
    }

    protected Void updatePlugin(Void... params) {
        Plugin localPlugin = PluginTable.getPlugin(packageName, pluginName);
        if (localPlugin != null && !isCancelled()) {
            Plugin remotePlugin = PluginProtocolCenter.getInstance().getPluginInfo(localPlugin.getUuid());
            if (!isCancelled()) {
                if (remotePlugin != null) {
                    // If the first lookup returns null, the local disable flag stays as it was.
                    localPlugin.setDisable(remotePlugin.isDisable());
                }

                remotePlugin = PluginProtocolCenter.getInstance()
                    .getLatestPluginInfo(pluginName, versionCode, packageName, deviceId, abi, sign);
                if (!isCancelled()) {
                    if (remotePlugin != null) {
                        // Only a strictly newer version sets the update flags, and nothing here
                        // clears them, so an earlier true stays when the server version is equal
                        // or lower. Example: remote 4 over local 3 sets haveUpdate and copies the
                        // server's force flag.
                        if (remotePlugin.getVersion() > localPlugin.getVersion()) {
                            localPlugin.setHaveUpdate(true);
                            localPlugin.setNeedForceUpdate(remotePlugin.isForceUpdate());
                        }
                    }
                    // Written even when both lookups returned null, in which case the row is saved
                    // unchanged.
                    PluginTable.updatePlugin(localPlugin);
                }
            }
        }
        return null;
    }

    @Override
    protected Void doInBackground(Void... params) {
        return updatePlugin(params);
    }

    /**
     * Empty because this task holds no callback to drop.
     */
    @Override
    public void clearCallback() {

    }
}
