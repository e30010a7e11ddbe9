/*
 * Parses a standalone HTML or XHTML file as a one-chapter book. ParserBase.open records the path
 * and calls loadBook, which builds a Book whose single navigation point is also its single spine
 * point and refers to the file itself. loadBook then guesses the text encoding from the file's
 * first kilobyte. Chapters are read by handing that point's href to HtmlReader. Images are decoded
 * from NEFile streams, with up to three attempts when memory runs out.
 */
package com.netease.bookparser.parser;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.netease.bookparser.book.formats.html.HtmlReader;
import com.netease.bookparser.book.model.Book;
import com.netease.bookparser.book.model.MimeType;
import com.netease.bookparser.book.model.NavPoint;
import com.netease.bookparser.book.natives.NEFile;
import com.netease.bookparser.log.NTLog;
import com.netease.bookparser.util.BookUtil;
import com.cydanex.commonreader.book.model.PrisTextChapter;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class HtmlParser extends ParserBase {

    @Override
    public boolean canParse(MimeType format, MimeType subformat, String ext) {
        // Accepts a TEXT format whose subformat is HTML or XHTML, or an HTML or XHTML format
        // directly; format must be non-null, and subformat is examined only when format is TEXT.
        if (format.equals(MimeType.TEXT)
                && (subformat.equals(MimeType.HTML) || subformat
                        .equals(MimeType.XHTML)))
            return true;
        if (format.equals(MimeType.HTML) || format.equals(MimeType.XHTML))
            return true;
        return false;
    }

    @Override
    public void release() {
        // getSpinePoints and getNavPoints dereference book, so they must not be called after this
        // until open runs loadBook again.
        this.filePath = null;
        book = null;
    }

    @Override
    public PrisTextChapter loadChapter(NavPoint point, String fileUrl, String encoding) {
        PrisTextChapter result = null;
        if (point != null) {
            try {
                // The href set in loadBook is the file path, so the reader gets the whole file as
                // one chapter; any exception is printed and null is returned.
                HtmlReader reader = new HtmlReader(book, point.href);
                result = reader.readChapter();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    @Override
    public Bitmap loadScaledBitmap(String accessPath, float idealWidth, float idealHeight, BitmapFactory.Options options){
        InputStream in = null;
        int count = 0;
        Bitmap result = null;
        // retry when decoding runs out of memory
        while (count < 3){
            count++;
            try {
                NEFile file = NEFile.createFileByPath(accessPath);
                // A bounds-only request just fills options.outWidth and outHeight, and result
                // stays null.
                if (options.inJustDecodeBounds) {
                    in = file.getInputStream();
                    BitmapFactory.decodeStream(in, null, options);
                } else {
                    // A bounds-only pass measures the image without allocating pixels, then the
                    // real decode uses a sample size derived from it; each pass needs a fresh
                    // stream, so the first one is closed here.
                    options.inJustDecodeBounds = true;
                    in = file.getInputStream();
                    BitmapFactory.decodeStream(in, null, options);
                    try {
                        in.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The larger shrink factor wins so both limits are roughly met: 1200x800 with
                    // ideal 300x400 gives max(4.0, 2.0), so inSampleSize is 4; ratios under 0.5
                    // round to 0 and are clamped to 1, meaning no downsampling.
                    final float Ratio = Math.max((float)options.outWidth/idealWidth,(float)options.outHeight/idealHeight);
                    options.inSampleSize = Math.round(Ratio);
                    if (options.inSampleSize < 1){
                        options.inSampleSize = 1;
                    }
                    options.inJustDecodeBounds = false;
                    in = file.getInputStream();
                    result = BitmapFactory.decodeStream(in, null, options);
                }
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            } catch (Exception e) {
                // Non-memory failures are not retried; the loop ends and null is returned.
                NTLog.error("HtmlParser", "loadBitmap load bitmap error = " + e.getMessage());
                if (result != null) {
                    result.recycle();
                    result = null;
                }
                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception e0) {
                    }
                }
                break;
            } catch (OutOfMemoryError e) {
                // The partial bitmap is recycled, the in-flight decode is asked to cancel,
                // collection is requested and the thread pauses 100 ms before the next of at most
                // three attempts; mCancel is reset so the retry is not cancelled too.
                NTLog.error("HtmlParser", "loadBitmap load bitmap oom error = " + e.getMessage());
                if (result != null) {
                    result.recycle();
                    result = null;
                }
                options.requestCancelDecode();
                System.gc();
                try {
                    Thread.sleep(100);
                } catch (Exception e0) {
                    e0.printStackTrace();
                }
                options.mCancel = false;
                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception e0) {
                    }
                }
            } catch (Error e) {
                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception e0) {
                    }
                }
                throw e;
            }
        }
        return result;
    }

    @Override
    public Book getBook() {
        return book;
    }

    @Override
    public List<NavPoint> getSpinePoints() {
        return book.getSpine();
    }

    @Override
    public List<NavPoint> getNavPoints() {
        return book.getNavPoints();
    }

    @Override
    protected boolean loadBook() {
        // Each load replaces the book; the same NavPoint object is both table-of-contents entry
        // and spine entry, so index 0 of either list is the whole file.
        book = new Book();

        NavPoint point = new NavPoint(0, 0);
        point.id = bookId;
        point.href = filePath;
        book.addNavPoint(point);
        book.addSpinePoint(point);

        // Runs after the book exists because detectEncoding writes into it; loading still reports
        // success when the file cannot be read, and then no encoding is set.
        detectEncoding();

        return true;
    }

    // Picks the encoding from a byte order mark, a UTF-8 check, or falls back to GBK
    private void detectEncoding() {

        FileInputStream bis = null;
        try {
            bis = new FileInputStream(filePath);

            byte[] buffer = new byte[1024];
            // Only this first read is examined; an empty file makes read return -1, which fails
            // every mark check and reaches isUtf8 with a negative count.
            final int readBytes = bis.read(buffer);
            if (readBytes >= 2 && buffer[0] == (byte) 0xFE
                    && buffer[1] == (byte) 0xFF)
                this.book.setEncoding("utf-16be");
            else if (readBytes >= 2 && buffer[0] == (byte) 0xFF
                    && buffer[1] == (byte) 0xFE)
                this.book.setEncoding("utf-16le");
            else if (readBytes >= 3 && buffer[0] == (byte) 0xEF
                    && buffer[1] == (byte) 0xBB && buffer[2] == (byte) 0xBF)
                this.book.setEncoding("utf-8");
            else if (isUtf8(buffer, readBytes))
                this.book.setEncoding("utf-8");
            else
                this.book.setEncoding("gbk");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private int toUnsigned(byte x) {
        // Masks off sign extension so bytes 0x80 to 0xFF compare as 128 to 255 rather than as
        // negative values.
        return ((int) x) & 0xFF;
    }

    private boolean isUtf8(byte[] buffer, int bytes) {
        // A sequence may start only at positions up to bytes - 3, which keeps its second and third
        // bytes inside the read data; for 1024 bytes eof is 1021.
        final int eof = bytes - 3;
        int i = 0;
        int asciiBytes = 0;
        // Each lead byte must be followed by 10xxxxxx continuation bytes: 110xxxxx needs one,
        // 1110xxxx two and 11110xxx three, the last checked only when it lies inside the data; any
        // other lead byte returns false.
        while (i <= eof) {
            if (toUnsigned(buffer[i]) < 128) {
                i++;
                asciiBytes++;
            } else if ((buffer[i] & 0xE0) == 0xC0 && (buffer[i + 1] & 0xC0) == 0x80) {
                i += 2;
            } else if ((buffer[i] & 0xF0) == 0xE0 && (buffer[i + 1] & 0xC0) == 0x80
                    && (buffer[i + 2] & 0xC0) == 0x80) {
                i += 3;
            } else if ((buffer[i] & 0xF8) == 0xF0 && (buffer[i + 1] & 0xC0) == 0x80
                    && (buffer[i + 2] & 0xC0) == 0x80
                    && (i + 3 >= bytes || (buffer[i + 3] & 0xC0) == 0x80)) {
                i += 4;
            } else
                return false;
        }
        // With 10 ASCII bytes eof is 7, the loop counts 8 and returns true; false comes here only
        // when the ASCII count equals eof, and with -1 bytes read eof is -4, the loop never runs
        // and the result is true.
        return asciiBytes != eof;
    }

    @Override
    public Bitmap loadBitmap(String url) {
        InputStream in = null;
        Bitmap result = null;
        int count = 0;
        while (count < 3){
            count++;
            try {
                NEFile file = NEFile.createFileByPath(url);
                in = file.getInputStream();
                result = BitmapFactory.decodeStream(in, null, null);
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return result;
            } catch (OutOfMemoryError e) {
                // Out-of-memory is retried after recycling, a collection request and a 100 ms
                // pause; if all three attempts fail, the loop ends and null is returned.
                NTLog.error("HtmlParser", "get original bitmap error = "
                        + e.getMessage());
                if (result != null) {
                    result.recycle();
                    result = null;
                }
                System.gc();
                try {
                    Thread.sleep(100);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception e1) {
                    }
                }
            } catch (Exception e) {
                NTLog.error("HtmlParser", "get original bitmap error = "
                        + e.getMessage());
                if (result != null) {
                    result.recycle();
                    result = null;
                }
                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception e1) {
                    }
                }
                return result;
            } catch (Error e) {
                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception e1) {
                    }
                }
                throw e;
            }
        }
        return result;
    }

    @Override
    public String convertPath(String path, String relativeFile) {
        // Ignores the relative file; the cache key becomes bookId in ParserBase.open and the
        // single point's id in loadBook.
        return BookUtil.fileCacheKey(path);
    }
}
