/*
 * Keeps the reading position in reflowed output, as a source page plus a sub-page within it, and
 * decides which pages PdfReflowService renders. pageSubCounts records each page whose reflow
 * finished and how many sub-page images it produced; the draw and turn methods test presence in
 * it. Turning across a page boundary re-centres the preload window through preloadAround, which
 * drops rendered pages outside the window and requests missing ones. Sub-page counts arrive later
 * through putPageSubCount and setSubPageCount. Drawing decodes sub-page files under cachePath
 * through a two-entry cache and adds a title and position footer.
 */
package com.netease.k2pdfopt;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;

import com.netease.pris.R;
import com.netease.pris.book.model.BookModel;
import com.netease.pris.util.Util;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class PDFHelp {
	Context context;
	String bookId;
	private int viewWidth;
	private int viewHeight;
	private int reflowWidth;
	private int reflowHeight;
	/**
	 * currentPage is zero-based; currentSubPage indexes the reflowed images of that page;
	 * subPageCount is 0 while the page is not yet rendered.
	 */
	private int currentPage = 0;
	private int pageCount = 0;
	private int currentSubPage = 0;
	private int subPageCount = 0;

	/**
	 * The window keeps 2 pages before and 4 after the current one; limitPreload shrinks it to 1
	 * and 1.
	 */
	private int preloadBefore = 2;
	private int preloadAfter = 4;

	/**
	 * A key is present only after the service has reported the page; its value is the page's
	 * sub-page count.
	 */
	HashMap<Integer, Integer> pageSubCounts = new HashMap<Integer, Integer>();
	HashMap<String, Bitmap> bitmapCache = new HashMap<String, Bitmap>();
	/**
	 * bitmapKeys holds the same paths as bitmapCache, least recently used first, with at most
	 * maxBitmapCache entries.
	 */
	List<String> bitmapKeys = new LinkedList<String>(); // LRU
	private int maxBitmapCache = 2;

	/**
	 * Set when a backward turn lands on an unrendered page, so setSubPageCount later places the
	 * reader on that page's last sub-page rather than its first.
	 */
	boolean fromEnd = false;

	String cachePath;

	float statusTextSize;
	float bottomPadding;

	public PDFHelp(Context context) {
		this.context = context;
		statusTextSize = this.context.getResources().getDimension(
				R.dimen.book_status_textsize);
		
		bottomPadding = this.context.getResources().getDimension(
				R.dimen.book_pageview_bottompadding);
	}

	public void setBook(String bookId, String cachePath) {
		this.bookId = bookId;
		this.cachePath = cachePath;
	}
	
	public void reloadCurrent() {
		this.preloadAround(currentPage);
	}
	
	public void limitPreload(){
		this.preloadBefore = 1;
        this.preloadAfter = 1;
	}

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

	public boolean isAtFirst() {
		// While subPageCount is 0 this needs currentSubPage == -1, so an unrendered last page
		// never counts as the end.
		return this.currentPage == 0 && this.currentSubPage == 0;
	}

	public boolean isAtLast() {
		return this.currentPage == this.pageCount - 1
				&& this.currentSubPage == this.subPageCount - 1;
	}

	public void drawCurrent(Canvas canvas) {
		this.drawPage(canvas, this.currentPage, this.currentSubPage);
	}

	public void drawPage(Canvas canvas, int page, int subPage) {
		try {
			if (pageSubCounts.containsKey(page)) {
				int count = pageSubCounts.get(page);
				// Sub-page files are numbered from 1, so subPage 0 reads file 1.
				String bitmap = CacheHelper.getSubPagePath(this.cachePath, page,
						subPage + 1);
				if (count == 1) {
					File file = new File(bitmap);
					// A single sub-page whose file is exactly 54 bytes is drawn from the
					// whole-page path instead.
					if (file.length() == 54) {
						bitmap = CacheHelper.getPagePath(this.cachePath, page);
					}
				}
				canvas.drawColor(Color.WHITE);
				try {
					Bitmap pageBitmap = loadBitmap(bitmap);
					if (pageBitmap != null) {
						canvas.drawBitmap(pageBitmap, 0, 0, null);// 当前页
					} else {
						this.drawFailure(canvas);
					}
				} catch (OutOfMemoryError e) {
					drawFailure(canvas);
				}
			} else {
				// Pages not yet recorded show the loading text, but still get the footer below.
				drawLoading(canvas);
			}
			
			String title = BookModel.getInstance().getTitle();
			// Shows the one-based page and sub-page against the page count, e.g. page 4, sub-page
			// 1 of 120 gives "5.2/120".
			String status = (page + 1) + "." + (subPage + 1) + "/" + pageCount;

			float offset = Util.dpToPx(context, 10);

			float statusWidth = 0;

			Paint paint = new Paint();
			paint.setTextSize(statusTextSize);
			paint.setColor(Color.GRAY);
			Paint.FontMetrics fm = paint.getFontMetrics();
			// Centres one text line vertically in the bottom strip of height bottomPadding;
			// subtracting fm.top, which is negative, moves the baseline down by the ascent.
			float baseline = viewHeight - bottomPadding / 2 - (fm.bottom - fm.top) / 2
					- fm.top;

			statusWidth = paint.measureText(status);
			// The title gets the width left after a 10 dp margin on each side, the status text and
			// a 2 dp gap, and is cut with an ellipsis to fit.
			float maxTitleLength = viewWidth - offset - offset - statusWidth - Util.dpToPx(context, 2);
			TextPaint textPaint = new TextPaint(paint);
			title = (String) TextUtils.ellipsize(title, textPaint, maxTitleLength, TextUtils.TruncateAt.END); 
			
			canvas.drawText(title, offset, baseline, paint);	
			paint.setTextAlign(Paint.Align.RIGHT);
			canvas.drawText(status, viewWidth - offset, baseline, paint);			

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void drawLoading(Canvas canvas) {

		canvas.drawColor(Color.WHITE);

		// draw loading
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setTextSize(Util.dpToPx(context, 17));
		p.setColor(Color.BLACK);
		// Centred horizontally and clamped to 0 when the text is wider than the view.
		float offsetX = (viewWidth - p.measureText(context
				.getString(R.string.loading))) / 2;
		if (offsetX < 0) {
			offsetX = 0;
		}
		canvas.drawText(context.getString(R.string.loading), offsetX,
				viewHeight / 2, p);
	}

	private void drawFailure(Canvas canvas) {
		// Draws no background of its own; drawPage has already filled the canvas with white.
		String failure = context
				.getString(R.string.pdf_reflow_fail_please_try_again);
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setTextSize(Util.dpToPx(context, 17));
		p.setColor(Color.BLACK);
		float offsetX = (viewWidth - p.measureText(failure)) / 2;
		if (offsetX < 0) {
			offsetX = 0;
		}
		canvas.drawText(failure, offsetX, viewHeight / 2, p);
	}

	private Bitmap loadBitmap(String bitmap){
		Bitmap pageBitmap = null;
		// A hit moves the path to the end of bitmapKeys, so the least recently used one stays at
		// index 0.
		if (bitmapCache.containsKey(bitmap)) {
			pageBitmap = bitmapCache.get(bitmap);
			bitmapKeys.remove(bitmap);
			bitmapKeys.add(bitmap);
		} else {
			pageBitmap = BitmapFactory.decodeFile(bitmap);
            // When full, index 0 is evicted before the new path is stored. A null from decodeFile
            // is cached too, so that path keeps returning null until it is evicted or cleared.
            if(bitmapKeys.size() == maxBitmapCache) {
                String last = bitmapKeys.get(0);
                bitmapCache.remove(last);
                bitmapKeys.remove(0);
            }

            bitmapCache.put(bitmap, pageBitmap);
            bitmapKeys.add(bitmap);
		}
		return pageBitmap;
	}

	public boolean drawPrevious(Canvas canvas) {
		// 上一页
		 boolean success = true;
		// With the current page rendered, the previous step is the prior sub-page, or at sub-page
		// 0 the previous page's last sub-page. When that page is unrendered, its sub-page 0 is
		// drawn, which shows loading.
		if (this.hasPage(this.currentPage)) {
			if (this.currentSubPage == 0
					|| this.subPageCount == 1) {
				if (this.hasPage(this.currentPage - 1)) {
					int preCount = pageSubCounts.get(this.currentPage - 1);
					this.drawPage(canvas, this.currentPage - 1, preCount - 1);
				} else {
					this.drawPage(canvas, this.currentPage - 1, 0);
				}
			} else {
				this.drawPage(canvas, this.currentPage, this.currentSubPage - 1);
			}
		} else if (this.hasPage(this.currentPage - 1)) {
			int preCount = pageSubCounts.get(this.currentPage - 1);
			this.drawPage(canvas, this.currentPage - 1, preCount - 1);
		} else {
			success = false;
		}
		return success;
	}

	public boolean drawNext(Canvas canvas) {
		// 下一页
		boolean success = true;
		// Mirrors drawPrevious: the next sub-page, or at the last sub-page page + 1 at sub-page 0,
		// which shows loading when that page is not yet rendered.
		if (this.hasPage(this.currentPage)) {
			if (this.currentSubPage == this.subPageCount - 1
					|| this.subPageCount == 1) {
				this.drawPage(canvas, this.currentPage + 1, 0);
			} else {
				this.drawPage(canvas, this.currentPage, this.currentSubPage + 1);
			}
		} else if (this.hasPage(this.currentPage + 1)) {
			this.drawPage(canvas, this.currentPage + 1, 0);
		} else {
			success = false;
		}
		return success;
	}

	public void turnPrevious() {
		// 前翻
		if (this.hasPage(this.currentPage)) {
			if (this.currentSubPage == 0 || this.subPageCount == 1) {
				if (this.hasPage(this.currentPage - 1)) {
					int preCount = pageSubCounts.get(this.currentPage - 1);
					this.currentPage--;
					this.currentSubPage = preCount - 1;
					this.subPageCount = preCount;
				} else {
					this.currentPage--;
					this.currentSubPage = 0;
					this.subPageCount = 0;
					this.fromEnd = true;
				}
				// Preloading is re-centred only when the page changes, not on a step within the
				// same page.
				this.preloadAround(this.currentPage);
			} else {
				this.currentSubPage--;
			}
		} else if (this.hasPage(this.currentPage - 1)) {
			int preCount = pageSubCounts.get(this.currentPage - 1);
			this.currentPage--;
			this.currentSubPage = preCount - 1;
			this.subPageCount = preCount;
			this.preloadAround(this.currentPage);
		}
	}

	public void turnNext() {
		// 后翻
		if (this.hasPage(this.currentPage)) { // 当前页已经存在
			// Leaving the last sub-page moves to sub-page 0 of the next page. An unrendered next
			// page gets count 0, and its first sub-page is chosen once the count arrives.
			if (this.currentSubPage == this.subPageCount - 1
					|| this.subPageCount == 1) {
				if (this.hasPage(this.currentPage + 1)) { // 下一页也存在
					this.currentPage++;
					this.currentSubPage = 0;
					this.subPageCount = pageSubCounts.get(this.currentPage);
				} else {
					this.currentPage++;
					this.currentSubPage = 0;
					this.subPageCount = 0;
					this.fromEnd = false;
				}
				this.preloadAround(this.currentPage);
			} else {
				this.currentSubPage++;
			}
		} else if (this.hasPage(this.currentPage + 1)) {
			this.currentPage++;
			this.currentSubPage = 0;
			this.subPageCount = pageSubCounts.get(this.currentPage);
			this.preloadAround(this.currentPage);
		}
	}

	/**
	 * The footer strip is excluded from the reflow height: a 1920 px view with 60 px bottomPadding
	 * reflows at 1920 x 1860, the size isCachedFor later compares against.
	 */
	public void setViewSize(int viewWidth, int viewHeight) {
		this.viewWidth = viewWidth;
		this.viewHeight = viewHeight;
		this.reflowWidth = viewWidth;
		this.reflowHeight = (int) (viewHeight - bottomPadding);
		PdfReflowService.getInstance().setReflowSize(reflowWidth, reflowHeight);
	}

	public int getCurrentPage() {
		return this.currentPage;
	}

	public void setSubPageCount(int subPageCount) {
		this.subPageCount = subPageCount;
		// Picks the last sub-page after a backward turn onto this page and the first otherwise;
		// fromEnd is not cleared here.
		if (this.fromEnd) {
			this.currentSubPage = this.subPageCount - 1;
		} else {
			this.currentSubPage = 0;
		}
	}

	public void putPageSubCount(int page, int count) {
		this.pageSubCounts.put(page, count);
	}

	public boolean hasPage(int page) {
		return this.pageSubCounts.containsKey(page);
	}

	/**
	 * Forgets the count and has the service delete that page's output, so it will be rendered
	 * again if it comes back into the window.
	 */
	private void removePage(int page) {
		this.pageSubCounts.remove(page);
		PdfReflowService.getInstance().deletePage(page);
	}

	/**
	 * Position and page count are kept; only the rendered-page record and the bitmap cache are
	 * emptied.
	 */
	public void clearAll() {
		this.pageSubCounts.clear();
		this.bitmapCache.clear();
		this.bitmapKeys.clear();
	}

	public void reset() {
		this.fromEnd = false;
		this.preloadAround(this.currentPage);
	}

	private void preloadAround(int pageNum) {
		// remove
		for (int i = 0; i < this.pageCount; i++) {
			// Keeps pages within [pageNum - preloadBefore, pageNum + preloadAfter]; for page 10
			// with the defaults that is 8 to 14.
			if (i < pageNum - preloadBefore || i > pageNum + preloadAfter) {
				if (this.hasPage(i)) {
					this.removePage(i);
				}
			}
		}

		// When the service is already on this page, only queued jobs are cancelled so that render
		// can finish; otherwise everything is cancelled.
		boolean rendering = PdfReflowService.getInstance().getCurrentIndex() == pageNum;
		if (rendering) {
			PdfReflowService.getInstance().cancelQueued();
		} else {
			PdfReflowService.getInstance().cancelAll();
		}

        //直接绘制本页
        if(!rendering && !this.hasPage(pageNum)) {
        	// Requests go out in order: the current page first, then the following pages nearest
        	// first, then the preceding ones; pages already recorded or outside 0 to pageCount - 1
        	// are skipped.
        	PdfReflowService.getInstance().renderPage(pageNum);
        }
		
		// 绘制目前页之后的页
		for (int i = 1; i <= preloadAfter; i++) {
			int pageShown = pageNum + i;
			if (pageShown < this.pageCount) {
				if (!this.hasPage(pageShown)) {
					PdfReflowService.getInstance().renderPage(pageShown);
				}
			}
		}

		// 绘制目前页之前的页
		for (int i = 1; i <= preloadBefore; i++) {
			int pageShown = pageNum - i;
			if (pageShown >= 0) {
				if (!this.hasPage(pageShown)) {
					PdfReflowService.getInstance().renderPage(pageShown);
				}
			}
		}
	}

	public void setCurrentPage(int currentPage) {
		// subPageCount is left as it was; callers follow with reset or the first reloadCurrent,
		// and a later setSubPageCount corrects it.
		this.currentPage = currentPage;
		this.currentSubPage = 0;
	}

	public boolean isCachedFor(String fileName, int width, int height){
		// setBook must have run first, because bookId is dereferenced here; a size match against
		// setViewSize's reflow size is also required.
		return this.bookId.equals(fileName) && this.reflowWidth==width && this.reflowHeight==height;
	}
}
