package com.cydanex.commonreader.book.builder;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.cydanex.commonreader.BookProgress;
import com.cydanex.commonreader.IBookReadHelp;
import com.cydanex.commonreader.INoteAndMarkHelp;
import com.cydanex.commonreader.ImageInfo;
import com.cydanex.commonreader.R;
import com.cydanex.commonreader.book.formats.html.CssStyle;
import com.cydanex.commonreader.book.model.Mark;
import com.cydanex.commonreader.book.model.PrisDoublePageInfo;
import com.cydanex.commonreader.book.model.PrisPageInfo;
import com.cydanex.commonreader.book.model.PrisTextChapter;
import com.cydanex.commonreader.book.model.PrisTextLine;
import com.cydanex.commonreader.book.model.PrisTextParagraph;
import com.cydanex.commonreader.book.model.PrisWordUnit;
import com.cydanex.commonreader.book.model.TextChapterBase;
import com.cydanex.commonreader.book.model.TextSearchInfo;
import com.cydanex.commonreader.book.util.BookMarkCacher;
import com.cydanex.commonreader.book.util.CacheManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

public class NEBookPageFactory implements IBookPageFactory {
	protected float lineSpacing;
	protected float paragraphSpacing;
	protected float letterSpacing;
	/** 标题行上下间距*/
	protected float headingSpacing;
	protected float defaultSpacing;
	protected float borderSpace;
	protected float centerOffset;
	private Bitmap commentBitmap;
	private String fontFamilyName;
	private String highlightedElement;
	private Rect visibleRect;
	private Bitmap highlightBitmap;
	private Rect selectionRect;
	private String searchKeyword;
	private int rowSpacePercent;
	/** 搜索结果高亮颜色*/
	private int highlightColor;
	private boolean useAltStyle;
	private int bookMarkState;
	private float hyphenWidth;
	private boolean hasImages;
	private List<ImageInfo> imageInfos; //当前章节下所有的图片
	private ImageInfo currentImage;//当前页面存在的图片
	private IBookReadHelp readHelp;
	private INoteAndMarkHelp noteMarkHelper;
	private IRenderPage renderPage;
	int realDrawBottomPosY;
	int realDrawTopPositionY;
	TagBeginPosition tagBeginPosition;
	private Paint textPaint;
	private boolean isLoaded = false;
	/** 字体缩放比例*/
	private int fontScalePercent = 100;
	private int overrideColor = 0;
	boolean autoHyphenate = true;
	boolean drawRightHandle = true;
	boolean animating = false;
	boolean coverMode = false;
	/** 是否正在计算总页数*/
	private boolean isCountingPages = false;
	private int highlightedParagraph = -1;
	private Map<RectF, String> linkRegions = new HashMap<>();
	private Queue<String> pendingChapters = new LinkedList<>();
	private int loadingCount = 0;
	private int columnIndex = 0;
	HashMap<String, String> propertyMap = new HashMap<>();
	private Context context;
	private BookTOCManager tocManager;
	private Bitmap pageBitmap;
	private Paint textPaint2;
	/** readview总宽度 */
	protected int pageWidth;
	private int pageHeight;
	/** margin*/
	protected float leftMargin;
	protected float topMargin;
	protected float rightMargin;
	protected float bottomMargin;
	protected float contentWidth;
	protected float contentHeight;
	private Paint linePaint;
	private TextSearchInfo searchInfo;
	private Paint highlightPaint;
	private Paint bookmarkPaint;
	private Paint borderPaint;
	private Paint headerPaint;
	private Paint backgroundPaint2;
	private Paint backgroundPaint3;
	private Paint footerPaint;
	private Drawable defaultImageDrawable;
	private Drawable backgroundDrawable;
	/** 书签区域*/
	private RectF bounds;
	private CacheManager<String, PrisTextChapter> chapterCache;
	private List<String> chapterIds;
	private int chapterCount;
	private PrisDoublePageInfo currentDoublePage;
	private PrisDoublePageInfo nextDoublePage;
	private PrisDoublePageInfo nextDoublePage2;
	private BookMarkCacher bookMarkCacher;
	private BaseRecycle recycler;

