package com.netease.bookshelf.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.netease.bookshelf.config.BookShelfDatabaseConifg;
import com.netease.bookshelf.model.BookBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.List;

/** The shelf provider: a book inserted, its progress updated and deleted through a ContentResolver, as the shelf's DAO sees it. */
@RunWith(RobolectricTestRunner.class)
public class BookShelfProviderTest {
    private static final Uri SHELF = Uri.parse("content://" + BookShelfDatabaseConifg.authority + "/shelf_book");

    @Test
    public void insertUpdateQueryDeleteThroughTheResolver() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues book = new ContentValues();
        book.put("account", "provider-test");
        book.put("uuid", "epub01");
        book.put("title", "江上春行");
        book.put("totalCount", 2);
        Uri row = resolver.insert(SHELF, book);
        assertTrue(ContentUris.parseId(row) > 0);

        ContentValues progress = new ContentValues();
        progress.put("readCount", 1);
        progress.put("totalPercent", 50);
        assertEquals(1, resolver.update(SHELF, progress, "account=? and uuid=?", new String[] {"provider-test", "epub01"}));
        assertTrue(Shadows.shadowOf(resolver).getNotifiedUris().size() >= 2);

        List<BookBean> books = ManagerBookDao.getBooks("provider-test");
        assertEquals(1, books.size());
        assertEquals("江上春行", books.get(0).getTitle());
        assertEquals(Integer.valueOf(1), books.get(0).getReadCount());
        try (Cursor c = resolver.query(SHELF, new String[] {"totalPercent"}, "account=? and uuid=?", new String[] {"provider-test", "epub01"}, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(50, c.getInt(0));
        }

        assertEquals(1, resolver.delete(SHELF, "account=? and uuid=?", new String[] {"provider-test", "epub01"}));
        assertFalse(ManagerBookDao.hasBook("provider-test", "epub01"));
    }
}
