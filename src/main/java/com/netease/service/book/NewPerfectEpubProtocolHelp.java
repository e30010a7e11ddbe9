/*
 * Converts a book's reading annotations (highlight tags, bookmarks and the reading position)
 * between a chapter-relative form, which uses character positions and percentages within a
 * chapter, and a local form, which uses a paragraph index plus a word offset. The constructor
 * opens the parser once, with an archive password decrypted from the stored book state. Each
 * conversion then finds the chapter's spine point, loads its text through a per-chapter cache, and
 * walks the paragraphs to turn a count into a position or a position into a count. The "raw"
 * variants only copy fields and never load chapter text. The two locate methods return their
 * result through the shared paragraphIndex and paragraphOffset fields, so callers read those right
 * after a true return.
 */
package com.netease.service.book;

import android.content.Context;

import com.netease.activity.util.ContextUtil;
import com.netease.bookparser.IParser;
import com.netease.bookparser.book.model.MimeType;
import com.netease.bookparser.book.model.NavPoint;
import com.netease.bookparser.parser.PrisCMReadParser;
import com.netease.bookparser.parser.PrisOfOnlineEpubParser;
import com.cydanex.commonreader.book.util.CacheManager;
import com.netease.pris.book.manager.BookUtil;
import com.netease.pris.book.model.BookCatalog;
import com.netease.pris.book.model.BookMark;
import com.netease.pris.book.model.BookModel;
import com.netease.pris.book.model.BookState;
import com.netease.pris.book.model.BookTag;
import com.netease.pris.database.ManagerBook;
import com.netease.pris.plgin.cmcc.CmccPluginImpl;
import com.netease.service.pris.PRISService;
import com.cydanex.commonreader.book.model.PrisTextChapter;
import com.cydanex.commonreader.book.model.PrisTextParagraph;

public class NewPerfectEpubProtocolHelp implements IBookProtocolHelp {
    /**
     * Every conversion goes through this parser. The constructor opens it and close() sets it to
     * null, so no conversion may run after close().
     */
    private IParser parser = new PrisOfOnlineEpubParser();

    /**
     * Key for the per-chapter catalog lookup and for decrypting chapter passwords in loadChapter.
     */
    String bookId;

    Context context;

    /**
     * Loaded chapters keyed by chapterId, filled only by loadChapter and emptied by close().
     */
    private CacheManager<String, PrisTextChapter> chapterCache;

    /**
     * The password is decrypted only when the stored state has both cipher and nonce; otherwise
     * the parser is opened with a null password. getBook() is called once here, before any
     * conversion, and its result is discarded.
     */
    public NewPerfectEpubProtocolHelp(String fileBookId, String filePath,
            MimeType epubType, MimeType prisType, String onlineBookId) {
        this.bookId = fileBookId;
        this.context = ContextUtil.getContext();
        BookState bookState = ManagerBook.getBookState(context, PRISService.getInstance().getAccountId(), bookId);
        String epubzippassword = null;
        if (bookState != null && bookState.cipher != null && bookState.nonce!= null) {
            epubzippassword = ManagerBook.decryptWithKey(bookState.cipher, fileBookId,bookState.nonce);
        }
        parser.open(filePath, epubzippassword, bookId, false, false, true);
        parser.getBook();
        chapterCache = new CacheManager<String, PrisTextChapter>();
    }

    /**
     * Chapters are cached by chapterId, and only successful loads are stored, so a null result is
     * retried on the next call. The per-chapter password is looked up with the bookId field.
     */
    private PrisTextChapter loadChapter(NavPoint navPt) {
        // Callers pass a spine point they have already null-checked; its chapterId is read here
        // before any check in this method.
        PrisTextChapter curChapter = chapterCache.get(navPt.chapterId);
        if (curChapter == null) {
            String epubzippassword = null;
            if(navPt != null){
                // The chapter password comes from the catalog record for this account, book and
                // chapter, and is used only when that record has both cipher and nonce.
                BookCatalog bookCatalog = ManagerBook.getCatalogByChapter(ContextUtil.getContext(), PRISService.getInstance().getAccountId(), bookId, navPt.chapterId);
                if(bookCatalog != null && bookCatalog.cipher != null && bookCatalog.nonce != null){
                    epubzippassword = ManagerBook.decryptWithKey(bookCatalog.cipher, bookId, bookCatalog.nonce);
                }
            }
            if(navPt != null && parser instanceof PrisCMReadParser){
                epubzippassword = CmccPluginImpl.getInstance(context).getZipFilePassword(bookId, navPt.chapterId);
            }
            curChapter = parser.loadChapter(navPt, epubzippassword, BookModel.getInstance().getTheme());
            if (curChapter != null) {
                // The title is overwritten with the chapterId, so getTitle() on a cached chapter
                // yields its id; parseTag relies on this for begin/end chapter ids.
                curChapter.setTitle(navPt.chapterId);
                curChapter.setIndex(navPt.index);
                chapterCache.put(navPt.chapterId, curChapter);
            }
        }
        return curChapter;
    }

