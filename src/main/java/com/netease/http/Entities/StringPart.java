package com.netease.http.Entities;

import java.io.IOException;
import java.io.OutputStream;

/** A plain form field. */
public class StringPart extends Part {
    private final byte[] content;

    public StringPart(String name, String value, String charset) {
        super(name, "text/plain", charset == null ? "UTF-8" : charset);
        content = bytes(value == null ? "" : value, charset);
    }

    public StringPart(String name, String value) {
        this(name, value, null);
    }

    protected long lengthOfData() {
        return content.length;
    }

    protected void sendData(OutputStream out) throws IOException {
        out.write(content);
    }
}
