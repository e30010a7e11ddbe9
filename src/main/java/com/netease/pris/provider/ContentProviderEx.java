/*
 * Exposes the app's SQLite tables through Android's content provider interface, using a static
 * UriMatcher to route each URI to one table. A URI is matched to an integer code. The switch in
 * delete, insert, query or update turns that code into a table name, and a path ending in a
 * numeric id narrows the caller's selection to that row through appendIdSelection. The database
 * helper is opened in onCreate and reopened lazily by getWritableDb if that open failed, so each
 * operation first fetches a database and returns an empty result when none is available.
 * Successful writes notify observers of the URI, and query cursors register for that same URI.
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

import com.netease.pris.util.VersionUtils;

/**
 * Keeps one helper reference per provider instance. The routing table is static, so this class and
 * both nested subclasses share it.
 */
public class ContentProviderEx extends ContentProvider {
    /**
     * Null until openDatabase succeeds, and set back to null when opening throws. getWritableDb
     * reads null as the cue to try again. It is only read and written inside the two synchronized
     * methods, so access is guarded by the instance lock.
     */
    private SQLiteOpenHelperEx dbHelper;

    /**
     * Match codes returned by sUriMatcher. Codes only need to be distinct and different from
     * UriMatcher.NO_MATCH (-1). For every table, the single-row code is the list code plus one,
     * for example ALL_ACCOUNTS 1 and SINGLE_ACCOUNT 2. Code 0 is the raw-query route, which only
     * query accepts.
     */
    private static final int ALL_RAWQUERYS = 0;
    private static final int ALL_ACCOUNTS = 1;
    private static final int SINGLE_ACCOUNT = 2;
    private static final int ALL_FAVORITES = 3;
    private static final int SINGLE_FAVORITE = 4;
    private static final int ALL_SUBSCRIBE = 5;
    private static final int SINGLE_SUBSCRIBE = 6;
    private static final int ALL_STATUS = 7;
    private static final int SINGLE_STATUS = 8;
    private static final int ALL_CACHE = 9;
    private static final int SINGLE_CACHE = 10;
    private static final int ALL_SEARCH = 11;
    private static final int SINGLE_SEARCH = 12;
    private static final int ALL_CONFIG = 13;
    private static final int SINGLE_CONFIG = 14;
    private static final int ALL_CONVER = 15;
    private static final int SINGLE_CONVER = 16;

    private static final int ALL_TEMPSEARCH = 17;
    private static final int SINGLE_TEMPSEARCH = 18;

    private static final int ALL_TEMPARTICLE = 19;
    private static final int SINGLE_TEMPARTICLE = 20;

    private static final int ALL_TEMPCOMMENT = 21;
    private static final int SINGLE_TEMPCOMMENT = 22;

    private static final int ALL_TEMPSUBCRIBE = 23;
    private static final int SINGLE_TEMPSUBCRIBE = 24;

    private static final int ALL_WEIBO_ACCOUNTS = 25;
    private static final int SINGLE_WEIBO_ACCOUNT = 26;
    private static final int ALL_OFFLINE = 27;
    private static final int SINGLE_OFFLINE = 28;
    private static final int ALL_FONTS = 29;
    private static final int SINGLE_FONT = 30;
    private static final int ALL_ADS = 37;
    private static final int SINGLE_AD = 38;

    private static final int SUBSCRIBE_TMP = 39;
    private static final int SUBSCRIBE_TMP_ID = 40;
    
    private static final int BOOK_TMP = 41;
    private static final int BOOK_TMP_ID = 42;

    private static final int MSGCENTER = 43;
    private static final int MSGCENTER_ID = 44;
    
    /**
     * off_my_subscribe has three codes: the list, a single row, and SUBSCRIBE_OFF2 for the
     * "simple" path. Only query knows SUBSCRIBE_OFF2, and it treats the list code and the simple
     * code differently.
     */
    private static final int SUBSCRIBE_OFF = 48;
    private static final int SUBSCRIBE_OFF_ID = 49;
    private static final int SUBSCRIBE_OFF2 = 50;
    
    private static final int MAILPUSH = 51;
    private static final int MAILPUSH_ID = 52;
    
    private static final int SOCIAL_LOCAL_MSG_LIST = 53;
    private static final int SOCIAL_LOCAL_MSG_ID = 54;

    private static final int ACCOUNT_SUB_INFO_LIST = 55;
    private static final int ACCOUNT_SUB_INFO_ID = 56;

    private static final int HEADLINE_LIST = 57;
    private static final int HEADLINE_ID = 58;

	private static final int ALARMS = 59;
	private static final int ALARMS_ID = 60;
	
	private static final int ReadHistory_ARTICLE = 61;
	private static final int ReadHistory_ARTICLE_ID = 62;
	
	private static final int ReadHistory_SUSCRIBE_ITEM = 63;
	private static final int ReadHistory_SUSCRIBE_ITEM_ID = 64;

	private static final int TABLE_READBOOK_DURATION = 65;
	private static final int TABLE_READBOOK_DURATION_ID = 66;

	private static final int TABLE_SHELF_BOOK = 67;
	private static final int TABLE_SHELF_BOOK_ID = 68;

