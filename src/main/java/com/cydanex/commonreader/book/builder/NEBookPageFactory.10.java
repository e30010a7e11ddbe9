package com.cydanex.commonreader.book.builder;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import com.cydanex.commonreader.IBookReadHelp;
import com.cydanex.commonreader.INoteAndMarkHelp;
import com.cydanex.commonreader.R;
import com.cydanex.commonreader.book.model.BookNote;
import com.cydanex.commonreader.book.model.PositionInfo;
import com.cydanex.commonreader.book.model.PrisDoublePageInfo;
import com.cydanex.commonreader.book.model.PrisPageInfo;
import com.cydanex.commonreader.book.model.PrisTextChapter;
import com.cydanex.commonreader.book.model.PrisTextLine;
import com.cydanex.commonreader.book.model.PrisTextParagraph;
import com.cydanex.commonreader.book.model.PrisWordUnit;
import com.cydanex.commonreader.book.model.TurnPageProbe;
import com.cydanex.commonreader.book.util.BookUtils;
import com.cydanex.commonreader.log.NTLog;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Page factory that hit-tests touches against laid-out lines to grow or move the current note
 * selection, saves or deletes notes through noteMarkHelper, and draws loading, failure and
 * chapter-state pages. lastPageIndex picks the note mode: 0 adds currentNote as a new note, 2
 * updates it after merging, 1 only sets the remark and updates, and -1 follows invalidateAll.
 */
public class NEBookPageFactory implements IBookPageFactory {
    private IRenderPage renderPage;
    boolean animating = false;

    boolean coverMode = false;

    private float contentHeight;


    private int pageWidth;
    private int pageHeight;

    private float leftMargin;

    private Paint textPaint;
    private Paint textPaint2;
    private Paint backgroundPaint;
    private Paint backgroundPaint3;
    private Paint hyphenPaint;
    private Paint bookmarkPaint;
    private Paint linePaint;


    private Drawable background;
    private Drawable bottomHandle;

    private BaseRecycle recycler;
    private int x;
    private IBookReadHelp readHelp;
    private PrisDoublePageInfo currentDoublePage;

    private BookTOCManager tocManager;

    private float lineSpacing;
    private float paragraphSpacing;

    private int columnIndex = 0;
    private boolean probeBackward;
    private boolean endHandleDrag;
    private float letterSpacing;
    private float marginBottom;
    private float contentTop;
    private float contentBottom;
    private int noteColor2;
    private boolean useAltStyle;
    private  INoteAndMarkHelp noteMarkHelper;
    private int altTextColor;
    private boolean dirty;
    private float borderSpace;
    private int backgroundColor;
    private int pageCapacity;
    private int adDrawMode = 0;
    HashMap<String, String> anchorMap = new HashMap<String, String>();
    private BookNote currentNote;
    boolean autoHyphenate = true;
    private boolean animateEnabled = true;
    private RectF bounds;
    private List<RectF> selectionRects;
    TagBeginPosition tagBeginPosition ;

    private BookNote selectedNote;

    private int lastPageIndex = -1;
    boolean drawRightHandle = true;

    private Context context;

    private Drawable backgroundDrawable;
    private Bitmap backgroundBitmap2;

    /**
     * charIndex holds a unit's unitIndex and lineStart its unit index within the paragraph.
     */
    static class RelatedPosition {
        int charIndex;
        int lineStart;
    }

    int startIndex;
    int endIndex;

