/*
 * Builds one paragraph as an ordered list of word units. Text and link characters, comments and
 * images each add units; comments and links also add entries to parallel lists, indexed by a
 * unit's commentIndex and refIndex. unitCount numbers only text and link units, so once a comment
 * or image precedes a unit, its unitIndex differs from its list position. Layout attaches lines
 * through addLine. Front and back bitmaps are held by soft references, and recycle frees them
 * together with the lines. Styles, metrics, page-break flags and strings such as anchor and href
 * are stored for other code to read.
 */
package com.cydanex.commonreader.book.model;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.cydanex.commonreader.book.formats.html.CssStyle;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

public class PrisTextParagraph
{
    /**
     * Soft references may be cleared by the collector under memory pressure, so the getters can
     * return null even after a set.
     */
    private SoftReference<Bitmap> frontImage;
    private SoftReference<Bitmap> backImage;
    private List<PrisWordUnit> units;
    private List<String> comments;
    private List<String> links;
    private List<PrisTextLine> lines;
    private CssStyle leftStyle;
    private CssStyle rightStyle;
    private CssStyle stylePrimary;
    private CssStyle styleSecondary;
    private String anchor;
    private byte kind;
    private String tag;
    private String prefix;
    private String suffix;
    private String caption;
    private String sourceText;
    private float contentWidth;
    private float ascentHeight;
    private float descentHeight;
    private boolean pageBreakBefore;
    private boolean pageBreakAfter;
    private boolean wrapped;
    private float offsetX;
    private float offsetY;
    private String href;
    private boolean keepTogether;
    private boolean flagged;
    private byte alignment;

    /**
     * unitCount numbers text and link units, supplementary characters included; commentCount and
     * linkCount give the next comment and link slot.
     */
    private int unitCount;
    private int commentCount;
    private int linkCount;

    /**
     * Position in the owning chapter's paragraph list, kept by the chapter's add and insert
     * methods.
     */
    public int chapterIndex;

    public PrisTextParagraph()
    {
        this.leftStyle = new CssStyle((byte) 0);
        this.rightStyle = new CssStyle((byte) 0);
        this.wrapped = false;
        this.unitCount = 0;
        this.commentCount = 0;
        this.linkCount = 0;
        this.stylePrimary = new CssStyle((byte) 0);
        this.styleSecondary = new CssStyle((byte) 0);
        this.lines = new ArrayList<PrisTextLine>();
        this.kind = 0;
        this.frontImage = null;
        this.prefix = null;
        this.suffix = null;
        this.caption = null;

        this.units = new ArrayList<PrisWordUnit>();
        this.comments = new ArrayList<String>();
        this.links = new ArrayList<String>();
    }

    /**
     * Null or empty text adds no units; both styles default to fresh kind-0 styles.
     */
    public PrisTextParagraph(String text, boolean keepTogether)
    {
        this();
        this.keepTogether = keepTogether;
        if (!TextUtils.isEmpty(text)) {
            appendText(text, new CssStyle((byte) 0), new CssStyle((byte) 0));
        }
    }

    public PrisTextParagraph(String text)
    {
        this();
        if (text != null) {
            appendText(text, new CssStyle((byte) 0), new CssStyle((byte) 0));
        }
    }

    /**
     * Walks by code point. A code point that needs two chars becomes an EXTRA unit whose unitIndex
     * is its char offset; any other char gets a typed unit numbered by unitCount. For "a", a
     * surrogate pair, then "b": a gets 0, the EXTRA unit gets offset 1 and b gets 2, while
     * startIndex steps 0, 1, 3.
     */
    public void appendText(String text, CssStyle style, CssStyle extraStyle)
    {
        int startIndex = 0;
        int strLen = text.length();
        while (startIndex < strLen) {
            int cp = text.codePointAt(startIndex);
            if (PrisWordUnit.isSurrogate(cp)) {
                PrisWordUnit extraUnit = new PrisWordUnit(PrisWordUnit.Type.EXTRA, cp, startIndex);
                units.add(extraUnit);
            } else {
                PrisWordUnit wordUnit =
                        new PrisWordUnit(PrisWordUnit.typeOf(text.charAt(startIndex)), false, text.charAt(startIndex), unitCount, -1, -1,
                                null, style, extraStyle);
                units.add(wordUnit);
            }
            ++unitCount;
            startIndex = text.offsetByCodePoints(startIndex, 1);
        }

    }