    /**
     * Resolves a chapter-relative tag to paragraph positions in one chapter, so begin and end
     * share the same chapter id and index. Returns null when the chapter isn't in the spine, fails
     * to load, either position can't be located, or the begin paragraph lies after the end
     * paragraph.
     */
    @Override
    public BookTag parseTag(ProtocolBookTag protocolBookTag) {
        BookTag tag = new BookTag();
        tag.bookId = protocolBookTag.bookId;
        tag.selectText = protocolBookTag.selected;
        tag.markText = protocolBookTag.remark;
        tag.createTime = protocolBookTag.updateTime;
        tag.updateTime = protocolBookTag.updateTime;
        tag.action = protocolBookTag.action;
        // Spreads the chapter percent over the book, e.g. percent 0.5 with 10 nav points gives
        // ratio 0.05.
        tag.ratio = protocolBookTag.percent / parser.getNavPointCount();
        tag.type = protocolBookTag.color;
        tag.serviceId = protocolBookTag.serviceId;
        NavPoint spinePoint = parser.findSpinePoint(protocolBookTag.chapterId);
        if (spinePoint == null) {
            return null;
        } else {
            PrisTextChapter curChapter = loadChapter(spinePoint);
            if (curChapter == null) {
                return null;
            } else {
                tag.beginChapterId = curChapter.getTitle();
                tag.endChapterId = curChapter.getTitle();
                tag.beginChapterIndex = curChapter.getIndex();
                tag.endChapterIndex = curChapter.getIndex();
                // locateParagraph writes paragraphIndex/paragraphOffset, so the begin values must
                // be copied before the second call overwrites them.
                if (!locateParagraph(curChapter, protocolBookTag.startPos)) {
                    return null;
                } else {
                    tag.beginParagraph = paragraphIndex;
                    tag.beginWord = paragraphOffset;
                }
                if (!locateParagraph(curChapter, protocolBookTag.endPos)) {
                    return null;
                } else {
                    tag.endParagraph = paragraphIndex;
                    tag.endWord = paragraphOffset;
                }
                // Only paragraphs are compared, so a begin word after the end word inside one
                // paragraph still passes.
                if (tag.beginParagraph > tag.endParagraph) {
                    return null;
                }
            }
        }
        return tag;
    }

    /**
     * Copies without loading chapter text: beginWord/endWord keep chapter-wide positions rather
     * than paragraph offsets, endChapterId is empty, and beginChapterIndex is set only when the
     * spine point exists.
     */
    @Override
    public BookTag parseRawTag(ProtocolBookTag protocolBookTag) {
        BookTag tag = new BookTag();
        tag.bookId = protocolBookTag.bookId;
        tag.selectText = protocolBookTag.selected;
        tag.markText = protocolBookTag.remark;
        tag.createTime = protocolBookTag.updateTime;
        tag.updateTime = protocolBookTag.updateTime;
        tag.action = protocolBookTag.action;
        tag.ratio = protocolBookTag.percent;
        tag.type = protocolBookTag.color;
        tag.serviceId = protocolBookTag.serviceId;

        tag.beginChapterId = protocolBookTag.chapterId;
        tag.beginWord = protocolBookTag.startPos;
        tag.endWord = protocolBookTag.endPos;

        tag.endChapterId = "";
        NavPoint spinePoint = parser.findSpinePoint(protocolBookTag.chapterId);
        if (null != spinePoint) {
            tag.beginChapterIndex = spinePoint.index;
        }
        return tag;
    }

