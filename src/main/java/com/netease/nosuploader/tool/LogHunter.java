/*
 * Logging hook supplied through NosConfig; receives a tag and a message.
 */
package com.netease.nosuploader.tool;

public interface LogHunter {
    void log(String tag, String msg);
}