    /**
     * The root code is NO_MATCH, so any URI not registered below matches -1. That falls to the
     * default branch of each switch, which throws UnsupportedOperationException.
     */
    private static final UriMatcher sUriMatcher = new UriMatcher(
            UriMatcher.NO_MATCH);
    static {
        // Every route uses the same authority. A bare segment maps to a list code and "segment/#"
        // to the single-row code, where # matches one all-digit path segment. For example, a URI
        // with path favorite/12 matches SINGLE_FAVORITE, and appendIdSelection later reads "12" as
        // path segment 1. The rawquery path names no table; query runs the caller's selection as a
        // complete SQL statement for it.
        sUriMatcher.addURI(TableClassColumns.mainAuthority, "rawquery",
                ALL_RAWQUERYS);

        sUriMatcher.addURI(TableClassColumns.mainAuthority,
                "account", ALL_ACCOUNTS);
        sUriMatcher.addURI(TableClassColumns.mainAuthority,
                        "account/#", SINGLE_ACCOUNT);

        sUriMatcher.addURI(TableClassColumns.mainAuthority,
                "favorite", ALL_FAVORITES);
        sUriMatcher.addURI(TableClassColumns.mainAuthority,
                "favorite/#", SINGLE_FAVORITE);

        sUriMatcher.addURI(TableClassColumns.mainAuthority,
                "subscribe",
                ALL_SUBSCRIBE);

        sUriMatcher.addURI(TableClassColumns.mainAuthority,
                "subscribe/#", SINGLE_SUBSCRIBE);

        sUriMatcher.addURI(TableClassColumns.mainAuthority,
                "article_status", ALL_STATUS);
        sUriMatcher.addURI(TableClassColumns.mainAuthority,
                "article_status/#",
                SINGLE_STATUS);
        // Each path segment string is spelled exactly like the table name used in every switch,
        // including this one. Renaming a table therefore means changing the string here and in all
        // four operations.
        sUriMatcher.addURI(TableClassColumns.mainAuthority,
                "cachetabable", ALL_CACHE);
        sUriMatcher.addURI(TableClassColumns.mainAuthority,
                "cachetabable/#", SINGLE_CACHE);
        sUriMatcher.addURI(TableClassColumns.mainAuthority,
                "config", ALL_CONFIG);
        sUriMatcher.addURI(TableClassColumns.mainAuthority,
                        "config/#", SINGLE_CONFIG);
        sUriMatcher.addURI(TableClassColumns.mainAuthority,
                "search", ALL_SEARCH);
        sUriMatcher.addURI(TableClassColumns.mainAuthority,
                "search/#", SINGLE_SEARCH);
        sUriMatcher.addURI(TableClassColumns.mainAuthority,
                "conver", ALL_CONVER);
        sUriMatcher.addURI(TableClassColumns.mainAuthority,
                "conver/#",
                SINGLE_CONVER);
        sUriMatcher.addURI(TableClassColumns.mainAuthority,
                "temp_search", ALL_TEMPSEARCH);
        sUriMatcher.addURI(TableClassColumns.mainAuthority,
                "temp_search/#",
                SINGLE_TEMPSEARCH);
        sUriMatcher.addURI(TableClassColumns.mainAuthority,
                "temp_article", ALL_TEMPARTICLE);
        sUriMatcher.addURI(TableClassColumns.mainAuthority,
                "temp_article/#",
                SINGLE_TEMPARTICLE);
        sUriMatcher.addURI(TableClassColumns.mainAuthority,
                "temp_comment", ALL_TEMPCOMMENT);
        sUriMatcher.addURI(TableClassColumns.mainAuthority,
                "temp_comment/#",
                SINGLE_TEMPCOMMENT);
        sUriMatcher.addURI(TableClassColumns.mainAuthority,
                "temp_subcribe", ALL_TEMPSUBCRIBE);
        sUriMatcher.addURI(TableClassColumns.mainAuthority,
                "temp_subcribe/#",
                SINGLE_TEMPSUBCRIBE);

        sUriMatcher.addURI(TableClassColumns.mainAuthority,
                "weibo_account", ALL_WEIBO_ACCOUNTS);
        sUriMatcher
                .addURI(TableClassColumns.mainAuthority,
                        "weibo_account/#",
                        SINGLE_WEIBO_ACCOUNT);

        sUriMatcher.addURI(TableClassColumns.mainAuthority,
                "offline", ALL_OFFLINE);
        sUriMatcher.addURI(TableClassColumns.mainAuthority,
                "offline/#", SINGLE_OFFLINE);

        sUriMatcher.addURI(TableClassColumns.mainAuthority,
                "fonts", ALL_FONTS);
        sUriMatcher.addURI(TableClassColumns.mainAuthority,
                "fonts/#", SINGLE_FONT);

        sUriMatcher.addURI(TableClassColumns.mainAuthority,
                "ads", ALL_ADS);
        sUriMatcher.addURI(TableClassColumns.mainAuthority,
                "ads/#", SINGLE_AD);
        
        // The tmp_, off_, msgcenter, mailPush and read_history routes follow the same list and
        // "/#" pattern as the tables above.
        sUriMatcher.addURI(TableClassColumns.mainAuthority,
                "tmp_my_subscribe", SUBSCRIBE_TMP);
        sUriMatcher.addURI(TableClassColumns.mainAuthority, 
        		"tmp_my_subscribe/#", SUBSCRIBE_TMP_ID);
        
        sUriMatcher.addURI(TableClassColumns.mainAuthority,
                "tmp_my_book", BOOK_TMP);
        sUriMatcher.addURI(TableClassColumns.mainAuthority, 
        		"tmp_my_book/#", BOOK_TMP_ID);

        sUriMatcher.addURI(TableClassColumns.mainAuthority,
                "msgcenter", MSGCENTER);
        sUriMatcher.addURI(TableClassColumns.mainAuthority,
                "msgcenter/#", MSGCENTER_ID);

        sUriMatcher.addURI(TableClassColumns.mainAuthority,
                "off_my_subscribe", SUBSCRIBE_OFF);
        sUriMatcher.addURI(TableClassColumns.mainAuthority, 
        		"off_my_subscribe/#", SUBSCRIBE_OFF_ID);
        // "simple" contains letters, so it never matches the numeric "/#" route above and gets its
        // own code instead of being read as an id.
        sUriMatcher.addURI(TableClassColumns.mainAuthority, 
        		"off_my_subscribe/simple", SUBSCRIBE_OFF2);
        
        sUriMatcher.addURI(TableClassColumns.mainAuthority,
                "mailPush", MAILPUSH);
        sUriMatcher.addURI(TableClassColumns.mainAuthority,
                "mailPush/#", MAILPUSH_ID);
        
        sUriMatcher.addURI(TableClassColumns.mainAuthority,
                "social_local_msg",SOCIAL_LOCAL_MSG_LIST);
        sUriMatcher.addURI(TableClassColumns.mainAuthority,
                "social_local_msg/#", SOCIAL_LOCAL_MSG_ID);

        sUriMatcher.addURI(TableClassColumns.mainAuthority,
                "account_sub_info",ACCOUNT_SUB_INFO_LIST);
        sUriMatcher.addURI(TableClassColumns.mainAuthority,
                "account_sub_info/#", ACCOUNT_SUB_INFO_ID);

        sUriMatcher.addURI(TableClassColumns.mainAuthority,
                "headline",HEADLINE_LIST);
        sUriMatcher.addURI(TableClassColumns.mainAuthority,
                "headline/#", HEADLINE_ID);
        
        sUriMatcher.addURI(TableClassColumns.mainAuthority,
        		"alarms",ALARMS);
		sUriMatcher.addURI(TableClassColumns.mainAuthority,
				"alarms/#", ALARMS_ID);
        
		sUriMatcher.addURI(TableClassColumns.mainAuthority,
                "read_history_article",ReadHistory_ARTICLE);
		sUriMatcher.addURI(TableClassColumns.mainAuthority,
                "read_history_article/#", ReadHistory_ARTICLE_ID);

		sUriMatcher.addURI(TableClassColumns.mainAuthority,
                "read_history_subscribe_item",ReadHistory_SUSCRIBE_ITEM);
		sUriMatcher.addURI(TableClassColumns.mainAuthority,
                "read_history_subscribe_item/#", ReadHistory_SUSCRIBE_ITEM_ID);
		
		sUriMatcher.addURI(TableClassColumns.mainAuthority,
                "tmp_read_book_duration_items",TABLE_READBOOK_DURATION);
		sUriMatcher.addURI(TableClassColumns.mainAuthority,
				"tmp_read_book_duration_items/#", TABLE_READBOOK_DURATION_ID);
		sUriMatcher.addURI(TableClassColumns.mainAuthority,
                "tmp_shelf_book",TABLE_SHELF_BOOK);
		sUriMatcher.addURI(TableClassColumns.mainAuthority,
				"tmp_shelf_book/#", TABLE_SHELF_BOOK_ID);
    }

