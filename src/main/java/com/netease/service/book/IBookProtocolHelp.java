package com.netease.service.book;

import com.netease.pris.book.model.BookMark;
import com.netease.pris.book.model.BookState;
import com.netease.pris.book.model.BookTag;

/**
 * Converts one book's notes, bookmarks and reading state between the local form and the sync
 * protocol form; positions are resolved against the opened book. The raw forms leave positions
 * out.
 */
public interface IBookProtocolHelp {

    boolean open();

    void close();

    BookTag parseTag(ProtocolBookTag tag);

    BookTag parseRawTag(ProtocolBookTag tag);

    ProtocolBookTag buildProtocolTag(BookTag tag);

    ProtocolBookTag buildRawProtocolTag(BookTag tag);

    BookMark parseMark(ProtocolBookMark mark);

    BookMark parseRawMark(ProtocolBookMark mark);

    ProtocolBookMark buildProtocolMark(BookMark mark);

    ProtocolBookMark buildRawProtocolMark(BookMark mark);

    BookState parseState(ProtocolBookState state);

    ProtocolBookState buildProtocolState(BookState state);
}
