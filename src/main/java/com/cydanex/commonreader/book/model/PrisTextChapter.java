/*
 * Holds one chapter's laid-out content: paragraphs, notes, pages and name index entries, plus a
 * running unit total used for progress. Paragraphs and pages carry their own list position, which
 * the add and insert methods keep in step; inserting a paragraph renumbers the paragraphs after it
 * and the lines inside them. Adding a paragraph of kind 43 sets dirty, and in play mode the index
 * lookups then step through cursor boundaries instead of chapter indexes. A note added here first
 * has its unit offsets resolved to raw positions in its paragraph's unit list.
 */
package com.cydanex.commonreader.book.model;

import com.cydanex.commonreader.book.formats.html.HTMLCssSet;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PrisTextChapter extends TextChapterBase
{
    private String title;
    private int index;
    private List<PrisTextParagraph> paragraphs;
    private List<BookNote> notes;
    private List<PrisPageInfo> pages;
    private HTMLCssSet css;
    private HTMLCssSet secondaryCss;
    /**
     * Sum of getUnitTotal over added paragraphs, so comment and image units count as well;
     * addWords and removeParagraph adjust it.
     */
    private int wordCount = 0;
    /**
     * Set when a kind-43 paragraph is added; only clear() resets it.
     */
    private boolean dirty;
    /**
     * A packed value: a low 24-bit part and a high byte, which nextBoundary and prevBoundary step.
     */
    private int cursor;
    private int lineCount;
    private List<BookNameIndex> nameIndexes;

    public PrisTextChapter()
    {
        this.paragraphs = new ArrayList<PrisTextParagraph>();
        this.notes = new ArrayList<BookNote>();
        this.pages = new ArrayList<PrisPageInfo>();
        this.css = new HTMLCssSet();
        this.secondaryCss = new HTMLCssSet();
        this.nameIndexes = new ArrayList<BookNameIndex>();
    }

    /**
     * Recycles each paragraph's bitmaps and lines before dropping it; name indexes and wordCount
     * are left as they are.
     */
    public void clear()
    {
        for (PrisTextParagraph p : paragraphs) {
            p.recycle();
        }
        paragraphs.clear();
        notes.clear();
        pages.clear();
        this.dirty = false;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getTitle()
    {
        return title;
    }

    public void setIndex(int index)
    {
        this.index = index;
    }

    public int getIndex()
    {
        return index;
    }

    public int getPrevIndex()
    {
        return findPrevIndex(false);
    }

    /**
     * Outside play mode, or with no kind-43 paragraph, the previous chapter is index - 1;
     * otherwise the result is the previous cursor boundary, which is -1 when the high byte is
     * already 0.
     */
    public int findPrevIndex(boolean playMode)
    {
        if (!this.dirty || !playMode) {
            return index - 1;
        }
        return prevBoundary();
    }

    public int getNextIndex()
    {
        return findNextIndex(false);
    }

    /**
     * Unlike findPrevIndex, a dirty chapter outside play mode returns its own index rather than
     * index + 1.
     */
    public int findNextIndex(boolean playMode)
    {
        if (!this.dirty) {
            return index + 1;
        }
        if (!playMode) {
            return index;
        }
        return nextBoundary();
    }

    public int getParagraphCount()
    {
        return paragraphs.size();
    }

    public PrisTextParagraph getParagraph(int index)
    {
        if (index < 0 || index >= paragraphs.size()) {
            return null;
        }
        return paragraphs.get(index);
    }


    public int getLineCount()
    {
        return lineCount;
    }

    public int getCursor()
    {
        return cursor;
    }

    /**
     * 下一个边界
     */
    public int nextBoundary()
    {
        // Example: cursor 0x01000005 has high byte 1, so the result is 0x02000005; the low 24 bits
        // are kept.
        int highByte = getHighByte(cursor) + 1;
        return packFlags(getLow24(cursor), highByte);
    }

    /**
     * 上一个边界
     */
    public int prevBoundary()
    {
        int highByte = getHighByte(cursor);
        // With high byte 0 there is no earlier boundary, and -1 is returned.
        if (highByte == 0) {
            return -1;
        }
        highByte--;
        return packFlags(getLow24(cursor), highByte);
    }

    public void addParagraph(PrisTextParagraph p)
    {
        try {
            // The position is read before the add, so it equals the paragraph's list index.
            p.chapterIndex = paragraphs.size();
            this.paragraphs.add(p);
            wordCount += p.getUnitTotal();
            extractBookNames(p);
            //类型为43的段落启用按边界切换
            if (p.getKind() == 43) {
                this.dirty = true;
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void insertParagraph(PrisTextParagraph p, int index)
    {
        try {
            // A valid index runs from 0 to size inclusive; any other index falls back to
            // addParagraph, which appends.
            if (index <= paragraphs.size() && index >= 0) {
                paragraphs.add(index, p);

                //重新编号后续段落及其行
                p.chapterIndex = index;
                // Each paragraph after the inserted one moves up one place, so its chapterIndex
                // and each of its lines' chapterStart are set to the new position.
                int tot = paragraphs.size();
                for (int i = index + 1; i < tot; ++i) {
                    PrisTextParagraph tmp = paragraphs.get(i);
                    tmp.chapterIndex = i;
                    int lineTot = tmp.getLineCount();
                    for (int j = 0; j < lineTot; ++j) {
                        PrisTextLine line = tmp.getLine(j);
                        line.chapterStart = i;
                    }
                }

                wordCount += p.getUnitTotal();
                extractBookNames(p);
                //类型为43的段落启用按边界切换
                if (p.getKind() == 43) {
                    this.dirty = true;
                }
            } else {
                addParagraph(p);
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isDirty()
    {
        return dirty;
    }

    private void extractBookNames(PrisTextParagraph p)
    {
        if (p == null || p.getPlainText() == null) {
            return;
        }
        // Matches the text between a 《 and the next 》; the lookarounds keep both brackets out of
        // the match.
        String patternStr = "(?<=《)([^《》]+)(?=》)";
        Pattern pattern = Pattern.compile(patternStr);
        Matcher matcher = pattern.matcher(p.getPlainText());
        int tot = p.getUnitTotal();

        while (matcher.find()) {
            int start = matcher.start();
            int end = matcher.end();
            // Plain text omits non-textual units, so match offsets are mapped back to raw unit
            // indexes by counting textual units.
            int startIndex = 0;
            int endIndex = 0;
            // Each textual unit decrements both offsets; startIndex is the raw index where start
            // reaches zero, endIndex one past where end does. With units [a, comment, b, c] and a
            // match at start 1, end 3, that gives startIndex 0 and endIndex 4.
            for (int i = 0; i < tot; ++i) {
                PrisWordUnit prisWordUnit = p.getUnit(i);
                if (prisWordUnit != null && prisWordUnit.computeTextual()) {
                    start--;
                    end--;

                    if (start == 0) {
                        startIndex = i;
                    }
                    if (end == 0) {
                        endIndex = i + 1;
                        break;
                    }
                }
            }

            // A match whose mapping leaves endIndex below startIndex is dropped.
            if (matcher.group() == null || endIndex < startIndex) {
                continue;
            }
            BookNameIndex nameIndex = new BookNameIndex(matcher.group(), p.chapterIndex, startIndex, endIndex);
            addNameIndex(nameIndex);
        }
    }

    public void addNameIndex(BookNameIndex nameIndex)
    {
        this.nameIndexes.add(nameIndex);
    }

    public List<BookNameIndex> getNameIndexes()
    {
        return nameIndexes;
    }

    public void addNote(BookNote n)
    {
        try {
            resolveNote(n);
            this.notes.add(n);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void resolveNote(BookNote n)
    {
        // Only endpoints that lie in this chapter are resolved; startLine and endLine are used as
        // paragraph indexes.
        if (n.startChapter == this.index) {
            // An out-of-range line gives a null paragraph and an exception here; addNote catches
            // it, so the note is not added.
            PrisTextParagraph p = getParagraph(n.startLine);
            int tot = p.getUnitTotal();
            // Finds the raw list position of the textual unit whose unitIndex equals the offset:
            // with units [a(0), comment, b(1)], offset 1 maps to raw 2. If none matches, the raw
            // offset keeps its earlier value.
            for (int i = 0; i < tot; ++i) {
                PrisWordUnit u = p.getUnit(i);
                if (u.computeTextual() && u.unitIndex == n.startOffset) {
                    n.startRawOffset = i;
                    break;
                }
            }
        }
        if (n.endChapter == this.index) {
            PrisTextParagraph p = getParagraph(n.endLine);
            int tot = p.getUnitTotal();
            for (int i = 0; i < tot; ++i) {
                PrisWordUnit u = p.getUnit(i);
                if (u.computeTextual() && u.unitIndex == n.endOffset) {
                    n.endRawOffset = i;
                    break;
                }
            }
        }
    }

    public int getWordCount()
    {
        return wordCount;
    }

    public int getParagraphWordCount(int idx)
    {
        PrisTextParagraph p = getParagraph(idx);
        // Counts only text and link units, unlike the totals that feed wordCount.
        return p.getUnitCount();
    }

    public List<BookNote> getNotes()
    {
        return notes;
    }

    public void removeNote(BookNote n)
    {
        this.notes.remove(n);
    }

    public void clearNotes()
    {
        this.notes.clear();
    }

    /**
     * Units in the first n paragraphs plus w, over wordCount: with 50 units before, w 10 and
     * wordCount 200 the result is 0.3; an empty chapter gives 0.
     */
    public float getProgress(int n, int w)
    {
        int count = 0;
        for (int i = 0; i < n; ++i) {
            PrisTextParagraph paragraph = getParagraph(i);
            count += paragraph.getUnitTotal();
        }
        return wordCount != 0 ? (float) (count + w) / wordCount : 0;
    }

    /**
     * The position of a paragraph in the chapter: the units of all paragraphs before it.
     */
    public int getParagraphPosition(int index)
    {
        int position = 0;
        // Stops at the paragraph count, so an index past the end yields the whole chapter's unit
        // total.
        for (int i = 0; i < index && i < paragraphs.size(); ++i) {
            position += paragraphs.get(i).getUnitTotal();
        }
        return position;
    }

    public HTMLCssSet getCss()
    {
        return css;
    }

    public HTMLCssSet getSecondaryCss()
    {
        return secondaryCss;
    }

    public int getPageCount()
    {
        return pages.size();
    }

    public List<PrisPageInfo> getPages()
    {
        return pages;
    }

    public void clearPages()
    {
        this.pages.clear();
    }

    public void addPage(PrisPageInfo page)
    {
        try {
            page.pageIndex = pages.size();
            this.pages.add(page);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void insertPage(PrisPageInfo page, int index)
    {
        try {
            // An out-of-range index is ignored and the page is not added; after a valid insert,
            // the later pages' pageIndex values move up by one.
            if (index <= pages.size() && index >= 0) {
                page.pageIndex = index;
                pages.add(index, page);

                int tot = pages.size();
                for (int i = index + 1; i < tot; ++i) {
                    pages.get(i).pageIndex = i;
                }
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public List<BookNote> findNotes(BookNote n)
    {
        List<BookNote> dupNotes = new ArrayList<BookNote>();
        for (BookNote note : notes) {
            if (note.overlaps(n)) {
                dupNotes.add(note);
            }
        }
        // Returns null rather than an empty list when nothing overlaps.
        return dupNotes.size() > 0 ? dupNotes : null;
    }

    public String getParagraphText(int index)
    {
        PrisTextParagraph p = getParagraph(index);
        // Returns the paragraph's anchor, or null for an out-of-range index.
        return p != null ? p.getAnchor() : null;
    }


    public void addWords(int count)
    {
        this.wordCount += count;
    }

    public void removeParagraph(PrisTextParagraph p)
    {
        this.paragraphs.remove(p);
        // Subtracts the same unit total that addParagraph added.
        this.wordCount -= p.getUnitTotal();
    }

}
