package com.cydanex.commonreader.book.builder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.cydanex.commonreader.BookProgress;
import com.cydanex.commonreader.IBookReadHelp;
import com.cydanex.commonreader.IGetPageCountCallback;
import com.cydanex.commonreader.INoteAndMarkHelp;
import com.cydanex.commonreader.IPageCountHelp;
import com.cydanex.commonreader.IShowBookNameHelp;
import com.cydanex.commonreader.ITypefaceHelp;
import com.cydanex.commonreader.book.formats.html.CssStyle;
import com.cydanex.commonreader.book.model.BookCatalog;
import com.cydanex.commonreader.book.model.BookNote;
import com.cydanex.commonreader.book.model.ConfigSet;
import com.cydanex.commonreader.book.model.PrisDoublePageInfo;
import com.cydanex.commonreader.book.model.PrisPageInfo;
import com.cydanex.commonreader.book.model.PrisTextChapter;
import com.cydanex.commonreader.book.model.PrisTextLine;
import com.cydanex.commonreader.book.model.PrisTextParagraph;
import com.cydanex.commonreader.book.model.PrisWordUnit;
import com.cydanex.commonreader.book.model.TextChapterBase;
import com.cydanex.commonreader.book.model.TextSearchInfo;
import com.cydanex.commonreader.book.util.BookUtils;
import com.cydanex.commonreader.book.util.PageCountManager;
import com.cydanex.commonreader.log.NTLog;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class NEBookPageFactory implements IBookPageFactory {

	/** 上下文 */
	private Context context = null;

	/** 书籍id */
	private String bookId = null;

	/** 当前章节id */
	private String currentChapterId = null;

	private int pageWidth = 0;

	private int pageHeight = 0;

	private float leftMargin = 0;

	/** 当前排版配置 */
	private ConfigSet configSet = null;

	private boolean isLoaded = false;

	private boolean isBusy = false;

	private IRenderPage renderPage = null;

	/** 缓存管理器 */
	private BaseRecycle recycler = null;

	private int currentChapterIndex = 0;

	/** 默认排版样式 */
	private CssStyle defaultStyle = null;


	private Paint backgroundPaint = null;

	private Paint textPaint = null;

	private Paint hyphenPaint = null;

	private Paint highlightPaint = null;

	private Paint linePaint = null;

	private Paint borderPaint = null;

	private Paint backgroundPaint3 = null;

	private Paint headerPaint = null;

	/** 章节索引 */
	private BookTOCManager tocManager = null;

	// 当前处理的段落索引
	private int currentChapterRef = -1;

	private int currentParagraphLength = 0;

	private BookNote pendingNote = null;

	private BookNote highlightNote = null;

	private BookNote currentNote;

	private INoteAndMarkHelp noteMarkHelper = null;

	private ITypefaceHelp typefaceHelp = null;

	private int layoutMode;

	private int chapterIndex;

	int startIndex, endIndex;

	private IBookReadHelp readHelp;

	private int pendingPageOffset = 0;

	private PageCountManager pageCountManager = null;

	private ICurrentPageLoadFinishListener pageLoadListener;

	private IShowBookNameHelp bookNameHelper;

	private IPageCountHelp pageCountHelp;

	boolean autoHyphenate = true;

	private float hyphenWidth;

	boolean drawRightHandle = true;

	private int alignMode;

	private int indentMode;

	private int pageMode;

	private int bitmapConfig;

	private PrisDoublePageInfo currentDoublePage, nextDoublePage,
			nextDoublePage2;

	boolean animating = false;

	boolean coverMode = false;

	private LinkedList<CssStyle> recentStyles = new LinkedList<CssStyle>();

	private Map<CssStyle, Paint> stylePaintCache = new ConcurrentHashMap<CssStyle, Paint>();

	private LinkedList<CssStyle> recentTitleStyles = new LinkedList<CssStyle>();

	private Map<CssStyle, Paint> historyPaintCache = new ConcurrentHashMap<CssStyle, Paint>();

	private float centerOffset;

	private String bookName;

	private boolean isCountingPages = false;

	HashMap<String, String> anchorMap = new HashMap<String, String>();

	private Drawable background;

	private boolean fromScroll;

	private int lastPageIndex = -1;

	private int chapterLoadCount = 0;

	private int currentSectionIndex = -1;


	private List<TextSearchInfo> searchResults;


	private Bitmap backgroundBitmap2;


	/**
	 * 添加一个段落
	 */
	private PrisTextParagraph appendParagraph(PrisTextChapter chapter, byte type, byte alignment,
	                                          int styleIndex) {
		PrisTextParagraph p = new PrisTextParagraph();
		p.setType(type);
		p.setAlign(alignment);
		chapter.addParagraph(p, styleIndex);
		return p;
	}

	/**
	 * 添加一行
	 */
	private PrisTextLine appendLine(PrisTextChapter chapter, PrisTextParagraph paragraph) {
		PrisTextLine line = PrisTextLine.create(paragraph.index);
		line.setChapter(chapter);
		paragraph.addLine(line);
		return line;
	}

	/**
	 * 添加一页
	 */
	private PrisPageInfo appendPage(PrisTextChapter chapter, PrisTextLine line) {
		PrisPageInfo page = new PrisPageInfo();
		page.addLine(line);
		chapter.addPage(page);
		return page;
	}


	@Override
	public void updateLoading(boolean value) {
		PrisPageInfo p = currentDoublePage.leftPage;
		PrisTextChapter chapter = p.getChapter();
		// Loading is only toggled while the current chapter is not ready, or its state is -1003.
		if (chapter.getState() == -1003 || !TextChapterBase.isReadyState(chapter.getState())) {
			setLoading(value);
		}

	}

	@Override
	public void setChapterState(String chapterId, int state) {
		PrisTextChapter chapter = getCurrentPage2().lines.get(0).chapter;
		// Only a matching chapter that is still loading takes the new state. pageLoadListener must
		// be set by then.
		if (chapter.isLoaded() || !chapter.getChapterId().equals(chapterId))
			return;
		chapter.setState(state);
		pageLoadListener.onPageLoadFinish();


	}

	/**
	 * 在缓存页中查找目标章节的页与当前页,两者相邻时返回目标页下标,
	 * 高两位标记目标页在当前页之前(0x40000000)或之后(0x80000000);未找到时返回0
	 */
	private int findLoadFlagsForChapter(String targetChapterId, PrisPageInfo currentPageInfo) {
		int flags = 0;
		int currentpage = -1;
		int targetPage = -1;
		if (currentPageInfo != null) {
			NTLog.warn("NEBookPageFactory", "isOtherPageNeeLoad,target chapterId = " + targetChapterId);
			for (int index = 0, len = recycler.pages.size(); index < len; index++) {
				PrisPageInfo info = recycler.getPage(index);
				PrisTextChapter cpChapter = info.getOwnerChapter();
				NTLog.warn("NEBookPageFactory", "isOtherPageNeeLoad,pageInfo chapterId = " + (cpChapter != null ? cpChapter.getChapterId() : ""));
				//先判断章节
				if (targetPage == -1 && (cpChapter != null && cpChapter.getChapterId().equals(targetChapterId))) {
					targetPage = index;
				} else if (currentpage == -1 && info.isSamePage(currentPageInfo)) {
					currentpage = index;
				}
				if (currentpage > -1 && targetPage > -1) {
					break;
				}
			}

			if (targetPage > -1 && currentpage > -1) {
				// The low 30 bits carry the recycler index and the top two bits carry the
				// direction, which loadAdjacentPage splits apart with 0x3FFFFFFF and >>> 30.
				flags = targetPage;
				if (targetPage < currentpage) {
					if (currentPageInfo.isFirstPage()) {
						//前一页
						flags |= 0x40000000;
					}
				} else if (targetPage > currentpage) {
					if (currentPageInfo.isLastPage()) {
						//后一页
						flags |= 0x80000000;
					}
				}
			} else {
				flags = 0;
			}

		}
		return flags;
	}


	private boolean loadAdjacentPage(String targetChapterId, PrisTextChapter flagchapter, PrisPageInfo flagpageinfo) {
		int flags = findLoadFlagsForChapter(targetChapterId, flagpageinfo);
		boolean isAdjacentPage = flags != 0;
		if (isAdjacentPage) {
			int index = flags & 0x3FFFFFFF;//获取recycler中的index
			// The unsigned shift keeps the top two bits as 1 or 2; a signed shift would turn the
			// 0x80000000 flag negative. For example, 0x80000003 gives index 3 and offset 2.
			int offset = flags >>> 30;
			// Offset 1 means the target chapter sits before the current page, so its last page
			// goes into that slot. Offset 2, and an adjacent hit at neither boundary (offset 0),
			// both take the first page.
			if (offset == 1) {
				PrisPageInfo pp = flagchapter.getPages().get(flagchapter.getPageCount() - 1);
				recycler.replacePage(index, pp, -1);
			} else {
				PrisPageInfo np = flagchapter.getPages().get(0);
				recycler.replacePage(index, np, 1);
			}
		}
		// This runs even when no adjacent slot was found. flagpageinfo must be non-null here,
		// although findLoadFlagsForChapter accepts null.
		if (nextDoublePage.leftPage.getOwnerChapter() != null && targetChapterId.equals(nextDoublePage.leftPage.getOwnerChapter().getChapterId()) && flagpageinfo.isFirstPage()) {
			nextDoublePage.leftPage.copyFrom(flagchapter.getPages().get(flagchapter.getPageCount() - 1));
		} else if (nextDoublePage2.leftPage.getOwnerChapter() != null && targetChapterId.equals(nextDoublePage2.leftPage.getOwnerChapter().getChapterId()) && flagpageinfo.isLastPage()) {
			nextDoublePage2.leftPage.copyFrom(flagchapter.getPages().get(0));
		}
		return isAdjacentPage;
	}


	@Override
	public boolean isStatusPageAt(float x, float y) {
		boolean res = currentDoublePage.isReady();
		if (res) {
			res = currentDoublePage.leftPage.getStatus() == -1001;
		}
		return res;
	}

	@Override
	public Bitmap getPageBitmap() {
		// One bitmap is reused for every call and rebuilt only when it is missing or recycled.
		if (backgroundBitmap2 == null || backgroundBitmap2.isRecycled()) {
			backgroundBitmap2 = BookUtils.createBitmap(pageWidth, pageHeight, bitmapConfig);
		}
		return backgroundBitmap2;
	}


	@Override
	public boolean selectAdjacentPageWord(boolean getCurrentPage, int direction) {
		boolean result = false;
		int Position;
		List<PrisTextLine> lines;
		if (getCurrentPage) {
			// Reads the following page of the same chapter. get throws if the current page is the
			// chapter's last, so callers must ensure that page exists. currentNote must be
			// non-null.
			Position = currentDoublePage.leftPage.pageIndex + 1;
			lines = currentDoublePage.leftPage.getChapter().getPages()
					.get(Position).lines;
			for (PrisTextLine line : lines) {
				PrisWordUnit u;
				PrisTextParagraph paragraph = line.chapter
						.getParagraph(line.paragraphIndex);
				if (paragraph.getWordUnitCount() != 0) {
					for (int i = line.startIndex; i <= line.endIndex; i++) {
						u = paragraph.getWordUnit(i);
						if (u.isWord()) {
							// A forward direction moves the note's end to the first word of the
							// next page; otherwise that word becomes the note's start.
							if (direction >= 0) {
								currentNote.endParagraph = line.paragraphIndex;
								currentNote.endOffset = u.offset;
								currentNote.endUnit = i;
								currentNote.endPosition = line.chapter
										.getParagraphPosition(currentNote.endParagraph);
							} else {
								currentNote.startParagraph = line.paragraphIndex;
								currentNote.startOffset = u.offset;
								currentNote.startUnit = i;
								currentNote.startPosition = line.chapter
										.getParagraphPosition(currentNote.startParagraph);
							}
							result = true;
							break;
						}

					}

					// Lines whose paragraph has no word units are skipped. Once a word is found,
					// no further lines are read.
					if (!result) {
						continue;
					} else {
						break;
					}

				}
			}
		} else {
			Position = currentDoublePage.leftPage.pageIndex - 1;
			lines = currentDoublePage.leftPage.getChapter().getPages()
					.get(Position).lines;
			// Scans the previous page backwards so that the last word on it is picked.
			for (int index = lines.size(); --index >= 0; ) {
				PrisTextLine line = lines.get(index);
				PrisTextParagraph paragraph = line.chapter
						.getParagraph(line.paragraphIndex);
				if (paragraph.getWordUnitCount() != 0) {
					PrisWordUnit u = null;
					for (int i = line.endIndex; i >= line.startIndex; i--) {
						u = paragraph.getWordUnit(i);
						if (u.isWord()) {
							if (direction <= 0) {
								currentNote.startParagraph = line.paragraphIndex;
								currentNote.startOffset = u.offset;
								currentNote.startUnit = i;
								currentNote.startPosition = line.chapter
										.getParagraphPosition(currentNote.startParagraph);
							} else {
								currentNote.endParagraph = line.paragraphIndex;
								currentNote.endOffset = u.offset;
								currentNote.endUnit = i;
								currentNote.endPosition = line.chapter
										.getParagraphPosition(currentNote.endParagraph);
							}
							result = true;

							break;
						}

					}

					if (!result) {
						continue;
					} else {
						break;
					}

				}
			}

		}

		return result;
	}

	@Override
	public void setAutoHyphenate(boolean value) {
		autoHyphenate = value;
	}

	@Override
	public void setDrawRightHandle(boolean value) {
		drawRightHandle = value;
	}

	@Override
	public boolean isLastPageReached() {
		PrisTextChapter chapter = null;
		PrisPageInfo p = null;
		// An empty page or a missing chapter ends up here and is reported as not the last page.
		try {
			p = currentDoublePage.leftPage;
			chapter = p.lines.get(0).chapter;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return chapter == null ? false : (chapter.getState() == -1000 && p.isLastPage());
	}

	@Override
	public int getCurrentPageNo() {
		return currentDoublePage.leftPage.getPageNo();
	}

	@Override
	public int getCurrentPageStatus() {
		return currentDoublePage != null && currentDoublePage.isReady()
				? currentDoublePage.leftPage.getStatus() : -1003;
	}

	@Override
	public float getReadProgress() {
		if (currentDoublePage != null && currentDoublePage.leftPage != null) {
			return computeReadProgress(currentDoublePage.leftPage);
		}
		return 0.0f;

	}

	private float computeReadProgress(PrisPageInfo pageInfo) {
		if (pageInfo == null)
			return 0.0f;
		List<PrisTextLine> ls = pageInfo.getTextLines();
		if (ls == null || ls.size() == 0)
			return 0.0f;
		PrisTextLine line = ls.get(0);
		PrisTextChapter chapter = line.chapter;
		if (!chapter.isLoaded())
			return 0.0f;
		int lineStartPoistion = 0;
		int totalLength = 0;
		float length = 0;
		// Empty paragraphs count as one unit here and in locatePosition, so both measure the same
		// total. For example, paragraph lengths 10, 0, 20 give a total of 31. A page starting in
		// paragraph 2 at index 4 gives position 15 and progress 16/31, about 0.516.
		for (int i = 0; i < line.paragraphIndex; i++) {
			PrisTextParagraph paragraph = chapter.getParagraph(i);
			if (paragraph.getTextLength() == 0) {
				totalLength = totalLength + 1;
				lineStartPoistion = lineStartPoistion + 1;
			} else {
				totalLength = totalLength + paragraph.getTextLength();
				lineStartPoistion = lineStartPoistion + paragraph.getTextLength();
			}


		}
		lineStartPoistion = lineStartPoistion + line.startIndex;
		for (int i = line.paragraphIndex; i < chapter.getParagraphCount(); i++) {
			PrisTextParagraph paragraph = chapter.getParagraph(i);
			if (paragraph.getTextLength() == 0) {
				totalLength = totalLength + 1;
			} else {
				totalLength = totalLength + paragraph.getTextLength();
			}
		}

		// The +1 makes the first unit of the chapter count as read, so a page is never shown at
		// exactly 0 once the chapter is loaded.
		length = totalLength > 0 ? (lineStartPoistion + 1) / (totalLength * 1.0f) : 0;
		return length;
	}

	@Override
	public void setAnimating(boolean value) {
		this.animating = value;
		configSet.setAnimating(value);
	}

	@Override
	public void setCoverMode(boolean value) {
		this.coverMode = value;
	}

	@Override
	public void setAlignMode(int value) {
		this.alignMode = value;
	}

	/**
	 * 从当前页逐段取出文本,每次最多五百字,超过时在最后的标点处截断并记录下次的起点
	 */
	@Override
	public String nextTextSegment(boolean fromInit) {
		String result = "";
		if (currentDoublePage != null && currentDoublePage.leftPage != null && currentDoublePage.leftPage.hasText()) {
			List<PrisTextLine> lines = currentDoublePage.leftPage
					.getTextLines();
			for (PrisTextLine line : lines) {
				// Moving to another chapter resets the paragraph reference, so every paragraph of
				// the new chapter qualifies.
				if (!line.chapter.getChapterId().equals(currentChapterId)) {
					currentChapterRef = -1;
				}
				// Paragraphs before the one last read are skipped, which lets repeated calls walk
				// forward through the page.
				if (line.paragraphIndex >= currentChapterRef) {
					PrisTextParagraph paragraph = line.chapter.getParagraph(line.paragraphIndex);
					currentParagraphLength = paragraph.getWordUnitCount();
					if (line.paragraphIndex == currentChapterRef) {
						// Within the same paragraph, a pending note's start wins but never goes
						// back before this line. Next comes the still-valid position on init, and
						// after that the offset saved by the previous chunk.
						if (pendingNote != null && pendingNote.startOffset < currentParagraphLength) {
							if (pendingNote.startOffset > line.startIndex)
								 chapterLoadCount = pendingNote.startOffset;
							else
								 chapterLoadCount = line.startIndex;
						} else if (fromInit && chapterLoadCount >= 0
								&& chapterLoadCount < currentParagraphLength) {
							// 初始化时沿用仍然有效的当前位置
						} else {
							// pendingPageOffset at or past the last unit means this paragraph is
							// used up, so the loop moves to the next line.
							if (pendingPageOffset >= currentParagraphLength - 1) {
								 chapterLoadCount = currentParagraphLength;
								continue;
							}
							chapterLoadCount = pendingPageOffset;
						}
					} else {
						 chapterLoadCount = line.startIndex;
					}
					currentChapterId = line.chapter.getChapterId();
					currentSectionIndex = line.chapter.getChapterIndex();
					currentChapterRef = line.paragraphIndex;

					// Long paragraphs are cut at the last 。，；” inside the 500-unit window. For
					// example, with a start of 100 and a mark at 320, 321 units are returned and
					// the next chunk starts at 421. If no mark lies past index 0, all 500 units
					// are returned and pendingPageOffset is left as it was.
					if (currentParagraphLength - chapterLoadCount > 500) {
						String strFive = paragraph.getText(chapterLoadCount,
								chapterLoadCount + 500);
						result = strFive;
						int first = Math.max(
								Math.max(strFive.lastIndexOf("。"),
										strFive.lastIndexOf("，")),
								Math.max(strFive.lastIndexOf("；"),
										strFive.lastIndexOf("”")));
						if (first > 0) {
							pendingPageOffset = chapterLoadCount + first + 1;
							result = strFive.substring(0, first + 1);
						}
					} else {
						// Setting the offset to the last unit makes the next call on this
						// paragraph take the used-up branch above.
						pendingPageOffset = currentParagraphLength - 1;
						result = paragraph.getText(chapterLoadCount, pendingPageOffset);
					}
					// An empty result falls through to the next line rather than ending the walk.
					if (!TextUtils.isEmpty(result)) {
						return result;
					}
				}
			}
		}
		return "";
	}


	@Override
	public void setSegmentRange(int from, int to) {
		if (pendingNote == null) {
			pendingNote = new BookNote();
		}

		pendingNote.startChapterId = currentChapterId;
		pendingNote.endChapterId = currentChapterId;
		pendingNote.startChapterIndex = currentSectionIndex;
		pendingNote.endChapterIndex = currentSectionIndex;

		pendingNote.startParagraph = currentChapterRef;
		pendingNote.endParagraph = currentChapterRef;

		// from and to are relative to the start of the text last returned by nextTextSegment. For
		// example, with chapterLoadCount 120, from 5 and to 12 mark units 125 to 132.
		pendingNote.startOffset = chapterLoadCount + from;
		pendingNote.endOffset = chapterLoadCount + to;
		pendingNote.startUnit = chapterLoadCount + from;
		pendingNote.endUnit = chapterLoadCount + to;
		// The highlight shares the pending note object, so later changes to pendingNote show in
		// the highlight until clearHighlightNote.
		highlightNote = pendingNote;
	}

	@Override
	public int getSegmentLengthOnPage() {

		if (currentDoublePage != null && currentDoublePage.leftPage.hasText()) {
			List<PrisTextLine> lines = currentDoublePage.leftPage
					.getTextLines();
			if (lines != null && lines.size() > 0) {
				PrisTextLine end = lines.get(lines.size() - 1);
				// Only counts when the page ends in the paragraph being read. Otherwise the result
				// is 0.
				if (end.paragraphIndex == currentChapterRef) {
					return end.endIndex - chapterLoadCount;
				}
			}
		}
		return 0;
	}

	@Override
	public int getSegmentLengthInParagraph() {
		return currentParagraphLength - chapterLoadCount;
	}

	@Override
	public void clearPendingNote() {
		pendingNote = null;
	}

	@Override
	public void clearHighlightNote() {
		highlightNote = null;
	}

	@Override
	public void resetParagraphRef() {
		currentChapterRef = -1;
	}

	@Override
	public BookProgress getBookProgress() {

		String bookId = currentDoublePage.getBookId();
		int chapterIndex = currentDoublePage.leftPage.getOwnerChapter().getChapterIndex();

		int paragrahIndex = currentChapterRef;

		int offset = chapterLoadCount;
		// A pending note's start is preferred over the chunk start as the saved offset.
		if (pendingNote != null) {
			offset = pendingNote.startOffset;
		}

		float percent = getReadProgress();

		float percent2 = getPageProgress(currentDoublePage.leftPage);
		return new BookProgress(bookId, chapterIndex, paragrahIndex, offset,
				percent, percent2);
	}

	@Override
	public void setBookProgress(BookProgress paraProgress) {
		currentChapterId = paraProgress.getChapterId();
		currentChapterRef = paraProgress.getParagraphIndex();
		chapterLoadCount = paraProgress.getOffset();
	}

	@Override
	public void setDisableWaitScreen(boolean disableWaitScreen) {
		isBusy = disableWaitScreen;
	}

	@Override
	public void setHighlightColor(int color) {
		chapterIndex = color;
	}


	/**
	 * 绘制高亮.
	 */
	private void drawHighlight(Canvas canvas, PrisPageInfo pageInfo, int pageLayout) {
		List<PrisTextLine> lines;
		float startX = 0;
		// 绘制高亮
		if (highlightNote != null && pageInfo != null) {
			BookNote hl = highlightNote;
			lines = pageInfo.getNoteLines(hl);
			if (lines != null && lines.size() > 0) {
				switch (pageLayout) {
					case 2:
						// Layout 2 draws on the right half of a two-page spread, shifted by
						// centerOffset.
						startX = (pageWidth / 2) + centerOffset;
						break;
					case 1:
					case 0:
						startX = leftMargin;

						break;
				}

				for (int i = 0; i < lines.size(); ++i) {
					PrisTextLine pl = lines.get(i);
					PrisTextParagraph para = pl.chapter.getParagraph(pl.paragraphIndex);

					// Paragraphs of type 10 never get a highlight box.
					if (para.getType() == 10) {
						continue;
					}


					float sx = startX + pl.x;
					float ex = sx + pl.width;
					float sy = pl.y;
					float ey = sy + pl.height;

					// Moves the left edge past the units before startUnit when the note starts
					// inside this line.
					if (hl.startParagraph == pl.paragraphIndex && hl.startUnit > pl.startIndex) {
						for (int j = 0; j < (hl.startUnit - pl.startIndex); ++j) {
							PrisWordUnit unit = para.getWordUnit(pl.startIndex
									+ j);
							if (unit != null) {

								sx += unit.width
										+ unit.spacing;
							}
						}
					}

					// Trims the right edge back from the line end. Spacing comes off every unit
					// from endUnit on, width comes off every unit but endUnit itself, and a
					// trailing hyphen comes off too.
					if (hl.endParagraph == pl.paragraphIndex && hl.endUnit < pl.endIndex) {
						for (int j = hl.endUnit - pl.startIndex; j <= pl.endIndex
								- pl.startIndex; ++j) {
							PrisWordUnit unit = para.getWordUnit(pl.startIndex
									+ j);
							if (unit != null) {
								ex -= unit.spacing;
								if (j != hl.endUnit - pl.startIndex) {
									ex -= unit.width;
								}
								if (j == pl.endIndex - pl.startIndex
										&& unit.hyphenated) {
									ex -= hyphenWidth;
								}
							}
						}
					}
					// chapterIndex holds the value given to setHighlightColor.
					this.highlightPaint.setColor(this.chapterIndex);
					canvas.drawRect(sx, sy, ex, ey, this.highlightPaint);

				}
			}
		}
	}

	/**
	 * 设置bookid
	 *
	 * @param bookId
	 */
	@Override
	public void setBookId(String bookId) {
		this.bookId = bookId;
	}

	@Override
	public void setTextColor(int color) {
		currentChapterIndex = color;

		// After the color changes, defaultStyle is dropped from both style lists and both paint
		// caches, so no paint holding the old color stays cached under it.
		if (defaultStyle != null) {
			defaultStyle.setColor(currentChapterIndex);
			recentStyles.remove(defaultStyle);
			stylePaintCache.remove(defaultStyle);
			recentTitleStyles.remove(defaultStyle);
			historyPaintCache.remove(defaultStyle);
		}
	}

	@Override
	public void setShowBookNameHelp(IShowBookNameHelp paraCallback) {
		this.bookNameHelper = paraCallback;

	}

	public void setCurrentPageLoadFinishListener(ICurrentPageLoadFinishListener paraCallback) {
		this.pageLoadListener = paraCallback;

	}

	private float getChapterProgressFraction(int paragraphIndex, int wordUnitOffset) {

		BookCatalog bookCatalog = tocManager.getCatalog(currentDoublePage.getChapterId());
		PrisTextChapter prisTextChapter = loadChapter(bookCatalog, false);


		float value = 0f;

		// Unlike computeReadProgress, empty paragraphs add 0 here. With lengths 10, 0, 20,
		// paragraph 2 at offset 4 gives 14/30.
		int paragraphCount = prisTextChapter.getParagraphCount();
		int totalLength = 0;
		int length = 0;
		for (int i = 0; i < paragraphCount; i++) {
			PrisTextParagraph paragraph = prisTextChapter.getParagraph(i);

			if (i == paragraphIndex) {
				length = length + wordUnitOffset;
			} else if (i < paragraphIndex) {
				length = length + paragraph.getTextLength();

			}
			totalLength = totalLength + paragraph.getTextLength();


		}

		value = totalLength == 0 ? 0 : length * 1.0f / totalLength;

		return value;
	}


	@Override
	public void setBookReadHelp(IBookReadHelp paraHelper) {
		this.readHelp = paraHelper;
		Typeface typeFace = getTitleTypeface();
		this.hyphenPaint.setTypeface(typeFace);
		this.backgroundPaint.setTypeface(typeFace);
	}

	@Override
	public void setNoteAndMarkHelp(INoteAndMarkHelp paraCallback) {
		noteMarkHelper = paraCallback;
	}

	@Override
	public void setTypefaceHelp(ITypefaceHelp paraHelper) {
		typefaceHelp = paraHelper;
	}

	@Override
	public void setPageCountHelp(IPageCountHelp paraHelper) {
		this.pageCountHelp = paraHelper;
	}


	public void setRenderPage(IRenderPage renderPage) {
		this.renderPage = renderPage;
	}

	/**
	 * Writes the paragraph index to startIndex and the offset within it to endIndex. Empty
	 * paragraphs count as one unit.
	 */
	private boolean locateParagraphByOffset(PrisTextChapter prisTextChapter, int currentOffset) {
		int prePosition = 0;

		int paragraphSize = prisTextChapter.getParagraphCount();
		for (int i = 0; i < paragraphSize; i++) {
			PrisTextParagraph paragraph = prisTextChapter.getParagraph(i);
			int paragraphLength = paragraph.getTextLength();
			if (paragraphLength == 0) {
				paragraphLength = 1;
			}
			// With lengths 10, 0, 20, offset 10 lands on paragraph 1 at 0. Offset 12 lands on
			// paragraph 2 at 1. An offset exactly at the chapter end returns false.
			if (prePosition + paragraphLength == currentOffset) {
				// 恰好落在段尾时定位到下一段的开头
				int nextLength = 0;
				while (nextLength == 0 && ++i < paragraphSize) {
					nextLength = prisTextChapter.getParagraph(i).getTextLength();
					if (nextLength == 0) {
						nextLength = 1;
					}
				}
				if (nextLength > 0) {
					startIndex = i;
					endIndex = 0;
				} else {
					return false;
				}
				return true;
			} else if (prePosition + paragraphLength > currentOffset) {
				startIndex = i;
				endIndex = currentOffset - prePosition;
				return true;

			}
			prePosition += paragraphLength;

		}
		return false;
	}


	/**
	 * 等比例剪裁指定Bitmap
	 *
	 * @param bitmap
	 * @param widthRatio
	 * @param heightRatio
	 * @param withCacher 为true时回收传入的bitmap(与返回结果相同时除外)
	 * @return 等比例剪切后的Bitmap,失败时为null
	 */
	public static Bitmap cropBitmapToRatio(Bitmap bitmap, int widthRatio,
			int heightRatio, boolean withCacher) {
		if (bitmap != null) {
			Bitmap bmMy = null;
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();

			int x = 0;
			int y = 0;
			// Center crop to widthRatio:heightRatio using integer math, so both ratios must be
			// nonzero. For example, 1000x2000 at 3:4 keeps 1000x1333 starting at y 333.
			if (height > (width * heightRatio / widthRatio)) {
				y = height - (width * heightRatio / widthRatio);
				y /= 2;
				height = width * heightRatio / widthRatio;
			} else {
				x = width - (height * widthRatio / heightRatio);
				x /= 2;
				width = height * widthRatio / heightRatio;
			}
			try {
				bmMy = Bitmap.createBitmap(bitmap, x, y, width, height, null,
						false);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				if (bmMy != null) {
					bmMy.recycle();
					bmMy = null;
				}
				System.gc();
			} catch (Exception e) {
				NTLog.debug("ImageUtil", "cropImageWithOrginalRatio err");
			} finally {
				// The source is recycled even when cropping failed, so with withCacher set the
				// caller must not reuse it.
				if (withCacher && bitmap != null) {
					if (bitmap != null && bitmap != bmMy
							&& !bitmap.isRecycled()) {
						bitmap.recycle();
					}
				}
			}

			return bmMy;
		}

		return null;

	}

	/**
	 * 缩放Bitmap
	 *
	 * @param oldBitmap
	 * @return 缩放后的Bitmap;无需缩放时返回传入的bitmap,创建失败时为null
	 */
	public static Bitmap scaleBitmapToFit(Bitmap oldBitmap, int width,
			int height) {
		if (oldBitmap != null) {
			Matrix matrix = new Matrix();

			float scale;
			if (width > 0 && height > 0) {
				float scaleX = (float) oldBitmap.getWidth() / (float) width;
				float scaleY = (float) oldBitmap.getHeight() / (float) height;
				// The smaller ratio keeps the whole target inside the source. For example,
				// 1200x1600 into 600x600 gives scale 2, a 1200x1200 crop, and a 600x600 result.
				scale = scaleX < scaleY ? scaleX : scaleY;
			} else if (width > 0 && width != oldBitmap.getWidth()) {
				scale = (float) oldBitmap.getWidth() / (float) width;
			} else {
				if (height <= 0 || height == oldBitmap.getHeight()) {
					return oldBitmap;
				}
				scale = (float) oldBitmap.getHeight() / (float) height;
			}
			int targetWidth;
			int targetHeight;
			targetWidth = (int) ((float) width * scale);
			targetHeight = (int) ((float) height * scale);
			if (targetWidth <= 0 || targetWidth > oldBitmap.getWidth()) {
				targetWidth = oldBitmap.getWidth();
			}
			if (targetHeight <= 0 || targetHeight > oldBitmap.getHeight()) {
				targetHeight = oldBitmap.getHeight();
			}
			float scaleX = (float) 1 / scale;
			float scaleY = (float) 1 / scale;
			matrix.setScale(scaleX, scaleY);

			int marginLeft = (oldBitmap.getWidth() - targetWidth) >> 1;
			// The crop is centered on the upper third and clamped at the top. In the example it is
			// 533 - 600, so 0.
			int marginTop = (oldBitmap.getHeight() / 3) - (targetHeight / 2);
			if (marginTop < 0)
				marginTop = 0;
			Bitmap newBitmap = null;

			try {
				newBitmap = Bitmap.createBitmap(oldBitmap, marginLeft,
						marginTop, targetWidth, targetHeight, matrix, true);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				newBitmap = null;
				System.gc();
			}
			return newBitmap;
		}
		return null;
	}


	public int[] locatePosition(String cuurentChaperStr, float fraction, PrisTextChapter prisTextChapter) {

		if (prisTextChapter == null) {
			return null;
		}

				int totalLength = 0;
				for (int i = 0; i < prisTextChapter.getParagraphCount(); i++) {
					PrisTextParagraph paragraph = prisTextChapter
							.getParagraph(i);
					if (paragraph.getTextLength() == 0) {
						totalLength = totalLength + 1;
					} else {
						totalLength = totalLength + paragraph.getTextLength();
					}
				}
				float value = fraction;

				// The fraction is rounded to the nearest unit and then made zero-based. For
				// example, 0.5 of 31 gives 16, then 15, which is paragraph 2 at offset 4.
				int chapterOffset = (int) (value * totalLength + 0.5f);
				if (chapterOffset > 0) {
					chapterOffset = chapterOffset - 1;
				}
				boolean han =locateParagraphByOffset(prisTextChapter, chapterOffset);
				if(!han){
					return null;
				}
				int[] position ={startIndex,endIndex};
				return position;

	}


	@Override
	public void requestPageCount(String chapterId, IGetPageCountCallback callback) {
		// Requests made while a count is running, or before a catalog manager exists, are dropped
		// without calling back.
		if (isCountingPages || tocManager == null) {
			return;
		}

		BookCatalog catalog = tocManager.getCatalog(chapterId);
		if (catalog != null) {
			if (pageCountHelp != null) {
				pageCountHelp.loadChapterContent(catalog.url,new GetPageContentCountListener(chapterId,callback));
			}
		} else {
			// An unknown chapter is reported at once as 0 pages with false.
			if (callback != null) {
				callback.onPageCount(chapterId, 0, false);
			}
		}
	}


	@Override
	public void setPageCountManager(PageCountManager counter) {
		pageCountManager = counter;
		
	}
}
