package com.netease.mobidroid;

import com.cydanex.mobidroid.DAClient;
import com.cydanex.mobidroid.DefaultClient;

/**
 * Start settings of DATracker.enableWithConfiguration. An empty device id is generated.
 */
public class DAConfiguration {

    DAClient client = new DefaultClient();
    String deviceId;
    String channel;
    boolean autoUpload = true;
    boolean sendOnWifi = false;
}
