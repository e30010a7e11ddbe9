package com.netease.http.Entities;

import org.apache.http.entity.AbstractHttpEntity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Random;

/** A multipart/form-data request body made of Parts. */
public class MultipartEntity extends AbstractHttpEntity {
    private static final char[] BOUNDARY_CHARS =
            "-_1234567890abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

    private final Part[] parts;
    private final byte[] boundary;

    public MultipartEntity(Part[] parts) {
        if (parts == null) {
            throw new IllegalArgumentException("parts is null");
        }
        this.parts = parts;
        Random random = new Random();
        char[] b = new char[30 + random.nextInt(11)];
        for (int i = 0; i < b.length; i++) {
            b[i] = BOUNDARY_CHARS[random.nextInt(BOUNDARY_CHARS.length)];
        }
        boundary = new String(b).getBytes();
        setContentType("multipart/form-data; boundary=" + new String(b));
    }

    public boolean isRepeatable() {
        return true;
    }

    public long getContentLength() {
        long total = 0;
        for (Part part : parts) {
            long l = part.length(boundary);
            if (l < 0) {
                return -1;
            }
            total += l;
        }
        return total + boundary.length + 6;
    }

    public InputStream getContent() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeTo(out);
        return new ByteArrayInputStream(out.toByteArray());
    }

    public void writeTo(OutputStream out) throws IOException {
        for (Part part : parts) {
            part.send(out, boundary);
        }
        out.write('-');
        out.write('-');
        out.write(boundary);
        out.write('-');
        out.write('-');
        out.write(Part.CRLF);
        out.flush();
    }

    public boolean isStreaming() {
        return false;
    }
}
