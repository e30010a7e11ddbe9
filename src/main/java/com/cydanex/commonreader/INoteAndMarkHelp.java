package com.cydanex.commonreader;

import com.cydanex.commonreader.book.model.BookNote;
import com.cydanex.commonreader.book.model.Mark;

import java.util.List;

/** Where the host keeps a book's notes (highlights) and bookmarks. */
public interface INoteAndMarkHelp {
    /** The notes of a chapter, by its title and index. */
    List<BookNote> getNotes(String chapterTitle, int chapterIndex);

    void addNote(BookNote note);

    void updateNote(BookNote note);

    void deleteNote(BookNote note);

    void deleteNotes(List<BookNote> notes);

    /** The bookmarks of a book. */
    List<Mark> getMarks(String bookId);

    void onMarkAdded(Mark mark);

    /** The bookmarks that lie on the page shown now. */
    void onPageMarks(List<Mark> marks);

    /** How many lines of the page a new bookmark quotes. */
    int getMarkLineCount();
}
