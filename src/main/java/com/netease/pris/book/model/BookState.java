package com.netease.pris.book.model;

/**
 * Holds reading and display state as public fields, one per column of the Book table
 * (ManagerBook). BookModel.updateBookState writes only chapterId, chapterIndex, paragraph and word.
 */
public class BookState {
	public int speechMode;
	public int speechParagraph;
	public int speechWord;
	public String bookId;
	public int vip;
	public int payment;
	public int integrity;
	public int synced;
	public String cipher;
	public String nonce;
	public float downloadPercentage;
	public long savedSize;
	public long bookUpdatedTime;
	public long readTime;
	public float readPercentage;
	public float readPercent;
	public String chapterId;
	public int chapterIndex;
	public int paragraph;
	public int word;
	public long progressUpdate;
	public long highlightUpdate;
	public long bookmarkUpdate;
	public int lastUpdateCount;
	public float chapterDownloadPercentage;
	public int viewMode;
	public String cutParam;
	public int fontLevel;
}
