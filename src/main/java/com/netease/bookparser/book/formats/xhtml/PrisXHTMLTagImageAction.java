/*
 * Handles an image element while the XHTML reader walks a chapter, turning its source attribute
 * into a normalized archive path. When a paragraph was opened by a paragraph action (hidden set),
 * its buffered text is flushed first so the image follows that text. If a paragraph is open and
 * the computed block style is valid, the image is not placed but parked in the reader's
 * pendingText and styles fields, which the paragraph action copies onto the next paragraph it
 * opens. Otherwise the image becomes its own chapter paragraph or is appended inline to the open
 * paragraph.
 */
package com.netease.bookparser.book.formats.xhtml;

import android.text.TextUtils;

import com.netease.bookparser.book.core.filesystem.NEArchiveEntryFile;
import com.netease.bookparser.book.core.xml.NEStringMap;
import com.netease.bookparser.book.formats.html.TagStyleEntry;
import com.netease.bookparser.book.formats.util.MiscUtil;
import com.netease.bookparser.log.NTLog;
import com.cydanex.commonreader.book.formats.html.CssStyle;
import com.cydanex.commonreader.book.model.PrisTextParagraph;

/**
 * The two attribute names are handed to the reader's getAttributeValue to look up the image
 * source.
 */
class PrisXHTMLTagImageAction extends PrisXHTMLTagAction {
    private final String srcAttr;
    private final String fallbackAttr;

    PrisXHTMLTagImageAction(String srcAttr, String fallbackAttr) {
        this.srcAttr = srcAttr;
        this.fallbackAttr = fallbackAttr;
    }

    @Override
    protected void handleStartTag(PrisXHTMLReader reader, NEStringMap attributes, String tag) {
        // The buffer is cleared even when no paragraph is open, so text buffered then is dropped
        // rather than carried forward.
        if (reader.hidden) {
            TagStyleEntry styleEntry1 = reader.peekStyle();
            if (reader.textBuffer.length() > 0) {
                if (reader.paragraph != null) {
                    String data = reader.textBuffer.toString();
                    // code paragraphs keep their line breaks and tabs
                    if (reader.paragraph.getKind() != (byte) 21) {
                        data = data.replaceAll("(\n|\t)", "");
                    }
                    TagStyleEntry tagStyleEntry = styleEntry1;
                    reader.paragraph.appendText(data, tagStyleEntry != null ? tagStyleEntry.getBlockStyle() : null, tagStyleEntry != null ? tagStyleEntry.getInlineStyle() : null);
                }
                reader.textBuffer.setLength(0);
            }
        }
        String srcAttribute = reader.getAttributeValue(attributes, this.srcAttr, this.fallbackAttr);
        if (srcAttribute != null) {
            String decodedSrc = MiscUtil.urlDecode(srcAttribute);
            // remote images are not loaded
            if (decodedSrc.toLowerCase().startsWith("http://") || decodedSrc.toLowerCase().startsWith("https://")) {
                NTLog.warn("PrisXHTMLTagImageAction", "\u56fe\u7247\u65e0\u6cd5\u663e\u793a: \u8fdc\u7a0b\u5730\u5740");
                return;
            }
            // The source is appended to baseDirectory with no separator added, so a relative
            // source such as "img/a.png" under "OEBPS/" becomes "OEBPS/img/a.png" before
            // normalizing.
            String source = NEArchiveEntryFile.normalizePath(reader.baseDirectory + decodedSrc);
            TagStyleEntry styleEntry = computeStyleEntry(reader, attributes, tag);
            // Parking needs an open paragraph and a valid block style whose bottom margin is not 4
            // px, and it sets pendingText and styles together because the paragraph action
            // consumes them only as a pair.
            if (!(reader.paragraph == null || styleEntry == null)) {
                CssStyle blockStyle = styleEntry.getBlockStyle();
                if (blockStyle != null && blockStyle.isValid() && blockStyle.getMarginBottomPx() != 4) {
                    reader.pendingText = source;
                    reader.styles = new CssStyle[]{blockStyle, styleEntry.getInlineStyle()};
                    return;
                }
            }
            String style = attributes.getValue("style");
            String className = attributes.getValue("class");
            // A standalone image paragraph is built when the tag has an inline style, a page
            // marker span is pending, or the class names one of the two image classes.
            if (style != null || reader.pending || hasClass(className, "img-normal") || hasClass(className, "paragraph-img")) {
                PrisTextParagraph autoparagraph = new PrisTextParagraph(null);
                // Inside an open paragraph, the image paragraph shares the anchor of the paragraph
                // it interrupts.
                if (reader.hidden && reader.paragraph != null) {
                    autoparagraph.setAnchor(reader.paragraph.getAnchor());
                }
                autoparagraph.setPrefix(source);
                autoparagraph.setKind((byte) 10);
                String altText = attributes.getValue("alt");
                if (altText == null) {
                    autoparagraph.setSourceText("");
                } else {
                    autoparagraph.setSourceText(altText.trim());
                }
                // Width and height are applied only when both attributes are present and parse as
                // floats.
                float[] pair = parseSize(attributes);
                if (pair != null) {
                    autoparagraph.setOffset(pair[0], pair[1]);
                }
                boolean isFullImage = hasClass(className, "full-screen");
                // A pending page marker breaks before the image only, while the full-screen class
                // breaks on both sides.
                if (reader.pending || isFullImage) {
                    autoparagraph.setPageBreakBefore(true);
                    autoparagraph.setPageBreakAfter(isFullImage);
                }
                // The image paragraph is added right away, ahead of any open paragraph, which its
                // own action adds only when it ends.
                reader.chapter.addParagraph(autoparagraph);
            } else if (reader.paragraph == null) {
                PrisTextParagraph autoparagraph = new PrisTextParagraph(null);
                autoparagraph.setPrefix(source);
                autoparagraph.setKind((byte) 10);
                reader.chapter.addParagraph(autoparagraph);
                reader.paragraph = null;
            } else {
                // Buffered text is flushed before the image is appended so the image keeps its
                // place within the running text.
                TagStyleEntry simpletext = reader.peekStyle();
                if (reader.textBuffer.length() > 0) {
                    String data = reader.textBuffer.toString();
                    if (reader.paragraph.getKind() != (byte) 21) {
                        data = data.replaceAll("(\n|\t)", "");
                    }
                    reader.paragraph.appendText(data, simpletext != null ? simpletext.getBlockStyle() : null, simpletext != null ? simpletext.getInlineStyle() : null);
                    reader.textBuffer.setLength(0);
                }
                reader.paragraph.appendImage(source, styleEntry.getBlockStyle(), styleEntry.getInlineStyle());
            }
        }
    }

    @Override
    protected void handleEndTag(PrisXHTMLReader reader) {
    }

    /**
     * Returns {width, height}, or null when either value is missing, empty or unparsable; for
     * example "50%" throws inside parseFloat and yields null.
     */
    private float[] parseSize(NEStringMap map) {
        String dataWidth = map.getValue("data-width");
        String dataHeight = map.getValue("data-height");
        try {
            if (TextUtils.isEmpty(dataWidth) || TextUtils.isEmpty(dataHeight)) {
                return null;
            }
            return new float[]{Float.parseFloat(dataWidth), Float.parseFloat(dataHeight)};
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
