/*
 * Exposes the offline article table of its own SQLite database through content URIs. A UriMatcher
 * turns each URI into a code, and each CRUD method switches on that code to pick the table. For a
 * row URI the method first narrows the selection to one _id. Writes notify observers of the
 * request URI, and query cursors are registered on that same URI so they learn of later changes. A
 * rawquery URI runs the caller's selection as complete SQL.
 */
package com.netease.pris.provider.offline;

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

import com.netease.pris.util.VersionUtils;

public class OfflineContentProvider extends ContentProvider{
    /**
     * Starts with NO_MATCH; the static block registers three patterns under the offline authority,
     * where # matches a numeric row id.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    private static final int CODE_MATCH_RAWQUERY = 0;
    private static final int CODE_MATCH_OFFLINE_ARTICLE = 1;
    private static final int CODE_MATCH_OFFLINE_ARTICLE_ID = 2;

    static {
        uriMatcher.addURI(OfflineSQLiteTables.authority, "rawquery", CODE_MATCH_RAWQUERY);
        uriMatcher.addURI(OfflineSQLiteTables.authority, "off_article", CODE_MATCH_OFFLINE_ARTICLE);
        uriMatcher.addURI(OfflineSQLiteTables.authority, "off_article/#", CODE_MATCH_OFFLINE_ARTICLE_ID);
    }

    /**
     * Set in onCreate and used by every request method; set back to null if opening the database
     * throws.
     */
    private OfflineSQLiteOpenHelper dbHelper;

    @Override
    public boolean onCreate() {
        // Opening the writable database here runs the helper's create or upgrade at start-up. The
        // method returns true even when that fails.
        try{
            dbHelper = OfflineSQLiteOpenHelper.getInstance(getContext());
            dbHelper.getWritableDatabase();
        }catch(SQLiteException e){
            e.printStackTrace();
            if(dbHelper!=null){
                dbHelper.close();
                dbHelper = null;
            }
        }
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        boolean rawQuery = false;
        switch (uriMatcher.match(uri)) {
            // No break: the row case adds the id condition, then falls through to the collection
            // case, which sets the same table.
            case CODE_MATCH_OFFLINE_ARTICLE_ID:
                selection = buildIdSelection(uri, selection);
            case CODE_MATCH_OFFLINE_ARTICLE:
                qb.setTables(OfflineSQLiteTables.TableOfflineArticle.TABLE_NAME);
                break;
            case CODE_MATCH_RAWQUERY:
                rawQuery = true;
                break;
        }

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor c;
        if (rawQuery) {
            // On this path the selection is the whole SQL text and selectionArgs fill its ?
            // placeholders; projection and sortOrder are not used.
            c = db.rawQuery(selection, selectionArgs);
        } else {
            c = qb.query(db, projection, selection, selectionArgs, null, null,
                    sortOrder);
        }
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;

    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long rowId = 0;
        Uri wrapperUri = null;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Only the collection URI inserts; any other URI leaves rowId at 0, so the method returns
        // null without notifying.
        switch (uriMatcher.match(uri)) {
            case CODE_MATCH_OFFLINE_ARTICLE:
                rowId = db.insert(OfflineSQLiteTables.TableOfflineArticle.TABLE_NAME, null, values);
                wrapperUri = OfflineSQLiteTables.TableOfflineArticle.articleUri;
                break;

        }
        // SQLiteDatabase.insert returns -1 on failure, so only a real row id yields a notification
        // and a row URI such as articleUri/7.
        if (rowId > 0) {

            getContext().getContentResolver().notifyChange(uri, null);
            return ContentUris.withAppendedId(wrapperUri, rowId);
        }
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        int count = 0;
        switch (uriMatcher.match(uri)) {
            case CODE_MATCH_OFFLINE_ARTICLE_ID:
                selection = buildIdSelection(uri, selection);
            case CODE_MATCH_OFFLINE_ARTICLE:
                count = db.delete(OfflineSQLiteTables.TableOfflineArticle.TABLE_NAME,
                        selection, selectionArgs);
                break;

        }
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        } else {
            // When nothing was deleted, observers are still notified on SDK versions below 8.
            if (VersionUtils.getSdkVersion() < 8) {
                getContext().getContentResolver().notifyChange(uri, null);
            }
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count = 0;

        switch (uriMatcher.match(uri)) {
            case CODE_MATCH_OFFLINE_ARTICLE_ID:
                selection = buildIdSelection(uri, selection);
            case CODE_MATCH_OFFLINE_ARTICLE:
                count = db.update(OfflineSQLiteTables.TableOfflineArticle.TABLE_NAME, values,
                        selection, selectionArgs);
                break;

        }
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    /**
     * Joins the caller's selection to the id in the second path segment. For off_article/5 with
     * "read = 0" the result is "(read = 0) AND _id = 5". A null selection gives "_id = 5". An
     * empty selection is kept as "" and also ends up as "_id = 5".
     */
    private static String buildIdSelection(Uri uri, String selection) {
        if (!TextUtils.isEmpty(selection)) {
            selection = "(" + selection + ") AND ";
        }
        String idSelection = "_id = " + uri.getPathSegments().get(1);
        return selection != null ? selection + idSelection : idSelection;
    }


}
