package com.netease.pris.atom.data;

/**
 * The store channel a search starts from; type is the channel value sent with its requests (hot
 * recommendations: /source/v2/recommend/hot.json?type=).
 */
public enum DataChannel {
    All("0"),
    Male("1"),
    Female("2"),
    Publish("3");

    private final String type;

    DataChannel(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
