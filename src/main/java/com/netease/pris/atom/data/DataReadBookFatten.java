package com.netease.pris.atom.data;

import java.util.List;

/**
 * The "read on" flow of the reader: whether it is active, and the shelf book that follows the one
 * just finished.
 */
public class DataReadBookFatten {

	private static boolean readBookFatten;

	public static boolean isReadBookFatten() {
		return readBookFatten;
	}

	public static void setIsReadBookFatten(boolean fatten) {
		readBookFatten = fatten;
	}

	/**
	 * The book after current in shelf order, or null when current is the last one or not on the
	 * shelf.
	 */
	public static Subscribe getNextSubscribe(Subscribe current) {
		if (current == null) {
			return null;
		}
		List<IGroupable> books = DataCenter.getAllList(DataCategory.Book);
		for (int i = 0; i < books.size() - 1; i++) {
			if (current.getId() != null && current.getId().equals(books.get(i).getId())) {
				return books.get(i + 1).getSubscribe();
			}
		}
		return null;
	}
}
