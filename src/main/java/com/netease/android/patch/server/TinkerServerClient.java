/*
 * Ties a Tinker instance, the application context and a request callback to the shared
 * TinkerClientAPI settings for the patch server. getInstance lazily creates one process-wide
 * client with double-checked locking. The constructor in turn asks TinkerClientAPI.getInstance for
 * its settings, so both singletons keep whatever arguments the first call supplied. Both intervals
 * default to 1000 * 60 * 60 = 3,600,000 ms, that is one hour.
 */
package com.netease.android.patch.server;

import android.content.Context;

import com.netease.android.patch.app.callback.PatchRequestCallback;
import com.netease.android.patch.app.callback.TinkerServerPatchRequestCallback;
import com.netease.android.patch.server.client.TinkerClientAPI;
import com.tencent.tinker.lib.tinker.Tinker;

/**
 * Client for the Tinker patch server.
 */
public class TinkerServerClient {
    /**
     * Singleton instance.
     */
    private static volatile TinkerServerClient instance;

    /**
     * The interval between patch checks.
     */
    private long patchCheckIntervalMillis = 1000 * 60 * 60;

    /**
     * The interval before retrying a patch request.
     */
    private long retryIntervalMillis = 1000 * 60 * 60;

    /**
     * Comes from the TinkerClientAPI singleton, so if it already exists the URL, key and flag
     * arguments given to this constructor are ignored.
     */
    private final TinkerClientAPI clientApi;

    /**
     * The application context.
     */
    private final Context context;

    /**
     * The Tinker instance.
     */
    private final Tinker tinker;

    /**
     * Callback for patch requests.
     */
    private final PatchRequestCallback requestCallback;

    /**
     * Public, so it can be called outside getInstance; such instances still share the single
     * TinkerClientAPI, and a null testEnv or silentMode throws NullPointerException when that API
     * is first built.
     */
    public TinkerServerClient(Context context,
                              Tinker tinker,
                              String appVersion,
                              String appKey,
                              String urlPattern,
                              String channel,
                              String deviceId,
                              Boolean testEnv,
                              Boolean silentMode,
                              PatchRequestCallback requestCallback) {
        this.tinker = tinker;
        this.context = context;
        // Arguments are passed in getInstance's own order, with appKey second and urlPattern
        // third, which differs from the TinkerClientAPI constructor's order.
        this.clientApi = TinkerClientAPI.getInstance(
                appVersion,
                appKey,
                urlPattern,
                channel,
                deviceId,
                testEnv,
                silentMode);
        this.requestCallback = requestCallback;
    }

    public static TinkerServerClient getInstance(
            Context context,
            Tinker tinker,
            String appVersion,
            String appKey,
            String urlPattern,
            String channel,
            String deviceId,
            Boolean testEnv,
            Boolean silentMode) {
        // Double-checked locking; the volatile field ensures a thread that skips the lock still
        // sees a fully constructed client.
        if (instance == null) {
            synchronized (TinkerClientAPI.class) {
                if (instance == null) {
                    // The callback is always a new TinkerServerPatchRequestCallback, because
                    // getInstance takes no callback parameter.
                    instance = new TinkerServerClient(
                            context,
                            tinker,
                            appVersion,
                            appKey,
                            urlPattern,
                            channel,
                            deviceId,
                            testEnv,
                            silentMode,
                            new TinkerServerPatchRequestCallback());
                }
            }
        }
        // Every call after the first returns the same client, whatever arguments it passes.
        return instance;
    }
}
