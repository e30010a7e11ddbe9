/*
 * Lists the services a reader engine draws on from its host: chapter loading that also reports
 * through an IGetChapterContentListener, text and paragraph drawing onto a Canvas, text measuring
 * and bitmap rendering, image loading, resource lookups by name, touch handling, and state queries
 * such as night mode, loading and readiness. Paragraphs are handed over one at a time as
 * PrisTextParagraph objects, and the interface holds no state of its own.
 */
package com.cydanex.commonreader;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.cydanex.commonreader.book.model.PrisTextParagraph;

public interface IBookReadHelp {

    int computeWidth(int value);

    int loadChapter(String chapterId, IGetChapterContentListener listener);

    Bitmap renderText(String text, float width, float height);

    String formatString(String format, Object... args);

    void drawText(Canvas canvas, int x, int y, String text, int color);

    void drawParagraph(Canvas canvas, Paint paint, float textSize, int start, int end, float left, float top, float right, float bottom, int color, String text, String extra, boolean highlight);

    void addParagraph(PrisTextParagraph paragraph);

    boolean isHelperReady();

    boolean isHit(int x, int y, int index);

    boolean handleTouch(MotionEvent event, String tag, int index);

    float[] measureText(String text);

    Bitmap loadImage(String path);

    String getResString(String name, Object... args);

    boolean isNightMode();

    int getResId(String name, Object... args);

    boolean isLoading();

    boolean isSupported();
}
