/*
 * Maps reading positions for plain-text books between two forms: a book-wide character offset or
 * percentage used by the protocol objects, and a chapter/paragraph/character triple used by local
 * tags, bookmarks and reading state. The constructor opens a TxtParser and then builds per-chapter
 * word counts, read from a stored block record or computed by loading every chapter. The build
 * methods add up the counts of earlier chapters and paragraphs to get an absolute offset. The
 * parse methods call locateOffset, which writes its result into shared fields that the caller
 * reads right away. Loaded chapters are cached by nav point id, and the raw variants copy fields
 * without mapping positions.
 */
package com.netease.service.book;

import android.content.Context;

import com.netease.Log.NTLog;
import com.netease.activity.util.ContextUtil;
import com.netease.bookparser.IParser;
import com.netease.bookparser.book.model.MimeType;
import com.netease.bookparser.book.model.NavPoint;
import com.netease.bookparser.parser.TxtParser;
import com.cydanex.commonreader.book.util.CacheManager;
import com.netease.pris.book.manager.BookUtil;
import com.netease.pris.book.model.BookBlock;
import com.netease.pris.book.model.BookMark;
import com.netease.pris.book.model.BookState;
import com.netease.pris.book.model.BookTag;
import com.netease.pris.database.ManagerBook;
import com.netease.service.pris.PRISService;
import com.cydanex.commonreader.book.model.PrisTextChapter;
import com.cydanex.commonreader.book.model.PrisTextParagraph;

import java.util.Vector;

public class NewTxtProtocolHelp implements IBookProtocolHelp {
    /**
     * Created with the instance; close() releases it and sets it to null, after which open()
     * reports false.
     */
    private IParser     parser            = new TxtParser();
    /**
     * Word count of each nav point, in nav point order; the index here matches the chapter index
     * passed to parser.getNavPoint.
     */
    Vector<Integer> spineWordNums;
    private CacheManager<String, PrisTextChapter> chapterCache;
    Context                        context;
    String                          bookId            = null;

    /**
     * Sum of spineWordNums, used as the denominator for book-wide percentages.
     */
    int                                 totalWordNum      = 0;
    String                               chapterName;
    /**
     * Output of locateOffset together with chapterName; valid only right after a call that
     * returned true, since every later call overwrites them.
     */
    int                      chapterIndex, paragraphIndex, charOffset;

    public NewTxtProtocolHelp(String strId, String filePath, MimeType mimeType, MimeType taonline,
            String version) {
        bookId = strId;

        this.context = ContextUtil.getContext();

        // parser的初始化
        BookState bookState = ManagerBook.getBookState(context,
                PRISService.getInstance().getUserId(), bookId);

        // The key is decrypted only when the stored state has both a cipher and a nonce; otherwise
        // null is passed to open.
        String encrypted = null;
        if (null != bookState && null != bookState.cipher && null != bookState.nonce) {
            encrypted = ManagerBook.decryptWithKey(bookState.cipher, bookId,
                    bookState.nonce);
        }

        if (null != parser) {
            parser.open(filePath, encrypted, bookId,
                    false, false, false);
            ((TxtParser) parser).setAutoSplitChapter(true);

            // Must run after open, because the counts come from the nav points of the opened
            // parser.
            loadSpineWordNum();
        }

        chapterCache = new CacheManager<String, PrisTextChapter>();
    }