	/** 绘制搜索结果的高亮区域, column为0/1时从左边距开始, 为2时从页面中间开始*/
	private void drawSearchHighlight(Canvas canvas, PrisPageInfo info, int column) {
		if (searchInfo != null) {
			if (Math.abs(chapterCount) >= 2) {
				searchInfo = null;
				chapterCount = 0;
			} else {
				List<PrisTextLine> lines = info.findSearchLines(searchInfo);
				if (lines != null) {
					float offsetX;
					switch (column) {
					case 0:
						offsetX = leftMargin;
						break;
					case 1:
						offsetX = leftMargin;
						break;
					case 2:
						offsetX = pageWidth / 2.0F + centerOffset;
						break;
					default:
						offsetX = 0.0F;
						break;
					}
					Path path = new Path();
					for (int lineIndex = 0; lineIndex < lines.size(); lineIndex++) {
						PrisTextLine line = lines.get(lineIndex);
						// Word units come from the searched paragraph, not from
						// line.paragraphIndex, so every line from findSearchLines is expected to
						// lie in that paragraph.
						PrisTextParagraph paragraph = line.chapter.getParagraph(searchInfo.paragraphIndex);
						float left = offsetX + line.left;
						float right = left + line.width;
						// The rectangle is inset by 1 px at the top and bottom, so highlights on
						// adjacent lines do not touch.
						float top = 1.0F + line.top;
						float bottom = line.height + top - 1.0F;
						// This moves the left edge past the units in front of the match. For
						// example, with line startIndex 5 and search startIndex 8, units 5, 6 and
						// 7 are skipped, each by its width plus spacing.
						if (searchInfo.startIndex > line.startIndex) {
							for (int k = 0; k < searchInfo.startIndex - line.startIndex; k++) {
								PrisWordUnit unit = paragraph.getWordUnit(line.startIndex + k);
								left = left + unit.width + unit.spacing;
							}
						}
						if (searchInfo.endIndex < line.endIndex) {
							// Every unit from endIndex to the end of the line loses its spacing.
							// Every unit after endIndex also loses its width, so the last matched
							// unit keeps its own width. A hyphen drawn at the line end is taken
							// off too.
							for (int k = searchInfo.endIndex - line.startIndex; k <= line.endIndex - line.startIndex; k++) {
								PrisWordUnit unit = paragraph.getWordUnit(line.startIndex + k);
								right -= unit.spacing;
								if (k != searchInfo.endIndex - line.startIndex) {
									right -= unit.width;
								}
								if (k == line.endIndex - line.startIndex && unit.hasHyphen) {
									right -= hyphenWidth;
								}
							}
						}
						path.moveTo(left, top);
						path.lineTo(right, top);
						path.lineTo(right, bottom);
						path.lineTo(left, bottom);
						path.close();
						highlightPaint.setColor(highlightColor);
						canvas.drawPath(path, highlightPaint);
						// The path is reset after each line, so each line's rectangle is drawn on
						// its own.
						path.reset();
					}
				}
			}
		}
	}

	@Override
	public boolean hasPrevPage() {
		if (currentDoublePage.hasPage()) {
			List<Mark> highlightList = bookMarkCacher.getMarksInRange(currentDoublePage.page.getStartChapter().getId(), currentDoublePage.page.getStartChapter().getIndex(),
					currentDoublePage.page.getFirstLine().paragraphIndex, currentDoublePage.page.getFirstLine().startIndex,
					currentDoublePage.page.getLastLine().paragraphIndex, currentDoublePage.page.getLastLine().endIndex);

			if (highlightList != null && noteMarkHelper != null) {
				noteMarkHelper.onPageMarks(highlightList);
			}
		}

		return true;
	}

	@Override
	public boolean hasNextPage() {
		boolean result = false;
		boolean canLoad = false;

		if(this.isCountingPages){
			return result;
		}

		if (currentDoublePage.hasPage()
				&& currentDoublePage.page.getSearchIndex() == -1000) {
			Mark info = new Mark();
			info.chapterId = currentDoublePage.page.getStartChapter()
					.getId();
			info.chapterIndex = currentDoublePage.page.getStartChapter()
					.getIndex();
			info.paragraphIndex = currentDoublePage.page.getFirstLine().paragraphIndex;
			info.wordIndex = currentDoublePage.page.getFirstLine().startIndex;
			PrisTextParagraph txtp = currentDoublePage.page.getStartChapter()
					.getParagraph(currentDoublePage.page.getFirstLine().paragraphIndex);
			if (txtp.getTagType() != 10 && txtp.getContent() != null){
				StringBuilder buf = new StringBuilder();
				// The mark text joins the text units of the first getMarkLineCount() lines, at
				// least 1. endIndex is inclusive.
				int numberOfLine = 1;
				if (noteMarkHelper != null) {
					numberOfLine = Math.max(noteMarkHelper.getMarkLineCount(), 1);
				}
				List<PrisTextLine> lines = currentDoublePage.page.getLines();
				int i = 0;
				for (PrisTextLine tmp : lines){
					if (i >= numberOfLine) {
						break;
					}
					PrisTextParagraph txtp2 = currentDoublePage.page.getStartChapter().getParagraph(tmp.paragraphIndex);
					for (int j = tmp.startIndex; j < (tmp.endIndex + 1); j++){
						PrisWordUnit w = txtp2.getWordUnit(j);
						if (w != null && w.isText()){
							buf.append(w.text);
						}
					}
					i++;
				}
				info.content = buf.toString();
			}else{
				info.content = "";
			}
			// Progress is the chapter progress divided by the number of chapters.
			info.progress = currentDoublePage.page.getChapterProgress()
					/ tocManager.getChapterCount();
			if (bookMarkCacher != null) {
				bookMarkCacher.addMark(info);
			}
			if (noteMarkHelper != null) {
				noteMarkHelper.onMarkAdded(info);
			}
		    canLoad = true;
		}
		if (canLoad){
			result = true;
		}
		return result;
	}

