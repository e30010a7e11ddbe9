package com.netease.pris.atom.data;

/**
 * Seconds spent reading (or listening to) one book, kept until uploaded; id is the stored row.
 */
public class ReadBookDuration {

	private int id;
	private final String bookId;
	private final long duration;

	public ReadBookDuration(String bookId, long duration) {
		this.bookId = bookId;
		this.duration = duration;
	}

	public ReadBookDuration(int id, String bookId, long duration) {
		this(bookId, duration);
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public String getBookId() {
		return bookId;
	}

	public long getDuration() {
		return duration;
	}
}
