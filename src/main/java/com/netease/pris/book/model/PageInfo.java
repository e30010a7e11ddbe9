/*
 * Describes one laid-out page as the ordered run of TextLines on it plus an offset, and answers
 * questions about its first and last line. Lines are appended in reading order with addLine. The
 * page's chapter, chapter type and progress all come from its first line's chapter.
 */
package com.netease.pris.book.model;

import com.netease.Log.NTLog;

import java.util.LinkedList;
import java.util.List;

public class PageInfo {
    public int offset;

    public LinkedList<TextLine> lines;

    public PageInfo() {
        lines = new LinkedList<TextLine>();
    }

    /**
     * Pages match when they are the same object, both empty, or share the very same first and last
     * TextLine objects; line contents are not compared.
     */
    public boolean equals(Object object) {
        if (null != object && object instanceof PageInfo) {
            PageInfo pageInfo = (PageInfo) object;

            if (this == pageInfo) {
                return true;
            }
            if ((lines.size() == 0) && (pageInfo.lines.size() == 0)) {
                return true;
            }
            if ((lines.size() > 0) && (pageInfo.lines.size() > 0)) {
                return (lines.getFirst() == pageInfo.lines.getFirst())
                        && (lines.getLast() == pageInfo.lines.getLast());
            }
        }
        return false;
    }

    /**
     * Replaces this page's lines with the other page's line references and copies its offset;
     * returns false and changes nothing for null.
     */
    public boolean copyFrom(PageInfo pageInfo) {
        if (null == pageInfo) {
            return false;
        }

        lines.clear();
        lines.addAll(pageInfo.lines);
        offset = pageInfo.offset;

        return true;
    }

    public void clear() {
        lines.clear();
    }

    public boolean hasLines() {
        return (lines.size() > 0);
    }

    /**
     * On an empty page this throws NoSuchElementException, as do getFirstLine and getLastLine.
     */
    public int getChapterType() {
        return lines.getFirst().chapter.getType();
    }

    public void addLine(TextLine line) {
        lines.addLast(line);
    }

    public TextLine getFirstLine() {
        return lines.getFirst();
    }

    public TextLine getLastLine() {
        return lines.getLast();
    }

    /**
     * Unlike getFirstLine, an empty page gives null here after logging the book title.
     */
    public TextChapter getFirstChapter() {
        TextChapter tp = null;
        try {
            tp = lines.getFirst().chapter;
        } catch (Exception e) {
            NTLog.d("PageInfo", "Book BlankPage BookName: " + BookModel.getInstance().getTitle()
                    + " e:" + e.toString());
        }
        return tp;
    }

    public TextChapter getLastChapter() {
        TextChapter tp = null;
        try {
            tp = lines.getLast().chapter;
        } catch (Exception e) {
            NTLog.d("PageInfo", "Book BlankPage BookName: " + BookModel.getInstance().getTitle()
                    + " e:" + e.toString());
        }

        return tp;
    }

    public List<TextLine> getLines() {
        return lines;
    }

    /**
     * Reports the first line's start position as a fraction of its chapter; an empty page reports
     * 0.
     */
    public float getProgress() {
        if (lines.size() == 0) {
            return 0.0f;
        }

        TextLine line = lines.getFirst();
        return line.chapter.getProgressAt(line.paragraphIndex, line.startIndex);
    }

    @Override
    public String toString() {
        // This guard is needed because getFirstChapter returns null for an empty page.
        if (!hasLines()) {
            return "PageInfo is empty!";
        }

        int cid = getFirstChapter().getChapterIndex();
        String tt = getFirstChapter().getTitle();
        int pid = getFirstLine().paragraphIndex;
        int lid = getFirstLine().lineIndex;

        return String.format("PageInfo is {topline:[chapter:(%s, %d); paragraph:%d; line:%d]}", tt, cid, pid, lid);
    }
}
