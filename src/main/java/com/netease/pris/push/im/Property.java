/*
 * Maps int keys to UTF-8 byte arrays, with helpers that store ints and strings as text; Packet
 * serializes the entries with writeProperty and rebuilds them with readProperty.
 */
package com.netease.pris.push.im;

import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Hashtable;

public class Property {
    public int getInt(int key) {
        // Returns -1 when the key is absent; otherwise the stored text is parsed as a decimal int.
        int result = -1;
        try {
            String value = getString(key);
            if (value != null) {
                result = Integer.parseInt(value);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }

    public void putInt(int key, int value) {
        // Stored as decimal text, so 1010 becomes the four bytes of "1010".
        putString(key, String.valueOf(value));
    }

    // UTF-8
    public void putString(int key, String value) {
        try {
            // Null is stored as an empty array, so getString later returns "" rather than null.
            if (value == null) {
                value = "";
            }
            byte[] data = value.getBytes("utf-8");
            putBytes(key, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getString(int key) throws UnsupportedEncodingException {
        String value = null;
        Integer k = new Integer(key);
        if (map.containsKey(k)) {
            byte[] data = (byte[]) map.get(k);
            value = new String(data, "utf-8");
        }
        return value;
    }

    protected void putBytes(int key, byte[] value) {
        Integer k = new Integer(key);
        map.put(k, value);
    }

    protected byte[] getBytes(int key) {
        return (byte[]) map.get(new Integer(key));
    }

    public Enumeration keys() {
        return map.keys();
    }

    public int size() {
        return map.size();
    }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        Enumeration enumer = keys();
        buffer.append("key:");
        while (enumer.hasMoreElements()) {
            buffer.append(((Integer) enumer.nextElement()).intValue() + "-");
        }
        return buffer.toString();
    }

    /**
     * A put on an existing key replaces its value.
     */
    Hashtable map = new Hashtable<Integer, byte[]>();
}
