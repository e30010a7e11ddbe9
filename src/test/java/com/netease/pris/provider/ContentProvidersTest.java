package com.netease.pris.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.provider.SearchRecentSuggestions;

import com.netease.Log.NTLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileInputStream;
import java.io.FileWriter;

import host.Screen;

/** The app's providers from the manifest, each through the application's ContentResolver. */
@RunWith(RobolectricTestRunner.class)
public class ContentProvidersTest {
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    private static ContentValues values(Object... kv) {
        ContentValues v = new ContentValues();
        for (int i = 0; i < kv.length; i += 2) {
            v.put((String) kv[i], String.valueOf(kv[i + 1]));
        }
        return v;
    }

    private String one(Uri uri, String column, String selection, String... args) {
        Cursor c = resolver.query(uri, new String[] {column}, selection, args, null);
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    @Test
    public void mainAndBookProvidersInsertQueryUpdateDelete() {
        // main authority "pris": one search row, addressed by the id its insert returned
        Uri search = TableClassColumns.SearchColumns.searchUri;
        Uri row = resolver.insert(search, values("account", "a1", "content", "山城", "other", "paid01"));
        assertEquals(search.getPath(), row.getPath().substring(0, row.getPath().lastIndexOf('/')));
        assertEquals("山城", one(row, "content", null));
        assertEquals(1, resolver.update(row, values("content", "夜话"), null, null));
        assertEquals("夜话", one(search, "content", "account=?", "a1"));
        assertEquals(0, resolver.delete(search, "account=?", new String[] {"a2"}));
        assertEquals(1, resolver.delete(row, null, null));
        assertNull(one(search, "content", "account=?", "a1"));

        // "book_authority": a book's read-aloud track; a second row for the chapter replaces the first
        Uri music = TableClassColumns.MusicInfoBeanColumns.musicInfoBeanUri;
        assertNotNull(resolver.insert(music, values("account_name", "a1", "book_id", "audio01", "chapter_id", "t1", "isbuy", 0)));
        assertNotNull(resolver.insert(music, values("account_name", "a1", "book_id", "audio01", "chapter_id", "t1", "isbuy", 1)));
        assertEquals("1", one(music, "isbuy", "chapter_id=?", "t1"));
        assertEquals(1, resolver.update(music, values("isDownload", 1), "chapter_id=?", new String[] {"t1"}));
        assertEquals("1", one(music, "isDownload", "account_name=? and book_id=?", "a1", "audio01"));
        assertEquals(1, resolver.delete(music, "book_id=?", new String[] {"audio01"}));
        assertNull(one(music, "isbuy", "chapter_id=?", "t1"));
    }

    @Test
    public void logFilesAreServedByNameOnlyFromTheLogFolder() throws Exception {
        FileWriter w = new FileWriter(NTLog.getLogDir() + "pris.log");
        w.write("line one\n");
        w.close();
        Uri log = Uri.withAppendedPath(CustomContentProvider.logFileUri, "pris.log");
        Cursor c = resolver.query(log, null, null, null, null);
        assertTrue(c.moveToFirst());
        assertEquals("pris.log", c.getString(c.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
        assertEquals(9, c.getLong(c.getColumnIndex(OpenableColumns.SIZE)));
        c.close();
        FileInputStream in = new FileInputStream(resolver.openFileDescriptor(log, "r").getFileDescriptor());
        assertEquals('l', in.read());
        in.close();
        // a name leading out of the folder, a missing file: no row
        assertNull(resolver.query(Uri.withAppendedPath(CustomContentProvider.logFileUri, "..%2Fshared_prefs"), null, null, null, null));
        assertNull(resolver.query(Uri.withAppendedPath(CustomContentProvider.logFileUri, "none.log"), null, null, null, null));
        assertNull(resolver.insert(log, values("a", 1)));
    }

    @Test
    public void searchSuggestionsAreSavedMatchedAndCleared() {
        String authority = SearchSuggestionProvider.suggestionAuthority;
        SearchRecentSuggestions recent = new SearchRecentSuggestions(RuntimeEnvironment.getApplication(), authority,
                SearchSuggestionProvider.DATABASE_MODE_QUERIES);
        recent.saveRecentQuery("山城夜话", null);
        recent.saveRecentQuery("江边", null);
        Uri suggest = Uri.parse("content://" + authority + "/search_suggest_query");
        assertTrue(Screen.waitFor(() -> count(suggest, "") == 2));
        assertEquals(1, count(suggest, "山城"));
        assertEquals(0, count(suggest, "海"));
        recent.clearHistory();
        assertTrue(Screen.waitFor(() -> count(suggest, "") == 0));
        assertFalse(count(suggest, "江边") > 0);
    }

    private int count(Uri uri, String typed) {
        Cursor c = resolver.query(uri, null, null, new String[] {typed}, null);
        int n = c.getCount();
        c.close();
        return n;
    }
}
