package com.cydanex.commonreader.book.builder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.LruCache;
import com.cydanex.commonreader.IBookReadHelp;
import com.cydanex.commonreader.book.formats.html.CssStyle;
import com.cydanex.commonreader.book.model.BookCatalog;
import com.cydanex.commonreader.book.model.PrisDoublePageInfo;
import com.cydanex.commonreader.book.model.PrisPageInfo;
import com.cydanex.commonreader.book.model.PrisTextLine;
import com.cydanex.commonreader.book.model.PrisTextParagraph;
import com.cydanex.commonreader.book.model.PrisWordUnit;
import java.util.List;
import java.util.Map;

public class NEBookPageFactory implements IBookPageFactory {
	private float borderSpace;
	private int textColor;
	private int backgroundColor;
	private Bitmap backgroundBitmap;
	private int backgroundBitmapWidth;
	private Bitmap commentBitmap;
	private int alignMode;
	private boolean useAltStyle;
	private boolean dirty;
	private IBookReadHelp readHelp;
	int startIndex;
	int endIndex;
	TagBeginPosition tagBeginPosition;
	private Paint textPaint2;
	private int bottomInset;
	private int overrideColor = 0;
	private Matrix drawMatrix = new Matrix();
	boolean autoHyphenate = true;
	boolean drawRightHandle = true;
	boolean featureEnabled = false;
	boolean secondFeatureEnabled = false;
	private int columnIndex = 0;
	private Context context;
	private BookTOCManager tocManager;
	private Bitmap pageBitmap;
	private int pageWidth;
	private int pageHeight;
	private float leftMargin;
	private float rightMargin;
	private float paragraphSpacing;
	private float bottomMargin;
	private float contentHeight;
	private Paint hyphenPaint;
	private Paint headerPaint;
	private Paint linePaint;
	private Paint backgroundPaint2;
	private Paint bookmarkPaint;
	private Drawable backgroundDrawable;
	private List<Rect> highlightRects;
	private LruCache<String, Bitmap> bitmapCache;
	private Map<String, float[]> imageSizeCache;

