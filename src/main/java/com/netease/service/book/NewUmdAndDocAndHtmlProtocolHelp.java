/*
 * Maps reading positions of UMD, DOC, HTML and XHTML local books between the reader's chapter,
 * paragraph and word form and the sync protocol's linear form: tags use absolute offsets over
 * chapterLengths, while bookmarks and reading state use a fraction of totalWordCount. The
 * constructor opens a parser and fills per-chapter size tables. Parse methods resolve a linear
 * value through locateByBlockOffset or locateByWordOffset, which write shared position fields that
 * the caller must read at once. Build methods sum the same tables back into a linear value, and
 * raw methods copy fields with no conversion.
 */
package com.netease.service.book;

import android.content.Context;

import com.netease.Log.NTLog;
import com.netease.activity.util.ContextUtil;
import com.netease.bookparser.IParser;
import com.netease.bookparser.book.model.MimeType;
import com.netease.bookparser.book.model.NavPoint;
import com.netease.bookparser.parser.DocParser;
import com.netease.bookparser.parser.HtmlParser;
import com.netease.bookparser.parser.UmdParser;
import com.netease.bookparser.parser.XhtmlParser;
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

/**
 * IBookProtocolHelp 的实现：UMD doc html
 */
public class NewUmdAndDocAndHtmlProtocolHelp implements IBookProtocolHelp {

    /**
     * Format-specific parser picked by createParser; it is null when the MIME pair is unsupported,
     * and close sets it back to null.
     */
    private IParser parser;

    /**
     * Loaded chapters keyed by NavPoint.id; loadChapter fills it and close empties it.
     */
    private CacheManager<String, PrisTextChapter> chapterCache;
    String bookId;
    /**
     * chapterTitle, chapterIndex, paragraphIndex and paragraphOffset are the output of the two
     * locate methods; a call that succeeds overwrites all four, so callers copy them before
     * locating again.
     */
    String chapterTitle;
    int chapterIndex;
    int paragraphIndex;
    int paragraphOffset;
    // per-chapter block lengths and word counts
    Vector<Integer> chapterLengths;
    /**
     * As built in loadSpineWordNum, chapterLengths holds chapter.getWordCount() per chapter, and
     * chapterWordCounts holds the sum of paragraph unit counts with each empty paragraph counted
     * as 1. The two values can therefore differ for the same chapter.
     */
    Vector<Integer> chapterWordCounts;
    /**
     * These totals are the denominators of the protocol percent values: tags use
     * totalChapterLength, while bookmarks and state use totalWordCount.
     */
    int totalChapterLength = 0;
    int totalWordCount = 0;
    Context context;

    /**
     * Reads the current account's stored BookState and decrypts a key from its cipher and nonce;
     * if either is missing, the parser opens with a null key. Size tables load only when a parser
     * exists, so for an unsupported format both tables stay null and open() returns false.
     */
    public NewUmdAndDocAndHtmlProtocolHelp(String bookId, String bookPackageFile, MimeType contentType, MimeType cssType, String encoding) {
        parser = createParser(contentType,cssType, encoding);
        this.bookId = bookId;
        context = ContextUtil.getContext();
        BookState bookState = ManagerBook.getBookState(context, PRISService.getInstance().getAccountId(), this.bookId);
        String key = null;
        if(bookState != null && bookState.cipher != null && bookState.nonce != null) {
            key = ManagerBook.decryptWithKey(bookState.cipher, bookId, bookState.nonce);
        }
        if (parser != null)
        {
            parser.open(bookPackageFile, key, this.bookId, false, false, false);
            loadSpineWordNum();
        }
        // The cache is created after loadSpineWordNum, which loads chapters straight from the
        // parser and not through loadChapter.
        chapterCache = new CacheManager<String, PrisTextChapter>();
    }

