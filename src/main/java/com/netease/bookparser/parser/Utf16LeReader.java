/*
 * Finds line ends and decodes text for little-endian UTF-16 files, where a CR or LF code unit
 * appears as the character byte followed by a zero byte.
 */
package com.netease.bookparser.parser;

import java.io.UnsupportedEncodingException;

class Utf16LeReader extends TxtReader {

    public Utf16LeReader(String filePath, int startOffset) {
        super(filePath, startOffset);
    }

    @Override
    protected long findLineEnd(byte[] buf,long readLen) {
        // Stops one byte short so that buf[i + 1] stays in range, which means a CR or LF byte in
        // the last position is not matched. Returns the index of the character byte, or -1.
        for (int i = 0; i < readLen - 1; i += 1) {
            if (buf[i] == '\r' || buf[i] == '\n') {
                if (buf[i + 1] == 0) {
                    return i;
                }
            }
        }
        return -1L;
    }

    @Override
    protected String decodeBytes(byte[] bytes) {
        // Null input or an unsupported charset yields null.
        String ret = null;
        if (bytes != null) {
            try {
                ret = new String(bytes, "UTF-16LE");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

        }

        return ret;
    }

}
