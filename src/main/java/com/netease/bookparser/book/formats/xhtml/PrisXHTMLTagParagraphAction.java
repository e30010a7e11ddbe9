/*
 * Opens and closes ordinary text paragraphs for block tags. On a start tag, text still in the
 * reader's buffer is committed as a paragraph of its own, then a fresh paragraph is opened and
 * hidden is set so inline, span and image actions append into it. A source and styles parked in
 * pendingText and styles, as the image action does, are attached to the new paragraph and cleared.
 * On the end tag the remaining buffered text is appended, the paragraph is added to the chapter
 * only if it holds units, and reader.paragraph is cleared.
 */
package com.netease.bookparser.book.formats.xhtml;

import android.text.TextUtils;

import com.netease.bookparser.book.core.filesystem.NEArchiveEntryFile;
import com.netease.bookparser.book.core.xml.NEStringMap;
import com.netease.bookparser.book.formats.html.TagStyleEntry;
import com.netease.bookparser.book.formats.util.MiscUtil;
import com.cydanex.commonreader.book.model.PrisTextParagraph;

class PrisXHTMLTagParagraphAction extends PrisXHTMLTagAction {
    PrisXHTMLTagParagraphAction() {
    }

    @Override
    protected void handleStartTag(PrisXHTMLReader reader, NEStringMap attributes, String tag) {
        TagStyleEntry indexStyle;
        String data;
        // Loose text before this tag goes into the open paragraph, or a new plain one, which is
        // then committed; unlike the end tag, this flush strips newlines and tabs even from a code
        // paragraph.
        if (reader.textBuffer.length() > 0) {
            if (reader.paragraph == null) {
                reader.paragraph = new PrisTextParagraph(null);
                reader.paragraph.setKind((byte) 0);
            }
            indexStyle = reader.peekStyle();
            data = reader.textBuffer.toString();
            data = data.replaceAll("(\n|\t)", "");
            reader.paragraph.appendText(data, indexStyle != null ? indexStyle.getBlockStyle() : null, indexStyle != null ? indexStyle.getInlineStyle() : null);
            reader.chapter.addParagraph(reader.paragraph);
            reader.textBuffer.setLength(0);
            reader.paragraph = null;
        } else if (reader.paragraph != null && reader.paragraph.getUnitTotal() > 0) {
            reader.chapter.addParagraph(reader.paragraph);
            reader.paragraph = null;
        }
        reader.hidden = true;
        reader.paragraph = new PrisTextParagraph(null);
        data = attributes.getValue("class");
        if (hasClass(data, "custom-indent")) {
            reader.paragraph.setWrapped(false);
        }
        // kind 21 marks a code paragraph
        if (hasClass(data, "yd-code")) {
            reader.paragraph.setKind((byte) 21);
        } else {
            reader.paragraph.setKind((byte) 0);
        }
        // The parked values are cleared as soon as they are used so that no later paragraph picks
        // them up again.
        if (!(reader.pendingText == null || reader.styles == null)) {
            reader.paragraph.setTag2(reader.pendingText);
            reader.paragraph.setStyles(reader.styles[0], reader.styles[1]);
            reader.pendingText = null;
            reader.styles = null;
        }
        indexStyle = computeStyleEntry(reader, attributes, tag);
        indexStyle.setEnabled(true);
        reader.paragraph.setContentStyles(indexStyle.getBlockStyle(), indexStyle.getInlineStyle());
        // Anchor and image link are read only when the tag is p, compared case-insensitively; an
        // empty data-imgurl is ignored, and a present one is decoded, joined to baseDirectory and
        // normalized like an image source.
        if (tag.equalsIgnoreCase("p")) {
            String paragraphId = attributes.getValue("data-paragraphid");
            if (paragraphId != null) {
                reader.paragraph.setAnchor(paragraphId);
            }
            String imgUrl = attributes.getValue("data-imgurl");
            if (!TextUtils.isEmpty(imgUrl)) {
                reader.paragraph.setHref(NEArchiveEntryFile.normalizePath(reader.baseDirectory + MiscUtil.urlDecode(imgUrl)));
            }
        }
    }

    @Override
    protected void handleEndTag(PrisXHTMLReader reader) {
        // Work happens only while hidden is set and the flag is cleared first, so a second end tag
        // with no new start does nothing.
        if (reader.hidden) {
            reader.hidden = false;
            if (reader.paragraph != null) {
                String data;
                if (reader.textBuffer.length() > 0) {
                    TagStyleEntry simpletext = reader.peekStyle();
                    data = reader.textBuffer.toString();
                    if (reader.paragraph.getKind() != (byte) 21) {
                        data = data.replaceAll("(\n|\t)", "");
                    }
                    reader.paragraph.appendText(data, simpletext != null ? simpletext.getBlockStyle() : null, simpletext != null ? simpletext.getInlineStyle() : null);
                    reader.textBuffer.setLength(0);
                }
                if (reader.paragraph == null) {
                    return;
                }
                // An empty paragraph is not added, but reader.paragraph is cleared either way.
                if (reader.paragraph.getUnitTotal() > 0) {
                    reader.chapter.addParagraph(reader.paragraph);
                }
                reader.paragraph = null;
            }
        }
    }
}