    /**
     * Inverse of parseTag. If the spine point is missing or the chapter fails to load, the tag is
     * returned with positions and percent left at their defaults.
     */
    @Override
    public ProtocolBookTag buildProtocolTag(BookTag bookTag) {
        ProtocolBookTag protocolTag = new ProtocolBookTag();
        protocolTag.serviceId = bookTag.serviceId;
        protocolTag.selected = bookTag.selectText;
        protocolTag.bookId = bookTag.bookId;
        protocolTag.chapterId = bookTag.beginChapterId;
        protocolTag.remark = bookTag.markText;
        protocolTag.action = bookTag.action;
        protocolTag.color = bookTag.type;
        protocolTag.platform = 0;
        protocolTag.updateTime = bookTag.updateTime;
        NavPoint spinePoint = parser.findSpinePoint(bookTag.beginChapterId);
        if (spinePoint == null) {
            return protocolTag;
        } else {
            PrisTextChapter curChapter = loadChapter(spinePoint);
            if (curChapter == null) {
                return protocolTag;
            } else {
                // startPos is the word count of all paragraphs before beginParagraph plus
                // beginWord, e.g. paragraphs of 10 and 20 words with beginParagraph 2 and
                // beginWord 3 give 33. In a 100-word chapter percent is then 34/100 = 0.34.
                int sum = 0;
                for (int i = 0; i < bookTag.beginParagraph; i++) {
                    sum += curChapter.getParagraphWordCount(i);
                }
                protocolTag.startPos = sum + bookTag.beginWord;
                protocolTag.percent = (protocolTag.startPos + 1) / (float) curChapter.getWordCount();
                sum = 0;
                for (int i = 0; i < bookTag.endParagraph; i++) {
                    sum += curChapter.getParagraphWordCount(i);
                }
                protocolTag.endPos = sum + bookTag.endWord;
            }
        }
        return protocolTag;
    }

    /**
     * Mirror of parseRawTag: ratio and word fields are copied unchanged, and platform is not set.
     */
    @Override
    public ProtocolBookTag buildRawProtocolTag(BookTag bookTag) {
        ProtocolBookTag protocolTag = new ProtocolBookTag();
        protocolTag.bookId = bookTag.bookId;
        protocolTag.selected = bookTag.selectText;

        protocolTag.remark = bookTag.markText;
        protocolTag.action = bookTag.action;
        protocolTag.percent = bookTag.ratio;
        protocolTag.color = bookTag.type;
        protocolTag.serviceId = bookTag.serviceId;

        protocolTag.chapterId = bookTag.beginChapterId;
        protocolTag.startPos = bookTag.beginWord;
        protocolTag.endPos = bookTag.endWord;

        protocolTag.updateTime = bookTag.updateTime;

        return protocolTag;
    }

