package com.netease.bookparser.book.core.html;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * A forgiving HTML tokenizer over bytes: tags, text, entity references and comments, with no
 * check that tags nest. Text inside script and style is passed on as text, like any other.
 */
public final class NEHtmlProcessor {
    private NEHtmlProcessor() {
    }

    /** Reads the whole stream through the reader; false when it can't be read. */
    public static boolean read(NEHtmlReader reader, InputStream in) {
        byte[] data;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
            }
            data = out.toByteArray();
        } catch (IOException e) {
            return false;
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
        reader.onStart();
        int i = 0;
        int textStart = 0;
        final int n = data.length;
        while (i < n) {
            byte b = data[i];
            if (b == '<') {
                flushText(reader, data, textStart, i);
                if (startsWith(data, i, "<!--")) {
                    int end = indexOf(data, i + 4, "-->");
                    i = end < 0 ? n : end + 3;
                } else if (i + 1 < n && (data[i + 1] == '!' || data[i + 1] == '?')) {
                    int end = indexOf(data, i, ">");
                    i = end < 0 ? n : end + 1;
                } else {
                    int end = indexOf(data, i, ">");
                    if (end < 0) {
                        end = n;
                    }
                    parseTag(reader, data, i, end);
                    i = end + 1;
                }
                textStart = i;
            } else if (b == '&') {
                int end = i + 1;
                while (end < n && end - i < 12 && (Character.isLetterOrDigit(data[end]) || data[end] == '#')) {
                    end++;
                }
                if (end < n && data[end] == ';' && end > i + 1) {
                    flushText(reader, data, textStart, i);
                    reader.resolveEntity(new String(data, i + 1, end - i - 1, StandardCharsets.US_ASCII));
                    i = end + 1;
                    textStart = i;
                } else {
                    i++;
                }
            } else {
                i++;
            }
        }
        flushText(reader, data, textStart, Math.min(i, n));
        reader.onEnd();
        return true;
    }

    private static void flushText(NEHtmlReader reader, byte[] data, int start, int end) {
        if (end > start) {
            reader.onText(data, start, end - start);
        }
    }

    private static void parseTag(NEHtmlReader reader, byte[] data, int start, int end) {
        int i = start + 1;
        boolean closing = i < end && data[i] == '/';
        if (closing) {
            i++;
        }
        int nameStart = i;
        while (i < end && !isSpace(data[i]) && data[i] != '/' && data[i] != '>') {
            i++;
        }
        String name = new String(data, nameStart, i - nameStart, StandardCharsets.ISO_8859_1).toLowerCase();
        if (name.isEmpty()) {
            return;
        }
        if (closing) {
            reader.endElement(name);
            return;
        }
        NEHtmlAttributeMap attributes = new NEHtmlAttributeMap();
        while (i < end) {
            while (i < end && (isSpace(data[i]) || data[i] == '/')) {
                i++;
            }
            int keyStart = i;
            while (i < end && !isSpace(data[i]) && data[i] != '=' && data[i] != '/') {
                i++;
            }
            if (i == keyStart) {
                break;
            }
            String key = new String(data, keyStart, i - keyStart, StandardCharsets.ISO_8859_1);
            String value = "";
            while (i < end && isSpace(data[i])) {
                i++;
            }
            if (i < end && data[i] == '=') {
                i++;
                while (i < end && isSpace(data[i])) {
                    i++;
                }
                if (i < end && (data[i] == '"' || data[i] == '\'')) {
                    byte quote = data[i++];
                    int valueStart = i;
                    while (i < end && data[i] != quote) {
                        i++;
                    }
                    value = new String(data, valueStart, i - valueStart, StandardCharsets.UTF_8);
                    i++;
                } else {
                    int valueStart = i;
                    while (i < end && !isSpace(data[i])) {
                        i++;
                    }
                    value = new String(data, valueStart, i - valueStart, StandardCharsets.UTF_8);
                }
            }
            attributes.put(key, value);
        }
        reader.startElement(name, start, attributes);
        if (end > start && data[end - 1] == '/') {
            reader.endElement(name);
        }
    }

    private static boolean isSpace(byte b) {
        return b == ' ' || b == '\t' || b == '\n' || b == '\r' || b == '\f';
    }

    private static boolean startsWith(byte[] data, int at, String s) {
        if (at + s.length() > data.length) {
            return false;
        }
        for (int k = 0; k < s.length(); k++) {
            if (data[at + k] != s.charAt(k)) {
                return false;
            }
        }
        return true;
    }

    private static int indexOf(byte[] data, int from, String s) {
        for (int k = from; k <= data.length - s.length(); k++) {
            if (startsWith(data, k, s)) {
                return k;
            }
        }
        return -1;
    }
}
