// Stand-in for the GCM client library's base service: turns the registration and message intents
// from the GCM service into the app's callbacks.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

    protected GCMBaseIntentService(String... senderIds) {
        super("GCMIntentService");
    }

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onUnregistered(Context context, String registrationId);

    protected abstract void onMessage(Context context, Intent intent);

    protected abstract void onError(Context context, String errorId);

    protected void onDeletedMessages(Context context, int total) {
    }

    /** @return true to let the library retry */
    protected boolean onRecoverableError(Context context, String errorId) {
        return true;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Context context = getApplicationContext();
        String action = intent.getAction();
        if ("com.google.android.c2dm.intent.REGISTRATION".equals(action)) {
            String regId = intent.getStringExtra("registration_id");
            String error = intent.getStringExtra("error");
            if (regId != null) {
                GCMRegistrar.setRegistrationId(context, regId);
                onRegistered(context, regId);
            } else if (intent.getStringExtra("unregistered") != null) {
                String old = GCMRegistrar.getRegistrationId(context);
                GCMRegistrar.setRegistrationId(context, "");
                onUnregistered(context, old);
            } else if ("SERVICE_NOT_AVAILABLE".equals(error)) {
                onRecoverableError(context, error);
            } else if (error != null) {
                onError(context, error);
            }
        } else if ("com.google.android.c2dm.intent.RECEIVE".equals(action)) {
            if ("deleted_messages".equals(intent.getStringExtra("message_type"))) {
                String total = intent.getStringExtra("total_deleted");
                onDeletedMessages(context, total == null ? 0 : Integer.parseInt(total));
            } else {
                onMessage(context, intent);
            }
        }
    }
}