    /**
     * Fills spineWordNums and totalWordNum, either by parsing the first stored block record or by
     * loading every chapter once and storing the comma-joined counts for later openings.
     */
    private void loadSpineWordNum() {
        NTLog.debug("NewTxtProtocolHelp", "loadSpineWordNum begin");
        
        this.spineWordNums = new Vector<Integer>();

        BookBlock[] bookBlocks = ManagerBook.getBlocks(context,
                PRISService.getInstance().getUserId(), bookId);
        if (bookBlocks == null) {
            int navPointCount = this.parser.getNavPointCount();
            StringBuffer sb = new StringBuffer();
            boolean loadFailed = false;
            for (int i = 0; i < navPointCount; i++) {
                NavPoint navPoint = this.parser.getNavPoint(i);
                PrisTextChapter textChapter = this.parser
                        .loadChapter(navPoint, null, null);
                // A chapter that fails to load counts as 0 words in memory, but the flag keeps
                // those counts from being stored.
                if (textChapter == null) {
                    loadFailed = true;
                }
                int wordCount = textChapter != null ? textChapter.getWordCount() : 0;
                totalWordNum += wordCount;
                this.spineWordNums.add(wordCount);

                sb.append(wordCount);
                if (i != navPointCount - 1) {
                    sb.append(",");
                }
            }

            // For counts 100 and 200 the stored record is "100,200"; it is written only when there
            // was at least one chapter and every chapter loaded.
            if (sb.length() > 0 && !loadFailed) {
                BookBlock bookBlock = new BookBlock();
                bookBlock.bookId = bookId;
                bookBlock.blocks = sb.toString();
                ManagerBook.insertBlock(context,
                        PRISService.getInstance().getUserId(), bookBlock);
            }
        } else {
            NTLog.debug("NewTxtProtocolHelp", "NewTxtProtocolHelp bookBlocks[0].mBlocks:" + bookBlocks[0].blocks);
            // Each comma-separated entry must be an integer, since Integer.parseInt throws on
            // anything else.
            String[] strs = bookBlocks[0].blocks.split(",");
            for (String str : strs) {
                int number = Integer.parseInt(str);
                totalWordNum += number;
                this.spineWordNums.add(number);
            }
        }
        
        NTLog.debug("NewTxtProtocolHelp", "NewTxtProtocolHelp loadSpineWordNum finish mTotalWordNum:" + totalWordNum);
    }

    /**
     * Returns the cached chapter for the nav point id or loads it; the title and index are set
     * from the nav point, so chapterName later equals the nav id, and a null result is not cached
     * and is retried on the next call.
     */
    private PrisTextChapter loadChapter(NavPoint navPoint) {
        PrisTextChapter ret = this.chapterCache.get(navPoint.id);
        if (ret == null) {
            ret = this.parser.loadChapter(navPoint, null,
                    null);
            // The parser is called with null for both extra arguments, the same call
            // loadSpineWordNum makes.
            if (ret != null) {
                ret.setTitle(navPoint.id);
                ret.setIndex(navPoint.index);

                this.chapterCache.put(navPoint.id, ret);
            }
        }
        return ret;
    }

    /**
     * Turns a protocol tag with absolute start and end offsets into chapter/paragraph/character
     * bounds; returns null if either offset cannot be located.
     */
    @Override
    public BookTag parseTag(ProtocolBookTag protocolBookTag) {
        BookTag ret = new BookTag();
        ret.selectText = protocolBookTag.selected;
        ret.markText = protocolBookTag.remark;
        ret.createTime = BookUtil
                .parseLongOrZero(protocolBookTag.desc);
        ret.updateTime = BookUtil
                .parseLongOrZero(protocolBookTag.desc);
        ret.type = protocolBookTag.color;
        ret.serviceId = protocolBookTag.serviceId;
        
        // createTime and updateTime both come from desc, which is read as a long, or 0 if it
        // cannot be parsed.
        if (!locateOffset(protocolBookTag.startPos)) {
            return null;
        }

        // The begin fields are copied here because the second locateOffset call overwrites the
        // shared fields.
        ret.beginChapterId = this.chapterName;
        ret.beginChapterIndex = chapterIndex;
        ret.beginParagraph = paragraphIndex;
        ret.beginWord = charOffset;

        // Subtracting the earlier chapters' counts leaves the offset within the chapter; with
        // counts [100, 200] and startPos 150, this gives 50.
        int currentOffset = protocolBookTag.startPos;
        for (int i = 0; i < ret.beginChapterIndex;  i++) {
            currentOffset -= this.spineWordNums.get(i);
        }
        // Continuing the example, ratio = 51 / 200 / 2 = 0.1275, the position within the chapter
        // scaled by the number of nav points.
        ret.ratio = (float) (currentOffset + 1) / this.spineWordNums.get(ret.beginChapterIndex) / this.parser.getNavPointCount();             
        
        if (!locateOffset(protocolBookTag.endPos)) {
            return null;
        }

        ret.endChapterId = this.chapterName;
        ret.endChapterIndex = chapterIndex;
        ret.endParagraph = paragraphIndex;
        ret.endWord = charOffset;

        return ret;
    }

