package com.cydanex.commonreader.book.builder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import com.cydanex.commonreader.IBookReadHelp;
import com.cydanex.commonreader.R;
import com.cydanex.commonreader.book.formats.html.CssStyle;
import com.cydanex.commonreader.book.model.BookNameIndex;
import com.cydanex.commonreader.book.model.BookNote;
import com.cydanex.commonreader.book.model.PrisDoublePageInfo;
import com.cydanex.commonreader.book.model.PrisPageInfo;
import com.cydanex.commonreader.book.model.PrisTextLine;
import com.cydanex.commonreader.book.model.PrisTextParagraph;
import com.cydanex.commonreader.book.model.PrisWordUnit;
import com.cydanex.commonreader.book.util.PageCountManager;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Renders one reader page onto a Canvas: text lines, note highlights and selection handles,
 * name-index hit rects, footer title and paragraph backgrounds. The mode argument picks the left x
 * origin: 0 and 1 start at marginLeft, 2 starts at half the width plus centerOffset.
 */
public class NEBookPageFactory implements IBookPageFactory {

    private float scrollTextLeft;
    private float contentTop;
    private float contentBottom;
    private float lineSpacing;
    private float lineHeight;
    private float fontScale;
    private int highlightColor;
    private int noteColor;
    private int indentMode;
    private float centerOffset;
    private Bitmap borderBitmap;
    private boolean altStyle;
    private float hyphenWidth;
    private PageCountManager pageCountManager;
    private BookNote mNote;
    private IBookReadHelp mHp;
    int state;
    private boolean isBusy = false;
    /**
     * Starts at -1, which matches none of the 0, 1 or 2 branches in drawNotes, so the current note
     * is not drawn until this is set.
     */
    private int lastPageIndex = -1;
    private boolean animateEnabled = true;
    private int showAd = 0;
    boolean drawStartHandle = true;
    boolean canChangePage = true;
    boolean speakBook = false;
    boolean auxFlag = false;
    private Map<RectF, String> highlightMap = new HashMap<>();
    private int Code = 0;
    private Context context;
    private Bitmap backgroundBitmap;
    private int mWidth;
    private int mHeight;
    private float marginLeft;
    private float marginRight;
    private float paddingTop;
    private float paddingBottom;
    private float contentWidth;
    private Paint paintHyphen;
    private BookNote currentNote;
    private Paint notePaint;
    private Paint paint5;
    private Paint linePaint;
    private Paint headerPaint;
    private Paint paint3;
    private Drawable background;
    private Drawable bottomHandle;
    private List<RectF> selectionRects;
    private Drawable backgroundDrawable;
    private List<Rect> highlightRects;
    private Drawable adDrawable;
    private RectF theBound;


