package com.netease.bookparser.book.core.html;

/** Receives the parts of an HTML document from NEHtmlProcessor, in document order. */
public interface NEHtmlReader {
    void onStart();

    void onEnd();

    /** Raw bytes of text between tags, in the document's encoding. */
    void onText(byte[] data, int start, int length);

    /** An entity reference such as "nbsp" or "#160", without '&' and ';'. */
    void resolveEntity(String entity);

    /** offset is the byte offset of the tag in the document. */
    void startElement(String tagName, int offset, NEHtmlAttributeMap attributes);

    void endElement(String tagName);
}
