/*
 * Holds one paragraph's text, split into one WordUnit per character, together with its laid-out
 * TextLines and an optional bitmap. setText trims the text and rebuilds the word list, and addLine
 * numbers lines as they are appended. TextChapter.clearContent calls release to free the bitmap
 * and lines.
 */
package com.netease.pris.book.model;

import android.graphics.Bitmap;

import com.netease.pris.book.formats.html.CssStyle;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

public class TextParagraph {
    public int index;

    private String text;

    private int length;

    // 段落类型
    private byte type;

    private CssStyle style = new CssStyle((byte) 0);

    // 对应图片引用
    private SoftReference<Bitmap> bitmapRef;

    // 锚
    private String anchor;

    private String link;

    private String caption;

    // 正文中的所有文字
    private List<WordUnit> words;

    // 段落的各行
    private List<TextLine> lines;

    public TextParagraph(String text) {
        setText(text);
        lines = new ArrayList<TextLine>();
        type = 0;
        bitmapRef = null;
        anchor = null;
        link = null;
        caption = null;
    }

    /**
     * Recycles the bitmap if it is still reachable and drops lines and text; the word list stays
     * in place, so getWordCount still reports the old count.
     */
    public void release() {
        if (null != bitmapRef) {
            Bitmap bitmap = bitmapRef.get();
            if (null != bitmap) {
                bitmap.recycle();
            }
        }
        bitmapRef = null;
        lines.clear();
        this.text = null;
    }

    public void setType(byte type) {
        this.type = type;
    }

    public byte getType() {
        return type;
    }

    public void setAnchor(String anchor) {
        this.anchor = anchor;
    }

    public String getAnchor() {
        return this.anchor;
    }

    /**
     * Any earlier bitmap is recycled before being replaced, and null just clears it. The soft
     * reference lets the system reclaim the bitmap, so getBitmap may later return null.
     */
    public void setBitmap(Bitmap bitmap) {
        if (null != bitmapRef) {
            Bitmap preBitmap = bitmapRef.get();
            if (null != preBitmap) {
                preBitmap.recycle();
            }
        }
        bitmapRef = null;

        if (null != bitmap) {
            bitmapRef = new SoftReference<Bitmap>(bitmap);
        }
    }

    public Bitmap getBitmap() {
        if (null == bitmapRef) {
            return null;
        }
        return bitmapRef.get();
    }

    /**
     * Gives the line its position in this paragraph before storing it.
     */
    public void addLine(TextLine line) {
        line.lineIndex = lines.size();
        lines.add(line);
    }

    public void clearLines() {
        lines.clear();
    }

    public String getText() {
        return this.text;
    }

    /**
     * Strips ASCII spaces and ideographic spaces (U+3000) from both ends; an empty string or one
     * made only of such spaces becomes null with length 0. Example: two ideographic spaces, then
     * "Hi", then a space gives "Hi" and two words.
     */
    public void setText(String text) {
        if (null != text) {
            // 去掉头尾的空格
            this.text = null;
            int index = 0;

            while (index < text.length()
                    && (text.charAt(index) == '\u3000' || text
                    .charAt(index) == ' ')) {
                index++;
            }
            int startIndex = index;

            index = text.length() - 1;
            // The backward scan stops at startIndex, so it never crosses the leading trim; for an
            // all-space string endIndex ends below startIndex.
            while (index > startIndex
                    && (text.charAt(index) == '\u3000' || text
                    .charAt(index) == ' ')) {
                index--;
            }
            int endIndex = index;

            if (startIndex <= endIndex) {
                this.text = text.substring(startIndex, endIndex + 1);
            }

        } else {
            this.text = null;
        }
        this.length = (null == this.text ? 0 : this.text.length());

        if (null == words) {
            words = new ArrayList<WordUnit>();
        } else {
            words.clear();
        }

        // Each word records its character index and is created with lineIndex -1.
        for (int i = 0; i < length; i++) {
            WordUnit word = new WordUnit(WordUnit.typeOf(this.text.charAt(i)),
                    this.text.charAt(i), i, -1);
            words.add(word);
        }

    }

    public int getLineCount() {
        return lines.size();
    }

    public TextLine getLine(int index) {
        if (index >= 0 && index < lines.size()) {
            return lines.get(index);
        }
        return null;
    }

    /**
     * This returns -1 only if setText never ran, which the constructor rules out.
     */
    public int getWordCount() {
        if (null != words) {
            return words.size();
        }
        return -1;
    }

    /**
     * Returns null past the end; a negative index is not checked and makes the list throw.
     */
    public WordUnit getWord(int index) {
        if (null != words && words.size() > index) {
            return words.get(index);
        }
        return null;
    }
}
