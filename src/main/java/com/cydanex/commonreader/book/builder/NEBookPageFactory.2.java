package com.cydanex.commonreader.book.builder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import com.cydanex.commonreader.IBookReadHelp;
import com.cydanex.commonreader.book.formats.html.CssStyle;
import com.cydanex.commonreader.book.model.PrisPageInfo;
import com.cydanex.commonreader.book.model.PrisTextChapter;
import com.cydanex.commonreader.book.model.PrisTextLine;
import com.cydanex.commonreader.book.model.PrisTextParagraph;
import java.util.List;
import java.util.Map;

public class NEBookPageFactory implements IBookPageFactory {

    private float contentHeight;
    private IBookReadHelp readHelp;
    private Context context;
    private int pageWidth;
    private float contentWidth;
    private float borderSpace;

    private float defaultSpacing;

    private float letterSpacing;
    private float marginBottom;

    private float bodySpacing;
    int startIndex;
    int endIndex;
    boolean autoHyphenate = true;
    boolean drawRightHandle = true;

    private float textSize;

    private Paint backgroundPaint;
    private Bitmap backgroundBitmap2;
    private Drawable backgroundDrawable;

    private int textColor;

    private int altTextColor;

    private boolean useAltStyle;


    /**
     * Explicit CSS colors take priority. Otherwise style types 6 to 11 use altTextColor and all
     * others use textColor. A null or empty map is a no-op.
     */
    private void applyStyleColors(Map<CssStyle, Paint> stylePaints) {

        if (stylePaints != null && !stylePaints.isEmpty()) {
            for (Map.Entry<CssStyle, Paint> sp : stylePaints.entrySet()) {
                CssStyle style = sp.getKey();
                Paint paint = sp.getValue();

                if (style.hasColor()) {
                    paint.setColor(style.getColor());
                } else {
                    byte styleType = style.getType();
                    if (styleType == 6
                            || styleType == 7
                            || styleType == 8
                            || styleType == 9
                            || styleType == 10
                            || styleType == 11) {
                        paint.setColor(altTextColor);
                    } else {
                        paint.setColor(textColor);
                    }
                }
            }
        }
    }


    /**
     * Sets each page's height. Displayable pages get defaultEndOffset, filled full pages get
     * defaultStartOffset, and the rest are measured from their lines.
     */
    private void layoutPageOffsets(PrisTextChapter textChapter, int defaultEndOffset, int defaultStartOffset, float pageOffset) {
        if (textChapter == null) {
            return;
        }

        List<PrisPageInfo> pages = textChapter.getPages();
        for (PrisPageInfo page : pages) {
            if (isPageDisplayable(page)) {
                page.setHeight(defaultEndOffset);
            } else if (page.isFullPage() && readHelp.shouldFillPage()) {
                page.setHeight(defaultStartOffset);
            } else {
                List<PrisTextLine> lines = page.getLines();
                if (lines != null) {
                    PrisTextLine firstLine = page.getLine(0);
                    float offset = 0;
                    int count = lines.size();
                    for (int i = 0; i < count; i++) {
                        PrisTextLine line = lines.get(i);
                        if (i > 0) {
                            offset += line.getLineGap();
                        }
                        // pageOffset is added once per line, not once per page. Line bottom is
                        // treated as the line's height: two lines with bottom 20, gap 5, bottom
                        // gap 3 and pageOffset 0 end at 51, and a top gap of 4 gives a height of
                        // 55.
                        float end = offset + line.bottom + pageOffset;
                        if (i == (count - 1) && usesLastBottomGap(page)) {
                            offset = end + line.getLastBottomGap();
                        } else {
                            offset = end + line.getBottomGap();
                        }
                    }

                    float offsetEnd = 0;
                    if (isVerticalMode() && firstLine.lineIndex != 0) {
                        offsetEnd = offset + firstLine.getLineGap();
                    } else {
                        offsetEnd = offset + firstLine.getTopGap();
                    }

                    // The measured height is capped at defaultStartOffset. Stretch pages are then
                    // raised to exactly that value when filling is on.
                    if (offsetEnd > defaultStartOffset) {
                        offsetEnd = defaultStartOffset;
                    }
                    if (page.isStretchToPage() && readHelp.shouldFillPage()) {
                        offsetEnd = (int) Math.max(offsetEnd, defaultStartOffset);
                    }
                    page.setHeight((int) offsetEnd);
                } else {
                    // A page without a line list gets height 0.
                    page.setHeight(0);
                }
            }
        }
    }

