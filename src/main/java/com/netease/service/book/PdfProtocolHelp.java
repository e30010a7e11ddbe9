/*
 * Converts reading marks, highlights and progress between the local book models and the sync
 * protocol objects, treating a chapter id as a decimal page number. The parse methods build
 * BookMark, BookState and BookTag from protocol objects and the build methods go the other way;
 * the raw variants copy fields without parsing the chapter id. A mark's desc carries its
 * modification time as text: the build methods write it with String.valueOf, and the parse methods
 * read it back through BookUtil.parseLongOrZero into both create and modification time. open
 * reports true and close does nothing, so these calls need no order.
 */
package com.netease.service.book;

import com.netease.bookparser.book.model.MimeType;
import com.netease.pris.book.manager.BookUtil;
import com.netease.pris.book.model.BookMark;
import com.netease.pris.book.model.BookState;
import com.netease.pris.book.model.BookTag;

public class PdfProtocolHelp implements IBookProtocolHelp {

	
	public PdfProtocolHelp(String bookId, String accountName, MimeType type, MimeType fileFormat, String desPdfName) {
	}
	
	@Override
	public BookTag parseTag(ProtocolBookTag pbt) {
		return null;
	}

	@Override
	public ProtocolBookTag buildProtocolTag(BookTag t) {
		return null;
	}

	/**
	 * Only marks whose chapter id parses become a BookMark; e.g. chapterId "12" gives chapterIndex
	 * 12 with paragraph and word at 0, so the mark points to the start of that page.
	 */
	@Override
	public BookMark parseMark(ProtocolBookMark pbm) {
		BookMark bookMark = new BookMark();
		bookMark.bookId =  pbm.bookId;
		bookMark.note = pbm.action;
		bookMark.chapterId = pbm.chapterId;
		// A chapter id that is null or not a decimal integer gives null, and the caller keeps the
		// mark unprocessed.
		try {
			bookMark.chapterIndex = Integer.parseInt(pbm.chapterId);
		} catch (NumberFormatException e) {
			return null;
		}
		bookMark.paragraph = 0;
		bookMark.word = 0;
		bookMark.percent = pbm.percent;
		bookMark.extra = pbm.updateTime;
		bookMark.remark = pbm.serviceId;
		bookMark.markText = "";
		bookMark.chapterId  = pbm.chapterId;
		// Both times come from the same desc text, so a parsed mark has equal create and
		// modification times.
		bookMark.modificationTime = BookUtil.parseLongOrZero(pbm.desc);
		bookMark.createTime = BookUtil.parseLongOrZero(pbm.desc);
		
		return bookMark;
	}

	@Override
	public ProtocolBookMark buildProtocolMark(BookMark bm) {
		// Fields not assigned below, such as updateTime, keep whatever the no-arg ProtocolBookMark
		// constructor left in them.
		ProtocolBookMark bookMark = new ProtocolBookMark();
		bookMark.action = bm.note;
		bookMark.bookId = bm.bookId;
		bookMark.chapterId = bm.chapterId;
		bookMark.desc = String.valueOf(bm.modificationTime);
		bookMark.platform = 0;
		bookMark.serviceId = bm.remark;
		bookMark.percent = bm.percent;
		
		return bookMark;
	}

	@Override
	public BookState parseState(ProtocolBookState pbs) {
		BookState bookState = new BookState();
		bookState.bookId = pbs.bookId;

		bookState.chapterId = pbs.chapterId;
		// A chapter id that is null or not a decimal page number gives null, so the caller
		// passes the raw state on.
		try {
			bookState.chapterIndex = Integer.parseInt(pbs.chapterId);
		} catch (NumberFormatException e) {
			return null;
		}
		// The one protocol percent feeds both local percent fields.
		bookState.readPercentage = pbs.percent;
		bookState.readPercent = pbs.percent;
		bookState.readTime = pbs.updateTime;
		
		bookState.paragraph = 0;
		bookState.word = 0;
		
		return bookState;
	}

