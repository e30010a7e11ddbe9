/*
 * Sits between the editor connection handler and a ProxyManager crawler. The handler constructor
 * builds the crawler, and the apply and send methods forward versions, configs, debug variables
 * and debug text to it. Once shutdown has released and nulled the crawler, each of these does
 * nothing. An MD5 digest of the last screenshot file and a pendingUpdate flag decide whether a new
 * snapshot is worth sending. The deprecated members use an activity stack and write snapshot JSON
 * straight to an output stream.
 */
package com.netease.mobidroid.snapshot;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Base64OutputStream;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.netease.mobidroid.ActivityEventSender;
import com.cydanex.mobidroid.DAScreenSharer;
import com.netease.mobidroid.DATracker;
import com.netease.mobidroid.floatwindow.FloatWindowManager;
import com.netease.mobidroid.log.Md5Utils;
import com.netease.mobidroid.visual.ProxyManager;
import com.netease.mobidroid.visual.SnapshotConfig;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

@TargetApi(21)
public class EditorManager {
    private ProxyManager crawler;
    private boolean pendingUpdate;
    private String lastScreenDigest = "";
    /**
     * Set only by the deprecated constructor; the handler constructor leaves both this and
     * activityRefs null.
     */
    HashSet<Activity> activities;
    // First activity is at bottom,last activity is at top.
    private ActivityStack<Activity> activityRefs;


