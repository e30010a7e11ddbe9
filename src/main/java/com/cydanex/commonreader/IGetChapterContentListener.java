package com.cydanex.commonreader;

import com.cydanex.commonreader.book.model.PrisTextChapter;

/** Receives a chapter that IBookReadHelp.loadChapter was asked for, or why it could not come. */
public interface IGetChapterContentListener {
    /** chapter is null when the host has no content for it. */
    void onGetChapterContent(String chapterId, PrisTextChapter chapter);

    /** code is the chapter state to show instead (charge, download, no network...). */
    boolean onGetChapterContentError(String chapterId, int code);
}
