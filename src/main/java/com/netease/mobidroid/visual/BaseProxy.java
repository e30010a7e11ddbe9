/*
 * Shared base for the visual proxies: builds a snapshot response JSON with a base64 screenshot,
 * converts colors between ints and rgba strings, and relays version changes. getPayload calls the
 * overridable fillSnapshot; subclasses first call this version, which puts type and payload into
 * payloadJson, and then extend the payload. handleVersionList leads to notifyVersionChange, which
 * messages host.handler, stores the local config and, unless sync, calls scheduleVarUpdate. That
 * method broadcasts after 200 ms on the main looper.
 */
package com.netease.mobidroid.visual;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Base64OutputStream;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.netease.mobidroid.ActivityEventSender;
import com.netease.mobidroid.DAConfig2;
import com.netease.mobidroid.DATracker;

import java.io.ByteArrayOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class BaseProxy implements ProxyContract {

    // common keys
    protected static final String KEY_PAYLOAD = "payload";
    protected static final String KEY_TYPE = "type";
    protected static final String KEY_SCREENSHOT = "screenshot";
    protected static final String KEY_IMAGE_WIDTH = "imageWidth";
    protected static final String KEY_IMAGE_HEIGHT = "imageHeight";
    protected static final String KEY_PAGE_UNIQUE_ID = "pageUniqueId";

    protected static final String KEY_VERSION = "version";
    protected static final String KEY_VIEWS = "views";
    protected static final String KEY_VIEW_ID = "viewId";
    protected static final String KEY_LAYER = "layer";
    protected static final String KEY_WIDTH = "width";
    protected static final String KEY_HEIGHT = "height";
    protected static final String KEY_LEFT = "left";
    protected static final String KEY_TOP = "top";
    protected static final String KEY_POSITION = "position";
    protected static final String KEY_TEXT = "text";
    protected static final String KEY_TEXT_COLOR = "textColor";
    protected static final String KEY_FONT_SIZE = "fontSize";
    protected static final String KEY_PROPERTY = "property";
    protected static final String KEY_VARIABLE = "variable";
    protected static final String KEY_VAR_VALUE = "varValue";

    protected static final String KEY_SNAPSHOT_RESPONSE = "snapshot_response";

    protected SnapshotConfig host;
    /**
     * Bound to the main looper, so posted and delayed tasks run on the UI thread.
     */
    protected Handler handler;
    /**
     * Reused across calls; each fillSnapshot overwrites its type and payload keys.
     */
    protected JSONObject payloadJson = new JSONObject();

    public BaseProxy(SnapshotConfig host) {
        this.host = host;
        this.handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public String getPayload() {
        fillSnapshot();
        return payloadJson.toString();
    }

    /**
     * Returns null when host.screenshotPath cannot be decoded. Otherwise the image is JPEG-encoded
     * at quality 50 straight into a base64 stream without line breaks, and its width and height
     * are read before the finally block recycles it. If an exception occurs partway, the payload
     * is returned with whatever keys were already set.
     */
    private JSONObject attachScreenshot(JSONObject payload) {
        Bitmap bitmap = BitmapFactory.decodeFile(host.screenshotPath);
        if (bitmap == null) {
            return null;
        }

        ByteArrayOutputStream byteArrayOutputStream = null;
        try {
            byteArrayOutputStream = new ByteArrayOutputStream();
            Base64OutputStream base64OutputStream = new Base64OutputStream(byteArrayOutputStream, Base64.NO_WRAP);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, base64OutputStream);
            // Closed before the underlying buffer is read as a string, so the final block and
            // padding are written.
            base64OutputStream.close();
            payload.put(KEY_SCREENSHOT, byteArrayOutputStream.toString());
            payload.put(KEY_IMAGE_WIDTH, bitmap.getWidth());
            payload.put(KEY_IMAGE_HEIGHT, bitmap.getHeight());

            return payload;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            bitmap.recycle();
        }
        return payload;
    }
    @Override
    public void fillSnapshot() {
        if (host.activity != null) {
            try {
                // The condition is constant, so every snapshot starts from a fresh payload object.
                JSONObject payload = null == null ? new JSONObject() : payloadJson.getJSONObject(KEY_PAYLOAD);
                payloadJson.put(KEY_TYPE, KEY_SNAPSHOT_RESPONSE);
                payload = attachScreenshot(payload);
                // When attachScreenshot returned null, org.json's put with a null value removes
                // the payload key, so a subclass's later getJSONObject(KEY_PAYLOAD) throws, and
                // its own catch handles that.
                payloadJson.put(KEY_PAYLOAD, payload);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDebugPayload(JSONObject payload) {

    }

    /**
     * Example: 0x80FF0000 becomes "rgba(255,0,0,128)"; alpha stays in the 0-255 range, not 0-1.
     */
    protected String toRgbaString(int color) {
        int a = Color.alpha(color);
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);

        return "rgba(" + r + "," + g + "," + b + "," + a + ")";
    }

    private int parseHex(String hex) {
        return Integer.parseInt(hex, 16);
    }

    private String formatHex(int hex) {
        return String.format("%08X", hex & 0xFFFFFFFF);
    }

    /**
     * Strips the wrapper and splits on commas, taking alpha from the fourth field, so
     * "rgba(255,0,0,128)" gives argb(128,255,0,0). Fields must contain no spaces, since
     * Integer.valueOf rejects them; any failure, including fewer than four fields, returns 0.
     */
    protected int parseRgba(String text) {
        int color = 0;
        try {
            text = text.replace("rgba(", "").replace(")", "");
            String[] list = text.split(",");
            color = Color.argb(Integer.valueOf(list[3]), Integer.valueOf(list[0]), Integer.valueOf(list[1]), Integer.valueOf(list[2]));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return color;
    }

    protected String buildMessage(String type, Object payload) {
        JSONObject message = new JSONObject();
        try {
            message.put(KEY_TYPE, type);
            if (payload != null) {
                message.put(KEY_PAYLOAD, payload);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return message.toString();
    }

    /**
     * The JSON string travels as the Message's obj; it is dropped without notice when host.handler
     * is null.
     */
    private void sendMessage(String message) {
        if (host.handler != null) {
            host.handler.obtainMessage(13, message).sendToTarget();
        }
    }

    /**
     * Stores the whole versionList but announces only its first entry, with sync true so no
     * variable update is scheduled. An empty or missing list throws and is caught, though for an
     * empty list setExperiments has already run.
     */
    protected void handleVersionList(JSONObject result) {
        try {
            JSONArray versionList = result.getJSONArray("versionList");
            DAConfig2.getInstance().setExperiments(versionList);

            JSONObject version = versionList.getJSONObject(0);
            notifyVersionChange(version, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When sync is false the local config is stored twice, here and again in scheduleVarUpdate,
     * before the delayed broadcast.
     */
    protected void notifyVersionChange(JSONObject version, boolean sync) {
        sendMessage(buildMessage("version_change", version));
        DAConfig2.getInstance().setLocalConfig(version);

        if (!sync) {
            scheduleVarUpdate(version);
        }
    }

    protected void scheduleVarUpdate(final JSONObject version) {
        DAConfig2.getInstance().setLocalConfig(version);
        // version is captured for the delayed task; the broadcast and the activity notification
        // happen 200 ms later on the main thread.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                broadcastVarChange(version);
            }
        }, 200);
    }

    private void broadcastVarChange(JSONObject payload) {

        LocalBroadcastManager.getInstance(DATracker.getInstance().getContext()).
                sendBroadcast(new Intent("com.netease.mobidroid.Constants.DA_ACTION_ON_VAR_VERSION_CHANGED"));

        // The activity notification is skipped once the host activity is gone, but the local
        // broadcast is still sent.
        if (this.host.activity != null) {
            ActivityEventSender.sendVarChange(host.activity, payload);
        }
    }

    protected void onConfig(JSONObject payload) {

    }

    protected void handleDebug(String text) {
        try {
            JSONObject payload = new JSONObject(text);
            sendMessage(buildMessage("debug", payload));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the app id; ABTestVisualProxy.resetVariables calls this only after its own restore
     * has picked a map based on that id.
     */
    protected void resetVariables() {
        DAConfig2.getInstance().setAppId((String) null);
    }
}