	@Override
	public boolean isLoading() {
		return hasBookmark(currentDoublePage);
	}

	private boolean hasBookmark(PrisDoublePageInfo info) {
		boolean result = false;
		if (info.hasPage()) {
			result = bookMarkCacher.hasMarkInRange(info.page.getStartChapter().getId(),
					info.page.getStartChapter().getIndex(),
					info.page.getFirstLine().paragraphIndex,
					info.page.getFirstLine().startIndex,
					info.page.getLastLine().paragraphIndex,
					info.page.getLastLine().endIndex);
		}
		return result;
	}

	/** 查找坐标(xPos, yPos)处点中的内容类型*/
	@Override
	public int getCharIndexAt(float xPos, float yPos){
		int result = -1;
		List<PrisTextLine> lines = null;
		float activeX = this.leftMargin;
		final float maxWidth = this.contentWidth;

		// In column 0 the current page is laid out first. Any other column looks up the page under
		// the point.
		if (columnIndex == 0){
			if (currentDoublePage.page.hasContent()) {
				lines = currentDoublePage.page.getLines();
				layoutLines(lines);
			}else{
				return result;
			}
		}else{
			PrisPageInfo obj = getPageAt2(xPos, yPos);
			if (obj == null){
				return result;
			}
			if (obj.hasContent()){
				lines = obj.getLines();
			}else{
				return result;
			}
		}

		for (int lineIndex = 0; lineIndex < lines.size(); lineIndex++){
			PrisTextLine line = lines.get(lineIndex);
			PrisTextParagraph paragraph = line.chapter.getParagraph(line.paragraphIndex);
			//图片
			if (paragraph.getTagType() == 10){
				RectF clickArea = new RectF();
				// A hidden tag-10 paragraph ends the whole scan with -1, even if the tap is not
				// inside it.
				if (paragraph.isHidden()) {
					return -1;
				}
				float left = activeX + line.left;
				// The image is centred in the content width. For example, a width of 600 and an
				// image width of 400 move it right by 100. Its bottom is clipped at the bottom
				// margin.
				left = left + (maxWidth - line.imageWidth) / 2;
				float right = left + line.imageWidth;
				float top = line.top;
				float bottom = top + line.height;
				if (line.top + line.height > pageHeight - bottomMargin) {
					bottom = pageHeight - bottomMargin;
				}
				clickArea.set(left, top, right, bottom);
				if (clickArea.contains(xPos, yPos)) {
					String url = paragraph.getImageSource();
					BookProgress info = new BookProgress(line.chapter.getId(), paragraph.index, 0);
					this.currentImage = new ImageInfo(url,info);
					this.highlightBitmap = readHelp.loadImage(paragraph.getImageSource());
					this.selectionRect = new Rect(
							(int) left,
							(int) (top + borderSpace),
							(int) right,
							(int) (bottom - borderSpace));

					this.searchKeyword = paragraph.getDescription();
					this.hasImages = paragraph.isZoomable();

					if (imageInfos == null){
						imageInfos = new ArrayList<ImageInfo>();
					}else{
						imageInfos.clear();
					}

					// 添加同一章节下其他的图片
					int s2 = line.chapter.getParagraphCount();
					for(int i=0; i<s2; i++){
						PrisTextParagraph tmp = line.chapter.getParagraph(i);
						if (tmp.getTagType() == 10 && !tmp.isHidden()){
							ImageInfo tmpImg = new ImageInfo(tmp.getImageSource(),new BookProgress(line.chapter.getId(), tmp.index, 0));
							imageInfos.add(tmpImg);
						}
					}

					return 1;
				}
			}
			//浮动图片
			if (paragraph.getFloatImageSource() != null && line.isParagraphStart) {
				RectF clickArea = new RectF();
				float fL = 0;
				float fT = 0;
				float fR = 0;
				float fB = 0;
				CssStyle style = paragraph.getStyle(useAltStyle);
                // These locals hide the contentWidth and contentHeight fields. Each is the float
                // box minus margins and paddings. For example, 200 − 10 − 10 − 5 − 5 = 170.
                float contentWidth = paragraph.getFloatWidth()
						- style.getMarginLeft()
						- style.getMarginRight()
						- style.getPaddingLeft()
						- style.getPaddingRight();
                float contentHeight = paragraph.getFloatHeight()
						- style.getMarginTop()
						- style.getMarginBottom()
						- style.getPaddingTop()
						- style.getPaddingBottom();
				// Float type 1 sits at the left edge. Type 2 sits right after the line's text. Any
				// other type leaves the box at the origin.
				switch (style.getFloatType()) {
				case 1:
					fL = activeX
							+ style.getMarginLeft()
							+ style.getPaddingLeft();
					fT = line.top
							+ style.getMarginTop()
							+ style.getPaddingTop();
					break;
				case 2:
					fL = activeX
							+ line.left
							+ line.width
							+ style.getMarginLeft()
							+ style.getPaddingLeft();
					fT = line.top
							+ style.getMarginTop()
							+ style.getPaddingTop();
					break;
				default:
					break;
				}
				fR = fL + contentWidth;
				fB = fT + contentHeight;
				clickArea.set(fL, fT, fR, fB);
				if (clickArea.contains(xPos, yPos)) {
					this.highlightBitmap = readHelp.loadImage(paragraph.getFloatImageSource());
					this.selectionRect = new Rect((int) fL, (int) fT, (int) fR, (int) fB);
					this.searchKeyword = "";
					this.hasImages = false;
					return 1;
				}
			}

			if (paragraph.getTagType() == 42){
				RectF clickArea = new RectF();
				float left = activeX + line.left;
				float right = left + line.width;
				float top = line.top;
				float bottom = top + line.height;
				clickArea.set(left, top, right, bottom);
				if (clickArea.contains(xPos, yPos)) {
					return 3;
				}
			}

			if (paragraph.getTagType() == 21){
				RectF clickArea = new RectF();
				float left = activeX + line.left;
				float right = 0;
				// When getOffsetY() is not 0, the hit area stretches to the full page width.
				if (getOffsetY() == 0){
					right = left + line.width;
				}else{
					right = pageWidth;
				}
				float top = line.top;
				float bottom = top + line.height;
				clickArea.set(left, top, right, bottom);
				if (clickArea.contains(xPos, yPos)) {
					this.highlightedParagraph = paragraph.index;
					return 4;
				}
			}

			float unitLeft = activeX + line.left;
			int paraCount = paragraph.getWordUnitCount();
			// The scan stops at paraCount in case the line's endIndex runs past the paragraph.
			for (int wordIndex = line.startIndex; wordIndex <= line.endIndex && wordIndex < paraCount; wordIndex++){
				PrisWordUnit w = paragraph.getWordUnit(wordIndex);
				if (w.isText()){//是字或者word
					if (w.isLink){//是否是可点击的链接
						RectF clickArea = new RectF();
						float left = unitLeft;
						float right = left + w.width;
						float top = line.top;
						float bottom = top + line.height;
						clickArea.set(left, top, right, bottom);
						if (clickArea.contains(xPos, yPos)){
							highlightedElement = paragraph.getLink(w.linkIndex);
							return 2;
						}
					}
					// 向下一个字或word偏移
					unitLeft += w.width;
					unitLeft += w.spacing; //宽度 + 下一个的间距
				}else if(w.type == PrisWordUnit.Type.COMMENT){
					RectF clickArea = new RectF();
					Resources res = context.getResources();
					// The comment hit area is grown on every side by this dimension, so a small
					// icon is easier to tap.
					float tmp = res.getDimension(R.dimen.reader_sdk_book_click_area_add);
					float left = unitLeft - tmp;
					float right = unitLeft + w.width + tmp;
					float top = line.top - tmp;
					float bottom = line.top + line.height + tmp;
					clickArea.set(left, top, right, bottom);
					if (clickArea.contains(xPos, yPos)) {
						this.fontFamilyName = paragraph.getComment(w.commentIndex);
						this.visibleRect = new Rect();
						int bmHeight = 0;
						if (this.commentBitmap != null)
							bmHeight = this.commentBitmap.getHeight();
						// The icon rectangle is centred vertically in the line. For example, a
						// height of 40 and a bitmap height of 24 give top + 8. The bitmap height
						// is 0 when there is no bitmap.
						int y = (int) (line.top + ((line.height - bmHeight) / 2));
						this.visibleRect.set(
								(int) unitLeft,
								y,
								(int) (unitLeft + w.width),
								y + bmHeight);
							return 0;
					}
					// 向下一个字或word偏移
					unitLeft += w.width;
					unitLeft += w.spacing; //宽度 + 下一个的间距
				}else if(w.type == PrisWordUnit.Type.IMAGE){
					unitLeft += w.width;
					unitLeft += w.spacing; //宽度 + 下一个的间距
				}
			}
		}
		return result;
	}

