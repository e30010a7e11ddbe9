// Stand-in for the sign-in SDK's http layer: a text body, gzip-compressed when asked.
package com.netease.urs.android.http.entity;

import com.netease.urs.android.http.HttpEntity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

public class StringEntity implements HttpEntity {

    private final String text;
    private final String charset;
    private final String contentType;
    private String compress;

    public StringEntity(String text, String charset, String contentType) {
        this.text = text;
        this.charset = charset;
        this.contentType = contentType;
    }

    /** compress names the algorithm; only "gzip" is known, others send the text as it is. */
    public void enableCompress(String compress) {
        this.compress = compress;
    }

    @Override
    public String getContentType() {
        return contentType;
    }

    @Override
    public byte[] getContent() throws IOException {
        byte[] raw = text.getBytes(charset);
        if (!"gzip".equalsIgnoreCase(compress)) {
            return raw;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream gz = new GZIPOutputStream(out);
        gz.write(raw);
        gz.close();
        return out.toByteArray();
    }
}