	/**
	 * Draws at most lineCount lines, starting at startIndex. Returns 0 unless a full-page image
	 * was drawn, in which case it returns pageHeight.
	 */
	private float drawTextLines(Canvas canvas, List<PrisTextLine> lines,
			final int pageIndex, int startIndex, int lineCount, float x,
			float width, boolean drawHighlight, float snapLineHeight) {
		float drawnHeight = 0.0f;
		if (canvas != null && lines != null && !lines.isEmpty()) {
			int size = lines.size();
			int linesRead = 0;
			for(int index = startIndex;index < size && linesRead < lineCount;index++, linesRead++) {
				PrisTextLine textLine = lines.get(index);
				PrisTextParagraph paragraph = textLine.chapter.getParagraph(textLine.paragraphIndex);
				switch(paragraph.getKind()) {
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
					case 42:
					case 44:
						if (textLine.height > 0.0f) {
							float tx = x + textLine.left;
							float bottom = textLine.top + textLine.height;
							if (paragraph.getTag() != null && textLine.isFirstLine) {
								drawParagraphImage(canvas, x, paragraph, textLine);
							}
							boolean bordered = false;
							// start of the current run of linked units, -1 when no run is open
							float decorationStart = -1.0f;
							// The unit range is inclusive, so the count is endIndex - startIndex +
							// 1.
							for (int n1 = 0; n1 < textLine.endIndex - textLine.startIndex + 1; n1++) {
								PrisWordUnit unit = paragraph.getWord(textLine.startIndex + n1);
								CssStyle css = unit.getStyle(useAltStyle);
								if (unit.isTextual() && unit.unitWidth != 0.0f) {
									if (unit.linked) {
										Paint textPaint2 = getCachedPaint(css, unit.isEnglish());
										// Cached paints are shared, so the original colour is
										// saved here and restored at the end of this branch.
										int color2 = textPaint2.getColor();
										if (css.hasTextColor()) {
											textPaint2.setColor(css.getTextColor());
										}
										canvas.drawText(String.valueOf(unit.ch), tx, bottom - textLine.descent, textPaint2);
										if (unit.lineEnd) {
											hyphenPaint.setColor(0xFF0000FF);
											canvas.drawText("-", tx + unit.unitWidth, bottom - textLine.descent, hyphenPaint);
											hyphenPaint.setColor(textColor);
										}
										float uy1 = textLine.top + textLine.height;
										float ux3;
										// This is null past the last word of the paragraph, and
										// that ends a run of linked units.
										PrisWordUnit nextUnit = paragraph.getWord(textLine.startIndex + n1 + 1);
										if (overrideColor != 0) {
											textPaint2.setColor(overrideColor);
										} else {
											textPaint2.setColor(css.getDefaultColor());
										}
										if (decorationStart == -1.0f) {
											decorationStart = tx;
										}
										// While the next unit is also linked, the run reaches
										// across this unit's indent, so the decoration stays
										// continuous between characters.
										if (nextUnit != null && nextUnit.linked) {
											ux3 = tx + unit.unitWidth + unit.unitIndent;
										} else {
											ux3 = tx + unit.unitWidth;
											bordered = true;
										}
										// The last unit on the line always closes the run, so one
										// decoration never spans two lines.
										if (n1 == textLine.endIndex - textLine.startIndex) {
											bordered = true;
										}
										int textDecoration = css.getTextDecoration();
										// Value 4 places the line at the top of the line box and 8
										// at its middle. Otherwise it stays at the bottom.
										if (textDecoration == 4) {
											uy1 = textLine.top;
										} else if (textDecoration == 8) {
											uy1 = textLine.top + textLine.height / 2.0f;
										}
										if (textDecoration == 4 || textDecoration == 8) {
											Paint _textPaint = new Paint();
											_textPaint.setColor(0xFF000000);
											// A segment extends over the indent only when the next
											// unit has the same decoration, so adjacent segments
											// join without a gap.
											PrisWordUnit nextUnit1 = paragraph.getWord(textLine.startIndex + n1 + 1);
											if (nextUnit1 != null && nextUnit1.getStyle(useAltStyle) != null
													&& nextUnit1.getStyle(useAltStyle).getTextDecoration() == textDecoration) {
												canvas.drawLine(tx, uy1, tx + unit.unitWidth + unit.unitIndent, uy1, _textPaint);
											} else {
												canvas.drawLine(tx, uy1, tx + unit.unitWidth, uy1, _textPaint);
											}
										}
										// The decoration is drawn once per run, from
										// decorationStart to ux3, and the run is reset so the next
										// linked unit opens a new one.
										if (bordered) {
											drawTextDecoration(canvas, textPaint2, css, decorationStart, ux3, uy1);
											bordered = false;
											decorationStart = -1.0f;
										}
										// Restores the colour saved above, undoing both the CSS
										// colour and the override colour.
										textPaint2.setColor(color2);
									}	else {
										Paint paint = getCachedPaint(css, unit.isEnglish());
										int originalColor = paint.getColor();
										if (unit.english) {
											paint.setColor(alignMode);
										}
										float charY = bottom - textLine.descent;
										// Bottom-aligned units use their own height and baseline
										// instead of the line's descent.
										if (css.isBottomAligned()) {
											charY = textLine.top + unit.unitHeight - unit.unitBaseline;
										} else if (css.isSuperscript()) {
											// Adds a tenth of the unit height to the baseline y.
											// Example: a unitHeight of 30 moves the glyph 3 px
											// down.
											charY += unit.unitHeight * 0.1f;
										}
										canvas.drawText(String.valueOf(unit.ch), tx, charY, paint);
										if (unit.lineEnd) {
											canvas.drawText("-", tx + unit.unitWidth, charY, hyphenPaint);
										}
										if (unit.english) {
											paint.setColor(originalColor);
										}
										int textDecoration = css.getTextDecoration();
										float lineY = 0.0f;
										if (textDecoration == 2) {
											lineY = textLine.top + textLine.height;
										} else if (textDecoration == 4) {
											lineY = textLine.top;
										} else if (textDecoration == 8) {
											lineY = textLine.top + textLine.height / 2.0f;
										}
										if (textDecoration == 2 || textDecoration == 4 || textDecoration == 8) {
											Paint _textPaint = new Paint();
											_textPaint.setColor(0xFF000000);
											PrisWordUnit nextUnit = paragraph.getWord(textLine.startIndex + n1 + 1);
											if (nextUnit != null && nextUnit.getStyle(useAltStyle) != null
													&& nextUnit.getStyle(useAltStyle).getTextDecoration() == textDecoration) {
												canvas.drawLine(tx, lineY, tx + unit.unitWidth + unit.unitIndent, lineY, _textPaint);
											} else {
												canvas.drawLine(tx, lineY, tx + unit.unitWidth, lineY, _textPaint);
											}
										}
									}
								} else if (unit.type == PrisWordUnit.Type.COMMENT) {
									if (commentBitmap != null && !commentBitmap.isRecycled()) {
										float t2 = textLine.top + (textLine.height - commentBitmap.getHeight()) / 2.0f;
										canvas.drawBitmap(commentBitmap, tx, t2, null);
									}
								} else if (unit.type == PrisWordUnit.Type.IMAGE) {
									Bitmap image = loadImage(unit.imageSrc, unit.unitWidth, unit.unitHeight);
									CssStyle unitStyle = unit.getStyle(false);
									float imageX = (unitStyle != null ? unitStyle.getMarginLeft() : 0.0f) + tx;
									boolean autoCenter = false;
									// Centering applies only when the paragraph is a single line.
									if (unitStyle != null && unitStyle.isCentered() && paragraph.getLineCount() == 1) {
										autoCenter = true;
									}
									if (autoCenter) {
										imageX = (pageWidth - unit.unitWidth) / 2.0f;
									}
									// Puts the bottom of the image on the bottom of the line.
									float imageY = textLine.top + textLine.height - unit.unitHeight;
									if (image != null && !image.isRecycled()) {
										drawMatrix.reset();
										// The bitmap is scaled to the line height. Example: line
										// height 40 and bitmap height 80 give 0.5, and the unit
										// width scaled by it is used for centering.
										float scale = textLine.height / image.getHeight();
										float left = unit.unitWidth * scale;
										if (autoCenter) {
											imageX = (pageWidth - left) / 2.0f;
										}
										drawMatrix.postScale(scale, scale);
										drawMatrix.postTranslate(imageX, imageY);
										canvas.drawBitmap(image, drawMatrix, null);
										if (dirty) {
											RectF rect = new RectF(imageX, imageY, image.getWidth() * scale + imageX, image.getHeight() * scale + imageY);
											canvas.drawRect(rect, linePaint);
										}
									}
								}
								// Every unit advances x by its width plus indent, whether or not
								// anything was drawn for it.
								tx += unit.unitWidth;
								tx += unit.unitIndent;
							}
							// Kind 38 needs backgroundBitmap to be set. It is drawn left of the
							// first line, two bitmap widths out.
							if (paragraph.getKind() == 38 && textLine.isFirstLine) {
								float bitmapX = textLine.left + x - backgroundBitmapWidth * 2;
								float bitmapY = textLine.top + (textLine.height - backgroundBitmap.getHeight()) / 2.0f;
								canvas.drawBitmap(backgroundBitmap, bitmapX, bitmapY, null);
							}
						}
						break;
					case 10:
						if (textLine.height > 0.0f) {
							if (!paragraph.isPageBreakBefore()) {
								float offsetY = textLine.top;
								float imageX = x + textLine.left;
								float imageW2 = textLine.height;
								// The height is clipped so the image stops at the bottom margin.
								// In later columns the position is measured from the first line of
								// the list.
								if (columnIndex == 0) {
									if (offsetY + imageW2 > pageHeight - bottomMargin) {
										imageW2 = pageHeight - bottomMargin - offsetY;
									}
								} else {
									PrisTextLine firstLine = lines.get(0);
									float baseY = offsetY - firstLine.top + paragraphSpacing;
									float endY = (firstLine.startIndex == 0 ? firstLine.getFirstLineOffset() : firstLine.getLineOffset()) + baseY;
									if (endY + imageW2 > pageHeight - bottomMargin) {
										imageW2 = pageHeight - bottomMargin - endY;
									}
								}
								String imagePath2 = paragraph.getImagePath();
								Bitmap imageBitmap = bitmapCache.get(imagePath2);
								int imageWidth2, imageHeight2;
								if (imageBitmap == null) {
									float[] size2;
									// The async load starts only on the first miss for a path.
									// Later draws reuse the estimated size from imageSizeCache
									// until the bitmap shows up in bitmapCache.
									if (!imageSizeCache.containsKey(imagePath2)) {
										LoadImage loadImage = new LoadImage(imagePath2, false, textLine.width - 2.0f * borderSpace,
												textLine.height - 2.0f * borderSpace, textLine.chapter.getPath(), pageIndex);
										try {
											loadImage.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
										} catch (Exception e) {
											e.printStackTrace();
										}
										size2 = scaleToFit(paragraph.getImageWidth(), paragraph.getImageHeight(),
												textLine.width - 2.0f * borderSpace, textLine.height - 2.0f * borderSpace);
										imageSizeCache.put(imagePath2, size2);
									} else {
										size2 = imageSizeCache.get(imagePath2);
									}
									imageWidth2 = (int) size2[0];
									imageHeight2 = (int) size2[1];
								} else {
									imageWidth2 = imageBitmap.getWidth();
									imageHeight2 = imageBitmap.getHeight();
								}
								float innerHeight = imageW2 - 2.0f * borderSpace;
								// The image is scaled to the inner height, and its width follows.
								// Example: imageW2 200 and borderSpace 5 give 190; an image height
								// of 95 gives r = 2, and a width of 100 becomes 200.
								float r = innerHeight / imageHeight2;
								textLine.x = imageWidth2 * r;
								drawMatrix.reset();
								drawMatrix.postScale(r, r);
								float imageStartX = imageX + (width - textLine.x) / 2.0f;
								drawMatrix.postTranslate(imageStartX, borderSpace + offsetY);
								// Until the bitmap is cached, only the border below is drawn,
								// sized from the estimate.
								if (imageBitmap != null) {
									canvas.drawBitmap(imageBitmap, drawMatrix, null);
								}
								if (dirty) {
									canvas.drawRect(imageStartX, offsetY + borderSpace, 1.0f + (textLine.x + imageStartX),
											1.0f + (borderSpace + offsetY + innerHeight), linePaint);
								}
								drawBorder(canvas, imageStartX - borderSpace, offsetY, textLine.x + 2.0f * borderSpace,
										innerHeight + 2.0f * borderSpace, borderSpace + 1.0f);
								// Leaving the switch here skips the drawnHeight assignment, so an
								// inline image does not report a full page.
								break;
							}
							if (paragraph.isCoverImage()) {
								Bitmap bitmap = paragraph.getBitmap();
								if (bitmap == null || bitmap.isRecycled()) {
									Bitmap bitmap2 = readHelp.loadImage(paragraph.getImagePath());
									if (bitmap2 != null) {
										bitmap = cropBitmapToRatio(bitmap2, pageWidth, pageHeight, true);
										if (bitmap != null) {
											paragraph.setBitmap(bitmap);
											textLine.x = bitmap.getWidth();
											textLine.y = bitmap.getHeight();
										}
									}
								}
								if (bitmap != null) {
									textLine.x = bitmap.getWidth();
									textLine.y = bitmap.getHeight();
									drawMatrix.reset();
									// Independent x and y scales stretch the cropped cover to fill
									// the whole page.
									float _x1 = pageWidth * 1.0f / textLine.x;
									float _y1 = pageHeight * 1.0f / textLine.y;
									int verticalOffset;
									if (isVerticalMode()) {
										verticalOffset = (int) textLine.top;
									} else {
										verticalOffset = 0;
									}
									drawMatrix.postScale(_x1, _y1);
									drawMatrix.postTranslate(0.0f, verticalOffset);
									canvas.drawBitmap(bitmap, drawMatrix, null);
									if (dirty) {
										RectF rect = new RectF(0.0f, verticalOffset, pageWidth + 1, pageHeight + 1);
										canvas.drawRect(rect, linePaint);
									}
								}
							} else {
								Bitmap bitmap = paragraph.getBitmap();
								if (bitmap == null || bitmap.isRecycled()) {
									Bitmap bitmap2 = readHelp.loadImage(paragraph.getImagePath());
									if (bitmap2 != null) {
										// Fit to the page width first, and fall back to the page
										// height if that is too tall. Example: a 1000×2000 bitmap
										// on a 500×800 page gives 1000 > 800, so it is drawn at
										// 400×800.
										int scaledHeight = (int) (bitmap2.getHeight() * pageWidth * 1.0f / bitmap2.getWidth());
										float imageWidth;
										float imageHeight;
										if (scaledHeight == pageHeight) {
											imageWidth = pageWidth;
											imageHeight = scaledHeight;
										} else if (scaledHeight > pageHeight) {
											imageWidth = bitmap2.getWidth() * pageHeight * 1.0f / bitmap2.getHeight();
											imageHeight = pageHeight;
										} else {
											imageWidth = pageWidth;
											imageHeight = scaledHeight;
										}
										bitmap = scaleBitmapToFit(bitmap2, (int) imageWidth, (int) imageHeight);
										if (bitmap != null) {
											paragraph.setBitmap(bitmap);
											textLine.x = imageWidth;
											textLine.y = imageHeight;
										}
									}
								}
								if (bitmap != null) {
									float paintX = (pageWidth - textLine.x) / 2.0f;
									float paintY = (pageHeight - textLine.y) / 2.0f;
									if (isVerticalMode()) {
										paintY += textLine.top - paragraphSpacing;
									}
									drawMatrix.reset();
									drawMatrix.postTranslate(paintX, paintY);
									canvas.drawBitmap(bitmap, drawMatrix, null);
									if (dirty) {
										RectF rect = new RectF(paintX, paintY, textLine.x + paintX + 1.0f, textLine.y + paintY + 1.0f);
										canvas.drawRect(rect, linePaint);
									}
								}
							}
							// A full-page image reports the whole page height as drawn.
							drawnHeight = pageHeight;
						}
						break;
					default:
						break;
				}
			}
		}
		return drawnHeight;
	}

