package com.cydanex.commonreader;

/**
 * A reading position: the chapter (by id and index), the paragraph and the character in it, with
 * the scroll offset of the page and the progress through the chapter (0 to 1).
 */
public class BookProgress {
    private final String chapterId;
    private final int chapterIndex;
    private final int paragraphIndex;
    private final int offset;
    private final float scrollPercent;
    private final float progress;

    public BookProgress(String chapterId, int chapterIndex, int paragraphIndex, int offset, float scrollPercent, float progress) {
        this.chapterId = chapterId;
        this.chapterIndex = chapterIndex;
        this.paragraphIndex = paragraphIndex;
        this.offset = offset;
        this.scrollPercent = scrollPercent;
        this.progress = progress;
    }

    public BookProgress(String chapterId, int paragraphIndex, int offset) {
        this(chapterId, -1, paragraphIndex, offset, 0, 0);
    }

    public String getChapterId() {
        return chapterId;
    }

    public int getChapterIndex() {
        return chapterIndex;
    }

    public int getParagraphIndex() {
        return paragraphIndex;
    }

    public int getOffset() {
        return offset;
    }

    public float getScrollPercent() {
        return scrollPercent;
    }

    public float getProgress() {
        return progress;
    }
}