    /**
     * Lines with a non-positive bottom are skipped and do not move the baseline. Every other line
     * sits lineSpacing below the one before it.
     */
    private void drawPageLines(Canvas canvas, PrisPageInfo page, int mode) {
        List<PrisTextLine> lines = page.getLines();
        // 页面整体下移四分之一屏高
        float verticalPadding = mHeight / 4.0F;
        float top = page.getStartLine() + verticalPadding;
        float right = mWidth;
        // Background height is contentTop + (n-1)*lineSpacing + contentBottom plus the sum of line
        // bottoms. With 3 lines, spacing 10, top and bottom 20 and bottoms of 30, that is
        // 20+20+20+90 = 150.
        float height = contentTop + (lines.size() - 1) * lineSpacing + contentBottom;
        for (PrisTextLine line : lines) {
            height = line.bottom + height;
        }
        // 画页面背景
        canvas.drawRect(0.0F, top, right + 0.0F, height + top, paint3);
        float cy = contentTop + top;
        for (PrisTextLine line : lines) {
            PrisTextParagraph chapter = line.chapter.getParagraph(line.chapterStart);
            if (line.bottom > 0.0F) {
                float x = scrollTextLeft + line.left;
                float y = line.bottom + cy;
                // startUnit is inclusive, so a line covers startUnit - paragraphIndex + 1 units.
                for (int i = 0; i < line.startUnit - line.paragraphIndex + 1; i++) {
                    PrisWordUnit unit = chapter.getUnit(line.paragraphIndex + i);
                    if (unit.computeTextual()) {
                        Paint paint = getCachedPaint(unit.getStyle(altStyle), unit.isEnglish());
                        canvas.drawText(String.valueOf(unit.ch), x, y - line.ascent, paint);
                        if (unit.lineEnd) {
                            // The hyphen starts right after the unit's own width, on the same
                            // baseline.
                            canvas.drawText("-", unit.unitWidth + x, y - line.ascent, paintHyphen);
                        }
                    } else if (unit.type == PrisWordUnit.Type.COMMENT) {
                        if (borderBitmap != null && !borderBitmap.isRecycled()) {
                            // Centers the bitmap vertically in the line: line top plus half the
                            // spare height. With a 40 px line and a 20 px bitmap it starts 10 px
                            // below the top.
                            float d = y - line.bottom + (line.bottom - borderBitmap.getHeight()) / 2.0F;
                            canvas.drawBitmap(borderBitmap, x, d, null);
                        }
                    } else if (unit.type == PrisWordUnit.Type.IMAGE) {
                        Bitmap bitmap = loadImage(unit.imageSrc, unit.unitWidth, unit.unitHeight);
                        // Images hang from the baseline, so their bottom edge sits on y.
                        float d = y - unit.unitHeight;
                        if (bitmap != null) {
                            canvas.drawBitmap(bitmap, x, d, null);
                        }
                    }
                    // x advances for every unit, including ones that draw nothing, so later units
                    // keep their measured positions.
                    x = x + unit.unitWidth + unit.unitIndent;
                }
                cy = lineSpacing + y;
            }
        }
    }

    private void drawPageFooter(Canvas canvas, String name, PrisPageInfo page, int mode, PrisDoublePageInfo mPageInfo1) {
        boolean calPage = true;
        String title = page.getTitle();
        // The title is computed once and cached on the page. Later calls reuse it.
        if (TextUtils.isEmpty(title)) {
            if (pageCountManager != null && pageCountManager.isCountComplete()) {
                // pageIndex is zero-based, so 1 is added. A result of 0 or less falls back to the
                // percentage.
                int page1 = pageCountManager.getAbsolutePage(page.getFirstChapter().getChapterIndex(),
                        page.pageIndex + 1);
                if (page1 > 0) {
                    // For example "12/340".
                    title = String.format("%d/%d", page1, pageCountManager.getTotalPages());
                    calPage = false;
                }
            }
            if (calPage) {
                // Progress fraction as a percentage with two decimals, e.g. 0.375 becomes
                // "37.50%".
                title = String.format("%.2f%%", computeReadProgress(page) * 100.0F);
            }
            page.setTitle(title);
        }

        if (animateEnabled && isAdShown(mPageInfo1)) {
            int adWidth = adDrawable.getIntrinsicWidth();
            int adHeight = adDrawable.getIntrinsicHeight();
            int adPadding = (int) context.getResources()
                    .getDimension(R.dimen.reader_sdk_book_mark_ad_little_draw_right_padding);
            // Pins the ad drawable to the top-right corner, inset by the padding dimension.
            // theBound receives the same rectangle.
            int adLeft = mWidth - adWidth - adPadding;
            int adTop = 0;
            adDrawable.setBounds(adLeft, 0, adLeft + adWidth, adTop + adHeight);
            theBound.set(adLeft, adTop, adWidth + adLeft, adHeight + adTop);
            adDrawable.draw(canvas);
        }
        mHp.drawParagraph(canvas, paint5,
                lineHeight, mWidth,
                mHeight, marginLeft,
                marginRight, paddingTop,
                paddingBottom,
                mode,
                name,
                title,
                page.startsAtOrigin());
    }


