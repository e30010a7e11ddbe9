/*
 * Chooses one proxy from the configured app id and forwards calls to it. createProxy maps
 * "abtest", "abtest_visual" and "visual" to their proxies; any other id leaves proxy null, and
 * most forwards then do nothing. release resets the proxy and drops both proxy and host.
 */
package com.netease.mobidroid.visual;

import com.netease.mobidroid.ActivityEventSender;
import com.netease.mobidroid.DAConfig2;

import org.json.JSONObject;

public class ProxyManager implements ProxyContract {
    private static final String TAG = "VisualDebugProxy";
    private SnapshotConfig host;
    private BaseProxy proxy;

    public ProxyManager(SnapshotConfig host) {
        this.host = host;
        createProxy();
    }

    public SnapshotConfig getHost() {
        return host;
    }

    private void createProxy() {
        String appId = DAConfig2.getInstance().getAppId();

        if ("abtest".equals(appId)) {
            proxy = new ABTestProxy(host);
        } else if ("abtest_visual".equals(appId)) {
            proxy = new ABTestVisualProxy(host);
        } else if ("visual".equals(appId)) {
            proxy = new VisualProxy(host);
        }
    }

    /**
     * Creates an ABTestVisualProxy on demand; if a proxy of another type already exists, the cast
     * throws ClassCastException.
     */
    public void handleVariables(String payload) {
        if (proxy == null) {
            proxy = new ABTestVisualProxy(host);
        }
        ((ABTestVisualProxy) proxy).applyVariables(payload);
    }

    @Override
    public String getPayload() {
        return proxy != null ? proxy.getPayload() : null;
    }

    @Override
    public void fillSnapshot() {
    }

    @Override
    public void onDebugPayload(JSONObject payload) {
        if (proxy != null) {
            proxy.onDebugPayload(payload);
        }
    }

    /**
     * Forwards to the proxy's scheduleVarUpdate, while scheduleVarUpdate below forwards to the
     * proxy's onConfig.
     */
    public void onConfig(JSONObject payload) {
        if (proxy != null) {
            proxy.scheduleVarUpdate(payload);
        }
    }

    public void scheduleVarUpdate(JSONObject version) {
        if (proxy != null) {
            proxy.onConfig(version);
        }
    }

    public void notifyVersionChange(JSONObject version) {
        if (proxy != null) {
            proxy.notifyVersionChange(version, false);
        }
    }

    public void handleDebug(String text) {
        if (null != proxy) {
            proxy.handleDebug(text);
        }
    }

    /**
     * Afterwards host is null, so methods that read it, such as clearVisualDebug, throw
     * NullPointerException.
     */
    public void release() {
        if (proxy != null) {
            proxy.resetVariables();
        }
        proxy = null;
        host = null;
    }

    public void clearVisualDebug() {

        if (host.activity != null) {
            ActivityEventSender.clearDebug(host.activity);
        }
    }
}
