package com.cydanex.commonreader.book.builder;
import android.graphics.Bitmap;
import android.graphics.Paint;
import com.cydanex.commonreader.IBookReadHelp;
import com.cydanex.commonreader.book.formats.html.CssStyle;
import com.cydanex.commonreader.book.hyphenation.NETextHyphenationInfo;
import com.cydanex.commonreader.book.hyphenation.NETextHyphenator;
import com.cydanex.commonreader.book.model.PrisTextChapter;
import com.cydanex.commonreader.book.model.PrisTextLine;
import com.cydanex.commonreader.book.model.PrisTextParagraph;
import com.cydanex.commonreader.book.model.PrisWordBlock;
import com.cydanex.commonreader.book.model.PrisWordUnit;
import java.util.Vector;

/**
 * Lays out paragraph text into PrisTextLine objects: it measures units, groups them into
 * unbreakable blocks, breaks lines, hyphenates English words and justifies the free space.
 */
public class NEBookPageFactory implements IBookPageFactory {
    boolean animating = false;

    private IBookReadHelp readHelp;
    private float defaultSpacing;
    private float headingSpacing;
    private float hyphenWidth;
    private float bodySpacing;
    private float paragraphSpacing;

    // icon drawn for comment units
    private Bitmap commentBitmap;
    boolean autoHyphenate = true;

    private boolean useAltStyle;

    // percentage applied to the vertical spacing of lines
    private int fontScalePercent = 100;

    private float contentWidth;
    private float contentHeight;

