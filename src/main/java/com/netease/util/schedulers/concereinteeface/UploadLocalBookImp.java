/*
 * Imports a local book file: it derives an md5 key and a name from the path, parses the file for
 * metadata and a cover, and builds a Subscribe with a JSON detail string. It also caches the cover
 * as a PNG and logs the import. SchedulersUtil.executeCallBackWork calls getResult on the io
 * scheduler, then calls onUploadSuccess or onUploadError on the main thread. Those forward to the
 * LocalBookInterface given to setLocalBook, so it must be set before the work runs for the outcome
 * to reach anyone.
 */
package com.netease.util.schedulers.concereinteeface;

import android.graphics.Bitmap;

import com.netease.Log.NTLog;
import com.netease.bookparser.IParser;
import com.netease.bookparser.book.model.Book;
import com.netease.bookparser.book.model.MimeType;
import com.netease.http.cache.CacheManagerEx;
import com.netease.httpd.PrisHTTPD;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.book.manager.BookUtil;
import com.netease.pris.book.manager.PDFCore;
import com.netease.pris.bookparser.ManagerBookParser;
import com.netease.pris.statistic.PrisStatistic;
import com.netease.util.localbook.LocalBookInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadLocalBookImp implements UploadLocalBookInterface {
    private String bookPath;
    /**
     * Only chooses the source label, "wifi" or "sdcard", sent with the statistics event.
     */
    private boolean fromWifi;
    private PrisHTTPD.UploadFile uploadFile;
    private LocalBookInterface localBook;

    public PrisHTTPD.UploadFile getUploadFile() {
        return uploadFile;
    }

    public void setUploadFile(PrisHTTPD.UploadFile uploadFile) {
        this.uploadFile = uploadFile;
    }

    public void setLocalBook(LocalBookInterface localBook) {
        this.localBook = localBook;
    }

    @Override
    public void onUploadError(int code, String message) {
        // Forwarded only when a LocalBookInterface is set; otherwise the outcome is dropped.
        if (localBook != null) {
            localBook.onUploadError(code, message);
        }
    }

    @Override
    public void onUploadSuccess(String message, Subscribe subscribe) {
        if (localBook != null) {
            localBook.onUploadSuccess(message, subscribe);
        }

    }

    public UploadLocalBookImp(String path, boolean fromWifi) {
        this.bookPath = path;
        this.fromWifi = fromWifi;
    }

    /**
     * Returns a failed model only when a parser exists but yields no Book, or when the import
     * throws. The message is then "md5,path". Otherwise it returns success with md5 as the message.
     */
    @Override
    public Object getResult() {
        try {
            return importBook();
        } catch (Exception e) {
            e.printStackTrace();
            return new UploadResultModel(BookUtil.buildFileKey(bookPath) + "," + bookPath, null, false);
        }
    }

    /**
     * Steps run in a fixed order: name parts, parser lookup, optional PDF cover, metadata JSON,
     * cover cache, statistics. A format with no parser still succeeds, with a Subscribe holding
     * only md5, path, mime type and name.
     */
    private Object importBook() {
        String md5 = BookUtil.buildFileKey(bookPath);
        String name = null;
        String pubName = null;
        String ext = null;
        Book book = null;
        int lastPoint = 0;
        // Splits the last path segment at its last dot: "/sdcard/a.b.txt" gives pubName "a.b.txt",
        // name "a.b" and ext "txt". A trailing dot or no dot leaves ext null and name as the whole
        // segment, and a path without "/" is taken whole.
        int lastSeparator = bookPath.lastIndexOf("/");
        if (lastSeparator < bookPath.length()) {
            pubName = bookPath.substring(lastSeparator + 1);
            lastPoint = pubName.lastIndexOf(".");
            if (lastPoint >= 0 && lastPoint < pubName.length() - 1) {
                name = pubName.substring(0, lastPoint);
                ext = pubName.substring(lastPoint + 1);
            } else {
                name = pubName;
            }
        }

        MimeType mimeTye = MimeType.fromFileName(pubName);

        // Besides the mime type, the lookup receives MimeType.DEFAULT and the extension in its
        // original case.
        IParser data = ManagerBookParser.findParser(mimeTye,
                MimeType.DEFAULT, ext);

        if (data != null) {
            // release runs in finally, so the parser is freed even when open or getBook throws. A
            // thrown exception leaves book null, which produces the failed result below.
            try {
                data.open(bookPath, null, md5, true, true, false);
                book = data.getBook();
            } catch (Exception e) {
                e.printStackTrace();
                NTLog.error("UploadLocalBookUtil", "doAddLocalBook(), Exception:"
                        + e.getMessage());
            } finally {
                if (data != null) {
                    data.release();
                }
            }
            if (book == null) {

                return new UploadResultModel(md5 + "," + bookPath, null, false);

            }
        }

        // Render the first PDF page as the cover
        if (mimeTye.equals(MimeType.PDF)) {
            // For a PDF with at least one page, any parsed Book is replaced by a new Book holding
            // only a 200x200 render of page 0, so parser metadata is not written below. A PDF with
            // zero pages, or a render that throws before the assignment, keeps the parsed Book.
            try {
                PDFCore core = new PDFCore(bookPath);
                if (core.countPages() > 0) {
                    Bitmap bitmap = Bitmap.createBitmap(200, 200,
                            Bitmap.Config.ARGB_8888);
                    core.drawPage(0, bitmap, 200, 200, 0, 0, 200, 200);
                    book = new Book();
                    book.setCover(bitmap);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        if (ext != null) {
            ext = ext.toLowerCase();
        }

        // The Subscribe is built from path data only; parsed metadata reaches it only through the
        // JSON detail string set below.
        Subscribe subscribe = new Subscribe(md5, bookPath, mimeTye.toString(), name, null);
        // Stays "" when there is no Book or no author list, and is also sent to statistics.
        String authorName = "";
        if (book != null) {
            JSONObject jsonObject = new JSONObject();
            try {

                // Text fields are added only when non-empty. author is written whenever the list
                // is non-null, and size is always written.
                if (book.getTitle() != null && book.getTitle().length() > 0) {
                    book.getTitle();
                    jsonObject.put("title", book.getTitle());
                }

                if (book.getSubject() != null && book.getSubject().length() > 0) {
                    jsonObject.put("subject", book.getSubject());
                }

                if (book.getPublisher() != null && book.getPublisher().length() > 0) {
                    jsonObject.put("publisher",
                            book.getPublisher());
                }

                if (book.getAuthors() != null) {
                    List<String> authorList = book.getAuthors();
                    // Authors are joined with single spaces, so ["A", "B"] gives "A B" and an
                    // empty list gives "".
                    for (int i = 0; i < authorList.size(); i++) {
                        if (i == 0) {
                            authorName = authorList.get(i);
                        } else {
                            authorName = authorName + " " + authorList.get(i);
                        }
                    }
                    jsonObject.put("author",
                            authorName);
                }

                if (book.getSummary() != null && book.getSummary().length() > 0) {
                    jsonObject.put("summary",
                            book.getSummary());
                }
                // File length in bytes as a string; File.length returns 0 for a missing file.
                jsonObject.put("size", String.valueOf(new File(bookPath).length()));


            } catch (JSONException e) {
                // A JSONException stops the filling, but the partial object is still stored below.
                e.printStackTrace();
            }

            subscribe.setLocalBookDetail(jsonObject.toString());
            // Save the cover image into the cover cache directory
            if ((book != null) && (book.getCover() != null)) {
                String cacheDir = CacheManagerEx.getCoverDir();
                File coverDir = new File(cacheDir);
                if (!coverDir.exists()) {
                    coverDir.mkdirs();
                }

                // The cover file name is the md5 key appended directly to cacheDir, so the
                // directory string needs a trailing separator for the file to land inside it. Any
                // existing file is deleted first so the new PNG replaces it.
                String cacheFile = cacheDir + md5;
                File cacheFileTmp = new File(cacheFile);
                if (cacheFileTmp.exists()) {
                    boolean deleteSuccess = cacheFileTmp.delete();
                    if (!deleteSuccess) {
                        NTLog.error("UploadLocalBookUtil",
                                "delete file fail in doWorkProcess");
                    }
                }

                Bitmap bitmap = book.getCover();
                FileOutputStream out = null;
                try {
                    out = new FileOutputStream(cacheFile);
                    // PNG is lossless, so Bitmap.compress ignores the quality value 90.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (out != null) {
                            out.close();
                        }
                    } catch (Exception e) {

                    }
                }

                // Recycled after writing, so the Book's cover bitmap, including a PDF render from
                // above, can no longer be drawn.
                if (bitmap != null) {
                    bitmap.recycle();
                }
            }
        }

        String fileSrc = "sdcard";
        if (fromWifi) {
            fileSrc = "wifi";
        }
        // Title and publisher come from the Subscribe, not from the parsed Book.
        PrisStatistic.logBookOperation(4108, subscribe.getTitle(),
                subscribe.getBookPublisher(), fileSrc, authorName);

        // On success the message is the bare md5, unlike the "md5,path" message of failures.
        return new UploadResultModel(md5, subscribe, true);
    }

    @Override
    public void onResult(Object o) {

    }

    /**
     * A non-static inner class, so each instance holds a reference to its UploadLocalBookImp.
     * executeCallBackWork casts getResult's value to this type.
     */
    public class UploadResultModel {
        public Subscribe subscribe;
        public boolean success;
        public String message;


        public UploadResultModel(String message, Subscribe subscribe, boolean success) {
            this.message = message;
            this.subscribe = subscribe;
            this.success = success;
        }
    }
}
