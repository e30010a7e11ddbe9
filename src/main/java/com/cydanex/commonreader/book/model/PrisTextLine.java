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