    /**
     * The resulting percent is the protocol percent divided by the nav point count, while the
     * in-chapter position below uses the protocol percent directly. Returns null when the chapter
     * is missing, fails to load or the position can't be located.
     */
    @Override
    public BookMark parseMark(ProtocolBookMark protocolBookMark) {
        BookMark bookMark = new BookMark();
        bookMark.bookId = protocolBookMark.bookId;
        bookMark.percent = protocolBookMark.percent / parser.getNavPointCount();
        bookMark.note = protocolBookMark.action;
        bookMark.remark = protocolBookMark.serviceId;
        bookMark.chapterId = protocolBookMark.chapterId;
        bookMark.createTime = protocolBookMark.updateTime;
        bookMark.extra = protocolBookMark.updateTime;
        NavPoint spinePoint = parser.findSpinePoint(protocolBookMark.chapterId);
        PrisTextChapter curChapter;
        if (spinePoint == null) {
            return null;
        } else {
            curChapter = loadChapter(spinePoint);
            if (curChapter == null) {
                return null;
            }
            bookMark.chapterIndex = curChapter.getIndex();
        }
        int chapterlen = 0;
        // Each empty paragraph counts as one unit, as in buildProtocolMark and
        // locateParagraphCountingEmpty, so positions round-trip; paragraphs of 5, 0 and 10 units
        // give 16.
        for (int i = 0; i < curChapter.getParagraphCount(); ++i) {
            PrisTextParagraph para = curChapter.getParagraph(i);
            if (para.getUnitCount() == 0) {
                ++chapterlen;// 空行处理
            } else {
                chapterlen += para.getUnitCount();
            }
        }

        // 长度 < 0 对于异常情况，试图找第0段，所以逻辑上是不严谨的
        int start = (int) (chapterlen * protocolBookMark.percent + 0.5f);
        // Rounds chapterlen × percent and then steps back one, undoing the +1 in
        // buildProtocolMark. With 16 units and percent 0.5: (int)(8 + 0.5) = 8, then 7.
        if (start > 0) {
            start = start - 1;
        }
        if (!locateParagraphCountingEmpty(curChapter, start)) {
            return null;
        } else {
            // The mark text defaults to the spine point title. It is replaced by paragraph text
            // starting at the located word when that word lies inside the paragraph.
            bookMark.markText = spinePoint.title;
            bookMark.paragraph = paragraphIndex;
            bookMark.word = paragraphOffset;

            PrisTextParagraph para = curChapter.getParagraph(bookMark.paragraph);
            if (para != null) {
                final int len = para.getUnitCount();
                if (len > bookMark.word) {
                    int lendisplay = 15;
                    // Takes up to 15 characters. With len 20, word 3 gives substring(3, 18), and
                    // word 10 gives substring(10, 20).
                    if (bookMark.word + lendisplay - 1 < len) {
                        bookMark.markText = para.getPlainText().substring(bookMark.word, bookMark.word + lendisplay);
                    } else {
                        bookMark.markText = para.getPlainText().substring(bookMark.word, len);
                    }
                }
            }
        }

        return bookMark;
    }

    /**
     * No chapter is loaded; chapterIndex -1 and an empty markText are what this path stores.
     */
    @Override
    public BookMark parseRawMark(ProtocolBookMark protocolBookMark) {
        BookMark bookMark = new BookMark();
        bookMark.bookId = protocolBookMark.bookId;
        bookMark.percent = protocolBookMark.percent;
        bookMark.note = protocolBookMark.action;
        bookMark.remark = protocolBookMark.serviceId;

        bookMark.markText = "";
        bookMark.chapterId = protocolBookMark.chapterId;
        bookMark.chapterIndex = -1;

        bookMark.createTime = protocolBookMark.updateTime;
        bookMark.extra = protocolBookMark.updateTime;

        return bookMark;
    }

    /**
     * Percent is (units before the position + 1) / chapter units, with each empty paragraph
     * counted as one. It is 0 when the spine point is missing, the chapter fails to load or the
     * chapter has no units.
     */
    @Override
    public ProtocolBookMark buildProtocolMark(BookMark bookMark) {
        ProtocolBookMark protocolBookMark = new ProtocolBookMark();
        protocolBookMark.bookId = bookMark.bookId;
        protocolBookMark.chapterId = bookMark.chapterId;
        // updateTime comes from extra, where parseMark stores the protocol updateTime.
        protocolBookMark.updateTime = bookMark.extra;
        protocolBookMark.platform = 0;

        protocolBookMark.serviceId = bookMark.remark;
        protocolBookMark.action = bookMark.note;

        NavPoint spinePoint = parser.findSpinePoint(bookMark.chapterId);
        if (spinePoint == null) {
            protocolBookMark.percent = 0;
        } else {
            PrisTextChapter curChapter = loadChapter(spinePoint);
            if (curChapter == null) {
                protocolBookMark.percent = 0;
            } else {
                int chapterlen = 0;
                int ahead = 0;
                // The first loop adds the paragraphs before the mark to both counters, and the
                // second adds the rest to chapterlen only. For paragraphs 5, 0, 10 with the mark
                // at paragraph 2, word 4: ahead = 5 + 1 + 4 = 10 and chapterlen = 16, so percent =
                // 11/16 = 0.6875.
                for (int i = 0; i < bookMark.paragraph; ++i) {
                    PrisTextParagraph para = curChapter.getParagraph(i);
                    if (para.getUnitCount() == 0) {
                        ++ahead;// 空行处理
                        ++chapterlen;
                    } else {
                        ahead += para.getUnitCount();
                        chapterlen += para.getUnitCount();
                    }
                }
                ahead = ahead + bookMark.word;
                for (int i = bookMark.paragraph; i < curChapter.getParagraphCount(); ++i) {
                    PrisTextParagraph para = curChapter.getParagraph(i);
                    if (para.getUnitCount() == 0) {
                        ++chapterlen;// 空行处理
                    } else {
                        chapterlen += para.getUnitCount();
                    }
                }
                if (chapterlen > 0) {
                    protocolBookMark.percent = (ahead + 1) / (float) chapterlen;
                } else {
                    protocolBookMark.percent = 0;
                }
            }
        }

        return protocolBookMark;
    }