	@Override
	public boolean isOnLink(float x, float y) {
		boolean result = false;
		// A hit is checked only while the current page has a mark. bounds is grown by the
		// dimension on the left, right and bottom, but by only 2 px at the top.
		if (isLoading()) {
			RectF boundRect = new RectF();
			boundRect.top = bounds.top - 2;// top是top-2
			boundRect.bottom = bounds.bottom + this.context.getResources().getDimension(R.dimen.reader_sdk_book_book_mark_click_add);
			boundRect.left = bounds.left - this.context.getResources().getDimension(R.dimen.reader_sdk_book_book_mark_click_add);
			boundRect.right = bounds.right + this.context.getResources().getDimension(R.dimen.reader_sdk_book_book_mark_click_add);
			if (boundRect.contains(x, y)) {
				return true;
			}else{
				return false;
			}
		}
		return result;
	}

	@Override
	public String getWordAt(float xPos, float yPos) {
		String str = null;
		// Returns the first region that holds the point and has a text. HashMap order is
		// unspecified, so where regions overlap, any one of them may win.
		for(RectF rect : linkRegions.keySet()){
			if(rect.contains(xPos, yPos)){
				str = linkRegions.get(rect);
				if(str != null){
					break;
				}
			}
		}

		return str;
	}

	/** 获取点击的注释*/
	@Override
	public String getFontName(){
		return fontFamilyName;
	}

