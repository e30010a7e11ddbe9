package com.cydanex.mobidroid.abtest;

import android.os.AsyncTask;
import android.util.Pair;

import com.cydanex.mobidroid.Constants;
import com.cydanex.mobidroid.DAClient;
import com.cydanex.mobidroid.DAConfig;
import com.cydanex.mobidroid.DiskBasedCache;
import com.cydanex.mobidroid.utils.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.util.HashMap;

/**
 * Fetches the SDK settings of this app key ("sdk": intervals, A/B test and page log switches),
 * stores them as the cache's "conf" file and loads them into DAConfig.
 */
public class ConfigAsync extends AsyncTask<Void, Void, Void> {

    private final DiskBasedCache cache;
    private final DAClient client;
    private final String appKey;

    public ConfigAsync(DiskBasedCache cache, DAClient client, String appKey) {
        this.cache = cache;
        this.client = client;
        this.appKey = appKey;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // Marks the try first, so a failing server is asked again only after the config interval.
        DAConfig.getInstance().setConnectTimeout(System.currentTimeMillis());
        if (client == null) {
            return null;
        }
        try {
            Pair<Integer, String> result = client.post(Constants.configUrl + appKey, new HashMap<String, String>(),
                    ("{\"appKey\":\"" + appKey + "\"}").getBytes(Charset.forName("UTF-8")));
            if (result != null && result.first != null && result.first == 200 && result.second != null) {
                File conf = cache.getCacheFile("conf");
                FileOutputStream out = new FileOutputStream(conf);
                try {
                    out.write(result.second.getBytes(Charset.forName("UTF-8")));
                } finally {
                    out.close();
                }
                cache.loadCache();
            }
        } catch (Exception e) {
            LogUtil.logWarn("DA.Config", "config request failed: " + e);
        }
        return null;
    }
}