    /**
     * Lay out the text of a paragraph.
     * @param alignment alignment
     * @param paragraph paragraph
     * @param chapter chapter
     * @param paraIndex paragraph index
     * @param contentWidth available width
     */
    private void layoutParagraph(int alignment, PrisTextParagraph paragraph, PrisTextChapter chapter, int paraIndex, float contentWidth) {
        //-------------------- left indent --------------------
        float paraLeftIndent = getParagraphIndent(paragraph);
        // Indent is dropped for alignments 1 and 4 and for any chapter state other than -1000.
        if (chapter.getState() != -1000 || alignment == 1 || alignment == 4) {
            paraLeftIndent = 0.0F;
        }
        // accumulated height of the lines placed beside the image so far
        float lineHeightSoFar = 0.0F;

        // image floated beside the text
        String src = paragraph.getTag();
        int imageAlign;
        float imageBoxHeight;
        float imageBoxWidth;
        float imageWidth;
        if (src != null) {
            CssStyle style = paragraph.getStyle(useAltStyle);
            imageAlign = style.getMarginBottomPx();
            float scale = style.getFontScale();
            float[] wh = readHelp.measureText(src);
            // Image width uses the contentWidth field, not the parameter, scaled by the style's
            // font scale. Height keeps the aspect ratio: a 400x300 source at width 200 gives 150,
            // plus paddings and borders.
            imageWidth = this.contentWidth * scale;
            imageBoxWidth = style.getLineHeightPx() + imageWidth + style.getTextDecoration() + style.getBorderLeftColor() + style.getBorderRightColor();
            float imageHeight = wh[1] * imageWidth / wh[0] + style.getPaddingBottomValue() + style.getPaddingTopValue() + style.getBorderTopColorValue();
            imageBoxHeight = style.getBorderBottomColor() + imageHeight;
        } else {
            imageAlign = 0;
            imageBoxHeight = 0.0F;
            imageBoxWidth = 0.0F;
            imageWidth = 0.0F;
        }

        CssStyle style = paragraph.getContentStyle(useAltStyle);

        // minimum line height
        float minLineHeight = 0;
        if (style.hasMarginTop()) {
            minLineHeight = style.getHidden();
        }

        // padding left
        float paddingLeft = 0;
        if (style.hasTextDecoration()) {
            paddingLeft = style.getTextDecoration();
        }

        // line height
        float lineHeight = 0;
        if (style.hasLineHeight()) {
            lineHeight = style.getLineHeightPx();
        }

        // border color left
        float borderColorLeft = 0;
        if (style.hasBorderLeft()) {
            borderColorLeft = style.getBorderLeftColor();
        }

        // border color right
        float borderColorRight = 0;
        if (style.hasBorderRight()) {
            borderColorRight = style.getBorderRightColor();
        }

        // border width bottom
        float borderWidthBottom = 0;
        if (style.hasBorderBottom()) {
            borderWidthBottom = style.getBorderBottomWidth();
        }

        // indent
        float indent = 0;
        if (style.hasIndent()) {
            indent = style.getIndent();
        }

        //-------- compute line width --------
        float line_width;   // line width
        // Every horizontal inset of the content style is taken off the line width once.
        line_width = contentWidth;
        line_width -= paddingLeft;
        line_width -= lineHeight;
        line_width -= borderColorLeft;
        line_width -= borderColorRight;
        line_width -= borderWidthBottom;
        line_width -= indent;

        // Without a bitmap, comment units take no space.
        int commentWidth = commentBitmap == null ? 0 : commentBitmap.getWidth();
        int commentHeight = commentBitmap == null ? 0 : commentBitmap.getHeight();

        int record_size = paragraph.getUnitTotal();  // word units
        float contentLineH = 0.0F;    // highest unit of the current line
        float baseLineH = 0.0F;    // largest descent of the current line
        Vector<PrisWordBlock> blocks = new Vector<PrisWordBlock>();
        PrisWordBlock block = null;
        // default paint, used to measure punctuation that is too narrow in its own font
        Paint textPaint = new Paint();
        float lastUnitTextSize = textPaint.getTextSize();
        // calculate width, height, baseline and group the units into blocks
        for (int idx = 0; idx < record_size; ++idx) {
            PrisWordUnit unit = paragraph.getUnit(idx);
            // Indent and line end are written later in this method, so values from an earlier
            // layout of the same units are cleared first.
            unit.unitIndent = 0.0F;    // reset indent
            unit.lineEnd = false;       // reset line end
            float tmpH = 0.0F;     // descent
            float charH = 0.0F;     // height

            if (unit.computeTextual()) {
                CssStyle charStyle = unit.getStyle(useAltStyle);
                Paint charPaint = getCachedPaint(charStyle, unit.isEnglish());
                String c = String.valueOf(unit.ch);
                unit.unitWidth = charPaint.measureText(c);
                // Punctuation under 2 px wide in its own font is measured again with a default
                // Paint at the same text size, and the larger width is kept.
                if (unit.unitWidth < 2.0F
                        && (unit.type == PrisWordUnit.Type.PUNCTUATION || unit.type == PrisWordUnit.Type.LEFT_PUNCTUATION)) {
                    float textSize = charPaint.getTextSize();
                    // The text size is set only when it changes between such units.
                    if (lastUnitTextSize != textSize) {
                        textPaint.setTextSize(textSize);
                    } else {
                        textSize = lastUnitTextSize;
                    }
                    unit.unitWidth = Math.max(unit.unitWidth, textPaint.measureText(c));
                    lastUnitTextSize = textSize;
                }

                //-------- baseline --------
                Paint.FontMetrics metrics = charPaint.getFontMetrics();
                tmpH = metrics.descent;
                unit.unitBaseline = metrics.descent;
                unit.unitSpacing = -metrics.ascent;
                charH = metrics.descent - metrics.ascent;
                unit.unitHeight = charH;
            } else if (unit.type == PrisWordUnit.Type.COMMENT) {
                unit.unitWidth = commentWidth;
                charH = commentHeight;
                unit.unitHeight = charH;
            } else if (unit.type == PrisWordUnit.Type.IMAGE) {
                float[] imgScale = measureString(unit.imageSrc);    // original size
                // An inline image is scaled to fit the width left after the indent, and the
                // content height minus two default spacings.
                float[] imgWH = scaleToFit(imgScale[0], imgScale[1], contentWidth - paraLeftIndent, contentHeight - 2.0F * defaultSpacing);
                unit.unitWidth = imgWH[0];
                unit.unitHeight = imgWH[1];
                charH = imgWH[1];
            }

            // block handle
            {
                if (unit.type == PrisWordUnit.Type.ENGLISH) {
                    if (block == null) { // block is null, start new
                        block = new PrisWordBlock();
                        block.type = PrisWordBlock.Type.ENGLISH;
                        block.append(unit, idx);
                        // blockTop keeps the largest descent and blockBottom the largest height
                        // among the block's units.
                        block.blockTop = tmpH;
                        block.blockBottom = charH;
                    } else if (block.type == PrisWordBlock.Type.LEFT_PUNCTUATION) {
                        block.type = PrisWordBlock.Type.ENGLISH;
                        block.append(unit, idx);
                        if (tmpH > block.blockTop) block.blockTop = tmpH;
                        if (charH > block.blockBottom) block.blockBottom = charH;
                    } else if (block.type != PrisWordBlock.Type.ENGLISH) { // block type is not english, start new
                        blocks.add(block);
                        block = new PrisWordBlock();
                        block.type = PrisWordBlock.Type.ENGLISH;
                        block.append(unit, idx);
                        block.blockTop = tmpH;
                        block.blockBottom = charH;
                    } else if (block.width + unit.unitWidth
                            > (blocks.size() == 0 ? line_width - paraLeftIndent : line_width)) {  // not enough width
                        blocks.add(block);
                        block = new PrisWordBlock();
                        block.type = PrisWordBlock.Type.ENGLISH;
                        block.append(unit, idx);
                        block.blockTop = tmpH;
                        block.blockBottom = charH;
                    } else {    // english block, append this unit
                        block.append(unit, idx);
                        if (tmpH > block.blockTop) block.blockTop = tmpH;
                        if (charH > block.blockBottom) block.blockBottom = charH;
                    }
                } else if (unit.type == PrisWordUnit.Type.DIGIT) {
                    if (block == null) { // block is null, start new
                        block = new PrisWordBlock();
                        block.type = PrisWordBlock.Type.DIGIT;
                        block.append(unit, idx);
                        block.blockTop = tmpH;
                        block.blockBottom = charH;
                    } else if (block.type == PrisWordBlock.Type.LEFT_PUNCTUATION) {
                        block.type = PrisWordBlock.Type.DIGIT;
                        block.append(unit, idx);
                        if (tmpH > block.blockTop) block.blockTop = tmpH;
                        if (charH > block.blockBottom) block.blockBottom = charH;
                    } else if (block.type != PrisWordBlock.Type.DIGIT) { // block type is not digit, start new
                        blocks.add(block);
                        block = new PrisWordBlock();
                        block.type = PrisWordBlock.Type.DIGIT;
                        block.append(unit, idx);
                        block.blockTop = tmpH;
                        block.blockBottom = charH;
                    } else if (block.width + unit.unitWidth
                            > (blocks.size() == 0 ? line_width - paraLeftIndent : line_width)) {  // not enough width
                        blocks.add(block);
                        block = new PrisWordBlock();
                        block.type = PrisWordBlock.Type.DIGIT;
                        block.append(unit, idx);
                        block.blockTop = tmpH;
                        block.blockBottom = charH;
                    } else {    // digit block, append this unit
                        block.append(unit, idx);
                        if (tmpH > block.blockTop) block.blockTop = tmpH;
                        if (charH > block.blockBottom) block.blockBottom = charH;
                    }
                } else if (unit.type == PrisWordUnit.Type.PUNCTUATION) {
                    if (block == null) { // block is null, start new
                        block = new PrisWordBlock();
                        block.type = PrisWordBlock.Type.PUNCTUATION;
                        block.append(unit, idx);
                        block.blockTop = tmpH;
                        block.blockBottom = charH;
                    } else if (block.type == PrisWordBlock.Type.DIGIT
                            && (unit.ch == 0xFF0C || unit.ch == ',' || unit.ch == '.')
                            && idx < record_size - 1
                            && paragraph.getUnit(idx + 1).isDigit()
                            && block.width + unit.unitWidth
                            <= (blocks.size() == 0 ? line_width - paraLeftIndent : line_width)) {
                        block.append(unit, idx);
                        if (tmpH > block.blockTop) block.blockTop = tmpH;
                        if (charH > block.blockBottom) block.blockBottom = charH;
                    } else if (block.type == PrisWordBlock.Type.DIGIT
                            && (idx == record_size - 1 || (idx < record_size - 1)
                            && !paragraph.getUnit(idx + 1).isDigit())
                            && block.width + unit.unitWidth
                            <= (blocks.size() == 0 ? line_width - paraLeftIndent : line_width)) {
                        block.append(unit, idx);
                        if (tmpH > block.blockTop) block.blockTop = tmpH;
                        if (charH > block.blockBottom) block.blockBottom = charH;
                    } else if (block.type == PrisWordBlock.Type.ENGLISH
                            && (unit.ch == '\u2019' || unit.ch == '.')
                            && idx < record_size - 1
                            && paragraph.getUnit(idx + 1).isEnglish()
                            && block.width + unit.unitWidth
                            <= (blocks.size() == 0 ? line_width - paraLeftIndent : line_width)) {
                        block.append(unit, idx);
                        if (tmpH > block.blockTop) block.blockTop = tmpH;
                        if (charH > block.blockBottom) block.blockBottom = charH;
                    } else if (block.type == PrisWordBlock.Type.ENGLISH
                            && (idx == record_size - 1 || (idx < record_size - 1)
                            && !paragraph.getUnit(idx + 1).isEnglish())
                            && block.width + unit.unitWidth
                            <= (blocks.size() == 0 ? line_width - paraLeftIndent : line_width)) {
                        block.append(unit, idx);
                        if (tmpH > block.blockTop) block.blockTop = tmpH;
                        if (charH > block.blockBottom) block.blockBottom = charH;
                    } else if (block.type == PrisWordBlock.Type.NORMAL
                            && block.width + unit.unitWidth
                            <= (blocks.size() == 0 ? line_width - paraLeftIndent : line_width)) {
                        block.append(unit, idx);
                        if (tmpH > block.blockTop) block.blockTop = tmpH;
                        if (charH > block.blockBottom) block.blockBottom = charH;
                    } else {    // start a new punctuation block
                        blocks.add(block);
                        block = new PrisWordBlock();
                        block.type = PrisWordBlock.Type.PUNCTUATION;
                        block.append(unit, idx);
                        block.blockTop = tmpH;
                        block.blockBottom = charH;
                    }
                } else if (unit.type == PrisWordUnit.Type.LEFT_PUNCTUATION) {
                    // Opening punctuation always starts its own block, so it never trails the
                    // previous word.
                    if (block == null) { // block is null, start new
                        block = new PrisWordBlock();
                        block.type = PrisWordBlock.Type.LEFT_PUNCTUATION;
                        block.append(unit, idx);
                        block.blockTop = tmpH;
                        block.blockBottom = charH;
                    } else {    // start a new left punctuation block
                        blocks.add(block);
                        block = new PrisWordBlock();
                        block.type = PrisWordBlock.Type.LEFT_PUNCTUATION;
                        block.append(unit, idx);
                        block.blockTop = tmpH;
                        block.blockBottom = charH;
                    }
                } else {
                    if (block == null) { // block is null, start new
                        block = new PrisWordBlock();
                        block.type = PrisWordBlock.Type.NORMAL;
                        block.append(unit, idx);
                        block.blockTop = tmpH;
                        block.blockBottom = charH;
                    } else if (block.type == PrisWordBlock.Type.ENGLISH
                            && (unit.ch == '\'' || unit.ch == '-')
                            && idx < record_size - 1
                            && paragraph.getUnit(idx + 1).isEnglish()
                            && block.width + unit.unitWidth
                            <= (blocks.size() == 0 ? line_width - paraLeftIndent : line_width)) {
                        block.append(unit, idx);
                        if (tmpH > block.blockTop) block.blockTop = tmpH;
                        if (charH > block.blockBottom) block.blockBottom = charH;
                    } else if (block.type == PrisWordBlock.Type.LEFT_PUNCTUATION) {
                        block.type = PrisWordBlock.Type.NORMAL;
                        block.append(unit, idx);
                        if (tmpH > block.blockTop) block.blockTop = tmpH;
                        if (charH > block.blockBottom) block.blockBottom = charH;
                    } else {
                        blocks.add(block);
                        block = new PrisWordBlock();
                        block.type = PrisWordBlock.Type.NORMAL;
                        block.append(unit, idx);
                        block.blockTop = tmpH;
                        block.blockBottom = charH;
                    }
                }
            }
        }
        // handle last block, add to array
        if (block != null) blocks.add(block);

        //-------- loop through and split blocks on different lines --------
        int block_size = blocks.size();
        int lineFirstBlock = 0;      // index of the first block of the current line

        boolean hasVertical = isVerticalMode();

        boolean firstChapter = chapter.getState() == -1000;
        int block_start_idx = 0;     // first unit of the current line
        // The first line starts with paraLeftIndent already used. Later lines start at zero.
        float usedWidth = paraLeftIndent;   // width used on the current line
        for (int i = 0; i < block_size; i++) {
            block = blocks.get(i);

            // While an image is present and the lines beside it are still shorter than
            // imageBoxHeight, the available width shrinks by imageBoxWidth. The same rule is used
            // for remaining_space below.
            if (usedWidth + block.width > (imageWidth > 0.0F && lineHeightSoFar < imageBoxHeight ? line_width - imageBoxWidth : line_width)) {
                // A line must not start with punctuation, so up to three preceding punctuation
                // blocks and the word before them are moved down with it. Example: width 300,
                // usedWidth 295, a word of 40 and then a comma of 10: 40 + 10 fits, so the line
                // ends before the word and usedWidth becomes 255.
                if (block.type == PrisWordBlock.Type.PUNCTUATION) {
                    // a line must not start with punctuation: move the preceding word down as well
                    int punctuationCount = 0;
                    int last_index = i - 1;
                    float punctuationWidth = 0.0F;
                    while (true) {
                        boolean moveBack;
                        float newUsedWidth;
                        if (last_index >= 0 && punctuationCount < 3) {
                            PrisWordBlock lastBlock = blocks.get(last_index);
                            punctuationWidth += lastBlock.width;
                            if (lastBlock.type != PrisWordBlock.Type.PUNCTUATION) {
                                // With only one block before the punctuation, moving it would
                                // leave the line empty, so the punctuation alone goes down.
                                if (i == 1) {
                                    moveBack = false;
                                    newUsedWidth = usedWidth;
                                } else if (punctuationWidth + block.width > (imageWidth > 0.0F && lineHeightSoFar < imageBoxHeight ? line_width - imageBoxWidth : line_width)) {
                                    moveBack = false;
                                    newUsedWidth = usedWidth;
                                } else {
                                    newUsedWidth = usedWidth - punctuationWidth;
                                    moveBack = newUsedWidth > 0.0F;
                                }
                            } else {
                                if (punctuationCount != 2) {
                                    punctuationCount++;
                                    last_index--;
                                    continue;
                                }
                                newUsedWidth = usedWidth - punctuationWidth;
                                moveBack = newUsedWidth > 0.0F;
                            }
                        } else {
                            moveBack = false;
                            newUsedWidth = usedWidth;
                        }
                        if (moveBack) {
                            // The line now ends at the block before the moved word, and the loop
                            // resumes with that word on the next line.
                            i = last_index - 1;
                            usedWidth = newUsedWidth;
                        } else {
                            i--;
                        }
                        break;
                    }
                } else if (block.type == PrisWordBlock.Type.ENGLISH) {
                    int english_block_allowed_end_number = 0; // unit index to break at
                    // Room for a hyphen is reserved before counting how many letters still fit.
                    float tempLineFirstPart = usedWidth + hyphenWidth;
                    int start = block.startIndex;
                    int end = block.endIndex;

                    for (int j = 0; j < end - start + 1; j++) {
                        PrisWordUnit temp = paragraph.getUnit(start + j);
                        if (tempLineFirstPart + temp.unitWidth > (imageWidth > 0.0F && lineHeightSoFar < imageBoxHeight ? line_width - imageBoxWidth : line_width)) {
                            english_block_allowed_end_number = j;
                            break;
                        }
                        tempLineFirstPart += temp.unitWidth;
                    }

                    // Zero means not even the first letter fits beside the hyphen.
                    if (english_block_allowed_end_number == 0) {
                        i--; // not even one letter fits, move the whole word to the next line
                    } else {
                        StringBuffer buffer = new StringBuffer();
                        for (int ii = 0; ii < end - start + 1; ii++) {
                            buffer.append(paragraph.getUnit(start + ii).ch);
                        }
                        // try to hyphenate the buffer
                        NETextHyphenationInfo info = NETextHyphenator.getInstance().hyphenate(buffer.toString());
                        // The word may be split exactly where the width runs out. lineEnd is set
                        // only when the part does not already end with '-'.
                        if (info.isHyphenAt(english_block_allowed_end_number)) {
                            PrisWordBlock firstSplitBlock = new PrisWordBlock();
                            firstSplitBlock.type = PrisWordBlock.Type.ENGLISH;
                            for (int j = 0; j < english_block_allowed_end_number; j++) {
                                PrisWordUnit unit = paragraph.getUnit(start + j);
                                firstSplitBlock.append(unit, start + j);
                                if (unit.unitBaseline > firstSplitBlock.blockTop) {
                                    firstSplitBlock.blockTop = unit.unitBaseline;
                                }
                                if (unit.unitHeight > firstSplitBlock.blockBottom) {
                                    firstSplitBlock.blockBottom = unit.unitHeight;
                                }
                                if (j == english_block_allowed_end_number - 1) {
                                    if (unit.ch == '-') {
                                        // the part already ends with '-', no extra hyphen is drawn
                                        tempLineFirstPart -= hyphenWidth;
                                    } else {
                                        unit.lineEnd = true;
                                    }
                                }
                            }
                            if (firstSplitBlock.blockTop > baseLineH) baseLineH = firstSplitBlock.blockTop;
                            if (firstSplitBlock.blockBottom > contentLineH)
                                contentLineH = firstSplitBlock.blockBottom;

                            PrisWordBlock secondSplitBlock = new PrisWordBlock();
                            secondSplitBlock.type = PrisWordBlock.Type.ENGLISH;
                            for (int j = english_block_allowed_end_number; j < end - start + 1; j++) {
                                PrisWordUnit unit = paragraph.getUnit(start + j);
                                secondSplitBlock.append(unit, start + j);
                                if (unit.unitBaseline > secondSplitBlock.blockTop) {
                                    secondSplitBlock.blockTop = unit.unitBaseline;
                                }
                                if (unit.unitHeight > secondSplitBlock.blockBottom) {
                                    secondSplitBlock.blockBottom = unit.unitHeight;
                                }
                            }
                            // The list grows by one, so block_size is raised to let the loop reach
                            // the second part. Index i stays on the first part, which ends this
                            // line.
                            blocks.remove(i); // replace the word by its two parts
                            blocks.add(i, firstSplitBlock);
                            blocks.add(i + 1, secondSplitBlock);
                            block_size++;

                            // usedWidth includes hyphenWidth unless the part already ends with
                            // '-'.
                            usedWidth = tempLineFirstPart;
                        } else { // no hyphen allowed here, look for an earlier position
                            // Otherwise the split moves back to an earlier allowed point. Example:
                            // 6 letters fit and the hyphen point is 4, so the widths of letters 4
                            // and 5 are taken off the used width.
                            int hyphenPosition = findHyphenPosition(info, english_block_allowed_end_number);
                            if (hyphenPosition > 0) {
                                for (int j = hyphenPosition; j < english_block_allowed_end_number; j++) {
                                    tempLineFirstPart -= paragraph.getUnit(start + j).unitWidth;
                                }
                                PrisWordBlock firstSplitBlock = new PrisWordBlock();
                                firstSplitBlock.type = PrisWordBlock.Type.ENGLISH;
                                for (int j = 0; j < hyphenPosition; j++) {
                                    PrisWordUnit unit = paragraph.getUnit(start + j);
                                    firstSplitBlock.append(unit, start + j);
                                    if (unit.unitBaseline > firstSplitBlock.blockTop) {
                                        firstSplitBlock.blockTop = unit.unitBaseline;
                                    }
                                    if (unit.unitHeight > firstSplitBlock.blockBottom) {
                                        firstSplitBlock.blockBottom = unit.unitHeight;
                                    }
                                    if (j == hyphenPosition - 1) {
                                        if (unit.ch == '-') {
                                            // the part already ends with '-', no extra hyphen is drawn
                                            tempLineFirstPart -= hyphenWidth;
                                        } else {
                                            unit.lineEnd = true;
                                        }
                                    }
                                }
                                if (firstSplitBlock.blockTop > baseLineH) baseLineH = firstSplitBlock.blockTop;
                                if (firstSplitBlock.blockBottom > contentLineH)
                                    contentLineH = firstSplitBlock.blockBottom;

                                PrisWordBlock secondSplitBlock = new PrisWordBlock();
                                secondSplitBlock.type = PrisWordBlock.Type.ENGLISH;
                                for (int j = hyphenPosition; j < end - start + 1; j++) {
                                    PrisWordUnit unit = paragraph.getUnit(start + j);
                                    secondSplitBlock.append(unit, start + j);
                                    if (unit.unitBaseline > secondSplitBlock.blockTop) {
                                        secondSplitBlock.blockTop = unit.unitBaseline;
                                    }
                                    if (unit.unitHeight > secondSplitBlock.blockBottom) {
                                        secondSplitBlock.blockBottom = unit.unitHeight;
                                    }
                                }
                                blocks.remove(i); // replace the word by its two parts
                                blocks.add(i, firstSplitBlock);
                                blocks.add(i + 1, secondSplitBlock);
                                block_size++;

                                usedWidth = tempLineFirstPart;
                            } else {
                                // the word cannot be split, move it to the next line
                                i--;
                            }
                        }
                    }
                } else {
                    i--;
                }

                // spacing above and below the line
                float realMinHeight;
                // When the minimum line height exceeds the content height, half the difference
                // goes above and half below. Example: 40 and 30 give 5 each, or 7.5 at
                // fontScalePercent 150.
                if (minLineHeight > contentLineH) {
                    realMinHeight = (minLineHeight - contentLineH) / 2.0F;
                } else {
                    realMinHeight = defaultSpacing;
                }

                float paddingTop = realMinHeight * (fontScalePercent / 100.0F);
                float paddingBottom = realMinHeight * (fontScalePercent / 100.0F);

                PrisTextLine textLine = new PrisTextLine(
                        block_start_idx,
                        blocks.get(i).endIndex,
                        paraIndex,
                        paddingLeft + borderColorLeft + borderWidthBottom,
                        0.0F,
                        usedWidth,
                        contentLineH,
                        baseLineH,
                        paddingBottom,
                        paddingTop
                );
                // startIndex 0 marks the paragraph's first line, the only one that carries
                // paraLeftIndent and the top spacing, padding and border.
                if (block_start_idx == 0) {
                    textLine.setFirstLine(true);
                    textLine.leftOffset += paraLeftIndent;
                    textLine.lineWidth -= paraLeftIndent;
                    if (style.hasPaddingBottom())
                        textLine.topSpacing = style.getPaddingBottomValue();
                    if (style.hasBorderTop())
                        textLine.topPadding = style.getBorderTopColorValue();
                    if (style.hasPaddingBottomValue())
                        textLine.topBorder = style.getPaddingBottom();
                    // In vertical mode, with chapter state -1000, a paragraph after one that
                    // breaks the page before it gets paragraphSpacing on its first line.
                    if (hasVertical && firstChapter && !paragraph.isPageBreakBefore() && paragraph.chapterIndex > 0) {
                        PrisTextParagraph preparagraph = chapter.getParagraph(paragraph.chapterIndex - 1);
                        if (preparagraph != null && preparagraph.isPageBreakBefore()) {
                            textLine.setParagraphSpacing(paragraphSpacing);
                        }
                    }
                }
                float remaining_space = (imageWidth > 0.0F && lineHeightSoFar < imageBoxHeight ? line_width - imageBoxWidth : line_width) - usedWidth;
                PrisWordUnit start_space = paragraph.getUnit(textLine.startIndex);
                PrisWordUnit end_space = paragraph.getUnit(textLine.endIndex);
                // leading and trailing spaces take no width, their width is distributed too
                float distributed_space = remaining_space;
                // A leading or trailing space (ASCII or ideographic U+3000) gets zero width. Its
                // width joins the free space, and the gap after it is not stretched.
                if (start_space.ch == 0x20 || start_space.ch == (char) 12288) {
                    // Skipping the leading space's block keeps it out of the gap count for this
                    // line only, since lineFirstBlock is reset after each line.
                    lineFirstBlock++;
                    distributed_space = start_space.unitWidth + remaining_space;
                    start_space.unitWidth = 0.0F;
                }
                int space_slot_end = i;
                if (end_space.ch == 0x20 || end_space.ch == (char) 12288) {
                    space_slot_end = i - 1;
                    distributed_space += end_space.unitWidth;
                    end_space.unitWidth = 0.0F;
                }
                // Gaps are counted between the line's blocks. Example: blocks 5 to 9 give 4 gaps,
                // so 12 free pixels add 3 to the last unit of blocks 5 to 8.
                int space_slot = space_slot_end - lineFirstBlock;
                // evenly distribute the free space among the gaps between blocks
                if (space_slot > 0) {
                    float indentDist = distributed_space / space_slot;
                    for (int j = 0; j < space_slot; j++) {
                        paragraph.getUnit(blocks.get(j + lineFirstBlock).endIndex).unitIndent = indentDist;
                    }
                    // lineWidth still holds the zeroed space widths, so adding only
                    // remaining_space makes it equal the available width.
                    textLine.lineWidth += remaining_space;
                }
                textLine.setChapter(chapter);
                paragraph.addLine(textLine);

                // Lines are counted beside the image until their heights reach imageBoxHeight.
                // When imageAlign is 1, these lines are shifted right by imageBoxWidth.
                if (lineHeightSoFar < imageBoxHeight) {
                    if (imageAlign == 1) {
                        textLine.leftOffset += imageBoxWidth;
                    }
                    float newY = textLine.getBaseY() + textLine.bottom;
                    lineHeightSoFar = textLine.getTextBottom() + newY + lineHeightSoFar;
                }

                // start the next line
                usedWidth = 0.0F;
                contentLineH = 0.0F;
                baseLineH = 0.0F;
                // i + 1 always exists here, because every branch above either stepped i back or
                // inserted the second half of a split word.
                block_start_idx = blocks.get(i + 1).startIndex;
                lineFirstBlock = i + 1;
            } else {
                if (block.blockTop > baseLineH) {
                    baseLineH = block.blockTop;
                }
                if (block.blockBottom > contentLineH) {
                    contentLineH = block.blockBottom;
                }
                usedWidth += block.width;
            }
        }

        // handle last segment
        if (usedWidth > 0.0F) {
            float realMinHeight;
            if (minLineHeight > contentLineH) {
                realMinHeight = (minLineHeight - contentLineH) / 2.0F;
            } else {
                realMinHeight = defaultSpacing;
            }

            float paddingTop = realMinHeight * (fontScalePercent / 100.0F);
            float paddingBottom = realMinHeight * (fontScalePercent / 100.0F);

            PrisTextLine textLine = new PrisTextLine(
                    block_start_idx,
                    record_size - 1,
                    paraIndex,
                    paddingLeft + borderColorLeft + borderWidthBottom,
                    0.0F,
                    usedWidth,
                    contentLineH,
                    baseLineH,
                    paddingBottom,
                    paddingTop);
            textLine.setLastLine(true);
            if (style.hasMarginTopValue()) {
                textLine.bottomSpacing = style.getPaddingTopValue();
            } else {
                byte paragraph_kind = paragraph.getKind();
                // Kinds 31 to 36 end with headingSpacing, all others with bodySpacing, unless the
                // style sets its own value.
                if (paragraph_kind != 31 && paragraph_kind != 32 && paragraph_kind != 33 && paragraph_kind != 34 && paragraph_kind != 35 && paragraph_kind != 36) {
                    textLine.bottomSpacing = bodySpacing;
                } else {
                    textLine.bottomSpacing = headingSpacing;
                }
            }
            if (style.hasBottomPadding()) {
                textLine.bottomPadding = style.getBorderBottomColor();
            }
            if (style.hasDashPattern()) {
                textLine.bottomBorder = style.getDashPattern();
            }
            // the paragraph fits in one line, it is the first line too
            if (block_start_idx == 0) {
                textLine.setFirstLine(true);
                textLine.leftOffset += paraLeftIndent;
                textLine.lineWidth -= paraLeftIndent;

                if (style.hasPaddingBottom()) {
                    textLine.topSpacing = style.getPaddingBottomValue();
                }
                if (style.hasBorderTop()) {
                    textLine.topPadding = style.getBorderTopColorValue();
                }
                if (style.hasPaddingBottomValue()) {
                    textLine.topBorder = style.getPaddingBottom();
                }
            }
            float remaining_space = (imageWidth > 0.0F && lineHeightSoFar < imageBoxHeight ? line_width - imageBoxWidth : line_width) - usedWidth;
            PrisWordUnit start_space = paragraph.getUnit(textLine.startIndex);
            PrisWordUnit end_space = paragraph.getUnit(textLine.endIndex);
            if (start_space.ch == 0x20 || start_space.ch == (char) 12288) {
                remaining_space += start_space.unitWidth;
                start_space.unitWidth = 0.0F;
            }
            if (end_space.ch == 0x20 || end_space.ch == (char) 12288) {
                remaining_space += end_space.unitWidth;
                end_space.unitWidth = 0.0F;
            }

            // Alignment 4 shifts the line by all the free space, and alignment 1 by half of it,
            // which centres the line.
            if (alignment == 4) {
                textLine.leftOffset = remaining_space + textLine.leftOffset;
            } else if (alignment == 1) {
                textLine.leftOffset = remaining_space / 2.0F + textLine.leftOffset;
            }

            textLine.setChapter(chapter);
            paragraph.addLine(textLine);

            if (lineHeightSoFar < imageBoxHeight) {
                if (imageAlign == 1) {
                    textLine.leftOffset += imageBoxWidth;
                }
                float newY = textLine.getBaseY() + textLine.bottom;
                lineHeightSoFar += textLine.getTextBottom() + newY;
            }
        }
        // the lines are shorter than the image, extend the last one to the image height
        if (imageWidth > 0.0F && lineHeightSoFar < imageBoxHeight) {
            PrisTextLine bottomLine = paragraph.getLine(paragraph.getLineCount() - 1);
            bottomLine.bottomSpacing += bottomLine.bottomSpacing + (imageBoxHeight - lineHeightSoFar);
        }
        // The image box size and the height of the text beside it are stored with the paragraph.
        paragraph.setMetrics(imageBoxWidth, imageBoxHeight, lineHeightSoFar);
    }
}