    private List<BookNote> drawNotes(Canvas canvas, PrisPageInfo page, int mode) {
        // Cleared on every call, so remark icon rects only describe the page being drawn.
        highlightRects.clear();
        List<BookNote> deleted = new ArrayList<>();
        List<BookNote> notes = page.getNotes();
        if (notes != null) {
            for (BookNote nt : notes) {
                // The current note is left out here and drawn after the loop, so it lands on top
                // of the others.
                if (nt != this.currentNote && nt.isPending()) {
                    drawNote(canvas, page, nt, false, false, mode);
                }
                if (nt.isDeleted()) {
                    deleted.add(nt);
                }
            }
        }
        if (this.currentNote != null) {
            if (this.currentNote.isDeleted()) {
                // Avoids listing the current note twice when it is also in the page's own note
                // list.
                if (!deleted.contains(this.currentNote)) {
                    deleted.add(this.currentNote);
                }
            } else if (lastPageIndex == 1) {
                drawNote(canvas, page, this.currentNote, false, true, mode);
                // For lastPageIndex 1 the current note is drawn unfilled and the method returns at
                // once.
                return deleted;
            } else if (lastPageIndex == 0 || lastPageIndex == 2) {
                if (showAd == 1) {
                    drawNote(canvas, page, this.currentNote, false, true, mode);
                } else if (showAd == 2 || showAd == 0) {
                    // Filled drawing, which also places the selection handles, happens only when
                    // showAd is 0 or 2.
                    drawNote(canvas, page, this.currentNote, true, true, mode);
                }
            }
        }
        return deleted;
    }

    private void drawNameIndexes(Canvas canvas, PrisPageInfo mPageInfo, int pageN) {
        List<BookNameIndex> nameIndexes = mPageInfo.getNameIndexes();
        if (nameIndexes != null) {
            for (BookNameIndex index : nameIndexes) {
                if (index.visible) {
                    drawNameIndex(canvas, mPageInfo, index, pageN);
                }
            }
        }
    }

    private void drawNameIndex(Canvas canvas, PrisPageInfo page, BookNameIndex nameIndex, int mode) {
        float startX;
        switch (mode) {
            case 0:
                startX = this.marginLeft;
                break;
            case 1:
                startX = this.marginLeft;
                break;
            case 2:
                // Integer division here, so an odd width drops the half pixel before centerOffset
                // is added.
                startX = mWidth / 2 + centerOffset;
                break;
            default:
                startX = 0.0F;
                break;
        }
        List<PrisTextLine> lines = page.getLinesForIndex(nameIndex);
        if (lines != null) {
            boolean query = true;
            for (int i = 0; i < lines.size(); i++) {
                PrisTextLine line = lines.get(i);
                PrisTextParagraph chapter = line.chapter.getParagraph(line.chapterStart);
                if (chapter.getKind() != 10) {
                    float startx = startX + line.left;
                    float endx = startx + line.right;
                    // The rect is inset by one pixel at the top. line.bottom is used as a height,
                    // so the bottom is top + height - 1.
                    float top = 1.0F + line.top;
                    float bottom = line.bottom + top - 1.0F;
                    if (nameIndex.start > line.paragraphIndex) {
                        // Moves the left edge past the units that come before the index start on
                        // this line.
                        for (int j = 0; j < nameIndex.start - line.paragraphIndex; j++) {
                            PrisWordUnit un = chapter.getUnit(line.paragraphIndex + j);
                            startx = startx + un.unitWidth + un.unitIndent;
                        }
                    }
                    if (nameIndex.end < line.startUnit) {
                        // Walks from the index end to the line's last unit. Each unit's indent is
                        // removed, and the width is removed for every unit after the end one. The
                        // hyphen is removed only if the line's last unit carries one.
                        for (int j = nameIndex.end - line.paragraphIndex; j <= line.startUnit
                                - line.paragraphIndex; j++) {
                            PrisWordUnit curElement = chapter.getUnit(line.paragraphIndex + j);
                            endx -= curElement.unitIndent;
                            if (j != nameIndex.end - line.paragraphIndex) {
                                endx -= curElement.unitWidth;
                            }
                            if (j == line.startUnit - line.paragraphIndex && curElement.lineEnd) {
                                endx -= hyphenWidth;
                            }
                        }
                    }

                    // 只在第一行标记索引范围内的字
                    if (query) {
                        query = false;
                        for (int j = nameIndex.start; j <= nameIndex.end; j++) {
                            PrisWordUnit curElement = chapter.getUnit(j);
                            if (curElement != null) {
                                curElement.english = true;
                            }
                        }
                    }
                    RectF temp = new RectF(startx, top, endx, bottom);
                    // RectF defines equals and hashCode, so an identical rectangle replaces the
                    // earlier name.
                    highlightMap.put(temp, nameIndex.name);
                }

            }
        }
    }

