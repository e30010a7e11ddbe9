/*
 * Holds immutable upload settings created through a builder. These are the app id, the upload type
 * and MIME type, the base64 RSA private key used to decrypt tokens, the local file path, an
 * optional logger and the factory for HTTP clients. Builder setters return the builder for
 * chaining, and build checks the required fields before copying them into a new NosConfig. Type
 * and MIME type are set only together, by useZip.
 */
package com.netease.nosuploader.data;

import com.netease.kit.http.WMHttpClient;
import com.netease.nosuploader.tool.LogHunter;

public class NosConfig {

    private String appId;
    private String type;
    private String mimeType;
    private String rsaKey;
    private String filePath;
    private LogHunter logHunter;
    private WMHttpClient.Factory factory;

    /**
     * Copies each builder field, so changing the builder afterwards does not affect a config that
     * was already built.
     */
    private NosConfig(Builder builder) {
        this.appId = builder.appId;
        this.type = builder.type;
        this.mimeType = builder.type;
        this.rsaKey = builder.rsaKey;
        this.mimeType = builder.mimeType;
        this.filePath = builder.filePath;
        this.logHunter = builder.logHunter;
        this.factory = builder.factory;
    }

    public String getAppId() {
        return appId;
    }

    public String getType() {
        return type;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getRsaKey() {
        return rsaKey;
    }

    public String getFilePath() {
        return filePath;
    }

    public WMHttpClient.Factory getFactory() {
        return factory;
    }

    public LogHunter getLogHunter() {
        return logHunter;
    }

    /**
     * Collects settings in mutable fields; one builder can build several configs.
     */
    public static class Builder {
        private String appId;
        private String type;
        private String mimeType;
        private String rsaKey;
        private String filePath;
        private LogHunter logHunter;
        private WMHttpClient.Factory factory;

        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder setRsaKey(String rsaKey) {
            this.rsaKey = rsaKey;
            return this;
        }

        public Builder setLogHunter(LogHunter logHunter) {
            this.logHunter = logHunter;
            return this;
        }

        public Builder setFactory(WMHttpClient.Factory factory) {
            this.factory = factory;
            return this;
        }

        public Builder setFilePath(String filePath) {
            this.filePath = filePath;
            return this;
        }

        /**
         * This is the only setter for type and MIME type, so it must be called before build or
         * build throws. The type becomes the type query parameter of the token request.
         */
        public Builder useZip(){
            this.type = "zip";
            this.mimeType = "application/zip";
            return this;
        }

        /**
         * Throws IllegalStateException when appId, rsaKey, type, factory or filePath is missing.
         * The logger is optional, and MIME type is not checked because useZip sets it together
         * with type.
         */
        public NosConfig build() {
            if (appId == null || rsaKey == null || type == null || factory == null ||filePath == null) {
                throw new IllegalStateException("appId == null || rsaKey == null ||type == null ||factory == null ||filePath == null");
            }
            return new NosConfig(this);
        }
    }


}