	@Override
	public String getSearchKeyword(){
		return highlightedElement;
	}

	/**点中的注释图标区域*/
	@Override
	public Rect getBounds() {
		return visibleRect;
	}

	@Override
	public void recycleBitmaps(){
		// Clears only the comment state set by getCharIndexAt.
		this.fontFamilyName = null;
		this.visibleRect = null;
	}

	@Override
	public Bitmap getBackgroundBitmap() {
		return this.highlightBitmap;
	}

	@Override
	public void clearSelection(){
		this.currentImage = null;
		this.highlightBitmap = null;
		this.selectionRect = null;
		this.searchKeyword = null;
		this.hasImages = false;
		this.imageInfos.clear();
	}

	@Override
	public Rect getHeaderRect(){
		return this.selectionRect;
	}

	@Override
	public String getChapterTitle(){
		return this.searchKeyword;
	}

	@Override
	public boolean isNightMode(){
		return this.hasImages;
	}

	@Override
	public ImageInfo getCurrentImage(){
		return currentImage;
	}

	@Override
	public List<ImageInfo> getImageList(){
		return this.imageInfos;
	}

	/**获取当前页的进度*/
    public float getPageProgress(PrisPageInfo pi){
		float progress;
		if(pi == null){
			pi = currentDoublePage.page;
		}
		if(!pi.hasContent()){
			return 0f;
		}

		// The last page of the last chapter reports exactly 1. Otherwise, with 10 chapters, index
		// 3 and half the chapter read, the result is 0.3 + 0.05 = 0.35.
		if(pi.getStartChapter().getIndex() == tocManager.getChapterCount() - 1 && pi.isLastPage()){
			return 1f;
		}
		progress = (float) pi.getStartChapter().getIndex() / tocManager.getChapterCount();

    	progress += computeReadProgress(pi) / tocManager.getChapterCount();
    	
        return progress;
    }

	@Override
	public float getProgressRatio() {
		return getPageProgress(null);
	}

	@Override
	public boolean isPaused(){
		return isCoverChapter(currentDoublePage.page);
	}

	private boolean isCoverChapter(PrisPageInfo currentPage){
		if(currentPage == null){
			return false;
		}
		// A page with no content counts as the cover. When chapter 0 is cached, the page must also
		// belong to that same instance.
		if(!currentPage.hasContent()){
			return true;
		}

		boolean ret = currentPage.getStartChapter().getIndex() == 0 && currentPage.isFirstPage();
		if(ret){
			PrisTextChapter chapter = getChapter(0);
			if(chapter != null){
				return currentPage.getStartChapter() == chapter;
			}
		}

		return ret;
    }

