/*
 * Exposes a set of SQLite tables through a content provider. A static UriMatcher maps each path
 * under TableClassColumns.altAuthority to an integer code, and insert, query, update and delete
 * each switch on that code to pick a table name. Every operation uses one BookSQLiteOpenHelper,
 * which onCreate stores and so must have run first. For item URIs, buildIdSelection narrows the
 * caller's selection to a single row. Successful writes notify the ContentResolver on the request
 * URI, and query cursors watch that URI so they see those changes. Query and delete accept both
 * collection and item URIs, while insert and update accept only collection URIs.
 */
package com.netease.pris.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.netease.pal.pris.provider.authority.AuthorityName;
import com.netease.pris.util.VersionUtils;

public class BookContentProvider extends ContentProvider {

    /**
     * Public authority string taken from AuthorityName. The matcher below registers its paths
     * under TableClassColumns.altAuthority instead, so only URIs with that authority reach a
     * table.
     */
    public static final String authority = AuthorityName.bookAuthority;

    /**
     * Shared helper set in onCreate. Each CRUD method asks it for the writable database on every
     * call rather than keeping a SQLiteDatabase field.
     */
    private BookSQLiteOpenHelper dbHelper;

    /**
     * Starts from NO_MATCH, so an unregistered URI falls to the default branch of each switch and
     * raises UnsupportedOperationException.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {

        // Code 0 has no table. Only query handles it; insert, update and delete reject it through
        // their default branches.
        uriMatcher.addURI(TableClassColumns.altAuthority, "rawquery_book", 0);
        // Each table gets a collection path and a '#' item path whose code is one higher, e.g.
        // Book is 1 and Book/42 is 2. '#' matches digits only, so Book/abc matches nothing.
        uriMatcher.addURI(TableClassColumns.altAuthority, "Book", 1);
        uriMatcher.addURI(TableClassColumns.altAuthority, "Book/#", 2);

        uriMatcher.addURI(TableClassColumns.altAuthority, "BookTocCatalog", 3);
        uriMatcher.addURI(TableClassColumns.altAuthority, "BookTocCatalog/#", 4);
        
        uriMatcher.addURI(TableClassColumns.altAuthority, "musicinfos", 15);
        uriMatcher.addURI(TableClassColumns.altAuthority, "musicinfos/#", 16);
        
        uriMatcher.addURI(TableClassColumns.altAuthority, "audiosource", 17); 
        uriMatcher.addURI(TableClassColumns.altAuthority, "audiosource/#", 18);
        
        uriMatcher.addURI(TableClassColumns.altAuthority, "BookSection", 11);
        uriMatcher.addURI(TableClassColumns.altAuthority, "BookSection/#", 12);
        uriMatcher.addURI(TableClassColumns.altAuthority, "BookMarks", 5);
        uriMatcher.addURI(TableClassColumns.altAuthority, "BookMarks/#", 6);

        uriMatcher.addURI(TableClassColumns.altAuthority, "BookTags", 7);
        uriMatcher.addURI(TableClassColumns.altAuthority, "BookTags/#", 8);

        uriMatcher.addURI(TableClassColumns.altAuthority, "BookBlocks", 9);
        uriMatcher.addURI(TableClassColumns.altAuthority, "BookBlocks/#", 10);

        uriMatcher.addURI(TableClassColumns.altAuthority, "BookBaoYue", 13);
        uriMatcher.addURI(TableClassColumns.altAuthority, "BookBaoYue/#", 14);
        
        uriMatcher.addURI(TableClassColumns.altAuthority, "BookPageCount", 19);
        uriMatcher.addURI(TableClassColumns.altAuthority, "BookPageCount/#", 20);
        uriMatcher.addURI(TableClassColumns.altAuthority, "book_comment", 21);
        uriMatcher.addURI(TableClassColumns.altAuthority, "book_comment/#", 22);
        
    }

    @Override
    public boolean onCreate() {
        // Opening the writable database here creates or upgrades the schema at startup instead of
        // on the first request.
        try {
            dbHelper = BookSQLiteOpenHelper.getInstance(getContext());
            dbHelper.getWritableDatabase();
        } catch (SQLiteException e) {
            e.printStackTrace();
            if (dbHelper != null) {
                dbHelper.close();
            }
        }
        return true;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int affectedRows = 0;

        // Item codes pass through buildIdSelection, so the row id from the URI is ANDed onto the
        // caller's selection. Collection codes use the selection as given, and a null selection
        // there deletes every row of the table.
        switch (uriMatcher.match(uri)) {
        case 1:
            affectedRows = db.delete("Book", selection,
                    selectionArgs);
            break;
        case 2:
            selection = buildIdSelection(uri, selection);
            affectedRows = db.delete("Book", selection,
                    selectionArgs);
            break;
        case 3:
            affectedRows = db.delete("BookTocCatalog", selection,
                    selectionArgs);
            break;
        case 4:
            selection = buildIdSelection(uri, selection);
            affectedRows = db.delete("BookTocCatalog", selection,
                    selectionArgs);
            break;
            
        case 15:
            affectedRows = db.delete("musicinfos", selection,
                    selectionArgs);
            break;
        case 16:
            selection = buildIdSelection(uri, selection);
            affectedRows = db.delete("musicinfos", selection,
                    selectionArgs);
            break;
            
        case 17:
            affectedRows = db.delete("audiosource", selection,
                    selectionArgs);
            break;
        case 18:
            selection = buildIdSelection(uri, selection);
            affectedRows = db.delete("audiosource", selection,
                    selectionArgs);
            break;
        case 11:
            affectedRows = db.delete("BookSection", selection,
                    selectionArgs);
            break;
        case 12:
            selection = buildIdSelection(uri, selection);
            affectedRows = db.delete("BookSection", selection,
                    selectionArgs);
            break;
        case 5:
            affectedRows = db.delete("BookMarks", selection,
                    selectionArgs);
            break;
        case 6:
            selection = buildIdSelection(uri, selection);
            affectedRows = db.delete("BookMarks", selection,
                    selectionArgs);
            break;
        case 7:
            affectedRows = db.delete("BookTags", selection,
                    selectionArgs);
            break;
        case 8:
            selection = buildIdSelection(uri, selection);
            affectedRows = db.delete("BookTags", selection,
                    selectionArgs);
            break;
        case 9:
            affectedRows = db.delete("BookBlocks", selection,
                    selectionArgs);
            break;
        case 10:
            selection = buildIdSelection(uri, selection);
            affectedRows = db.delete("BookBlocks", selection,
                    selectionArgs);
            break;
        case 13:
            affectedRows = db.delete("BookBaoYue", selection,
                    selectionArgs);
            break;
        case 14:
            selection = buildIdSelection(uri, selection);
            affectedRows = db.delete("BookBaoYue", selection,
                    selectionArgs);
            break;
            case 19:
                affectedRows = db.delete("BookPageCount", selection,
                        selectionArgs);
                break;
            case 20:
                selection = buildIdSelection(uri, selection);
                affectedRows = db.delete("BookPageCount", selection,
                        selectionArgs);
                break;  
            case 21:
                affectedRows = db.delete("book_comment", selection,
                        selectionArgs);
                break;
            case 22:
                selection = buildIdSelection(uri, selection);
                affectedRows = db.delete("book_comment", selection,
                        selectionArgs);
                break;         
        default:
            throw new UnsupportedOperationException("Cannot delete that URI: " + uri);
        }

        // On SDK 8 and later, a delete that removes no rows sends no change notification.
        if (affectedRows > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        } else if (VersionUtils.getSdkVersion() < 8) {
            // on older platforms observers are notified even when nothing was deleted
            getContext().getContentResolver().notifyChange(uri, null);
        }

        return affectedRows;
    }

    @Override
    public String getType(Uri uri) {

        // Returns null for every URI, including unmatched ones, so no MIME type is ever reported.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // db.insert returns -1 on failure, and the check below treats any id not above zero as a
        // failure.
        long rowId = 0;
        Uri insertUri = null;

        // Only collection codes are accepted. An item URI such as Book/42, or the raw-query code
        // 0, throws UnsupportedOperationException.
        switch (uriMatcher.match(uri)) {
        case 1:
            rowId = db.insert("Book", null, values);
            insertUri = TableClassColumns.BookColumns.bookUri;
            break;
        case 3:
            rowId = db.insert("BookTocCatalog", null, values);
            insertUri = TableClassColumns.BookTocCatalogColumns.bookTocCatalogUri;
            break;
        case 15:
            rowId = db.insert("musicinfos", null, values);
            insertUri = TableClassColumns.MusicInfoBeanColumns.musicInfoBeanUri;
            break;
        case 17:
            rowId = db.insert("audiosource", null, values);
            insertUri = TableClassColumns.AudioSourceColumns.audioSourceUri;
            break;   
        case 11:
            rowId = db.insert("BookSection", null, values);
            insertUri = TableClassColumns.BookSectionColumns.bookSectionUri;
            break;
        case 5:
            rowId = db.insert("BookMarks", null, values);
            insertUri = TableClassColumns.BookMarksColumns.bookMarksUri;
            break;
        case 7:
            rowId = db.insert("BookTags", null, values);
            insertUri = TableClassColumns.BookTagsColumns.bookTagsUri;
            break;
        case 9:
            rowId = db.insert("BookBlocks", null, values);
            insertUri = TableClassColumns.BookBlocksColumns.bookBlocksUri;
            break;
        case 13:
            rowId = db.insert("BookBaoYue", null, values);
            insertUri = TableClassColumns.BookBaoYueColumns.bookBaoYueUri;
            break;
            case 19:
                rowId = db.insert("BookPageCount", null, values);
                insertUri = TableClassColumns.BookPageCountColumns.bookPageCountUri;
                break;
            case 21:
                rowId = db.insert("book_comment", null, values);
                insertUri = TableClassColumns.ReadDurationRecordColumns.readDurationRecordUri;
                break;
        default:
            throw new UnsupportedOperationException("Cannot insert that URI: " + uri);
        }

        // On success the result is the URI constant chosen in the switch with the new id appended,
        // e.g. id 7 gives that URI plus /7. On failure null is returned and observers are not
        // notified.
        if (rowId > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
            return ContentUris.withAppendedId(insertUri, rowId);
        }

        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();

        // the rawquery_book URI runs the selection itself as SQL
        boolean useRawQuery = false;

        // Item codes narrow the selection by id, as delete does. Code 0 only sets the flag and
        // leaves the builder without tables, because the builder is not used on that path.
        switch (uriMatcher.match(uri)) {
        case 0:
            useRawQuery = true;
            break;
        case 1:
            builder.setTables("Book");
            break;
        case 2:
            builder.setTables("Book");
            selection = buildIdSelection(uri, selection);
            break;
        case 3:
            builder.setTables("BookTocCatalog");
            break;
        case 4:
            builder.setTables("BookTocCatalog");
            selection = buildIdSelection(uri, selection);
            break;
        case 15:
            builder.setTables("musicinfos");
            break;
        case 16:
            builder.setTables("musicinfos");
            selection = buildIdSelection(uri, selection);
            break;
        case 17:
            builder.setTables("audiosource");
            break;
        case 18:
            builder.setTables("audiosource");
            selection = buildIdSelection(uri, selection);
            break;
        case 11:
            builder.setTables("BookSection");
            break;
        case 12:
            builder.setTables("BookSection");
            selection = buildIdSelection(uri, selection);
            break;
        case 5:
            builder.setTables("BookMarks");
            break;
        case 6:
            builder.setTables("BookMarks");
            selection = buildIdSelection(uri, selection);
            break;
        case 7:
            builder.setTables("BookTags");
            break;
        case 8:
            builder.setTables("BookTags");
            selection = buildIdSelection(uri, selection);
            break;
        case 9:
            builder.setTables("BookBlocks");
            break;
        case 10:
            builder.setTables("BookBlocks");
            selection = buildIdSelection(uri, selection);
            break;
        case 13:
            builder.setTables("BookBaoYue");
            break;
        case 14:
            builder.setTables("BookBaoYue");
            selection = buildIdSelection(uri, selection);
            break;
            case 19:
                builder.setTables("BookPageCount");
                break;
            case 20:
                builder.setTables("BookPageCount");
                selection = buildIdSelection(uri, selection);
                break;
            case 21:
                builder.setTables("book_comment");
                break;
            case 22:
                builder.setTables("book_comment");
                selection = buildIdSelection(uri, selection);
                break;
        default:
            throw new UnsupportedOperationException("Cannot query that URI: " + uri);
        }

        // Reads also use the writable database, so queries share the same handle the write methods
        // open.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = null;

        // On the raw path, selection holds a complete SQL statement and selectionArgs bind its
        // placeholders. Projection and sortOrder are ignored here.
        if (useRawQuery) {
            cursor = db.rawQuery(selection, selectionArgs);
        } else {
            // groupBy and having are always passed as null, so callers cannot group results
            // through this provider.
            cursor = builder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
        }

        // Registering the request URI lets this cursor hear the notifyChange calls made by insert,
        // update and delete.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);

        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {

        int affectedRows = 0;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Only collection codes are handled below. An item URI like Book/42 throws, so a caller
        // targets one row by putting the id in its own selection.
        int match = uriMatcher.match(uri);

        // The catch also receives the UnsupportedOperationException from the default branch. It
        // logs the stack trace and rethrows, so callers still get the original exception.
        try {
        switch (match) {
        case 1:
            affectedRows = db.update("Book", values, selection,
                    selectionArgs);
            break;
        case 3:
            affectedRows = db.update("BookTocCatalog", values,
                    selection, selectionArgs);
            break;
            
        case 15:
            affectedRows = db.update("musicinfos", values,
                    selection, selectionArgs);
            break;
        case 17:
            affectedRows = db.update("audiosource", values,
                    selection, selectionArgs);
            break;
            
        case 11:
            affectedRows = db.update("BookSection", values,
                    selection, selectionArgs);
            break;
        case 5:
            affectedRows = db.update("BookMarks", values, selection,
                    selectionArgs);
            break;
        case 7:
            affectedRows = db.update("BookTags", values, selection,
                    selectionArgs);
            break;
        case 9:
            affectedRows = db.update("BookBlocks", values, selection,
                    selectionArgs);
            break;
        case 13:
            affectedRows = db.update("BookBaoYue", values, selection,
                    selectionArgs);
            break;
            case 19:
                affectedRows = db.update("BookPageCount", values, selection,
                        selectionArgs);
                break;
            case 21:
                affectedRows = db.update("book_comment", values, selection,
                        selectionArgs);
                break;
        default:
            throw new UnsupportedOperationException("Cannot update that URI: " + uri);
        }
        // Unlike delete, an update that changes zero rows sends no notification on any SDK
        // version.
        if (affectedRows > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        }
        catch (RuntimeException e) {
            e.printStackTrace();
            throw e;
        }

        return affectedRows;
    }

    /**
     * Combines the caller's selection with an equality test on _id taken from the URI's second
     * path segment. For example, Book/42 with "name = ?" gives "(name = ?) AND _id = 42", and
     * Book/42 with null or "" gives "_id = 42". The caller's clause is parenthesised so an OR
     * inside it cannot bypass the id test. The id is written into the SQL text rather than bound,
     * so selectionArgs still map only to the caller's own placeholders.
     */
    private static String buildIdSelection(Uri uri, String selection) {
        if (!TextUtils.isEmpty(selection)) {
            selection = "(" + selection + ") AND ";
        }

        // Index 1 relies on a two-segment path like Book/42. Only the item codes call this method,
        // and their '#' pattern guarantees the segment is digits.
        String idClause = "_id = " + uri.getPathSegments().get(1);
        // An empty selection is not null and was never wrapped above, so prefixing it leaves just
        // the id clause.
        return selection != null ? selection + idClause : idClause;
    }
}
