package com.cydanex.mobidroid.abtest;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Pair;

import com.cydanex.mobidroid.Constants;
import com.cydanex.mobidroid.DAClient;
import com.cydanex.mobidroid.DAConfig;
import com.cydanex.mobidroid.DeviceInfo;
import com.cydanex.mobidroid.DiskBasedCache;
import com.cydanex.mobidroid.utils.LogUtil;
import com.netease.mobidroid.abtest.AbTestCallback;

import org.json.JSONObject;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

/**
 * Asks the experiment server which experiments and variable values this user gets, keeps the
 * answer in the cache and then calls back.
 */
public class ExperimentAsync extends AsyncTask<Void, Void, Boolean> {

    /**
     * Who asks: the user (or device) id and the app; getReqParam adds the device.
     */
    public static class ExpRequestParam {
        public boolean isForce;
        public String uid;
        public String appKey;
        public String appVersion;
        public String appChannel;
        String deviceOs;
        String deviceModel;
        String deviceUdid;
    }

    public static ExpRequestParam getReqParam(Context context, ExpRequestParam param) {
        param.deviceOs = DeviceInfo.getOs();
        param.deviceModel = DeviceInfo.getModel();
        param.deviceUdid = DeviceInfo.getUdid(context);
        return param;
    }

    private final DiskBasedCache cache;
    private final DAClient client;
    private final ExpRequestParam param;
    private final AbTestCallback callback;

    public ExperimentAsync(DiskBasedCache cache, DAClient client, ExpRequestParam param, AbTestCallback callback) {
        this.cache = cache;
        this.client = client;
        this.param = param;
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        if (client == null || param == null) {
            return false;
        }
        try {
            JSONObject body = new JSONObject();
            body.put("userId", param.uid);
            body.put("appKey", param.appKey);
            body.put("appVersion", param.appVersion);
            body.put("appChannel", param.appChannel);
            body.put("deviceOs", param.deviceOs);
            body.put("deviceModel", param.deviceModel);
            body.put("deviceUdid", param.deviceUdid);
            body.put("force", param.isForce);
            Map<String, String> meta = new HashMap<String, String>();
            meta.put("appKey", param.appKey);
            Pair<Integer, String> result = client.post(Constants.experimentUrl, meta,
                    body.toString().getBytes(Charset.forName("UTF-8")));
            if (result != null && result.first != null && result.first == 200 && result.second != null) {
                cache.saveResponse(result.second);
                return true;
            }
        } catch (Exception e) {
            LogUtil.logWarn("DA.Experiment", "request failed: " + e);
        }
        // A failed request counts as a try, so the next one waits for the experiment interval.
        DAConfig.getInstance().setRetryInterval(System.currentTimeMillis());
        return false;
    }

    @Override
    protected void onPostExecute(Boolean done) {
        if (callback != null) {
            callback.onReady();
        }
    }
}
