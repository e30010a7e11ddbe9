package com.netease.mobidroid.visual;

import org.json.JSONObject;

/**
 * The plain A/B test mode: the editor sends the experiment's versions, the first of which is
 * applied.
 */
public class ABTestProxy extends BaseProxy {

    public ABTestProxy(SnapshotConfig host) {
        super(host);
    }

    @Override
    protected void onConfig(JSONObject payload) {
        handleVersionList(payload);
    }
}
