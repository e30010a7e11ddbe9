/*
 * Splits a plain-text file into byte-range chapters, and later turns one such range back into
 * paragraphs. Each subclass supplies how a line end is found in raw bytes and how bytes are
 * decoded. scanChapterPoints runs first and produces the points: each point's href carries the
 * chapter's start byte offset, and its length carries the byte count. loadChapter later reads
 * exactly that range, decodes it and hands the text to buildChapter. Both passes open the file at
 * filePath afresh, so no stream is held between calls.
 */
package com.netease.bookparser.parser;

import com.netease.bookparser.book.model.NavPoint;
import com.cydanex.commonreader.book.model.PrisTextChapter;
import com.cydanex.commonreader.book.model.PrisTextParagraph;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

abstract class TxtReader {

    /**
     * Splits on each single CR or LF, so a CRLF pair yields an empty string between the two, which
     * trimSpaces turns into null text.
     */
    private static Pattern lineSeparatorPattern = Pattern.compile("[\r\n]");

    /**
     * Minimum stride between chapter boundaries: each scan step skips this many bytes before
     * searching for a line end, so most chapters come out a little over 64 KiB.
     */
    final int chunkSize = 1024 * 64;
    String filePath;
    /**
     * Byte offset where scanning begins; bytes before it belong to no point.
     */
    int startOffset = 0;
    /**
     * Passed unchanged to every paragraph that buildChapter creates.
     */
    boolean flagParagraph;

    public TxtReader(String filePath, int startOffset) {
        this.filePath = filePath;
        this.startOffset = startOffset;
    }

    public void setFlagParagraph(boolean flagParagraph){
        this.flagParagraph = flagParagraph;
    }