    /**
     * A comment takes one unit that does not advance unitCount; its unitIndex is -1 and its
     * commentIndex points at its slot in comments.
     */
    public void appendComment(String comment)
    {
        PrisWordUnit commentUnit = new PrisWordUnit(PrisWordUnit.Type.COMMENT, false, 'c', -1, -1, commentCount, null, null, null);
        units.add(commentUnit);
        comments.add(comment);
        ++commentCount;
    }

    /**
     * Each char becomes a linked unit that uses the current linkCount as refIndex; the href is
     * stored once, even for empty text. Unlike appendText, this walks chars, not code points.
     */
    public void appendLink(String text, String href, CssStyle style, CssStyle extraStyle)
    {
        for (int i = 0; i < text.length(); ++i) {
            PrisWordUnit linkUnit =
                    new PrisWordUnit(PrisWordUnit.typeOf(text.charAt(i)), true, text.charAt(i), unitCount, linkCount, -1, null, style, extraStyle);
            units.add(linkUnit);
            ++unitCount;
        }
        links.add(href);
        ++linkCount;
    }

    /**
     * An image neither advances unitCount nor uses a comment or link slot.
     */
    public void appendImage(String path, CssStyle style, CssStyle extraStyle)
    {
        PrisWordUnit imageUnit = new PrisWordUnit(PrisWordUnit.Type.IMAGE, false, 'p', -1, -1, -1, path, style, extraStyle);
        units.add(imageUnit);
    }

    public void setKind(byte kind)
    {
        this.kind = kind;
    }

    public byte getAlignment()
    {
        return alignment;
    }

    public void setAlignment(byte alignment)
    {
        this.alignment = alignment;
    }

    public byte getKind()
    {
        return kind;
    }

    public void setPageBreakBefore(boolean breakBefore)
    {
        this.pageBreakBefore = breakBefore;
    }

    public void setPageBreakAfter(boolean breakAfter)
    {
        this.pageBreakAfter = breakAfter;
    }

    public boolean isPageBreakBefore()
    {
        return pageBreakBefore;
    }

    public boolean isPageBreakAfter()
    {
        return pageBreakAfter;
    }

    public void setPrefix(String prefix)
    {
        this.prefix = prefix;
    }

    public String getPrefix()
    {
        return prefix;
    }

    public void setOffset(float x, float y)
    {
        this.offsetX = x;
        this.offsetY = y;
    }

    public float getOffsetX()
    {
        return offsetX;
    }

    public float getOffsetY()
    {
        return offsetY;
    }

    public void setCaption(String caption)
    {
        this.caption = caption;
    }

    public String getCaption()
    {
        return caption;
    }

    /**
     * The bitmap held before, if still reachable, is recycled before the new one is stored, so
     * callers must not keep using it or pass it in again.
     */
    public void setFrontImage(Bitmap image)
    {
        if (this.frontImage != null) {
            Bitmap oldImage = this.frontImage.get();
            if (oldImage != null) {
                oldImage.recycle();
            }
        }
        this.frontImage = null;
        if (image != null) {
            this.frontImage = new SoftReference<Bitmap>(image);
        }
    }

    public Bitmap getFrontImage()
    {
        return this.frontImage != null ? this.frontImage.get() : null;
    }

    /**
     * Frees both bitmaps and drops the lines; units, comments and links remain.
     */
    public void recycle()
    {
        if (this.frontImage != null) {
            Bitmap image = this.frontImage.get();
            if (image != null) {
                image.recycle();
            }
        }
        this.frontImage = null;
        if (this.backImage != null) {
            Bitmap image = this.backImage.get();
            if (image != null) {
                image.recycle();
            }
        }
        this.backImage = null;
        this.lines.clear();
    }