    private void drawNote(Canvas canvas, PrisPageInfo mp, BookNote note, boolean filled, boolean calBounds, int mode) {
        if (note == null || mp == null) {
            return;
        }

        float startX;
        int drawableX;
        int drawableWidth, drawableHeight;
        drawableWidth = backgroundDrawable == null ? 0
                : backgroundDrawable.getIntrinsicWidth();
        drawableHeight = backgroundDrawable == null ? 0
                : backgroundDrawable.getIntrinsicHeight();
        switch (mode) {
            case 2:
                startX = mWidth / 2.0F + centerOffset;
                drawableX = mWidth - (int) marginRight / 2 - drawableHeight / 2;
                break;
            case 0:
                // In modes 0 and 1 a filled draw restarts the selection rects unless vertical mode
                // is on and the start handle already has bounds.
                if (filled && (!isVerticalMode()
                        || background.getBounds().isEmpty())) {
                    selectionRects.clear();
                }
                startX = marginLeft;
                drawableX = (int) (mWidth - marginRight * 1F / 2 - drawableWidth * 1F / 2);
                break;
            case 1:
                if (filled && (!isVerticalMode()
                        || background.getBounds().isEmpty())) {
                    selectionRects.clear();
                }
                startX = marginLeft;
                drawableX = mWidth / 2 - (int) centerOffset / 2 - drawableWidth / 2;
                break;
            default:
                startX = 0.0F;
                break;
        }
        List<PrisTextLine> lines = mp.getLinesInNote(note);
        if (lines != null && lines.size() > 0) {
            Path path = new Path();
            for (int i = 0; i < lines.size(); i++) {
                PrisTextLine line = lines.get(i);
                PrisTextParagraph chapter = line.chapter.getParagraph(line.chapterStart);
                if (chapter.getKind() != 10) {
                    float startx = startX + line.left;
                    float endx = startx + line.right;
                    float top = line.top + 1.0F;
                    float bottom = line.bottom + top - 1.0F;
                    // The start offset is applied only on the paragraph where the note begins.
                    if (note.startLine == line.chapterStart) {
                        if (note.startRawOffset > line.paragraphIndex) {
                            for (int j = 0; j < note.startRawOffset - line.paragraphIndex; j++) {
                                PrisWordUnit curElement = chapter.getUnit(line.paragraphIndex
                                        + j);
                                if (curElement != null) {
                                    startx = startx + curElement.unitWidth
                                            + curElement.unitIndent;
                                }
                            }
                        }
                    }
                    // The end trim applies only on the note's end paragraph, and only when the
                    // note ends before the line's last unit.
                    if (note.endLine == line.chapterStart
                            && note.endRawOffset < line.startUnit) {
                        for (int j = note.endRawOffset - line.paragraphIndex; j <= line.startUnit
                                - line.paragraphIndex; j++) {
                            PrisWordUnit curElement = chapter.getUnit(line.paragraphIndex
                                    + j);
                            if (curElement != null) {
                                endx -= curElement.unitIndent;
                                if (j != note.endRawOffset - line.paragraphIndex) {
                                    endx -= curElement.unitWidth;
                                }
                                if (j == line.startUnit - line.paragraphIndex
                                        && curElement.lineEnd) {
                                    endx -= hyphenWidth;
                                }
                            }
                        }
                    }

                    // Both edges are clamped into [marginLeft, mWidth - marginRight].
                    if (startx < marginLeft) {
                        startx = marginLeft;
                    } else if (startx > mWidth - marginRight) {
                        startx = mWidth - marginRight;
                    }
                    if (endx < marginLeft) {
                        endx = marginLeft;
                    } else if (endx > mWidth - marginRight) {
                        endx = mWidth - marginRight;
                    }
                    if (filled) {
                        notePaint.setColor(noteColor);
                        path.moveTo(startx, top);
                        path.lineTo(endx, top);
                        path.lineTo(endx, bottom);
                        path.lineTo(startx, bottom);
                        path.close();
                        canvas.drawPath(path, notePaint);
                        // The path is reset after each line so the next fill does not repaint
                        // earlier lines.
                        path.reset();
                    } else {
                        byte k = chapter.getKind();
                        if (k != 41 && k != 39) {
                            if (mNote != null && mNote == note) {
                                // mNote gets the indentMode color, while every other note gets
                                // highlightColor.
                                notePaint.setColor(indentMode);
                            } else {
                                notePaint.setColor(highlightColor);
                            }
                            if (!isBusy) {
                                canvas.drawRect(startx, top, endx,
                                        bottom, notePaint);
                            } else {
                                // When busy, only a strip fontScale tall under the line is drawn,
                                // not the full line box.
                                canvas.drawRect(startx, bottom, endx,
                                        bottom + fontScale, notePaint);
                            }
                        }
                    }

                    if (calBounds) {
                        RectF temp = new RectF(startx, top, endx, bottom);
                        selectionRects.add(temp);
                    }
                    if (mNote == null || mNote != note) {
                        // The remark icon goes only on the last line, and only if that line
                        // reaches the note's end offset. The rect starts at endx and is centered
                        // vertically on the line bottom.
                        if (i == lines.size() - 1) {
                            if (line.chapterStart == note.endLine) {
                                if (line.startUnit >= note.endRawOffset) {
                                    if (note.hasRemark()) {
                                        Rect r = new Rect((int) endx,
                                                (int) (fontScale / 2.0F + bottom - drawableHeight / 2.0F),
                                                (int) (endx + drawableWidth),
                                                (int) bottom + 2 + drawableHeight / 2);
                                        highlightRects.add(r);
                                    }
                                }
                            }
                        }
                    }

                }

            }
            if (filled && selectionRects.size() > 0) {
                RectF first = selectionRects.get(0);
                RectF last = selectionRects.get(selectionRects.size() - 1);
                // Handles are placed only when the first and last rects differ in left/right edge
                // or in top. The start handle sits above the first rect's bottom-left corner, the
                // end handle hangs below the last rect's top-right corner, and each is centered on
                // its x.
                if (first.left != last.right || first.top != last.top) {
                    int b_width = background.getIntrinsicWidth();
                    int b_height = background.getIntrinsicHeight();
                    background.setBounds((int) first.left - b_width / 2,
                            (int) first.bottom - b_height, (int) first.left
                                    + b_width / 2, (int) first.bottom);
                    bottomHandle.setBounds((int) last.right - b_width / 2,
                            (int) last.top, (int) last.right + b_width / 2,
                            (int) last.top + b_height);
                }
            }
        } else if (Code == 0) {
            // 没画坐标的标注直接不显示手柄
            background.setBounds(0, 0, 0, 0);
            // Zero bounds make both handles draw nothing. They also count as empty for the check
            // in modes 0 and 1.
            bottomHandle.setBounds(0, 0, 0, 0);
        }
    }


