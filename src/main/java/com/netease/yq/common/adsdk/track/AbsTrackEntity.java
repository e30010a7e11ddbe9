/*
 * Abstract base holding an event name and its string parameters for tracking.
 */
package com.netease.yq.common.adsdk.track;

import java.util.HashMap;
import java.util.Map;

public abstract class AbsTrackEntity {
    protected String eventName;
    protected Map<String, String> params = new HashMap<>();
}