    /**
     * Rebuilds the chapter's page list from its paragraph lines, fitting each line into
     * contentHeight.
     */
    private void paginate(PrisTextChapter textChapter) {
        if (textChapter == null) {
            return;
        }
        textChapter.clearPages();
        float lengthNow = 0;
        float pageLength = contentHeight;
        PrisPageInfo currentPage = new PrisPageInfo();
        boolean isVertical = isVerticalMode();
        int parasCount = textChapter.getParagraphCount();
        for (int i = 0; i < parasCount; i++) {
            PrisTextParagraph para = textChapter.getParagraph(i);
            // A type 40 paragraph ends a non-empty page and contributes no lines of its own. On an
            // empty page it is laid out like any other paragraph.
            if (currentPage.getLines().size() > 0 && para.getType() == 40) {
                textChapter.addPage(currentPage);
                currentPage = new PrisPageInfo();
                lengthNow = 0;
                continue;
            }

            int lineSize = para.getLineCount();
            for (int j = 0; j < lineSize; j++) {
                PrisTextLine line = para.getLine(j);
                // A full-page image always sits alone on a page. Any partly filled page is closed
                // first.
                if (para.getType() == 10 && para.isFullPage()) {
                    if (lengthNow == 0) {
                        currentPage.addLine(line);
                        textChapter.addPage(currentPage);
                        currentPage = new PrisPageInfo();
                        lengthNow = 0;
                    } else {
                        textChapter.addPage(currentPage);
                        currentPage = new PrisPageInfo();
                        currentPage.addLine(line);
                        textChapter.addPage(currentPage);

                        currentPage = new PrisPageInfo();
                        lengthNow = 0;
                    }
                } else if (para.getType() == 41) {
                    float lastIncrease = lengthNow > 0 ? line.bottom : 0;
                    if (lengthNow + lastIncrease > pageLength) {
                        // the line does not fit: start a new page and retry it there
                        textChapter.addPage(currentPage);
                        currentPage = new PrisPageInfo();
                        // Stepping j back makes the loop take the same line again on the fresh
                        // page, where lengthNow is 0.
                        j -= 1;
                        lengthNow = 0;
                    } else {
                        float increase = lengthNow > 0 ? line.bottom : 0;
                        lengthNow += increase;
                        currentPage.addLine(line);
                    }

                } else if (line.paragraphStart && para.getMinHeight() > 0
                        && lengthNow + para.getMinHeight() > pageLength) {
                    textChapter.addPage(currentPage);
                    currentPage = new PrisPageInfo();
                    j -= 1;
                    lengthNow = 0;
                } else {
                    float lastIncrease = lengthNow > 0 ? line.getLineGap() : line.getTopGap();
                    float lastLine = lengthNow + lastIncrease + line.bottom;
                    float lineDiff = isVertical ? line.getBottomGap() : line.getLastBottomGap();
                    if (lastLine + lineDiff > pageLength) {
                        if (para.getType() == 10) {
                            // An image line that overflows stays on the current page if the space
                            // left is more than two thirds of its height: with pageLength 800,
                            // lengthNow 600 and bottom 270, 200 > 180, so the line is kept and the
                            // page is closed.
                            if (pageLength - lengthNow > 2 * line.bottom / 3) {
                                currentPage.addLine(line);
                                textChapter.addPage(currentPage);
                                currentPage = new PrisPageInfo();
                                lengthNow = 0;

                            } else {
                                textChapter.addPage(currentPage);
                                currentPage = new PrisPageInfo();
                                j -= 1;
                                lengthNow = 0;
                            }
                        } else {
                            // On an empty page an oversized line is placed alone on its own page,
                            // because sending it back to a new page would leave it just as
                            // oversized.
                            if (lengthNow == 0) {
                                currentPage.addLine(line);
                                textChapter.addPage(currentPage);
                                currentPage = new PrisPageInfo();
                                lengthNow = 0;
                            } else {
                                textChapter.addPage(currentPage);
                                currentPage = new PrisPageInfo();
                                j -= 1;
                                lengthNow = 0;
                            }
                        }
                    } else {
                        float increase = lengthNow > 0 ? line.getLineGap() : line.getTopGap();
                        lengthNow += increase + line.bottom + line.getBottomGap();
                        currentPage.addLine(line);
                    }
                }
            }
        }

        // Keeps the last partly filled page. An empty trailing page is dropped.
        if (currentPage.getLines().size() > 0) {
            textChapter.addPage(currentPage);
        }
    }

