package com.cydanex.commonreader.book.builder;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import com.cydanex.commonreader.book.formats.html.CssStyle;
import com.cydanex.commonreader.book.model.BookNote;
import com.cydanex.commonreader.book.model.PrisDoublePageInfo;
import com.cydanex.commonreader.book.model.PrisPageInfo;
import com.cydanex.commonreader.book.model.PrisTextLine;
import com.cydanex.commonreader.book.model.PrisTextParagraph;
import com.cydanex.commonreader.book.model.PrisWordUnit;
import com.cydanex.commonreader.book.model.TurnPageProbe;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Hit-tests touches and draws paragraph decorations for reader pages. The touch methods share
 * selection state (selectionRects, the handles, currentNote, notePoint, lastPageIndex), so the
 * order they are called in matters.
 */
public class NEBookPageFactory implements IBookPageFactory {

	private float defaultSpacing;

	private float contentTop;

	private float contentBottom;

	private float touchX;

	private float touchY;

	private float centerOffset;

	private boolean probeBackward;

	private boolean endHandleDrag;

	private boolean useAltStyle;

	private float hyphenWidth;

	private BookNote selectedNote;

	private BookNotePoint notePoint;

	int endIndex;

	TagBeginPosition tagBeginPosition;

	private Paint notePaint;

	private boolean animating = false;

	private int lastPageIndex = -1;

	private int adDrawMode = 0;

	boolean autoHyphenate = true;

	boolean showEndHandle = true;

	boolean animPageOnly = false;

	boolean coverMode = false;

	private int columnIndex = 0;

	HashMap<String, String> anchorMap = new HashMap<>();

	private Context context;

	private Paint textPaint;

	private int pageWidth;

	private int pageHeight;

	private float leftMargin;

	private float paragraphSpacing;

	private Paint titlePaint;

	private Paint backgroundPaint;

	private BookNote currentNote;

	private Paint headerPaint;

	private Paint linePaint;

	private Paint borderPaint;

	private Paint bookmarkPaint;

	private Paint selectionPaint;

	private Drawable background;

	private Drawable bottomHandle;

	private List<RectF> selectionRects;

	private Drawable backgroundDrawable;

	private PrisDoublePageInfo doublePageInfo;

	private BaseRecycle recycler;

	/**
	 * Anchor of the word where a new note began; canStartNote compares later touches against it.
	 * getPageAt stores the paragraph index in endOffset.
	 */
	static class BookNotePoint {
		int chapterIndex;

		int endOffset;

		// 字符序号
		int charOffset;
	}

	/**
	 * Snapshot of currentNote's start, taken when a drag begins in cover mode. probeTurnPage
	 * stores the chapter index in beginOffset, the paragraph index in beginLine, the char offset
	 * in beginParagraph and the word index in beginWord.
	 */
	static class TagBeginPosition {
		String tagName;
		int beginOffset;
		int beginLine;
		int beginParagraph;
		int beginWord;
	}

	static class RelatedPosition {
		int charIndex;
		int lineStart;
	}

