// Stand-in for the Huichuan (Noah) ad SDK: the SDK's global settings.
package com.noah.api;

public class GlobalConfig {
    public static class Builder {
        public GlobalConfig build() {
            return new GlobalConfig();
        }
    }
}
