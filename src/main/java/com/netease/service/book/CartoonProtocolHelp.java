/*
 * Converts marks, tags and reading states between local models and protocol objects for cartoon
 * books, resolving chapters through a parser opened on the book file. The constructor decrypts the
 * stored password when there is one, opens the parser and loads the book, and every later lookup
 * relies on that parser. Non-raw mark and state conversions send only the chapter id and return
 * null when the id does not resolve to a loadable chapter. Tag conversions are unsupported, the
 * raw variants copy fields directly, and close releases the parser, so it must be the last call.
 */
package com.netease.service.book;

import android.content.Context;

import com.netease.activity.util.ContextUtil;
import com.netease.bookparser.book.model.MimeType;
import com.netease.bookparser.book.model.NavPoint;
import com.netease.pris.book.manager.BookUtil;
import com.netease.pris.book.manager.CartoonParser;
import com.netease.pris.book.manager.IParser;
import com.netease.pris.book.model.BookMark;
import com.netease.pris.book.model.BookState;
import com.netease.pris.book.model.BookTag;
import com.netease.pris.database.ManagerBook;
import com.netease.service.pris.PRISService;

public class CartoonProtocolHelp implements IBookProtocolHelp {

    Context context;
    
    String bookId;
    
    /**
     * Opened in the constructor and released in close; findNavPoint, getChapter and
     * getNavPointCount supply chapter data to the conversions.
     */
    private IParser parser;
    
    public CartoonProtocolHelp(String bookId, String bookPath, MimeType format,
                               MimeType mode, String featureId) {
        parser = new CartoonParser();
        this.bookId = bookId;
        context = ContextUtil.getContext();

        // The stored state for the current account is read only for its cipher and nonce; a
        // missing state leaves the password null.
        BookState state = ManagerBook.getBookState(context, PRISService.getInstance().getAccountId(), this.bookId);
        
        // The parser opens with a decrypted password only when both cipher and nonce
        // are stored; otherwise it gets null.
        String rePwd = null;
        if (state != null) {
            if (state.cipher != null) {
                if (state.nonce != null) {
                    rePwd = ManagerBook.decryptWithKey(state.cipher, bookId, state.nonce);
                }
    
            }
        }
        
        // format, mode and featureId are not used, and the parser always opens with both trailing
        // flags false.
        parser.open(bookPath, rePwd, this.bookId, false, false);
        parser.getBook();
    }

    @Override
    public boolean open() {
        return true;
    }

    @Override
    public BookTag parseTag(ProtocolBookTag pTag) {
        // not support
        return null;
    }

    @Override
    public ProtocolBookTag buildProtocolTag(BookTag tag) {
        // not support
        return null;
    }

    /**
     * A mark whose chapter id has no nav point, or whose nav point yields no chapter, is dropped
     * by returning null, so callers must check the result. On success markText is the chapter
     * title and chapterIndex is the nav point's index.
     */
    @Override
    public BookMark parseMark(ProtocolBookMark pMark) {
        BookMark bookMark = new BookMark();
        bookMark.bookId = pMark.bookId;
        bookMark.note = pMark.action;

        bookMark.percent = 0;
        bookMark.extra = pMark.updateTime;
        bookMark.remark = pMark.serviceId;
        bookMark.chapterId = pMark.chapterId;
        // desc carries the modification time, so it sets both createTime and modificationTime.
        bookMark.createTime = BookUtil.parseLongOrZero(pMark.desc);
        bookMark.modificationTime = BookUtil.parseLongOrZero(pMark.desc);
        bookMark.paragraph = 0;
        bookMark.word = 0;
        NavPoint navPoint = parser.findNavPoint(bookMark.chapterId);
        if (navPoint != null && null != parser.getChapter(navPoint)) {
        	bookMark.markText = navPoint.title;
        	bookMark.chapterIndex = navPoint.index;
        }
        else{
        	bookMark = null;
        }
        return bookMark;
    }

    @Override
    public ProtocolBookMark buildProtocolMark(BookMark mark) {
        // Only chapterId locates the mark; percent is sent as 0, and parseMark recovers the index
        // from the nav point.
        ProtocolBookMark pMark = new ProtocolBookMark();
        pMark.action = mark.note;
        pMark.bookId = mark.bookId;
        pMark.desc = String.valueOf(mark.modificationTime);
        pMark.platform = 0;
        pMark.serviceId = mark.remark;
        pMark.percent = 0;
        pMark.chapterId = mark.chapterId;
        return pMark;
    }

