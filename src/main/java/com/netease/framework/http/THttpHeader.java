package com.netease.framework.http;

/** A name and value: a request header or a URL parameter. */
public class THttpHeader {

    private final String name;

    private final String value;

    public THttpHeader(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
