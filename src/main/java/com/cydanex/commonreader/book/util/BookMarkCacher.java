/*
 * Caches bookmarks per book id as a map from book id to a mutable list. refreshMarks reloads one
 * book's list from the helper, and addMark appends to it. containsMark, getMarksInRange and
 * removeMarks scan that list with one shared range test. The test first requires the mark's
 * chapterIndex to match, or to be -1 with the same bookId. It then requires the mark's
 * (paragraphIndex, elementIndex) position to fall between the start and end pairs, inclusive at
 * both ends.
 */
package com.cydanex.commonreader.book.util;

import com.cydanex.commonreader.INoteAndMarkHelp;
import com.cydanex.commonreader.book.model.Mark;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BookMarkCacher {
	private HashMap<String, List<Mark>> marks = new HashMap<String, List<Mark>>();

	/**
	 * A null helper leaves the cache untouched. An existing list is cleared in place, so the map
	 * keeps the same list object. If the helper returns null, the book ends up with an empty list.
	 */
	public void refreshMarks(INoteAndMarkHelp helper, String bookId) {
		if (helper == null) {
			return;
		}
		List<Mark> list = null;
		if (marks.containsKey(bookId)) {
			list = marks.get(bookId);
			list.clear();
		} else {
			list = new ArrayList<Mark>();
			marks.put(bookId, list);
		}
		List<Mark> markList = helper.getMarks(bookId);
		if (markList != null) {
			list.addAll(markList);
		}
	}

	/**
	 * Stops at the first matching mark. Example: start (3,5) and end (6,2) match marks at (4,0),
	 * (3,7) and (6,2) but not (3,4). If the start paragraph is after the end paragraph, no clause
	 * can hold and nothing matches.
	 */
	public boolean containsMark(String bookId, int chapterIndex, int sChapterIndex, int sElementIndex, int eChapterIndex, int eElementIndex) {
		if (marks == null) {
			return false;
		}
		List<Mark> marks2 = marks.get(bookId);
		if (marks2 != null) {
			int size = marks2.size();
			for (int i = 0; i < size; i++) {
				Mark mark = marks2.get(i);
				if (mark == null) {
					continue;
				}
				if ((mark.chapterIndex == chapterIndex || (mark.chapterIndex == -1 && mark.bookId != null && mark.bookId
						.equals(bookId)))
						&& ((mark.paragraphIndex > sChapterIndex && mark.paragraphIndex < eChapterIndex)
								|| (mark.paragraphIndex == sChapterIndex && sChapterIndex < eChapterIndex && mark.elementIndex >= sElementIndex)
								|| (mark.paragraphIndex == eChapterIndex && sChapterIndex < eChapterIndex && mark.elementIndex <= eElementIndex) || (sChapterIndex == eChapterIndex
								&& mark.paragraphIndex == sChapterIndex && mark.elementIndex >= sElementIndex && mark.elementIndex <= eElementIndex))) {
					return true;
				}
			}
		} else {
			return false;
		}

		return false;
	}

	/**
	 * The marks of the range, by the same test as containsMark, left in the cache. Never null.
	 */
	public List<Mark> getMarksInRange(String bookId, int chapterIndex, int sChapterIndex, int sElementIndex, int eChapterIndex, int eElementIndex) {
		List<Mark> result = new ArrayList<Mark>();
		List<Mark> marks2 = marks == null ? null : marks.get(bookId);
		if (marks2 != null) {
			for (Mark mark : marks2) {
				if (mark != null && (mark.chapterIndex == chapterIndex || (mark.chapterIndex == -1 && bookId.equals(mark.bookId)))
						&& ((mark.paragraphIndex > sChapterIndex && mark.paragraphIndex < eChapterIndex)
								|| (mark.paragraphIndex == sChapterIndex && sChapterIndex < eChapterIndex && mark.elementIndex >= sElementIndex)
								|| (mark.paragraphIndex == eChapterIndex && sChapterIndex < eChapterIndex && mark.elementIndex <= eElementIndex)
								|| (sChapterIndex == eChapterIndex && mark.paragraphIndex == sChapterIndex && mark.elementIndex >= sElementIndex && mark.elementIndex <= eElementIndex))) {
					result.add(mark);
				}
			}
		}
		return result;
	}

	/**
	 * The mark must not be null, since its bookId is read at once. A list is created the first
	 * time a book id is seen. The result is always true.
	 */
	public boolean addMark(Mark mark) {
		List<Mark> list = marks.get(mark.bookId);
		if (list != null) {
			list.add(mark);
		} else {
			list = new ArrayList<Mark>();
			list.add(mark);
			marks.put(mark.bookId, list);
		}
		return true;
	}

	/**
	 * Returns null both when the book has no list and when nothing matched. Otherwise it returns
	 * the marks it removed from the cached list.
	 */
	public List<com.cydanex.commonreader.book.model.Mark> removeMarks(String bookId, int chapterIndex, int sChapterIndex, int sElementIndex, int eChapterIndex, int eElementIndex) {
		if (marks == null) {
			return null;
		}
		List<Mark> sameMarks = marks.get(bookId);

		if (sameMarks == null) {
			return null;
		}
		List<com.cydanex.commonreader.book.model.Mark> del = new ArrayList<com.cydanex.commonreader.book.model.Mark>();

		int size = sameMarks.size();
		for (int i = 0; i < size; i++) {
			Mark mark = sameMarks.get(i);
			if (mark == null) {
				continue;
			}
			if ((mark.chapterIndex == chapterIndex || (mark.chapterIndex == -1 && mark.bookId != null && mark.bookId.equals(bookId)))
					&& ((mark.paragraphIndex > sChapterIndex && mark.paragraphIndex < eChapterIndex)
							|| (mark.paragraphIndex == sChapterIndex && sChapterIndex < eChapterIndex && mark.elementIndex >= sElementIndex) || (mark.paragraphIndex == eChapterIndex
							&& sChapterIndex < eChapterIndex && mark.elementIndex <= eElementIndex) || (sChapterIndex == eChapterIndex && mark.paragraphIndex == sChapterIndex
							&& mark.elementIndex >= sElementIndex && mark.elementIndex <= eElementIndex))) {
				del.add(mark);
			}
		}

		// Matches are collected first and removed afterwards, so the indexed loop never runs over
		// a list that is shrinking.
		if (del.size() > 0) {
			sameMarks.removeAll(del);
		} else {
			del = null;
		}

		return del;
	}

	/**
	 * Empties the cache for every book, not just one.
	 */
	public void clear() {
		if (marks != null) {
			marks.clear();
		}
	}
}
