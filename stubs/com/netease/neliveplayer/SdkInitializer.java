// Stand-in for the live player SDK's start-up: starts the server lookup.
package com.netease.neliveplayer;

import android.content.Context;

import com.netease.neliveplayer.gslb.GslbWrapper;
import com.netease.neliveplayer.sdk.model.NESDKConfig;

public class SdkInitializer {

    public static void init(Context context, NESDKConfig sdkConfig) {
        GslbWrapper.init(context.getApplicationContext());
    }
}
