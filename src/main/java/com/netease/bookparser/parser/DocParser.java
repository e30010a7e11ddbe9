/*
 * Reads DOC files through the native BookModel and presents them as chapters of 30 paragraphs
 * each. loadBook must succeed before loadChapter, since it sets bookModel and the Book whose
 * navigation and spine points stand for the blocks; release clears both. loadChapter fills a
 * PrisTextChapter by creating an NETextParagraphCursor for each paragraph of a block. Image
 * paragraphs carry an "offsets|lengths" string, which loadBitmap and loadScaledBitmap pass to
 * readImageBytes to gather the image bytes from the source file.
 */
package com.netease.bookparser.parser;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.netease.bookparser.book.bookmodel.BookModel;
import com.netease.bookparser.book.bookmodel.BookReadingException;
import com.netease.bookparser.book.model.MimeType;
import com.netease.bookparser.book.model.NavPoint;
import com.netease.bookparser.book.natives.Book;
import com.netease.bookparser.book.natives.NEFile;
import com.netease.bookparser.book.natives.NETextModel;
import com.netease.bookparser.book.text.view.NETextParagraphCursor;
import com.netease.bookparser.book.ui.android.image.NEAndroidImageManager;
import com.netease.bookparser.log.NTLog;
import com.netease.bookparser.util.BookUtil;
import com.netease.bookparser.util.Util;
import com.cydanex.commonreader.book.model.PrisTextChapter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

public class DocParser extends ParserBase {
    BookModel bookModel;

    @Override
    public boolean canParse(MimeType type, MimeType ext, String path) {
        // Matches when either the detected type or the extension is DOC.
        if ((type.equals(MimeType.DOC) || ext.equals(MimeType.DOC))) {
            return true;
        }
        return false;
    }

    @Override
    protected boolean loadBook() {
        // A path and a book id are both required; without either, or without an existing file,
        // nothing is loaded.
        if (filePath == null || bookId == null) {
            return false;
        }
        NEFile file = NEFile.createFileByPath(filePath);
        if (!file.exists()) {
            return false;
        }
        // A read failure is logged, and the method returns false.
        try {
            Book book = new Book(file);
            bookModel = BookModel.createModel(book);
            this.book = new com.netease.bookparser.book.model.Book();
            int size = bookModel.getTextModel().getParagraphsNumber();
            int num = 0;
            // one navigation point per block of 30 paragraphs
            for (int i = 0; i < size; i = i + 30) {
                // With 65 paragraphs, i takes 0, 30 and 60, giving three points numbered 0 to 2,
                // each using its number as title and id.
                NavPoint point = new NavPoint(num, 0);
                point.title = String.valueOf(num);
                point.id = String.valueOf(num);
                this.book.addNavPoint(point);
                this.book.addSpinePoint(point);
                num = num + 1;
            }

        } catch (BookReadingException e) {
            NTLog.error("DocParser", "inibook exception: " + e.getMessage() + "; file:" + file.getPath());
            e.printStackTrace();
            return false;
        }
        // Image paragraphs built in loadChapter go through NEImageManager.getInstance(); when that
        // returns null, an NEAndroidImageManager is constructed here.
        if (NEAndroidImageManager.getInstance() == null) {
            new NEAndroidImageManager();
        }
        return true;
    }


    @Override
    public void release() {
        // Afterwards the getters return null, and loadChapter needs loadBook again because
        // bookModel is null.
        filePath = null;
        bookModel = null;
        book = null;
    }

    @Override
    public PrisTextChapter loadChapter(NavPoint point, String path, String chaptertitle) {
        if (point == null) {
            return null;
        }
        int startParagraph = 0, endParagraph = 0;
        // point.order is the block number: order 2 over 65 paragraphs covers paragraphs 60 to 64,
        // since the end is capped at the paragraph count.
        int index = point.order;
        PrisTextChapter chapter = new PrisTextChapter();
        chapter.setIndex(index);
        chapter.setTitle(String.valueOf(index));
        NETextModel textModel = bookModel.getTextModel();
        int size = textModel.getParagraphsNumber();
        startParagraph = index * 30;
        endParagraph = (index + 1) * 30 > size ? size : (index + 1) * 30;
        for (int i = startParagraph; i < endParagraph; i++) {
            // Each cursor adds to chapter while it is constructed, so it is not kept.
            new NETextParagraphCursor(this.bookModel.getTextModel(), chapter, i);
        }
        return chapter;
    }


