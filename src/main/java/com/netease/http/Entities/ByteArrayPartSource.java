package com.netease.http.Entities;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/** A file part's bytes held in memory. */
public class ByteArrayPartSource implements PartSource {
    private final String fileName;
    private final byte[] bytes;

    public ByteArrayPartSource(String fileName, byte[] bytes) {
        this.fileName = fileName;
        this.bytes = bytes;
    }

    public long getLength() {
        return bytes.length;
    }

    public String getFileName() {
        return fileName;
    }

    public InputStream createInputStream() {
        return new ByteArrayInputStream(bytes);
    }
}
