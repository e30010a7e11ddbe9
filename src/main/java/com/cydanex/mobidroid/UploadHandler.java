package com.cydanex.mobidroid;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Pair;

import com.cydanex.mobidroid.utils.LogUtil;
import com.netease.mobidroid.DATracker;
import com.netease.mobidroid.log.Pair2;
import com.netease.mobidroid.snapshot.CrawlerApi;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends what the SessionHandler prepared, on the worker thread: 0 an upload batch (body, url),
 * answered with 6 when the server took it and 7 when not; 1 the activation record, answered with 9
 * once sent; 2 an event for remote debugging; 4 an event for the A/B test editor.
 */
class UploadHandler extends Handler {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final SessionHandler sessionHandler;
    private final DAClient client;

    UploadHandler(SessionHandler sessionHandler, Looper looper, DAClient client) {
        super(looper);
        this.sessionHandler = sessionHandler;
        this.client = client;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0: {
                Pair2 upload = (Pair2) msg.obj;
                boolean sent = post((String) upload.second, (String) upload.first);
                sessionHandler.sendMessage(sessionHandler.obtainMessage(sent ? 6 : 7));
                break;
            }
            case 1:
                if (post(collectorUrl(), (String) msg.obj)) {
                    sessionHandler.sendMessage(sessionHandler.obtainMessage(9));
                }
                break;
            case 2:
                post(Constants.debugTrackUrl + "?token=" + DAConfig.getInstance().getEndpoint(), (String) msg.obj);
                break;
            case 4: {
                DATracker tracker = DATracker.getInstance();
                CrawlerApi track = tracker != null ? tracker.getVTrack() : null;
                if (track != null) {
                    track.relayMessage((String) msg.obj);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * The collector the SessionHandler uploads to, without the upload path.
     */
    private static String collectorUrl() {
        String serverUrl = DAConfig.getInstance().getServerUrl();
        return (serverUrl != null ? serverUrl
                : DAConfig.getInstance().isDebugMode() ? "http://test.tracker.example" : "https://tracker.example")
                + "/statistics/log/app/upload.json";
    }

    private boolean post(String url, String body) {
        if (client == null || body == null) {
            return false;
        }
        Map<String, String> meta = new HashMap<String, String>();
        meta.put("appKey", sessionHandler.getAppKey());
        Pair<Integer, String> result = client.post(url, meta, body.getBytes(UTF8));
        boolean ok = result != null && result.first != null && result.first == 200;
        LogUtil.logDebug("DA.UploadHandler", "POST " + url + " -> " + (result == null ? null : result.first));
        return ok;
    }
}