    private void formatChapter(PrisTextChapter textChapter) {
        // Type -1002 chapters lay out only paragraph 0, with alignment 1 and a width of pageWidth
        // less letterSpacing and marginBottom.
        if (textChapter.getType() != -1002) {
            float parseWidth = contentWidth;
            // A chapter with no paragraphs gets a single-space paragraph, so layout always has
            // something to place.
            if (textChapter.getParagraphCount() <= 0) {
                PrisTextParagraph para = new PrisTextParagraph(null);
                para.addText(" ", new CssStyle((byte) 0), new CssStyle((byte) 0));
                textChapter.addParagraph(para);
            }
            // Only text and image paragraphs change this flag. Types 21, 41 and 39 leave it as it
            // was.
            boolean lastParaIsImg = false;
            for (int i = 0; i < textChapter.getParagraphCount(); i++) {
                PrisTextParagraph para = textChapter.getParagraph(i);
                para.clearLines();
                prepareParagraph(para);
                switch (para.getType()) {
                    case 0:
                    case 15:
                    case 31:
                    case 32:
                    case 33:
                    case 34:
                    case 35:
                    case 36:
                    case 38:
                    case 42:
                    case 44:
                        if (para.getTextLength() <= 0) {
                            // An empty text paragraph still gets one zero-size line, so every such
                            // paragraph has a line to paginate.
                            PrisTextLine line = new PrisTextLine(0, 0, i, 0, 0, 0, 0, 0, 0, 0);
                            line.setChapter(textChapter);
                            para.addLine(line);
                        } else if (isFigureText(para.getText())
                                && lastParaIsImg
                                && textChapter.getType() == -1000) {
                            layoutParagraph(1, para, textChapter, i, parseWidth);
                        } else {
                            layoutParagraph(para.getStyle(useAltStyle).getTextAlign(), para, textChapter, i, parseWidth);
                        }
                        lastParaIsImg = false;

                        break;
                    case 10:
                        PrisTextLine line;

                        if (para.getImage() == null) {
                            line = new PrisTextLine(0, 0, i, 0, 0, 0, 0, 0, 0, 0);
                            line.setChapter(textChapter);
                            para.addLine(line);
                            lastParaIsImg = false;
                            break;
                        }
                        lastParaIsImg = true;
                        if (para.isFullPage()) {
                            line = new PrisTextLine(0, 0, 0, 0, 0, contentWidth, contentHeight, 0, 0, 0);
                        } else {
                            // A non-full image is fitted inside borderSpace on every side.
                            line = createParagraphLine(para, parseWidth - 2 * borderSpace,
                                    contentHeight - 2 * borderSpace);
                        }

                        line.chapterStart = i;
                        line.setChapter(textChapter);
                        para.addLine(line);
                        break;
                    case 21:
                        layoutBlockParagraph(para, textChapter, i);
                        break;
                    case 41:
                        Paint paint = new Paint();
                        paint.setTextSize(textSize);
                        Paint.FontMetrics fm = paint.getFontMetrics();
                        // Type 41 lines are one font line high at textSize, from descent minus
                        // ascent.
                        float height = fm.descent - fm.ascent;
                        line = new PrisTextLine(0, 0, i, 0, 0, 0, height, 0, 0, 0);
                        line.setChapter(textChapter);
                        para.addLine(line);
                        break;
                    case 39:
                        addStyledLine(para, textChapter, parseWidth, i);
                        break;
                }
            }
        } else {
            float maxLineWidth = pageWidth - letterSpacing - marginBottom;
            PrisTextParagraph para = textChapter.getParagraph(0);
            para.clearLines();
            layoutParagraph(1, para, textChapter, 0, maxLineWidth);
        }
    }

    /**
     * Builds one fixed-size, unbreakable line for a type 39 paragraph.
     */
    private void addStyledLine(PrisTextParagraph para, PrisTextChapter textChapter, float parseWidth, int i) {
        float lineWidth = 0, lineHeight = 0;
        CssStyle style = para.getStyle(useAltStyle);
        if (style.hasWidth()) {
            lineWidth = style.getWidth();
            if (lineWidth == 0) {
                // A zero width falls back to a percentage of parseWidth: 0.5 of 600 gives 300.
                // With no width at all, the full parseWidth is used.
                lineWidth = style.getWidthPercent() * parseWidth;
            }
        }
        if (lineWidth == 0) {
            lineWidth = parseWidth;
        }

        if (style.hasHeight()) {
            lineHeight = style.getHeight();
            if (lineHeight == 0) {
                lineHeight = style.getHeightPercent() * contentHeight;
            }
        }
        if (lineHeight == 0) {
            // Height falls back to 1, so the line is never zero high.
            lineHeight = 1;
        }

        PrisTextLine line = new PrisTextLine(0, 0, i, 0, 0, lineWidth, lineHeight, 0, 0, defaultSpacing);
        line.setFixedSize(true);
        line.setNoBreak(true);
        if (style.hasLineSpacing()) {
            line.lineSpacing = style.getLineSpacing();
        }

        if (style.hasExtraSpacing()) {
            line.extraSpacing = style.getExtraSpacing();
        } else {
            // Without its own extra spacing the line takes bodySpacing.
            line.extraSpacing = bodySpacing;
        }

        if (style.hasTopPadding()) {
            line.topPadding = style.getTopPadding();
        }

        if (style.hasSpaceBefore()) {
            line.spaceBefore = style.getSpaceBefore();
        }

        if (style.hasBottomPadding()) {
            line.bottomPadding = style.getBottomPadding();
        }

        if (style.hasSpaceAfter()) {
            line.spaceAfter = style.getSpaceAfter();
        }

        // horizontal placement of the line inside the content width
        switch (style.getAlign()) {
            case 4:
                // Centering and right alignment measure against contentWidth, not parseWidth:
                // contentWidth 600 and lineWidth 300 shift left by 150. Alignment 1 resets left to
                // 0, and other values leave it unchanged.
                line.left += (contentWidth - lineWidth) / 2;
                break;
            case 1:
                line.left = 0;
                break;
            case 2:
                line.left += contentWidth - lineWidth;
                break;
        }
        line.setChapter(textChapter);
        para.addLine(line);
    }
}