	/**
	 * Draws paragraph borders for one column's lines. Left and right borders are drawn once per
	 * run of consecutive lines from the same paragraph, so a bordered paragraph gets one
	 * continuous bar rather than one per line.
	 */
	private void drawLineDecorations(Canvas canvas, List<PrisTextLine> lines,
			int columnIdx, float contentW, float contentH) {
		float base_x = 0;
		PrisTextParagraph leftBorderParagraph = null;
		PrisTextLine leftBorderFirstLine = null, leftBorderLastLine = null;
		PrisTextParagraph rightBorderParagraph = null;
		PrisTextLine rightBorderFirstLine = null, rightBorderLastLine = null;
		// Column origin. Example: pageWidth 1080 and centerOffset 20 put the right column at 560;
		// any other columnIdx leaves it at 0.
		switch (columnIdx) {
		case 0: // one column
			base_x = leftMargin;
			break;
		case 1: // left column
			base_x = leftMargin;
			break;
		case 2: // right column
			base_x = pageWidth / 2f + centerOffset;
			break;
		}
		for (int i = 0; i < lines.size(); i++) {
			PrisTextLine line = lines.get(i);
			PrisTextParagraph para = line.chapter.getParagraph(line.paragraphIndex);
			CssStyle style = para.getStyle(useAltStyle);
			switch (para.getType()) {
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
				// This continue moves on to the next line, so a zero-height line neither draws nor
				// extends or closes a side-border run.
				if (line.height <= 0)
					continue;
				float leftMargin = 0;
				float rightMargin = 0;
				if (style.hasMarginLeft()) {
					leftMargin = style.getMarginLeft();
				}
				if (style.hasMarginRight()) {
					rightMargin = style.getMarginRight();
				}

				// Top border only on a paragraph's first line, placed above its padding and
				// margin; bottom border only on its last line, below them.
				if (line.isFirstLine && style.hasBorderTop()) {
					float left = base_x + leftMargin;
					float top = line.y - line.paddingTop - line.marginTop - line.borderTopHeight;
					float bottom = line.borderTopHeight;
					borderPaint.setColor(style.getBorderTopColor());
					RectF rect = new RectF(left, top, left + contentW - leftMargin
							- rightMargin, top + bottom);
					int borderStyle = style.getBorderTopWidth();
					drawBorder(canvas, borderPaint, rect, 0, borderStyle);
					borderPaint.reset();
				}
				if (line.isLastLine && style.hasBorderBottom()) {
					float left = base_x + leftMargin;
					float top = line.y + line.height + line.paddingBottom + line.marginBottom;
					float bottom = line.borderBottomHeight;
					borderPaint.setColor(style.getBorderBottomColor());
					RectF rect = new RectF(left, top, left
							+ contentW - leftMargin - rightMargin, top
							+ bottom);
					int borderStyle = style.getBorderBottomWidth();
					drawBorder(canvas, borderPaint, rect, 0, borderStyle);
					borderPaint.reset();
				}
				// A run closes when a line from another paragraph arrives, and that paragraph may
				// open a new run at once.
				if (leftBorderParagraph == null) {
					if (style.hasBorderLeft()) {
						leftBorderLastLine = line;
						leftBorderFirstLine = line;
						leftBorderParagraph = para;
					}
				} else if (para == leftBorderParagraph) {
					leftBorderLastLine = line;
				} else {
					drawUnderline(leftBorderParagraph, leftBorderFirstLine, leftBorderLastLine, canvas, borderPaint, base_x);
					borderPaint.reset();
					leftBorderParagraph = null;
					leftBorderFirstLine = null;
					leftBorderLastLine = null;
					if (style.hasBorderLeft()) {
						leftBorderLastLine = line;
						leftBorderFirstLine = line;
						leftBorderParagraph = para;
					}
				}
				if (rightBorderParagraph == null) {
					if (style.hasBorderRight()) {
						rightBorderLastLine = line;
						rightBorderFirstLine = line;
						rightBorderParagraph = para;
					}
				} else if (para == rightBorderParagraph) {
					rightBorderLastLine = line;
				} else {
					drawSideLine(rightBorderParagraph, rightBorderFirstLine, rightBorderLastLine, canvas, borderPaint, base_x, contentW);
					borderPaint.reset();
					rightBorderParagraph = null;
					rightBorderFirstLine = null;
					rightBorderLastLine = null;
					if (style.hasBorderRight()) {
						rightBorderLastLine = line;
						rightBorderFirstLine = line;
						rightBorderParagraph = para;
					}
				}
				break;
			// Type 39 lines get top and bottom borders on every line, sized to the line's own
			// width rather than the column.
			case 39:
				if (line.height <= 0)
					continue;
				if (style.hasBorderTop()) {
					float left = line.x + contentH;
					float top = line.y - line.paddingTop - line.marginTop - line.borderTopHeight;
					float right = line.width;
					float bottom = line.borderTopHeight;
					borderPaint.setColor(style.getBorderTopColor());
					RectF rect = new RectF(left, top, left + right, top + bottom);
					int borderStyle = style.getBorderTopWidth();
					drawBorder(canvas, borderPaint, rect, 0, borderStyle);
					borderPaint.reset();
				}
				if (style.hasBorderBottom()) {
					float left = line.x + contentH;
					float top = line.y + line.height + line.paddingBottom + line.marginBottom;
					float right = line.width;
					float bottom = line.borderBottomHeight;
					borderPaint.setColor(style.getBorderBottomColor());
					RectF rect = new RectF(left, top, left + right, top + bottom);
					int borderStyle = style.getBorderBottomWidth();
					drawBorder(canvas, borderPaint, rect, 0, borderStyle);
					borderPaint.reset();
				}
				break;
			}
		}
		// Close runs still open after the last line, or the page's final bordered paragraph would
		// get no side bars.
		if (leftBorderParagraph != null) {
			drawUnderline(leftBorderParagraph, leftBorderFirstLine, leftBorderLastLine, canvas, borderPaint, base_x);
			borderPaint.reset();
		}
		if (rightBorderParagraph != null) {
			drawSideLine(rightBorderParagraph, rightBorderFirstLine, rightBorderLastLine, canvas, borderPaint, base_x, contentW);
			borderPaint.reset();
		}
	}

