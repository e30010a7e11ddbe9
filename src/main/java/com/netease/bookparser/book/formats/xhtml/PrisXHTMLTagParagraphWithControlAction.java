/*
 * Opens and closes paragraphs of a fixed kind, set at construction, for tags that must carry
 * styling. As with plain paragraphs, leftover buffered text is committed first. The new paragraph
 * opens only if the computed style entry has both a non-empty block style and a non-empty inline
 * style; otherwise hidden is cleared and the tag adds nothing. The end tag appends the remaining
 * text and commits the paragraph when it holds units.
 */
package com.netease.bookparser.book.formats.xhtml;

import com.netease.bookparser.book.core.xml.NEStringMap;
import com.netease.bookparser.book.formats.html.TagStyleEntry;
import com.cydanex.commonreader.book.model.PrisTextParagraph;

class PrisXHTMLTagParagraphWithControlAction extends PrisXHTMLTagAction {
    /**
     * Kind given to every paragraph this action opens.
     */
    final byte paragraphType;

    PrisXHTMLTagParagraphWithControlAction(byte paragraphType) {
        this.paragraphType = paragraphType;
    }

    @Override
    protected void handleStartTag(PrisXHTMLReader reader, NEStringMap attributes, String tag) {
        // Unlike the plain paragraph action, an open paragraph without buffered text is not
        // committed here, only after the style check below passes.
        if (reader.textBuffer.length() > 0) {
            if (reader.paragraph == null) {
                reader.paragraph = new PrisTextParagraph(null);
                reader.paragraph.setKind((byte) 0);
            }
            TagStyleEntry simpletext = reader.peekStyle();
            String data = reader.textBuffer.toString();
            data = data.replaceAll("(\n|\t)", "");
            reader.paragraph.appendText(data, simpletext != null ? simpletext.getBlockStyle() : null, simpletext != null ? simpletext.getInlineStyle() : null);
            reader.chapter.addParagraph(reader.paragraph);
            reader.textBuffer.setLength(0);
            reader.paragraph = null;
        }
        reader.hidden = true;
        TagStyleEntry styles = computeStyleEntry(reader, attributes, tag);
        // hidden was set before the styles were computed and is undone on this path, so the
        // following end tag does nothing.
        if (styles.getBlockStyle().isEmpty() || styles.getInlineStyle().isEmpty()) {
            reader.hidden = false;
            return;
        }
        styles.setEnabled(true);
        if (reader.paragraph != null && reader.paragraph.getUnitTotal() > 0) {
            reader.chapter.addParagraph(reader.paragraph);
        }
        reader.paragraph = new PrisTextParagraph(null);
        reader.paragraph.setContentStyles(styles.getBlockStyle(), styles.getInlineStyle());
        reader.paragraph.setKind(this.paragraphType);
        String paragraphId = attributes.getValue("data-paragraphid");
        if (paragraphId != null) {
            reader.paragraph.setAnchor(paragraphId);
        }
    }

    @Override
    protected void handleEndTag(PrisXHTMLReader reader) {
        if (reader.hidden) {
            reader.hidden = false;
            if (reader.textBuffer.length() > 0) {
                if (reader.paragraph != null) {
                    TagStyleEntry styles = reader.peekStyle();
                    // An OutOfMemoryError while building or appending the text is printed and
                    // swallowed; the buffer is still cleared and the paragraph still committed if
                    // it already had units.
                    try {
                        String data = reader.textBuffer.toString();
                        data = data.replaceAll("(\n|\t)", "");
                        reader.paragraph.appendText(data, styles != null ? styles.getBlockStyle() : null, styles != null ? styles.getInlineStyle() : null);
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                    }
                }
                reader.textBuffer.setLength(0);
            }
            if (!(reader.paragraph == null || reader.paragraph.getUnitTotal() <= 0)) {
                reader.chapter.addParagraph(reader.paragraph);
            }
            reader.paragraph = null;
        }
    }
}