    /**
     * Copies percent and chapter id unchanged, with no chapter lookup.
     */
    @Override
    public ProtocolBookMark buildRawProtocolMark(BookMark bookMark) {
        ProtocolBookMark protocolBookMark = new ProtocolBookMark();
        protocolBookMark.bookId = bookMark.bookId;
        protocolBookMark.percent = bookMark.percent;
        protocolBookMark.action = bookMark.note;
        protocolBookMark.serviceId = bookMark.remark;

        protocolBookMark.chapterId = bookMark.chapterId;
        protocolBookMark.updateTime = bookMark.extra;
        return protocolBookMark;
    }

    /**
     * Computes percent the same way as buildProtocolMark, using the state's paragraph and word.
     * updateTime is the current clock, not a time stored in the state.
     */
    @Override
    public ProtocolBookState buildProtocolState(BookState bookState) {
        ProtocolBookState protocolBookState = new ProtocolBookState();
        protocolBookState.bookId = bookState.bookId;
        protocolBookState.chapterId = bookState.chapterId;
        protocolBookState.updateTime = System.currentTimeMillis();
        protocolBookState.percent = bookState.readPercent;
        NavPoint spinePoint = parser.findSpinePoint(bookState.chapterId);
        if (spinePoint == null) {
            protocolBookState.percent = 0;
        } else {
            PrisTextChapter curChapter = loadChapter(spinePoint);
            if (curChapter == null) {
                protocolBookState.percent = 0;
            } else {
                int chapterlen = 0;
                int ahead = 0;
                for (int i = 0; i < bookState.paragraph; ++i) {
                    PrisTextParagraph para = curChapter.getParagraph(i);
                    if (para.getUnitCount() == 0) {
                        ++ahead;// 空行处理
                        ++chapterlen;
                    } else {
                        ahead += para.getUnitCount();
                        chapterlen += para.getUnitCount();
                    }
                }
                ahead = ahead + bookState.word;
                for (int i = bookState.paragraph; i < curChapter.getParagraphCount(); ++i) {
                    PrisTextParagraph para = curChapter.getParagraph(i);
                    if (para.getUnitCount() == 0) {
                        ++chapterlen;// 空行处理
                    } else {
                        chapterlen += para.getUnitCount();
                    }
                }
                if (chapterlen > 0) {
                    protocolBookState.percent = (ahead + 1) / (float) chapterlen;
                } else {
                    protocolBookState.percent = 0;
                }
            }
        }
        return protocolBookState;
    }

    /**
     * Returns null when the chapter is missing or fails to load, or when the position can't be
     * located; any fields already set are then discarded.
     */
    @Override
    public BookState parseState(ProtocolBookState protocolBookState) {
        BookState bookState = new BookState();
        NavPoint spinePoint = parser.findSpinePoint(protocolBookState.chapterId);
        PrisTextChapter curChapter;
        if (spinePoint == null) {
            return null;
        } else {
            curChapter = loadChapter(spinePoint);
            if (curChapter == null) {
                return null;
            }
            bookState.bookId = protocolBookState.bookId;
            bookState.chapterId = protocolBookState.chapterId;
            bookState.chapterIndex = curChapter.getIndex();
            bookState.readPercentage = protocolBookState.percent;
            // readPercentage keeps the chapter percent, while readPercent places it in the whole
            // book as (percent + chapterIndex) / navPointCount. With index 3, percent 0.5 and 10
            // nav points that is 0.35.
            bookState.readPercent = bookState.readPercentage / parser.getNavPointCount() + (float)curChapter.getIndex() / parser.getNavPointCount();
            bookState.readTime = protocolBookState.updateTime;
        }
        // 长度 < 0 对于异常情况，试图找第0段，所以逻辑上是不严谨的
        int chapterlen = 0;
        for (int i = 0; i < curChapter.getParagraphCount(); ++i) {
            PrisTextParagraph para = curChapter.getParagraph(i);
            if (para.getUnitCount() == 0) {
                ++chapterlen;// 空行处理
            } else {
                chapterlen += para.getUnitCount();
            }
        }
        // Same rounding as parseMark: round chapterlen × percent, then step back one when
        // positive.
        int start = (int) (chapterlen * protocolBookState.percent + 0.5f);
        if (start > 0) {
            start = start - 1;
        }
        if (!locateParagraphCountingEmpty(curChapter, start)) {
            return null;
        } else {
            bookState.paragraph = paragraphIndex;
            bookState.word = paragraphOffset;
        }
        return bookState;
    }

