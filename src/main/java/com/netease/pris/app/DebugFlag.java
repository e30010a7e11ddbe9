package com.netease.pris.app;

import com.netease.pris.DebugConstant;

/** Switches of the debug build: verbose request logs and log output. */
public class DebugFlag {
    public static final boolean DEBUG = DebugConstant.DEBUG;
    public static final boolean LOG_ENABLED = DebugConstant.DEBUG;
}