    /**
     * Fills both tables and both totals, preferring a stored BookBlock row for this book and
     * account. Its blocks string holds comma-separated chapter lengths, then '#', then
     * comma-separated chapter word counts, in nav point order.
     */
    private void loadSpineWordNum() {
        NTLog.debug("NewUmdAndDocAndHtmlProtocolHelp", "NewUmdAndDocAndHtmlProtocolHelp loadSpineWordNum begin");
        chapterLengths = new Vector<Integer>();
        chapterWordCounts = new Vector<Integer>();

        BookBlock[] bookBlocks = ManagerBook.getBlocks(context, PRISService.getInstance().getAccountId(), bookId);
        if (bookBlocks != null) {
            NTLog.debug("NewUmdAndDocAndHtmlProtocolHelp", "NewUmdAndDocAndHtmlProtocolHelp bookBlocks[0].mBlocks:" + bookBlocks[0].blocks);
            //"2345,4565,7657#123,1232"
            String[] temp = bookBlocks[0].blocks.split("#");
            String[] chapterlengthstring = temp[0].split(",");
            for (String cl : chapterlengthstring) {
                int chapterLength = Integer.parseInt(cl);
                totalChapterLength += chapterLength;
                chapterLengths.add(chapterLength);
            }
            String[] chapterwordstring = temp[1].split(",");
            for (String cl : chapterwordstring) {
                int chapterWordCount = Integer.parseInt(cl);
                totalWordCount += chapterWordCount;
                chapterWordCounts.add(chapterWordCount);
            }
        } else {
            // With no stored row, every chapter is loaded once to measure it. Example: paragraphs
            // of 12, 0 and 30 units give nSumBlock 12 + 1 + 30 = 43, because an empty paragraph
            // counts as one unit; chapterLength comes from chapter.getWordCount().
            int chapterNum = parser.getNavPointCount();
            StringBuffer chapterlength = new StringBuffer();
            StringBuffer chapterword = new StringBuffer();
            boolean loadFailed = false;
            for (int i = 0; i < chapterNum; i++) {
                NavPoint navPoint = parser.getNavPoint(i);
                PrisTextChapter chapter = parser.loadChapter(navPoint, null, null);
                // A chapter that fails to load still adds 0 to both tables, so indexes stay
                // aligned with nav points, but the failure stops the save below.
                if (chapter == null) {
                    loadFailed = true;
                }
                int nSumBlock = 0;
                for (int j = 0; chapter != null && j < chapter.getParagraphCount(); j++) {
                    PrisTextParagraph paragraph = chapter.getParagraph(j);
                    int nSumWord = paragraph.getUnitCount();
                    if (nSumWord == 0) {
                        nSumWord = 1;
                    }
                    nSumBlock += nSumWord;
                }
                int chapterLength = chapter != null ? chapter.getWordCount() : 0;
                totalChapterLength += chapterLength;
                totalWordCount += nSumBlock;
                chapterLengths.add(chapterLength);
                chapterWordCounts.add(nSumBlock);
                chapterlength.append(chapterLength);
                // Commas go only between entries, which gives the format the stored branch splits
                // on.
                if(i != chapterNum - 1) {
                    chapterlength.append(",");
                }
                chapterword.append(nSumBlock);
                if(i != chapterNum - 1) {
                    chapterword.append(",");
                }
            }

            // The row is saved only when there was at least one chapter and every chapter loaded,
            // so a partial measurement is recomputed the next time instead of being reused.
            if(chapterlength.length() > 0 && !loadFailed) {
                BookBlock block = new BookBlock();
                block.bookId = bookId;
                block.blocks = chapterlength.toString() + "#" + chapterword.toString();
                ManagerBook.insertBlock(context, PRISService.getInstance().getAccountId(), block);
            }
        }
        NTLog.debug("NewUmdAndDocAndHtmlProtocolHelp", "NewUmdAndDocAndHtmlProtocolHelp loadSpineWordNum finish");
    }

    /**
     * get chapter for loaded nav point
     * 
     * @param navPoint nav point
     * @return chapter, null if failed
     */
    private PrisTextChapter loadChapter(NavPoint navPoint) {
        // check cache
        PrisTextChapter chapter = chapterCache.get(navPoint.id);

        // On a miss the chapter is loaded from the parser and given the nav point's id as title
        // and its index. Titles later read by the locate methods are therefore NavPoint.id values,
        // and the build methods pass these to findSpinePoint when an index is negative. Failed
        // loads are not cached and are tried again on the next call.
        if (chapter == null) {
            chapter = parser.loadChapter(navPoint, null, null);
            if (chapter != null) {
                chapter.setTitle(navPoint.id);
                chapter.setIndex(navPoint.index);
                // cache it
                chapterCache.put(navPoint.id, chapter);
            }
        }

        return chapter;
    }