	private void drawTextDecoration(final Canvas canvas,
			final Paint textPaint, final CssStyle css, float startX, float stopX,
			float y) {
		if (css.getBorderStyle() == 2) {
			float[] dashArray = css.getDashArray();
			// Dash lengths alternate on and off, starting with on. Every entry must be positive,
			// or startX never reaches stopX and this loop does not end. Example: [4, 2] from 0 to
			// 11 draws 0–4 and 6–10, then stops at 11.
			while (startX < stopX) {
				for (int i = 0, l = dashArray.length; i < l; i ++) {
					float stopX2 = Math.min(startX + dashArray[i], stopX);
					if ((i % 2) == 0) {
						canvas.drawLine(startX, y, stopX2, y, textPaint);
					}
					startX = stopX2;
					if (stopX2 >= stopX) {
						break;
					}
				}
			}
		} else {
			canvas.drawLine(startX, y, stopX, y, textPaint);
		}
	}

	/**
	 * A full page always gets a footer and is never a segment.
	 */
	private float drawPage(final Canvas c, final PrisPageInfo p, final int index,
			final float x, final float y, final PrisDoublePageInfo pp, final boolean slide) {
		return drawPageContent(c, p, index, x, y, pp, slide, true, false);
	}

	private float drawPageContent(final Canvas c, final PrisPageInfo p, final int index,
			final float x, final float y, final PrisDoublePageInfo pp, final boolean slide, final boolean drawFooter, final boolean segment) {
		float contentHeight = this.contentHeight;
		if (p.hasLines()) {
			int conCount = 0;
			boolean verticalReading = isVerticalMode();
			int kind = p.getFirstChapterKind();
			boolean imageContentPage = isPageDisplayable(p) || p.endsWithMarker();
			float startLine = p.getStartLine();
			int lineOffset = (int) startLine;
			// A save is taken only for turnable pages in vertical mode. A conCount above 0 means
			// there is something to restore.
			if (verticalReading && isPageTurnable(p)) {
				conCount = c.save();
				if (kind == -1000) {
					boolean empty = isEmptyPage(p);
					float left = getLeftBound(empty);
					float right = getRightBound(empty);
					// Pages with a link or a page break get the full width, with no side margins.
					c.clipRect(left, paragraphSpacing, right, this.contentHeight + paragraphSpacing);
				} else if (kind == -1002) {
					c.clipRect(0.0f, Math.max(paragraphSpacing + startLine, 0.0f), pageWidth, pageHeight + startLine - bottomMargin);
				} else {
					c.clipRect(0.0f, paragraphSpacing, pageWidth, this.contentHeight + paragraphSpacing);
				}
			}
			if (kind == -1000) {
				List<PrisTextLine> lines = p.getLines();
				if (lines != null && lines.size() > 0) {
					if (verticalReading) {
						layoutLinesVertically(lines, 0, lines.size(), p.getStartLine());
					} else {
						layoutLinesHorizontally(lines);
					}
					drawParagraphs(c, lines, index);
					drawLineDecorations(c, lines, index, y, x);
					drawNotes(c, p, index);
					drawHighlight(c, p, index);
					drawNameIndexes(c, p, index);
					drawMarks(c, p, index);
					if (verticalReading) {
						// Image pages may start at startLine itself. Text pages never start above
						// paragraphSpacing.
						float minY = imageContentPage ? startLine : (startLine > paragraphSpacing ? startLine : paragraphSpacing);
						float maxY = pageHeight - Math.abs(startLine) - bottomInset;
						drawVisibleLines(c, lines, p.pageIndex, x, y, slide, minY, maxY, 0, bottomInset > 0);
					} else {
						if (bottomInset > 0) {
							drawVisibleLines(c, lines, p.pageIndex, x, y, slide, 0.0f, pageHeight - bottomInset, 0, true);
						} else {
							drawLines(c, lines, p.pageIndex, x, y, slide);
						}
						drawPageEdges(c, lines);
					}
					drawOverlays(c);
					// The clip is restored before the footer is drawn, so the footer is not cut
					// off. It is reset to 0 so the restore at the end does not run twice.
					if (conCount > 0) {
						c.restoreToCount(conCount);
						conCount = 0;
					}

					PrisTextLine firstLine = lines.get(0);
					String readingProgress = "";
					// Any failure in the catalog lookup leaves the progress empty, and the footer
					// is still drawn.
					try {
						BookCatalog lineCatalog = tocManager.findCatalog(firstLine.chapter.getChapterId());
						if(lineCatalog != null){
							if (readHelp.isHelperReady()) {
								String resString = readHelp.getResString(lineCatalog.id, firstLine.chapter, firstLine.paragraphIndex);
								readingProgress = resString == null ? "" : resString;
							} else if (lineCatalog.title != null) {
								readingProgress = lineCatalog.title;
							}
						}
					} catch(Exception e) {
						e.printStackTrace();
					}
					// Pages that open with a page break get no footer.
					if (!firstLine.chapter.getParagraph(firstLine.paragraphIndex).isPageBreakBefore() && drawFooter) {
						drawPageFooter(c, readingProgress, p, firstLine.chapter.getFooterInfo(), pp);
					}
				}
			} else if (p.getFirstChapterKind() == -1002){
				drawPageLines(c, p, index);
			} else {
				contentHeight = drawSpecialPage(c, p, index, drawFooter, conCount, segment);
			}
			if (conCount > 0) {
				c.restoreToCount(conCount);
			}
		}
		return contentHeight;
	}

