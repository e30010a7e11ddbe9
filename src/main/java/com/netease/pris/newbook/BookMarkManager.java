/*
 * Keeps one book's bookmarks for the current user and caches each chapter's stored marks in memory
 * after the first read. getMarks loads a chapter from the database once and converts each stored
 * BookMark into a reader Mark. addMark and removeMarks write through to the database and patch the
 * cache only for chapters already loaded. Each Mark carries its BookMark in its data field, and
 * removeMarks relies on that to find ids and cache entries.
 */
package com.netease.pris.newbook;

import com.netease.pris.book.manager.BookUtil;
import com.netease.pris.book.model.BookMark;
import com.netease.pris.database.ManagerBook;
import com.netease.service.pris.PRISService;
import com.cydanex.commonreader.book.model.Mark;
import com.cydanex.commonreader.book.util.ContextUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BookMarkManager {
    /**
     * Maps chapter id to cached BookMarks; a chapter has no entry until getMarks receives a
     * non-null array for it.
     */
    private HashMap<String, List<BookMark>> marksByChapter;
    private String bookId;
    private BookChapterIndexManager chapterIndexManager;

    public BookMarkManager(String bookId,
            BookChapterIndexManager chapterIndexManager) {
        this.bookId = bookId;
        this.marksByChapter = new HashMap<String, List<BookMark>>();
        this.chapterIndexManager = chapterIndexManager;
    }

    public List<Mark> getMarks(String chapterId) {
        List<Mark> marks = new ArrayList<Mark>();
        List<BookMark> bmarks = marksByChapter.get(chapterId);
        if (bmarks == null) {
            // A null array leaves the chapter uncached, so the next call queries the database
            // again. An empty array is cached as an empty list.
            BookMark[] bookMarks = ManagerBook.getBookMarks(ContextUtil.getContext(),
                    PRISService.getInstance().getUserId(), bookId, chapterId);
            if (bookMarks != null) {
                bmarks = new ArrayList<BookMark>();
                for (BookMark bookMark : bookMarks) {
                    bmarks.add(bookMark);
                    marks.add(toMark(bookMark));
                }
                marksByChapter.put(chapterId, bmarks);
            }
        } else {
            for (BookMark mark : bmarks) {
                marks.add(toMark(mark));
            }
        }
        return marks;
    }

    public void addMark(Mark mark) {
        BookMark bookMark = toBookMark(mark);
        // This link lets removeMarks later cast data back to the stored BookMark.
        mark.data = bookMark;
        ManagerBook.insertBookMark(ContextUtil.getContext(), PRISService.getInstance().getUserId(), bookId, bookMark);
        // Chapters not yet cached are left alone; their first getMarks reads the database, which
        // already holds the new mark.
        List<BookMark> bookMarks = marksByChapter.get(bookMark.chapterId);
        if (bookMarks != null) {
            bookMarks.add(bookMark);
        }
    }

    public void removeMarks(List<Mark> marksToDelete) {
        List<String> ids = new ArrayList<String>();
        for (Mark mark : marksToDelete) {
            // Precondition: data holds the BookMark set by addMark or toMark, otherwise the cast
            // or field access throws.
            BookMark bookMark = (BookMark) mark.data;
            ids.add(String.valueOf(bookMark.markId));
            List<BookMark> bookMarks = marksByChapter.get(bookMark.chapterId);
            if (bookMarks != null) {
                bookMarks.remove(bookMark);
            }
        }
        // All ids go to the database in one call after the cache is patched; an empty input list
        // still reaches this call.
        ManagerBook.deleteBookMarks(ContextUtil.getContext(), PRISService.getInstance().getUserId(), ids);
    }

    public BookMark toBookMark(Mark mark) {
        BookMark bookMark = new BookMark();
        bookMark.bookId = bookId;
        bookMark.content = mark.content;
        bookMark.chapterId = mark.chapterId;
        // The stored form uses getStoredChapterIndex, whereas toMark fills the reader index from
        // getChapterIndex.
        bookMark.chapterIndex = chapterIndexManager.getStoredChapterIndex(bookMark.chapterId);
        bookMark.paragraphIndex = mark.paragraphIndex;
        bookMark.elementIndex = mark.elementIndex;
        bookMark.charIndex = mark.charIndex;
        bookMark.createTime = System.currentTimeMillis();
        bookMark.updateTime = bookMark.createTime;
        // A fresh id and the "update" sync action mark the bookmark as a local change; create and
        // update times start out equal.
        bookMark.markId = BookUtil.generateId();
        bookMark.syncAction = "update";
        return bookMark;
    }

    public Mark toMark(BookMark bookMark) {
        Mark mark = new Mark();
        mark.content = bookMark.content;
        mark.chapterId = bookMark.chapterId;
        mark.chapterIndex = this.chapterIndexManager.getChapterIndex(mark.chapterId);
        mark.paragraphIndex = bookMark.paragraphIndex;
        mark.elementIndex = bookMark.elementIndex;
        mark.charIndex = bookMark.charIndex;
        mark.data = bookMark;
        return mark;
    }
    
    /**
     * Clears only the in-memory cache; stored bookmarks stay and the next getMarks reloads them.
     */
    public void clear(){
        if(marksByChapter != null){
            marksByChapter.clear();
        }
    }

}
