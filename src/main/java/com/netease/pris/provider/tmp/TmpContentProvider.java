/*
 * Serves six cache tables in one SQLite database through content URIs. A UriMatcher turns each URI
 * into a code, and query, insert, delete and update each switch on it to choose the table. For a
 * row URI they narrow the selection to one _id, then fall through to the collection case. All of
 * them use the helper opened in onCreate. Writes notify observers of the request URI, except
 * deletes through tmp_article_no_notify, and cursors are registered on the URI they were read
 * from. A rawquery URI runs the caller's selection as complete SQL.
 */
package com.netease.pris.provider.tmp;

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

public class TmpContentProvider extends ContentProvider{
    /**
     * Starts with NO_MATCH; each table is registered as a collection path and again with /# for a
     * single numeric row id.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    private static final int CODE_MATCH_RAWQUERY = 0;
    private static final int CODE_MATCH_TMP_ARTICLE = 1;
    private static final int CODE_MATCH_TMP_ARTICLE_ID = 2;
    /**
     * Handled only by delete, where it removes rows from tmp_article without any change
     * notification. Query, insert and update give it no table.
     */
    private static final int CODE_MATCH_TMP_ARTICLE_NO_NOTIFY = 9;
    /**
     * Codes only need to be distinct within this matcher; their numeric order means nothing to the
     * switches.
     */
    private static final int CODE_MATCH_TMP_SUBSCRIBE_ITEM = 3;
    private static final int CODE_MATCH_TMP_SUBSCRIBE_ITEM_ID = 4;
    private static final int CODE_MATCH_TMP_SOCIAL_ITEM = 5;
    private static final int CODE_MATCH_TMP_SOCIAL_ITEM_ID = 6;
    private static final int CODE_MATCH_TMP_AD_ITEM = 7;
    private static final int CODE_MATCH_TMP_AD_ITEM_ID = 8;
    private static final int CODE_MATCH_INFORMATION_FLOW_UUID_ITEMS = 10;
    private static final int CODE_MATCH_INFORMATION_FLOW_UUID_ITEM = 11;
    private static final int CODE_MATCH_INFORMATION_FLOW_REFRESHTIME_ITEMS = 12;
    private static final int CODE_MATCH_INFORMATION_FLOW_REFRESHTIME_ITEM = 13;
    static {
        uriMatcher.addURI(TmpSQLiteTables.authority, "rawquery", CODE_MATCH_RAWQUERY);
        uriMatcher.addURI(TmpSQLiteTables.authority, "tmp_article", CODE_MATCH_TMP_ARTICLE);
        uriMatcher.addURI(TmpSQLiteTables.authority, "tmp_article/#", CODE_MATCH_TMP_ARTICLE_ID);
        // A separate path with no # variant.
        uriMatcher.addURI(TmpSQLiteTables.authority, "tmp_article_no_notify", CODE_MATCH_TMP_ARTICLE_NO_NOTIFY);
        uriMatcher.addURI(TmpSQLiteTables.authority, "tmp_subscribe_item", CODE_MATCH_TMP_SUBSCRIBE_ITEM);
        uriMatcher.addURI(TmpSQLiteTables.authority, "tmp_subscribe_item/#", CODE_MATCH_TMP_SUBSCRIBE_ITEM_ID);
        uriMatcher.addURI(TmpSQLiteTables.authority, "tmp_social_item", CODE_MATCH_TMP_SOCIAL_ITEM);
        uriMatcher.addURI(TmpSQLiteTables.authority, "tmp_social_item/#", CODE_MATCH_TMP_SOCIAL_ITEM_ID);
        uriMatcher.addURI(TmpSQLiteTables.authority, "tmp_ad_items", CODE_MATCH_TMP_AD_ITEM);
        uriMatcher.addURI(TmpSQLiteTables.authority, "tmp_ad_items/#", CODE_MATCH_TMP_AD_ITEM_ID);
        
        uriMatcher.addURI(TmpSQLiteTables.authority, "tmp_information_flow_uuid_items", CODE_MATCH_INFORMATION_FLOW_UUID_ITEMS);
        uriMatcher.addURI(TmpSQLiteTables.authority, "tmp_information_flow_uuid_items/#", CODE_MATCH_INFORMATION_FLOW_UUID_ITEM);
        uriMatcher.addURI(TmpSQLiteTables.authority, "tmp_information_flow_refresh_time_items", CODE_MATCH_INFORMATION_FLOW_REFRESHTIME_ITEMS);
        uriMatcher.addURI(TmpSQLiteTables.authority, "tmp_information_flow_refresh_time_items/#", CODE_MATCH_INFORMATION_FLOW_REFRESHTIME_ITEM);
    }
    

    /**
     * Opened in onCreate and shared by all request methods; set back to null if opening the
     * database throws.
     */
    private TmpSQLiteOpenHelper dbHelper;