    /**
     * The css MIME type picks the format, but only when the content type is LOCAL_BOOK. Any other
     * pair returns null, including LOCAL_BOOK with an unlisted css type.
     */
    public IParser createParser(MimeType mimeTypeContent, MimeType mimeTypeCss, String encoding)
    {
        if (mimeTypeContent.equals(MimeType.LOCAL_BOOK))
        {
            if (mimeTypeCss.equals(MimeType.UMD))
            {
                return new UmdParser();
            }
            else if (mimeTypeCss.equals(MimeType.DOC))
            {
            	return new DocParser();
            }
            else if (mimeTypeCss.equals(MimeType.HTML) ||
            		 mimeTypeCss.equals(MimeType.HTM)	)
            {
            	return new HtmlParser();
            }
            else if (mimeTypeCss.equals(MimeType.XHTML))
            {
            	return new XhtmlParser();
            }
        }
        return null;
    }

    /**
     * Turns a synced tag, whose startPos and endPos are absolute offsets over chapterLengths, into
     * chapter, paragraph and word positions. Returns null if either offset cannot be located. Both
     * createTime and modificationTime are read from desc, which buildProtocolTag fills from
     * modificationTime.
     */
    @Override
    public BookTag parseTag(ProtocolBookTag protocolBookTag)
    {
        BookTag bookTag = new BookTag();
        bookTag.bookId = protocolBookTag.bookId;
        bookTag.selectText = protocolBookTag.selected;
        bookTag.markText = protocolBookTag.remark;
        bookTag.createTime = BookUtil.parseLongOrZero(protocolBookTag.desc);
        bookTag.modificationTime = BookUtil.parseLongOrZero(protocolBookTag.desc);
        bookTag.updateTime = protocolBookTag.updateTime;
        bookTag.action = protocolBookTag.action;
        bookTag.type = protocolBookTag.color;
        bookTag.serviceId = protocolBookTag.serviceId;

        if(!locateByBlockOffset(protocolBookTag.startPos)) {
            return null;
        }
        // Begin fields are copied now because the second locate call below overwrites the shared
        // position fields.
        bookTag.beginChapterId = chapterTitle;
        bookTag.beginChapterIndex = chapterIndex;
        bookTag.beginParagraph = this.paragraphIndex;
        bookTag.beginWord = this.paragraphOffset;
        // ratio is the offset's fraction within its chapter divided by the chapter count. Example:
        // chapterLengths [100, 50] and startPos 120 locate to chapter 1, so nTemp = 120 - 100 = 20
        // and ratio = (21 / 50) / 2 = 0.21.
        int nTemp = protocolBookTag.startPos;
        for(int i = 0;i < bookTag.beginChapterIndex;i ++) {
            nTemp -= chapterLengths.get(i);
        }
        bookTag.ratio = (((float)(nTemp + 1)) / chapterLengths.get(bookTag.beginChapterIndex)) / parser.getNavPointCount();

        if(!locateByBlockOffset(protocolBookTag.endPos)) {
            return null;
        }
        bookTag.endChapterId = chapterTitle;
        bookTag.endChapterIndex = chapterIndex;
        bookTag.endParagraph = this.paragraphIndex;
        bookTag.endWord = this.paragraphOffset;

        return bookTag;
    }

