package com.netease.http.Entities;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** A file field: the bytes of a PartSource with its file name. */
public class FilePart extends Part {
    private final PartSource source;

    public FilePart(String name, PartSource source, String contentType, String charset) {
        super(name, contentType == null ? "application/octet-stream" : contentType, charset);
        if (source == null) {
            throw new IllegalArgumentException("source is null");
        }
        this.source = source;
    }

    public FilePart(String name, PartSource source) {
        this(name, source, null, null);
    }

    public FilePart(String name, File file) throws FileNotFoundException {
        this(name, fileSource(file.getName(), file));
    }

    public FilePart(String name, String fileName, File file, String contentType, String charset)
            throws FileNotFoundException {
        this(name, fileSource(fileName, file), contentType, charset);
    }

    private static PartSource fileSource(final String fileName, final File file) throws FileNotFoundException {
        if (file == null || !file.isFile() || !file.canRead()) {
            throw new FileNotFoundException(file == null ? "null file" : file.getPath());
        }
        return new PartSource() {
            public long getLength() {
                return file.length();
            }

            public String getFileName() {
                return fileName != null ? fileName : file.getName();
            }

            public InputStream createInputStream() throws IOException {
                return new FileInputStream(file);
            }
        };
    }

    @Override
    protected String getFileName() {
        return source.getFileName();
    }

    protected long lengthOfData() {
        return source.getLength();
    }

    protected void sendData(OutputStream out) throws IOException {
        copy(source.createInputStream(), out);
    }
}