    /**是否可以翻章了*/
	@Override
	public boolean isReady(){
		boolean result = false;
		PrisPageInfo curPageObj = currentDoublePage.page;
		if(isLastPageOf(curPageObj)){
			result = true;
		}else if(isVerticalMode() && !readHelp.isBlocked()){
			result = isLastPageOf(recycler.getVisiblePage());
		}

		return result;
	}

	public boolean isLastPageOf(PrisPageInfo currentPage){
		boolean ret = false;
		if(currentPage == null){
			return ret;
		}

		if(!currentPage.hasContent()){
			ret = true;
		}else if(currentPage.isLastPage()){
			int curInChapter = currentPage.getEndChapter().getIndex();
			// A trailing page is compared with the chapter count rather than count − 1.
			ret = curInChapter == tocManager.getChapterCount() - (currentPage.isTrailingPage() ? 0 : 1);
		}
		return ret;
	}

	@Override
	public boolean isDirty(){
		if(currentDoublePage == null){
			return false;
		}

		boolean ret = true;
		// True when there is no page. Otherwise it is true only for a page in chapter 0 while
		// chapter 0 is not cached.
		if(currentDoublePage.hasPage()){
			if(currentDoublePage.getChapterIndex() == 0){
				ret &= getChapter(0) == null;
			}else{
				ret &= false;
			}
		}
		return ret;
	}

    @Override
    public boolean isDrawing(){
    	if(currentDoublePage == null){
    		return false;
    	}
    	
    	boolean ret = true;
    	// True when there is no page, or when the page ends in the last chapter.
    	if(currentDoublePage.hasPage()){
    		if(currentDoublePage.page.getEndChapter().getIndex() == tocManager.getChapterCount() - 1){
    			ret &= true;
    		}else{
    			ret &= false;
    		}
    	}
    	return ret;
    }
    
    @Override
    public int getWidth(){
    	// Gives -1004 when there is no page, and otherwise the start chapter's load state.
    	return !currentDoublePage.hasPage() ? -1004 :
			currentDoublePage.page.getStartChapter().getLoadState();
    }

	/** 排版章节并跳转到指定位置, 同时预加载前后章节*/
	private boolean jumpToChapter(PrisTextChapter chapter, int paragraphIndex, int wordIndex, boolean reload) throws IOException {
		boolean changed = layoutChapter(chapter, currentDoublePage.page, paragraphIndex, wordIndex, this.contentHeight);
		if (changed) {
			renderPage.onPageChanged();
		}
		if (columnIndex == 0) {
			nextDoublePage.page.copyFrom(currentDoublePage.page);
			nextDoublePage2.page.copyFrom(currentDoublePage.page);
			recycler.setPage((PrisPageInfo) currentDoublePage.page.getStartChapter().getPages().get(currentDoublePage.page.pageIndex), 0);
		} else {
			recycler.setPage((PrisPageInfo) currentDoublePage.page.getStartChapter().getPages().get(currentDoublePage.page.pageIndex), 0);
			refreshNextPage();
			refreshPrevPage();
		}
		loadChapterByIndex(tocManager.getTocItem(currentDoublePage.page.getEndChapter().getNextIndex()), reload);
		loadChapterByIndex(tocManager.getTocItem(currentDoublePage.page.getStartChapter().getPrevIndex()), reload);
		return changed;
	}

    @Override
    public boolean drawBookmarks(Canvas canvas){
      // nextDoublePage holds the page before the current one. If it already differs from the
      // current page, it is ready. Otherwise it is rebuilt from the previous page in this chapter,
      // or from the last page of the previous chapter.
      if(!nextDoublePage.page.equals(currentDoublePage.page)){
          if(canvas != null){
            PrisTextChapter chapter = nextDoublePage.page.getStartChapter();
			if(chapter != null){
				// A chapter that is neither loaded nor laid out is marked -1003 before it is
				// drawn.
				if(!chapter.isLoaded()
                    && !chapter.isLayouted()){
				  chapter.setLoadState(-1003);
				}
            }
            drawPageLayer(canvas, nextDoublePage.page, nextDoublePage);
          }
        }else{
          PrisTextChapter chapter = currentDoublePage.page.getStartChapter();
          try{
            if(!currentDoublePage.page.isFirstPage()){
              nextDoublePage.page.copyFrom(
            		  (PrisPageInfo)chapter.getPages()
            		  .get(currentDoublePage.page.pageIndex - 1));
            }else{
              chapter = findAdjacentChapter(chapter, -1);
              if(chapter != null && chapter.getPageCount() >= 1){
                nextDoublePage.page.copyFrom(
                		(PrisPageInfo)chapter.getPages()
                		.get(chapter.getPageCount() - 1));
              }else{
                // Returns false when there is no earlier chapter with pages. The slot is then left
                // equal to the current page.
                return false;
              }
            }
          }catch(Exception e){
            e.printStackTrace();
          }
          if(canvas != null){
        	if(chapter != null){
                if(!chapter.isLoaded()
                    && !chapter.isLayouted()){
                  chapter.setLoadState(-1003);
                }
        	}
            drawPageLayer(canvas, nextDoublePage.page, nextDoublePage);
          }
        }
		// With a null canvas this only prepares the slot and preloads the chapter before it.
		loadChapterByIndex(tocManager.getTocItem(nextDoublePage.page.getStartChapter().getPrevIndex()), false);
        return true;
    }