    /**
     * Stretches currentNote between the fixed anchor in tagBeginPosition and the touch point on
     * the left page. Every line whose band contains y is processed, so the last such line wins.
     * Does nothing in mode 1 or when the left page has no lines. currentNote and tagBeginPosition
     * must be non-null.
     */
    private void updateNoteRange(float x, float y) {

        if (lastPageIndex == 1) {
            return;
        }

        if (!currentDoublePage.leftPage.hasLines()) {
            return;
        }

        float offsetX = leftMargin;

        List<PrisTextLine> lines = currentDoublePage.leftPage.getLines();
        for (int i = 0; i < lines.size(); ++i) {
            PrisTextLine line = lines.get(i);
            PrisTextParagraph paragraph = line.chapter.getParagraph(line.chapterStart);
            // Lines of these paragraph kinds are never hit-tested. The same set is skipped in
            // probeTouchPage and findPrevVisibleLine.
            if (paragraph.getKind() == 10 || paragraph.getKind() == 39 || paragraph.getKind() == 41 || paragraph.getKind() == 42 || paragraph.getKind() == 44) {
                continue;
            }

            // line.bottom is used as the line height, so the hit band is [top, top + bottom).
            if (!(y >= line.top && y < (line.top + line.bottom))) {
                continue;
            }

            PrisWordUnit unit = null;
            int pos = 0;
            int index = line.paragraphIndex;
            int rawOffset = line.paragraphIndex;
            float px = offsetX + line.left;
            // Units paragraphIndex..startUnit inclusive belong to this line. For example,
            // paragraphIndex 5 and startUnit 9 walk five units. The hit is the first unit whose
            // right edge (width plus indent) passes x.
            while (pos < line.startUnit - line.paragraphIndex + 1) {
                unit = paragraph.getUnit(line.paragraphIndex + pos);
                if (x < px + unit.unitWidth + unit.unitIndent) {
                    index = line.paragraphIndex + pos;
                    break;
                }
                px = px + unit.unitWidth + unit.unitIndent;
                ++pos;
            }

            // 如果触点超出该行所有文字, 则用该行最后的文字
            if (pos == line.startUnit - line.paragraphIndex + 1) {
                index = line.startUnit;
                unit = paragraph.getUnit(index);
            }

            // A touch on a non-textual unit leaves the note unchanged for this line.
            if (!unit.computeTextual()) {
                continue;
            }

            int charIndex = unit.unitIndex;

            int pageLeftIndex = line.chapter.getIndex();
            int pageLeftParaIdx = line.chapterStart;


            // Positions compare as (chapter index, paragraph, char) tuples. Here
            // tagBeginPosition.beginOffset holds the chapter, beginLine the paragraph and
            // beginParagraph the char. This branch covers a touch at or before the anchor, and the
            // outer else covers a touch after it.
            if (pageLeftIndex <= this.tagBeginPosition.beginOffset && (pageLeftIndex != this.tagBeginPosition.beginOffset || pageLeftParaIdx <= this.tagBeginPosition.beginLine) &&
                    (pageLeftIndex != this.tagBeginPosition.beginOffset || pageLeftParaIdx != this.tagBeginPosition.beginLine || charIndex <= this.tagBeginPosition.beginParagraph)) {
                // A touch that passes both this test and the one above equals the anchor. The
                // inner check below cannot hold then, so an exact hit leaves the range fields
                // unchanged.
                if (pageLeftIndex >= this.tagBeginPosition.beginOffset && (pageLeftIndex != this.tagBeginPosition.beginOffset || pageLeftParaIdx >= this.tagBeginPosition.beginLine) &&
                        (pageLeftIndex != this.tagBeginPosition.beginOffset || pageLeftParaIdx != this.tagBeginPosition.beginLine || charIndex >= this.tagBeginPosition.beginParagraph)) {
                    if (pageLeftIndex == this.tagBeginPosition.beginOffset && pageLeftParaIdx == this.tagBeginPosition.beginLine && charIndex > this.tagBeginPosition.beginParagraph) {
                        currentNote.bookId = this.tagBeginPosition.tagName;
                        currentNote.startChapter = this.tagBeginPosition.beginOffset;
                        currentNote.startLine = this.tagBeginPosition.beginLine;
                        currentNote.startOffset = this.tagBeginPosition.beginParagraph;
                        currentNote.startRawOffset = this.tagBeginPosition.beginWord;
                        currentNote.chapterId = this.tagBeginPosition.tagName;
                        currentNote.endChapter = this.tagBeginPosition.beginOffset;
                        currentNote.endLine = this.tagBeginPosition.beginLine;
                        currentNote.endOffset = this.tagBeginPosition.beginParagraph;
                        currentNote.endRawOffset = this.tagBeginPosition.beginWord;
                    }
                } else {
                    // 触点在起始位置之前
                    currentNote.bookId = line.chapter.getTitle();
                    // The touch is before the anchor, so the touch becomes the start and the
                    // anchor the end, and start never sorts after end.
                    currentNote.startChapter = pageLeftIndex;
                    currentNote.startLine = pageLeftParaIdx;
                    currentNote.startOffset = charIndex;
                    currentNote.startRawOffset = index;
                    currentNote.chapterId = this.tagBeginPosition.tagName;
                    currentNote.endChapter = this.tagBeginPosition.beginOffset;
                    currentNote.endLine = this.tagBeginPosition.beginLine;
                    currentNote.endOffset = this.tagBeginPosition.beginParagraph;
                    currentNote.endRawOffset = this.tagBeginPosition.beginWord;
                }
            } else {
                // 触点在起始位置之后
                currentNote.bookId = this.tagBeginPosition.tagName;
                // The touch is after the anchor, so the anchor stays the start and the touch
                // becomes the end.
                currentNote.startChapter = this.tagBeginPosition.beginOffset;
                currentNote.startLine = this.tagBeginPosition.beginLine;
                currentNote.startOffset = this.tagBeginPosition.beginParagraph;
                currentNote.startRawOffset = this.tagBeginPosition.beginWord;
                currentNote.chapterId = line.chapter.getTitle();
                currentNote.endChapter = pageLeftIndex;
                currentNote.endLine = pageLeftParaIdx;
                currentNote.endOffset = charIndex;
                currentNote.endRawOffset = index;
            }

            currentNote.extraInfo = line.chapter.getParagraphText(currentNote.startLine);
            currentNote.label = currentNote.extraInfo;

        }
    }

