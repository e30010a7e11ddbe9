/*
 * Finds line ends and decodes text for UTF-8 files.
 */
package com.netease.bookparser.parser;

import java.io.UnsupportedEncodingException;

class utf8Reader extends TxtReader {

    public utf8Reader(String filePath, int startOffset) {
        super(filePath, startOffset);
    }

    @Override
    protected long findLineEnd(byte[] buf, long readLen) {
        // Any CR or LF byte is a real line end in UTF-8, since the bytes of multi-byte sequences
        // are all 0x80 or above; returns its index, or -1.
        for (int i = 0; i < readLen; i += 1) {
            if (buf[i] == '\r' || buf[i] == '\n') {
                return i;
            }
        }
        return -1L;
    }

    @Override
    protected String decodeBytes(byte[] bytes) {
        // Null input or an unsupported charset yields null, which makes buildChapter return no
        // chapter.
        String ret = null;
        if (bytes != null) {
            try {
                ret = new String(bytes, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        return ret;
    }

}
