package com.netease.logging;

import com.netease.Log.NTLog;

/** The app log facade under the name some screens use; see NTLog. */
public class AppLog extends NTLog {
}
