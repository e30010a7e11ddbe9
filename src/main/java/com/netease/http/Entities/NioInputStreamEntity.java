package com.netease.http.Entities;

import com.netease.nio.NioListener;
import com.netease.nio.NioOutputStream;

import org.apache.http.entity.AbstractHttpEntity;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** A streamed request body whose written bytes are reported to a NioListener (upload progress). */
public class NioInputStreamEntity extends AbstractHttpEntity {
    private final InputStream content;
    private final long length;
    private NioListener listener;

    public NioInputStreamEntity(InputStream content, long length) {
        if (content == null) {
            throw new IllegalArgumentException("content is null");
        }
        this.content = content;
        this.length = length;
    }

    public void setListener(NioListener listener) {
        this.listener = listener;
    }

    public boolean isRepeatable() {
        return false;
    }

    public long getContentLength() {
        return length;
    }

    public InputStream getContent() {
        return content;
    }

    public void writeTo(OutputStream out) throws IOException {
        NioOutputStream nio = new NioOutputStream(out);
        nio.setListener(listener);
        byte[] buf = new byte[4096];
        try {
            long left = length;
            int n;
            while (left != 0 && (n = content.read(buf, 0, left < 0 ? buf.length : (int) Math.min(buf.length, left))) > 0) {
                nio.write(buf, 0, n);
                if (left > 0) {
                    left -= n;
                }
            }
            out.flush();
        } finally {
            content.close();
        }
    }

    public boolean isStreaming() {
        return true;
    }
}
