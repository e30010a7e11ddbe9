/*
 * Compresses strings to gzip bytes and back, entirely in memory. GZipString encodes text as UTF-8,
 * while GUnzipString decodes with the platform default charset. A round trip therefore gives back
 * the same text only when the two charsets agree on its characters.
 */
package com.netease.ad.tool;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class DevZip {

    public static void test() {
    }

    /**
     * gzip压缩数据
     * 
     * @param unzipString 数据
     */
    public static byte[] GZipString(String unzipString) {
        ByteArrayOutputStream os;
        GZIPOutputStream zipOs;
        byte[] outputBuff = null;
        // Null or empty input returns null rather than an empty gzip stream.
        if (unzipString == null || unzipString.length() == 0) {
            return outputBuff;
        }

        try {
            os = new ByteArrayOutputStream(unzipString.length());
            zipOs = new GZIPOutputStream(os);

            zipOs.write(unzipString.getBytes("utf-8"));
            // Closing the gzip stream writes its trailer; reading os before this would give
            // incomplete gzip data.
            zipOs.close();
            outputBuff = os.toByteArray();

            os.close();

        } catch (IOException e) {
            e.printStackTrace();
        }

        return outputBuff;
    }

    /**
     * gzip解压缩数据
     * 
     * @param input 被压缩的数据
     */
    public static String GUnzipString(final byte[] input) {
        // Line breaks are kept, so "a\nb" comes back as "a\nb". Bytes are decoded with the
        // platform default charset. On any failure, whatever was read so far is returned, possibly
        // "".
        StringBuilder output = new StringBuilder();
        GZIPInputStream gzip_in = null;
        BufferedReader in = null;
        ByteArrayInputStream fis = null;
        try {
            fis = new ByteArrayInputStream(input);
            // The 32 is the size, in bytes, of the gzip stream's internal input buffer.
            gzip_in = new GZIPInputStream(fis, 32);
            in = new BufferedReader(new InputStreamReader(gzip_in));
            char[] buf = new char[1024];
            int n;
            while ((n = in.read(buf)) != -1) {
                output.append(buf, 0, n);
            }
            in.close();
            gzip_in.close();
            fis.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closes gzip_in again when an exception skipped the closes inside the try; closing an
            // already closed GZIPInputStream has no effect.
            if (gzip_in != null) {
                try {
                    gzip_in.close();
                } catch (IOException ignored) {
                }
            }
        }
        return output.toString();
    }
}