	public PrisPageInfo getPrevPageOf(PrisPageInfo info) {
		PrisPageInfo prevPage = null;
		if (info != null) {
			PrisTextChapter chapter = info.getStartChapter();
			if (info.isFirstPage()) {
				PrisTextChapter prevChapter = findAdjacentChapter(chapter, -1);
				// Returns null at the start of the book. Chapters with no pages are treated as
				// having no previous page.
				if (prevChapter == null || prevChapter.getPageCount() < 1) {
					return prevPage;
				}
				prevPage = (PrisPageInfo) prevChapter.getPages().get(prevChapter.getPageCount() - 1);
			} else {
				prevPage = (PrisPageInfo) chapter.getPages().get(info.pageIndex - 1);
			}
			loadChapterByIndex(tocManager.getTocItem(prevPage.getStartChapter().getPrevIndex()), false);
		}
		return prevPage;
	}
    
    @Override
    public int getHeight(){
        // This turns one page backward. It returns 0 when there is no previous page.
        int ret;

        if(currentDoublePage.page.equals(nextDoublePage.page) && !drawBookmarks(null)){
        	ret = 0;
        }else{
        	int chapterIndexBefore = getPageChapterIndex(currentDoublePage.page);//翻页前
        	String nameFromGui = getCurrentChapterName();
        	
        	nextDoublePage2.page.copyFrom(currentDoublePage.page);
        	currentDoublePage.page.copyFrom(nextDoublePage.page);
        	
        	{
        		// A chapter that was marked -1003 and is not cached is queued once for loading.
        		// contains() keeps out repeats.
        		PrisTextChapter tmpCurrent = currentDoublePage.page.getStartChapter();
        		if(tmpCurrent != null && tmpCurrent.getLoadState() == -1003){
        			String tmpChapterName = tmpCurrent.getId();
        			if(getCachedChapter(tmpChapterName) == null && !pendingChapters.contains(tmpChapterName)){
        				pendingChapters.offer(tmpChapterName);
        			}
        		}
        	}
        	
        	if(searchInfo != null){
        		chapterCount--;
        	}
        	
        	int chapterIndexAfter = getPageChapterIndex(currentDoublePage.page);//翻页后
        	String nameFromGui2 = getCurrentChapterName();
        	
            // Returns 1 when both the chapter index and the chapter name are unchanged, and 2
            // otherwise. getCurrentChapterName must not return null here.
            ret = chapterIndexAfter == chapterIndexBefore
            		&& nameFromGui.equals(nameFromGui2) ? 1 : 2;
            
            // Refills the previous-page slot for the new current page, without drawing.
            drawBookmarks(null);
            // loadingCount grows while chapters wait in the queue and drops back to 0 once the
            // queue is empty.
            if(!pendingChapters.isEmpty()){
            	loadingCount++;
            }else{
            	loadingCount = 0;
            }

        }
		return ret;
    }

	@Override
	public boolean drawSelection(Canvas canvas) {
    	// nextDoublePage2 holds the page after the current one. It is built the same way as the
    	// previous slot, going forward, and the method returns false at the last page of the book.
    	if(!nextDoublePage2.page.equals(currentDoublePage.page)){
            if(canvas != null){
              PrisTextChapter chapter = nextDoublePage2.page.getStartChapter();
				if(chapter != null){
					if(!chapter.isLoaded() && !chapter.isLayouted()){
						chapter.setLoadState(-1003);
					}
				}

              drawPageLayer(canvas, nextDoublePage2.page, nextDoublePage2);
            }
          }else{
            PrisTextChapter chapter = currentDoublePage.page.getEndChapter();
            if(!currentDoublePage.page.isLastPage()){
              if(currentDoublePage.page.pageIndex + 1 < chapter.getPageCount()){
            	  nextDoublePage2.page.copyFrom((PrisPageInfo)chapter.getPages().get(currentDoublePage.page.pageIndex + 1));
              }else{
                return false;
              }
            }else{
              chapter = findAdjacentChapter(chapter, 1);
              if(chapter == null){
                return false;
              }else{
            	  nextDoublePage2.page.copyFrom((PrisPageInfo)chapter.getPages().get(0));
              }
            }
            if(canvas != null){
            	if(chapter != null){
                if(!chapter.isLoaded()
                    && !chapter.isLayouted()){
                  chapter.setLoadState(-1003);
                }
            	}
              drawPageLayer(canvas, nextDoublePage2.page, nextDoublePage2);
            }
          }
		loadChapterByIndex(tocManager.getTocItem(nextDoublePage2.page.getEndChapter().getNextIndex()), false);
        return true;
    }

