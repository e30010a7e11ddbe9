/*
 * Holds one chapter's paragraphs, plus tag, page and attachment lists and two CSS sets, and keeps
 * a running word total for progress. addParagraph numbers each paragraph by its position and adds
 * its word count to totalLength, which getProgressAt divides by.
 */
package com.netease.pris.book.model;

import com.cydanex.commonreader.book.formats.html.HTMLCssSet;

import java.util.ArrayList;
import java.util.List;

public class TextChapter extends TextChapterBase {
    private String title;

    private int chapterIndex;

    private int totalLength = 0;

    private List<TextParagraph> paragraphs = new ArrayList<TextParagraph>();

    private List<BookTag> tags = new ArrayList<BookTag>();

    private List<PageInfo> pages = new ArrayList<PageInfo>();

    private List<Object> attachments = new ArrayList<Object>();

    private HTMLCssSet bodyCss = new HTMLCssSet();

    private HTMLCssSet headCss = new HTMLCssSet();

    public TextChapter() {

    }

    /**
     * Releases each paragraph's bitmap and lines before dropping them; title, index and the CSS
     * sets are kept.
     */
    public void clearContent() {
        for (TextParagraph p : paragraphs) {
            p.release();
        }
        paragraphs.clear();
        totalLength = 0;
        tags.clear();
        pages.clear();
        attachments.clear();
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return this.title;
    }

    public void setChapterIndex(int index) {
        this.chapterIndex = index;
    }

    public int getChapterIndex() {
        return chapterIndex;
    }

    public int getParagraphCount() {
        return paragraphs.size();
    }

    public TextParagraph getParagraph(int index) {
        if (index >= 0 && index < paragraphs.size()) {
            return paragraphs.get(index);
        }

        return null;
    }

    /**
     * The word count is read at insert time and added to the chapter total.
     */
    public void addParagraph(TextParagraph paragraph) {
        paragraph.index = paragraphs.size();
        paragraphs.add(paragraph);
        totalLength += paragraph.getWordCount();
    }

    /**
     * Counts the words of paragraphs before pid, adds pos, and divides by the chapter total.
     * Example: paragraphs of 10, 20 and 30 words with pid 2 and pos 15 give (30 + 15) / 60 = 0.75.
     * pid must not exceed the paragraph count, since getParagraph returns null past the end.
     */
    public float getProgressAt(int pid, int pos) {
        int count = 0;
        for (int i = 0; i < pid; i++) {
            count = count + getParagraph(i).getWordCount();
        }
        return (0 == totalLength) ? 0 : (float) (count + pos) / totalLength;
    }
}
