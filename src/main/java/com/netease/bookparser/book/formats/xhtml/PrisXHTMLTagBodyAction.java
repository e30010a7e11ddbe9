package com.netease.bookparser.book.formats.xhtml;

import com.netease.bookparser.book.core.xml.NEStringMap;
import com.netease.bookparser.book.formats.html.TagStyleEntry;
import com.cydanex.commonreader.book.model.PrisTextParagraph;

/**
 * body: text is taken only inside it. Loose text still buffered when it closes becomes a last
 * kind-0 paragraph.
 */
class PrisXHTMLTagBodyAction extends PrisXHTMLTagAction {
    @Override
    protected void handleStartTag(PrisXHTMLReader reader, NEStringMap attributes, String tag) {
        reader.inBody = true;
        computeStyleEntry(reader, attributes, tag);
    }

    @Override
    protected void handleEndTag(PrisXHTMLReader reader) {
        if (reader.textBuffer.length() > 0) {
            if (reader.paragraph == null) {
                reader.paragraph = new PrisTextParagraph(null);
                reader.paragraph.setKind((byte) 0);
            }
            TagStyleEntry styles = reader.peekStyle();
            reader.paragraph.appendText(reader.textBuffer.toString().replaceAll("(\n|\t)", ""),
                    styles != null ? styles.getBlockStyle() : null, styles != null ? styles.getInlineStyle() : null);
            if (reader.paragraph.getUnitTotal() > 0) {
                reader.chapter.addParagraph(reader.paragraph);
            }
            reader.textBuffer.setLength(0);
            reader.paragraph = null;
        }
        reader.inBody = false;
    }
}