    private void drawHandles(Canvas canvas) {

        // Handles show only for a current note on page index 0 or 2 when showAd is not 1.
        if (currentNote != null
                && (lastPageIndex == 0 || lastPageIndex == 2)
                && showAd != 1) {
            if (drawStartHandle) {
                background.draw(canvas);
            }
            if (canChangePage) {
                bottomHandle.draw(canvas);
            }
        }
    }


    private void drawParagraphs(Canvas canvas, List<PrisTextLine> lines, int mode) {
        float startX = 0.0F;

        switch (mode) {
            case 0:
                startX = marginLeft;
                break;
            case 1:
                startX = marginLeft;
                break;
            case 2:
                startX = centerOffset + mWidth / 2.0F;
                break;
            default:
                break;
        }

        Paint tPaint = headerPaint;
        List<PrisTextLine> cssLines = new ArrayList<>();
        PrisTextParagraph cs = null;
        Bitmap c_bg = null;// 背景图
        for (int i = 0; i < lines.size(); i++) {
            PrisTextLine line = lines.get(i);
            PrisTextParagraph chapter = line.chapter.getParagraph(line.chapterStart);
            /**
             * 获取背景图
             */
            if (c_bg == null) {
                if (!TextUtils.isEmpty(chapter.getHref())) {
                    c_bg = chapter.getBackImage();
                    if (c_bg == null || c_bg.isRecycled()) {
                        int w = mWidth;
                        int h = mHeight;

                        Bitmap bmp = loadImage(chapter.getHref(), w, h);
                        if (bmp != null) {
                            c_bg = cropBitmapToRatio(bmp, w, h, true);
                        }
                        if (c_bg != null) {
                            chapter.setBackImage(c_bg);
                        }
                    }
                }
            }

            /**
             * 绘制背景
             */
            switch (chapter.getKind()) {
                // Only these paragraph kinds get background colors. Lines with a non-positive
                // bottom are skipped.
                case 0:
                case 15:
                case 21:
                case 31:
                case 32:
                case 33:
                case 34:
                case 35:
                case 36:
                case 38:
                    if (line.bottom > 0.0F) {
                        CssStyle style = chapter.getContentStyle(altStyle);
                        // Lines of the same paragraph with a non-zero background color are
                        // collected into one run. The run is drawn as a block first, then each
                        // line's inline colors are drawn on top.
                        if (cs == null) {
                            if (style.hasBackgroundColor() && style.getBackgroundColor() != 0) {
                                cssLines.add(line);
                                cs = chapter;
                            } else {
                                drawInlineBackground(startX, chapter, line, canvas, tPaint);
                            }
                        } else if (chapter == cs) {
                            cssLines.add(line);
                        } else {
                            // A new paragraph closes the open run before the current line is
                            // handled.
                            drawBlockBackground(startX, cs, lines, cssLines, canvas, tPaint);
                            for (int j = 0; j < cssLines.size(); j++) {
                                drawInlineBackground(startX, cs, cssLines.get(j), canvas, tPaint);
                            }
                            cs = null;
                            cssLines.clear();
                            if (style.hasBackgroundColor() && style.getBackgroundColor() != 0) {
                                cssLines.add(line);
                                cs = chapter;
                            } else {
                                drawInlineBackground(startX, chapter, line, canvas, tPaint);
                            }
                        }
                    }
                    break;
                default:
                    break;
            }

        }
        // Flushes a run still open at the end of the lines.
        if (cs != null) {
            drawBlockBackground(startX, cs, lines, cssLines, canvas, tPaint);
            for (int j = 0; j < cssLines.size(); j++) {
                drawInlineBackground(startX, cs, cssLines.get(j), canvas, tPaint);
            }
            cssLines.clear();
        }

        /**
         * 绘制背景
         */
        if (c_bg != null && !isVerticalMode()) {
            Matrix mat = new Matrix();
            int baseWidth = c_bg.getWidth();
            int baseHeight = c_bg.getHeight();
            if (baseWidth > 0 && baseHeight > 0) {
                float scaleWidth = (mWidth * 1.0f / baseWidth);
                float scaleHeight = (mHeight * 1.0f / baseHeight);
                mat.postScale(scaleWidth, scaleHeight);
                canvas.drawBitmap(c_bg, mat, null);
            }
        }

    }

