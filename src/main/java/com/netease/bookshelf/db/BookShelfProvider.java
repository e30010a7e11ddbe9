/*
 * Exposes the shelf_book SQLite table through a ContentProvider and supplies static helpers that
 * bind BookBean fields to precompiled statements. Every query, insert, delete and update first
 * asks getDatabase for a writable handle, which lazily re-runs initDatabase if the shared helper
 * failed to open. When no handle is available, callers get null or 0 rather than an exception.
 * Writes that change rows call notifyChange on the request URI, and query registers its cursor on
 * that same URI so observers re-query. The bind helpers fill statement placeholders by position,
 * and each ends with the source string and then the book id.
 */
package com.netease.bookshelf.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.text.TextUtils;

import com.netease.bookshelf.config.BookShelfDatabaseConifg;
import com.netease.bookshelf.model.BookBean;
import com.netease.pris.provider.BookSQLiteOpenHelper;
import com.netease.pris.util.VersionUtils;

public class BookShelfProvider extends ContentProvider{
    public static final String TAG = BookShelfProvider.class.getSimpleName();

    /**
     * Code that uriMatcher.match returns for the collection URI; it only has to differ from
     * UriMatcher.NO_MATCH (-1).
     */
    private static final int BOOK_SHELF_COLLECTION_URI_INDICATOR = 67;