    /**
     * Output of the locate methods, valid only after a true return and overwritten by the next
     * call.
     */
    int paragraphIndex;

    int paragraphOffset;

    /**
     * Maps a chapter-wide unit count to a paragraph index and offset, with empty paragraphs
     * counting zero. For paragraphs 5, 0, 10 and counter 7, the running sum first exceeds 7 at
     * paragraph 2, so the result is index 2, offset 7 − 5 = 2. Returns false when the counter is
     * at or past the end with no later non-empty paragraph.
     */
    public boolean locateParagraph(PrisTextChapter chapter, int counter) {
        final int paraCount = chapter.getParagraphCount();
        // 光标停滞在空行
        int sum = 0;
        for (int i = 0; i < paraCount; ++i) {
            PrisTextParagraph para = chapter.getParagraph(i);
            // A counter that ends exactly at this paragraph's end is moved to the start of the
            // next non-empty one: counter 5 skips the empty paragraph 1 and lands on index 2,
            // offset 0.
            if (sum + para.getUnitCount() == counter) {
                // 跳到后面第一个非空段落
                int alllen = 0;
                // The pre-increment moves past the current paragraph before reading, and the loop
                // stops at the first paragraph with units or at the end.
                while (alllen == 0 && ++i < paraCount) {
                    alllen = chapter.getParagraph(i).getUnitCount();
                }
                // 找到了
                if (alllen > 0) {
                    paragraphIndex = i;
                    paragraphOffset = 0;
                    return true;
                } else {
                    return false;
                }
            } else if (sum + para.getUnitCount() > counter) {
                paragraphIndex = i;
                paragraphOffset = counter - sum;
                return true;
            }
            sum += para.getUnitCount();
        }

        return false;
    }

    /**
     * Same walk, but an empty paragraph counts as one unit to match the lengths built in
     * parseMark, parseState and buildProtocolMark. For paragraphs 5, 0, 10: counter 5 lands on
     * empty paragraph 1 at offset 0, counter 6 on paragraph 2 at offset 0, and counter 7 on
     * paragraph 2 at offset 1.
     */
    private boolean locateParagraphCountingEmpty(PrisTextChapter chapter,
            int counter) {
        final int paraCount = chapter.getParagraphCount();
        // 光标停滞在空行
        int sum = 0;
        for (int i = 0; i < paraCount; ++i) {
            PrisTextParagraph para = chapter.getParagraph(i);
            int len = para.getUnitCount();
            if (0 == len) {
                len = 1;
            }
            if (sum + len == counter) {
                // 空段落按长度 1 计，因此取下一个段落
                int alllen = 0;
                while (alllen == 0 && ++i < paraCount) {
                    alllen = chapter.getParagraph(i).getUnitCount();
                    if (alllen == 0) {
                        alllen = 1;
                    }
                }
                // 找到了
                if (alllen > 0) {
                    paragraphIndex = i;
                    paragraphOffset = 0;
                    return true;
                } else {
                    return false;
                }
            } else if (sum + len > counter) {
                paragraphIndex = i;
                paragraphOffset = counter - sum;
                return true;
            }
            sum += len;
        }

        return false;
    }

    /**
     * Releases the parser and drops the cache. Both fields become null, so this instance can't be
     * used afterwards.
     */
    @Override
    public void close() {
        parser.release();
        parser = null;
        chapterCache.clear();
        chapterCache = null;
    }

    /**
     * Does no work, because the constructor has already opened the parser.
     */
    @Override
    public boolean open() {
        return true;
    }

}