	public PrisPageInfo getNextPageOf(PrisPageInfo info) {
		PrisPageInfo nextPage = null;
		if (info != null) {
			PrisTextChapter chapter = info.getEndChapter();
			if (info.isLastPage()) {
				PrisTextChapter nextChapter = findAdjacentChapter(chapter, 1);
				// Returns null at the end of the book or when pageIndex + 1 is past the chapter's
				// pages.
				if (nextChapter == null) {
					return nextPage;
				}
				nextPage = (PrisPageInfo) nextChapter.getPages().get(0);
			} else {
				if (info.pageIndex + 1 >= chapter.getPageCount()) {
					return nextPage;
				}
				nextPage = (PrisPageInfo) chapter.getPages().get(info.pageIndex + 1);
			}
			loadChapterByIndex(tocManager.getTocItem(nextPage.getEndChapter().getNextIndex()), false);
		}
		return nextPage;
	}

    @Override
    public int getCurrentPage(){
    	
        // This turns one page forward, mirroring getHeight. It returns 0 at the end, 1 within the
        // same chapter and 2 when the chapter changes.
        int ret;
        
        if(currentDoublePage.page.equals(nextDoublePage2.page) && !drawSelection(null)){
        	ret = 0;
        }else{
        	int chapterIndexBefore = 0;//翻页前
        	int chapterIndexAfter = 0;//翻页后
        	chapterIndexBefore = getPageChapterIndex(currentDoublePage.page);
        	String nameFromGui = getCurrentChapterName();
        	
        	nextDoublePage.page.copyFrom(currentDoublePage.page);
        	currentDoublePage.page.copyFrom(nextDoublePage2.page);
        	
        	if(searchInfo != null){
        		chapterCount++;
        	}
    		// This lowers the counter only while it is positive and chapters are still queued, so
    		// it never goes below 0.
    		if(loadingCount > 0){
    			if(!pendingChapters.isEmpty()){
    				loadingCount--;
    			}
    		}
        	chapterIndexAfter = getPageChapterIndex(currentDoublePage.page);//翻页后
        	
        	String nameFromGui2 = getCurrentChapterName();
            ret = chapterIndexAfter == chapterIndexBefore
            		&& nameFromGui.equals(nameFromGui2) ? 1 : 2;
            
            drawSelection(null);
        }
        return ret;
    }


    private void cacheChapter(PrisTextChapter originalChapter) {
        if (originalChapter != null) {
            chapterCache.put(originalChapter.getId(),
					originalChapter);
            // chapterIds is appended with no duplicate check, so it keeps insert order, repeats
            // included.
            chapterIds.add(originalChapter.getId());
        }
    }
    
    private PrisTextChapter getCachedChapter(String id){
    	PrisTextChapter result = null;
    	if(id != null && chapterCache != null){
    		result = chapterCache
    				.get(id);
    	}
    	return result;
    }

    private void replaceChapterCache(List<PrisTextChapter> results) {
        // Both stores are cleared first, so a null list leaves them empty.
        chapterCache.clear();
        chapterIds.clear();
        if (results == null) {
            return;
        }
        for (PrisTextChapter chapter : results) {
            cacheChapter(chapter);
        }
    }

	private PrisTextChapter resolveChapter(int index, int defaultIndex, boolean isToEnd){
		PrisTextChapter currentChapter;
		if (index > -1)
			currentChapter = getChapter(index);
		else
			currentChapter = null;

		// An index below 0, or a chapter that is not cached, falls back to loading defaultIndex,
		// and isToEnd is then ignored. With isToEnd set, a chapter in several parts resolves to
		// its last part.
		if (currentChapter == null){
			currentChapter = loadChapterByIndex(tocManager.getTocItem(defaultIndex),false);
		}else if (isToEnd && currentChapter.getPartCount() > 1){
			currentChapter = getChapter(TextChapterBase.toChapterIndex(currentChapter.getIndex(), currentChapter.getPartCount() - 1));
			return currentChapter;
		}

		return currentChapter;
	}
}
