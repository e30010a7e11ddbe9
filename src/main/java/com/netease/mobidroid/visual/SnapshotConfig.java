package com.netease.mobidroid.visual;

import android.app.Activity;
import android.os.Handler;

/**
 * What a visual proxy works on: the shown activity, the last screenshot file and the crawler's
 * handler that sends messages to the editor.
 */
public class SnapshotConfig {

    public Activity activity;
    public String screenshotPath;
    public Handler handler;
}