	/**
	 * Draws a paragraph's left border as one vertical bar from firstLine to lastLine. It covers
	 * the border, margin and padding area only where the run holds the paragraph's real first or
	 * last line; across a page break it stops at the line edge.
	 */
	private void drawUnderline(PrisTextParagraph paragraph, PrisTextLine firstLine,
			PrisTextLine lastLine, Canvas canvas, Paint paint, float base_x) {
		CssStyle style = paragraph.getStyle(useAltStyle);
		float left = base_x
				+ (style.hasMarginLeft() ? style.getMarginLeft() : 0);
		float top = (firstLine.isFirstLine) ? (firstLine.y - firstLine.paddingTop - firstLine.marginTop - firstLine.borderTopHeight)
				: firstLine.y;
		float right = paragraph.getStyle(useAltStyle).getBorderLeftWidth();
		float bottom = (lastLine.isLastLine) ? (lastLine.y + lastLine.height + lastLine.paddingBottom
				+ lastLine.marginBottom + lastLine.borderBottomHeight) : lastLine.y + lastLine.height;
		paint.setColor(paragraph.getStyle(useAltStyle).getBorderLeftColor());
		RectF rect = new RectF(left, top, left + right, bottom);
		drawBorder(canvas, paint, rect, 1, paragraph.getStyle(useAltStyle)
				.getBorderLeftStyle());
	}

	/**
	 * Mirror of drawUnderline for the right border: the bar's right edge sits at base_x + c minus
	 * the right margin, and its width extends inward from there.
	 */
	private void drawSideLine(PrisTextParagraph paragraph, PrisTextLine firstLine,
			PrisTextLine lastLine, Canvas canvas, Paint paint, float base_x, float c) {
		CssStyle style = paragraph.getStyle(useAltStyle);
		float right = paragraph.getStyle(useAltStyle).getBorderRightWidth();
		float left = base_x
				+ c
				- (style.hasMarginRight() ? style.getMarginRight()
						: 0) - right;
		float top = (firstLine.isFirstLine) ? (firstLine.y - firstLine.paddingTop - firstLine.marginTop - firstLine.borderTopHeight)
				: firstLine.y;
		float bottom = (lastLine.isLastLine) ? (lastLine.y + lastLine.height + lastLine.paddingBottom
				+ lastLine.marginBottom + lastLine.borderBottomHeight) : lastLine.y + lastLine.height;
		paint.setColor(paragraph.getStyle(useAltStyle).getBorderRightColor());
		RectF rect = new RectF(left, top, left + right, bottom);
		drawBorder(canvas, paint, rect, 1, paragraph.getStyle(useAltStyle)
				.getBorderRightStyle());
	}

