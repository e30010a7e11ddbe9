package com.netease.pris.book.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.netease.bookparser.book.model.MimeType;
import com.netease.bookparser.parser.BookExtType;
import com.netease.pris.activity.ReadBookActivity;
import com.netease.pris.activity.ReadCartoonActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Routing a reader launch by MIME type (job 5): the ModuleInfos row of the pair picks the reader; no row, no launch. */
@RunWith(RobolectricTestRunner.class)
public class ReadModuleRouteTest {

    @Test
    public void thePairPicksTheReader() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ReadModuleManager router = ReadModuleManager.getInstance();

        assertTrue(router.launch(from, MimeType.parse("cartoon"), MimeType.EPUB, BookExtType.MAIN, new Intent().putExtra("book_id", "comic01")));
        Intent cartoon = shadowOf(from).getNextStartedActivity();
        assertEquals(ReadCartoonActivity.class.getName(), cartoon.getComponent().getClassName());
        assertEquals("comic01", cartoon.getStringExtra("book_id"));
        assertEquals(MimeType.EPUB, cartoon.getParcelableExtra("sub_mime_type")); // under the key the reader reads

        assertTrue(router.launch(from, MimeType.UPLOAD, MimeType.EPUB, BookExtType.MAIN, new Intent().putExtra("book_id", "epub01")));
        assertEquals(ReadBookActivity.class.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());

        assertFalse(router.launch(from, MimeType.EPUB, MimeType.PDF, BookExtType.MAIN, new Intent()));
        assertNull(shadowOf(from).getNextStartedActivity());
    }
}