    /**
     * Computes absolute start and end offsets from a local tag; the percent is based on the start
     * offset only.
     */
    @Override
    public ProtocolBookTag buildProtocolTag(BookTag bookTag) {
        ProtocolBookTag ret = new ProtocolBookTag();
        ret.serviceId = bookTag.serviceId;
        ret.selected = bookTag.selectText;
        ret.remark = bookTag.markText;
        ret.color = bookTag.type;
        ret.action = bookTag.action;
        ret.desc = String.valueOf(bookTag.updateTime);
        // A negative chapter index, as set by the raw parsers, means the chapter is found by its
        // id instead.
        NavPoint navPoint = null;
        if (bookTag.beginChapterIndex < 0) {
            navPoint = this.parser.findSpinePoint(bookTag.beginChapterId);           
        } else {
            navPoint = this.parser.getNavPoint(bookTag.beginChapterIndex);
        }
        PrisTextChapter chapter = loadChapter(navPoint);
        int currentOffset = 0;
        // Adds the counts of every nav point before the target, found by reference equality with
        // the instances the parser returns; if none matches, the counts of all chapters are added.
        for (int i = 0; i < this.parser.getNavPointCount(); i++) {
            NavPoint select = this.parser.getNavPoint(i);
            if (select == navPoint)
                break;
            currentOffset += spineWordNums.get(i);
        }
        for (int i = 0; i < bookTag.beginParagraph; i++) {
            currentOffset += chapter.getParagraphWordCount(i);
        }
        currentOffset += bookTag.beginWord;
        ret.startPos = currentOffset;
        // The +1 makes the percent count the character at the offset; for offset 149 in 300 words
        // it gives 0.5.
        ret.percent = (float)(currentOffset + 1) / totalWordNum;
        
        // The end offset is computed the same way from the end fields.
        if (bookTag.endChapterIndex < 0) {
            navPoint = this.parser.findSpinePoint(bookTag.endChapterId);           
        } else {
            navPoint = this.parser.getNavPoint(bookTag.endChapterIndex);
        }
        chapter = loadChapter(navPoint);
        currentOffset = 0;
        for (int i = 0; i < this.parser.getNavPointCount(); i++) {
            NavPoint select = this.parser.getNavPoint(i);
            if (select == navPoint)
                break;
            currentOffset += spineWordNums.get(i);
        }
        for (int i = 0; i < bookTag.endParagraph; i++) {
            currentOffset += chapter.getParagraphWordCount(i);
        }
        currentOffset += bookTag.endWord;
        ret.endPos = currentOffset;
        
        return ret;
    }

    /**
     * Turns a book-wide percent into a bookmark position and adds a short text preview from that
     * point; returns null if the position cannot be located.
     */
    @Override
    public BookMark parseMark(ProtocolBookMark protocolBookMark) {
        BookMark ret = new BookMark();
        ret.note = protocolBookMark.action;
        ret.remark = protocolBookMark.serviceId;
        ret.markText = "";
        ret.createTime = BookUtil.parseLongOrZero(protocolBookMark.desc);
        ret.extra = BookUtil.parseLongOrZero(protocolBookMark.desc);
        

        // Rounds to the nearest character count and then steps back one, undoing the +1 in
        // buildProtocolMark: 0.5 of 300 gives 150, then offset 149.
        int currentOffset = (int)(this.totalWordNum * protocolBookMark.percent + 0.5F);
        if (currentOffset > 0) {
            currentOffset--;
        }
        if (!this.locateOffset(currentOffset)) {
            return null;
        }
        
        ret.chapterId = this.chapterName;
        ret.chapterIndex = this.chapterIndex;
        ret.paragraph = this.paragraphIndex;
        ret.word = this.charOffset;
        
        // Leaves the offset within the chapter, used for the per-chapter percent below.
        for (int i = 0; i < ret.chapterIndex; i++) {
            currentOffset -= this.spineWordNums.get(i);
        }
        
        // Same scaling as the tag ratio: position within the chapter divided by the chapter count
        // and the nav point count.
        ret.percent = (float) (currentOffset + 1) / this.spineWordNums.get(ret.chapterIndex) / this.parser.getNavPointCount();
        NavPoint navPoint = this.parser.getNavPoint(ret.chapterIndex);
        if (navPoint != null) {
            PrisTextChapter chapter = this.loadChapter(navPoint);
            if (chapter != null) {
                PrisTextParagraph paragraph = chapter.getParagraph(ret.paragraph);
                if (paragraph != null) {
                    int textLen = paragraph.getUnitCount();
                    if (textLen > ret.word) {
                        // The preview holds up to 15 characters from the word offset; with 20
                        // characters and word 10 it takes characters 10 to 19, ten in all.
                        int snippetLen = 15;
                        if (ret.word + snippetLen - 1 < textLen) {
                            ret.markText = paragraph.getPlainText()
                                    .substring(ret.word, ret.word + snippetLen);
                        } else {
                            ret.markText = paragraph.getPlainText().substring(ret.word,
                                    textLen);
                        }
                    }
                }
            }
        }       
        
        return ret;
    }