    /**
     * Moves the start or end of currentNote while a selection handle is dragged. It also fills
     * info when the touch lies past the page text, so the caller can turn the page. With no drag
     * it only passes the truncated point to isInsidePage. Mode 1 does nothing.
     */
    public void probeTouchPage(float x, float y, TurnPageProbe info) {

        if (lastPageIndex == 1) {
            return;
        }

        if (!probeBackward && !endHandleDrag) {
            isInsidePage((float) (int) x, (float) (int) y);
            return;
        }

        // The touch point is shifted by a quarter of the handle height so it lands on the text the
        // handle marks rather than on the handle image. For example, an 80 px tall drawable moves
        // y by 20. The start handle shifts down and the end handle up.
        if (probeBackward) {
            y += background.getIntrinsicHeight() / 4.0f;
        }

        if (endHandleDrag) {
            y -= bottomHandle.getIntrinsicHeight() / 4.0f;
        }

        float offsetX = leftMargin;

        PrisPageInfo page = null;
        int pageIndex = 0;
        if (columnIndex == 0){
            page = currentDoublePage.leftPage;
        }
        else {
            pageIndex = findPageIndex(x, y);
            page = recycler.getPageAt(pageIndex);
        }

        if (page == null || !page.hasLines()) {
            return;
        }

        List<PrisTextLine> lines = page.getLines();
        final int LEN = lines.size();

        int lastIndex = 0;
        int index = 0;
        while (true) {
            if (index < LEN) {
                PrisTextLine line = lines.get(index);
                byte kind = line.chapter.getParagraph(line.chapterStart).getKind();
                if (kind == 10 || kind == 39 || kind == 41 || kind == 42 || kind == 44) {
                    ++index;
                    continue;
                }

                // Both flags set means the drag direction is still open. x0 is the left edge of
                // the note's first unit and x1 the right edge of its last unit. A touch before x0
                // on or above the first line drags the start, a touch past x1 on or below the last
                // line drags the end, and a touch inside the note is ignored. If the note has no
                // lines on this page, the end is dragged.
                if (probeBackward && endHandleDrag) {
                    List<PrisTextLine> related = page.getLinesInNote(currentNote);
                    if (related != null && related.size() > 0) {
                        PrisTextLine firstLine = related.get(0);
                        PrisTextParagraph firstPara = firstLine.chapter.getParagraph(firstLine.chapterStart);
                        PrisWordUnit unit0 = firstPara.getUnit(currentNote.startOffset);
                        float x0 = offsetX + firstLine.left;

                        for (int i0 = 0; i0 < firstLine.startUnit - firstLine.paragraphIndex + 1; ++i0) {
                            PrisWordUnit unit = firstPara.getUnit(firstLine.paragraphIndex + i0);
                            if (unit != unit0) {
                                x0 = x0 + unit.unitWidth + unit.unitIndent;
                            } else {
                                break;
                            }
                        }

                        PrisTextLine lastLine = related.get(related.size() - 1);
                        PrisTextParagraph lastPara = lastLine.chapter.getParagraph(lastLine.chapterStart);
                        PrisWordUnit unit1 = lastPara.getUnit(currentNote.endOffset);
                        float x1 = offsetX + lastLine.left;

                        for (int i1 = 0; i1 < lastLine.startUnit - lastLine.paragraphIndex + 1; ++i1) {
                            PrisWordUnit unit = lastPara.getUnit(lastLine.paragraphIndex + i1);
                            x1 = x1 + unit.unitWidth + unit.unitIndent;
                            if (unit == unit1) {
                                break;
                            }
                        }

                        if (y < firstLine.top || (y < firstLine.top + firstLine.bottom && x <= x0)) {
                            endHandleDrag = false;
                        } else if (y > lastLine.top + lastLine.bottom || (y > lastLine.top && x >= x1)) {
                            probeBackward = false;
                        } else {
                            return;
                        }
                    } else {
                        probeBackward = false;
                    }
                }

                // For the start handle, stop at the first line whose band reaches below y, or at
                // the last line. In column mode other than 0, the line must also start below
                // paragraphSpacing.
                if (!endHandleDrag) {
                    if (probeBackward) {
                        boolean stopCondition = columnIndex == 0 ? true : line.top > paragraphSpacing;
                        if (y < line.top + line.bottom && stopCondition || index == LEN - 1) {
                            break;
                        }
                    }
                    ++index;
                    continue;
                }

                // For the end handle, keep advancing while y is below the line top. Once y is
                // above a line, the previous visible line is used. If the first line is reached
                // with none before it, a page turn is probed and the method returns with index -1.
                boolean stopCondition = columnIndex == 0 ? true : line.top + line.bottom < contentHeight + paragraphSpacing;
                if (y > line.top && stopCondition) {
                    if (index == LEN - 1) {
                        break;
                    }
                    lastIndex = index;
                    ++index;
                    continue;
                }

                // 寻找上一行
                lastIndex = findPrevVisibleLine(lines, index - 1);
                if (lastIndex == -1 && index == 0) {
                    probeTurn(x, y, info, page, pageIndex);
                    index = lastIndex;
                    break;
                }
            }
            index = lastIndex;
            break;
        }

        if (index < 0) {
            return;
        }

        PrisTextLine line = lines.get(index);
        PrisTextParagraph paragraph = line.chapter.getParagraph(line.chapterStart);

        {
            PrisWordUnit unit = null;
            int pos = 0;
            int cursor = line.paragraphIndex;
            int rawOffset = line.paragraphIndex;
            float px = offsetX + line.left;
            while (pos < line.startUnit - line.paragraphIndex + 1) {
                unit = paragraph.getUnit(line.paragraphIndex + pos);
                if (x < px + unit.unitWidth + unit.unitIndent) {
                    cursor = line.paragraphIndex + pos;
                    break;
                }
                px = px + unit.unitWidth + unit.unitIndent;
                ++pos;
            }

            // 如果触点超出该行所有文字, 则用该行最后的文字
            if (pos == line.startUnit - line.paragraphIndex + 1) {
                cursor = line.startUnit;
                unit = paragraph.getUnit(cursor);
            }

            if (!unit.computeTextual()) {
                return;
            }

            int charIndex = unit.unitIndex;

            int pageRightIndex = line.chapter.getIndex();
            int pageRightParaIndex = line.chapterStart;

            // A new start is accepted only if it does not pass the current end, and a new end only
            // if it does not precede the start, so the range never inverts.
            if (probeBackward) {
                if (pageRightIndex < currentNote.endChapter || (pageRightIndex == currentNote.endChapter && pageRightParaIndex < currentNote.endLine) ||
                        (pageRightIndex == currentNote.endChapter && pageRightParaIndex == currentNote.endLine
                                 && charIndex <= currentNote.endOffset)) {
                    currentNote.bookId = line.chapter.getTitle();
                    currentNote.startChapter = pageRightIndex;
                    currentNote.startLine = pageRightParaIndex;
                    currentNote.startOffset = charIndex;
                    currentNote.startRawOffset = cursor;
                }

            } else if (endHandleDrag) {

                if (pageRightIndex > currentNote.startChapter || (pageRightIndex == currentNote.startChapter && pageRightParaIndex > currentNote.startLine) ||
                        (pageRightIndex == currentNote.startChapter && pageRightParaIndex == currentNote.startLine
                                && charIndex >= currentNote.startOffset)) {
                    currentNote.chapterId = line.chapter.getTitle();
                    currentNote.endChapter = pageRightIndex;
                    currentNote.endLine = pageRightParaIndex;
                    currentNote.endOffset = charIndex;
                    currentNote.endRawOffset = cursor;
                }

            }

            // extraInfo takes the start paragraph's text and label the end paragraph's text.
            currentNote.extraInfo = line.chapter.getParagraphText(currentNote.startLine);
            currentNote.label = line.chapter.getParagraphText(currentNote.endLine);
        }

        // In column mode 0, a turn back is requested when the touch is above the first line that
        // has units and left of its text, unless the page starts at the origin. A turn forward is
        // requested when the touch is below the last such line and past its right end, unless the
        // page ends the chapter. line.right is used as a width added to line.left.
        if (columnIndex == 0) {
            PrisTextLine startLine = null;
            int startOffset = 0;
            if (probeBackward || endHandleDrag) {
                for (int i = 0; i < LEN; ++i) {
                    PrisTextLine candidate = lines.get(i);
                    PrisTextParagraph startPara = candidate.chapter.getParagraph(candidate.chapterStart);
                    startOffset = startPara.getUnitTotal();
                    if (startOffset > 0) {
                        startLine = candidate;
                        break;
                    }
                }
            }

            if (startLine != null && !currentDoublePage.leftPage.startsAtOrigin() && y < startLine.top + startLine.bottom
                    && x < offsetX + startLine.left) {
                info.needTurn = true;
                info.nextPage = false;
            }

            if (probeBackward || endHandleDrag) {
                PrisTextLine endLine = null;
                int endOffset = 0;
                for (int i = LEN - 1; i >= 0; --i) {
                    PrisTextLine candidate = lines.get(i);
                    PrisTextParagraph endPara = candidate.chapter.getParagraph(candidate.chapterStart);
                    endOffset = endPara.getUnitTotal();
                    if (endOffset > 0) {
                        endLine = candidate;
                        break;
                    }
                }

                if (endLine != null && !currentDoublePage.leftPage.endsAtChapterEnd() && y > endLine.top && x > offsetX + endLine.left + endLine.right) {
                    info.needTurn = true;
                    info.nextPage = true;
                }
            }

        } else {
            probeTurn(x, y, info, page, pageIndex);
        }
    }

