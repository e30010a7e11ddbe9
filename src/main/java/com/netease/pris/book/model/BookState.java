package com.netease.pris.book.model;

/**
 * Holds reading and display state as public fields. BookModel.updateBookState writes only
 * chapterName, chapterIndex, pageIndex and pageOffset.
 */
public class BookState {
	public int fontSize;
	public int lineSpacing;
	public int paragraphSpacing;
	public String fontFamily;
	public int textColor;
	public int backgroundColor;
	public int marginLeft;
	public int marginRight;
	public String selectedText;
	public String selectionKey;
	public float scale;
	public long startTime;
	public long endTime;
	public long duration;
	public float progress;
	public float zoom;
	public float brightness;
	public String chapterName;
	public int chapterIndex;
	public int pageIndex;
	public int pageOffset;
	public long lastModified;
	public long fileSize;
	public long downloadedBytes;
	public int columnCount;
	public float scrollRatio;
	public int rotation;
	public String anchor;
	public int version;
}
