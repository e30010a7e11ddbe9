/*
 * Finds line ends and decodes text for big-endian UTF-16 files, where a CR or LF code unit appears
 * as a zero byte followed by the character byte.
 */
package com.netease.bookparser.parser;

import java.io.UnsupportedEncodingException;

class Utf16BeReader extends TxtReader {

    public Utf16BeReader(String filePath, int startOffset) {
        super(filePath, startOffset);
    }

    @Override
    protected long findLineEnd(byte[] buf, long readLen) {
        // Returns the index of the zero byte, so the boundary falls at the start of the two-byte
        // unit: bytes 00 0A at indices 4 and 5 give 4. Returns -1 when none is found.
        for (int i = 1; i < readLen; i += 1) {
            if (buf[i] == '\r' || buf[i] == '\n') {
                if (buf[i - 1] == 0) {
                    return i - 1;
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
                ret = new String(bytes, "UTF-16BE");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        return ret;
    }

}
