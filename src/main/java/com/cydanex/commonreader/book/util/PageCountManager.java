/*
 * Tracks page counts per chapter id for one book, in catalog order. reset seeds every catalog
 * chapter with 0 and queues it as uncounted. loadPageCounts fills in stored counts, and
 * setPageCount and updatePageCount record fresh results and take chapters off the uncounted and
 * retry lists. recomputeCumulative turns the counts into first-page offsets for getAbsolutePage.
 * The total is cached and reset to -1 on every change.
 */
package com.cydanex.commonreader.book.util;

import android.text.TextUtils;

import com.cydanex.commonreader.book.model.Book;
import com.cydanex.commonreader.book.model.BookCatalog;
import com.cydanex.commonreader.book.model.PageCountEntity;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PageCountManager {
	
	private Map<String, Integer> pageCounts;
	/**
	 * -1 means stale; getTotalPages then sums the counts again.
	 */
	private volatile int totalPages = -1;
	/**
	 * Offset of each chapter's first page from the start of the book.
	 */
	private Map<String, Integer> cumulativePages;
	private List<String> uncountedChapters; // uncounted chapters
	private List<String> retryChapters; // chapters that need to retry
	private Book book;
	private int counter = 0;
	
	public PageCountManager() {
		reset();
	}
	/**
	 * Example: counts 10, 12 and 0 give 22, which is cached until a count changes.
	 */
	public int getTotalPages() {
		int pages = 0;
		if (totalPages > -1) {
			pages = totalPages;
		} else {
			synchronized(pageCounts) {
				for (Integer p : pageCounts.values()) pages += p;
				totalPages = pages;
			}
		}
		return pages;
	}
	
	/**
	 * Example: an offset of 22 and index 3 give page 25. A chapter with no offset gives -1.
	 */
	public int getAbsolutePage(String id, int index) {
		return (cumulativePages != null && cumulativePages.containsKey(id)) ?
		       cumulativePages.get(id) + index :
		       -1;
	}
	
	public int getPageCount(String id) {
		return (pageCounts != null && pageCounts.containsKey(id)) ?
		       pageCounts.get(id) :
		       0;
	}
	
	/**
	 * The book is set before reset so that reset can seed its catalog.
	 */
	public void setBook(Book book) {
		this.book = book;
		reset();
	}
	
	public void reset() {
		// The LinkedHashMap keeps catalog order, which recomputeCumulative relies on. Catalog
		// entries with an empty chapterId are skipped.
		pageCounts = new LinkedHashMap<String, Integer>();
		totalPages = -1;
		uncountedChapters = new LinkedList<String>();
		retryChapters = new LinkedList<String>();
		cumulativePages = new ConcurrentHashMap<String, Integer>();
		
		if (book != null) {
			List<BookCatalog> catalogs = book.getCatalogs();
			if (catalogs != null && catalogs.size() > 0) {
				for (BookCatalog c : catalogs) {
					if (!TextUtils.isEmpty(c.chapterId)) {
						synchronized(pageCounts) {
							pageCounts.put(c.chapterId, 0);
						}
						synchronized(uncountedChapters) {
							uncountedChapters.add(c.chapterId);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Only positive counts for chapters already in the catalog are taken. Any other chapter stays
	 * uncounted.
	 */
	public void loadPageCounts(List<PageCountEntity> entities) {
		if (entities != null) {
			for (PageCountEntity e : entities) {
				String id = e.getChapterId();
				if (e.getPageCount() > 0 && pageCounts.containsKey(id)) {
					synchronized(pageCounts) {
						pageCounts.put(id, e.getPageCount());
					}
					synchronized(uncountedChapters) {
						uncountedChapters.remove(id);
					}
				}
			}
		}
	}
	
	/**
	 * Returns the next chapter in catalog order that still needs counting, or null when none is
	 * left.
	 */
	public String getFirstUncounted() {
		String id = null;
		if (uncountedChapters != null) {
			synchronized(uncountedChapters) {
				if (uncountedChapters.size() > 0) {
					id = uncountedChapters.get(0);
				}
			}
		}
		return id;
	}
	
	public boolean hasUncounted() {

		boolean result = false;
		if (uncountedChapters != null) {
			synchronized(uncountedChapters) {
				if (uncountedChapters.size() > 0) {
					result = true;
				}
			}
		}
		return result;
	}
	
	public boolean hasRetryChapters() {
		boolean result = false;
		if (retryChapters != null) {
			synchronized(retryChapters) {
				if (retryChapters.size() > 0) {
					result = true;
				}
			}
		}
		return result;
	}
	
	/**
	 * A total of 0 counts as incomplete even when no chapter is queued.
	 */
	public boolean isCountComplete() {
		return (!hasUncounted() && !hasRetryChapters() && getTotalPages() > 0);
	}
	
	public void setPageCount(String id, int count) {
		if (pageCounts == null) {
			pageCounts = new LinkedHashMap<String, Integer>();
		}
		// The offset is the sum of every other chapter's count present, so it only equals the
		// preceding pages when chapters are counted in catalog order. For example, counts 10 and
		// 12 give the third chapter an offset of 22.
		synchronized(pageCounts) {
			int pages = 0;
			for (Map.Entry<String, Integer> e : pageCounts.entrySet()) {
				if (!TextUtils.equals(e.getKey(), id)) pages += e.getValue();
			}
			cumulativePages.put(id, pages);
			pageCounts.put(id, count);
			totalPages = -1;
		}
		synchronized(uncountedChapters) {
			uncountedChapters.remove(id);
		}
		synchronized(retryChapters) {
			retryChapters.remove(id);
		}
	}
	
	/**
	 * An empty id is ignored. When the count leaves nothing queued, the offsets are rebuilt.
	 */
	public void updatePageCount(String id, int count, boolean update) {
		if (TextUtils.isEmpty(id)) return;
		
		if (pageCounts == null) {
			pageCounts = new LinkedHashMap<String, Integer>();
		}
		
		// Without update, an existing positive count is kept.
		if (!update && pageCounts.containsKey(id) && pageCounts.get(id) > 0) {
			// do not update
			return;
		}

		synchronized(pageCounts) {
			pageCounts.put(id, count);
			totalPages = -1;
		}

		synchronized(uncountedChapters) {
			uncountedChapters.remove(id);
		}
		synchronized(retryChapters) {
			retryChapters.remove(id);
		}
		
		if (isCountComplete()) {
			recomputeCumulative();
		}
	}
	
	/**
	 * Walks the counts in catalog order and stops after the first chapter whose count is not
	 * positive. Example: counts 10, 12, 0 and 8 give offsets 0, 10 and 22, and the fourth chapter
	 * gets no offset.
	 */
	public void recomputeCumulative() {
		cumulativePages.clear();
		synchronized(pageCounts) {
			int pages = 0;
			for (Map.Entry<String, Integer> e : pageCounts.entrySet()) {
				cumulativePages.put(e.getKey(), pages);
				int count = e.getValue();
				if (count > 0) {
					pages += count;
				} else {
					break;
				}
			}
		}
	}
	
	/**
	 * A chapter is listed at most once.
	 */
	public void markForRetry(String id) {
		synchronized(retryChapters) {
			if (!retryChapters.contains(id)) {
				retryChapters.add(id);
			}
		}
	}
}