	private float getLeftBound(boolean empty) {
		return empty ? 0 : leftMargin;
	}

	private float getRightBound(boolean empty) {
		return empty ? pageWidth : pageWidth - rightMargin;
	}

	/**
	 * A null page or null line list counts as empty, and so does any paragraph with an href or a
	 * page break before it.
	 */
	private boolean isEmptyPage(PrisPageInfo pageInfo) {
		if (pageInfo != null && pageInfo.getLines() != null) {
			for (PrisTextLine line : pageInfo.getLines()) {
				PrisTextParagraph paragraph = line.chapter.getParagraph(line.paragraphIndex);
				if (paragraph != null) {
					if (!TextUtils.isEmpty(paragraph.getHref())) {
						return true;
					}
					if (paragraph.isPageBreakBefore()) {
						return true;
					}
				}
			}
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Fills both side margins between the first line's top and the last line's bottom, covering
	 * anything drawn past them. Pages that isEmptyPage would treat as empty are left alone.
	 */
	private void drawPageEdges(final Canvas canvas, final List<PrisTextLine> lines) {
		try {
			for (PrisTextLine line : lines) {
				PrisTextParagraph paragraph = line.chapter.getParagraph(line.paragraphIndex);
				if (paragraph != null) {
					if (!TextUtils.isEmpty(paragraph.getHref()) || paragraph.isPageBreakBefore()) {
						return;
					}
				}
			}
			float top = 0;
			float bottom = 0;
			PrisTextLine firstLine = lines.get(0);
			if(firstLine != null){
				top = firstLine.top;
				PrisTextLine lastLine = lines.get(lines.size() -1);
				bottom = lastLine.top + lastLine.height;
				canvas.drawRect(0, top, leftMargin, bottom, backgroundPaint2);
				canvas.drawRect(pageWidth - rightMargin, top, pageWidth, bottom, backgroundPaint2);
			}
		} catch (Exception ignore) {}
	}

	private void drawParagraphImage(Canvas canvas, float x,
			PrisTextParagraph paragraph, PrisTextLine line) {
		String tag = paragraph.getTag();
		CssStyle style = paragraph.getStyle(useAltStyle);
		// The box is the content width and ascent height, less margins, padding and borders. The
		// bitmap is scaled to that height.
		float width = paragraph.getContentWidth() - style.getMarginLeft() - style.getMarginRight() - style.getBorderLeftWidth() - style.getBorderRightWidth();
		float height =  paragraph.getAscentHeight() - style.getPaddingTop() - style.getPaddingBottom() - style.getBorderTopWidth() - style.getBorderBottomWidth();
		Bitmap bitmap = paragraph.getBitmap();
		if (bitmap == null || bitmap.isRecycled()) {
			bitmap = loadImage(tag, width, height);
			if (bitmap != null) {
				paragraph.setBitmap(bitmap);
			}
		}
		if (bitmap != null) {
			Matrix matrix = new Matrix();
			float scale = height / bitmap.getHeight();
			matrix.postScale(scale, scale);
			int floatMode = style.getFloatMode();
			float transX;
			float transY;
			// Float mode 1 puts the image at the left edge and 2 after the end of the line. Any
			// other value draws it at the canvas origin.
			if (floatMode == 1) {
				transX = x + style.getMarginLeft();
				transX += style.getBorderLeftWidth();
				transY = line.top + style.getPaddingTop() + style.getBorderTopWidth();
			} else if (floatMode == 2) {
				transX = x + line.left + line.width + style.getMarginLeft();
				transX += style.getBorderLeftWidth();
				transY = line.top + style.getPaddingTop() + style.getBorderTopWidth();
			} else {
				transY = 0;
				transX = 0;
			}
			matrix.postTranslate(transX, transY);
			canvas.drawBitmap(bitmap, matrix, null);
			if (dirty) {
				canvas.drawRect(new RectF(transX, transY, transX + width + 1, transY + height + 1), linePaint);
			}
			float borderWidth = style.getBorderTopWidth();
			// With no top border, borderSpace is used for the frame instead.
			if (borderWidth == 0) {
				borderWidth = borderSpace;
			}
			drawBorder(canvas, transX - borderWidth, transY - borderWidth, width + 2 * borderWidth, height + 2 * borderWidth, borderWidth + 1);
		}
	}

	/**
	 * highlightRects must be set whenever backgroundDrawable is.
	 */
	private void drawOverlays(Canvas canvas) {
		if (backgroundDrawable != null) {
			int count = highlightRects.size();
			Rect rect;
			for(int index  = 0;index < count;index ++) {
				rect = highlightRects.get(index);
				backgroundDrawable.setBounds(rect);
				backgroundDrawable.draw(canvas);
			}
		}
	}

	/**
	 * Draws the frame as four filled strips. Example: a 100×50 box with stroke 3 has strips at y
	 * 0–3 and 47–50, and side strips between y 3 and 47.
	 */
	private void drawBorder(Canvas canvas, float left, float top, float width, float height, float strokeWidth) {
		// The paint is created once and keeps the backgroundColor of its first use.
		if(textPaint2 == null) {
			textPaint2 = new Paint();
			textPaint2.setColor(backgroundColor);
		}
		Paint paint = textPaint2;
		canvas.drawRect(left, top, left + width, top + strokeWidth, paint);
		canvas.drawRect(left, top + strokeWidth, left + strokeWidth, top + height - strokeWidth, paint);
		canvas.drawRect(left, top + height - strokeWidth, left + width, top + height, paint);
		canvas.drawRect(left + width - strokeWidth, top + strokeWidth, left + width, top + height - strokeWidth, paint);
	}
}
