package com.netease.pris.activity.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.netease.pris.R;
import com.netease.pris.activity.PDFActivity;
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
import java.util.ArrayList;
import java.util.List;

import host.Screen;

/**
 * PDF reader (jobs 7/8), its crop screen: PDFTailorView, which PDFActivity's crop button lays over the reader for the
 * current page. PDFActivity can't be reached (PdfLaunchTest), so this opens the view as PDFActivity does, on a PDF the
 * test writes with one inked box, drags the frame's corners onto the box where the screen shows it and confirms: the
 * crop handed back is the box as fractions of the page, what PDFActivity keeps and the page view cuts by.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PdfCropJobTest {

    @Test
    public void frameDraggedOntoThePagesInkGivesItsBoxAsPageFractions() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> results = new ArrayList<>();
        PDFTailorView screen = openOnABoxedPage(activity, results);
        ImageView shown = screen.findViewById(R.id.imageView_pdf);
        TailorView frame = screen.findViewById(R.id.tailorView);
        float[] box = inkBox(((BitmapDrawable) shown.getDrawable()).getBitmap()); // on screen, in the frame's coordinates
        shown.getImageMatrix().mapPoints(box);
        float r = frame.getPointRadius();
        for (int i = 0; i < 4; i++) {
            box[i] += (i % 2 == 0 ? shown.getLeft() - frame.getLeft() : shown.getTop() - frame.getTop());
        }
        // Robolectric draws no window: the frame is drawn once, as the screen would, which sets it round the page
        frame.draw(new Canvas(Bitmap.createBitmap(frame.getWidth(), frame.getHeight(), Bitmap.Config.ARGB_8888)));
        drag(frame, r, r, box[0], box[1]);
        drag(frame, frame.getWidth() - r, frame.getHeight() - r, box[2], box[3]);
        screen.findViewById(R.id.imageView_confirm).performClick();

        float[] crop = new float[4]; // left, top, right, bottom as fractions of the page, what PageView cuts by
        for (int i = 0; i < 4; i++) {
            crop[i] = Float.parseFloat(results.get(0).split(",")[i]);
        }
        assertArrayEquals(new float[] {144f / 612, 108f / 792, 468f / 612, 396f / 792}, crop, 0.01f);
    }

    @Test
    public void aCornerDraggedAfterAPinchTheSystemCancelledMovesTheFrame() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TailorView frame = openOnABoxedPage(activity, new ArrayList<>()).findViewById(R.id.tailorView);
        frame.draw(new Canvas(Bitmap.createBitmap(frame.getWidth(), frame.getHeight(), Bitmap.Config.ARGB_8888)));
        RectF start = new RectF(frame.getSelectRect());
        // two fingers on the frame, then the system cancels the gesture before they lift
        MotionEvent.PointerProperties[] fingers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        fingers[1].id = 1;
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        at[0].x = start.centerX() - 50;
        at[0].y = at[1].y = start.centerY();
        at[1].x = start.centerX() + 50;
        frame.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0].x, at[0].y, 0));
        frame.dispatchTouchEvent(MotionEvent.obtain(0, 5, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                2, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0));
        frame.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_CANCEL, 2, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0));

        drag(frame, start.left, start.top, start.left + 40, start.top + 40);
        assertEquals(start.left + 40, frame.getSelectRect().left, 1f);
        assertEquals(start.top + 40, frame.getSelectRect().top, 1f);
    }

    /**
     * Opens the crop screen as PDFActivity does, on a PDF the test writes with one inked box, and waits until its page
     * shows; the crops confirmed go to results.
     */
    private static PDFTailorView openOnABoxedPage(Activity activity, List<String> results) throws Exception {
        File pdf = new File(activity.getFilesDir(), "boxed.pdf");
        PDDocument doc = new PDDocument();
        PDPage page = new PDPage(); // 612 x 792 points
        doc.addPage(page);
        PDPageContentStream ink = new PDPageContentStream(doc, page);
        ink.addRect(144, 396, 324, 288); // from the top left: x 144..468, y 108..396
        ink.fill();
        ink.close();
        doc.save(pdf);
        doc.close();

        PDFActivity.tailorRatios = new float[0]; // no crop yet, as PDFActivity.parseTailorRatios leaves a new book
        PDFTailorView screen = new PDFTailorView(activity, new PDFCore(pdf.getPath()), 0, PDFActivity.tailorRatios);
        screen.setOnTailorListener(new PDFTailorView.OnTailorListener() {
            @Override public void onTailorResult(String result) { results.add(result); }
            @Override public void onTailorClosed() { }
        });
        activity.setContentView(screen);
        ImageView shown = screen.findViewById(R.id.imageView_pdf);
        TailorView frame = screen.findViewById(R.id.tailorView);
        assertTrue(Screen.waitFor(() -> frame.isShown() && shown.getDrawable() instanceof BitmapDrawable));
        return screen;
    }

    /** The bounds of the bitmap's dark pixels: left, top, right, bottom. */
    private static float[] inkBox(Bitmap page) {
        float[] box = {page.getWidth(), page.getHeight(), 0, 0};
        for (int y = 0; y < page.getHeight(); y++) {
            for (int x = 0; x < page.getWidth(); x++) {
                if (Color.red(page.getPixel(x, y)) < 80) {
                    box[0] = Math.min(box[0], x);
                    box[1] = Math.min(box[1], y);
                    box[2] = Math.max(box[2], x + 1);
                    box[3] = Math.max(box[3], y + 1);
                }
            }
        }
        return box;
    }

    private static void drag(TailorView frame, float fromX, float fromY, float toX, float toY) {
        frame.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        frame.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, toX, toY, 0));
        frame.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, toX, toY, 0));
    }
}