    /**
     * Inverse of parseTag: adds the chapterLengths of earlier chapters, the word counts of earlier
     * paragraphs and the word index. Example: chapterLengths [100, 50], begin chapter 1, paragraph
     * 1 after a 15-word paragraph 0, and word 5 give startPos 100 + 15 + 5 = 120 and percent 121 /
     * 150.
     */
    @Override
    public ProtocolBookTag buildProtocolTag(BookTag bookTag) {
        ProtocolBookTag protocolBookTag = new ProtocolBookTag();
        protocolBookTag.serviceId = bookTag.serviceId;
        protocolBookTag.selected = bookTag.selectText;
        protocolBookTag.bookId = bookTag.bookId;
        protocolBookTag.remark = bookTag.markText;
        protocolBookTag.updateTime = bookTag.updateTime;
        protocolBookTag.action = bookTag.action;
        protocolBookTag.color = bookTag.type;
        protocolBookTag.platform = 0;
        protocolBookTag.desc = String.valueOf(bookTag.modificationTime);

        NavPoint navPoint = null;
        // A non-negative index selects the nav point directly; a negative index falls back to
        // lookup by chapter id.
        if (bookTag.beginChapterIndex >= 0) {
            navPoint = parser.getNavPoint(bookTag.beginChapterIndex);
        } else {
            navPoint = parser.findSpinePoint(bookTag.beginChapterId);
        }
        PrisTextChapter chapter = loadChapter(navPoint);
        int pos = 0;

        // The target chapter is found by reference comparison with each nav point, and every
        // chapter before it adds its full length.
        for (int i = 0; i < parser.getNavPointCount(); i++)
        {
            if (parser.getNavPoint(i) == navPoint)
            {
                break;
            }
            else
            {
                pos += chapterLengths.get(i);
            }
        }
        for (int i = 0; i < bookTag.beginParagraph; i++)
        {

            pos += chapter.getParagraphWordCount(i);
        }

        pos += bookTag.beginWord;
        protocolBookTag.startPos = pos;

        // The +1 counts the starting unit itself, so offset 0 gives 1 / totalChapterLength and not
        // 0. Only startPos feeds percent.
        protocolBookTag.percent = ((float)(protocolBookTag.startPos + 1)) / totalChapterLength;
        
        // The end position is computed the same way, from the end chapter, paragraph and word.
        if (bookTag.endChapterIndex >= 0) {
            navPoint = parser.getNavPoint(bookTag.endChapterIndex);
        } else {
            navPoint = parser.findSpinePoint(bookTag.endChapterId);
        }
        chapter = loadChapter(navPoint);
        pos = 0;
        for (int i = 0; i < parser.getNavPointCount(); i++)
        {
            if (parser.getNavPoint(i) == navPoint)
            {
                break;
            }
            else
            {
                pos += chapterLengths.get(i);
            }
        }
        for (int i = 0; i < bookTag.endParagraph; i++)
        {
            pos += chapter.getParagraphWordCount(i);
        }

        pos += bookTag.endWord;
        protocolBookTag.endPos = pos;

        return protocolBookTag;
    }
    
    /**
     * Turns a synced bookmark, positioned by its fraction of totalWordCount, into chapter,
     * paragraph and word, and returns null when the fraction cannot be located. action, updateTime
     * and serviceId go into note, extra and remark, which is the mapping buildProtocolMark
     * reverses.
     */
    @Override
    public BookMark parseMark(ProtocolBookMark protocolBookMark) {
        BookMark bookMark = new BookMark();
        bookMark.bookId = protocolBookMark.bookId;
        bookMark.note = protocolBookMark.action;
        bookMark.extra = protocolBookMark.updateTime;
        bookMark.remark = protocolBookMark.serviceId;
        bookMark.markText = "";
        bookMark.createTime = BookUtil.parseLongOrZero(protocolBookMark.desc);
        bookMark.modificationTime = BookUtil.parseLongOrZero(protocolBookMark.desc);
        // Rounds to the nearest unit, then subtracts one to undo the +1 added by
        // buildProtocolMark. Example: totalWordCount 200 and percent 0.675 give (int)(135 + 0.5) =
        // 135, so the offset is 134.
        int nWordCount = (int)(totalWordCount * protocolBookMark.percent + 0.5f);
        if(nWordCount > 0) {
            nWordCount --;
        }
        if(!locateByWordOffset(nWordCount)) {
            return null;
        }
        bookMark.chapterId = chapterTitle;
        bookMark.chapterIndex = chapterIndex;
        bookMark.paragraph = this.paragraphIndex;
        bookMark.word = this.paragraphOffset;
        // The same within-chapter fraction divided by chapter count as in parseTag, but taken over
        // chapterWordCounts.
        int nTemp = nWordCount;
        for(int i = 0;i < bookMark.chapterIndex;i ++) {
            nTemp -= chapterWordCounts.get(i);
        }
        bookMark.percent = (((float)(nTemp + 1)) / chapterWordCounts.get(bookMark.chapterIndex)) / parser.getNavPointCount();
        // markText previews up to 15 units of the paragraph's plain text, starting at the
        // bookmarked word. It stays empty if the chapter or paragraph cannot be loaded, or if the
        // word is at or past the paragraph's unit count.
        NavPoint navPoint = parser.getNavPoint(chapterIndex);
        if(navPoint != null) {
            PrisTextChapter chapter = loadChapter(navPoint);
            if(chapter != null) {
                PrisTextParagraph paragraph = chapter.getParagraph(this.paragraphIndex);
                if(paragraph != null) {
                    int nSumWord = paragraph.getUnitCount();
                    if(nSumWord > bookMark.word) {
                        // If word + 14 < nSumWord, a full 15 units fit; otherwise the preview
                        // stops at the paragraph's unit count.
                        if(bookMark.word + 15 -1 < nSumWord) {
                            bookMark.markText = paragraph.getPlainText().substring(bookMark.word, bookMark.word + 15);
                        }
                        else {
                            bookMark.markText = paragraph.getPlainText().substring(bookMark.word, nSumWord);
                        }
                    }
                }
            }
        }

        return bookMark;
    }