    private void drawInlineBackground(float startX, PrisTextParagraph chapter, PrisTextLine line, Canvas canvas, Paint tPaint) {
        float x = startX + line.left;

        // Same inclusive unit range as the text drawing, so the x positions line up.
        for (int i = 0; i < line.startUnit - line.paragraphIndex + 1; i++) {
            PrisWordUnit unit = chapter.getUnit(line.paragraphIndex + i);
            if (unit.isTextual()) {
                int bg = unit.getStyle(altStyle).getBackgroundColor();
                // Color 0, fully transparent, counts as no background.
                if (bg != 0) {
                    tPaint.setColor(bg);
                    PrisWordUnit next = chapter.getUnit(line.paragraphIndex + i + 1);
                    float margin = 0.0F;// 下一个字也有背景色时连同间距一起填充
                    if (next != null) {
                        CssStyle style = next.getStyle(altStyle);
                        if (style != null && style.getBackgroundColor() != 0) {
                            // The indent gap is filled only when the next unit also has a
                            // background, so adjacent colored units join up. With width 20 and
                            // indent 4 the rect is 24 wide.
                            margin = unit.unitIndent;
                        }
                    }
                    canvas.drawRect(x, line.top, unit.unitWidth + x + margin, line.bottom + line.top, tPaint);
                }
            }
            x = x + unit.unitWidth + unit.unitIndent;
        }
    }

