/*
 * Handles span tags inside a paragraph, choosing by exact class value after flushing buffered
 * text. Class mark sets the open paragraph's caption from the trimmed title, and class page sets
 * the reader's pending flag, which makes the image action give the next image its own paragraph
 * with a break before it. Class pagebreak adds an empty paragraph of kind 40, and any other class
 * only computes the span's style entry. The end tag clears pending and flushes text again.
 */
package com.netease.bookparser.book.formats.xhtml;

import com.netease.bookparser.book.core.xml.NEStringMap;
import com.netease.bookparser.book.formats.html.TagStyleEntry;
import com.cydanex.commonreader.book.model.PrisTextParagraph;

public class PrisXHTMLTagSpanAction extends PrisXHTMLTagAction {
    @Override
    protected void handleStartTag(PrisXHTMLReader reader, NEStringMap attributes, String tag) {
        // Spans outside a paragraph are ignored at the start tag, though their end tag still
        // clears pending and may flush.
        if (reader.hidden) {
            String data;
            TagStyleEntry styles = reader.peekStyle();
            if (reader.textBuffer.length() > 0) {
                if (reader.paragraph != null) {
                    data = reader.textBuffer.toString();
                    // code paragraphs keep their line breaks and tabs
                    if (reader.paragraph.getKind() != (byte) 21) {
                        data = data.replaceAll("(\n|\t)", "");
                    }
                    reader.paragraph.appendText(data, styles != null ? styles.getBlockStyle() : null, styles != null ? styles.getInlineStyle() : null);
                }
                reader.textBuffer.setLength(0);
            }
            data = attributes.getValue("class");
            // Class comparison is exact, so a value such as "mark note" falls through to the plain
            // style case.
            if (data == null || !data.equals("mark")) {
                if (data == null || !data.equals("page")) {
                    if (data == null || !data.equals("pagebreak")) {
                        computeStyleEntry(reader, attributes, tag);
                        return;
                    }
                    // The break paragraph is added ahead of the open paragraph, which is committed
                    // later by its own end tag.
                    PrisTextParagraph autoparagraph = new PrisTextParagraph(null);
                    autoparagraph.setKind((byte) 40);
                    reader.chapter.addParagraph(autoparagraph);
                    return;
                }
                // pending stays true until the next span end tag of any class, including a nested
                // one.
                reader.pending = true;
                return;
            }
            String titleText = attributes.getValue("title");
            if (titleText == null) {
                titleText = "";
            } else {
                titleText = titleText.trim();
            }
            if (reader.paragraph != null) {
                reader.paragraph.setCaption(titleText);
            }
        }
    }

    @Override
    protected void handleEndTag(PrisXHTMLReader reader) {
        reader.pending = false;
        // Text is flushed unless the cache is off and the open paragraph has kind 31, in which
        // case the buffer is kept; with no open paragraph the buffer is cleared and its text
        // dropped.
        if (reader.textBuffer.length() > 0 && (reader.useCache || reader.paragraph == null || reader.paragraph.getKind() != (byte) 31)) {
            TagStyleEntry styles = reader.peekStyle();
            if (reader.paragraph != null) {
                String data = reader.textBuffer.toString();
                if (reader.paragraph.getKind() != (byte) 21) {
                    data = data.replaceAll("(\n|\t)", "");
                }
                reader.paragraph.appendText(data, styles != null ? styles.getBlockStyle() : null, styles != null ? styles.getInlineStyle() : null);
            }
            reader.textBuffer.setLength(0);
        }
    }
}
