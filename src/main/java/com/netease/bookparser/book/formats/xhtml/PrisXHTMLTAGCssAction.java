package com.netease.bookparser.book.formats.xhtml;

import com.netease.bookparser.book.core.xml.NEStringMap;

/** style: its text is a style sheet of the chapter, added to the chapter's CSS. */
class PrisXHTMLTAGCssAction extends PrisXHTMLTagAction {
    private boolean wasInParagraph;
    private int bufferLength;

    @Override
    protected void handleStartTag(PrisXHTMLReader reader, NEStringMap attributes, String tag) {
        // text is collected while hidden is set, so it is set for the style element's text
        wasInParagraph = reader.hidden;
        bufferLength = reader.textBuffer.length();
        reader.hidden = true;
    }

    @Override
    protected void handleEndTag(PrisXHTMLReader reader) {
        if (reader.textBuffer.length() > bufferLength) {
            reader.chapter.getCss().addCss(reader.textBuffer.substring(bufferLength).trim());
            reader.textBuffer.setLength(bufferLength);
        }
        reader.hidden = wasInParagraph;
    }
}
