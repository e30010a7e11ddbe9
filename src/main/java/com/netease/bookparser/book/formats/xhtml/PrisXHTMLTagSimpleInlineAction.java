/*
 * Applies bold, italic, superscript or subscript for the b, i, sup and sub tags inside an open
 * paragraph. On the start tag the computed style entry gets the matching flag on both its block
 * and inline style, and text buffered before the tag is flushed with the style on top of the
 * reader's stack. The end tag flushes buffered text again in the same way.
 */
package com.netease.bookparser.book.formats.xhtml;

import com.netease.bookparser.book.core.xml.NEStringMap;
import com.netease.bookparser.book.formats.html.TagStyleEntry;
import com.cydanex.commonreader.book.formats.html.CssStyle;

public class PrisXHTMLTagSimpleInlineAction extends PrisXHTMLTagAction {
    @Override
    protected void handleStartTag(PrisXHTMLReader reader, NEStringMap attributes, String tag) {
        // Outside a paragraph opened by a paragraph action the start tag has no effect, though the
        // end tag still flushes if a paragraph exists.
        if (reader.hidden && tag != null) {
            TagStyleEntry indexStyle = computeStyleEntry(reader, attributes, tag);
            CssStyle blockStyle = indexStyle.getBlockStyle();
            CssStyle inlineStyle = indexStyle.getInlineStyle();
            // Tag names match case-insensitively; any other tag returns before flushing, after
            // computeStyleEntry has already run for it.
            if (tag.equalsIgnoreCase("b")) {
                blockStyle.setBold(true);
                inlineStyle.setBold(true);
            } else if (tag.equalsIgnoreCase("i")) {
                blockStyle.setItalic(true);
                inlineStyle.setItalic(true);
            } else if (tag.equalsIgnoreCase("sup")) {
                blockStyle.setSuperscript(true);
                inlineStyle.setSuperscript(true);
            } else if (tag.equalsIgnoreCase("sub")) {
                blockStyle.setSubscript(true);
                inlineStyle.setSubscript(true);
            } else {
                return;
            }
            // The text flushed here is what came before this tag, appended with whatever style
            // peekStyle returns.
            TagStyleEntry simpletext = reader.peekStyle();
            if (reader.textBuffer.length() > 0 && reader.paragraph != null) {
                String data = reader.textBuffer.toString();
                data = data.replaceAll("(\n|\t)", "");
                reader.paragraph.appendText(data, simpletext != null ? simpletext.getBlockStyle() : null, simpletext != null ? simpletext.getInlineStyle() : null);
                reader.textBuffer.setLength(0);
            }
        }
    }

    @Override
    protected void handleEndTag(PrisXHTMLReader reader) {
        // Runs whether or not hidden is set, but needs an open paragraph and a non-empty buffer.
        if (!(reader.paragraph == null || reader.textBuffer == null || reader.textBuffer.length() <= 0)) {
            TagStyleEntry styles = reader.peekStyle();
            if (reader.paragraph != null) {
                String data = reader.textBuffer.toString();
                data = data.replaceAll("(\n|\t)", "");
                reader.paragraph.appendText(data, styles != null ? styles.getBlockStyle() : null, styles != null ? styles.getInlineStyle() : null);
                reader.textBuffer.setLength(0);
            }
        }
    }
}
