package com.netease.pris.atom.data;

/**
 * New chapters of a shelf book, as the new-chapter check reports them for the notification.
 */
public class BookChapterInfo {

	private String bookId;
	private String bookTitle;
	private String chapter;
	private int newCount;
	private long update;

	public String getBookId() {
		return bookId;
	}

	public void setBookId(String bookId) {
		this.bookId = bookId;
	}

	public String getBookTitle() {
		return bookTitle;
	}

	public void setBookTitle(String bookTitle) {
		this.bookTitle = bookTitle;
	}

	/**
	 * Title of the latest new chapter.
	 */
	public String getChapter() {
		return chapter;
	}

	public void setChapter(String chapter) {
		this.chapter = chapter;
	}

	public int getNewCount() {
		return newCount;
	}

	public void setNewCount(int newCount) {
		this.newCount = newCount;
	}

	public long getUpdate() {
		return update;
	}

	public void setUpdate(long update) {
		this.update = update;
	}
}