    private static final UriMatcher uriMatcher;
    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // Only the bare shelf_book path is registered, with no "#" id pattern, so any URI with
        // more segments falls through to the unsupported-URI branches.
        uriMatcher.addURI(BookShelfDatabaseConifg.authority, "shelf_book",
                BOOK_SHELF_COLLECTION_URI_INDICATOR);
    }

    /**
     * Stays null after a failed open; both methods that touch it are synchronized, so a retry and
     * a read never interleave.
     */
    private BookSQLiteOpenHelper dbHelper;

    @Override
    public boolean onCreate() {
        initDatabase();
        // Reports success even if the database could not be opened, because getDatabase retries on
        // the next request.
        return true;
    }

    private synchronized boolean initDatabase() {
        boolean value = true;
        try {
            dbHelper = BookSQLiteOpenHelper.getInstance(getContext());
            // Forces the database to be created or opened now, so open errors surface here rather
            // than on the first query.
            dbHelper.getWritableDatabase();
        }
        catch (SQLiteException e) {
            e.printStackTrace();
            if (null != dbHelper) {
                // Drops the broken helper so that getDatabase sees null and tries a fresh
                // getInstance next time.
                dbHelper.close();
                dbHelper = null;
            }
            value = false;
        }
        return value;
    }

    private synchronized SQLiteDatabase getDatabase() {
        if (null == dbHelper) {
            initDatabase();
        }
        // Still null here if the retry also failed, which is the case every caller checks for.
        return null != dbHelper ? dbHelper.getWritableDatabase() : null;
    }

    /**
     * ANDs an _id test onto the caller's selection when the URI has a second path segment. For
     * shelf_book/12 with "group_id = ?" this gives "(group_id = ?) AND _id = 12". With an empty
     * selection it gives just "_id = 12".
     */
    private String buildIdSelection(Uri uri, String selection) {
        // Collection URIs carry no id segment, so there is nothing to add
        if (uri.getPathSegments().size() < 2) {
            return selection;
        }
        if (!TextUtils.isEmpty(selection)) {
            selection = "(" + selection + ") AND ";
        } else {
            selection = null;
        }
        String idSelection = "_id = "
                + uri.getPathSegments().get(1);
        selection = null != selection ? (selection + idSelection) : idSelection;
        return selection;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        SQLiteDatabase db;
        switch (uriMatcher.match(uri)) {
            case BOOK_SHELF_COLLECTION_URI_INDICATOR:
                qb.setTables("shelf_book");
                selection = buildIdSelection(uri, selection);
                db = getDatabase();
                if (null != db) {
                    Cursor c = qb.query(db, projection, selection, selectionArgs, null, null,
                            sortOrder);
                    // Lets the cursor be re-queried when insert, delete or update later calls
                    // notifyChange on this URI.
                    c.setNotificationUri(getContext().getContentResolver(), uri);
                    return c;
                }
                else {
                    // The database could not be opened, so the caller receives no cursor instead
                    // of an exception.
                    return null;
                }

            default:
                break;
        }
        // Reached only when the URI did not match, since the matched case always returns.
        throw new UnsupportedOperationException("Cannot query that URI: " + uri);
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = getDatabase();
        if (null != db) {
            long rowId;
            // The URI is only checked after a database was obtained, so a bad URI with no database
            // returns null instead of throwing.
            switch (uriMatcher.match(uri)) {
                case BOOK_SHELF_COLLECTION_URI_INDICATOR:
                    rowId = db.insert("shelf_book", null, values);
                    // SQLiteDatabase.insert returns -1 on failure, so only a real row id is turned
                    // into a URI, for example rowId 5 gives the request URI with "/5" appended.
                    if (rowId > 0) {
                        getContext().getContentResolver().notifyChange(uri, null);
                        return ContentUris.withAppendedId(uri, rowId);
                    }
                    break;

                default:
                    throw new UnsupportedOperationException("Cannot insert that URI: " + uri);
            }
        }
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = getDatabase();
        if (null == db) {
            return 0;
        }
        int count = 0;
        switch (uriMatcher.match(uri)) {
            case BOOK_SHELF_COLLECTION_URI_INDICATOR:
                count = db.delete("shelf_book", selection, selectionArgs);
                // Observers are notified only when at least one row went away, except on SDK
                // versions below 8.
                if (count > 0) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }
                else if (VersionUtils.getSdkVersion() < 8)
                {
                    // On SDK versions below 8, observers are notified even when nothing was
                    // deleted.
                    getContext().getContentResolver().notifyChange(uri, null);
                }
                break;

            default:
                throw new UnsupportedOperationException("Cannot delete that URI: " + uri);
        }
        // Zero covers both "no rows matched" and "database unavailable".
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = getDatabase();
        if (null == db) {
            return 0;
        }
        int count = 0;
        switch (uriMatcher.match(uri)) {
            case BOOK_SHELF_COLLECTION_URI_INDICATOR:
                count = db.update("shelf_book", values, selection,
                        selectionArgs);
                // An update that matched no rows sends no notification.
                if (count > 0) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }
                break;

            default:
                throw new UnsupportedOperationException("Cannot update that URI: " + uri);
        }
        return count;
    }

    /**
     * Fills 28 positional parameters for a new shelf entry: indices must line up with the "?"
     * order of the SQL the statement was compiled from, and adding a column means shifting every
     * later index. Position 18 is stamped with the current clock instead of a bean value, so each
     * insert records when it ran. Strings go through ManagerBookDao.bindOptionalString while
     * numeric fields are bound directly with bindLong or bindDouble.
     */
    public static void bindInsertBook(SQLiteStatement ssSQLiteStatement, BookBean mBookBean, String source) {
        ManagerBookDao.bindOptionalString(ssSQLiteStatement, 1, mBookBean.getTitle());
        ManagerBookDao.bindOptionalString(ssSQLiteStatement, 2, mBookBean.getCover());
        ManagerBookDao.bindOptionalString(ssSQLiteStatement, 3, mBookBean.getAuthor());
        ManagerBookDao.bindOptionalString(ssSQLiteStatement, 4, mBookBean.getAnchor());
        ssSQLiteStatement.bindLong(5, mBookBean.getOrder());
        ManagerBookDao.bindOptionalString(ssSQLiteStatement, 6, mBookBean.getGroupName());
        ManagerBookDao.bindOptionalString(ssSQLiteStatement, 7, mBookBean.getGroupId());
        ManagerBookDao.bindOptionalString(ssSQLiteStatement, 8, mBookBean.getType());
        ssSQLiteStatement.bindLong(9, mBookBean.getPublishType());
        ssSQLiteStatement.bindLong(10, mBookBean.getBaoyueCount());
        ssSQLiteStatement.bindLong(11, mBookBean.getBaoyueExpires());
        ManagerBookDao.bindOptionalString(ssSQLiteStatement, 12, mBookBean.getUpdateTitle());
        ssSQLiteStatement.bindLong(13, mBookBean.getArticleCount());
        ssSQLiteStatement.bindLong(14, mBookBean.getUpdateCount());
        ssSQLiteStatement.bindDouble(15, mBookBean.getTotalPercent());
        ssSQLiteStatement.bindLong(16, mBookBean.getReadCount());
        ssSQLiteStatement.bindLong(17, mBookBean.getUpdateTime());
        ssSQLiteStatement.bindLong(18, System.currentTimeMillis());
        ssSQLiteStatement.bindLong(19, mBookBean.getModifiedTime());
        ssSQLiteStatement.bindLong(20, mBookBean.getCorner());
        ssSQLiteStatement.bindLong(21, mBookBean.getZoneType());
        ssSQLiteStatement.bindLong(22, mBookBean.getRecFlag());
        ssSQLiteStatement.bindLong(23, mBookBean.getFreeReadFromNewWelfare());
        ssSQLiteStatement.bindLong(24, mBookBean.getIntegrity());
        ssSQLiteStatement.bindLong(25, mBookBean.getBookType());
        ManagerBookDao.bindOptionalString(ssSQLiteStatement, 26, mBookBean.getLocalCover());
        ManagerBookDao.bindOptionalString(ssSQLiteStatement, 27, source);
        ManagerBookDao.bindOptionalString(ssSQLiteStatement, 28, mBookBean.getBookId());
    }

    /**
     * Binds the bean's flag A, then source and book id; the same trailing pair appears at the end
     * of every binder here.
     */
    public static void bindBookIdUpdate(SQLiteStatement ssSQLiteStatement, BookBean mBookBean, String source) {
        ssSQLiteStatement.bindLong(1, mBookBean.getFlagA());
        ManagerBookDao.bindOptionalString(ssSQLiteStatement, 2, source);
        ManagerBookDao.bindOptionalString(ssSQLiteStatement, 3, mBookBean.getBookId());
    }

    /**
     * Binds flag B, the read count and the total percent as a double, then source and book id, in
     * that order.
     */
    public static void bindProgressUpdate(SQLiteStatement ssSQLiteStatement, BookBean mBookBean, String source) {
        ssSQLiteStatement.bindLong(1, mBookBean.getFlagB());
        ssSQLiteStatement.bindLong(2, mBookBean.getReadCount());
        ssSQLiteStatement.bindDouble(3, mBookBean.getTotalPercent());
        ManagerBookDao.bindOptionalString(ssSQLiteStatement, 4, source);
        ManagerBookDao.bindOptionalString(ssSQLiteStatement, 5, mBookBean.getBookId());
    }

    /**
     * Binds only the bean's last-update time before the source and book id.
     */
    public static void bindTimeUpdate(SQLiteStatement ssSQLiteStatement, BookBean mBookBean, String source) {
        ssSQLiteStatement.bindLong(1, mBookBean.getLastUpdateTime());
        ManagerBookDao.bindOptionalString(ssSQLiteStatement, 2, source);
        ManagerBookDao.bindOptionalString(ssSQLiteStatement, 3, mBookBean.getBookId());
    }

    /**
     * Binds 15 parameters: order, zone, record time, type, rec flag, title, group name and id,
     * cover, author, anchor, book type and mime type, then source at 14 and book id at 15. Unlike
     * the insert binder, it takes the record time from the bean instead of the clock.
     */
    public static void bindFullUpdate(SQLiteStatement ssSQLiteStatement, BookBean mBookBean, String source) {
        ssSQLiteStatement.bindLong(1, mBookBean.getOrder());
        ssSQLiteStatement.bindLong(2, mBookBean.getZoneType());
        ssSQLiteStatement.bindLong(3, mBookBean.getRecordTime());
        ManagerBookDao.bindOptionalString(ssSQLiteStatement, 4, mBookBean.getType());
        ssSQLiteStatement.bindLong(5, mBookBean.getRecFlag());
        ManagerBookDao.bindOptionalString(ssSQLiteStatement, 6, mBookBean.getTitle());
        ManagerBookDao.bindOptionalString(ssSQLiteStatement, 7, mBookBean.getGroupName());
        ManagerBookDao.bindOptionalString(ssSQLiteStatement, 8, mBookBean.getGroupId());
        ManagerBookDao.bindOptionalString(ssSQLiteStatement, 9, mBookBean.getCover());
        ManagerBookDao.bindOptionalString(ssSQLiteStatement, 10, mBookBean.getAuthor());
        ManagerBookDao.bindOptionalString(ssSQLiteStatement, 11, mBookBean.getAnchor());
        ssSQLiteStatement.bindLong(12, mBookBean.getBookType());
        ssSQLiteStatement.bindLong(13, mBookBean.getMimeType());
        ManagerBookDao.bindOptionalString(ssSQLiteStatement, 14, source);
        ManagerBookDao.bindOptionalString(ssSQLiteStatement, 15, mBookBean.getBookId());
    }

    /**
     * Binds 22 parameters that mostly follow the insert binder but omit order, group name, group
     * id, zone type, rec flag and book type. It also puts the bean's last-update time at 15 where
     * insert stamps the current clock, so the stored positions differ from bindInsertBook even for
     * shared fields.
     */
    public static void bindReplaceBook(SQLiteStatement ssSQLiteStatement, BookBean mBookBean, String source) {
        ManagerBookDao.bindOptionalString(ssSQLiteStatement, 1, mBookBean.getTitle());
        ManagerBookDao.bindOptionalString(ssSQLiteStatement, 2, mBookBean.getCover());
        ManagerBookDao.bindOptionalString(ssSQLiteStatement, 3, mBookBean.getAuthor());
        ManagerBookDao.bindOptionalString(ssSQLiteStatement, 4, mBookBean.getAnchor());
        ManagerBookDao.bindOptionalString(ssSQLiteStatement, 5, mBookBean.getType());
        ssSQLiteStatement.bindLong(6, mBookBean.getPublishType());
        ssSQLiteStatement.bindLong(7, mBookBean.getBaoyueCount());
        ssSQLiteStatement.bindLong(8, mBookBean.getBaoyueExpires());
        ManagerBookDao.bindOptionalString(ssSQLiteStatement, 9, mBookBean.getUpdateTitle());
        ssSQLiteStatement.bindLong(10, mBookBean.getArticleCount());
        ssSQLiteStatement.bindLong(11, mBookBean.getUpdateCount());
        ssSQLiteStatement.bindDouble(12, mBookBean.getTotalPercent());
        ssSQLiteStatement.bindLong(13, mBookBean.getReadCount());
        ssSQLiteStatement.bindLong(14, mBookBean.getUpdateTime());
        ssSQLiteStatement.bindLong(15, mBookBean.getLastUpdateTime());
        ssSQLiteStatement.bindLong(16, mBookBean.getModifiedTime());
        ssSQLiteStatement.bindLong(17, mBookBean.getCorner());
        ssSQLiteStatement.bindLong(18, mBookBean.getFreeReadFromNewWelfare());
        ssSQLiteStatement.bindLong(19, mBookBean.getIntegrity());
        ManagerBookDao.bindOptionalString(ssSQLiteStatement, 20, mBookBean.getLocalCover());
        ManagerBookDao.bindOptionalString(ssSQLiteStatement, 21, source);
        ManagerBookDao.bindOptionalString(ssSQLiteStatement, 22, mBookBean.getBookId());
    }
}