	/**
	 * ll picks the edge: 0 draws along a horizontal edge, 1 along a vertical one. tt picks the
	 * style; values other than 16, 8 and 32 draw nothing. The paint is left modified, so callers
	 * reset it afterwards.
	 */
	private void drawBorder(Canvas canvas, Paint paint, RectF rectF, int ll,
			int tt) {
		switch (tt) {
		case 16: // solid
			canvas.drawRect(rectF, paint);
			break;
		case 8: // dashed
			paint.setStyle(Paint.Style.STROKE);
			// Pattern of 10 on and 5 off, started 1 pixel into the pattern; the stroke width
			// equals the border thickness.
			paint.setPathEffect(new DashPathEffect(new float[] {10, 5, 10, 5}, 1));
			if (ll == 0) {
				paint.setStrokeWidth(rectF.bottom - rectF.top);
				canvas.drawLine(rectF.left, rectF.top, rectF.right, rectF.top, paint);
			} else if (ll == 1) {
				paint.setStrokeWidth(rectF.right - rectF.left);
				canvas.drawLine(rectF.left, rectF.top, rectF.left, rectF.bottom, paint);
			}

			break;
		case 32: // two bars, each a third of the border thickness
			if (ll == 0) {
				// Example: a 9-pixel border gives two 3-pixel bars with a 3-pixel gap between
				// them.
				float tttemp = (rectF.bottom - rectF.top)/3;
				canvas.drawRect(rectF.left, rectF.top,
						rectF.right, rectF.top + tttemp, paint);
				canvas.drawRect(rectF.left, rectF.bottom - tttemp,
						rectF.right, rectF.bottom, paint);
			} else if (ll == 1) {
				float ttttemp = (rectF.right - rectF.left)/3;
				canvas.drawRect(rectF.left, rectF.top,
						rectF.left + ttttemp, rectF.bottom, paint);
				canvas.drawRect(rectF.right - ttttemp, rectF.top,
						rectF.right, rectF.bottom, paint);
			}

			break;
		default:
			break;
		}
	}