    /**
     * Produces only a book-wide percent from the bookmark's chapter, paragraph and word; no
     * absolute offset is sent.
     */
    @Override
    public ProtocolBookMark buildProtocolMark(BookMark bookMark) {
        ProtocolBookMark ret = new ProtocolBookMark();
        ret.action = bookMark.note;
        ret.serviceId = bookMark.remark;
        ret.desc = String.valueOf(bookMark.extra);
        
        NavPoint navPoint = null;
        if (bookMark.chapterIndex < 0) {
            navPoint = this.parser.findSpinePoint(bookMark.chapterId);
        } else {
            navPoint = this.parser.getNavPoint(bookMark.chapterIndex);
        }
        PrisTextChapter chapter = this.loadChapter(navPoint);
        
        int currentOffset = 0;
        for (int i = 0; i < this.parser.getNavPointCount(); i++) {
            NavPoint select = this.parser.getNavPoint(i);
            if (select == navPoint) {
                break;
            }
            currentOffset += this.spineWordNums.get(i);
        }
        
        for (int i = 0; i < bookMark.paragraph; i++) {
            currentOffset += chapter.getParagraphWordCount(i);
        }
        
        currentOffset += bookMark.word;
        // Same formula as buildProtocolTag, so a mark at offset 149 of 300 yields 0.5, and
        // parseMark maps it back to 149.
        ret.percent = (float) (currentOffset + 1) / this.totalWordNum;
        
        return ret;
    }

    /**
     * Turns a synced book-wide percent into a reading position, using the same rounding as
     * parseMark; returns null if it cannot be located.
     */
    @Override
    public BookState parseState(ProtocolBookState protocolBookState) {
        BookState ret = new BookState();
        ret.bookId = protocolBookState.bookId;
        
        int currentOffset = (int)(this.totalWordNum * protocolBookState.percent + 0.5F);
        if (currentOffset > 0) {
            currentOffset--;
        }
        if (!this.locateOffset(currentOffset)) {
            return null;
        }
        
        ret.chapterId = this.chapterName;
        ret.chapterIndex = this.chapterIndex;
        ret.paragraph = this.paragraphIndex;
        ret.word = this.charOffset;
        for (int i = 0; i < ret.chapterIndex; i++) {
            currentOffset -= this.spineWordNums.get(i);
        }
        
        // readPercentage is the fraction of the located chapter read, including the character at
        // the position.
        ret.readPercentage = (float) (currentOffset + 1) / this.spineWordNums.get(ret.chapterIndex);
        ret.readPercent = ret.readPercentage / this.parser.getNavPointCount();
        // The value kept in readPercent is the protocol's book-wide percent, replacing the value
        // computed on the line above.
        ret.readPercent = protocolBookState.percent;
        ret.readTime = protocolBookState.updateTime;
        
        return ret;
    }