    @Override
    public boolean onCreate() {
        try{
            dbHelper = TmpSQLiteOpenHelper.getInstance(getContext());
            // Getting a writable database here runs the helper's create or upgrade at start-up.
            // onCreate reports success either way.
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
        // Left without tables for rawquery, where the builder is not used.
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        boolean rawQuery = false;
        switch (uriMatcher.match(uri)) {
            // Each row case turns the path id into an _id condition and falls through to the next
            // case, which names the same table.
            case CODE_MATCH_TMP_ARTICLE_ID:
                selection = buildIdSelection(uri, selection);
            case CODE_MATCH_TMP_ARTICLE:
                qb.setTables("tmp_article");
                break;
            case CODE_MATCH_TMP_SUBSCRIBE_ITEM_ID:
                selection = buildIdSelection(uri, selection);
            case CODE_MATCH_TMP_SUBSCRIBE_ITEM:
                qb.setTables("tmp_subscribe_item");
                break;
            case CODE_MATCH_TMP_SOCIAL_ITEM_ID:
                selection = buildIdSelection(uri, selection);
            case CODE_MATCH_TMP_SOCIAL_ITEM:
                qb.setTables("tmp_social_item");
                break;
            case CODE_MATCH_TMP_AD_ITEM_ID:
                selection = buildIdSelection(uri, selection);
            case CODE_MATCH_TMP_AD_ITEM:
                qb.setTables("tmp_ad_items");
                break;
            case CODE_MATCH_INFORMATION_FLOW_UUID_ITEM:
                selection = buildIdSelection(uri, selection);
            case CODE_MATCH_INFORMATION_FLOW_UUID_ITEMS:
                qb.setTables("tmp_information_flow_uuid_items");
                break;
            case CODE_MATCH_INFORMATION_FLOW_REFRESHTIME_ITEM:
                selection = buildIdSelection(uri, selection);
            case CODE_MATCH_INFORMATION_FLOW_REFRESHTIME_ITEMS:
                qb.setTables("tmp_information_flow_refresh_time_items");
                break;
            case CODE_MATCH_RAWQUERY:
                rawQuery = true;
                break;
        }

        // Queries open the writable database too, the same handle the write methods use.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor c;
        if (rawQuery) {
            // The selection is the whole SQL statement and selectionArgs fill its placeholders;
            // projection and sortOrder are ignored here.
            c = db.rawQuery(selection, selectionArgs);
        } else {
            c = qb.query(db, projection, selection, selectionArgs, null, null,
                    sortOrder);
        }
        // Ties the cursor to the request URI, so a notifyChange on that URI from a later write
        // reaches the cursor's observers.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;

    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long rowId = 0;
        Uri wrapperUri = null;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Inserts go only through collection URIs. Row, no-notify and rawquery URIs leave rowId at
        // 0 and return null.
        switch (uriMatcher.match(uri)) {
            case CODE_MATCH_TMP_ARTICLE:
                // tmp_article's UNIQUE (uid, sub_id_hash) uses ON CONFLICT IGNORE. A duplicate is
                // therefore not stored, insert returns -1, and the method returns null without
                // notifying.
                rowId = db.insert("tmp_article", null, values);
                wrapperUri = TmpSQLiteTables.TableTmpArticle.articleUri;
                break;
            case CODE_MATCH_TMP_SUBSCRIBE_ITEM:
                rowId = db.insert("tmp_subscribe_item", null, values);
                wrapperUri = TmpSQLiteTables.TableTmpSubscribeItem.contentUri;
                break;
            case CODE_MATCH_TMP_SOCIAL_ITEM:
                rowId = db.insert("tmp_social_item", null, values);
                wrapperUri = TmpSQLiteTables.TableTmpSocialItem.contentUri;
                break;
            case CODE_MATCH_TMP_AD_ITEM:
                rowId = db.insert("tmp_ad_items", null, values);
                wrapperUri = TmpSQLiteTables.TableTmpAdItem.contentUri;
                break;
            case CODE_MATCH_INFORMATION_FLOW_UUID_ITEMS:
                rowId = db.insert("tmp_information_flow_uuid_items", null, values);
                wrapperUri = TmpSQLiteTables.TableTmpInformationFlowUuidItem.contentUri;
                break;
            case CODE_MATCH_INFORMATION_FLOW_REFRESHTIME_ITEMS:
                rowId = db.insert("tmp_information_flow_refresh_time_items", null, values);
                wrapperUri = TmpSQLiteTables.TableTmpInformationFlowRefreshTimeItem.contentUri;
                break;

        }
        // The returned URI is the table's content URI with the new id appended, e.g.
        // TableTmpSocialItem.contentUri with 12 appended.
        if (rowId > 0) {

            // Notifies the collection URI the insert came through, not the new row URI.
            getContext().getContentResolver().notifyChange(uri, null);
            return ContentUris.withAppendedId(wrapperUri, rowId);
        }
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        int count = 0;
        // Kept in a variable because the notification step after the switch checks it again.
        final int match =uriMatcher.match(uri);
        switch (match) {
            case CODE_MATCH_TMP_ARTICLE_ID:
                selection = buildIdSelection(uri, selection);
            case CODE_MATCH_TMP_ARTICLE:
            // Shares the tmp_article delete with the collection URI; the two differ only in the
            // notification check after the switch.
            case CODE_MATCH_TMP_ARTICLE_NO_NOTIFY:
                // selectionArgs go straight to SQLite, so they must line up with the ?
                // placeholders in the caller's selection. The id condition added for row URIs has
                // no placeholders.
                count = db.delete("tmp_article",
                        selection, selectionArgs);
                break;
            case CODE_MATCH_TMP_SUBSCRIBE_ITEM_ID:
                selection = buildIdSelection(uri, selection);
            case CODE_MATCH_TMP_SUBSCRIBE_ITEM:
                count = db.delete("tmp_subscribe_item",
                        selection, selectionArgs);
                break;
            case CODE_MATCH_TMP_SOCIAL_ITEM_ID:
                selection = buildIdSelection(uri, selection);
            case CODE_MATCH_TMP_SOCIAL_ITEM:
                count = db.delete("tmp_social_item",
                        selection, selectionArgs);
                break;
            case CODE_MATCH_TMP_AD_ITEM_ID:
                selection = buildIdSelection(uri, selection);
            case CODE_MATCH_TMP_AD_ITEM:
                count = db.delete("tmp_ad_items",
                        selection, selectionArgs);
                break;
            case CODE_MATCH_INFORMATION_FLOW_UUID_ITEM:
                selection = buildIdSelection(uri, selection);
            case CODE_MATCH_INFORMATION_FLOW_UUID_ITEMS:
                count = db.delete("tmp_information_flow_uuid_items",
                        selection, selectionArgs);
                break;
            case CODE_MATCH_INFORMATION_FLOW_REFRESHTIME_ITEM:
                selection = buildIdSelection(uri, selection);
            case CODE_MATCH_INFORMATION_FLOW_REFRESHTIME_ITEMS:
                count = db.delete("tmp_information_flow_refresh_time_items",
                        selection, selectionArgs);
                break;
        }
        // The no-notify URI skips notification entirely. Otherwise observers are notified when
        // rows were removed, and on SDK versions below 8 also when none were.
        if (match != CODE_MATCH_TMP_ARTICLE_NO_NOTIFY) {
            if (count > 0) {
                getContext().getContentResolver().notifyChange(uri, null);
            } else {
                if (VersionUtils.getSdkVersion() < 8) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }
            }
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count = 0;

        // Uses the same row-then-collection fall-through as query and delete. An unmatched URI
        // updates nothing and returns 0 without notifying.
        switch (uriMatcher.match(uri)) {
            case CODE_MATCH_TMP_ARTICLE_ID:
                selection = buildIdSelection(uri, selection);
            case CODE_MATCH_TMP_ARTICLE:
                count = db.update("tmp_article", values,
                        selection, selectionArgs);
                break;
            case CODE_MATCH_TMP_SUBSCRIBE_ITEM_ID:
                selection = buildIdSelection(uri, selection);
            case CODE_MATCH_TMP_SUBSCRIBE_ITEM:
                count = db.update("tmp_subscribe_item", values,
                        selection, selectionArgs);
                break;
            case CODE_MATCH_TMP_SOCIAL_ITEM_ID:
                selection = buildIdSelection(uri, selection);
            case CODE_MATCH_TMP_SOCIAL_ITEM:
                count = db.update("tmp_social_item", values,
                        selection, selectionArgs);
                break;
            case CODE_MATCH_TMP_AD_ITEM_ID:
                selection = buildIdSelection(uri, selection);
            case CODE_MATCH_TMP_AD_ITEM:
                count = db.update("tmp_ad_items", values,
                        selection, selectionArgs);
                break;
            case CODE_MATCH_INFORMATION_FLOW_UUID_ITEM:
                selection = buildIdSelection(uri, selection);
            case CODE_MATCH_INFORMATION_FLOW_UUID_ITEMS:
                count = db.update("tmp_information_flow_uuid_items", values,
                        selection, selectionArgs);
                break;
            case CODE_MATCH_INFORMATION_FLOW_REFRESHTIME_ITEM:
                selection = buildIdSelection(uri, selection);
            case CODE_MATCH_INFORMATION_FLOW_REFRESHTIME_ITEMS:
                count = db.update("tmp_information_flow_refresh_time_items", values,
                        selection, selectionArgs);
                break;
        }
        // Unlike delete, an update that changes no rows never notifies, whatever the SDK version.
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    /**
     * Appends _id = <second path segment> to the caller's selection and wraps that selection in
     * parentheses, so an OR inside it cannot override the id condition. For tmp_ad_items/3 with
     * "state = ?" the result is "(state = ?) AND _id = 3". A null or empty selection gives "_id =
     * 3".
     */
    private static String buildIdSelection(Uri uri, String selection) {
        if (!TextUtils.isEmpty(selection)) {
            selection = "(" + selection + ") AND ";
        }
        String idSelection = "_id = " + uri.getPathSegments().get(1);
        return selection != null ? selection + idSelection : idSelection;
    }


}
