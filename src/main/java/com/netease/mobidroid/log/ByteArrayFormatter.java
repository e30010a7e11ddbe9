package com.netease.mobidroid.log;

/**
 * Hex dump of a binary message for the log.
 */
public class ByteArrayFormatter {

    public static String format(byte[] bytes) {
        if (bytes == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder(bytes.length * 3);
        for (byte b : bytes) {
            sb.append(String.format("%02x ", b & 0xff));
        }
        return sb.toString().trim();
    }
}
