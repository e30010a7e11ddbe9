package com.netease.http.Entities;

import java.io.IOException;
import java.io.OutputStream;

/** One part of a multipart/form-data body: its headers, then its data. */
public abstract class Part {
    static final byte[] CRLF = {'\r', '\n'};

    private final String name;
    private final String contentType;
    private final String charset;

    protected Part(String name, String contentType, String charset) {
        if (name == null) {
            throw new IllegalArgumentException("name is null");
        }
        this.name = name;
        this.contentType = contentType;
        this.charset = charset;
    }

    public String getName() {
        return name;
    }

    /** The file name of the disposition header, or null for a plain field. */
    protected String getFileName() {
        return null;
    }

    protected abstract long lengthOfData();

    protected abstract void sendData(OutputStream out) throws IOException;

    private byte[] header(byte[] boundary) {
        StringBuilder sb = new StringBuilder("--").append(new String(boundary)).append("\r\n")
                .append("Content-Disposition: form-data; name=\"").append(name).append('"');
        if (getFileName() != null) {
            sb.append("; filename=\"").append(getFileName()).append('"');
        }
        sb.append("\r\n");
        if (contentType != null) {
            sb.append("Content-Type: ").append(contentType);
            if (charset != null) {
                sb.append("; charset=").append(charset);
            }
            sb.append("\r\n");
        }
        sb.append("\r\n");
        try {
            return sb.toString().getBytes("UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    void send(OutputStream out, byte[] boundary) throws IOException {
        out.write(header(boundary));
        sendData(out);
        out.write(CRLF);
    }

    /** Bytes that send writes, or -1 when the data's length is unknown. */
    long length(byte[] boundary) {
        long data = lengthOfData();
        return data < 0 ? -1 : header(boundary).length + data + CRLF.length;
    }

    static void copy(java.io.InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        } finally {
            in.close();
        }
    }

    static byte[] bytes(String s, String charset) {
        try {
            return s.getBytes(charset == null ? "UTF-8" : charset);
        } catch (java.io.UnsupportedEncodingException e) {
            return s.getBytes();
        }
    }
}
