package com.netease.http.cache;

/** Too little free space left to write the cache file. */
public class SpaceAlarmException extends Exception {
    public SpaceAlarmException() {
        super("no space left for the cache");
    }
}
