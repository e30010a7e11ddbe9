package com.cydanex.commonreader.book.model;

/**
 * One laid-out line. chapterStart is its paragraph's position in the chapter and is used to look
 * that paragraph up.
 */
public class PrisTextLine
{
    public int paragraphIndex;
    public int lineIndex;
    public int startUnit;
    public int chapterStart;
    public float left;
    public float top;
    public float right;
    public float bottom;
    public float ascent;
    public float height;
    public float baseY;
    public boolean hasTopSpace;
    public boolean hasBottomSpace;
    public float spaceBefore;
    public float spaceAfter;
    public float extraHeight;
    public float topPadding;
    public float bottomPadding;
    public float lineSpacing;
    public float extraSpacing;
    public float innerSpacing;
    public float outerSpacing;
    public byte styleKind;
    public float padding;
    public PrisTextChapter chapter;
    /** Border widths above the first and below the last line of a bordered paragraph. */
    public float borderTop;
    public float borderBottom;
    /** A line of a fixed size (a block) that is never broken across pages. */
    public boolean fixedSize;
    public boolean noBreak;

    public PrisTextLine(int pIndex, int startUnit, int chIndex, float left, float top, float right, float bottom, float ascent, float height, float baseline)
    {
        this.paragraphIndex = pIndex;
        this.startUnit = startUnit;
        // A negative chapter position is stored as 0.
        this.chapterStart = chIndex >= 0 ? chIndex : 0;
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.ascent = ascent;
        this.height = height;
        this.baseY = baseline;
        this.hasTopSpace = false;
        this.hasBottomSpace = false;
        this.extraHeight = 0;
        this.styleKind = 0;
        this.padding = 0f;
    }

    public static PrisTextLine createEmpty(int chIndex)
    {
        return new PrisTextLine(0, 0, chIndex, 0, 0, 0, 0, 0, 0, 0);
    }

    public void setHasTopSpace(boolean hasTopSpace)
    {
        this.hasTopSpace = hasTopSpace;
    }

    public void setHasBottomSpace(boolean hasBottomSpace)
    {
        this.hasBottomSpace = hasBottomSpace;
    }

    public void setFixedSize(boolean fixedSize)
    {
        this.fixedSize = fixedSize;
    }

    public void setNoBreak(boolean noBreak)
    {
        this.noBreak = noBreak;
    }

    /** The spacing above the line: baseY, the last constructor value. */
    public float getSpacingBefore()
    {
        return baseY;
    }

    /** The spacing below the line: height, the constructor value before baseY. */
    public float getSpacingAfter()
    {
        return height;
    }

    /** Above the first line of a paragraph come also its space, padding and border. */
    public float getFirstSpacingBefore()
    {
        return hasTopSpace ? getSpacingBefore() + spaceBefore + topPadding + borderTop : getSpacingBefore();
    }

    /** Below the last line of a paragraph come also its space, padding and border. */
    public float getLastSpacingAfter()
    {
        return hasBottomSpace ? getSpacingAfter() + spaceAfter + bottomPadding + borderBottom : getSpacingAfter();
    }

    /** The gap above the line when it opens a page. */
    public float getTopGap()
    {
        return getFirstSpacingBefore();
    }

    /** The gap above the line when a line stands before it on the page. */
    public float getLineGap()
    {
        return getFirstSpacingBefore();
    }

    /** The gap below the line when a line follows it on the page. */
    public float getBottomGap()
    {
        return getLastSpacingAfter();
    }

    /** The gap below the line when it ends a page. */
    public float getLastBottomGap()
    {
        return getSpacingAfter();
    }

    /** From the line's top to its baseline, for the first line of a paragraph. */
    public float getFirstLineOffset()
    {
        return getFirstSpacingBefore() + ascent;
    }

    public float getLineOffset()
    {
        return getSpacingBefore() + ascent;
    }

    public boolean isEndOfParagraph()
    {
        return hasBottomSpace;
    }

    /**
     * styleKind is copied from the paragraph's kind now. Later changes to that kind are not seen.
     */
    public void setChapter(PrisTextChapter chapter)
    {
        this.chapter = chapter;
        if (chapter != null && chapter.getParagraph(chapterStart) != null) {
            styleKind = this.chapter.getParagraph(chapterStart).getKind();
        }
    }

    /**
     * Returns the paragraph's alignment rather than the cached styleKind field. It is 0 when no
     * chapter or paragraph is found.
     */
    public byte getStyleKind()
    {
        byte kind;
        if (chapter == null || chapter.getParagraph(chapterStart) == null) {
            kind = 0;
        } else {
            kind = chapter.getParagraph(chapterStart).getAlignment();
        }
        return kind;
    }

    /**
     * Adds the top extras only when hasTopSpace. padding is not included, unlike getBottomY.
     */
    public float getLineHeight()
    {
        return hasTopSpace ? lineSpacing + topPadding + spaceBefore + height : height;
    }

    public void setPadding(float padding)
    {
        this.padding = padding;
    }

    /**
     * E.g. height 20, spaceBefore 4, topPadding 0, padding 2, lineSpacing 6 gives 32. A zero or
     * negative topPadding is left out.
     */
    public float getBottomY()
    {
        float y;
        if (hasTopSpace) {
            if (topPadding > 0) {
                y = height + spaceBefore + topPadding + padding + lineSpacing;
            } else {
                y = height + spaceBefore + padding + lineSpacing;
            }
        } else {
            y = this.height;
        }
        return y;
    }

    /**
     * Includes extraSpacing, which getTextBottom leaves out.
     */
    public float getBaseY()
    {
        float y;
        if (hasBottomSpace) {
            y = baseY + spaceAfter + bottomPadding + extraSpacing;
        } else {
            y = baseY;
        }
        return y;
    }

    public float getTextBottom()
    {
        float y;
        if (hasBottomSpace) {
            if (bottomPadding > 0) {
                y = baseY + spaceAfter + bottomPadding;
            } else {
                y = baseY + spaceAfter;
            }
        } else {
            y = baseY;
        }
        return y;
    }
}