    /**
     * Returns true even when opening the database failed, so the provider is still published. The
     * failure is retried lazily by getWritableDb on the first operation.
     */
    @Override
    public boolean onCreate() {
        openDatabase();
        return true;
    }

    /**
     * Fetches the helper and opens it once so that creation or open errors happen here rather than
     * inside an operation. On SQLiteException it logs the stack trace, closes and drops the
     * helper, and returns false. Other exception types are not caught and reach the caller. It is
     * synchronized on the provider, so it cannot run at the same time as getWritableDb.
     */
    private synchronized boolean openDatabase()
    {
        boolean bRet = true;
        try {
            dbHelper = SQLiteOpenHelperEx
                    .getInstance(getContext());
            // The returned database is discarded. The call only forces the helper to open the
            // database now, so any SQLiteException is caught by this method.
            dbHelper.getWritableDatabase();
        } catch (SQLiteException e) {
            e.printStackTrace();
            // Closing releases whatever the helper had opened before failing. Setting the field to
            // null makes getWritableDb try again on its next call.
            if (dbHelper != null) {
                dbHelper.close();
                dbHelper = null;
            }
            bRet = false;
        }
        return bRet;
    }

    /**
     * Returns null only when a fresh open attempt has just failed, so every caller checks for
     * null. Because this method and openDatabase are both synchronized on the instance, the null
     * check and the reopen happen as one step. For example, if onCreate failed and dbHelper is
     * null, the first delete calls openDatabase again; if that succeeds, the delete proceeds
     * normally.
     */
    private synchronized SQLiteDatabase getWritableDb() {
    	if (dbHelper == null) {
    		openDatabase();
    	}
        // If the retry just above also failed, dbHelper is still null and null is returned.
        // Otherwise the helper's writable database is returned.
        return dbHelper != null ? dbHelper.getWritableDatabase() : null;
    }

