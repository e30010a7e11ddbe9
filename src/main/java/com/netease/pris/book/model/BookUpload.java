/*
 * Holds the state of one book in an upload or sync list; fromSubscribe builds an entry from a
 * Subscribe, and equals and hashCode key entries by subscribeId. enabled and checked are kept as 1
 * or 0, and the status code drives the query methods: 0 is pending, -1 is an error, and 2 or 3
 * both count as done.
 */
package com.netease.pris.book.model;

import com.netease.bookparser.book.model.MimeType;
import com.netease.pris.atom.data.Subscribe;

import java.io.File;
import java.util.HashMap;

public class BookUpload {
    public String title;

    public String subscribeId;

    public int enabled = 1;

    public int checked = 0;

    public int status = 0;

    public String formatName;

    public String bookPath;

    public String bookMime;

    public long bookSize;

    public int progress;

    public int errorCode;

    public String sourceUrl;

    public String coverImage;

    public String[] keywords;

    public HashMap<String, Integer> counts;

    public HashMap<String, Long> timestamps;

    public boolean needsRetry = false;

    public boolean selected;

    /** Local books on the sync screen: the shelf record's file path and author. */
    public String filePath;

    public String author;

    /** Whether the cloud copy is shared, as chosen on the sync screen. */
    public boolean isPublic;

    public void setPublic(boolean on) {
        this.isPublic = on;
    }

    public boolean isEnabled() {
        return enabled == 1;
    }

    /**
     * Enabling or disabling also checks or unchecks the entry.
     */
    public void setEnabled(boolean on) {
        this.enabled = on ? 1 : 0;
        setChecked(on);
    }

    public void setChecked(boolean on) {
        this.checked = on ? 1 : 0;
    }

    public boolean isDone() {
        return status == 2 || status == 3;
    }

    /**
     * isDone treats both results as done; needsRetry only picks 3 over 2.
     */
    public void resetStatus() {
        if (needsRetry) {
            status = 3;
        } else {
            status = 2;
        }
    }

    public boolean isError() {
        return status == -1;
    }

    public boolean isPending() {
        return status == 0;
    }

    /**
     * Returns null for a null subscribe; otherwise copies id, title, mime, path, cover and size
     * and tags the format as an upload.
     */
    public static BookUpload fromSubscribe(Subscribe subscribe) {
        if (null == subscribe) {
            return null;
        }

        BookUpload bookUpload = new BookUpload();
        bookUpload.subscribeId = subscribe.getId();
        bookUpload.title = subscribe.getTitle();
        bookUpload.formatName = MimeType.UPLOAD.toString();
        bookUpload.bookMime = subscribe.getBookMime();
        bookUpload.bookPath = subscribe.getBookPath();
        bookUpload.coverImage = subscribe.getBookListCoverImage();
        bookUpload.bookSize = subscribe.getBookSize();
        // A size of zero or less falls back to the file on disk; File.length gives 0 when the file
        // does not exist.
        if (bookUpload.bookSize <= 0) {
            File bookFile = new File(bookUpload.bookPath);
            bookUpload.bookSize = bookFile.length();
        }
        return bookUpload;
    }

    /**
     * Entries are equal when their subscribe ids match; subscribeId must be non-null on this side.
     */
    public boolean equals(Object object) {
        return (null != object) && (object instanceof BookUpload) && subscribeId.equals(((BookUpload) object).subscribeId);
    }

    @Override
    public int hashCode() {
        return subscribeId.hashCode();
    }
}
