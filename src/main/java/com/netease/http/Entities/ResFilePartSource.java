package com.netease.http.Entities;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/** A file part read from an app resource, named "android_res://" followed by the resource id. */
public class ResFilePartSource implements PartSource {
    private static final String SCHEME = "android_res://";

    private final String fileName;
    private final byte[] bytes;

    public ResFilePartSource(Context context, String path) throws java.io.FileNotFoundException {
        int resId = Integer.parseInt(path.substring(SCHEME.length()));
        fileName = context.getResources().getResourceEntryName(resId) + ".png";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = context.getResources().openRawResource(resId)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        } catch (IOException e) {
            throw new java.io.FileNotFoundException(path + ": " + e.getMessage());
        }
        bytes = out.toByteArray();
    }

    public long getLength() {
        return bytes.length;
    }

    public String getFileName() {
        return fileName;
    }

    public InputStream createInputStream() {
        return new java.io.ByteArrayInputStream(bytes);
    }
}
