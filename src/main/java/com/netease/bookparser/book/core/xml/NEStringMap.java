package com.netease.bookparser.book.core.xml;

import java.util.ArrayList;

/**
 * The attributes of one element, in document order. Names are kept as written, with any namespace
 * prefix; getValue compares them exactly.
 */
public final class NEStringMap {
    private final ArrayList<String> keys = new ArrayList<>();
    private final ArrayList<String> values = new ArrayList<>();

    public void put(String key, String value) {
        keys.add(key);
        values.add(value);
    }

    /** The value of the first attribute named key, or null. */
    public String getValue(String key) {
        for (int i = 0; i < keys.size(); i++) {
            if (keys.get(i).equals(key)) {
                return values.get(i);
            }
        }
        return null;
    }

    public int getSize() {
        return keys.size();
    }

    public String getKey(int index) {
        return keys.get(index);
    }

    public void clear() {
        keys.clear();
        values.clear();
    }
}
