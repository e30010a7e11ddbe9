/*
 * Keeps an in-memory list of marks for the current account and book, loaded from the database and
 * then queried, extended or pruned by text range. The list is null until load or addMark first
 * runs.
 */
package com.netease.pris.book.manager;

import android.content.Context;
import android.text.TextUtils;

import com.netease.pris.book.model.BookMark;
import com.netease.pris.book.model.BookModel;
import com.netease.pris.database.ManagerBook;
import com.netease.service.pris.PRISService;

import java.util.ArrayList;
import java.util.List;

public class BookMarkCacher {

	public BookMarkCacher() {

	}

	/**
	 * Reuses the existing list and replaces its contents with stored marks for the account and
	 * book ids taken from the singletons.
	 */
	public void load(Context context) {
		if (marks == null) {
			marks = new ArrayList<BookMark>();
		} else {
			marks.clear();
		}

		BookMark[] bookMarks = ManagerBook.getBookmarks(context,
				PRISService.getInstance().getAccountId(), BookModel.getInstance().getBookId());
		if (bookMarks != null) {
			for (BookMark mark : bookMarks) {
				marks.add(mark);
			}
		}

	}

	/**
	 * 判断当前高亮段落中是否存在已高亮的内容 用于判断个段落是否是要被删除的
	 */
	public boolean containsMark(String chapterId, int chapterIndex, int startParagraph,
			int startOffset, int endParagraph, int endOffset) {
		// A mark's chapter matches by index, or by id when its index is -1. With start (2,5) and
		// end (4,3), mark (3,0) hits, (2,4) misses and (4,3) hits. Both ends are inclusive.
		if (marks != null) {
			int size = marks.size();
			for (int i = 0; i < size; i++) {
				BookMark mark = marks.get(i);
				if (mark != null
						&& (mark.chapterIndex == chapterIndex || (mark.chapterIndex == -1 && TextUtils.equals(mark.chapterId, chapterId)))) {
					if ((mark.paragraph > startParagraph && mark.paragraph < endParagraph)
							|| (mark.paragraph == startParagraph && startParagraph < endParagraph && mark.word >= startOffset)
							|| (mark.paragraph == endParagraph && startParagraph < endParagraph && mark.word <= endOffset)
							|| (startParagraph == endParagraph && mark.paragraph == startParagraph
									&& mark.word >= startOffset && mark.word <= endOffset)) {
						return true;
					}
				}
			}
			return false;
		}
		return false;
	}

	// 将一个高亮数据追加到列表末尾
	public boolean addMark(BookMark mark) {
		// No duplicate check is made, and the method always reports success.
		if (marks == null) {
			marks = new ArrayList<BookMark>();
		}
		marks.add(mark);
		return true;
	}

	/**
	 * 删除所有在指定范围内的高亮
	 */
	public boolean removeMarks(String chapterId, int chapterIndex, int startParagraph, int startOffset, int endParagraph, int endOffset) {
		if (marks == null) {
			return false;
		}
		// Matches are gathered first and removed afterwards, so the indexed loop never sees the
		// list shrink under it.
		List<BookMark> listTmp = new ArrayList<BookMark>();// 存储要删除的数据，从marks中复制而来
		int size = marks.size();
		for (int i = 0; i < size; i++) {
			BookMark mark = marks.get(i);

			if (mark != null
					&& (mark.chapterIndex == chapterIndex || (mark.chapterIndex == -1 && TextUtils.equals(mark.chapterId, chapterId)))) {
				// As in containsMark, when start and end paragraph are equal, the word must lie
				// within [startOffset, endOffset].
				if ((mark.paragraph > startParagraph && mark.paragraph < endParagraph)
						|| (mark.paragraph == startParagraph && startParagraph < endParagraph && mark.word >= startOffset)
						|| (mark.paragraph == endParagraph && startParagraph < endParagraph && mark.word <= endOffset)
						|| (startParagraph == endParagraph && mark.paragraph == startParagraph
								&& mark.word >= startOffset && mark.word <= endOffset)) {
					listTmp.add(mark);
				}
			}
		}

		if (listTmp.size() > 0) {
			marks.removeAll(listTmp);
			return true;
		}
		return false;
	}

	public void clear() {
		if (marks != null) {
			marks.clear();
		}
	}

	/**
	 * Null until load or addMark runs; every reader of it checks for null first.
	 */
	private List<BookMark> marks;
}
