package com.netease.k2pdfopt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.util.DisplayMetrics;

import com.netease.pris.book.manager.PDFCore;
import com.netease.pris.book.model.BookModel;
import com.netease.readbook.model.BookEntity;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.pdmodel.PDPageContentStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import host.Screen;

/**
 * PDF reader (jobs 7/8), its reflow screen: K2ReflowView over PdfReflowService, as PDFActivity's reflow button sets it
 * up (createReflowView). PDFActivity can't be reached (PdfLaunchTest). The k2pdfopt native library isn't in the tree;
 * TestReflowOnNative does its part in Java. The test's PDF page holds a narrow column of 12 bars (lines of text): reflow
 * widens them to the screen's width and lays them one under another into screen pages.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PdfReflowJobTest {

    @Test
    public void reflowWidensThePagesColumnToTheScreenOverScreenPages() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File pdf = new File(activity.getFilesDir(), "column.pdf");
        PDDocument doc = new PDDocument();
        PDPage page = new PDPage(); // 612 x 792 points
        doc.addPage(page);
        PDPageContentStream ink = new PDPageContentStream(doc, page);
        for (int i = 0; i < 12; i++) {
            ink.addRect(72, 700 - 24 * i, 150, 12); // a quarter of the page wide
        }
        ink.fill();
        ink.close();
        doc.save(pdf);
        doc.close();

        BookEntity book = new BookEntity(); // a local PDF, as PDFActivity.initBook applies it
        book.setBookId("pdf-column");
        book.setTitle("Column");
        book.setBookType(-1);
        book.setLocalPath(pdf.getPath());
        BookModel.applySubscribe(book.toSubscribe());
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics(); // PDFActivity.createReflowView from here
        K2Settings.rowCount = metrics.widthPixels;
        K2Settings.columnCount = metrics.heightPixels;
        K2ReflowView reflow = new K2ReflowView(activity);
        reflow.setFontLevel(3);
        reflow.setBook(new PDFCore(pdf.getPath()), new TestReflowOnNative(), BookModel.getInstance().getBookId(),
                BookModel.getInstance().getSubscribeBookPath());
        reflow.setCurrentIndex(0);
        activity.setContentView(reflow);
        shadowOf(reflow).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.RGBA_8888, metrics.widthPixels, metrics.heightPixels);
        assertTrue(Screen.waitFor(() -> !reflow.isCurrentPageMissing()));

        int subPages = reflow.pdfHelp.pageSubCounts.get(0);
        int bars = 0, wide = 0;
        Bitmap screen = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
        for (int sub = 0; sub < subPages; sub++) {
            reflow.pdfHelp.drawPage(new Canvas(screen), 0, sub); // what the surface shows of screen page sub + 1
            for (int y = 0; y < screen.getHeight(); y++) {
                if (dark(screen, screen.getWidth() / 2, y) && !dark(screen, screen.getWidth() / 2, y - 1)) {
                    bars++;
                    wide += dark(screen, 2, y) && dark(screen, screen.getWidth() - 3, y) ? 1 : 0;
                }
            }
        }
        assertEquals(2, subPages); // 12 bars widened four-fold fill more than one screen
        assertEquals(12, bars); // each bar once
        assertEquals(12, wide); // across the screen
        reflow.release(); // as PDFActivity does on leaving
    }

    private static boolean dark(Bitmap screen, int x, int y) {
        return y >= 0 && Color.red(screen.getPixel(x, y)) < 80;
    }
}
