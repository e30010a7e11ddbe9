package com.netease.pris.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.netease.pris.book.model.BookState;
import com.netease.readbook.manager.ReadBookManager;
import com.netease.service.pris.PRISService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A book's reading state in the Book table (through the book provider): insert, update in place, read back. */
@RunWith(RobolectricTestRunner.class)
public class BookStateTest {

    private static BookState stored(Context context, String account, String id) {
        ManagerBook.clearCaches(); // read from the table, not the cache
        return ManagerBook.getBookState(context, account, id);
    }

    @Test
    public void progressIsInsertedThenUpdatedAndReadBack() {
        Context context = RuntimeEnvironment.getApplication();
        String account = PRISService.getInstance().getAccountId();
        BookState state = new BookState();
        state.chapterId = "ch2";
        state.chapterIndex = 2;
        state.paragraph = 7;
        state.word = 31;
        state.readPercent = 42.5f;
        state.speechMode = 1;
        // the update path writes no row that isn't there
        assertFalse(ManagerBook.saveBookState(context, account, "epub01", state));
        assertNull(stored(context, account, "epub01"));

        assertTrue(ManagerBook.insertBookState(context, account, "epub01", state));
        BookState read = stored(context, account, "epub01");
        assertEquals("ch2", read.chapterId);
        assertEquals(2, read.chapterIndex);
        assertEquals(7, read.paragraph);
        assertEquals(31, read.word);
        assertEquals(42.5f, read.readPercent, 0f);

        read.chapterId = "ch1";
        read.chapterIndex = 1;
        assertTrue(ManagerBook.saveBookState(context, account, "epub01", read));
        ReadBookManager.resetBookState("epub01"); // speech mode 1 -> 0
        BookState again = stored(context, account, "epub01");
        assertEquals("ch1", again.chapterId);
        assertEquals(1, again.chapterIndex);
        assertEquals(7, again.paragraph);
        assertEquals(0, again.speechMode);
        assertNull(stored(context, account + "x", "epub01"));
    }
}