    /**
     * updateTime is stamped with the current clock, and percent is recomputed from the chapter,
     * paragraph and word rather than taken from readPercent.
     */
    @Override
    public ProtocolBookState buildProtocolState(BookState bookState) {
        ProtocolBookState ret = new ProtocolBookState();
        ret.bookId = bookState.bookId;
        ret.updateTime = System.currentTimeMillis();
        ret.totalPercent = bookState.readPercent;   
        
        NavPoint navPoint = null;
        if (bookState.chapterIndex < 0) {
            navPoint = this.parser.findSpinePoint(bookState.chapterId);
        } else {
            navPoint = this.parser.getNavPoint(bookState.chapterIndex);
        }
        PrisTextChapter chapter = this.loadChapter(navPoint);
        
        int currentOffset = 0;
        for (int i = 0; i < this.parser.getNavPointCount(); i++) {
            NavPoint select = this.parser.getNavPoint(i);
            if (select == navPoint) {
                break;
            }
            currentOffset += this.spineWordNums.get(i);
        }
        
        for (int i = 0; i < bookState.paragraph; i++) {
            currentOffset += chapter.getParagraphWordCount(i);
        }
        
        currentOffset += bookState.word;
        ret.percent = (float) (currentOffset + 1) / this.totalWordNum;
        
        return ret;
    }

    /**
     * Finds the chapter, paragraph and character for an absolute offset and stores them in the
     * shared fields; returns false when the offset is past the text or a chapter cannot be loaded.
     */
    private boolean locateOffset(int offset) {
        final int chapterCount = this.spineWordNums.size();
        int sum = 0;
        for (int i = 0; i < chapterCount; i++) {
            final int words = this.spineWordNums.get(i);
            
            // An offset exactly at a chapter's end means the start of the next non-empty chapter:
            // with counts [100, 200], offset 100 maps to chapter 1, character 0.
            if (sum + words == offset) {
                // 结束在本章
                // 找下一章非空
                int nextChapterWords = 0;
                int j;
                for (j = i + 1; j < chapterCount; j++) {
                    nextChapterWords = this.spineWordNums.get(j);
                    if (nextChapterWords != 0) {
                        break;
                    }
                }
                // At the end of the last non-empty chapter no next chapter exists, so the offset
                // counts as out of range.
                if (nextChapterWords <= 0) {
                    return false; // 越界
                }
                this.chapterIndex = j;
                NavPoint navPoint = this.parser.getNavPoint(this.chapterIndex);
                if (navPoint == null) {
                    return false;
                }
                // 下一章
                PrisTextChapter chapter = this.loadChapter(navPoint);
                if (chapter == null) {
                    return false;
                }
                this.chapterName = chapter.getTitle();
                // The start is placed at the first paragraph with text, skipping empty ones.
                int paragraphCount = chapter.getParagraphCount();
                int paragraphWords = 0;
                int tempIndex = -1;
                while (++tempIndex < paragraphCount) {
                    paragraphWords = chapter.getParagraph(tempIndex).getUnitCount();
                    if (paragraphWords != 0) {
                        break;
                    }
                }
                if (paragraphWords > 0) {
                    this.paragraphIndex = tempIndex;
                    this.charOffset = 0;
                    return true;
                }
                return false;               
            } else if (sum + words > offset) {
                this.chapterIndex = i;
                NavPoint navPoint = this.parser.getNavPoint(this.chapterIndex);
                if (navPoint == null) {
                    return false;
                }
                PrisTextChapter chapter = this.loadChapter(navPoint);
                if (chapter == null) {
                    return false;
                }
                this.chapterName = chapter.getTitle();
                // chapterSum is the offset within this chapter; paragraphSum collects the counts
                // of the paragraphs already passed.
                int chapterSum = offset - sum;
                int paragraphCount = chapter.getParagraphCount();
                int paragraphSum = 0;
                int paragraphWords = 0;
                for (int paragraphIndex = 0; paragraphCount > paragraphIndex; paragraphIndex++) {
                    final PrisTextParagraph paragraph = chapter.getParagraph(paragraphIndex);
                    paragraphWords = paragraph.getUnitCount();
                    
                    // Paragraph boundaries follow the chapter rule: with paragraphs [10, 0, 5],
                    // chapterSum 10 maps to paragraph 2, character 0, skipping the empty one.
                    if (paragraphSum + paragraphWords == chapterSum) {
                        // 同 chapterWords == offset
                        // 找下一个非空段落
                        int nextParagraphWords = 0;
                        int j;
                        for (j = paragraphIndex + 1; j < paragraphCount; j++) {
                            nextParagraphWords = chapter.getParagraph(j).getUnitCount();
                            if (nextParagraphWords != 0) {
                                break;
                            }
                        }
                        // The search does not continue into the next chapter, so a boundary after
                        // the last non-empty paragraph fails.
                        if (nextParagraphWords <= 0) {
                            return false; // 越界
                        }
                        this.paragraphIndex = j;
                        this.charOffset = 0;
                        return true;
                    } else if (paragraphSum + paragraphWords > chapterSum) {
                        this.paragraphIndex = paragraphIndex;
                        this.charOffset = chapterSum - paragraphSum;
                        return true;
                    } else if (paragraphSum + paragraphWords < chapterSum) {
                        paragraphSum += paragraphWords;                      
                    }               
                }
                return false;
            } else if (sum + words < offset) {
                sum += words; 
            }           
        }
        return false;
    }

