package com.netease.mobidroid.snapshot;

import org.json.JSONObject;

/**
 * The visual editor link of the tracker (ViewCrawler): its URL, the connection, and the messages,
 * screenshots and debug variables that pass over it.
 */
public interface CrawlerApi {

    void start();

    void setVtrackUrl(String url);

    void disconnect();

    boolean isConnected();

    void release();

    void relayMessage(String message);

    void requestScreenshot(String screenSave);

    void applyDebugVariables(JSONObject data);
}
