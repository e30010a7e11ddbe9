/*
 * Keeps one book's highlight and note tags for the current user, with a cache keyed by start
 * chapter id. getTags asks the database for a chapter's tags, passing the chapter index, and
 * caches the result. Adds, updates and deletes write to the database, and adds and deletes also
 * patch cache lists that already exist. Reader BookNote objects and stored BookTag objects are
 * converted both ways. Each note keeps its tag in data, so later updates and deletes reach the
 * same tag object.
 */
package com.netease.pris.newbook;

import com.netease.pris.book.manager.BookUtil;
import com.netease.pris.book.model.BookTag;
import com.netease.pris.database.ManagerBook;
import com.netease.service.pris.PRISService;
import com.cydanex.commonreader.book.model.BookNote;
import com.cydanex.commonreader.book.util.ContextUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BookTagManager {

    /**
     * Maps start chapter id to cached tags; an entry appears only when getTags receives a non-null
     * array.
     */
    private HashMap<String, List<BookTag>> tagsByChapter;
    private String bookId;
    private BookChapterIndexManager chapterIndexManager;

    public BookTagManager(String bookId,
            BookChapterIndexManager chapterIndexManager) {
        tagsByChapter = new HashMap<String, List<BookTag>>();
        this.bookId = bookId;
        this.chapterIndexManager = chapterIndexManager;
    }

    public List<BookNote> getTags(String chapterId, int index) {
        List<BookNote> notes = new ArrayList<BookNote>();
        List<BookTag> bookTags = tagsByChapter.get(chapterId);
        if (bookTags == null) {
            // Runs only on a cache miss, so each chapter reaches the database here once until
            // clear is called.
            BookTag[] tags = ManagerBook.updateTagsForChapterIndex(
                    ContextUtil.getContext(), PRISService.getInstance().getUserId(), bookId, chapterId,
                    index);
            if (tags != null) {
                bookTags = new ArrayList<BookTag>();
                for (BookTag tag : tags) {
                    bookTags.add(tag);
                    notes.add(toNote(tag));
                }
                tagsByChapter.put(chapterId, bookTags);
            }
        } else {
            for (BookTag tag : bookTags) {
                notes.add(toNote(tag));
            }
        }
        return notes;
    }

    public void addTag(BookTag tag) {
        // A new id, the "update" sync action and equal create and update times are set before the
        // tag is cached and inserted.
        tag.tagId = BookUtil.generateId();
        tag.syncAction = "update";
        tag.createTime = System.currentTimeMillis();
        tag.updateTime = tag.createTime;
        // Cached under the start chapter, which is the same key that getTags and deleteNote use.
        List<BookTag> bookTags = tagsByChapter.get(tag.startChapterId);
        if (bookTags != null) {
            bookTags.add(tag);
        }
        // The row id returned by the insert is kept in tag.id; deleteNote later passes it to the
        // database.
        tag.id = ManagerBook.insertBookTag(ContextUtil.getContext(), PRISService.getInstance().getUserId(), bookId,
                tag);
    }

    public void addNote(BookNote note) {
        BookTag tag = toTag(note);
        // Linking the note to its tag before the insert lets updateNote and deleteNote find the
        // tag through data.
        note.data = tag;
        addTag(tag);
    }

    public void updateTag(BookTag tag) {
        // Only the database is written; a cached list holding this same object already sees the
        // changed fields.
        tag.syncAction = "update";
        tag.updateTime = System.currentTimeMillis();
        ManagerBook.updateBookTag(ContextUtil.getContext(), PRISService.getInstance().getUserId(), bookId, tag);
    }

    public void updateNote(BookNote note) {
        // Precondition: data holds a BookTag, as set by addNote or toNote.
        BookTag tag = (BookTag) note.data;
        copyNoteToTag(tag, note);
        updateTag(tag);
    }

    public void deleteNote(BookNote note) {
        BookTag tag = (BookTag) note.data;
        // A note without a tag is ignored and nothing is deleted.
        if (tag != null) {
            List<BookTag> tags = tagsByChapter.get(tag.startChapterId);
            if (tags != null) {
                tags.remove(tag);
            }
            // The delete uses only the database row id from addTag, with no user or book.
            ManagerBook.deleteBookTag(ContextUtil.getContext(), tag.id);
        }
    }

    public void copyNoteToTag(BookTag tag, BookNote note) {
        tag.selectedText = note.selectedText;
        tag.noteText = note.noteText;
        tag.startChapterId = note.startChapterId;
        tag.endChapterId = note.endChapterId;

        // Stored tags take getStoredChapterIndex, while toNote fills note indexes from
        // getChapterIndex.
        tag.startChapterIndex = chapterIndexManager.getStoredChapterIndex(tag.startChapterId);
        tag.startParagraphIndex = note.startParagraphIndex;
        tag.startCharIndex = note.startCharIndex;
        tag.endChapterIndex = chapterIndexManager.getStoredChapterIndex(tag.endChapterId);
        tag.endParagraphIndex = note.endParagraphIndex;
        tag.endCharIndex = note.endCharIndex;
        tag.style = note.style;
    }

    public BookNote toNote(BookTag tag) {
        BookNote note = new BookNote();
        note.selectedText = tag.selectedText;
        note.noteText = tag.noteText;
        note.startChapterId = tag.startChapterId;
        note.endChapterId = tag.endChapterId;

        note.startChapterIndex = chapterIndexManager.getChapterIndex(note.startChapterId);
        note.startParagraphIndex = tag.startParagraphIndex;
        note.startCharIndex = tag.startCharIndex;
        note.endChapterIndex = chapterIndexManager.getChapterIndex(note.endChapterId);
        note.endParagraphIndex = tag.endParagraphIndex;
        note.endCharIndex = tag.endCharIndex;
        note.style = tag.style;
        note.data = tag;
        return note;
    }

    public BookTag toTag(BookNote note) {
        // Unlike copyNoteToTag, this builds a new tag and sets bookId. The id, sync action and
        // times are left for addTag.
        BookTag tag = new BookTag();
        tag.bookId = bookId;
        tag.selectedText = note.selectedText;
        tag.noteText = note.noteText;
        tag.startChapterId = note.startChapterId;
        tag.endChapterId = note.endChapterId;
        tag.startChapterIndex = chapterIndexManager.getStoredChapterIndex(tag.startChapterId);
        tag.startParagraphIndex = note.startParagraphIndex;
        tag.startCharIndex = note.startCharIndex;
        tag.endChapterIndex = chapterIndexManager.getStoredChapterIndex(tag.endChapterId);
        tag.endParagraphIndex = note.endParagraphIndex;
        tag.endCharIndex = note.endCharIndex;
        tag.style = note.style;
        return tag;
    }

    /**
     * Clears only the cache; the next getTags for each chapter goes back to the database.
     */
    public void clear() {
        if (tagsByChapter != null) {
            tagsByChapter.clear();
        }
    }
}
