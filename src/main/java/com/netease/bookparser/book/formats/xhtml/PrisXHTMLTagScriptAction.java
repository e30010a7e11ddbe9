package com.netease.bookparser.book.formats.xhtml;

import com.netease.bookparser.book.core.xml.NEStringMap;

/** script: its code is never text of the book, so the buffer is cut back when it closes. */
class PrisXHTMLTagScriptAction extends PrisXHTMLTagAction {
    private int bufferLength;

    @Override
    protected void handleStartTag(PrisXHTMLReader reader, NEStringMap attributes, String tag) {
        bufferLength = reader.textBuffer.length();
    }

    @Override
    protected void handleEndTag(PrisXHTMLReader reader) {
        if (reader.textBuffer.length() > bufferLength) {
            reader.textBuffer.setLength(bufferLength);
        }
    }
}