	/**
	 * True when the touch hits the start handle, the end handle or a selected rectangle, and
	 * records which one: the start handle sets probeBackward, the end handle sets endHandleDrag, a
	 * rectangle clears both. Expects selectionRects to be non-null.
	 */
	@Override
    public boolean isTouchOnSelection(float x, float y) {


		if (selectionRects.size() > 0) {
			Rect rect = new Rect();
			if (autoHyphenate) {
				rect.set(background.getBounds().left,
						background.getBounds().top,
						background.getBounds().right,
						background.getBounds().bottom);
				int width = rect.width();
				int height = rect.height();
				// The hit zone grows mostly away from the text: four widths left, half a width
				// right, one height up. Example: a 40x40 handle at (100,200)-(140,240) accepts
				// (-60,160)-(160,240).
				rect.left -= width * 4;
				rect.right += width / 2;
				rect.top -= height;
				if (rect.contains((int) x, (int) y)) {
					probeBackward = true;
					endHandleDrag = false;

					return true;
				}
			}
			if (showEndHandle) {
				rect.set(bottomHandle.getBounds().left,
						bottomHandle.getBounds().top,
						bottomHandle.getBounds().right,
						bottomHandle.getBounds().bottom);
				int width = rect.width();
				int height = rect.height();
				// The end handle's zone is the mirror image: four widths right, half a width left,
				// one height down.
				rect.left -= width / 2;
				rect.right += width * 4;
				rect.bottom += height;
				if (rect.contains((int) x, (int) y)) {
					probeBackward = false;
					endHandleDrag = true;

					return true;
				}
			}

			RectF ae = new RectF();

			for (RectF b : selectionRects) {
				ae.set(b.left, b.top, b.right, b.bottom);
                //上下调整两个像素
                ae.top -= 2;
                ae.bottom += 2;
                // defaultSpacing is added below so touches in the gap between lines still count.
                ae.bottom += defaultSpacing;
				if (ae.contains(x, y)) {
					probeBackward = false;
					endHandleDrag = false;

					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Bounding box of all selection rectangles, truncated to int. Top and bottom are taken only
	 * from values of at least paragraphSpacing. An empty selection gives an empty Rect.
	 */
	@Override
    public Rect getFooterRect() {
		Rect r = new Rect();

		if (selectionRects.size() > 0) {

			for (int i = 0; i < selectionRects.size(); i++) {
				RectF selection = selectionRects.get(i);
				if (i == 0) {
					r.left = (int) selection.left;
					r.top = (int) selection.top;
					r.right = (int) selection.right;
					r.bottom = (int) selection.bottom;
				} else {
					if (r.top > selection.top || r.top < 0) {
						if (selection.top >= paragraphSpacing) {
							r.top = (int) selection.top;
						}
					}
					if (r.left > selection.left) {
						r.left = (int) selection.left;
					}
					if (r.right < selection.right) {
						r.right = (int) selection.right;
					}
					if (r.bottom < selection.bottom || r.bottom < 0) {
						if (selection.bottom >= paragraphSpacing) {
							r.bottom = (int) selection.bottom;
						}
					}
				}
			}

			// While a fresh selection shows its handles (lastPageIndex 0, adDrawMode not 1), the
			// box also covers both handle drawables.
			if (adDrawMode != 1 && lastPageIndex == 0) {

				if (background.getBounds().top < r.top) {
					if (background.getBounds().top >= paragraphSpacing) {
						r.top = background.getBounds().top;
					}
				}
				if (bottomHandle.getBounds().bottom > r.bottom) {
					if (bottomHandle.getBounds().bottom >= paragraphSpacing) {
						r.bottom = bottomHandle.getBounds().bottom;
					}
				}
			}

		}

		return r;

	}

	/**
	 * Rect for the icon placed after the selection. It is empty when there is no icon or no
	 * selection, and only the last rectangle affects it.
	 */
	@Override
    public Rect getContentRect() {
		Rect r = new Rect();
		if (backgroundDrawable != null) {
			int size = selectionRects.size();
			if (size > 0) {
				for (int i = 0; i < size; i++) {
					if (i == size - 1) {
						// icon placed right after the end of the last selection rectangle
						RectF selection = selectionRects.get(i);
						r.left = (int) selection.right;
						// Centred vertically 2 pixels below the last rectangle's bottom. Example:
						// bottom 300 and a 24x24 icon give top 290 and bottom 314.
						r.top = (int) (selection.bottom + 2 - backgroundDrawable.getIntrinsicHeight() / 2f);
						r.right = (int) (selection.right + backgroundDrawable.getIntrinsicWidth());
						r.bottom = (int) selection.bottom + 2 + backgroundDrawable.getIntrinsicHeight() / 2;
					}
				}
			}
		}
		return r;
	}

	/**
	 * Hit-tests existing notes and returns 3 for a note's comment icon, 2 for a note's text, 0
	 * otherwise. On a hit, currentNote is set and lastPageIndex becomes 1.
	 */
	@Override
    public int getLineAt(float x, float y) {
		int result = 0;
		PrisPageInfo pageData;
		if (columnIndex == 0) {
			pageData = doublePageInfo.leftPage;
		} else {
			pageData = findPageInfoAt(x, y);
			if (pageData == null || !pageData.hasLines()) {
				return result;
			}
		}

		if (pageData != null && pageData.hasLines()) {
			float base_x = leftMargin;
			RectF selectionRect = new RectF();
			RectF rect = new RectF();

			List<BookNote> bookNotes = pageData.getNotes();
			List<PrisTextLine> lines = pageData.getLines();

			if (columnIndex == 0) {
				forceLayoutLines(lines);
			}

			int rightIconW = backgroundDrawable == null ? 0
					: backgroundDrawable.getIntrinsicWidth();
			int rightIconH = backgroundDrawable == null ? 0
					: backgroundDrawable.getIntrinsicHeight();

			for (BookNote bookNote : bookNotes) {
				// Notes with both offsets at 0, and the note already selected, are not hit-tested.
				if (bookNote.startCharOffset == 0 && bookNote.endCharOffset == 0) {
					continue;
				}
				if (selectedNote != null && bookNote == selectedNote) {
					continue;
				}
				List<PrisTextLine> bookNoteLines = pageData
						.getLinesInNote(bookNote);

				for (int i = 0; i < bookNoteLines.size(); i++) {
					PrisTextLine line = bookNoteLines.get(i);
					PrisTextParagraph paragraph = line.chapter
							.getParagraph(line.paragraphIndex);

					selectionRect.left = line.x + base_x;
					selectionRect.right = selectionRect.left + line.width;
					selectionRect.top = line.y;
					selectionRect.bottom = selectionRect.top + line.height
							+ defaultSpacing;

					// On the note's first line, move the left edge past the words that come before
					// the start word.
					if (bookNote.startParagraphIndex == line.paragraphIndex && bookNote.startWordIndex > line.startWordIndex) {
						for (int j = 0; j < bookNote.startWordIndex
								- line.startWordIndex; j++) {
							PrisWordUnit wordUnit = paragraph
									.getWordUnit(line.startWordIndex + j);
							selectionRect.left += wordUnit.width;
							selectionRect.left += wordUnit.spacing;
						}
					}

					// On the note's last line, pull the right edge back over the words after
					// endWordIndex, the end word's spacing, and any hyphen drawn at line end.
					if (bookNote.endParagraphIndex == line.paragraphIndex && bookNote.endWordIndex < line.endWordIndex) {
						for (int j = bookNote.endWordIndex
								- line.startWordIndex; j <= line.endWordIndex
								- line.startWordIndex; j++) {
							PrisWordUnit wordUnit = paragraph
									.getWordUnit(line.startWordIndex + j);
							selectionRect.right -= wordUnit.spacing;
							if (j != bookNote.endWordIndex
									- line.startWordIndex) {
								selectionRect.right -= wordUnit.width;
							}
							if (j == line.endWordIndex
									- line.startWordIndex) {
								if (wordUnit.hasHyphen) {
									selectionRect.right -= hyphenWidth;
								}
							}
						}
					}

					// The comment icon is tested before the text so it wins where the two overlap.
					// Its zone spans 1.5 icon sizes before the note's end corner and 2 after; a
					// 20-pixel icon gives right-30 to right+40.
					if (i == bookNoteLines.size() - 1 && bookNote.hasComment()) {
						rect.set(selectionRect.right - rightIconW * 3 / 2f,
								selectionRect.bottom - rightIconH * 3 / 2f,
								selectionRect.right + 2f * rightIconW,
								selectionRect.bottom + rightIconH * 2f);
						if (rect.contains(x, y)) {
							currentNote = bookNote;
							lastPageIndex = 1;
							result = 3;
							break;
						}
					}

					if (selectionRect.contains(x, y)) {
						currentNote = bookNote;
						lastPageIndex = 1;
						result = 2;
						break;
					}

				}
				// The break above only leaves the line loop; this return stops at the first note
				// that was hit.
				if (result != 0) {
					return result;
				}
			}
		}

		return result;
	}

	/**
	 * Long-press hit test: finds the text word under the touch and either starts a one-word note
	 * around it or returns an existing note containing it. Returns 1 for a new note, 2 for an
	 * existing one, 0 when no text word is hit.
	 */
	@Override
    public int getPageAt(float x, float y) {

		RelatedPosition tmp = null;
		RelatedPosition tmp2 = null;

		PrisPageInfo pageData = null;
		List<PrisTextLine> lines = new ArrayList<PrisTextLine>();

		if (columnIndex == 0) {
			pageData = doublePageInfo.leftPage;
			lines.addAll(pageData.getLines());
		} else {
			int index = findPageIndex(x, y);

			pageData = recycler.getPage(index);
			if (pageData == null || !pageData.hasLines()) {
				return 0;
			}
			// Neighbouring pages' lines are added in reading order so findPrevPosition and
			// findNextPosition can extend the word range across page boundaries.
			PrisPageInfo pageData2 = recycler.getPage(index - 1);
			if (pageData2 != null && pageData2.hasLines()) {
				lines.addAll(pageData2.getLines());
			}

			lines.addAll(pageData.getLines());

			PrisPageInfo pageData3 = recycler.getPage(index + 1);
			if (pageData3 != null && pageData3.hasLines()) {
				lines.addAll(pageData3.getLines());
			}
		}

		if (pageData == null || !pageData.hasLines()) {
			return 0;
		}

		float base_x = leftMargin;
		RectF rect = new RectF();

		if (columnIndex == 0) {
			forceLayoutLines(lines);
		}
		int li = 0;
		for (li = 0; li < lines.size(); li++) {

			PrisTextLine line = lines.get(li);
			PrisTextParagraph paragraph = line.chapter
					.getParagraph(line.paragraphIndex);

			// Graphic paragraph types have no selectable words.
			boolean is_graphic = paragraph.getType() == 10
					|| paragraph.getType() == 39
					|| paragraph.getType() == 41
					|| paragraph.getType() == 42
					|| paragraph.getType() == 44;
			if (is_graphic) {
				continue;
			}

			rect.set(line.x + base_x, line.y - line.paddingTop,
					line.x + base_x + line.width, line.y
							+ line.height + line.paddingBottom);

			if (rect.contains(x, y)) {

				float left = base_x + line.x;

				int k = 0;
				PrisWordUnit wordUnit = null;

				// Stops at the first word whose right edge, spacing included, lies past x; a touch
				// beyond the last word falls through and is clamped to that word.
				for (k = 0; k < line.endWordIndex - line.startWordIndex
						+ 1; k++) {
					wordUnit = paragraph.getWordUnit(line.startWordIndex
							+ k);
					if (x < left + wordUnit.width + wordUnit.spacing) {
						break;
					}
					left += wordUnit.width + wordUnit.spacing;
				}

				if (k == line.endWordIndex - line.startWordIndex
						+ 1) {
					k = line.endWordIndex - line.startWordIndex;
					wordUnit = paragraph
							.getWordUnit(line.endWordIndex);
				}

				if (wordUnit.isText()) {
					int beginOffset = wordUnit.charOffset;
					int endOffset = wordUnit.charOffset;
					int begin = k + line.startWordIndex;
					int end = k + line.startWordIndex;

					tmp = findPrevPosition(lines, li, k, line.chapter.getChapterIndex(), line.paragraphIndex);
					tmp2 = findNextPosition(lines, li, k, line.chapter.getChapterIndex(), line.paragraphIndex);
					if (tmp != null && tmp2 == null) {
						beginOffset = tmp.charIndex;
						begin = tmp.lineStart;
					} else if (tmp == null && tmp2 != null) {
						endOffset = tmp2.charIndex;
						end = tmp2.lineStart;
					} else if (tmp != null && tmp2 != null) {
						beginOffset = tmp.charIndex;
						begin = tmp.lineStart;

						endOffset = tmp2.charIndex;
						end = tmp2.lineStart;
					}

					currentNote = new BookNote();
					currentNote.startElementName = line.chapter
							.getElementName();// 起始元素名
					currentNote.startChapterIndex = line.chapter
							.getChapterIndex();// 起始章节索引

					currentNote.endElementName = currentNote.startElementName;
					currentNote.endChapterIndex = currentNote.startChapterIndex;

					currentNote.startParagraphIndex = line.paragraphIndex;
					currentNote.startCharOffset = beginOffset;
					currentNote.endParagraphIndex = line.paragraphIndex;
					currentNote.endCharOffset = endOffset;
					currentNote.startWordIndex = begin;
					currentNote.endWordIndex = end;

					currentNote.startParagraphPosition = line.chapter.getParagraphPosition(currentNote.startParagraphIndex);
					currentNote.endParagraphPosition = currentNote.startParagraphPosition;

					notePoint = new BookNotePoint();
					notePoint.chapterIndex = currentNote.startChapterIndex;
					notePoint.endOffset = line.paragraphIndex;
					notePoint.charOffset = wordUnit.charOffset;

					// Scroll so that both handles around the line stay visible.
					scrollToVisible(line.y + line.height - 1
							- background.getIntrinsicHeight(), line.y
							+ bottomHandle.getIntrinsicHeight() + 1);

					PrisPageInfo thisNotePage = pageData;

					BookNote existingNote = thisNotePage
							.findNoteContaining(currentNote);
					// A tap inside a note other than the selected one picks that note; otherwise
					// the new note stays current with both handle flags set.
					if (existingNote != null && existingNote != selectedNote) {
						currentNote = existingNote;
						lastPageIndex = 1;
						return 2;
					} else {
						lastPageIndex = 0;
						probeBackward = true;
						endHandleDrag = true;
						return 1;
					}
				}
			}
		}
		return 0;
	}

	/**
	 * Outside cover mode every touch goes to probeTouchPage. In cover mode adDrawMode works as a
	 * state machine: 0 waits until the touch leaves the start word, 1 extends the note range on
	 * each move, 2 hands touches back to probeTouchPage.
	 */
	@Override
    public void probeTurnPage(float x, float y, TurnPageProbe probe) {

		touchX = x;
		touchY = y;

		if (!coverMode) {
			probeTouchPage(x, y, probe);
		} else {
			if (adDrawMode == 0 && canStartNote(x, y)) {
				adDrawMode = 1;
				tagBeginPosition = new TagBeginPosition();
				tagBeginPosition.tagName = currentNote.startElementName;
				tagBeginPosition.beginOffset = currentNote.startChapterIndex;
				tagBeginPosition.beginLine = currentNote.startParagraphIndex;
				tagBeginPosition.beginParagraph = currentNote.startCharOffset;
				tagBeginPosition.beginWord = currentNote.startWordIndex;
			}
			if (adDrawMode == 1) {
				updateNoteRange(x, y);
			} else if (adDrawMode == 2) {
				probeTouchPage(x, y, probe);
			}
		}

	}

	/**
	 * True only for a touch on a text word of the left page that differs from notePoint. Returns
	 * false while an existing note is picked (lastPageIndex 1). Needs notePoint to have been set
	 * by getPageAt.
	 */
	private boolean canStartNote(float x, float y) {
		if (lastPageIndex == 1) {
			return false;
		}
		if (!doublePageInfo.leftPage.hasLines()) {
			return false;
		}

		float base_x = leftMargin;

		List<PrisTextLine> lines = doublePageInfo.leftPage.getLines();

		for (int i = 0; i < lines.size(); i++) {

			PrisTextLine line = lines.get(i);
			PrisTextParagraph paragraph = line.chapter
					.getParagraph(line.paragraphIndex);

			boolean is_graphic = paragraph.getType() == 10
					|| paragraph.getType() == 39
					|| paragraph.getType() == 41
					|| paragraph.getType() == 42
					|| paragraph.getType() == 44;
			if (is_graphic) {
				continue;
			}

			// Only the line whose vertical span contains y counts, with the top inclusive and the
			// bottom exclusive.
			if (y < line.y || !(y < line.y + line.height)) {
				continue;
			}

			float left = base_x + line.x;

			int k = 0;
			int begin = line.startWordIndex;
			int tmp = line.chapter.getChapterIndex();
			int tmp2 = line.paragraphIndex;
			PrisWordUnit wordUnit = null;

			for (k = 0; k < line.endWordIndex - line.startWordIndex + 1; k++) {
				wordUnit = paragraph.getWordUnit(line.startWordIndex + k);
				if (x < left + wordUnit.width + wordUnit.spacing) {
					begin = line.startWordIndex + k;
					break;
				}
				left += wordUnit.width + wordUnit.spacing;
			}

			if (k == line.endWordIndex - line.startWordIndex + 1) {
				wordUnit = paragraph.getWordUnit(line.endWordIndex);
			}

			if (wordUnit.isText()) {

				int beginOffset = wordUnit.charOffset;

				// One character of tolerance keeps jitter from starting a drag. With
				// notePoint.charOffset 57, a touch on offset 58 in the same paragraph counts as
				// the same place.
				if (tmp == notePoint.chapterIndex
						&& tmp2 == notePoint.endOffset
						&& Math.abs(beginOffset - notePoint.charOffset) <= 1) {
					// 放入了相同的位置
				} else {
					return true;
				}
			}
		}
		return false;
	}
}
