package com.netease.pris.activity.view;

import android.content.Context;

import com.cydanex.commonreader.INoteAndMarkHelp;
import com.cydanex.commonreader.book.model.BookNote;
import com.cydanex.commonreader.book.model.Mark;
import com.netease.pris.book.model.BookMark;
import com.netease.pris.book.model.BookTag;
import com.netease.pris.database.ManagerBook;
import com.netease.service.pris.PRISService;

import java.util.ArrayList;
import java.util.List;

/**
 * The reader's notes and bookmarks for its page engine: a book's notes (highlights) and bookmarks
 * as the book provider keeps them per account (the rows the TOC panel lists). The engine names a
 * chapter by its id (its title): a note's bookId is its start chapter, its chapterId its end one,
 * and its tag the stored row.
 */
public class ReadNoteHelper implements INoteAndMarkHelp {
    private final Context context;
    private final String bookId;

    public ReadNoteHelper(Context context, String bookId) {
        this.context = context.getApplicationContext();
        this.bookId = bookId;
    }

    private String account() {
        return PRISService.getInstance().getAccountId();
    }

    @Override
    public List<BookNote> getNotes(String chapterTitle, int chapterIndex) {
        List<BookNote> notes = new ArrayList<BookNote>();
        // rows kept without a chapter index (from the cloud) take this chapter's
        BookTag[] tags = ManagerBook.updateTagsForChapterIndex(context, account(), bookId, chapterTitle, chapterIndex);
        if (tags != null) {
            for (BookTag tag : tags) {
                BookNote note = new BookNote();
                note.bookId = tag.beginChapterId;
                note.chapterId = tag.endChapterId;
                note.startChapter = tag.beginChapterIndex;
                note.startLine = tag.beginParagraph;
                note.startOffset = tag.beginWord;
                note.endChapter = tag.endChapterIndex;
                note.endLine = tag.endParagraph;
                note.endOffset = tag.endWord;
                note.text = tag.selectText;
                note.remark = tag.markText;
                note.percent = tag.ratio;
                note.tag = tag;
                notes.add(note);
            }
        }
        return notes;
    }

    /** The note's place, text and remark into its row, as a local change still to sync. */
    private static BookTag toTag(BookNote note, BookTag tag) {
        tag.beginChapterId = note.bookId;
        tag.endChapterId = note.chapterId;
        tag.beginChapterIndex = note.startChapter;
        tag.beginParagraph = note.startLine;
        tag.beginWord = note.startOffset;
        tag.endChapterIndex = note.endChapter;
        tag.endParagraph = note.endLine;
        tag.endWord = note.endOffset;
        tag.selectText = note.text;
        tag.markText = note.remark;
        tag.ratio = note.percent;
        tag.modificationTime = System.currentTimeMillis();
        tag.action = "update";
        return tag;
    }

    @Override
    public void addNote(BookNote note) {
        BookTag tag = toTag(note, new BookTag());
        tag.createTime = tag.modificationTime;
        tag.tagId = ManagerBook.insertTag(context, account(), bookId, tag);
        note.tag = tag;
    }

    @Override
    public void updateNote(BookNote note) {
        if (note.tag instanceof BookTag) {
            ManagerBook.updateTag(context, account(), bookId, toTag(note, (BookTag) note.tag));
        } else {
            addNote(note);
        }
    }

    @Override
    public void deleteNote(BookNote note) {
        if (note.tag instanceof BookTag) {
            ManagerBook.deleteTagById(context, ((BookTag) note.tag).tagId);
        }
    }

    @Override
    public void deleteNotes(List<BookNote> notes) {
        for (BookNote note : notes) {
            deleteNote(note);
        }
    }

    /** The engine asks for the bookmarks of one chapter at a time, by its id. */
    @Override
    public List<Mark> getMarks(String chapterId) {
        List<Mark> marks = new ArrayList<Mark>();
        BookMark[] rows = ManagerBook.getChapterBookmarks(context, account(), bookId, chapterId);
        if (rows != null) {
            for (BookMark row : rows) {
                Mark mark = new Mark();
                mark.bookId = row.chapterId;   // the engine's cache keys a mark by its chapter
                mark.chapterId = row.chapterId;
                mark.chapterIndex = row.chapterIndex;
                mark.paragraphIndex = row.paragraph;
                mark.elementIndex = row.word;
                mark.content = row.markText;
                mark.progress = row.percent;
                marks.add(mark);
            }
        }
        return marks;
    }

    @Override
    public void onMarkAdded(Mark mark) {
        BookMark row = new BookMark();
        row.bookId = bookId;
        row.chapterId = mark.chapterId;
        row.chapterIndex = mark.chapterIndex;
        row.paragraph = mark.paragraphIndex;
        row.word = mark.elementIndex;
        row.markText = mark.content;
        row.percent = mark.progress;
        row.createTime = row.modificationTime = System.currentTimeMillis();
        row.note = "update";   // kept here, still to sync
        ManagerBook.insertBookmark(context, account(), bookId, row);
    }

    /** The reader shows the page's bookmark state from the store itself (its bookmark button). */
    @Override
    public void onPageMarks(List<Mark> marks) {
    }

    /** A bookmark quotes the page's first line. */
    @Override
    public int getMarkLineCount() {
        return 1;
    }
}