    public void notifyDisconnected () {
        // Posted to the main looper because hiding the float window and showing a Toast must
        // happen on the UI thread; the work runs later, not when this method returns.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                FloatWindowManager.hide();
                LocalBroadcastManager.getInstance(DATracker.getInstance().getContext())
                        .sendBroadcast(new Intent("com.netease.mobidroid.Constants.DA_CLOSE_ACTION"));
                Toast.makeText(DATracker.getInstance().getContext(), "连接已经关闭", Toast.LENGTH_SHORT).show();
                if(DAScreenSharer.sMediaProjection != null){
                    DAScreenSharer.sMediaProjection.stop();
                }
            }
        });

    }

    @Deprecated
    public void sendVersionChange (JSONObject v) {
        LocalBroadcastManager.getInstance(DATracker.getInstance().getContext())
                .sendBroadcast(new Intent("com.netease.mobidroid.Constants.DA_ACTION_ON_VAR_VERSION_CHANGED"));
        // The last element of the stack's list is the top-most activity, so the payload goes to
        // the activity on screen.
        if (!activityRefs.isEmpty()) {
            ActivityEventSender
                    .send(activityRefs.getList().getLast(), v);
        }
    }

    @Deprecated
    public EditorManager (Context context, String dalication, HashSet<Activity> activities, ActivityStack<Activity> activityRef) {
        this.activities = activities;
        this.activityRefs = activityRef;
    }

    public EditorManager(Handler handler) {
        initCrawler(handler);
    }

    private void initCrawler (Handler handler) {
        SnapshotConfig cfg = new SnapshotConfig();
        // The handler is passed to the crawler through its config.
        cfg.handler = handler;
        this.crawler = new ProxyManager(cfg);
    }

    public boolean hasScreenChanged (String screenSave) {
        boolean hasScreenChanged = false;
        String digest = Md5Utils.computeMd5(new File(screenSave));
        // Reports a change when a version was just applied, when no digest could be computed, or
        // when the digest differs from the stored one. For example, after applyVersion with an
        // unchanged file it still returns true once, because pendingUpdate is cleared here. A null
        // digest is stored too, so the next null also counts as a change.
        if (this.pendingUpdate || digest == null || !digest.equalsIgnoreCase(this.lastScreenDigest)) {
            this.pendingUpdate = false;
            this.lastScreenDigest = digest;
           hasScreenChanged = true;
        }
        return hasScreenChanged;
    }

    public String requestSnapshot(String screenSave){
        String responseData = null;
        if(this.crawler != null) {
            // The path is set on the host before getPayload so the payload is built from this
            // screenshot; after shutdown the result is null.
            this.crawler.getHost().screenshotPath = screenSave;
            responseData = this.crawler.getPayload();
        }
        return responseData;
    }


    public ProxyManager getCrawler() {
        return this.crawler;
    }

    public void applyVersion(JSONObject data) {
        if(this.crawler != null) {
            this.crawler.scheduleVarUpdate(data);
            // Forces the next hasScreenChanged call to report a change even if the image file is
            // identical, so the editor receives a fresh snapshot after a version is applied.
            this.pendingUpdate = true;
        }
    }

    public void applyConfig(JSONObject data) {
        if(this.crawler != null) {
            this.crawler.onConfig(data);
        }
    }

    public void applyDebugVariables(JSONObject data){
        if(this.crawler != null){
            this.crawler.notifyVersionChange(data);
        }
    }

    public void sendMessage(String message){
        if(this.crawler != null){
            this.crawler.handleDebug(message);
        }
    }

    public void shutdown(){
        // The UI teardown is only posted, while the crawler is released at once; nulling it turns
        // every later forwarding call into a no-op.
        notifyDisconnected();
        if (this.crawler != null){
            this.crawler.release();
            this.crawler = null;
        }
    }

    public void stopCrawler(){
        if (this.crawler != null){
            this.crawler.clearVisualDebug();
        }
    }

    @Deprecated
    public boolean writeSnapshotResponse (OutputStream out, String screenSave) throws IOException {
        boolean hasScreen = false;
        OutputStreamWriter writer = null;

        try {
            writer = new OutputStreamWriter(out);
            writer.write("{");
            writer.write("\"type\": \"snapshot_response\",");
            writer.write("\"payload\": {");
            // The writer buffers its output, so it must be flushed before writeScreenshot writes
            // raw bytes to out; otherwise the bytes would come out of order.
            writer.flush();

            hasScreen = this.writeScreenshot(out, screenSave);
            writer.write("}");
            writer.write("}");
            writer.flush();
        } finally {
            if(writer != null) {
                writer.close();
            }
        }

        return hasScreen;
    }

    @Deprecated
    private boolean writeScreenshot (OutputStream out, String screenshot) throws IOException {
        boolean hasScreen = false;
        String digest = Md5Utils.computeMd5(new File(screenshot));
        // An identical digest skips the image entirely. The digest is stored before decoding, so a
        // file that fails to decode is still remembered.
        if (digest != null && digest.equalsIgnoreCase(this.lastScreenDigest)){
            return hasScreen;
        }

        this.lastScreenDigest = digest;
        Bitmap screenshotImage = null;

        try {
            screenshotImage = BitmapFactory.decodeFile(screenshot);
            if(screenshotImage == null) {
                return hasScreen;
            }

            out.write("\"screenshot\"".getBytes());
            out.write(':');
            out.write('"');
            out.flush();
            hasScreen = true;
            // NO_WRAP keeps line breaks out of the JSON string. NO_CLOSE lets close() flush the
            // final Base64 block without closing out, so the closing quote and sizes can still be
            // written. The JPEG quality is 50.
            Base64OutputStream imageOut = new Base64OutputStream(out, Base64.NO_WRAP | Base64.NO_CLOSE);
            screenshotImage.compress(Bitmap.CompressFormat.JPEG, 50, imageOut);
            imageOut.close();

            out.write('"');
            out.write(44);
            out.write(String.format("\"imageWidth\":%s, \"imageHeight\":%s", new Object[]{Integer.valueOf(screenshotImage.getWidth()), Integer.valueOf(screenshotImage.getHeight())}).getBytes());
            out.flush();
        } finally {
            if(screenshotImage != null) {
                // Frees the bitmap's pixel memory on every path, including after a write failure.
                screenshotImage.recycle();
            }

        }

        return hasScreen;
    }

    @Deprecated
    public String buildMessage(String type, Object payload) throws JSONException {
        JSONObject message = new JSONObject();
        message.put("type", type);
        // A null payload leaves out the "payload" key instead of writing a JSON null.
        if(payload != null) {
            message.put("payload", payload);
        }

        return message.toString();
    }

}
