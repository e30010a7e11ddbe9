/*
 * Runs a page-count pass over a book's chapters through the page factory. startCounting bumps the
 * generation, resets the shared manager and optionally loads stored counts. countNext then asks
 * the factory for one uncounted chapter at a time, chaining each callback into the next request.
 * The listener hears onCountStart first, then onCountComplete or onCountUpdate.
 */
package com.cydanex.commonreader.book.util;

import android.content.Context;
import android.text.TextUtils;

import com.cydanex.commonreader.IGetPageCountCallback;
import com.cydanex.commonreader.book.builder.IBookPageFactory;

public class PageCountUtil {

	private PageCountManager pageCountManager;
	private IPageCountChangedListener listener;
	private Context context;
	/**
	 * Identifies the current counting run. Callbacks from an earlier run see a different number
	 * and are dropped.
	 */
	private int generation = 0;
	private IBookPageFactory pageFactory;

	public PageCountUtil(Context context, IBookPageFactory factory) {
		this.context = context;
		this.pageFactory = factory;

		createManager();
	}

	private void createManager() {
		pageCountManager = new PageCountManager();
		// The factory receives the same manager this class updates.
		pageFactory.setPageCountManager(pageCountManager);

	}

	public void setListener(IPageCountChangedListener listener) {
		this.listener = listener;
	}

	public int start() {
		return startCounting(false);
	}

	/**
	 * With forceUpdate, stored counts are not loaded, so every chapter is recounted. Example:
	 * calling it twice makes the generation 2, and callbacks still carrying 1 do nothing.
	 */
	public int startCounting(boolean forceUpdate) {
		generation++;

		if (listener != null) {
			listener.onCountStart();
		}
		pageCountManager.reset();
		if (!forceUpdate) {
			pageCountManager.loadPageCounts(pageFactory.getPageCountEntries());
		}
		countNext(generation);
		return generation;
	}

	/**
	 * Counts a single chapter outside any run. Its result is always written, because
	 * onPageCountReady passes update=true.
	 */
	public void requestPageCount(String id) {
		if (!TextUtils.isEmpty(id)) {
			pageFactory.countPages(id, new IGetPageCountCallback() {

				@Override
				public void onPageCount(String id, int pageCount, boolean hasNextCallBack) {
					onPageCountReady(id, pageCount);
				}
			});
		}
	}

	/**
	 * callback from book factory when page count of a chapter is ready
	 * 
	 * @param id
	 *            chapter id
	 * @param count
	 *            page count
	 */
	public void onPageCountReady(String id, int count) {
		pageCountManager.updatePageCount(id, count, true);
		if (listener != null) {
			if (pageCountManager.isCountComplete()) {
				listener.onCountComplete();
			} else {
				listener.onCountUpdate();
			}
		}
	}

	/**
	 * get page count of the next chapter
	 */
	private void countNext(final int gen) {
		// results of an outdated counting run are ignored
		if (gen != generation) return;

		String firstUncounted = pageCountManager.getFirstUncounted();
		if (!TextUtils.isEmpty(firstUncounted)) {
			pageFactory.countPages(firstUncounted, new IGetPageCountCallback() {

				@Override
				public void onPageCount(String id, int pageCount, boolean hasNextCallBack) {
					if (gen == generation) {
						// setPageCount clears the chapter from the retry list, so markForRetry
						// must come after it for the retry flag to stick.
						pageCountManager.setPageCount(id, pageCount);
						if (hasNextCallBack) {
							pageCountManager.markForRetry(id);
						}
						if (pageCountManager.hasUncounted()) {
							countNext(gen);
						} else {
							notifyListener();
						}
					}
				}
			});
		} else {
			notifyListener();
		}
	}

	/**
	 * Offsets are rebuilt before the listener runs. onCountUpdate is used when retries remain or
	 * the total is 0.
	 */
	private void notifyListener() {
		pageCountManager.recomputeCumulative();
		if (listener != null) {
			if (pageCountManager.isCountComplete()) {
				listener.onCountComplete();
			} else {
				listener.onCountUpdate();
			}
		}
	}
}