    /**
     * Returns null under the same condition as toBookMark. bookId, chapterId and readTime
     * hold the book id, chapter id and update time.
     */
    @Override
    public BookState parseState(ProtocolBookState pState) {
        BookState state = new BookState();
        state.bookId = pState.bookId;
        state.chapterId = pState.chapterId;
        state.readPercentage = 0;
        state.readTime = pState.updateTime;
        state.paragraph = 0;
        state.word = 0;
        // The chapter must resolve both to a nav point and to a loaded chapter, or the whole state
        // is discarded.
        NavPoint navPoint = parser.findNavPoint(state.chapterId);
        if (navPoint != null && null != parser.getChapter(navPoint)) {
        	state.chapterIndex = navPoint.index;
        	// readPercentage is 0 here, so readPercent is the share of chapters read through this one. Index 4
        	// of 10 chapters gives 5/10 = 0.5.
        	state.readPercent = state.readPercentage + (float)(state.chapterIndex + 1) / parser.getNavPointCount();
        }
        else{
        	state = null;
        }
        return state;
    }

    @Override
    public ProtocolBookState buildProtocolState(BookState state) {
        ProtocolBookState pState = new ProtocolBookState();
        pState.bookId = state.bookId;
        pState.percent = 0;
        pState.chapterId = state.chapterId;
        // updateTime is the sending moment rather than the state's readTime.
        pState.updateTime = System.currentTimeMillis();
        // readPercent becomes totalPercent, and percent is always 0.
        pState.totalPercent = state.readPercent;
        return pState;
    }

    @Override
    public void close() {
    	// The parser is set to null after release, so any later conversion that looks up a chapter
    	// would throw.
    	parser.release();
    	parser = null;
    }

    @Override
    public BookTag parseRawTag(ProtocolBookTag pTag) {
        // Raw tags copy every field; the single protocol chapterId becomes beginChapterId,
        // endChapterId is left empty, and desc fills both timestamps.
        BookTag tag = new BookTag();
        tag.bookId = pTag.bookId;
        tag.selectText = pTag.selected;
        tag.markText = pTag.remark;
        tag.createTime = BookUtil.parseLongOrZero(pTag.desc);
        tag.modificationTime = BookUtil.parseLongOrZero(pTag.desc);
        tag.updateTime = pTag.updateTime;
        tag.ratio = pTag.percent;
        tag.action = pTag.action;
        tag.type = pTag.color;
        tag.serviceId = pTag.serviceId;
        tag.beginChapterId = pTag.chapterId;
        tag.beginWord = pTag.startPos;
        tag.endWord = pTag.endPos;
        tag.endChapterId = "";
        return tag;
    }

    @Override
    public BookMark parseRawMark(ProtocolBookMark pMark) {
        BookMark bookMark = new BookMark();
        bookMark.bookId = pMark.bookId;
        bookMark.note = pMark.action;
        bookMark.percent = pMark.percent;
        bookMark.extra = pMark.updateTime;
        bookMark.remark = pMark.serviceId;
        bookMark.markText = "";
        bookMark.chapterId = pMark.chapterId;
        // -1 marks a chapter index that was not resolved, since raw marks keep the protocol
        // percent instead of looking up the nav point.
        bookMark.chapterIndex = -1;
        bookMark.createTime = BookUtil.parseLongOrZero(pMark.desc);
        bookMark.modificationTime = BookUtil.parseLongOrZero(pMark.desc);
        return bookMark;
    }

    @Override
    public ProtocolBookTag buildRawProtocolTag(BookTag tag) {
        ProtocolBookTag pTag = new ProtocolBookTag();
        pTag.bookId = tag.bookId;
        pTag.selected = tag.selectText;
        pTag.remark = tag.markText;
        pTag.updateTime = tag.updateTime;
        pTag.percent = tag.ratio;
        pTag.action = tag.action;
        pTag.color = tag.type;
        pTag.serviceId = tag.serviceId;
        pTag.chapterId = tag.beginChapterId;
        pTag.startPos = tag.beginWord;
        pTag.endPos = tag.endWord;
        // desc carries modificationTime alone; createTime is not sent.
        pTag.desc = String.valueOf(tag.modificationTime);
        return pTag;
    }

    @Override
    public ProtocolBookMark buildRawProtocolMark(BookMark mark) {
        ProtocolBookMark pMark = new ProtocolBookMark();
        pMark.bookId = mark.bookId;
        pMark.action = mark.note;
        pMark.percent = mark.percent;
        pMark.updateTime = mark.extra;
        pMark.serviceId = mark.remark;
        pMark.chapterId = mark.chapterId;
        pMark.desc = String.valueOf(mark.modificationTime);
        return pMark;
    }

}