    /**
     * Returns the nearest index at or before index whose line styleKind is outside the skipped
     * set, or -1 when there is none.
     */
    private int findPrevVisibleLine(List<PrisTextLine> lines, int index) {
        while (index >= 0) {
            PrisTextLine line = lines.get(index);
            byte styleKind = line.styleKind;
            if (styleKind != 10 && styleKind != 39 && styleKind != 41 && styleKind != 42 && styleKind != 44) {
                break;
            }
            --index;
        }

        return index;
    }


    /**
     * dx and dy are ignored. In modes 0 and 2 the selected text is rebuilt from the current range.
     */
    @Override
    public void scrollBy(float dx, float dy) {
        if (lastPageIndex == 0 || lastPageIndex == 2) {
            if (currentNote != null) {
                currentNote.text = getNoteContent(currentNote);
            }
        }
    }

    /**
     * Finds the chapter by matching each cached page's first chapter title against note.bookId,
     * which holds the start chapter title. All paragraphs are read from that one chapter. A
     * chapter not in the cache, or any exception, yields an empty string.
     */
    public String getNoteContent(BookNote note) {
        try {
            StringBuilder noteText = new StringBuilder();
            PrisTextChapter chapter = null;
            for (PrisPageInfo page : recycler.pages) {
                if (page.getFirstChapter().getTitle().equals(note.bookId)) {
                    chapter = page.getFirstChapter();
                    break;
                }
            }

            if (chapter == null) {
                return "";
            }

            if (note.startLine == note.endLine) {
                PrisTextParagraph p1 = chapter.getParagraph(note.startLine);
                String ts = p1.getTextRange(note.startRawOffset, note.endRawOffset);
                noteText.append(ts);
            } else {
                // The first paragraph runs from startRawOffset to its last unit, middle paragraphs
                // are taken whole, and the last runs from unit 0 to endRawOffset. A newline
                // follows each non-final paragraph unless it already ends with one.
                for (int i = note.startLine; i <= note.endLine; i++) {
                    PrisTextParagraph p = chapter.getParagraph(i);
                    if (i == note.startLine) {
                        String ts = p.getTextRange(note.startRawOffset, p.getUnitTotal() - 1);
                        noteText.append(ts);
                        // If the first range appended nothing, charAt throws and the catch returns
                        // an empty string.
                        if (noteText.charAt(noteText.length() - 1) != '\n')
                            noteText.append('\n');
                    } else if (i == note.endLine) {
                        String ts = p.getTextRange(0, note.endRawOffset);
                        noteText.append(ts);
                    } else {
                        String ts = p.getPlainText();
                        noteText.append(ts);
                        if (noteText.charAt(noteText.length() - 1) != '\n')
                            noteText.append('\n');
                    }
                }
            }

            return noteText.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Clears the selection state. Zero bounds make both handle drawables draw at no size.
     * selectionRects, background and bottomHandle must already exist.
     */
    @Override
    public void invalidateAll() {
        currentNote = null;
        lastPageIndex = -1;
        tagBeginPosition = null;
        adDrawMode =0 ;
        selectionRects.clear();
        background.setBounds(0,0,0,0);
        bottomHandle.setBounds(0,0,0,0);
        autoHyphenate = true;
        drawRightHandle = true;
    }

    @Override
    public BookNote getCurrentNote() {
        return currentNote;
    }

    @Override
    public PositionInfo getPosition() {
        return new PositionInfo(buildCurrentNote());
    }

    /**
     * Builds a zero-length note of type 1 at the first line of the left page, with start and end
     * fields equal.
     */
    private BookNote buildCurrentNote() {
        BookNote note = new BookNote();
        note.type = 1;
        note.bookId = currentDoublePage.getChapterName();
        note.startChapter = currentDoublePage.leftPage.getFirstChapter().getIndex();
        note.startLine = currentDoublePage.leftPage.getFirstLine().chapterStart;
        note.startOffset = currentDoublePage.leftPage.getFirstLine().paragraphIndex;
        
        note.chapterId = note.bookId;
        note.endChapter = note.startChapter;
        note.endLine = note.startLine;
        note.endOffset = note.startOffset;
        note.extraInfo = currentDoublePage.leftPage.getFirstChapter().getParagraphText(note.startLine);
        note.label = note.extraInfo;

        return note;
    }

    /**
     * Persists currentNote according to lastPageIndex. Exceptions are logged and dropped, so steps
     * done before a failure stay applied.
     */
    @Override
    public void loadChapter(String remark) {
        try {
            if(currentNote!=null){

                if (lastPageIndex == 1 || lastPageIndex == 0) {
                    currentNote.remark = remark;
                }
                
                if (lastPageIndex == 2) {
                    List<BookNote> allNotes = new ArrayList<>();
                    PrisTextChapter chapter = currentDoublePage.leftPage.lines.getFirst().chapter;
                    // Each other note found for this range is merged into currentNote and removed
                    // from the chapter and the helper, so only the merged note remains. The text
                    // is rebuilt after every merge because the range may have grown.
                    List<BookNote> notes = chapter.findNotes(currentNote);

                    if (notes != null) {
                        for (BookNote otherNote : notes) {
                            if (otherNote != currentNote) {
                                BookNote.mergeNotes(currentNote, otherNote);
                                currentNote.text = getNoteContent(currentNote);
                                chapter.removeNote(otherNote);
                                allNotes.add(otherNote);
                            }
                        }
                    }

                    // percent is the note's vertical offset on the left page divided by the total
                    // height from tocManager.
                    currentNote.percent = currentDoublePage.leftPage.getNoteOffsetY(currentNote) / tocManager.getTotalHeight();
                    if (noteMarkHelper != null) {
                        noteMarkHelper.deleteNotes(allNotes);
                        noteMarkHelper.updateNote(currentNote);
                    }
                } else if (lastPageIndex == 1) {

                    if(this.noteMarkHelper!=null){
                        this.noteMarkHelper.updateNote(currentNote);
                    }
                } else if (lastPageIndex == 0) {
                    List<BookNote> allNotes = new ArrayList<>();
                    // 把交叉的笔记去掉
                    PrisTextChapter chapter = currentDoublePage.leftPage.lines.getFirst().chapter;
                    // In this mode selectedNote, not currentNote, is the one kept out of the
                    // merge.
                    List<BookNote> notes = chapter.findNotes(currentNote);

                    if (notes != null) {
                        for (BookNote otherNote : notes) {
                            if (otherNote != selectedNote) {
                                BookNote.mergeNotes(currentNote, otherNote);
                                currentNote.text = getNoteContent(currentNote);
                                chapter.removeNote(otherNote);
                                allNotes.add(otherNote);
                            }
                        }
                    }


                    currentNote.percent = currentDoublePage.leftPage.getNoteOffsetY(currentNote) / tocManager.getTotalHeight();
                    // The merged notes are deleted from the helper before the new note is added.
                    currentDoublePage.leftPage.addNote(currentNote);
                    if (noteMarkHelper != null) {
                        //该章节内批量删除笔记
                          noteMarkHelper.deleteNotes(allNotes);
                        noteMarkHelper.addNote(currentNote);
                    }
                }}
        }catch (Exception e){
           e.printStackTrace();
        }

    }

    /**
     * Removes currentNote from the left page and from the helper. The currentNote field itself is
     * kept.
     */
    @Override
    public void invalidatePage() {
        if (currentNote != null) {
            currentDoublePage.leftPage.removeNote(currentNote);
            if (noteMarkHelper != null) {
                noteMarkHelper.deleteNote(currentNote);
            }
        }
    }

    /**
     * Copies into page the first page of chapter that holds a line of paragraph chapterStart whose
     * unit range contains paragraphIndex. page is overwritten in place. Returns false and leaves
     * page unchanged when nothing matches.
     */
    private boolean findPageOfLine(PrisTextChapter chapter, PrisPageInfo page, int chapterStart, int paragraphIndex, float offsetY) {
        List<PrisPageInfo> pages = chapter.getPages();

        boolean found = false;

        for (int i = 0; i < pages.size(); ++i) {
            PrisPageInfo p1 = pages.get(i);
            List<PrisTextLine> lines2 = p1.getLines();
            for (int j = 0; j < lines2.size(); ++j) {
                PrisTextLine line = lines2.get(j);
                if (line.chapterStart == chapterStart && paragraphIndex >= line.paragraphIndex && paragraphIndex <= line.startUnit) {
                    page.copyFrom(p1);
                    found = true;
                    break;
                }
            }

            if (found) {
                break;
            }
        }

        return found;
    }


    @Override
    public void setRightMargin(int color) {
        altTextColor = color;
    }

    @Override
    public void setBold(boolean boldText) {
        useAltStyle = boldText;
    }

    @Override
    public void setUnderline(boolean gotoChapterStart) {
        dirty = gotoChapterStart;
    }

    @Override
    public void setLeftMargin(float textLeft) {
        borderSpace = textLeft;
    }

    @Override
    public void setFrameRate(int color) {
        backgroundColor = color;
        // textPaint2 may still be null, and then only the field is set.
        if (textPaint2 != null) {
            textPaint2.setColor(backgroundColor);
        }
    }

    @Override
    public void setPageSpeed(int color) {
        noteColor2 = color;
        // Unlike setFrameRate, this requires linePaint to exist already.
        linePaint.setColor(noteColor2);
    }

    @Override
    public void setPageRect(float footerExtend, float marginBottom1, float textTop, float textBottom) {
        letterSpacing = footerExtend;
        marginBottom = marginBottom1;
        contentTop = textTop;
        contentBottom = textBottom;
    }

    @Override
    public void setColorIndex(int color) {
        pageCapacity = color;
        // backgroundPaint3 must exist before this is called.
        backgroundPaint3.setColor(pageCapacity);
    }

    @Override
    public void setHeight(float textMaxHeight) {
        lineSpacing = textMaxHeight;
    }

    /**
     * Walks back from changeLineIndex through lines with the same chapter index and paragraph, and
     * returns the first unit of the earliest one. The walk stops at the first line of another
     * paragraph, so only contiguous lines count. The unit at changeLineIndex must exist.
     */
    private RelatedPosition findRelatedStart(List<PrisTextLine> lines, int changeLineIndex,
                                             int index, int chapterIndex, int chapterStart) {
        PrisTextLine line = lines.get(changeLineIndex);
        PrisTextParagraph paragraph = line.chapter.getParagraph(line.chapterStart);
        PrisWordUnit unit = paragraph.getUnit(line.paragraphIndex);

        RelatedPosition position = new RelatedPosition();
        position.charIndex = unit.unitIndex;
        position.lineStart = line.paragraphIndex;


            for (int i = changeLineIndex - 1; i >= 0; --i) {
                PrisTextLine line2 = lines.get(i);
                if (line2.chapter.getIndex() != chapterIndex || line2.chapterStart != chapterStart) {
                    break;
                }

                PrisTextParagraph paragraph2 = line2.chapter.getParagraph(line2.chapterStart);
                PrisWordUnit unit2 = paragraph2.getUnit(line2.paragraphIndex);
                if (unit2 != null) {
                    position.charIndex = unit2.unitIndex;
                    position.lineStart = line2.paragraphIndex;
                }
            }


        return position;
    }

    /**
     * Mirror of findRelatedStart. It walks forward and returns the last unit of the latest
     * contiguous line of the same paragraph.
     */
    private RelatedPosition findRelatedEnd(List<PrisTextLine> lines, int changeLineIndex, int index, int chapterIndex, int chapterStart) {
        PrisTextLine line = lines.get(changeLineIndex);
        PrisTextParagraph paragraph = line.chapter.getParagraph(line.chapterStart);
        PrisWordUnit unit = paragraph.getUnit(line.startUnit);
        RelatedPosition position = new RelatedPosition();
        position.charIndex = unit.unitIndex;
        position.lineStart = line.startUnit;
        int LEN = lines.size();

            for (int i = changeLineIndex + 1; i < LEN; ++i) {
                PrisTextLine line2 = lines.get(i);
                if (line2.chapter.getIndex() != chapterIndex || line2.chapterStart != chapterStart) {
                    break;
                }

                PrisTextParagraph paragraph2 = line2.chapter.getParagraph(line2.chapterStart);
                PrisWordUnit unit2 = paragraph2.getUnit(line2.startUnit);
                if (unit2 != null) {
                    position.charIndex = unit2.unitIndex;
                    position.lineStart = line2.startUnit;
                }
            }


        return position;
    }

    @Override
    public void setThreshold(int compensationType) {
        adDrawMode = compensationType;
    }



    /**
     * Returns the value stored by setThreshold. invalidateAll resets it to 0.
     */
    @Override
    public int getBatteryLevel() {
        return adDrawMode;
    }

    @Override
    public int getLastPageIndex() {
        return lastPageIndex;
    }

    /**
     * Draws a loading tip, a failure layout or the chapter state page, depending on
     * chapter.getState(). The chapter comes from the page's first line, so a page without lines
     * ends in the catch. Returns the background renderer's height capped at pageHeight, or
     * pageHeight when no background is drawn.
     */
    private float drawSpecialPage(Canvas canvas, PrisPageInfo page, int index,
                                  boolean gotoChapterStart, int marginTop, boolean drawBackground) {

        float offsetY = pageHeight;
        try {
            PrisTextChapter chapter = page.getLines().get(0).chapter;
            if (TextUtils.isEmpty(chapter.getParagraph(0).getPlainText())) {
                getChapterName(chapter);
            }

            switch (chapter.getState()) {
                case -1003:
                    drawLoadingTip(context, canvas, pageWidth, pageHeight, page.getStartLine());
                    break;

                case -1001:
                    drawLoadFailed(context, canvas, pageWidth, pageHeight, page.getStartLine());
                    if (gotoChapterStart) {
                        // marginTop is passed to restoreToCount, so it must be a save count taken
                        // by the caller.
                        if (marginTop > 0) {
                            canvas.restoreToCount(marginTop);
                        }

                        boolean f = animateEnabled;
                        setAnimateEnabled(false);

                        setAnimateEnabled(f);
                    }
                    break;

                default:
                    if (drawBackground) {
                        offsetY = renderPage.drawBackground(canvas, page);
                    }

                    if (readHelp.isNightMode()) {

                        int offsetCount = 0;
                        // In vertical mode the text is shifted by the page start line so it lands
                        // on the scrolled page. The save is restored only when one was made,
                        // because offsetCount stays 0 otherwise.
                        if (isVerticalMode()) {
                            offsetCount = canvas.save();

                            canvas.translate(0, page.getStartLine());
                        }
                        readHelp.drawText(canvas, pageWidth, pageHeight, chapter.getTitle(), chapter.getState());


                        if (offsetCount > 0) {
                            canvas.restoreToCount(offsetCount);
                        }

                    }

                    if (readHelp.computeWidth(chapter.getState()) != -1) {
                        if (gotoChapterStart) {
                            if (marginTop > 0) {
                                canvas.restoreToCount(marginTop);
                            }

                            boolean f = animateEnabled;
                            setAnimateEnabled(false);

                            setAnimateEnabled(f);
                        }
                    }

                    break;
            }
        } catch (Exception ex) {
            NTLog.error("NEBookPageFactory", "drawSpecialPage err = "+ex.getMessage());
        }

        if (offsetY > pageHeight) {
            offsetY = pageHeight;
        }

        return offsetY;
    }



    private void drawLoadFailed(Context context, Canvas canvas, int width, int height, int offsetY){
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        RelativeLayout layout = (RelativeLayout) layoutInflater.inflate(R.layout.reader_sdk_load_failed_retry,null);
        layout.setBackgroundColor(context.getResources().getColor(R.color.reader_sdk_translucent));
        // measure(0,0) passes UNSPECIFIED for both sides, so the layout takes its natural size.
        layout.measure(0,0);
        layout.layout(0, 0, layout.getMeasuredWidth(), layout.getMeasuredHeight());
        int top = BookUtils.dip2px(context, 164.0F) + offsetY;
        // Centres the layout horizontally; for example, width 1080 and measured width 600 give
        // left 240. The top sits 164 dp below offsetY.
        int left = (width - layout.getMeasuredWidth()) / 2;

        canvas.save();
        canvas.translate(left, top);//位移
        layout.draw(canvas);
        canvas.restore();

    }

    private void drawLoadingTip(Context context, Canvas canvas, int width, int height, int offsetY){
        Resources resources = context.getResources();
        String tip = resources.getString(R.string.reader_sdk_book_loading);
        float size = resources.getDimension(R.dimen.reader_sdk_book_special_page_blank_tip_word_size);
        int color = context.getResources().getColor(R.color.reader_sdk_book_special_page_blank_tip_word_color);

        Paint paint = new Paint();
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(size);
        paint.setColor(color);
        // The baseline is at half the height, shifted by the page start line. height/2 is integer
        // division.
        canvas.drawText(tip,width/2.0F,height/2 + offsetY,paint);
    }

    private PrisTextChapter createChapter(int state, String name, int index) {
        return buildChapter(state, (byte) 31, (byte) 0, name, index);
    }

    /**
     * Returns null when state is 0. Otherwise it returns a chapter holding a single paragraph of
     * the given kind and alignment.
     */
    private PrisTextChapter buildChapter(int state, byte kind, byte align, String content, int chapterIndex) {
        PrisTextChapter chapter = null;
        if (state != 0) {
            chapter = new PrisTextChapter();
            chapter.setState(state);
            chapter.setName(content);
            chapter.setIndex(chapterIndex);
            PrisTextParagraph paragraph = createParagraph(chapter, kind, align);
            appendLine(chapter, appendLine(chapter,paragraph));
        }

        return chapter;
    }

    private PrisTextParagraph createParagraph(PrisTextChapter chapter, byte kind, byte align) {
        PrisTextParagraph paragraph = new PrisTextParagraph();
        paragraph.setKind(kind);
        paragraph.setAlign(align);
        chapter.addParagraph(paragraph);
        return paragraph;
    }


}