    /**
     * Releases the parser and clears the chapter cache; the position-mapping methods rely on both,
     * so they are meant for use before this call.
     */
    @Override
    public void close() {
        if (null != this.parser) {
            this.parser.release();
            this.parser = null;
        }
        this.chapterCache.clear();
        this.chapterCache = null; 
    }

    /**
     * True from construction until close() releases the parser.
     */
    @Override
    public boolean open() {
        return null != this.parser;
    }

    /**
     * Copies the protocol tag without locating anything: the raw start and end offsets go into
     * beginWord and endWord, and the end chapter id is left empty.
     */
    @Override
    public BookTag parseRawTag(ProtocolBookTag protocolBookTag) {
        BookTag ret = new BookTag();
        ret.selectText = protocolBookTag.selected;
        ret.markText = protocolBookTag.remark;
        ret.createTime = BookUtil
                .parseLongOrZero(protocolBookTag.desc);
        ret.updateTime = BookUtil
                .parseLongOrZero(protocolBookTag.desc);
        ret.type = protocolBookTag.color;
        ret.ratio = protocolBookTag.percent;
        ret.serviceId = protocolBookTag.serviceId;
        
        ret.beginChapterId = protocolBookTag.chapterId;
        ret.beginWord = protocolBookTag.startPos;
        ret.endChapterId = "";
        ret.endWord = protocolBookTag.endPos;
        
        return ret;
    }

    /**
     * Copies the mark without locating it; chapterIndex -1 makes the build methods look the
     * chapter up by chapterId.
     */
    @Override
    public BookMark parseRawMark(ProtocolBookMark protocolBookMark) {
        BookMark ret = new BookMark();
        ret.percent = protocolBookMark.percent;
        ret.note = protocolBookMark.action;
        ret.remark = protocolBookMark.serviceId;
        ret.markText = "";
        ret.chapterId = protocolBookMark.chapterId;
        // The index is reset to -1 so that the chapter id is used when the mark is built again.
        ret.chapterIndex = -1;
        ret.createTime = BookUtil.parseLongOrZero(protocolBookMark.desc);
        ret.extra = BookUtil.parseLongOrZero(protocolBookMark.desc);
        
        return ret;
    }

    /**
     * Copies the tag fields back into the protocol form, the reverse of parseRawTag, with no
     * offset computed.
     */
    @Override
    public ProtocolBookTag buildRawProtocolTag(BookTag bookTag) {
        ProtocolBookTag ret = new ProtocolBookTag();
        ret.selected = bookTag.selectText;
        ret.remark = bookTag.markText;
        ret.color = bookTag.type;
        ret.percent = bookTag.ratio;
        ret.serviceId = bookTag.serviceId;
        ret.chapterId = bookTag.beginChapterId;
        ret.startPos = bookTag.beginWord;
        ret.endPos = bookTag.endWord;
        ret.desc = String.valueOf(bookTag.updateTime);
        
        return ret;
    }

    /**
     * The reverse of parseRawMark: the stored percent and chapter id are sent unchanged.
     */
    @Override
    public ProtocolBookMark buildRawProtocolMark(BookMark bookMark) {
        ProtocolBookMark ret = new ProtocolBookMark();
        ret.percent = bookMark.percent;
        ret.action = bookMark.note;
        ret.serviceId = bookMark.remark;
        ret.chapterId = bookMark.chapterId;
        ret.desc = String.valueOf(bookMark.extra);
        
        return ret;
    }
}
