// Stand-in for the sign-in SDK's http layer: one query or form parameter.
package com.netease.urs.android.http;

public class NameValuePair {

    private final String name;
    private final String value;

    public NameValuePair(String name, String value) {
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
