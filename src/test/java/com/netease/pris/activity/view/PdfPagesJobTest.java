package com.netease.pris.activity.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.netease.pris.activity.PDFActivity;
import com.netease.pris.activity.adapter.PDFPageAdapter;
import com.netease.pris.book.manager.PDFCore;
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
 * PDF reader (jobs 7/8). The PDF plug-in's check stays in force and its install needs the plug-in service's signed
 * answer, which no stand-in has (PdfLaunchTest, PluginScreensJobTest); past the check PDFActivity opens (PdfLaunchTest).
 * This drives the reader's page view as PDFActivity sets it up (PDFReaderView over PDFPageAdapter over PDFCore) on a PDF the test
 * writes, page 1 inked in its top half, page 2 in its bottom half, and turns the page.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PdfPagesJobTest {

    @Test
    public void readerShowsPageOneThenTurnsToPageTwo() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File pdf = new File(activity.getFilesDir(), "two-pages.pdf");
        PDDocument doc = new PDDocument();
        for (int i = 0; i < 2; i++) {
            PDPage page = new PDPage();
            doc.addPage(page);
            PDPageContentStream ink = new PDPageContentStream(doc, page);
            ink.addRect(72, i == 0 ? 450 : 72, 468, 270); // PDF y runs up: page 1 top half, page 2 bottom half
            ink.fill();
            ink.close();
        }
        doc.save(pdf);
        doc.close();

        PDFActivity.tailorRatios = new float[0]; // no crop, as PDFActivity.parseTailorRatios leaves a book without one
        PDFReaderView reader = new PDFReaderView(activity);
        reader.setAdapter(new PDFPageAdapter(activity, new PDFCore(pdf.getPath()), false, "two-pages", null));
        activity.setContentView(reader);
        assertTrue(Screen.waitFor(() -> inked(reader, true) && !inked(reader, false)));

        reader.moveToNext();
        assertTrue(Screen.waitFor(() -> reader.getDisplayedViewIndex() == 1 && inked(reader, false) && !inked(reader, true)));
        assertEquals(2, reader.getAdapter().getCount());
    }

    /** Whether the shown page's image has dark pixels in its top (or bottom) half. */
    private static boolean inked(PDFReaderView reader, boolean top) {
        View page = reader.getDisplayedView();
        for (int c = 0; page instanceof ViewGroup && c < ((ViewGroup) page).getChildCount(); c++) {
            View child = ((ViewGroup) page).getChildAt(c);
            if (child instanceof ImageView && ((ImageView) child).getDrawable() instanceof BitmapDrawable) {
                Bitmap image = ((BitmapDrawable) ((ImageView) child).getDrawable()).getBitmap();
                int h = image == null ? 0 : image.getHeight() / 2;
                for (int y = top ? 0 : h; y < (top ? h : 2 * h); y += 4) {
                    for (int x = 0; x < image.getWidth(); x += 4) {
                        if (Color.red(image.getPixel(x, y)) < 80) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }
}
