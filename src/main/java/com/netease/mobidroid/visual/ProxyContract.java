package com.netease.mobidroid.visual;

import org.json.JSONObject;

/**
 * A visual editing mode: the snapshot it sends and the debug payloads it takes.
 */
public interface ProxyContract {

    String getPayload();

    void fillSnapshot();

    void onDebugPayload(JSONObject payload);
}
