package com.netease.wm.websocket.protocol.stomp;

/**
 * One "key:value" header line of a STOMP frame.
 */
public class StompHeader {

    private final String key;
    private final String value;

    private StompHeader(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public static StompHeader create(String key, String value) {
        return new StompHeader(key, value);
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return key + ":" + value;
    }
}