    @Override
    public Bitmap loadScaledBitmap(String filePath, float maxWidth, float maxHeight, BitmapFactory.Options opt) {
        Bitmap bmp = null;
        // Up to three attempts: an OutOfMemoryError frees memory, waits 100 ms and tries again.
        // Any other exception, including an invalid range from readImageBytes, ends the loop and
        // returns null.
        for (int i = 0; i < 3; i++) {
            try {
                byte[] data = readImageBytes(filePath);
                // When the caller asked only for bounds, one bounds-only decode fills opt and its
                // result is returned.
                if (opt.inJustDecodeBounds) {
                    bmp = BitmapFactory.decodeByteArray(data, 0, data.length, opt);
                } else {
                    opt.inJustDecodeBounds = true;
                    BitmapFactory.decodeByteArray(data, 0, data.length, opt);
                    float imgWidth = opt.outWidth;
                    float imgHeight = opt.outHeight;
                    // The sample size comes from the shorter side: a 4000x3000 image with a
                    // 1000x1000 limit gets round(3000/1000) = 3. A 1100x300 image gets round(0.3)
                    // = 0, which is raised to 1 below.
                    if (imgHeight > maxHeight || imgWidth > maxWidth) {
                        if (imgWidth > imgHeight) {
                            opt.inSampleSize = Math.round(imgHeight / maxHeight);
                        } else {
                            opt.inSampleSize = Math.round(imgWidth / maxWidth);
                        }
                    }
                    if (opt.inSampleSize < 1) {
                        opt.inSampleSize = 1;
                    }
                    opt.inJustDecodeBounds = false;
                    bmp = BitmapFactory.decodeByteArray(data, 0, data.length, opt);
                }
                break;
            } catch (OutOfMemoryError e) {
                NTLog.error("DocParser", "loadBitmap load bitmap error = " + e.getMessage());
                if (bmp != null) {
                    bmp.recycle();
                    bmp = null;
                }
                // Cancels any decode on opt and clears its cancel flag so the next attempt can
                // decode.
                opt.requestCancelDecode();
                opt.mCancel = false;
                System.gc();
                try {
                    Thread.sleep(100);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }

            } catch (Exception e) {
                NTLog.error("DocParser", "loadBitmap load bitmap error = " + e.getMessage());
                if (bmp != null) {
                    bmp.recycle();
                    bmp = null;
                }
                break;

            }
        }
        return bmp;
    }

    // path has the form "offset1,offset2,...|length1,length2,..."
    private byte[] readImageBytes(String path) {
        String[] temps = path.split("\\|");
        if (temps.length < 2) {
            throw new IllegalArgumentException("invalid image path: " + path);
        }
        String[] index = temps[0].split("\\,");
        String[] size = temps[1].split("\\,");
        if (index.length < size.length) {
            throw new IllegalArgumentException("invalid image path: " + path);
        }
        long fileLength = new File(filePath).length();
        long total = 0;
        // All ranges are checked before any read: each must lie inside the file, and the summed
        // length must fit both the file and an int. Offsets beyond the number of lengths are
        // ignored. "100,500|20,30" gives 50 bytes: 20 read at offset 100, then 30 at offset 500.
        for (int i = 0, s = size.length; i < s; i++) {
            long start = Util.parseInt(index[i]);
            long length = Util.parseInt(size[i]);
            if (start < 0 || length < 0 || start + length > fileLength) {
                throw new IllegalArgumentException("invalid image range: " + path);
            }
            total = total + length;
            if (total > fileLength || total > Integer.MAX_VALUE) {
                throw new IllegalArgumentException("invalid image size: " + path);
            }
        }
        int count = (int) total;
        int sum = 0;
        byte[] mbyte = new byte[count];
        for (int i = 0, s = size.length; i < s; i++) {
            int start = Util.parseInt(index[i]);
            int size2 = Util.parseInt(size[i]);
            byte[] temp = readFileBytes(start, size2);
            if (temp == null || temp.length < size2) {
                throw new IllegalArgumentException("unable to read image data: " + path);
            }
            System.arraycopy(temp, 0, mbyte, sum, size2);
            sum = sum + size2;
        }
        return mbyte;
    }

    /**
     * Opens the file anew for each range, skips to offset and reads into a size-byte array,
     * closing the stream in every case. A failure to open or read returns null, which
     * readImageBytes turns into an exception.
     */
    private byte[] readFileBytes(int offset, int size) {
        FileInputStream fileInputStream = null;
        byte[] mbyte = new byte[size];
        try {
            fileInputStream = new FileInputStream(filePath);
            fileInputStream.skip(offset);
            fileInputStream.read(mbyte);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (fileInputStream != null) {
                    fileInputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return mbyte;
    }

    @Override
    public com.netease.bookparser.book.model.Book getBook() {
        return book == null ? null : book;
    }

    @Override
    public List<NavPoint> getNavPoints() {
        return book == null ? null : book.getNavPoints();
    }

    @Override
    public List<NavPoint> getSpinePoints() {
        return book == null ? null : book.getSpine();
    }

    @Override
    public Bitmap loadBitmap(String filePath) {
        // Same retry rules as loadScaledBitmap, but decodes at full size without options.
        Bitmap bmp = null;
        for (int i = 0; i < 3; i++) {
            try {
                byte[] data = readImageBytes(filePath);
                bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
                break;
            } catch (OutOfMemoryError e) {
                NTLog.error("DocParser", "get original bitmap error = " + e.getMessage());
                if (bmp != null) {
                    bmp.recycle();
                    bmp = null;
                }
                System.gc();
                try {
                    Thread.sleep(100);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }

            } catch (Exception e) {
                NTLog.error("DocParser", "get original bitmap error = " + e.getMessage());
                if (bmp != null) {
                    bmp.recycle();
                    bmp = null;
                }
                break;

            }
        }
        return bmp;

    }


    @Override
    public String convertPath(String displayText, String key) {
        // The cache key depends only on displayText.
        return BookUtil.fileCacheKey(displayText);
    }
}
