/*
 * Holds the immutable settings used to query the patch server: app version and key, URL pattern,
 * channel, device id, server URL, test and silent flags, and a URL loader. getInstance passes its
 * arguments through the nested Builder and caches the result in a volatile static field. build
 * first runs applyDefaults, which derives the server URL from the test flag, defaults the pattern
 * to "all", creates a loader, and rejects an empty app key. Only the first successful call fixes
 * the settings.
 */
package com.netease.android.patch.server.client;

import android.text.TextUtils;

import com.netease.android.patch.server.urlconnection.UrlConnectionUrlLoader;
import com.netease.android.patch.server.utils.Constants;

/**
 * The Tinker client API settings used to talk to the patch server.
 */
@SuppressWarnings("FieldCanBeLocal")
public class TinkerClientAPI {
    /**
     * Singleton instance.
     */
    private static volatile TinkerClientAPI instance;

    /**
     * The url pattern, "all" by default.
     */
    private final String urlPattern;

    /**
     * The channel information for current patch.
     */
    private final String channel;

    /**
     * The device info.
     */
    private final String deviceId;

    /**
     * The server url address for retrieving patch info.
     */
    private final String serverUrl;

    /**
     * Whether current is test-client or release-client.
     */
    private final boolean testEnv;

    /**
     * The app version.
     */
    private final String appVersion;

    /**
     * Must be non-empty when built through Builder, otherwise build throws.
     */
    private final String appKey;

    /**
     * The loader used to fetch the information from the patch server.
     */
    private final UrlConnectionUrlLoader urlLoader;

    private final boolean silentMode;

    /**
     * Stores its arguments verbatim with no defaults and no appKey check; note that urlPattern
     * comes before appKey here, unlike in getInstance.
     */
    public TinkerClientAPI(
            String appVersion,
            String urlPattern,
            String appKey,
            String serverUrl,
            String channel,
            String deviceId,
            UrlConnectionUrlLoader urlLoader,
            boolean testEnv,
            boolean silentMode) {
        this.appKey = appKey;
        this.appVersion = appVersion;
        this.urlPattern = urlPattern;
        this.channel = channel;
        this.deviceId = deviceId;
        this.serverUrl = serverUrl;
        this.testEnv = testEnv;
        this.urlLoader = urlLoader;
        this.silentMode = silentMode;
    }

    /**
     * Unboxing testEnv and silentMode throws NullPointerException when either is null, and
     * arguments passed after the instance exists are ignored.
     */
    public static TinkerClientAPI getInstance(
            String appVersion,
            String appKey,
            String urlPattern,
            String channel,
            String deviceId,
            Boolean testEnv,
            Boolean silentMode) {
        if (instance == null) {
            synchronized (TinkerClientAPI.class) {
                if (instance == null) {
                    Builder builder = new Builder();
                    // Example: testEnv true with a null urlPattern gives the test server URL and
                    // the pattern "all", while channel and deviceId stay exactly as passed, null
                    // included.
                    instance = builder
                            .setAppVersion(appVersion)
                            .setUrlPattern(urlPattern)
                            .setChannel(channel)
                            .setDeviceId(deviceId)
                            .setAppKey(appKey)
                            .setTestEnv(testEnv.booleanValue())
                            .setSilentMode(silentMode.booleanValue())
                            .build();
                }
            }
        }
        return instance;
    }

    /**
     * Uses Boolean wrappers, so setTestEnv and setSilentMode must be called before build;
     * applyDefaults and the constructor call unbox them.
     */
    static class Builder {
        private String appKey;
        private String appVersion;
        private String serverUrl;
        private String urlPattern;
        private String channel;
        private String deviceId;
        private Boolean testEnv;
        private Boolean silentMode;
        private UrlConnectionUrlLoader urlLoader;

        Builder setSilentMode(boolean silentMode) {
            this.silentMode = silentMode;
            return this;
        }

        Builder setUrlPattern(String urlPattern) {
            this.urlPattern = urlPattern;
            return this;
        }

        Builder setChannel(String channel) {
            this.channel = channel;
            return this;
        }

        Builder setDeviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        Builder setAppVersion(String appVersion) {
            this.appVersion = appVersion;
            return this;
        }

        Builder setAppKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        Builder setTestEnv(boolean testEnv) {
            this.testEnv = testEnv;
            return this;
        }

        void applyDefaults() {
            // The Builder has no serverUrl setter, so this branch always runs and the URL depends
            // only on testEnv.
            if (TextUtils.isEmpty(this.serverUrl)) {
                this.serverUrl = Constants.getServerUrl(testEnv);
            }
            // A null or empty pattern becomes "all".
            if (TextUtils.isEmpty(this.urlPattern)) {
                this.urlPattern = "all";
            }
            if (this.urlLoader == null) {
                // Each build creates a fresh loader, which owns its own single-thread executor.
                this.urlLoader = new UrlConnectionUrlLoader();
            }
            // Only appKey is validated. If it is empty, the exception leaves instance null, so the
            // next getInstance call tries to build again.
            if (TextUtils.isEmpty(appKey)) {
                throw new RuntimeException("You need setup appkey and appversion");
            }
        }

        /**
         * applyDefaults must run first, because it fills the server URL and loader fields that are
         * passed on below.
         */
        public TinkerClientAPI build() {
            applyDefaults();
            return new TinkerClientAPI(
                    this.appVersion,
                    this.urlPattern,
                    this.appKey,
                    this.serverUrl,
                    this.channel,
                    this.deviceId,
                    this.urlLoader,
                    this.testEnv,
                    this.silentMode);
        }
    }
}