    /**
     * Converts a bookmark to a fraction of totalWordCount, counting units as loadSpineWordNum did.
     * Example: chapterWordCounts [120, 80], chapter 1, earlier paragraphs of 10 and 0 units, and
     * word 3 give nTemp = 120 + 10 + 1 + 3 + 1 = 135, so percent = 135 / 200 = 0.675. parseMark
     * maps this back to offset 134.
     */
    @Override
    public ProtocolBookMark buildProtocolMark(BookMark bookMark) {
        ProtocolBookMark protocolBookMark = new ProtocolBookMark();
        protocolBookMark.action = bookMark.note;
        protocolBookMark.bookId = bookMark.bookId;
        protocolBookMark.desc = String.valueOf(bookMark.modificationTime);
        protocolBookMark.platform = 0;
        protocolBookMark.serviceId = bookMark.remark;
        protocolBookMark.updateTime = bookMark.extra;
        int nTemp = 0;
        NavPoint navPoint = null;
        if (bookMark.chapterIndex >= 0) {
            navPoint = parser.getNavPoint(bookMark.chapterIndex);
        } else {
            navPoint = parser.findSpinePoint(bookMark.chapterId);
        }
        PrisTextChapter chapter = loadChapter(navPoint);
        for (int i = 0; i < parser.getNavPointCount(); i++)
        {
            if (parser.getNavPoint(i) == navPoint)
            {
                break;
            }
            else
            {
                nTemp += chapterWordCounts.get(i);
            }
        }
        for (int i = 0; i < bookMark.paragraph; i++)
        {
            int nSumWord = chapter.getParagraphWordCount(i);
            // Empty paragraphs count as one, as in chapterWordCounts, so the offset agrees with
            // locateByWordOffset.
            if(nSumWord == 0) {
                nSumWord = 1;
            }
            nTemp += nSumWord;
        }

        // The +1 makes the fraction 1-based; parseMark and parseState subtract it again.
        nTemp += bookMark.word + 1;
        protocolBookMark.percent = ((float)nTemp) / totalWordCount;

        return protocolBookMark;
    }

    /**
     * Converts the reading position the same way parseMark does and returns null when it cannot be
     * located. readPercent keeps the synced whole-book fraction, while readPercentage is the
     * within-chapter fraction divided by the chapter count.
     */
    @Override
    public BookState parseState(ProtocolBookState protocolBookState) {
        BookState bookState = new BookState();
        bookState.bookId = protocolBookState.bookId;

        int nWordCount = (int)(totalWordCount * protocolBookState.percent + 0.5f);
        if(nWordCount > 0) {
            nWordCount --;
        }
        if(!locateByWordOffset(nWordCount)) {
            return null;
        }
        bookState.chapterId = chapterTitle;
        bookState.chapterIndex = chapterIndex;
        bookState.paragraph = this.paragraphIndex;
        bookState.word = this.paragraphOffset;

        int nTemp = nWordCount;
        for(int i = 0;i < bookState.chapterIndex;i ++) {
            nTemp -= chapterWordCounts.get(i);
        }

        bookState.readPercentage = ((float)(nTemp + 1)) / chapterWordCounts.get(bookState.chapterIndex);
        bookState.readPercentage = bookState.readPercentage / parser.getNavPointCount();
        bookState.readPercent = protocolBookState.percent;
        bookState.readTime = protocolBookState.updateTime;
        return bookState;
    }

