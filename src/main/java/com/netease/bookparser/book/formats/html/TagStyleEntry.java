/*
 * Holds a block style and an inline style, plus an enabled flag, for one HTML tag. merge builds a
 * new entry by combining an existing entry's styles with a pair of CssStyles. It works on a deep
 * copy, so the entry passed in is never changed.
 */
package com.netease.bookparser.book.formats.html;

import com.cydanex.commonreader.book.formats.html.CssStyle;

public class TagStyleEntry implements Cloneable {
    private CssStyle blockStyle;
    private CssStyle inlineStyle;
    private boolean enabled;

    public CssStyle getBlockStyle() {
        return this.blockStyle;
    }

    public CssStyle getInlineStyle() {
        return this.inlineStyle;
    }

    public void setBlockStyle(CssStyle cssStyle) {
        this.blockStyle = cssStyle;
    }

    public void setInlineStyle(CssStyle cssStyle) {
        this.inlineStyle = cssStyle;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Expects the array in the order block style, then inline style. With a null array or fewer
     * than two items, the result is just a copy of the input, or a fresh entry when the input is
     * null. Each CssStyle.merge call gets the new style first and the old one second.
     */
    public static TagStyleEntry merge(TagStyleEntry tagStyleEntry, CssStyle[] cssStyleArr) {
        TagStyleEntry tagStyleEntry2;
        if (tagStyleEntry == null) {
            tagStyleEntry2 = new TagStyleEntry();
        } else {
            tagStyleEntry2 = tagStyleEntry.copy();
        }
        if (cssStyleArr != null && cssStyleArr.length >= 2) {
            CssStyle cssStyle = cssStyleArr[0];
            CssStyle cssStyle2 = tagStyleEntry != null ? tagStyleEntry.getBlockStyle() : null;
            tagStyleEntry2.setBlockStyle(CssStyle.merge(cssStyle, cssStyle2));
            tagStyleEntry2.setInlineStyle(CssStyle.merge(cssStyleArr[1], tagStyleEntry != null ? tagStyleEntry.getInlineStyle() : null));
        }
        return tagStyleEntry2;
    }

    /**
     * Falls back to an empty entry if cloning fails, so callers always get a non-null entry. In
     * that case the styles and enabled flag are lost.
     */
    public TagStyleEntry copy() {
        try {
            return (TagStyleEntry) clone();
        } catch (Exception e) {
            return new TagStyleEntry();
        }
    }

    /**
     * super.clone copies the enabled flag and the references. The styles are then cloned one by
     * one, so later edits to the copy's styles do not reach the original.
     */
    @Override
    protected Object clone() throws CloneNotSupportedException {
        TagStyleEntry tagStyleEntry = (TagStyleEntry) super.clone();
        if (this.blockStyle != null) {
            tagStyleEntry.blockStyle = (CssStyle) this.blockStyle.cloneStyle();
        }
        if (this.inlineStyle != null) {
            tagStyleEntry.inlineStyle = (CssStyle) this.inlineStyle.cloneStyle();
        }
        return tagStyleEntry;
    }
}
