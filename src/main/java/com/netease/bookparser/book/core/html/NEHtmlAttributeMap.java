package com.netease.bookparser.book.core.html;

import java.util.ArrayList;

/** The attributes of an HTML tag; names are lower-cased, values unquoted. */
public final class NEHtmlAttributeMap {
    private final ArrayList<String> keys = new ArrayList<>();
    private final ArrayList<String> values = new ArrayList<>();

    void put(String key, String value) {
        keys.add(key.toLowerCase());
        values.add(value);
    }

    public String getValue(String key) {
        int index = keys.indexOf(key.toLowerCase());
        return index >= 0 ? values.get(index) : null;
    }

    public int getSize() {
        return keys.size();
    }
}