    /**
     * Counts units the same way as buildProtocolMark. updateTime is stamped with the current time
     * instead of being copied from the state, and totalPercent carries readPercent unchanged.
     */
    @Override
    public ProtocolBookState buildProtocolState(BookState bookState) {
        ProtocolBookState protocolBookState = new ProtocolBookState();
        protocolBookState.bookId = bookState.bookId;
        protocolBookState.updateTime = System.currentTimeMillis();
        protocolBookState.totalPercent = bookState.readPercent;
        int nTemp = 0;
        NavPoint navPoint = null;
        if (bookState.chapterIndex >= 0) {
            navPoint = parser.getNavPoint(bookState.chapterIndex);
        } else {
            navPoint = parser.findSpinePoint(bookState.chapterId);
        }
        PrisTextChapter chapter = loadChapter(navPoint);
        for (int i = 0; i < parser.getNavPointCount(); i++)
        {
            if (parser.getNavPoint(i) == navPoint)
            {
                break;
            }
            nTemp += chapterWordCounts.get(i);
        }
        for (int i = 0; i < bookState.paragraph; i++)
        {
            int nSumWord = chapter.getParagraphWordCount(i);
            if(nSumWord == 0) {
                nSumWord = 1;
            }
            nTemp += nSumWord;
        }

        nTemp += bookState.word + 1;
        protocolBookState.percent = ((float)nTemp) / totalWordCount;

        return protocolBookState;
    }

    //获得block和word offset
    private boolean locateByBlockOffset(int offset) {
        // Finds the chapter, paragraph and unit for an absolute offset over chapterLengths. An
        // offset exactly at a chapter or paragraph end moves to the start of the next non-empty
        // one. Example: lengths [100, 50], with paragraphs of 15 and 10 units in chapter 1. Offset
        // 120 gives chapter 1, nTemp 20, paragraph 1, offset 5. Offset 100 gives chapter 1, its
        // first non-empty paragraph, offset 0. Returns false past the last chapter.
        int nSize = chapterLengths.size();
        int nCount = 0;
        for(int i = 0; i < nSize; i++) {
            int chapterLength = chapterLengths.get(i);
            if(nCount + chapterLength == offset) {
                // offset is a chapter end: move on to the next non-empty chapter
                int nextLength = 0;
                while(nextLength == 0) {
                    i++;
                    if(i >= nSize) {
                        break;
                    }
                    nextLength = chapterLengths.get(i);
                }

                // nextLength is still zero when every later chapter is empty or no chapter
                // remains.
                if(nextLength <= 0) {
                    return false;
                }
                chapterIndex = i;

                NavPoint navPoint = parser.getNavPoint(chapterIndex);
                if(navPoint == null) {
                    return false;
                }
                PrisTextChapter chapter = loadChapter(navPoint);

                if(chapter == null) {
                    return false;
                }
                this.chapterTitle = chapter.getTitle();
                int paragraphNum = chapter.getParagraphCount();

                // Empty paragraphs are skipped, and a chapter with no non-empty paragraph fails.
                int nParagraph = -1;
                int nParaWord = 0;
                while(nParaWord == 0 && ++nParagraph < paragraphNum) {
                    nParaWord = chapter.getParagraph(nParagraph).getUnitCount();
                }

                if(nParaWord > 0) {
                    paragraphIndex = nParagraph;
                    this.paragraphOffset = 0;
                    return true;
                }
                return false;
            }
            else if(nCount + chapterLength > offset) {
                chapterIndex = i;

                NavPoint navPoint = parser.getNavPoint(chapterIndex);
                if(navPoint == null) {
                    return false;
                }
                PrisTextChapter chapter = loadChapter(navPoint);

                if(chapter == null) {
                    return false;
                }
                this.chapterTitle = chapter.getTitle();

                // The offset becomes relative to the chapter start, and paragraphs are then
                // measured with getUnitCount rather than the chapter's word count.
                int nTemp = offset - nCount;
                int nTempSum = 0;
                int paragraphNum = chapter.getParagraphCount();
                for(int j = 0; j < paragraphNum;j ++)
                {
                    PrisTextParagraph paragraph = chapter.getParagraph(j);

                    if(paragraph.getUnitCount() + nTempSum == nTemp) {
                        // offset is a paragraph end: move on to the next non-empty paragraph
                        int nParaWord = 0;
                        while(nParaWord == 0 && ++j < paragraphNum) {
                            nParaWord = chapter.getParagraph(j).getUnitCount();
                        }

                        if(nParaWord > 0) {
                            paragraphIndex = j;
                            paragraphOffset = 0;
                            return true;
                        }
                        return false;
                    }
                    else if(paragraph.getUnitCount() + nTempSum > nTemp) {
                        paragraphIndex = j;
                        paragraphOffset = nTemp - nTempSum;
                        return true;
                    }
                    else if(paragraph.getUnitCount() + nTempSum < nTemp) {
                        nTempSum += paragraph.getUnitCount();
                    }
                }

                // Reached when the chapter's paragraph units add up to less than the relative
                // offset.
                return false;
            }
            if(nCount + chapterLength < offset) {
                nCount += chapterLength;
            }
        }

        return false;
    }

