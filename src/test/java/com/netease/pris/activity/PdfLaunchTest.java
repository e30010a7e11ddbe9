package com.netease.pris.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.netease.bookparser.book.model.MimeType;
import com.netease.bookparser.parser.BookExtType;
import com.netease.pris.atom.data.Subscribe;
import com.netease.readbook.model.BookEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import host.Screen;

/**
 * PDF reader (jobs 7/8): the PDF plug-in's native library can't be had, so no plug-in is installed, and a PDF
 * launched through LaunchReadPdf is refused as the code says: the plug-in's download screen opens for it, not the reader.
 * (Under Robolectric android.graphics.pdf has no native side: PdfDocument can't write the PDF, PdfRenderer can't read it.)
 */
@RunWith(RobolectricTestRunner.class)
public class PdfLaunchTest {

    @Test
    public void withoutThePluginTheLaunchGoesToItsDownload() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        File pdf = new File(from.getFilesDir(), "two-pages.pdf");
        BookEntity book = new BookEntity();
        book.setBookId("pdf-local");
        book.setTitle("two-pages");
        book.setBookType(-1);
        book.setLocalPath(pdf.getPath());
        Intent intent = new Intent().putExtra("book_id", "pdf-local").putExtra("book_entity", book)
                .putExtra("extra_subscribe", book.toSubscribe());

        new PDFActivity.LaunchReadPdf().launch(from, MimeType.PDF, null, BookExtType.LOCAL, intent);
        assertTrue(Screen.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null));
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(PlugDownloadActivity2.class.getName(), next.getComponent().getClassName());
        assertEquals("plugin_pdf", next.getStringExtra("plugin_id"));
        assertEquals("pdf-local", ((Subscribe) next.getParcelableExtra("subscribe")).getId());
    }
}