    /**
     * Each single-row case narrows selection to its id and then falls through to its list case,
     * which runs the delete on the same table. There is no break between the two cases of a pair.
     * Returns the number of rows removed, or 0 when no database is available.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = getWritableDb();
        // With no database, nothing is deleted, 0 is returned and no notification is sent.
        if (db == null) {
            return 0;
        }
        int count = 0;
        // The match code decides the table. An unregistered URI throws in the default branch
        // before any row is touched.
        switch (sUriMatcher.match(uri)) {
            // Falls through here and in every other pair without a break. Adding a break after
            // this line would make SINGLE_ACCOUNT skip the delete and return 0.
            case SINGLE_ACCOUNT:
                selection = appendIdSelection(uri, selection);
            case ALL_ACCOUNTS:
                // SQLiteDatabase.delete with a null where clause removes every row of the table,
                // so ALL_ACCOUNTS with no selection empties it.
                count = db.delete("account",
                        selection, selectionArgs);
                break;
            case SINGLE_FAVORITE:
                selection = appendIdSelection(uri, selection);
            case ALL_FAVORITES:
                count = db.delete("favorite",
                        selection, selectionArgs);
                break;
            case SINGLE_SUBSCRIBE:
                selection = appendIdSelection(uri, selection);
                // Fall through.
            case ALL_SUBSCRIBE:
                count = db.delete("subscribe",
                        selection, selectionArgs);
                break;
            case SINGLE_STATUS:
                selection = appendIdSelection(uri, selection);
                // Fall through.
            case ALL_STATUS:
                count = db.delete(
                        "article_status",
                        selection, selectionArgs);
                break;
            case SINGLE_CACHE:
                selection = appendIdSelection(uri, selection);
                // Fall through.
            case ALL_CACHE:
                count = db.delete(
                        "cachetabable",
                        selection, selectionArgs);
                break;
            case SINGLE_SEARCH:
                selection = appendIdSelection(uri, selection);
                // Fall through.
            case ALL_SEARCH:
                count = db.delete("search",
                        selection, selectionArgs);
                break;
            case SINGLE_CONFIG:
                selection = appendIdSelection(uri, selection);
            case ALL_CONFIG:
                count = db.delete("config",
                        selection, selectionArgs);
                break;
            case SINGLE_CONVER:
                selection = appendIdSelection(uri, selection);
            case ALL_CONVER:
                count = db.delete("conver",
                        selection, selectionArgs);
                break;
            case SINGLE_TEMPSEARCH:
                selection = appendIdSelection(uri, selection);
                // Fall through.
            case ALL_TEMPSEARCH:
                count = db.delete(
                        "temp_search",
                        selection, selectionArgs);
                break;
            case SINGLE_TEMPARTICLE:
                selection = appendIdSelection(uri, selection);
                // Fall through.
            case ALL_TEMPARTICLE:
                count = db.delete(
                        "temp_article",
                        selection, selectionArgs);
                break;
            case SINGLE_TEMPCOMMENT:
                selection = appendIdSelection(uri, selection);
                // Fall through.
            case ALL_TEMPCOMMENT:
                count = db.delete(
                        "temp_comment",
                        selection, selectionArgs);
                break;
            case SINGLE_TEMPSUBCRIBE:
                selection = appendIdSelection(uri, selection);
                // Fall through.
            case ALL_TEMPSUBCRIBE:
                count = db.delete(
                        "temp_subcribe",
                        selection, selectionArgs);
                break;
            case SINGLE_WEIBO_ACCOUNT:
                selection = appendIdSelection(uri, selection);
                // Fall through.
            case ALL_WEIBO_ACCOUNTS:
                count = db.delete("weibo_account",
                        selection, selectionArgs);
                break;
            case SINGLE_OFFLINE:
                selection = appendIdSelection(uri, selection);
                // Fall through.
            case ALL_OFFLINE:
                count = db
                        .delete("offline", selection,
                                selectionArgs);
                break;
            case SINGLE_FONT:
                selection = appendIdSelection(uri, selection);
                // Fall through.
            case ALL_FONTS:
                count = db.delete("fonts", selection,
                        selectionArgs);
                break;
            case SINGLE_AD:
                selection = appendIdSelection(uri, selection);
            case ALL_ADS:
                count = db.delete("ads", selection,
                        selectionArgs);
                break;
            case SUBSCRIBE_TMP_ID:
                selection = appendIdSelection(uri, selection);
            case SUBSCRIBE_TMP:
                count = db.delete("tmp_my_subscribe", selection,
                        selectionArgs);
                break;
            case BOOK_TMP_ID:
                selection = appendIdSelection(uri, selection);
            case BOOK_TMP:
                count = db.delete("tmp_my_book", selection,
                        selectionArgs);
                break;
            case SUBSCRIBE_OFF_ID:
                selection = appendIdSelection(uri, selection);
            // Deletes from off_my_subscribe alone, whereas query reads this code from a join with
            // tmp_my_subscribe.
            case SUBSCRIBE_OFF:
                count = db.delete("off_my_subscribe", selection,
                        selectionArgs);
                break;
            case MSGCENTER_ID:
                selection = appendIdSelection(uri, selection);
            case MSGCENTER:
                count = db.delete("msgcenter", selection,
                        selectionArgs);
                break;
            case MAILPUSH_ID:
                selection = appendIdSelection(uri, selection);
            case MAILPUSH:
                count = db.delete("mailPush",
                		selection, selectionArgs);
                break;
            case SOCIAL_LOCAL_MSG_ID:
                selection = appendIdSelection(uri, selection);
            case SOCIAL_LOCAL_MSG_LIST:
                count = db.delete("social_local_msg",
                		selection, selectionArgs);
                break;
            case ACCOUNT_SUB_INFO_ID:
                selection = appendIdSelection(uri, selection);
            case ACCOUNT_SUB_INFO_LIST:
                count = db.delete("account_sub_info",
                		selection, selectionArgs);
                break;
            case HEADLINE_ID:
                selection = appendIdSelection(uri, selection);
            case HEADLINE_LIST:
                count = db.delete("headline",
                		selection, selectionArgs);
                break;
			case ALARMS_ID:
				selection = appendIdSelection(uri, selection);
			case ALARMS:
				count = db.delete("alarms",
						selection, selectionArgs);
				break;
			case ReadHistory_ARTICLE_ID:
				selection = appendIdSelection(uri, selection);
			case ReadHistory_ARTICLE:
				count = db.delete("read_history_article",
						selection, selectionArgs);
				break;
			case ReadHistory_SUSCRIBE_ITEM_ID:
				selection = appendIdSelection(uri, selection);
			case ReadHistory_SUSCRIBE_ITEM:
				count = db.delete("read_history_subscribe_item",
						selection, selectionArgs);
				break;
			case TABLE_READBOOK_DURATION_ID:
				selection = appendIdSelection(uri, selection);
			case TABLE_READBOOK_DURATION:
				count = db.delete("tmp_read_book_duration_items",
						selection, selectionArgs);
				break;
			case TABLE_SHELF_BOOK_ID:
				selection = appendIdSelection(uri, selection);
			case TABLE_SHELF_BOOK:
				count = db.delete("tmp_shelf_book",
						selection, selectionArgs);
				break;
            // Besides unknown URIs, this branch also catches the rawquery code and SUBSCRIBE_OFF2,
            // which only query handles.
            default:
                throw new UnsupportedOperationException(
                        "Cannot delete that URI: " + uri);
        }
        // Observers of the caller's URI are notified when at least one row went away. When
        // VersionUtils reports an SDK version below 8, they are notified even when nothing was
        // deleted.
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
		} else if (VersionUtils.getSdkVersion() < 8) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
        return count;
    }
    /**
     * Reports no MIME type for any URI, including the ones the matcher recognises.
     */
    @Override
    public String getType(Uri uri) {
        return null;
    }
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = getWritableDb();
        if (db == null) {
            return null;
        }
        Uri retUri = null;
        // Assigned in every branch that does not throw, so the check after the switch always reads
        // a set value.
        long rowId;
        // Base for the returned row URI, taken from the column classes rather than from the
        // caller's URI. The change notification still goes to the caller's URI.
        Uri notifyUri = null;
        switch (sUriMatcher.match(uri)) {
            case ALL_ACCOUNTS:
                rowId = db.insert("account", null,
                        values);
                notifyUri = TableClassColumns.AccountColumn.accountUri;
                break;
            case ALL_FAVORITES:
                rowId = db.insert("favorite", null,
                        values);
                notifyUri = TableClassColumns.FavoriteColumns.favoriteUri;
                break;
            case ALL_SUBSCRIBE:
                rowId = db.insert("subscribe", null,
                        values);
                notifyUri = TableClassColumns.SubscribeColumns.subscribeUri;
                break;
            case ALL_STATUS:
                rowId = db.insert("article_status",
                        null, values);
                notifyUri = TableClassColumns.StatusColumns.statusUri;
                break;
            case ALL_CACHE:
                // Cache rows get the current time in epoch milliseconds as their timestamp unless
                // the caller supplied one. The value is put into the given values before
                // inserting.
                if (!values.containsKey("timestamp")) {
                    Long time = Long.valueOf(System.currentTimeMillis());
                    values.put("timestamp",
                            time);
                }
                rowId = db.insert("cachetabable", null,
                        values);
                notifyUri = TableClassColumns.CacheColumns.cacheUri;
                break;
            case ALL_SEARCH:
                rowId = db.insert("search", null,
                        values);
                notifyUri = TableClassColumns.SearchColumns.searchUri;
                break;
            case ALL_CONFIG:
                rowId = db.insert("config", null,
                        values);
                notifyUri = TableClassColumns.ConfigColumns.configUri;
                break;
            case ALL_CONVER:
                rowId = db.insert("conver", null,
                        values);
                notifyUri = TableClassColumns.ConverImageColumns.converImageUri;
                break;
            case ALL_TEMPSEARCH:
                rowId = db.insert("temp_search",
                        null,
                        values);
                notifyUri = TableClassColumns.T_SearchInfoColumns.tempSearchUri;
                break;
            case ALL_TEMPARTICLE:
                rowId = db.insert("temp_article",
                        null,
                        values);
                notifyUri = TableClassColumns.T_ArticleColumns.tempArticleUri;
                break;
            case ALL_TEMPCOMMENT:
                rowId = db.insert("temp_comment",
                        null,
                        values);
                notifyUri = TableClassColumns.T_CommentColumns.tempCommentUri;
                break;
            case ALL_TEMPSUBCRIBE:
                rowId = db.insert("temp_subcribe",
                        null,
                        values);
                notifyUri = TableClassColumns.T_SubcribeColums.tempSubscribeUri;
                break;
            case ALL_WEIBO_ACCOUNTS:
                rowId = db.insert("weibo_account",
                        null,
                        values);
                notifyUri = TableClassColumns.WeiboAccountColumn.weiboAccountUri;
                break;
            case ALL_OFFLINE:
                rowId = db.insert("offline", null,
                        values);
                notifyUri = TableClassColumns.OfflineColumns.offlineUri;
                break;
            case ALL_FONTS:
                rowId = db.insert("fonts", null,
                        values);
                notifyUri = TableClassColumns.PrisFontColumns.prisFontUri;
                break;
            case ALL_ADS:
                rowId = db.insert("ads", null,
                        values);
                notifyUri = TableClassColumns.AdsColumns.adsUri;
                break;
            case SUBSCRIBE_TMP:
                rowId = db.insert("tmp_my_subscribe", null,
                        values);
                notifyUri = TableClassColumns.TableTmpMySubscribe.tmpMySubscribeUri;
                break;
            case BOOK_TMP:
                rowId = db.insert("tmp_my_book", null,
                        values);
                notifyUri = TableClassColumns.TableTmpMyBook.tmpMyBookUri;
                break;
            case SUBSCRIBE_OFF:
                rowId = db.insert("off_my_subscribe", null,
                        values);
                notifyUri = TableClassColumns.TableOffSubscribe.offSubscribeUri;
                break;
            case MSGCENTER:
                rowId = db.insert("msgcenter", null,
                        values);
                notifyUri = TableClassColumns.MsgCenterColumns.msgCenterUri;
                break;
            case MAILPUSH:
                rowId = db.insert("mailPush", null,
                        values);
                notifyUri = TableClassColumns.MailPushColumns.mailPushUri;
                break;
            case SOCIAL_LOCAL_MSG_LIST:
                rowId = db.insert("social_local_msg", null,
                        values);
                notifyUri = TableClassColumns.SocialLocalMessage.socialLocalMessageUri;
                break;
            case ACCOUNT_SUB_INFO_LIST:
                rowId = db.insert("account_sub_info", null,
                        values);
                notifyUri = TableClassColumns.TableAccountSubInfo.accountSubInfoUri;
                break;
            case HEADLINE_LIST:
                rowId = db.insert("headline", null,
                        values);
                notifyUri = TableClassColumns.TableHeadline.headlineUri;
                break;
			case ALARMS:
				rowId = db.insert("alarms", null,
						values);
				notifyUri = TableClassColumns.TableAlarm.alarmUri;
				break;
			case ReadHistory_ARTICLE:
				rowId = db.insert("read_history_article", null,
						values);
				notifyUri = TableClassColumns.TableReadHistoryArticle.readHistoryArticleUri;
				break;
			case ReadHistory_SUSCRIBE_ITEM:
				rowId = db.insert("read_history_subscribe_item", null,
						values);
				notifyUri = TableClassColumns.TableReadHistorySubscribeItem.readHistorySubscribeItemUri;
				break;
			case TABLE_READBOOK_DURATION:
				rowId = db.insert("tmp_read_book_duration_items", null,
						values);
				notifyUri = TableClassColumns.TableReadBookDurationItem.readBookDurationItemUri;
				break;
			case TABLE_SHELF_BOOK:
				rowId = db.insert("tmp_shelf_book", null,
						values);
				notifyUri = TableClassColumns.TableTmpShelfBook.tmpShelfBookUri;
				break;
            default:
                throw new UnsupportedOperationException(
                        "Cannot insert that URI: " + uri);
        }
        // SQLiteDatabase.insert returns -1 on failure, so a failed insert returns null and sends
        // no notification. For example, row id 42 on the favorite route appends "42" as a path
        // segment to the favorites base URI.
        if (rowId > 0) {
            // Notifies the URI the caller used, normally the list URI, not the row URI built on
            // the next line.
            getContext().getContentResolver().notifyChange(uri, null);
            retUri = ContentUris.withAppendedId(notifyUri, rowId);
        }
        return retUri;
    }
    /**
     * Works in two stages. The switch sets the table on a SQLiteQueryBuilder and may narrow
     * selection to one id; only then is the database fetched and the query run. Because the
     * database is fetched after the switch, an unknown URI throws even when no database could be
     * opened. Returns null when no database is available.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        boolean rawQuery = false;
        switch (sUriMatcher.match(uri)) {
            case SINGLE_ACCOUNT:
                selection = appendIdSelection(uri, selection);
            case ALL_ACCOUNTS:
                qb.setTables("account");
                break;
            case SINGLE_FAVORITE:
                selection = appendIdSelection(uri, selection);
            case ALL_FAVORITES:
                qb.setTables("favorite");
                break;
            case SINGLE_SUBSCRIBE:
                selection = appendIdSelection(uri, selection);
            case ALL_SUBSCRIBE:
                qb.setTables("subscribe");
                break;
            // The raw route sets no table and bypasses the builder. Selection must be a complete
            // SQL statement, with selectionArgs binding its ? placeholders, and projection and
            // sortOrder are ignored.
            case ALL_RAWQUERYS:
                rawQuery = true;
                break;

            case SINGLE_STATUS:
                selection = appendIdSelection(uri, selection);
            case ALL_STATUS:
                qb.setTables("article_status");
                break;
            case SINGLE_CACHE:
                selection = appendIdSelection(uri, selection);
            case ALL_CACHE:
                qb.setTables("cachetabable");
                break;

            case SINGLE_SEARCH:
                selection = appendIdSelection(uri, selection);
            case ALL_SEARCH:
                qb.setTables("search");
                break;

            case SINGLE_CONFIG:
                selection = appendIdSelection(uri, selection);
            case ALL_CONFIG:
                qb.setTables("config");
                break;

            case SINGLE_CONVER:
                selection = appendIdSelection(uri, selection);
            case ALL_CONVER:
                qb.setTables("conver");
                break;
            case SINGLE_TEMPSEARCH:
                selection = appendIdSelection(uri, selection);
            case ALL_TEMPSEARCH:
                qb.setTables("temp_search");
                break;

            case SINGLE_TEMPARTICLE:
                selection = appendIdSelection(uri, selection);
            case ALL_TEMPARTICLE:
                qb.setTables("temp_article");
                break;

            case SINGLE_TEMPCOMMENT:
                selection = appendIdSelection(uri, selection);
            case ALL_TEMPCOMMENT:
                qb.setTables("temp_comment");
                break;

            case SINGLE_TEMPSUBCRIBE:
                selection = appendIdSelection(uri, selection);
            case ALL_TEMPSUBCRIBE:
                qb.setTables("temp_subcribe");
                break;
            case SINGLE_WEIBO_ACCOUNT:
                selection = appendIdSelection(uri, selection);
            case ALL_WEIBO_ACCOUNTS:
                qb.setTables("weibo_account");
                break;
            case SINGLE_OFFLINE:
                selection = appendIdSelection(uri, selection);
            case ALL_OFFLINE:
                qb.setTables("offline");
                break;
            case SINGLE_FONT:
                selection = appendIdSelection(uri, selection);
            case ALL_FONTS:
                qb.setTables("fonts");
                break;
            case SINGLE_AD:
                selection = appendIdSelection(uri, selection);
                // Fall through.
            case ALL_ADS:
                qb.setTables("ads");
                break;
            case SUBSCRIBE_TMP_ID:
                selection = appendIdSelection(uri, selection);
            case SUBSCRIBE_TMP:
                qb.setTables("tmp_my_subscribe");
                break;
            case BOOK_TMP_ID:
                selection = appendIdSelection(uri, selection);
            case BOOK_TMP:
                qb.setTables("tmp_my_book");
                break;
            case MSGCENTER_ID:
                selection = appendIdSelection(uri, selection);
            case MSGCENTER:
                qb.setTables("msgcenter");
                break;
            case SUBSCRIBE_OFF_ID:
                selection = appendIdSelection(uri, selection);
            case SUBSCRIBE_OFF:
            	// The list code of off_my_subscribe reads tmp_my_subscribe left-outer-joined to
            	// off_my_subscribe. The builder inserts this table text verbatim and no ON clause
            	// is given here, so any condition linking the two tables has to arrive through
            	// selection.
            	qb.setTables("tmp_my_subscribe left outer join off_my_subscribe");
                break;
            // The "simple" route reads off_my_subscribe on its own, with no join and no id
            // narrowing.
            case SUBSCRIBE_OFF2:
                qb.setTables("off_my_subscribe");
                break;
            case MAILPUSH_ID:
                selection = appendIdSelection(uri, selection);
            case MAILPUSH:
                qb.setTables("mailPush");
                break;
            	
            case SOCIAL_LOCAL_MSG_ID:
                selection = appendIdSelection(uri, selection);
            case SOCIAL_LOCAL_MSG_LIST:
                qb.setTables("social_local_msg");
                break;

            case ACCOUNT_SUB_INFO_ID:
                selection = appendIdSelection(uri, selection);
            case ACCOUNT_SUB_INFO_LIST:
                qb.setTables("account_sub_info");
                break;
                
            case HEADLINE_ID:
                selection = appendIdSelection(uri, selection);
            case HEADLINE_LIST:
                qb.setTables("headline");
                break;
			case ALARMS_ID:
				selection = appendIdSelection(uri, selection);
			case ALARMS:
				qb.setTables("alarms");
				break;
            case ReadHistory_ARTICLE_ID:
				selection = appendIdSelection(uri, selection);
			case ReadHistory_ARTICLE:
				qb.setTables("read_history_article");
				break;
			case ReadHistory_SUSCRIBE_ITEM_ID:
				selection = appendIdSelection(uri, selection);
			case ReadHistory_SUSCRIBE_ITEM:
				qb.setTables("read_history_subscribe_item");
				break;
			case TABLE_READBOOK_DURATION_ID:
				selection = appendIdSelection(uri, selection);
			case TABLE_READBOOK_DURATION:
				qb.setTables("tmp_read_book_duration_items");
				break;
			case TABLE_SHELF_BOOK_ID:
				selection = appendIdSelection(uri, selection);
			case TABLE_SHELF_BOOK:
				qb.setTables("tmp_shelf_book");
				break;
            default:
                throw new UnsupportedOperationException(
                        "Cannot query that URI: " + uri);
        }

        // Stays null when no database is available, so the caller receives null rather than an
        // empty cursor.
        Cursor c = null;
        SQLiteDatabase db = getWritableDb();
        if (db != null) {
            if (!rawQuery) {
                // groupBy and having are always null. The builder combines the table set above
                // with the caller's projection, selection, selectionArgs and sortOrder.
                c = qb.query(db, projection, selection, selectionArgs, null,
                        null,
                        sortOrder);
            } else {
                // db.rawQuery runs selection as the whole statement. The id-narrowing helper is
                // never applied on this path.
                c = db.rawQuery(selection, selectionArgs);
            }
            // Registers the cursor on the caller's URI, so a later notifyChange on that URI from
            // delete, insert or update tells the cursor's observers that its data changed.
            c.setNotificationUri(getContext().getContentResolver(), uri);
        }

        return c;

    }
    /**
     * Mirrors delete: single-row codes narrow selection and fall through to the list case for the
     * same table. Returns the number of updated rows, or 0 without a database. Unlike delete,
     * observers are notified only when count is above zero, with no SDK-version exception.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        SQLiteDatabase db = getWritableDb();
        if (db == null) {
            return 0;
        }
        int count = 0;
        // The match code picks the table as in delete. The raw-query code and SUBSCRIBE_OFF2 are
        // not listed and fall to the default branch.
        switch (sUriMatcher.match(uri)) {
            case SINGLE_ACCOUNT:
                selection = appendIdSelection(uri, selection);
            case ALL_ACCOUNTS:
                count = db.update(
                        "account", values,
                        selection,
                        selectionArgs);
                break;
            case SINGLE_FAVORITE:
                selection = appendIdSelection(uri, selection);
            case ALL_FAVORITES:
                count = db.update(
                        "favorite", values,
                        selection,
                        selectionArgs);
                break;
            case SINGLE_SUBSCRIBE:
                selection = appendIdSelection(uri, selection);
            case ALL_SUBSCRIBE:
                count = db
                        .update("subscribe",
                                values,
                                selection, selectionArgs);
                break;

            case SINGLE_STATUS:
                selection = appendIdSelection(uri, selection);
            case ALL_STATUS:
                count = db.update(
                        "article_status", values,
                        selection, selectionArgs);
                break;
            case SINGLE_CACHE:
                selection = appendIdSelection(uri, selection);
            case ALL_CACHE:
                // Same timestamp default as insert, so every cache update refreshes timestamp
                // unless the caller sets it. A single-row cache update falls through to this check
                // too.
                if (!values.containsKey("timestamp")) {
                    Long time = Long.valueOf(System.currentTimeMillis());
                    values.put("timestamp",
                            time);
                }
                count = db.update("cachetabable",
                        values, selection, selectionArgs);
                break;

            case SINGLE_SEARCH:
                selection = appendIdSelection(uri, selection);
            case ALL_SEARCH:
                count = db.update("search",
                        values, selection, selectionArgs);
                break;

            case SINGLE_CONFIG:
                selection = appendIdSelection(uri, selection);
            case ALL_CONFIG:
                count = db.update("config",
                        values, selection, selectionArgs);
                break;

            case SINGLE_CONVER:
                selection = appendIdSelection(uri, selection);
            case ALL_CONVER:
                count = db.update("conver",
                        values, selection, selectionArgs);
                break;
            case SINGLE_TEMPSEARCH:
                selection = appendIdSelection(uri, selection);
            case ALL_TEMPSEARCH:
                count = db.update(
                        "temp_search", values,
                        selection,
                        selectionArgs);
                break;
            case SINGLE_TEMPARTICLE:
                selection = appendIdSelection(uri, selection);
            case ALL_TEMPARTICLE:
                count = db.update(
                        "temp_article", values,
                        selection,
                        selectionArgs);
                break;
            case SINGLE_TEMPCOMMENT:
                selection = appendIdSelection(uri, selection);
            case ALL_TEMPCOMMENT:
                count = db.update(
                        "temp_comment", values,
                        selection,
                        selectionArgs);
                break;
            case SINGLE_TEMPSUBCRIBE:
                selection = appendIdSelection(uri, selection);
            case ALL_TEMPSUBCRIBE:
                count = db
                        .update("temp_subcribe",
                                values,
                                selection, selectionArgs);
                break;
            case SINGLE_WEIBO_ACCOUNT:
                selection = appendIdSelection(uri, selection);
            case ALL_WEIBO_ACCOUNTS:
                count = db.update(
                        "weibo_account", values,
                        selection,
                        selectionArgs);
                break;
            case SINGLE_OFFLINE:
                selection = appendIdSelection(uri, selection);
            case ALL_OFFLINE:
                count = db.update("offline",
                        values, selection, selectionArgs);
                break;
            case SINGLE_FONT:
                selection = appendIdSelection(uri, selection);
            case ALL_FONTS:
                count = db.update("fonts",
                        values, selection, selectionArgs);
                break;
            case SINGLE_AD:
                selection = appendIdSelection(uri, selection);
                // Fall through.
            case ALL_ADS:
                count = db.update("ads",
                        values, selection, selectionArgs);
                break;

            case SUBSCRIBE_TMP_ID:
                selection = appendIdSelection(uri, selection);
            case SUBSCRIBE_TMP:
                count = db.update("tmp_my_subscribe",
                        values, selection, selectionArgs);
                break;
            case BOOK_TMP_ID:
                selection = appendIdSelection(uri, selection);
            case BOOK_TMP:
                count = db.update("tmp_my_book",
                        values, selection, selectionArgs);
                break;
            case MSGCENTER_ID:
                selection = appendIdSelection(uri, selection);
            case MSGCENTER:
                count = db.update("msgcenter",
                        values, selection, selectionArgs);
                break;
            case SUBSCRIBE_OFF_ID:
                selection = appendIdSelection(uri, selection);
            // Updates off_my_subscribe only, not the joined tables that query reads for this code.
            case SUBSCRIBE_OFF:
                count = db.update("off_my_subscribe",
                        values, selection, selectionArgs);
                break;
            case MAILPUSH_ID:
                selection = appendIdSelection(uri, selection);
            case MAILPUSH:
                count = db.update("mailPush",
                		values, selection, selectionArgs);
                break;
            case SOCIAL_LOCAL_MSG_ID:
                selection = appendIdSelection(uri, selection);
            case SOCIAL_LOCAL_MSG_LIST:
                count = db.update("social_local_msg",
                		values, selection, selectionArgs);
                break;

            case ACCOUNT_SUB_INFO_ID:
                selection = appendIdSelection(uri, selection);
            case ACCOUNT_SUB_INFO_LIST:
                count = db.update("account_sub_info",
                		values, selection, selectionArgs);
                break;
                
            case HEADLINE_ID:
                selection = appendIdSelection(uri, selection);
            case HEADLINE_LIST:
                count = db.update("headline",
                		values, selection, selectionArgs);
                break;
			case ALARMS_ID:
				selection = appendIdSelection(uri, selection);
			case ALARMS:
				count = db.update("alarms",
						values, selection, selectionArgs);
				break;
            case ReadHistory_ARTICLE_ID:
				selection = appendIdSelection(uri, selection);
			case ReadHistory_ARTICLE:
				count = db.update("read_history_article",
						values, selection, selectionArgs);
				break;
			case ReadHistory_SUSCRIBE_ITEM_ID:
				selection = appendIdSelection(uri, selection);
			case ReadHistory_SUSCRIBE_ITEM:
				count = db.update("read_history_subscribe_item",
						values, selection, selectionArgs);
				break;
			case TABLE_READBOOK_DURATION_ID:
				selection = appendIdSelection(uri, selection);
			case TABLE_READBOOK_DURATION:
				count = db.update("tmp_read_book_duration_items",
						values, selection, selectionArgs);
				break;
			case TABLE_SHELF_BOOK_ID:
				selection = appendIdSelection(uri, selection);
			case TABLE_SHELF_BOOK:
				count = db.update("tmp_shelf_book",
						values, selection, selectionArgs);
				break;
            // Besides unknown URIs, this branch throws for the rawquery code and SUBSCRIBE_OFF2 as
            // well.
            default:
                throw new UnsupportedOperationException(
                        "Cannot update that URI: " + uri);
        }
        // No notification is sent when the update matched no rows, whatever the SDK version.
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    /**
     * Wraps an existing selection in parentheses before adding the id test, so an OR inside it
     * cannot widen the match beyond the id. Example: path favorite/7 with selection "a=1 OR b=2"
     * gives "(a=1 OR b=2) AND _id = 7". Segment 1 is the id because every single-row pattern has
     * exactly two segments, the second matched by #.
     */
    private static String appendIdSelection(Uri uri, String selection) {
        // TextUtils.isEmpty treats null and the empty string alike, so both leave a selection of
        // just the id test, for example "_id = 7".
        if (!TextUtils.isEmpty(selection)) {
            selection = "(" + selection + ") AND ";
        } else {
            selection = "";
        }
        // Append the ID itself
        selection += "_id = "
                + uri.getPathSegments().get(1);
        // The id is written into the SQL text rather than bound as an argument, so selectionArgs
        // still line up only with the placeholders in the caller's own selection.
        return selection;
    }

    /**
     * Adds no members; routing, helper handling and all four operations are inherited unchanged
     * from the base class.
     */
    public static class ProviderHD extends ContentProviderEx {
    }

    /**
     * Like ProviderHD, an empty subclass whose behaviour is the base class's, including the shared
     * static matcher and authority.
     */
    public static class ProviderMobile extends ContentProviderEx {
    }
}