    //获得word offset等
    private boolean locateByWordOffset(int offset) {
        // The same walk as locateByBlockOffset, but over chapterWordCounts, with empty paragraphs
        // counted as one unit to match how those counts were built. When stepping past an end,
        // empty chapters and paragraphs also count as one, so the next one is taken even if empty.
        // An offset at the last chapter's end or beyond returns false.
        int nSize = chapterWordCounts.size();
        int nCount = 0;
        for(int i = 0; i < nSize; i++) {
            int chapterWord = chapterWordCounts.get(i);
            if(nCount + chapterWord == offset) {
                // offset is a chapter end: move on to the next chapter
                int nextWord = 0;
                while(nextWord == 0) {
                    i++;
                    if(i >= nSize) {
                        break;
                    }
                    nextWord = chapterWordCounts.get(i);
                    if(nextWord == 0) {
                        nextWord = 1;
                    }
                }

                if(nextWord <= 0) {
                    return false;
                }
                chapterIndex = i;

                NavPoint navPoint = parser.getNavPoint(chapterIndex);
                if(navPoint == null) {
                    return false;
                }
                PrisTextChapter chapter = loadChapter(navPoint);

                if(chapter == null) {
                    return false;
                }
                this.chapterTitle = chapter.getTitle();
                int paragraphNum = chapter.getParagraphCount();

                int nParagraph = -1;
                int nParaWord = 0;
                while(nParaWord == 0 && ++nParagraph < paragraphNum) {
                    nParaWord = chapter.getParagraph(nParagraph).getUnitCount();
                    if(nParaWord == 0) {
                        nParaWord = 1;
                    }
                }

                if(nParaWord > 0) {
                    paragraphIndex = nParagraph;
                    this.paragraphOffset = 0;
                    return true;
                }
                return false;
            }
            else if(nCount + chapterWord > offset) {
                chapterIndex = i;

                NavPoint navPoint = parser.getNavPoint(chapterIndex);
                if(navPoint == null) {
                    return false;
                }
                PrisTextChapter chapter = loadChapter(navPoint);

                if(chapter == null) {
                    return false;
                }
                this.chapterTitle = chapter.getTitle();

                int nTemp = offset - nCount;
                int nTempSum = 0;
                int paragraphNum = chapter.getParagraphCount();
                for(int j = 0; j < paragraphNum;j ++)
                {
                    PrisTextParagraph paragraph = chapter.getParagraph(j);
                    int nParaWord = paragraph.getUnitCount();
                    if(nParaWord == 0) {
                        nParaWord = 1;
                    }

                    if(nParaWord + nTempSum == nTemp) {
                        // offset is a paragraph end: move on to the next paragraph
                        int nNextWord = 0;
                        while(nNextWord == 0 && ++j < paragraphNum) {
                            nNextWord = chapter.getParagraph(j).getUnitCount();
                            if(nNextWord == 0) {
                                nNextWord = 1;
                            }
                        }

                        if(nNextWord > 0) {
                            paragraphIndex = j;
                            paragraphOffset = 0;
                            return true;
                        }
                        return false;
                    }
                    else if(nParaWord + nTempSum > nTemp) {
                        paragraphIndex = j;
                        paragraphOffset = nTemp - nTempSum;
                        return true;
                    }
                    else if(nParaWord + nTempSum < nTemp) {
                        nTempSum += nParaWord;
                    }
                }

                // Reached only if the chapter's paragraphs hold fewer units than its recorded word
                // count.
                return false;
            }
            if(nCount + chapterWord < offset) {
                nCount += chapterWord;
            }
        }

        return false;
    }

