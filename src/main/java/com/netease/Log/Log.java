package com.netease.Log;

/** The app log facade under the name some screens use; see NTLog. */
public class Log extends NTLog {
}
