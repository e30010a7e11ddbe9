package com.netease.pris.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.netease.bookparser.book.model.MimeType;
import com.netease.bookparser.parser.BookExtType;
import com.netease.pris.atom.data.Subscribe;
import com.netease.readbook.model.BookEntity;
import com.netease.service.book.BookProtocolHelpFactory;
import com.netease.service.book.IBookProtocolHelp;
import com.netease.service.book.ProtocolBookInfo;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

import host.Screen;

/**
 * PDF reader (jobs 7/8): the PDF plug-in's native library can't be had, so no plug-in is installed, and a PDF
 * launched through LaunchReadPdf is refused as the code says: the plug-in's download screen opens for it, not the reader.
 * Past the check (on a device with the plug-in) the reader opens the PDF.
 * (Under Robolectric android.graphics.pdf has no native side: PdfDocument can't write the PDF, PdfRenderer can't read it.)
 */
@RunWith(RobolectricTestRunner.class)
public class PdfLaunchTest {

    @Test
    public void withoutThePluginTheLaunchGoesToItsDownload() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        File pdf = new File(from.getFilesDir(), "two-pages.pdf");
        BookEntity book = localBook(pdf);
        Intent intent = new Intent().putExtra("book_id", "pdf-local").putExtra("book_entity", book)
                .putExtra("extra_subscribe", book.toSubscribe());

        new PDFActivity.LaunchReadPdf().launch(from, MimeType.PDF, null, BookExtType.LOCAL, intent);
        assertTrue(Screen.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null));
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(PlugDownloadActivity2.class.getName(), next.getComponent().getClassName());
        assertEquals("plugin_pdf", next.getStringExtra("plugin_id"));
        assertEquals("pdf-local", ((Subscribe) next.getParcelableExtra("subscribe")).getId());
    }

    /**
     * Past the plug-in check (PDFActivity.launch, which LaunchReadPdf calls once the plug-in is there), the reader opens
     * the user's PDF with its toolbar (the page-turn settings it casts) and shows its title and page 1 of 2.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void pastThePluginCheckTheReaderOpensThePdf() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        File pdf = new File(from.getFilesDir(), "two-pages.pdf");
        PDDocument doc = new PDDocument();
        doc.addPage(new PDPage());
        doc.addPage(new PDPage());
        doc.save(pdf);
        doc.close();
        BookEntity book = localBook(pdf);
        Intent intent = new Intent().putExtra("book_id", "pdf-local").putExtra("book_entity", book)
                .putExtra("mime_type", MimeType.PDF).putExtra("ext_type", BookExtType.LOCAL);   // as LaunchReadPdf puts them

        PDFActivity.launch(from, intent);
        View screen = Robolectric.buildActivity(PDFActivity.class, shadowOf(from).getNextStartedActivity()).setup().get().getWindow().getDecorView();
        assertTrue(Screen.waitFor(() -> Screen.shows(screen, "two-pages") && Screen.shows(screen, "1/2")));
    }

    /** Cloud progress whose chapter id is no page number (here none) is passed on raw, as the sync expects, not thrown on. */
    @Test
    public void cloudProgressWithoutAPageNumberIsPassedOnRaw() throws Exception {
        ProtocolBookInfo info = new ProtocolBookInfo(new JSONObject("{\"progress\":{\"updated\":1,\"percent\":0.5}}"));
        IBookProtocolHelp help = BookProtocolHelpFactory.createHelper("pdf01", null, false, MimeType.BOOK, MimeType.PDF, BookExtType.LOCAL);
        assertNull(help.parseState(info.getProgress()));
    }

    /** The user's own PDF as the shelf hands a local book on. */
    private static BookEntity localBook(File pdf) {
        BookEntity book = new BookEntity();
        book.setBookId("pdf-local");
        book.setTitle("two-pages");
        book.setBookType(-1);
        book.setLocalPath(pdf.getPath());
        return book;
    }
}
