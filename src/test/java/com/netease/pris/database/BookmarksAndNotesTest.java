package com.netease.pris.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.netease.pris.book.model.BookMark;
import com.netease.pris.book.model.BookTag;
import com.netease.service.pris.PRISService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/** A reader's bookmarks and notes, kept per book and account in the book provider's tables. */
@RunWith(RobolectricTestRunner.class)
public class BookmarksAndNotesTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final String account = PRISService.getInstance().getAccountId();

    private boolean mark(String book, String chapter, int index, float percent, String serviceId) {
        BookMark m = new BookMark(); // as the reader's page factory builds one
        m.chapterId = chapter;
        m.chapterIndex = index;
        m.percent = percent;
        m.markText = chapter + "@" + percent;
        m.note = "update";
        m.remark = serviceId;
        m.createTime = m.modificationTime = 1000 + index;
        return ManagerBook.insertBookmark(context, account, book, m);
    }

    @Test
    public void bookmarksAreListedInReadingOrderPerBookAndDroppedWhenDeleted() {
        assertTrue(mark("epub01", "ch2", 1, 0.6f, "s2"));
        assertTrue(mark("epub01", "ch1", 0, 0.2f, "s1"));
        assertTrue(mark("txt01", "ch1", 0, 0.5f, "s3"));

        BookMark[] marks = ManagerBook.getBookmarks(context, account, "epub01");
        assertEquals(2, marks.length);
        assertEquals("ch1@0.2", marks[0].markText);
        assertEquals("ch2@0.6", marks[1].markText);
        assertEquals(1, ManagerBook.getChapterBookmarks(context, account, "epub01", "ch2").length);
        assertNull(ManagerBook.getBookmarks(context, account + "x", "epub01")); // none: null

        ManagerBook.markBookmarksDeleted(context, account, Collections.singletonList("s1"));
        marks = ManagerBook.getBookmarks(context, account, "epub01");
        assertEquals(1, marks.length);
        assertEquals("ch2", marks[0].chapterId);
        assertEquals(2, ManagerBook.getUpdatedBookmarks(context, account, "epub01").length); // both still to sync
        assertEquals(1, ManagerBook.getBookmarks(context, account, "txt01").length);
    }

    /** A page inside one long paragraph (its words 400 to 600) shows and drops its own bookmark only. */
    @Test
    public void aPageInsideOneParagraphKeepsThatParagraphsOtherBookmarks() {
        for (int word : new int[] {0, 500}) {
            BookMark m = new BookMark();
            m.chapterId = "ch3";
            m.chapterIndex = 2;
            m.paragraph = 3;
            m.word = word;
            m.markText = "ch3@" + word;
            m.note = "update";
            m.remark = "w" + word;
            assertTrue(ManagerBook.insertBookmark(context, account, "long01", m));
        }
        ManagerBook.deleteBookmarksInRange(context, account, "long01", "ch3", 2, 3, 400, 3, 600);
        BookMark[] marks = ManagerBook.getBookmarks(context, account, "long01");
        assertEquals(1, marks.length);
        assertEquals(0, marks[0].word);
        assertFalse(ManagerBook.hasBookmarkInRange(context, account, "long01", "ch3", 2, 3, 400, 3, 600));
    }

    @Test
    public void notesAreKeptEditedAndRemovedPerBook() {
        BookTag note = new BookTag();
        note.selectText = "老杨就解开了缆绳";
        note.markText = "开头";
        note.beginChapterId = note.endChapterId = "ch1";
        note.endWord = 8;
        note.action = "update"; // a local change still to sync, as BookTag's merge marks it
        long id = ManagerBook.insertTag(context, account, "epub01", note);
        BookTag other = new BookTag();
        other.selectText = "雾起";
        other.beginChapterId = other.endChapterId = "ch1";
        other.action = "update";
        ManagerBook.insertTag(context, account, "txt01", other);

        note.tagId = id;
        note.markText = "清晨出发";
        assertTrue(ManagerBook.updateTag(context, account, "epub01", note));
        BookTag[] notes = ManagerBook.getTags(context, account, "epub01");
        assertEquals(1, notes.length);
        assertEquals("清晨出发", notes[0].markText);
        assertEquals("老杨就解开了缆绳", notes[0].selectText);

        assertTrue(ManagerBook.deleteTagById(context, id)); // never synced: removed outright
        assertNull(ManagerBook.getTags(context, account, "epub01"));
        assertEquals(1, ManagerBook.getTags(context, account, "txt01").length);
    }
}