    public void setSourceText(String text)
    {
        this.sourceText = text;
    }

    public String getSourceText()
    {
        return sourceText;
    }

    public void addLine(PrisTextLine line)
    {
        try {
            // lineIndex is the line's position within this paragraph.
            line.lineIndex = lines.size();
            lines.add(line);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void clearLines()
    {
        lines.clear();
    }

    /**
     * Only textual units contribute, so comments, images and EXTRA units are absent and plain-text
     * offsets do not line up with raw unit indexes.
     */
    public String getPlainText()
    {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < units.size(); ++i) {
            PrisWordUnit u = units.get(i);
            if (u.computeTextual()) {
                sb.append(u.ch);
            }
        }
        return sb.toString();
    }

    public int getUnitCount()
    {
        return unitCount;
    }

    public int getLineCount()
    {
        return lines.size();
    }

    public PrisTextLine getLine(int index)
    {
        if (index < 0 || index >= lines.size()) {
            return null;
        }
        return lines.get(index);
    }

    public void setTag2(String tag)
    {
        this.tag = tag;
    }

    public String getTag()
    {
        return tag;
    }

    public void setMetrics(float contentWidth, float ascentHeight, float descentHeight)
    {
        this.contentWidth = contentWidth;
        this.ascentHeight = ascentHeight;
        this.descentHeight = descentHeight;
    }

    public float getContentWidth()
    {
        return contentWidth;
    }

    public float getAscentHeight()
    {
        return ascentHeight;
    }

    /**
     * The larger of the ascent and descent heights.
     */
    public float getMaxHeight()
    {
        return ascentHeight > descentHeight ? ascentHeight : descentHeight;
    }

    public void setStyles(CssStyle style, CssStyle extraStyle)
    {
        this.stylePrimary = style;
        this.styleSecondary = extraStyle;
    }

    public CssStyle getStyle(boolean bSecondary)
    {
        return bSecondary ? styleSecondary : stylePrimary;
    }

    public void setContentStyles(CssStyle style, CssStyle extraStyle)
    {
        this.leftStyle = style;
        this.rightStyle = extraStyle;
    }

    public CssStyle getContentStyle(boolean right)
    {
        return right ? rightStyle : leftStyle;
    }

    public String getComment(int index)
    {
        // An index at or past the list size gives null.
        return comments != null && comments.size() > index ? comments.get(index) : null;
    }

    public String getLink(int index)
    {
        return links != null && links.size() > index ? links.get(index) : null;
    }

    public int getUnitTotal()
    {
        // Size of the full units list, comments and images included, unlike getUnitCount.
        return units != null ? units.size() : -1;
    }

    public PrisWordUnit getUnit(int index)
    {
        return units != null && units.size() > index ? units.get(index) : null;
    }

    public String getTextRange(int start, int end)
    {
        StringBuffer sb = new StringBuffer();
        // end is inclusive: (2, 4) joins the textual units among 2, 3 and 4. A start below 0 or an
        // end past the last unit yields an empty string.
        if (start >= 0 && end < units.size()) {
            for (int i = start; i < end + 1; ++i) {
                PrisWordUnit unit = units.get(i);
                if (unit.computeTextual()) {
                    sb.append(unit.ch);
                }
            }
        }
        return sb.toString();
    }

    public boolean isFlagged()
    {
        return flagged;
    }

    public void setWrapped(boolean wraped)
    {
        this.wrapped = wraped;
    }

    public String getAnchor()
    {
        return anchor;
    }

    public void setAnchor(String anchor)
    {
        this.anchor = anchor;
    }

    public String getHref()
    {
        return href;
    }

    public void setHref(String href)
    {
        this.href = href;
    }

    public void setBackImage(Bitmap image)
    {
        if (this.backImage != null) {
            Bitmap oldImage = this.backImage.get();
            if (oldImage != null) {
                oldImage.recycle();
            }
        }
        this.backImage = null;
        if (image != null) {
            this.backImage = new SoftReference<Bitmap>(image);
        }
    }

    public Bitmap getBackImage()
    {
        return this.backImage != null ? this.backImage.get() : null;
    }
}
