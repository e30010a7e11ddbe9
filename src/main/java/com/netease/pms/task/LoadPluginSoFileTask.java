/*
 * Loads a plugin's native libraries into the process on a background thread. It reads the plugin's
 * stored row, parses the JSON array in its so config into file names, and calls System.load on
 * each file inside the plugin's lib directory. The outcome is only a status code, which
 * onPostExecute passes to the callback once along with its message from ResultCode; no plugin data
 * is delivered.
 */
package com.netease.pms.task;

import android.text.TextUtils;

import com.netease.pms.File.FileManager;
import com.netease.pms.PluginCallback;
import com.netease.pms.ResultCode;
import com.netease.pms.database.PluginTable;
import com.netease.pms.entity.Plugin;
import com.netease.pms.log.NTLog;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadPluginSoFileTask extends PluginAsyncTask<Void, Void, Integer> {

    private String pluginName;
    private String packageName;
    private PluginCallback callback;

    public LoadPluginSoFileTask(String pluginName, String packageName, PluginCallback callback) {
        this.pluginName = pluginName;
        this.packageName = packageName;
        this.callback = callback;
    }

    /**
     * Status codes: 50 when there is no plugin row, 51 when the config is empty, 52 when no names
     * were parsed, 53 once every library loaded and 54 when one failed to load. The result is null
     * only if the task is cancelled before loading starts.
     */
    protected Integer loadSoFiles(Void... voids) {
        Integer statusCode = null;
        Plugin plugin = PluginTable.getPlugin(pluginName, packageName);
        if (plugin == null) {
            statusCode = 50;
        } else {
            String soConfigStr = plugin.getSoConfig();
            NTLog.debug("LoadPluginSoFileTask", "soConfigStr:" + soConfigStr);
            if (TextUtils.isEmpty(soConfigStr)) {
                statusCode = 51;
            } else {
                ArrayList<String> soFiles = new ArrayList<String>();
                try {
                    // The config is read as a JSON array of objects, each giving a file name under
                    // "name"; an entry missing that key still adds an empty name, since optString
                    // returns "" for it.
                    JSONArray array = new JSONArray(soConfigStr);
                    int length = array.length();
                    for (int i = 0; i < length; i++) {
                        JSONObject jsonObject = array.getJSONObject(i);
                        String name = jsonObject.optString("name");
                        soFiles.add(name);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (soFiles.size() == 0) {
                    statusCode = 52;
                } else {
                    // A cancel here skips loading entirely and leaves statusCode null.
                    if (!isCancelled()) {
                        String soFileDir = FileManager.getInstance().getPluginLibPath(pluginName, packageName);
                        File soFileParent = new File(soFileDir);
                        try {
                            // Files load in config order, and the loop stops at the first failure;
                            // libraries loaded before it stay loaded, because System.load affects
                            // the whole process.
                            for (String soFileName : soFiles) {
                                File soFile = new File(soFileParent, soFileName);
                                NTLog.debug("LoadPluginSoFileTask", "System.load start");
                                NTLog.debug("LoadPluginSoFileTask", "soFile.getAbsolutePath():" + soFile.getAbsolutePath());
                                System.load(soFile.getAbsolutePath());
                                NTLog.debug("LoadPluginSoFileTask", "System.load End");
                            }
                            statusCode = 53;
                        } catch (Exception e) {
                            e.printStackTrace();
                            NTLog.debug("LoadPluginSoFileTask", "System.load fail:" + e.getMessage());
                            statusCode = 54;
                        } catch (Error error) {
                            error.printStackTrace();
                            NTLog.debug("LoadPluginSoFileTask", "System.load fail:" + error.getMessage());
                            statusCode = 54;
                        }
                    }
                }
            }
        }
        return statusCode;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        return loadSoFiles(params);
    }

    protected void deliverResult(Integer statusCode) {
        super.onPostExecute(statusCode);
        if (callback != null) {
            callback.onResult(null, statusCode, ResultCode.getMessage(statusCode));
            // Cleared after one call so the result is delivered once; clearCallback stops delivery
            // the same way.
            callback = null;
        }
    }

    @Override
    protected void onPostExecute(Integer statusCode) {
        deliverResult(statusCode);
    }

    @Override
    public void clearCallback() {
        callback = null;
    }
}
