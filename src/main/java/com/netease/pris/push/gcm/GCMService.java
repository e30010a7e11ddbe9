/*
 * Keeps one process-wide instance that starts and stops GCM registration and passes
 * GCMIntentService callbacks on to a single IResult listener. start checks the sender id, the
 * callback, the device and the manifest. It then either requests a new registration id or
 * re-registers an existing id with the push server when GCM does not mark it as registered there.
 * stop unregisters from the push server and then from GCM. A lock-guarded pending flag is set when
 * registration is requested, and every dispatch except messages clears it.
 */
package com.netease.pris.push.gcm;

import android.content.Context;

import com.google.android.gcm.GCMRegistrar;
import com.netease.pris.push.PushLog;
import com.netease.pris.util.Util;

/**
 * Starts and stops GCM registration and forwards the results to an {@link IResult} callback.
 */
public class GCMService {

    /**
     * Context captured by the first getInstance call; start and stop use this one rather than the
     * context passed to them.
     */
    private Context context;

    private static GCMService sInstance;

    private GCMService(Context context) {
        this.context = context;
    }

    private Boolean registrationPending = false;
    private final Object lock = new Object();

    /**
     * Synchronized so that concurrent first calls create only one instance; later calls ignore
     * their context argument.
     */
    public static synchronized GCMService getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GCMService(context);
        }
        return sInstance;
    }


    private void checkNotNull(Object reference, String name) {
        if (reference == null) {
            throw new NullPointerException(
                    "null Exception:" + name);
        }
    }

    /**
     * Single listener: a later setCallback replaces it, and dispatches made while none is set are
     * dropped.
     */
    private IResult callback;

    public void setCallback(IResult callback) {
        this.callback = callback;
    }

    public void start(Context context) {

        PushLog.error("GCMService", "---startGCM---");

        try {
            checkNotNull(GCMIntentService.GCM_SENDER_ID, "SENDER_ID");
            // Without a callback this throws, and start only logs the failure and returns, so
            // setCallback must come first.
            checkNotNull(callback, "result callback");
            // checkDevice and checkManifest throw on unsupported devices or incomplete manifests,
            // which lands in the catch below.
            GCMRegistrar.checkDevice(this.context);

            GCMRegistrar.checkManifest(this.context);
            final String regId = GCMRegistrar.getRegistrationId(this.context);

            // An empty id means GCM has none stored, so a new registration is requested and its
            // result arrives later through onRegistered.
            if (regId.equals("")) {
                synchronized (lock) {
                    registrationPending = true;
                }
                GCMRegistrar.register(this.context, GCMIntentService.GCM_SENDER_ID);
            } else {
                // With an existing id, the server call is repeated only when GCM's flag says the
                // server does not have it yet.
                if (!GCMRegistrar.isRegisteredOnServer(this.context)) {
                    ServerUtilities.registerDevice(this.context, regId);
                }
            }
        } catch (Exception ex) {
            PushLog.error("GCMService", "startGCM failed: " + ex);
        }

    }

    public void stop(Context context) {

        PushLog.error("GCMService", "---stopGCM---");

        try {
            String regId = GCMRegistrar.getRegistrationId(this.context);

            // Server unregistration needs the current id, so it is skipped when none is stored;
            // GCM itself is still asked to unregister.
            if (!Util.isNullOrEmpty(regId)) {

                ServerUtilities.unregisterDevice(this.context, regId);
            }

            GCMRegistrar.unregister(this.context);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    void dispatchMessage(Context context, String message) {
        if (callback != null)
            callback.onMessage(context, message);
    }

    /**
     * Clears the flag without notifying the callback, for recoverable errors.
     */
    void resetPending(Context context, String error) {
        synchronized (lock) {
            registrationPending = false;
        }
    }

    void dispatchError(Context context, String error) {
        if (callback != null)
            callback.onError(context, error);
        synchronized (lock) {
            registrationPending = false;
        }
    }

    void dispatchRegistered(Context context, String regId) {
        if (callback != null)
            callback.onRegistered(context, regId);
        synchronized (lock) {
            registrationPending = false;
        }
    }

    void dispatchUnregistered(Context context, String regId) {
        if (callback != null)
            callback.onUnregistered(context, regId);
        synchronized (lock) {
            registrationPending = false;
        }
    }
}