    /**
     * Releases the parser and drops the cache; afterwards open() returns false and the conversion
     * methods can no longer be used.
     */
    @Override
    public void close() {
        if (parser != null) {
            parser.release();
            parser = null;
        }

        chapterCache.clear();
        chapterCache = null;
    }

    /**
     * Reports whether createParser found a parser for the book's format; nothing is reopened.
     */
    @Override
    public boolean open() {
        return parser != null;
    }

	/**
	 * Copies a synced tag without a position lookup: startPos and endPos go straight into
	 * beginWord and endWord, percent goes into ratio, and endChapterId is set to empty.
	 */
	@Override
	public BookTag parseRawTag(ProtocolBookTag protocolBookTag) {
		 BookTag bookTag = new BookTag();
		 bookTag.bookId = protocolBookTag.bookId;
		 bookTag.selectText = protocolBookTag.selected;
		 bookTag.markText = protocolBookTag.remark;
		 bookTag.createTime = BookUtil.parseLongOrZero(protocolBookTag.desc);
		 bookTag.modificationTime = BookUtil.parseLongOrZero(protocolBookTag.desc);
		 bookTag.updateTime = protocolBookTag.updateTime;
		 bookTag.ratio = protocolBookTag.percent;
		 bookTag.action = protocolBookTag.action;
		 bookTag.type = protocolBookTag.color;
		 bookTag.serviceId = protocolBookTag.serviceId;
		 bookTag.beginChapterId = protocolBookTag.chapterId;
		 bookTag.beginWord = protocolBookTag.startPos;
		 bookTag.endWord = protocolBookTag.endPos;
		 bookTag.endChapterId = "";
		 
		 return bookTag;
	}

	/**
	 * Copies a bookmark without locating it. chapterIndex -1 makes buildProtocolMark resolve the
	 * chapter through findSpinePoint with chapterId.
	 */
	@Override
	public BookMark parseRawMark(ProtocolBookMark protocolBookMark) {
		BookMark bookMark = new BookMark();
		 bookMark.bookId = protocolBookMark.bookId;
		 bookMark.note = protocolBookMark.action;
		 bookMark.percent = protocolBookMark.percent;
		 bookMark.extra = protocolBookMark.updateTime;
		 bookMark.remark = protocolBookMark.serviceId;
		 bookMark.markText = "";
		 bookMark.chapterId = protocolBookMark.chapterId;
		 bookMark.chapterIndex = -1;
		 bookMark.createTime = BookUtil.parseLongOrZero(protocolBookMark.desc);
		 bookMark.modificationTime = BookUtil.parseLongOrZero(protocolBookMark.desc);
		 
		 return bookMark;
	}

	/**
	 * Reverses parseRawTag, copying the word fields back into startPos and endPos; the end chapter
	 * id is not read.
	 */
	@Override
	public ProtocolBookTag buildRawProtocolTag(BookTag bookTag) {
		 ProtocolBookTag protocolBookTag = new ProtocolBookTag();
		 protocolBookTag.bookId = bookTag.bookId;
		 protocolBookTag.selected = bookTag.selectText;
		 protocolBookTag.remark = bookTag.markText;
		 protocolBookTag.updateTime = bookTag.updateTime;
		 protocolBookTag.percent = bookTag.ratio;
		 protocolBookTag.action = bookTag.action;
		 protocolBookTag.color = bookTag.type;
		 protocolBookTag.serviceId = bookTag.serviceId;
		 
		 protocolBookTag.chapterId = bookTag.beginChapterId;
		 protocolBookTag.startPos = bookTag.beginWord;
		 protocolBookTag.endPos = bookTag.endWord;
		 protocolBookTag.desc = String.valueOf(bookTag.modificationTime);
		
		 return protocolBookTag;
	}

	/**
	 * Reverses parseRawMark with no position computation.
	 */
	@Override
	public ProtocolBookMark buildRawProtocolMark(BookMark bookMark) {
		ProtocolBookMark protocolBookMark = new ProtocolBookMark();
		protocolBookMark.bookId = bookMark.bookId;
		protocolBookMark.action = bookMark.note;
		protocolBookMark.percent = bookMark.percent;
		protocolBookMark.updateTime = bookMark.extra;
		protocolBookMark.serviceId = bookMark.remark;
		protocolBookMark.chapterId = bookMark.chapterId;
		protocolBookMark.desc = String.valueOf(bookMark.modificationTime);
		
		return protocolBookMark;
	}
}
