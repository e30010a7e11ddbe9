package com.netease.bookparser.book.formats.xhtml;

import com.netease.bookparser.book.core.filesystem.NEArchiveEntryFile;
import com.netease.bookparser.book.core.xml.NEStringMap;
import com.netease.bookparser.book.formats.html.TagStyleEntry;
import com.netease.bookparser.book.formats.util.MiscUtil;

/**
 * a: inside an open paragraph its text becomes a link to its href (resolved against the chapter's
 * folder unless it is a web address); an anchor without href only styles its text.
 */
class PrisXHTMLTagHyperlinkAction extends PrisXHTMLTagAction {
    private String href;

    @Override
    protected void handleStartTag(PrisXHTMLReader reader, NEStringMap attributes, String tag) {
        TagStyleEntry styles = reader.peekStyle();
        if (reader.hidden && reader.paragraph != null && reader.textBuffer.length() > 0) {
            reader.paragraph.appendText(reader.textBuffer.toString().replaceAll("(\n|\t)", ""),
                    styles != null ? styles.getBlockStyle() : null, styles != null ? styles.getInlineStyle() : null);
            reader.textBuffer.setLength(0);
        }
        href = attributes.getValue("href");
        if (href != null) {
            href = MiscUtil.urlDecode(href);
            if (!href.contains("://") && !href.startsWith("#")) {
                href = NEArchiveEntryFile.normalizePath(reader.baseDirectory + href);
            }
        }
        computeStyleEntry(reader, attributes, tag);
    }

    @Override
    protected void handleEndTag(PrisXHTMLReader reader) {
        if (reader.hidden && reader.paragraph != null && reader.textBuffer.length() > 0) {
            TagStyleEntry styles = getStyleEntry();
            String text = reader.textBuffer.toString().replaceAll("(\n|\t)", "");
            if (href != null) {
                reader.paragraph.appendLink(text, href, styles != null ? styles.getBlockStyle() : null,
                        styles != null ? styles.getInlineStyle() : null);
            } else {
                reader.paragraph.appendText(text, styles != null ? styles.getBlockStyle() : null,
                        styles != null ? styles.getInlineStyle() : null);
            }
            reader.textBuffer.setLength(0);
        }
        href = null;
    }
}