    PrisTextChapter loadChapter(NavPoint point) {
        PrisTextChapter chapter = null;
        if (point == null) {
            return chapter;
        }

        // The href has the form "start" or "start#key". Start is a decimal byte offset, and key is
        // the paragraph number that buildChapter captions; without a key it defaults to 0, so
        // paragraph 0 gets the caption.
        String href = point.href;
        String[] countPara = href.split("#");
        if (countPara == null || countPara.length == 0) {
            return chapter;
        }

        long start = Long.parseLong(countPara[0]);
        int autoKey = 0;

        if (countPara.length > 1) {
            autoKey = Integer.parseInt(countPara[1]);
        }

        FileInputStream fs = null;
        try {
            fs = new FileInputStream(filePath);
            fs.skip(start);
            // The point's length is the chapter's byte count as recorded by scanChapterPoints.
            byte[] bytes = new byte[(int) point.length];
            fs.read(bytes);

            String content = decodeBytes(bytes);
            // Stays null when decoding yields null or when an I/O error is caught and logged.
            chapter = buildChapter(content, start, autoKey, point.index);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fs != null) {
                try {
                    fs.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return chapter;
    }

    List<NavPoint> scanChapterPoints() {
        List<NavPoint> chapterPoints = new ArrayList();

        FileInputStream fs = null;
        byte[] buf = new byte[1024];

        try {
            fs = new FileInputStream(filePath);
            long skiped = 0;
            // The offset is skipped only if the file holds at least that many bytes; otherwise
            // scanning starts at byte 0.
            if (fs.available() >= startOffset) {
                skiped = fs.skip(startOffset);
            }
            if (skiped > (long)startOffset) {
                return chapterPoints;
            }
            // chapterStart is where the open chapter begins, preOffset is the file position after
            // the last read, and bufLen tracks the absolute stream position.
            long chapterStart = 0 + skiped;
            long bufLen = 0;
            long preOffset = 0 + skiped;

            for (;;) {
                long remainingLen = fs.available();
                if (0L >= remainingLen) {
                    break;
                }

                long skip2 = 0, readLen = 0, scanPos = 0;

                // jump ahead by up to one chunk, then look for the next line end
                scanPos = (remainingLen > chunkSize) ? chunkSize : remainingLen;
                skip2 = fs.skip(scanPos);

                bufLen = preOffset + skip2;

                // If no line end turns up, further 1 KiB blocks are read until one does or the
                // file ends.
                for (;;) {
                    readLen = fs.read(buf);
                    // A short read, or -1 at end of file, means the end is reached, so everything
                    // from chapterStart onward becomes the final chapter.
                    if (readLen < buf.length) {
                        if(readLen != -1)
                            bufLen += readLen;

                        addNavPoint(chapterPoints, chapterStart, (int) (bufLen - chapterStart));
                        chapterStart = bufLen;
                        preOffset = bufLen;

                        break;
                    }

                    bufLen += readLen;
                    // Example: from preOffset 0 the skip reaches 65536 and a full read makes
                    // bufLen 66560. A line end at buffer index 10 then closes the chapter at 66560
                    // - 1024 + 10 = 65546, and the next step skips from 66560, not from 65546.
                    scanPos = findLineEnd(buf, readLen);

                    if (scanPos > -1L) {
                        addNavPoint(chapterPoints, chapterStart, (int) (bufLen - readLen + scanPos - chapterStart));
                        chapterStart = bufLen - readLen + scanPos;
                        preOffset = bufLen;
                        break;
                    }
                }
            }

            // Covers a line end found in the very last full block: available() then reports zero
            // and the outer loop stops, leaving the bytes from chapterStart to preOffset without a
            // point.
            if(chapterStart < preOffset) {
                addNavPoint(chapterPoints, chapterStart, (int) (preOffset - chapterStart));
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fs != null) {
                try {
                    fs.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return chapterPoints;
    }

    /**
     * Href and id both hold the start offset as decimal text, which loadChapter parses back.
     */
    private void addNavPoint(List<NavPoint> chapterPoints, long chapterStart, int contentLen) {
        NavPoint navPoint = new NavPoint(chapterPoints.size(), 0);
        navPoint.href = String.valueOf(chapterStart);
        navPoint.id = navPoint.href;
        navPoint.length = contentLen;

        chapterPoints.add(navPoint);
    }
    protected abstract long findLineEnd(byte[] buf, long readLen);

    protected abstract String decodeBytes(byte[] bytes);

    /**
     * Strips leading and trailing ASCII spaces and ideographic (full-width) spaces; returns null
     * for null, empty or all-space input rather than an empty string.
     */
    public String trimSpaces(String str){
        if (str != null) {
            int start, end;
            for (start = 0; start < str.length() && (str.charAt(start) == '　' || str.charAt(start) == ' '); start++) ;

            for (end = str.length() - 1; end > start && (str.charAt(end) == '　' || str.charAt(end) == ' '); end--) ;

            return start <= end ? str.substring(start, end + 1) : null;

        }

        return null;
    }

    /**
     * index is the paragraph to caption, level becomes the chapter's index, and the title is the
     * start offset. Pattern.split drops trailing empty strings, so blank lines at the very end add
     * no paragraphs. An OutOfMemoryError stops the loop, and the chapter is returned with the
     * paragraphs added so far.
     */
    private PrisTextChapter buildChapter(String content, long contentOffset, int index, int level) {
        PrisTextChapter chapter = null;
        if (content == null) {
            return chapter;
        }

        chapter = new PrisTextChapter();

        try {
            chapter.setIndex(level);
            chapter.setTitle(String.valueOf(contentOffset));

            String[] paragraphs = lineSeparatorPattern.split(content);
            int length = paragraphs != null ? paragraphs.length : 0;


            for (int i = 0; i < length; i += 1) {
                PrisTextParagraph paragraph = new PrisTextParagraph(trimSpaces(paragraphs[i]), flagParagraph);
                if (index == i) {
                    paragraph.setCaption(String.valueOf(index));
                }
                chapter.addParagraph(paragraph);
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }

        return chapter;
    }

}