    private void drawBlockBackground(float startX, PrisTextParagraph chapter, List<PrisTextLine> lines, List<PrisTextLine> cssLines,
                                     Canvas canvas, Paint tPaint) {
        // An empty run draws nothing.
        if (!cssLines.isEmpty()) {
            // 绘制背景色
            PrisTextLine fl = cssLines.get(0);
            PrisTextLine ll = cssLines.get(cssLines.size() - 1);
            CssStyle style = chapter.getContentStyle(altStyle);
            // Left edge is inset by the style's left margin and left padding.
            float x = startX + (style.hasMarginLeft() ? style.getMarginLeft() : 0.0F);
            x = (style.hasPaddingLeft() ? style.getPaddingLeft() : 0.0F) + x;
            // Every branch gives the same value: fl.top - fl.height, less spaceBefore when fl
            // starts the paragraph.
            float top = fl.paragraphStart
                    ? lines.indexOf(fl) == 0
                    ? style.hasExtraSpacing()
                    ? fl.top - fl.height - fl.spaceBefore
                    : fl.top - fl.height - fl.spaceBefore
                    : fl.top - fl.height - fl.spaceBefore
                    : lines.indexOf(fl) == 0
                    ? fl.top - fl.height
                    : fl.top - fl.height;
            // For example startX 40, contentWidth 600, right margin 10 and right padding 6 give an
            // end of 624.
            float end = startX + contentWidth
                    - (style.hasMarginRight() ? style.getMarginRight() : 0.0F)
                    - (style.hasPaddingRight() ? style.getPaddingRight() : 0.0F);
            float bottom;
            // Every branch gives ll.top + ll.bottom + ll.baseY, plus spaceAfter when ll ends the
            // paragraph.
            if (ll.paragraphEnd) {
                if (lines.indexOf(ll) == lines.size() - 1) {
                    if (style.hasExtraSpacing()) {
                        bottom = ll.spaceAfter + (ll.top + ll.bottom + ll.baseY);
                    } else {
                        bottom = ll.spaceAfter + (ll.top + ll.bottom + ll.baseY);
                    }
                } else {
                    bottom = ll.spaceAfter + (ll.top + ll.bottom + ll.baseY);
                }
            } else if (lines.indexOf(ll) == lines.size() - 1) {
                bottom = ll.baseY + (ll.top + ll.bottom);
            } else {
                bottom = ll.baseY + (ll.top + ll.bottom);
            }
            tPaint.setColor(style.getBackgroundColor());
            canvas.drawRect(x, top, end, bottom, tPaint);
        }
    }
}
