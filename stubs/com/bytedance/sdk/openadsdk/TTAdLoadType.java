// Stand-in for the ByteDance CSJ (Pangle) ad SDK: whether a load is for showing now or for the cache.
package com.bytedance.sdk.openadsdk;

public enum TTAdLoadType {
    LOAD,
    PRELOAD
}
