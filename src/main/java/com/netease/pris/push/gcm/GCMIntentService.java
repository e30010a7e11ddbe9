/*
 * Handles Google Cloud Messaging callbacks delivered by GCMBaseIntentService and relays each one
 * to the shared GCMService singleton, which forwards it to the app's IResult callback. A new
 * registration is also sent to the push server through ServerUtilities. Unregistration removes the
 * id from that server when GCM marks the device as registered there. Incoming message extras are
 * flattened into one JSON object string before they are dispatched.
 */
package com.netease.pris.push.gcm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;
import com.netease.pris.push.PushLog;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * IntentService responsible for handling GCM messages.
 */
public class GCMIntentService extends GCMBaseIntentService {

    /**
     * Sender id passed to the base class; GCMService.start checks it for null and uses it when
     * requesting registration.
     */
    static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";

    public GCMIntentService() {
        super(GCM_SENDER_ID);
    }

    @Override
    protected void onRegistered(Context context, String registrationId) {
        PushLog.error("GCMIntentService", "Device onRegistered: regId = " + registrationId);
        // Server registration runs before the callback is notified and may block through retries
        // and backoff, which happens here on the intent service's worker thread.
        ServerUtilities.registerDevice(context, registrationId);
        GCMService.getInstance(context).dispatchRegistered(context, registrationId);
    }

    @Override
    protected void onUnregistered(Context context, String registrationId) {
        PushLog.error("GCMIntentService", "Device onUnregistered");
        try {
            // The server is only contacted when GCM's registered-on-server flag is set, and any
            // exception from this step is caught so the dispatch below still happens.
            if (GCMRegistrar.isRegisteredOnServer(context)) {
                ServerUtilities.unregisterDevice(context, registrationId);
            } else {
                PushLog.error("GCMIntentService", "Ignoring unregister callback");
            }
        } catch (Exception ex) {
        }
        GCMService.getInstance(context).dispatchUnregistered(context, registrationId);
    }

    @Override
    protected void onMessage(Context context, Intent intent) {
        PushLog.error("GCMIntentService", "Received message");
        Bundle extras = intent.getExtras();
        if (extras != null) {
            // Each extra is read with getString, so a value stored as another type comes out null,
            // and JSONObject.put with null leaves no entry for that key; for example the extras
            // msg=hi and from=x become {"msg":"hi","from":"x"}.
            Iterator iterator = extras.keySet().iterator();
            JSONObject json = new JSONObject();
            while ((iterator != null) && (iterator.hasNext())) {
                String key = (String) iterator.next();
                try {
                    json.put(key, extras.getString(key));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            String message = json.toString();
            PushLog.error("GCMIntentService", "push message:" + message);

            // The flattened JSON string is the only form in which messages reach the IResult
            // callback.
            GCMService.getInstance(context).dispatchMessage(context, message);
        }
    }

    @Override
    protected void onDeletedMessages(Context context, int total) {
        // Deleted-message notices are only logged; nothing is dispatched to GCMService.
        PushLog.error("GCMIntentService", "Received deleted messages notification");
    }

    @Override
    public void onError(Context context, String errorId) {
        PushLog.error("GCMIntentService", "Received error: " + errorId);
        GCMService.getInstance(context).dispatchError(context, errorId);
    }

    @Override
    protected boolean onRecoverableError(Context context, String errorId) {
        // The pending flag is cleared first, and returning false tells the base class not to retry
        // the recoverable error.
        GCMService.getInstance(context).resetPending(context, errorId);
        return false;
    }

    /**
     * Both nested subclasses inherit all handling unchanged, giving separate service classes with
     * identical behaviour.
     */
    public static class GCMMobileIntentService extends GCMIntentService {

    }

    public static class GCMHDIntentService extends GCMIntentService {

    }
}