	@Override
	public ProtocolBookState buildProtocolState(BookState bs) {
		ProtocolBookState bookState = new ProtocolBookState();
		bookState.bookId = bs.bookId;
		bookState.chapterId = bs.chapterId;
		bookState.percent = bs.readPercent;
		// The update time is stamped when the protocol state is built rather than taken from the
		// local state, and totalPercent repeats the same read percent.
		bookState.updateTime = System.currentTimeMillis();
		
		bookState.totalPercent = bs.readPercent;
		return bookState;
	}

	@Override
	public void close() {
		
	}

	@Override
	public boolean open() {
		
		return true;
	}

	@Override
	public BookTag parseRawTag(ProtocolBookTag pbt) {
			// Copies a highlight field by field with no parsing, so it never returns null; the
			// tag's single chapter id becomes the begin chapter and the end chapter is set to the
			// empty string.
			BookTag bookTag = new BookTag();
			bookTag.bookId = pbt.bookId;
			bookTag.selectText = pbt.selected;
			bookTag.markText = pbt.remark;
			bookTag.createTime = BookUtil.parseLongOrZero(pbt.desc);
			bookTag.modificationTime = BookUtil.parseLongOrZero(pbt.desc);
			bookTag.updateTime = pbt.updateTime;
			bookTag.ratio = pbt.percent;
			bookTag.action = pbt.action;
			bookTag.type = pbt.color;
			bookTag.serviceId = pbt.serviceId;
			bookTag.beginChapterId = pbt.chapterId;
			bookTag.beginWord = pbt.startPos;
			bookTag.endWord = pbt.endPos;
			bookTag.endChapterId = "";
			
			return bookTag;
	}

	@Override
	public BookMark parseRawMark(ProtocolBookMark pbm) {
		BookMark bookMark = new BookMark();
		bookMark.bookId = pbm.bookId;
		bookMark.note = pbm.action;
		bookMark.percent = pbm.percent;
		bookMark.extra = pbm.updateTime;
		bookMark.remark = pbm.serviceId;
		bookMark.markText = "";
		bookMark.chapterId = pbm.chapterId;
		// -1 marks the chapter index as unparsed while the chapter id is kept as text.
		bookMark.chapterIndex = -1;
		bookMark.createTime = BookUtil.parseLongOrZero(pbm.desc);
		bookMark.modificationTime = BookUtil.parseLongOrZero(pbm.desc);
		
		return bookMark;
	}

	@Override
	public ProtocolBookTag buildRawProtocolTag(BookTag bookTag) {
		ProtocolBookTag pbt = new ProtocolBookTag();
		pbt.bookId = bookTag.bookId; 
		pbt.selected = bookTag.selectText;
		pbt.remark = bookTag.markText;
		pbt.updateTime = bookTag.updateTime;
		pbt.percent = bookTag.ratio;
		pbt.action  = bookTag.action;
		pbt.color = bookTag.type;
		pbt.serviceId = bookTag.serviceId;
		pbt.chapterId = bookTag.beginChapterId;
		pbt.startPos = bookTag.beginWord;
		pbt.endPos = bookTag.endWord;
		// The modification time travels in desc as decimal text, e.g. 123456 becomes "123456".
		pbt.desc = String.valueOf(bookTag.modificationTime);
		
		return pbt;
	}

	@Override
	public ProtocolBookMark buildRawProtocolMark(BookMark bm) {
		ProtocolBookMark bookMark = new ProtocolBookMark();
		bookMark.bookId = bm.bookId;
		bookMark.action = bm.note;
		bookMark.percent = bm.percent;
		// Unlike buildProtocolMark, the raw form carries the update time back from extra, where
		// parseRawMark stored it.
		bookMark.updateTime = bm.extra;
		bookMark.serviceId = bm.remark;
		bookMark.chapterId = bm.chapterId;
		bookMark.desc = String.valueOf(bm.modificationTime);
		
		return bookMark;
	}
	
	

}
