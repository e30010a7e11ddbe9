// Stand-in for the ByteDance CSJ (Pangle) ad SDK: makes ad loaders and bidding tokens.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {
    public TTAdNative createAdNative(Context context) {
        return new TTAdNative(context);
    }

    /** The token a bidding server takes for the slot: app, slot, kind and ad type. */
    public String getBiddingToken(AdSlot slot, boolean express, int adType) {
        return TTAdSdk.getAppId() + ":" + slot.getCodeId() + ":" + express + ":" + adType;
    }
}
