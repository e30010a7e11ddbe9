package com.netease.yq.common.adsdk.ad.tool;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

/**
 * GZIP of request bodies.
 */
public class DevZip {
    public static byte[] compress(String text) throws IOException {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        try (GZIPOutputStream zip = new GZIPOutputStream(os)) {
            zip.write(text.getBytes("utf-8"));
        }
        return os.toByteArray();
    }
}
