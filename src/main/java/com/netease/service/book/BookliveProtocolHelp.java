/*
 * Converts marks, tags and reading states between local models and protocol objects for books
 * whose chapters come from a catalog. The constructor loads the book's subscription for the
 * current account, records whether it is a custom variant and builds a CatalogReader from it.
 * parseMark later uses that reader to give a mark its chapter title. In the non-raw conversions
 * the protocol percent carries the chapter index and desc carries the modification time, while the
 * raw variants copy fields directly.
 */
package com.netease.service.book;

import android.content.Context;

import com.netease.activity.util.ContextUtil;
import com.netease.bookparser.book.model.MimeType;
import com.netease.bookparser.book.model.NavPoint;
import com.cydanex.commonreader.book.util.CacheManager;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.base.R;
import com.netease.pris.book.formats.json.CatalogReader;
import com.netease.pris.book.manager.BookUtil;
import com.netease.pris.book.model.BookMark;
import com.netease.pris.book.model.BookState;
import com.netease.pris.book.model.BookTag;
import com.netease.pris.database.ManagerTmpSubscribe;
import com.netease.service.pris.PRISService;

public class BookliveProtocolHelp implements IBookProtocolHelp {

    Context context;

    String bookId;

    String bookPath;

    /**
     * Set only from the subscription in the constructor; it chooses between a bare chapter title
     * and the formatted title in parseMark.
     */
    boolean customBookLive;

    /**
     * Created here and emptied in close; no other shown method reads it.
     */
    private CacheManager<String, Integer> cacheManager;

    CatalogReader catalogReader;

    /**
     * format, mode and featureId are not used, and the subscription is dereferenced directly, so
     * one must exist for this book and account.
     */
    public BookliveProtocolHelp(String bookId, String bookPath, MimeType format,
            MimeType mode, String featureId) {
        this.bookId = bookId;
        this.bookPath = bookPath;

        context = ContextUtil.getContext();

        Subscribe subscribe = ManagerTmpSubscribe.loadBookByUid(
                context,
                PRISService.getInstance().getAccountId(),
                this.bookId);
        if (subscribe.isCustomBookLive()) {
            customBookLive = true;
        }
        catalogReader = new CatalogReader(subscribe);

        cacheManager = new CacheManager<String, Integer>();
    }

    @Override
    public boolean open() {
        return true;
    }

    @Override
    public BookTag parseTag(ProtocolBookTag pTag) {
        return null;
    }

    @Override
    public ProtocolBookTag buildProtocolTag(BookTag tag) {
        return null;
    }

    /**
     * Rebuilds a mark from the non-raw layout: the protocol percent becomes chapterIndex, the
     * local percent and positions are zeroed, and desc is parsed into both createTime and
     * modificationTime.
     */
    @Override
    public BookMark parseMark(ProtocolBookMark pMark) {
        BookMark bookMark = new BookMark();
        bookMark.bookId = pMark.bookId;
        bookMark.note = pMark.action;

        bookMark.percent = 0;
        bookMark.extra = pMark.updateTime;
        bookMark.remark = pMark.serviceId;
        bookMark.markText = "";
        bookMark.chapterId = pMark.chapterId;
        bookMark.createTime = BookUtil.parseLongOrZero(pMark.desc);
        bookMark.modificationTime = BookUtil.parseLongOrZero(pMark.desc);
        bookMark.paragraph = 0;
        bookMark.word = 0;
        bookMark.chapterIndex = (int) pMark.percent;
        NavPoint navPoint = catalogReader.findPoint(bookMark.chapterId);
        if (navPoint != null) {
            if (customBookLive) {
                bookMark.markText = navPoint.title;
            } else {
                // For a chapter titled "Intro" stored with chapterIndex 2, the title and the value
                // 3 fill the resource's format, so the displayed position counts from one. Without
                // a matching nav point, markText stays empty.
                bookMark.markText = String.format(
                        context.getString(R.string.booklive_mark_title),
                        navPoint.title, bookMark.chapterIndex + 1);
            }
        }
        return bookMark;
    }

    @Override
    public ProtocolBookMark buildProtocolMark(BookMark mark) {
        ProtocolBookMark pMark = new ProtocolBookMark();
        pMark.action = mark.note;
        pMark.bookId = mark.bookId;
        pMark.chapterId = mark.chapterId;
        // Only modificationTime travels in desc, so after a round trip through parseMark
        // createTime equals the modification time.
        pMark.desc = String.valueOf(mark.modificationTime);
        pMark.platform = 0;
        pMark.serviceId = mark.remark;
        // The inverse of parseMark: chapterIndex is sent in percent, and the local percent is not
        // sent.
        pMark.percent = mark.chapterIndex;
        return pMark;
    }

    @Override
    public BookState parseState(ProtocolBookState pState) {
        BookState state = new BookState();
        state.bookId = pState.bookId;
        state.chapterId = pState.chapterId;

        state.paragraph = 0;
        state.word = 0;
        state.chapterIndex = (int) pState.percent;

        state.readTime = pState.updateTime;
        return state;
    }

    @Override
    public ProtocolBookState buildProtocolState(BookState state) {
        ProtocolBookState pState = new ProtocolBookState();
        pState.bookId = state.bookId;

        pState.chapterId = state.chapterId;
        // updateTime is the moment of sending, not the state's readTime; readPercent goes out as
        // totalPercent while percent carries the chapter index.
        pState.updateTime = System.currentTimeMillis();
        pState.totalPercent = state.readPercent;

        pState.percent = state.chapterIndex;
        return pState;
    }

    @Override
    public void close() {
        // After close, parseMark would throw on the null reader, so close must be the last call.
        catalogReader = null;
        cacheManager.clear();
        cacheManager = null;
    }

    @Override
    public BookTag parseRawTag(ProtocolBookTag pTag) {
        // Raw conversions skip the catalog and copy fields directly; a tag starts at its begin
        // chapter, and endChapterId is always empty because the protocol tag has a single
        // chapterId.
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
        // -1 stands for an unresolved chapter, since raw marks carry a real percent instead of an
        // index.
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
