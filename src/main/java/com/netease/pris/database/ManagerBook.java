/*
 * Reads and writes per-account book data (Book state rows, catalog and section rows, bookmarks,
 * tags, block entries, BookBaoYue records and page counts). Most calls go through the provider
 * URIs; batches and multi-table copies go straight to BookSQLiteOpenHelper's writable database.
 * Book states are mirrored in a lazily loaded static map keyed by account plus book id, and
 * BookBaoYue records in a second map. Writers update these maps after the database succeeds, and
 * clearCaches drops both so the next read reloads them. Bookmarks and tags keep an action value of
 * 'update' or 'delete' until the mark-updated methods clear it or the purge methods remove the
 * rows.
 */
package com.netease.pris.database;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.text.TextUtils;

import com.netease.Log.NTLog;
import com.netease.http.cache.CacheManagerEx;
import com.netease.pris.atom.ATOMEntry;
import com.netease.pris.book.model.BookBaoYue;
import com.netease.pris.book.model.BookBlock;
import com.netease.pris.book.model.BookCatalog;
import com.netease.pris.book.model.BookMark;
import com.netease.pris.book.model.BookSection;
import com.netease.pris.book.model.BookState;
import com.netease.pris.book.model.BookTag;
import com.netease.pris.book.model.BookUpload;
import com.netease.pris.provider.BookSQLiteOpenHelper;
import com.netease.pris.provider.TableClassColumns.BookBaoYueColumns;
import com.netease.pris.provider.TableClassColumns.BookBlocksColumns;
import com.netease.pris.provider.TableClassColumns.BookColumns;
import com.netease.pris.provider.TableClassColumns.BookMarksColumns;
import com.netease.pris.provider.TableClassColumns.BookPageCountColumns;
import com.netease.pris.provider.TableClassColumns.BookSectionColumns;
import com.netease.pris.provider.TableClassColumns.BookTagsColumns;
import com.netease.pris.provider.TableClassColumns.BookTocCatalogColumns;
import com.netease.pris.util.FileUtils;
import com.netease.service.pris.PRISService;
import com.netease.util.Base64;
import com.cydanex.commonreader.book.model.ConfigSet;
import com.cydanex.commonreader.book.model.PageCountEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class ManagerBook {

    /**
     * Column order here fixes the cursor indexes read by cursorToBookState: index 1 is book_id, 8
     * is download_precentage and 31 is bookspeech_word. Inserting or reordering a name shifts
     * every later index there. Index 0 and indexes 17 to 19 are queried but never read back.
     */
    static String[] BOOK_COLUMNS = new String[] { "account_name", "book_id",
            "vip", "payment", "integrity", "synced",
            "cp", "nn", "download_precentage",
            "saved_size", "book_updated_time", "read_time",
            "read_precentage", "chapterid", "chapterindex",
            "paragraph", "word", "preset1", "preset2",
            "preset3", "read_precent", "progress_update",
            "highlight_update", "bookmark_update", "l_u_count",
            "c_download_precentage", "view_mode", "cut_param",
            "font_level", "bookspeech_mode", "bookspeech_paragraph", "bookspeech_word"
    };

    /**
     * Projection for every BookTocCatalog query in this class. The readers take the row id from
     * index 0, chapter_id from 5, download_precentage from 11 and expire_time and has_expire from
     * 15 and 16, so the order must stay as listed.
     */
    static String[] BOOK_TOC_CATALOG_COLUMNS = new String[] { "id",
            "account_name", "book_id",
            "cp", "nn", "chapter_id",
            "vip", "pay_status",
            "play_order",
            "fileName", "md5",
            "download_precentage", "is_temp",
            "author_word_update_time",
            "author_word_need_update", "expire_time", "has_expire"
    };

    /**
     * Projection for BookSection queries. getSection and getSections read the row id at 0 and
     * download_precentage at 9, and skip account_name at 1.
     */
    static String[] BOOK_SECTION_COLUMNS = new String[] { "id",
            "account_name", "book_id",
            "chapter_id", "section_id", "cp",
            "nn", "fileName", "md5",
            "download_precentage"
    };

    /**
     * Projection for queryBookmarks. It stores service_id (index 11) in BookMark.remark,
     * update_time (12) in extra and action (13) in note. insertBookmark and replaceBookmarks write
     * those fields back to the same columns.
     */
    static String[] BOOKMARK_COLUMNS = new String[] { "id",
            "account_name", "book_id",
            "bookmark_text", "chapterid",
            "chapterindex", "paragraph", "word",
            "percentage", "creation_time",
            "modification_time", "service_id",
            "update_time", "action"
    };

    /**
     * Projection for queryTags, which reads indexes 0 to 19 in this order. The table also has a
     * service_color column that the tag writers and copy routines fill, but it is not listed here
     * and so is never read back.
     */
    static String[] BOOK_TAG_COLUMNS = new String[] { "id",
            "account_name", "book_id", "select_text",
            "begin_chapterid", "begin_chapterindex",
            "begin_paragraph", "begin_word",
            "end_chapterid", "end_chapterindex",
            "end_paragraph", "end_word", "tag_color",
            "mark_text", "percentage", "create_time",
            "modification_time", "service_id",
            "update_time", "action"
    };

    /**
     * Projection for getBlocks, which reads the row id, book id and blocks text from indexes 0, 2
     * and 3.
     */
    static String[] BOOK_BLOCK_COLUMNS = new String[] { "id",
            "account_name", "book_id", "blocks"
    };

    /**
     * Projection for loadBaoYue. The row id at index 0 becomes baoyueId, and update_time at 5
     * becomes fetchTime.
     */
    static String[] BOOK_BAOYUE_COLUMNS = new String[] { "id",
            "account_name", "nonce", "info",
            "prompt", "update_time", "valid",
            "book_id"
    };

    /**
     * Projection for the page count queries, which read book_id, chapterid and page_count from
     * indexes 1 to 3. page_config is matched in the WHERE clause and not read back.
     */
    static String[] BOOK_PAGE_COUNT_COLUMNS = new String[]{
            "id", "book_id", "chapterid", "page_count", "page_config"
    };

    /**
     * Book states for one account, keyed by account + bookId; account "u1" and book "42" give the
     * key "u142". The map stays null until getBookStateMap finds at least one row. Once filled, it
     * is returned for any account argument until clearCaches sets it back to null.
     */
    private static Map<String, BookState> bookStateCache = null;

    /**
     * Upload records keyed by subscribeId and held only in memory. Nothing in this class writes
     * them to the database, and clearCaches leaves this map alone.
     */
    private static Map<String, BookUpload> uploadCache = new HashMap<String, BookUpload>();

    /**
     * BookBaoYue records keyed by getEffectiveBookId(), filled by loadBaoYue for the account of
     * the first caller. Null means the map has not been loaded yet.
     */
    private static volatile Map<String, BookBaoYue> baoYueCache = null;

    /**
     * Fixed CBC initialization vector for decryptWithKey. That method's iv argument only forms
     * part of the key and never reaches IvParameterSpec.
     */
    private static byte[] DES_IV = { 0x01, 0x02, 0x03, 0x04, 0x05, 0x06, 0x07, 0x08 };

    /**
     * Removes the given books of one account from the state cache and then from the Book table.
     * bookIds drives the cache removal while bookSQLIN is pasted verbatim into the IN clause, so
     * both must name the same books. Only the account is bound as a parameter.
     */
    public static void deleteBooks(final Context context, final String account,
            final Collection<String> bookIds, final String bookSQLIN){
        // A null or empty input returns before either the cache or the table changes.
        if(bookSQLIN == null || bookIds == null || bookIds.size() == 0){
            return;
        }

        // Cache keys carry the account prefix, so each id is removed as account + id. A null map,
        // meaning no rows are loaded, skips this step.
        Map<String, BookState> stateMap = getBookStateMap(context, account);
        if(stateMap != null){
            Iterator<String> iter = bookIds.iterator();
            while(iter.hasNext()){
                stateMap.remove(account + iter.next());
            }
        }

        // For bookSQLIN "'7','9'" the clause becomes account_name = ? and book_id in ( '7','9' ),
        // with whereArgs holding only the account.
        StringBuilder where = new StringBuilder();
        where.append("account_name")
            .append(" = ? and ")
            .append("book_id")
            .append(" in ( ")
            .append(bookSQLIN)
            .append(" )");
        String[] whereArgs = {account};

        context.getContentResolver().delete(BookColumns.bookUri, where.toString(), whereArgs);
    }

    /**
     * Returns a fresh LinkedList copy, so callers can iterate or change it without touching
     * uploadCache. The order follows HashMap iteration and is not fixed.
     */
    public static List<BookUpload> getUploads() {
        return new LinkedList<BookUpload>(uploadCache.values());
    }

    /**
     * Scans a copy of the cache for a matching subscribeId. A null id or an empty cache gives
     * null. Since the cache is keyed by subscribeId, the result is the entry a direct map lookup
     * would also find.
     */
    public static BookUpload getUpload(String id) {
        if (id == null) {
            return null;
        }
        List<BookUpload> lstUploads = getUploads();
        if (lstUploads == null || lstUploads.size() <= 0) {
            return null;
        }
        for (BookUpload upload : lstUploads) {
            if (upload.subscribeId.equals(id)) {
                return upload;
            }
        }
        return null;
    }

    /**
     * Treats status 0 and 1 as active. getPendingUpload looks only for status 0, so a status-1
     * upload counts as active but not as pending.
     */
    public static boolean isUploadActive(String id) {
        BookUpload upload = getUpload(id);
        return upload != null && (upload.status == 1 || upload.status == 0);
    }

    /**
     * A null upload is ignored, and a later upload with the same subscribeId replaces the earlier
     * one.
     */
    public static void putUpload(BookUpload upload) {
        if (upload != null) {
            uploadCache.put(upload.subscribeId, upload);
        }
    }

    /**
     * Replaces the whole in-memory upload set with uploadList; context and account are not read. A
     * null or empty list returns early and leaves the previous uploads in place rather than
     * clearing them.
     */
    public static void replaceUploads(Context context, String account, List<BookUpload> uploadList) {
        if (uploadList == null || uploadList.size() == 0) {
            return;
        } else {
            uploadCache.clear();
            for (BookUpload upload : uploadList) {
                putUpload(upload);
            }
        }
    }

    public static void updateUpload(BookUpload upload) {
        if (upload != null) {
            // Removing before putting also stores the new key object, not only the new value.
            // Either way the map ends with one entry for this subscribeId.
            uploadCache.remove(upload.subscribeId);
            uploadCache.put(upload.subscribeId, upload);
        }
    }

    /**
     * Returns the first status-0 upload in HashMap order, so with several pending uploads the one
     * returned is not fixed. Returns null when none is pending.
     */
    public static BookUpload getPendingUpload() {
        List<BookUpload> lstUploads = getUploads();
        for (BookUpload upload : lstUploads) {
            if (upload.status == 0) {
                return upload;
            }
        }
        return null;
    }

    /**
     * Saves the state without resetting l_u_count; saveBookStateReset does the work.
     */
    public static boolean saveBookState(Context context, final String account,
            final String subscribeId, final BookState info) {
        return saveBookStateReset(context, account, subscribeId, info, false);
    }

    /**
     * Writes info into the existing Book row for subscribeId and account, then caches info on
     * success. This only updates: when no row matches, update returns 0, the cache is left alone
     * and the result is false, so new books must go through insertBookState. When resetSelfManual
     * is true, l_u_count is also zeroed in both the row and info.
     */
    public static boolean saveBookStateReset(Context context, final String account, final String subscribeId, final BookState info,
            boolean resetSelfManual) {
        if (context == null || TextUtils.isEmpty(subscribeId) || info == null) {
            return false;
        }
        ContentValues values = buildBookValues(account, subscribeId, info, resetSelfManual);
        StringBuffer where = new StringBuffer(20);
        where.append("book_id").append(" = ? and ").append("account_name").append(" = ? ");
        String[] args = {subscribeId, account};
        // update returns the number of rows changed, not an id, and any positive count counts as
        // success.
        int id = context.getContentResolver().update(BookColumns.bookUri, values, where.toString(), args);
        if (id > 0) {
            Map<String, BookState> stateMap = getBookStateMap(context, account);
            if (stateMap != null) {
                // The cache key uses info.bookId, not subscribeId. info.bookId must equal
                // subscribeId for later getBookState lookups to find this object.
                stateMap.put(account + info.bookId, info);
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Sets download_precentage for several books of one account in a single update. For idList
     * ["7","9"] and account "u" the clause is account_name=? and book_id in (?,?) with args
     * ["u","7","9"]. The state cache is not touched, so cached BookState objects keep their old
     * percentage. Returns true when at least one row changed.
     */
    public static boolean updateDownloadPercentage(Context context, List<String> idList, int percent,
            String account) {
        if (idList == null || idList.size() == 0) {
            return false;
        }
        boolean ret = false;
        StringBuffer ids = new StringBuffer();
        // The array holds one slot for the account plus one per id. args[0] must be the account
        // because account_name=? comes first in the clause.
        String[] args = new String[idList.size() + 1];
        args[0] = account;
        int index = 1;
        for (String id : idList) {
            ids.append("?").append(",");
            args[index++] = String.valueOf(id);
        }
        // Drops the trailing comma left by the loop, turning "?,?," into "?,?".
        if(ids.length() > 0){
            ids.deleteCharAt(ids.length() - 1);
        }
        StringBuffer where = new StringBuffer();
        where.append("account_name")
        .append("=?").append(" and ")
        .append("book_id")
        .append(" in (")
        .append(ids.toString())
        .append(")");

        ContentValues values = new ContentValues();
        values.put("download_precentage", percent);
        // The provider's changed-row count decides the result; zero matching books gives false.
        long res = context.getContentResolver().update(
                BookColumns.bookUri, values, where.toString(), args);
        if (res > 0) {
            ret = true;
        }
        return ret;
    }
    /**
     * Inserts a new Book row for id. Only when the provider returns a URI with a non-negative row
     * id is book added to the state cache. Any exception, including a failed parse of the URI, is
     * printed and gives false.
     */
    public static boolean insertBookState(Context context, String account, String id,
            BookState book) {
        boolean ret = false;
        // book.bookId is overwritten with id so that the cache key account + book.bookId matches
        // the inserted row.
        book.bookId = id;
        ContentValues values = buildBookValues(account, id, book, false);
        try {
            Uri uri = context.getContentResolver().insert(BookColumns.bookUri, values);
            if (uri != null && ContentUris.parseId(uri) >= 0) {
                //插入成功的时候才添加到bookStateCache
                Map<String, BookState> stateMap = getBookStateMap(context, account);
                if (stateMap != null) {
                    // After the insert, getBookStateMap may load from the table for the first
                    // time. In that case this put replaces the copy just loaded with the caller's
                    // object.
                    stateMap.put(account + book.bookId, book);
                }
                ret = true;
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
        return ret;
    }

    /**
     * Adds Book rows for catalog entries in one transaction, then mirrors them into the state
     * cache. INSERT OR IGNORE leaves existing rows unchanged, and the cache step only adds keys
     * that are absent, so neither step overwrites state already held. Null or empty entries return
     * at once.
     */
    public static void insertBookEntries(Context context, String account, Collection<ATOMEntry> entries) {

        if (entries == null || entries.size() <= 0) {
            return;
        }

        // The statement is compiled once and rebound for each entry, which keeps the whole batch
        // inside the single transaction.
        final SQLiteDatabase db = BookSQLiteOpenHelper.getInstance(context).getWritableDatabase();

        db.beginTransaction();
        SQLiteStatement stmt = null;
        ArrayList<ATOMEntry> insertedEntries = new ArrayList<ATOMEntry>();
        try {
            final StringBuilder sb = new StringBuilder();
            // Only six columns are set. On a new row every other Book column takes its table
            // default.
            sb.append(" INSERT OR IGNORE INTO ").append("Book")
                    .append("(")
                    .append("account_name")
                    .append(",")
                    .append("book_id")
                    .append(",")
                    .append("vip")
                    .append(",")
                    .append("payment")
                    .append(",")
                    .append("integrity")
                    .append(",")
                    .append("book_updated_time")
                    .append(")")
                    .append(" VALUES(")
                    .append("?,?,?,?,?,?")
                    .append(");");
            stmt = db.compileStatement(sb.toString());
            for (ATOMEntry e : entries) {
                // Local books, the "-1" id and entries that are not book-like get no row.
                if (e.isLocalBook() || "-1".equals(e.getId()) || !e.isBookLike()) {
                    continue;
                }
                bindNullableString(stmt, 1, account);
                bindNullableString(stmt, 2, e.getId());
                stmt.bindLong(3, e.getBookVip());
                stmt.bindLong(4, e.getBookPayment());
                stmt.bindLong(5, e.getBookIntegrity());
                stmt.bindLong(6, e.getBookPayTime());
                stmt.execute();
                // Entries are recorded even when the IGNORE clause skipped them, because execute
                // does not report that. The containsKey check below keeps their cached state
                // intact.
                insertedEntries.add(e);
            }
            // Without this call, endTransaction rolls every insert back.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            // On any failure the transaction is rolled back. The list is emptied so the cache does
            // not gain rows that were never stored.
            insertedEntries.clear();
            e.printStackTrace();
        } finally {
            if (stmt != null) {
                stmt.close();
            }
            db.endTransaction();
        }
        // This runs after endTransaction. If the cache is still unloaded, getBookStateMap reads
        // the committed rows first and these entries are already present.
        if (insertedEntries.size() > 0) {
            Map<String, BookState> stateMap = getBookStateMap(context, account);
            if (stateMap != null) {
                for (ATOMEntry entry : insertedEntries) {
                    if (entry.isBookLike()) {
                        // An already cached state is kept; only books missing from the map get the
                        // partial state built from the entry.
                        if (!stateMap.containsKey(account + entry.getId())) {
                            stateMap.put(account + entry.getId(), atomEntryToBookState(account, entry));
                        }
                    }
                }
            }
        }
    }

    /**
     * Makes sure a Book row exists for subscribeId with download_precentage 100, then makes sure
     * the cache has an entry for it. INSERT OR IGNORE keeps an existing row as it is.
     */
    public static void insertDefaultBook(Context context, String account, String subscribeId) {
        final SQLiteDatabase db = BookSQLiteOpenHelper.getInstance(context).getWritableDatabase();

        db.beginTransaction();
        SQLiteStatement stmt = null;
        try {
            final StringBuilder sb = new StringBuilder();
            sb.append(" INSERT OR IGNORE INTO ").append("Book")
                    .append("(")
                    .append("account_name")
                    .append(",")
                    .append("book_id")
                    .append(",")
                    .append("download_precentage")
                    .append(")")
                    .append(" VALUES(")
                    .append("?,?,?")
                    .append(");");
            stmt = db.compileStatement(sb.toString());
            bindNullableString(stmt, 1, account);
            bindNullableString(stmt, 2, subscribeId);
            // The percentage is fixed at 100, so isBookIncomplete reports false for this book once
            // it is cached.
            stmt.bindLong(3, 100);
            stmt.execute();
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (stmt != null) {
                stmt.close();
            }
            db.endTransaction();
        }
        // This block runs even if the insert failed or was ignored. A cached entry already present
        // is kept; otherwise a bare BookState with only bookId and downloadPercentage 100 is
        // added.
        Map<String, BookState> stateMap = getBookStateMap(context, account);
        if (stateMap != null) {
            String key = account
                    + subscribeId;
            if (!stateMap.containsKey(key)) {
                BookState bs = new BookState();
                bs.bookId = subscribeId;
                bs.downloadPercentage = 100;
                stateMap.put(key, bs);
            }
        }
    }

    /**
     * Maps every persisted BookState field onto its Book column and serves both insert and update.
     * The preset columns are never written here, and l_u_count is written only when
     * resetSelfManual is true.
     */
    private static ContentValues buildBookValues(final String account, final String subscribeId,
            final BookState info, final boolean resetSelfManual) {
        ContentValues values = new ContentValues();
        values.put("account_name", account);
        values.put("book_id", subscribeId);
        values.put("vip", info.vip);
        values.put("payment", info.payment);
        values.put("integrity", info.integrity);
        values.put("synced", info.synced);
        values.put("cp", info.cipher);
        values.put("nn", info.nonce);
        values.put("download_precentage", info.downloadPercentage);
        values.put("saved_size", info.savedSize);
        values.put("book_updated_time", info.bookUpdatedTime);
        values.put("read_time", info.readTime);
        values.put("read_precentage", info.readPercentage);
        values.put("chapterid", info.chapterId);
        values.put("chapterindex", info.chapterIndex);
        values.put("paragraph", info.paragraph);
        values.put("word", info.word);
        values.put("read_precent", info.readPercent);
        values.put("progress_update", info.progressUpdate);
        values.put("highlight_update", info.highlightUpdate);
        values.put("bookmark_update", info.bookmarkUpdate);
        values.put("c_download_precentage", info.chapterDownloadPercentage);
        values.put("view_mode", info.viewMode);
        values.put("cut_param", info.cutParam);

        values.put("font_level", info.fontLevel);
        values.put("bookspeech_mode", info.speechMode);
        values.put("bookspeech_paragraph", info.speechParagraph);
        values.put("bookspeech_word", info.speechWord);
        // Without the reset, l_u_count is left out of the values, so an update keeps the stored
        // count and an insert takes the column default. With the reset, both the row and the
        // passed object are set to 0.
        if (resetSelfManual) {
            info.lastUpdateCount = 0;
            values.put("l_u_count", 0);
        }
        return values;
    }

    /**
     * Records download progress and size for one book. With no cached state, a blank state with
     * chapterIndex -1 and zeroed reading fields is inserted. Otherwise the cached object itself is
     * changed and then saved, so the cache holds the new values even before the update runs.
     */
    public static boolean updateDownloadState(Context context, String account, String id,
            int percent, long size) {
        BookState bs = getBookState(context, account, id);
        if (bs == null) {
            bs = new BookState();
            bs.chapterId = "";
            bs.chapterIndex = -1;
            bs.paragraph = 0;
            bs.word = 0;
            bs.readTime = 0;
            bs.readPercentage = 0;
            bs.readPercent = 0;
            bs.downloadPercentage = percent;
            bs.bookUpdatedTime = 0;
            bs.savedSize = size;
            return insertBookState(context, account, id, bs);
        } else {
            bs.downloadPercentage = percent;
            bs.savedSize = size;
            return saveBookState(context, account, id, bs);
        }
    }

    /**
     * Lists cached book ids whose downloadPercentage is exactly -1. Other unfinished values such
     * as 50 are not listed, unlike in isBookIncomplete. Returns null for a null context, an empty
     * account or an unloaded cache, and an empty list when nothing matches.
     */
    public static ArrayList<String> getIncompleteBookIds(Context context, String account) {
        if (context == null || TextUtils.isEmpty(account)) {
            return null;
        }
        Map<String, BookState> stateMap = getBookStateMap(context, account);
        if (stateMap != null) {
            ArrayList<String> ids = new ArrayList<String>();
            for (BookState info : stateMap.values()) {
                if (info.downloadPercentage == -1) {
                    ids.add(info.bookId);
                }
            }
            return ids;
        } else {
            return null;
        }
    }

    /**
     * Reads only the cache. A book missing from the loaded map gives null without a query on the
     * table.
     */
    public static BookState getBookState(Context context, String account, String id) {
        if (context == null || TextUtils.isEmpty(account) || TextUtils.isEmpty(id)) {
            return null;
        }
        Map<String, BookState> stateMap = getBookStateMap(context, account);
        if (stateMap != null) {
            return stateMap.get(account + id);
        } else {
            return null;
        }
    }

    /**
     * Returns true for a missing state or any percentage other than 100, so 0, 50 and -1 all count
     * as incomplete.
     */
    public static boolean isBookIncomplete(Context context, String account, String id) {
        BookState info = getBookState(context, account, id);
        boolean ret = false;
        if (info == null || info.downloadPercentage != 100) {
            ret = true;
        }
        return ret;
    }

    /**
     * Drops both caches so that the next getBookStateMap or getBaoYue call reloads from the
     * database. uploadCache is not cleared.
     */
    public static synchronized void clearCaches() {
        if (bookStateCache != null) {
            bookStateCache.clear();
        }
        bookStateCache = null;

        if (baoYueCache != null) {
            baoYueCache.clear();
        }
        baoYueCache = null;
    }

    /**
     * Returns the shared state cache, loading it for account on first use. An account with no Book
     * rows gives null and leaves the cache null, so the next call queries again. Once loaded, the
     * same map comes back without any check of account. Callers change the returned map directly,
     * which is how the write methods keep it in step with the table.
     */
    public static synchronized Map<String, BookState> getBookStateMap(final Context context,
            final String account) {
        if (context == null || TextUtils.isEmpty(account)) {
            return null;
        }
        if (bookStateCache == null) {
            StringBuffer where = new StringBuffer(20);
            where.append("account_name").append(" = ? ");
            String[] args = {account};
            Cursor cursor = context.getContentResolver().query(BookColumns.bookUri,BOOK_COLUMNS, where.toString(), args, null);

            try {
                // A null or empty cursor skips the loading, and the finally block still closes the
                // cursor.
                if (cursor != null && cursor.getCount() > 0) {
                    if (bookStateCache == null) {
                        bookStateCache = new HashMap<String, BookState>();
                    }
                    // The clear does nothing on a fresh map; it only matters if a map from an
                    // earlier pass is still present.
                    bookStateCache.clear();
                    while (cursor.moveToNext()) {
                        BookState bs = cursorToBookState(cursor);
                        bookStateCache.put(account + bs.bookId, bs);
                    }

                    return bookStateCache;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            // Also reached when the query or a row conversion throws; the exception is printed
            // first. If the map was already created, it stays in bookStateCache with the rows read
            // so far and is returned by later calls.
            return null;
        }
        return bookStateCache;
    }

    /**
     * Fills the caller's map with light BookState objects keyed account + bookId, like the cache.
     * Each carries only book id, read time, chapter index, read percent and speech mode. The
     * method neither reads nor changes bookStateCache.
     */
    public static synchronized void loadReadProgress(Context context, String account, Map<String, BookState> stateMap){
        if (context == null || TextUtils.isEmpty(account)) {
            return;
        }

        StringBuffer where = new StringBuffer(20);
        where.append("account_name").append(" = ? ");
        String[] args = {account};
        // The five column names are read back by position, 0 to 4, in the loop below.
        String[] columns = new String[]{"book_id", "read_time", "chapterindex", "read_precent", "bookspeech_mode"};
        Cursor cursor = context.getContentResolver().query(BookColumns.bookUri, columns, where.toString(), args, null);

        try {
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    BookState bs = new BookState();
                    bs.bookId = cursor.getString(0);
                    bs.readTime = cursor.getLong(1);
                    bs.chapterIndex = cursor.getInt(2);
                    bs.readPercent = cursor.getFloat(3);
                    bs.speechMode = cursor.getInt(4);
                    // A null stateMap with matching rows makes this put throw, and the catch below
                    // only prints the exception.
                    stateMap.put(account + bs.bookId, bs);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Reads one row of a BOOK_COLUMNS query by fixed index. account_name at 0 and the preset
     * columns at 17 to 19 are skipped.
     */
    private static BookState cursorToBookState(final Cursor cursor) {
        BookState bs = new BookState();
        bs.bookId = cursor.getString(1); //book_id
        bs.vip = cursor.getInt(2); //vip
        bs.payment = cursor.getInt(3); //payment
        bs.integrity = cursor.getInt(4); //integrity
        bs.synced = cursor.getInt(5); //synced
        bs.cipher = cursor.getString(6); //cp
        bs.nonce = cursor.getString(7); //nn
        bs.downloadPercentage = cursor.getInt(8); //download_precentage
        bs.savedSize = cursor.getLong(9); //saved_size
        bs.bookUpdatedTime = cursor.getLong(10); //book_updated_time
        bs.readTime = cursor.getLong(11);
        bs.readPercentage = cursor.getFloat(12);
        bs.chapterId = cursor.getString(13); //chapterid
        bs.chapterIndex = cursor.getInt(14); //chapterindex
        bs.paragraph = cursor.getInt(15); //paragraph
        bs.word = cursor.getInt(16); //word
        bs.readPercent = cursor.getFloat(20); //read_precent
        bs.progressUpdate = cursor.getLong(21); //progress_update
        bs.highlightUpdate = cursor.getLong(22); //highlight_update
        bs.bookmarkUpdate = cursor.getLong(23); //bookmark_update
        bs.lastUpdateCount = cursor.getInt(24); //l_u_count
        bs.chapterDownloadPercentage = cursor.getFloat(25); //c_download_precentage
        bs.viewMode = cursor.getInt(26); //view_mode
        bs.cutParam = cursor.getString (27); //cut_param

        bs.fontLevel = cursor.getInt(28); //font_level
        bs.speechMode = cursor.getInt(29); //bookspeech_mode
        bs.speechParagraph = cursor.getInt(30); //bookspeech_paragraph
        bs.speechWord = cursor.getInt(31); //bookspeech_word

        return bs;
    }

    /**
     * Builds a partial state holding the five values that insertBookEntries writes. Every other
     * field stays at the BookState defaults.
     */
    private static BookState atomEntryToBookState(String account, ATOMEntry atom){
        BookState bs = new BookState();

        bs.bookId = atom.getId();
        bs.vip = atom.getBookVip();
        bs.payment = atom.getBookPayment();
        bs.integrity = atom.getBookIntegrity();
        bs.bookUpdatedTime = atom.getBookPayTime();

        return bs;
    }

    /**
     * Copies all of one account's rows in Book, BookTocCatalog, BookSection, BookTags and
     * BookMarks to newAccount in one transaction, leaving the source rows in place. Each statement
     * binds newAccount to its first ? and account to the WHERE ?. INSERT OR IGNORE skips rows that
     * hit a conflict. Any failure is printed and rolls back every table. The in-memory caches are
     * not updated.
     */
    public static void copyAccountData(Context context, String account, String newAccount) {

        final SQLiteDatabase db = BookSQLiteOpenHelper.getInstance(context).getWritableDatabase();

        db.beginTransaction();
        try {
            final StringBuilder sb = new StringBuilder();
            sb.append("INSERT OR IGNORE INTO ").append("Book").append('(');
            sb.append("account_name").append(',');
            sb.append("book_id").append(',');
            sb.append("vip").append(',');
            sb.append("payment").append(',');
            sb.append("integrity").append(',');
            sb.append("synced").append(',');
            sb.append("cp").append(',');
            sb.append("nn").append(',');
            sb.append("download_precentage").append(',');
            sb.append("saved_size").append(',');
            sb.append("book_updated_time").append(',');
            sb.append("read_time").append(',');
            sb.append("read_precentage").append(',');
            sb.append("read_precent").append(',');
            sb.append("chapterid").append(',');
            sb.append("chapterindex").append(',');
            sb.append("paragraph").append(',');
            sb.append("word").append(',');
            sb.append("preset1").append(',');
            sb.append("preset2").append(',');
            sb.append("preset3").append(',');
            sb.append("progress_update").append(',');
            sb.append("highlight_update").append(',');
            sb.append("bookmark_update").append(',');
            sb.append("l_u_cdesc").append(',');
            sb.append("l_u_ctime").append(',');
            sb.append("l_u_cid").append(',');
            sb.append("l_u_count").append(',');
            sb.append("c_download_precentage").append(',');
            sb.append("view_mode").append(',');
            sb.append("cut_param").append(',');
            sb.append("font_level").append(',');
            sb.append("bookspeech_mode").append(',');
            sb.append("bookspeech_paragraph").append(',');
            sb.append("bookspeech_word").append(')');
            // The leading ? replaces account_name with newAccount; every other column is copied
            // from the source row.
            sb.append(" SELECT ").append("?,");
            sb.append("book_id").append(',');
            sb.append("vip").append(',');
            sb.append("payment").append(',');
            sb.append("integrity").append(',');
            sb.append("synced").append(',');
            sb.append("cp").append(',');
            sb.append("nn").append(',');
            sb.append("download_precentage").append(',');
            sb.append("saved_size").append(',');
            sb.append("book_updated_time").append(',');
            sb.append("read_time").append(',');
            sb.append("read_precentage").append(',');
            sb.append("read_precent").append(',');
            sb.append("chapterid").append(',');
            sb.append("chapterindex").append(',');
            sb.append("paragraph").append(',');
            sb.append("word").append(',');
            sb.append("preset1").append(',');
            sb.append("preset2").append(',');
            sb.append("preset3").append(',');
            sb.append("progress_update").append(',');
            sb.append("highlight_update").append(',');
            sb.append("bookmark_update").append(',');
            sb.append("l_u_cdesc").append(',');
            sb.append("l_u_ctime").append(',');
            sb.append("l_u_cid").append(',');
            sb.append("l_u_count").append(',');
            sb.append("c_download_precentage").append(',');
            sb.append("view_mode").append(',');
            sb.append("cut_param").append(',');
            sb.append("font_level").append(',');
            sb.append("bookspeech_mode").append(',');
            sb.append("bookspeech_paragraph").append(',');
            sb.append("bookspeech_word");
            sb.append(" FROM ").append("Book")
                    .append(" WHERE ").append("account_name").append("=?");
            // Argument order matters: newAccount fills the SELECT placeholder, account fills the
            // WHERE placeholder.
            db.execSQL(sb.toString(), new Object[] { newAccount, account });

            sb.setLength(0);
            // No column list is given, so the SELECT must produce values in the table's own column
            // order. The leading null lets SQLite assign a new row id instead of copying the old
            // one.
            sb.append("INSERT OR IGNORE INTO ").append("BookTocCatalog");
            sb.append(" SELECT ").append("null,").append("?,");
            sb.append("book_id").append(',');
            sb.append("cp").append(',');
            sb.append("nn").append(',');
            sb.append("chapter_id").append(',');
            sb.append("vip").append(',');
            sb.append("pay_status").append(',');
            sb.append("play_order").append(',');
            sb.append("fileName").append(',');
            sb.append("md5").append(',');
            sb.append("download_precentage").append(",");
            sb.append("is_temp").append(",");
            sb.append("author_word_update_time").append(",");
            sb.append("author_word_need_update").append(",expire_time,has_expire");
            sb.append(" FROM ").append("BookTocCatalog")
                    .append(" WHERE ").append("account_name").append("=?");
            db.execSQL(sb.toString(), new Object[] { newAccount, account });

            sb.setLength(0);
            sb.append("INSERT OR IGNORE INTO ").append("BookSection");
            sb.append(" SELECT ").append("null,").append("?,");
            sb.append("book_id").append(',');
            sb.append("chapter_id").append(',');
            sb.append("section_id").append(',');
            sb.append("cp").append(',');
            sb.append("nn").append(',');
            sb.append("fileName").append(',');
            sb.append("md5").append(',');
            sb.append("download_precentage");
            sb.append(" FROM ").append("BookSection")
                    .append(" WHERE ").append("account_name").append("=?");
            db.execSQL(sb.toString(), new Object[] { newAccount, account });

            sb.setLength(0);
            sb.append("INSERT OR IGNORE INTO ").append("BookTags");
            sb.append(" SELECT ").append("null,").append("?,");
            sb.append("book_id").append(',');
            sb.append("select_text").append(',');
            sb.append("begin_chapterid").append(',');
            sb.append("begin_chapterindex").append(',');
            sb.append("begin_paragraph").append(',');
            sb.append("begin_word").append(',');
            sb.append("end_chapterid").append(',');
            sb.append("end_chapterindex").append(',');
            sb.append("end_paragraph").append(',');
            sb.append("end_word").append(',');
            sb.append("tag_color").append(',');
            sb.append("mark_text").append(',');
            sb.append("percentage").append(',');
            sb.append("create_time").append(',');
            sb.append("modification_time").append(',');
            sb.append("service_id").append(',');
            sb.append("update_time").append(',');
            // service_color is copied too, even though BOOK_TAG_COLUMNS does not list it.
            sb.append("action").append(",").append("service_color");

            sb.append(" FROM ").append("BookTags")
                    .append(" WHERE ").append("account_name").append("=?");
            db.execSQL(sb.toString(), new Object[] { newAccount, account });

            sb.setLength(0);
            sb.append("INSERT OR IGNORE INTO ").append("BookMarks");
            sb.append(" SELECT ").append("null,").append("?,");
            sb.append("book_id").append(',');
            sb.append("bookmark_text").append(',');
            sb.append("chapterid").append(',');
            sb.append("chapterindex").append(',');
            sb.append("paragraph").append(',');
            sb.append("word").append(',');
            sb.append("percentage").append(',');
            sb.append("creation_time").append(',');
            sb.append("modification_time").append(',');
            sb.append("service_id").append(',');
            sb.append("update_time").append(',');
            sb.append("action");
            sb.append(" FROM ").append("BookMarks")
                    .append(" WHERE ").append("account_name").append("=?");
            db.execSQL(sb.toString(), new Object[] { newAccount, account });

            // Reached only when all five statements ran; endTransaction in finally then commits.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Moves all rows of oldAccount in the same five tables to newAccount in one transaction; a
     * failure prints and rolls back all five. Cached state keys keep the old account prefix, so
     * getBookState with newAccount misses until clearCaches lets the map reload.
     */
    public static void renameAccount(Context context, String oldAccount, String newAccount) {
        final SQLiteDatabase db = BookSQLiteOpenHelper.getInstance(context).getWritableDatabase();
        db.beginTransaction();
        try {
            final StringBuilder sql = new StringBuilder();
            sql.append("UPDATE ")
                    .append("Book")
                    .append(" SET ")
                    .append("account_name").append("=?")
                    .append(" WHERE ")
                    .append("account_name").append("=?");
            db.execSQL(sql.toString(), new Object[] { newAccount, oldAccount });

            sql.setLength(0);
            sql.append("UPDATE ")
                    .append("BookTocCatalog")
                    .append(" SET ")
                    .append("account_name").append("=?")
                    .append(" WHERE ")
                    .append("account_name").append("=?");
            db.execSQL(sql.toString(), new Object[] { newAccount, oldAccount });

            sql.setLength(0);
            sql.append("UPDATE ")
                    .append("BookSection")
                    .append(" SET ")
                    .append("account_name").append("=?")
                    .append(" WHERE ")
                    .append("account_name").append("=?");
            db.execSQL(sql.toString(), new Object[] { newAccount, oldAccount });

            sql.setLength(0);
            sql.append("UPDATE ")
                    .append("BookTags")
                    .append(" SET ")
                    .append("account_name").append("=?")
                    .append(" WHERE ")
                    .append("account_name").append("=?");
            db.execSQL(sql.toString(), new Object[] { newAccount, oldAccount });

            sql.setLength(0);
            sql.append("UPDATE ")
                    .append("BookMarks")
                    .append(" SET ")
                    .append("account_name").append("=?")
                    .append(" WHERE ")
                    .append("account_name").append("=?");
            db.execSQL(sql.toString(), new Object[] { newAccount, oldAccount });

            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Copies a book's catalog rows, tags and bookmarks from oldBookId to newBookId within one
     * account, in one transaction. The Book row and the sections are not copied. The binding order
     * is account and newBookId for the new values, then account and oldBookId for the WHERE
     * clause.
     */
    public static void copyBookContent(Context context, String account, String oldBookId,
            String newBookId) {
        final SQLiteDatabase db = BookSQLiteOpenHelper.getInstance(context).getWritableDatabase();

        db.beginTransaction();
        try {
            StringBuilder sb = new StringBuilder();
            StringBuilder sql = new StringBuilder();

            // One list names both the target columns and the selected source columns, so each
            // value lands in its own column. The author word and expiry columns are left out and
            // take their defaults in the copies.
            sb.append("cp").append(",");
            sb.append("nn").append(",");
            sb.append("chapter_id").append(",");
            sb.append("vip").append(",");
            sb.append("pay_status").append(",");
            sb.append("play_order").append(",");
            sb.append("fileName").append(",");
            sb.append("md5").append(",");
            sb.append("download_precentage").append(",");
            sb.append("is_temp");

            sql.append("INSERT OR IGNORE INTO ").append("BookTocCatalog").append("(");
            sql.append("id").append(",");
            sql.append("account_name").append(",");
            sql.append("book_id").append(",");
            sql.append(sb.toString()).append(")");

            // null in the id column gives each copied row a fresh row id.
            sql.append(" SELECT ").append("null,");
            sql.append("?,");
            sql.append("?,");
            sql.append(sb.toString());
            sql.append(" FROM ").append("BookTocCatalog")
            .append(" WHERE ")
            .append("account_name").append("=?")
            .append(" and ")
            .append("book_id").append(" =?");

            db.execSQL(sql.toString(), new Object[] { account, newBookId, account, oldBookId });

            // The buffer is reused for the tag column list. setLength(0) empties it so the catalog
            // columns do not leak in.
            sb.setLength(0);
            sb.append("select_text").append(",");
            sb.append("begin_chapterid").append(",");
            sb.append("begin_chapterindex").append(",");
            sb.append("begin_paragraph").append(",");
            sb.append("begin_word").append(",");
            sb.append("end_chapterid").append(",");
            sb.append("end_chapterindex").append(",");
            sb.append("end_paragraph").append(",");
            sb.append("end_word").append(",");
            sb.append("tag_color").append(",");
            sb.append("mark_text").append(",");
            sb.append("percentage").append(",");
            sb.append("create_time").append(",");
            sb.append("modification_time").append(",");
            sb.append("service_id").append(",");
            sb.append("update_time").append(",");
            sb.append("action").append(",");
            sb.append("service_color");

            sql.setLength(0);
            sql.append("INSERT OR IGNORE INTO ").append("BookTags").append("(");
            sql.append("id").append(",");
            sql.append("account_name").append(",");
            sql.append("book_id").append(",");
            sql.append(sb.toString()).append(")");

            sql.append(" SELECT ").append("null,");
            sql.append("?,");
            sql.append("?,");
            sql.append(sb.toString());
            sql.append(" FROM ").append("BookTags")
            .append(" WHERE ")
            .append("account_name").append("=?")
            .append(" and ")
            .append("book_id").append(" =?");

            db.execSQL(sql.toString(), new Object[] { account, newBookId, account, oldBookId });

            sb.setLength(0);
            sb.append("bookmark_text").append(",");
            sb.append("chapterid").append(",");
            sb.append("chapterindex").append(",");
            sb.append("paragraph").append(",");
            sb.append("word").append(",");
            sb.append("percentage").append(",");
            sb.append("creation_time").append(",");
            sb.append("modification_time").append(",");
            sb.append("service_id").append(",");
            sb.append("update_time").append(",");
            sb.append("action");

            sql.setLength(0);
            sql.append("INSERT OR IGNORE INTO ").append("BookMarks").append("(");
            sql.append("id").append(",");
            sql.append("account_name").append(",");
            sql.append("book_id").append(",");
            sql.append(sb.toString()).append(")");

            sql.append(" SELECT ").append("null,");
            sql.append("?,");
            sql.append("?,");
            sql.append(sb.toString());
            sql.append(" FROM ").append("BookMarks")
            .append(" WHERE ")
            .append("account_name").append("=?")
            .append(" and ")
            .append("book_id").append(" =?");

            db.execSQL(sql.toString(), new Object[] { account, newBookId, account, oldBookId });

            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * SQLiteStatement.bindString rejects null, so null strings are bound as SQL NULL instead.
     */
    private static void bindNullableString(final SQLiteStatement st, final int index,
            final String val) {
        if (val == null) {
            st.bindNull(index);
        } else {
            st.bindString(index, val);
        }
    }

    /** 插入目录* */
    public static boolean insertCatalog(Context context, String account, String subscribeId,
            BookCatalog catalog) {
        // Inserts one catalog row through the provider, using subscribeId rather than
        // catalog.bookId as the book. expire_time and has_expire are not set and take their
        // defaults.
        ContentValues values = new ContentValues();
        values.put("account_name", account);
        values.put("book_id", subscribeId);
        values.put("cp", catalog.cipher);
        values.put("nn", catalog.nonce);
        values.put("chapter_id", catalog.id);
        values.put("vip", catalog.type);
        values.put("pay_status", catalog.payStatus);
        values.put("play_order", catalog.playOrder);
        values.put("fileName", catalog.fileName);
        values.put("md5", catalog.md5);
        values.put("download_precentage", catalog.progress);
        values.put("is_temp", catalog.isTemp);
        values.put("author_word_update_time", catalog.authorWordUpdateTime);
        values.put("author_word_need_update", catalog.authorWordNeedUpdate);
        boolean ret = false;
        Uri uri = context.getContentResolver().insert(BookTocCatalogColumns.bookTocCatalogUri,
                values);
        try {
            // ContentUris.parseId throws when the last path segment is not a number. That case is
            // swallowed here and gives false, as does a null URI.
            if (uri != null && ContentUris.parseId(uri) >= 0) {
                ret = true;
            }
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * Bulk-inserts catalogs with one precompiled statement in one transaction. Each row uses
     * catalog.bookId, not a shared book id. Rows that conflict with an existing one are skipped.
     * Null or empty input gives false, and so does any exception, which also rolls the inserts
     * back.
     */
    public static boolean insertCatalogs(Context context, final String account, final List<BookCatalog> catalogs){
        BookCatalog bookCatalog = null;
        if (catalogs == null || catalogs.size() == 0) {
            return false;
        }

        SQLiteDatabase database = BookSQLiteOpenHelper.getInstance(context)
                .getWritableDatabase();
        database.beginTransaction();
        SQLiteStatement statement = null;
        try {
            // The 17 values are positional. Their order must match the BookTocCatalog column
            // order, which is also the order of BOOK_TOC_CATALOG_COLUMNS.
            statement = database.compileStatement("INSERT OR IGNORE INTO "
                    + "BookTocCatalog" + " VALUES(?, ?,?,?,?,?, ?,?,?,?,?, ?,?, ?,?, ?,?);");
            for (int i = 0; i < catalogs.size(); i++) {
                BookCatalog catalog = catalogs.get(i);
                bookCatalog = catalog;
                // NULL in the id column lets SQLite assign the row id.
                statement.bindNull(1);
                bindNullableString(statement, 2, account);
                bindNullableString(statement, 3, catalog.bookId);
                bindNullableString(statement, 4, catalog.cipher);
                bindNullableString(statement, 5, catalog.nonce);
                bindNullableString(statement, 6, catalog.id);
                statement.bindLong(7, catalog.type);
                statement.bindLong(8, catalog.payStatus);
                statement.bindLong(9, catalog.playOrder);
                bindNullableString(statement, 10, catalog.fileName);
                bindNullableString(statement, 11, catalog.md5);
                statement.bindLong(12, catalog.progress);
                statement.bindLong(13, catalog.isTemp);
                statement.bindLong(14, catalog.authorWordUpdateTime);
                statement.bindLong(15, catalog.authorWordNeedUpdate);
                statement.bindLong(16, catalog.expireTime);
                statement.bindLong(17, catalog.hasExpire);
                statement.execute();
            }
            database.setTransactionSuccessful();

            // Only the last catalog's tmpSubscribeInfo is passed on. setTransactionSuccessful has
            // already run, so the inserted rows commit in finally whatever this call does. An
            // exception from this call still makes the method return false.
            if (bookCatalog != null) {
                ManagerTmpSubscribe.insertBook(account, bookCatalog.tmpSubscribeInfo);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (statement != null) {
                statement.close();
            }
            database.endTransaction();
        }
    }

    /** 更新目录* */
    public static boolean updateCatalog(Context context, String account, String subscribeId,
            BookCatalog catalog) {
        // Rewrites a chapter's main columns, matched by account, book and chapter id. dbId is only
        // checked to be non-negative and plays no part in the match. The author word and expiry
        // columns are left unchanged. Returns true when any row changed.
        if (context == null || catalog == null || TextUtils.isEmpty(subscribeId) || catalog.dbId < 0) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put("account_name", account);
        values.put("book_id", subscribeId);
        values.put("cp", catalog.cipher);
        values.put("nn", catalog.nonce);
        values.put("chapter_id", catalog.id);
        values.put("vip", catalog.type);
        values.put("pay_status", catalog.payStatus);
        values.put("play_order", catalog.playOrder);
        values.put("fileName", catalog.fileName);
        values.put("md5", catalog.md5);
        values.put("download_precentage", catalog.progress);
        values.put("is_temp", catalog.isTemp);
        StringBuilder where = new StringBuilder();
        where.append("account_name")
        .append(" =? AND ");
        where.append("book_id")
        .append(" =? AND ");
        where.append("chapter_id")
        .append(" =? ");

        // The argument order follows the three placeholders: account, book, chapter.
        String[] args = {account, subscribeId, catalog.id};

        int res = context.getContentResolver().update(BookTocCatalogColumns.bookTocCatalogUri, values,
                where.toString(), args);
        return res > 0;
    }

    /**
     * Sets only the two author word columns of the chapter matched by account, book and chapter
     * id, with the same guards as updateCatalog.
     */
    public static boolean updateCatalogAuthorWord(Context context, String account, String subscribeId,
            BookCatalog catalog, long updateTime, int need) {
        if (context == null || catalog == null || TextUtils.isEmpty(subscribeId) || catalog.dbId < 0) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put("author_word_update_time", updateTime);
        values.put("author_word_need_update", need);

        StringBuilder where = new StringBuilder();
        where.append("account_name")
        .append(" =? AND ");
        where.append("book_id")
        .append(" =? AND ");
        where.append("chapter_id")
        .append(" =? ");

        String[] args = {account, subscribeId, catalog.id};

        int res = context.getContentResolver().update(BookTocCatalogColumns.bookTocCatalogUri, values,
                where.toString(), args);
        return res > 0;
    }
    /**
     * Sets expire_time and has_expire for the matched chapter. There are no guards here, so a null
     * catalog or context throws.
     */
    public static boolean updateCatalogTime(Context context, String account, String subscribeId,
            BookCatalog catalog, long expireTime, int hasExpire) {
        ContentValues values = new ContentValues();
        values.put("expire_time", expireTime);
        values.put("has_expire", hasExpire);
        String[] args = {account, subscribeId, catalog.id};
        return context.getContentResolver().update(BookTocCatalogColumns.bookTocCatalogUri, values,
                "account_name =? AND book_id =? AND chapter_id =? ", args) > 0;
    }

    /**
     * Sets pay_status to 2 for a book's chapters, running SQL straight on the database rather than
     * through the content resolver. With no catalogIds every chapter of the book is updated;
     * otherwise only the listed ones are.
     */
    public static void updateCatalogPayStatus(Context context, String account, String cookbookId,
            final String[] catalogIds) {
        if (context == null || TextUtils.isEmpty(cookbookId)) {
            return;
        }

        List<Object> args = new ArrayList<Object>();
        StringBuilder sql = new StringBuilder();
        sql.append("UPDATE ").append("BookTocCatalog").append(" SET ")
                .append("pay_status").append(" = 2")
                .append(" WHERE ").append("account_name").append(" =?")
                .append(" AND ")
                .append("book_id").append(" =? ");
        args.add(account);
        args.add(cookbookId);

        // For {"c1","c2"} this appends AND chapter_id in (?,?), and args become [account, book,
        // "c1", "c2"].
        if (catalogIds != null && catalogIds.length > 0) {
            StringBuilder catalogIdString = new StringBuilder();
            for (int i = 0; i < catalogIds.length; i++) {
                catalogIdString.append("?").append(",");
                args.add(catalogIds[i]);
            }
            if (catalogIdString.length() > 0) {
                catalogIdString.deleteCharAt(catalogIdString.length() - 1);
            }

            String catalogIdList = catalogIdString.toString();
            sql.append(" AND ")
            .append("chapter_id")
            .append(" in (")
            .append(catalogIdList)
            .append(")");
        }

        final SQLiteDatabase db = BookSQLiteOpenHelper.getInstance(context).getWritableDatabase();
        db.execSQL(sql.toString(), args.toArray());
    }

    /**
     * Deletes catalog rows for the books named in bookSQLIN, pasted verbatim into the IN clause.
     * Only the account is bound.
     */
    public static void deleteCatalogs(Context context, String account, String bookSQLIN){
        StringBuilder where = new StringBuilder();
        where.append("account_name")
            .append(" = ? and ")
            .append("book_id")
            .append(" in ( ")
            .append(bookSQLIN)
            .append(" )");
        String[] whereArgs = {account};

        context.getContentResolver().delete(BookTocCatalogColumns.bookTocCatalogUri, where.toString(), whereArgs);
    }

    /** 根据cookbookId删除目录* */
    public static boolean deleteCatalogsByBook(Context context, String account, String cookbookId) {
        // Deletes every catalog row of one book, matched by both book id and account. Returns true
        // when at least one row was removed.
        if (context == null || TextUtils.isEmpty(cookbookId)) {
            return false;
        }
        StringBuffer where = new StringBuffer(20);
        where.append("book_id").append(" = ? and ")
                .append("account_name").append(" = ? ");
        int ret = context.getContentResolver().delete(BookTocCatalogColumns.bookTocCatalogUri, where.toString(),
                new String[] { cookbookId, account });
        return ret > 0;
    }

    /**
     * Deletes by row id alone; account and cookbookId do not narrow the match.
     */
    public static boolean deleteCatalog(Context context, String account, String cookbookId,
            long catalogId) {
        if (context == null || catalogId < 0) {
            return false;
        }
        StringBuffer where = new StringBuffer(20);
        where.append("id").append(" = ? ");
        int ret = context.getContentResolver().delete(BookTocCatalogColumns.bookTocCatalogUri, where.toString(),
                new String[] { String.valueOf(catalogId) });
        return ret > 0;
    }

    /**
     * Returns the catalog rows of one book, or of every book of the account when cookbookId is
     * null or empty, in provider order. Returns null rather than an empty array when no rows
     * match.
     */
    public static BookCatalog[] getCatalogs(Context context, String account, String cookbookId) {
        BookCatalog[] catalogs = null;
        if (context == null) {
            return null;
        }
        StringBuffer where = new StringBuffer(20);
        where.append("account_name").append(" = ? ");
        String[] args = {account};
        if (cookbookId != null && cookbookId.length() > 0) {
            where.append(" and ").append("book_id").append(" = ? ");
            args = new String[] { account, cookbookId };
        }
        Cursor cursor = context.getContentResolver().query(BookTocCatalogColumns.bookTocCatalogUri,
                BOOK_TOC_CATALOG_COLUMNS,
                where.toString(), args, null);
        try {
            // The array is sized from getCount, and the loop fills it in cursor order.
            if (cursor != null && cursor.getCount() > 0) {
                catalogs = new BookCatalog[cursor.getCount()];
                int i = 0;
                while (cursor.moveToNext()) {
                    BookCatalog catalog = new BookCatalog();
                    catalog.dbId = cursor.getInt(0);
                    catalog.bookId = cursor.getString(2);
                    catalog.cipher = cursor.getString(3);
                    catalog.nonce = cursor.getString(4);
                    catalog.id = cursor.getString(5);
                    catalog.type = cursor.getInt(6);
                    catalog.payStatus = cursor.getInt(7);
                    catalog.playOrder = cursor.getInt(8);
                    catalog.fileName = cursor.getString(9);
                    catalog.md5 = cursor.getString(10);
                    catalog.progress = cursor.getInt(11);
                    catalog.isTemp = cursor.getInt(12);
                    catalog.authorWordUpdateTime = cursor.getLong(13);
                    catalog.authorWordNeedUpdate = cursor.getInt(14);
                    catalog.expireTime = cursor.getLong(15);
                    catalog.hasExpire = cursor.getInt(16);
                    catalogs[i] = catalog;
                    i++;
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return catalogs;
    }

    /**
     * Works like getCatalogs but keys the result by chapter id. If several rows share a chapter
     * id, for instance across books when cookbookId is empty, the last row read wins. expireTime
     * and hasExpire are not read.
     */
    public static HashMap<String, BookCatalog> getCatalogMap(Context context, String account,
            String cookbookId) {
        HashMap<String, BookCatalog> catalogs = null;
        if (context == null) {
            return null;
        }

        StringBuffer where = new StringBuffer(20);
        where.append("account_name").append(" = ? ");
        String[] args = {account};
        if (cookbookId != null && cookbookId.length() > 0) {
            where.append(" and ").append("book_id").append(" = ? ");
            args = new String[] { account, cookbookId };
        }
        Cursor cursor = context.getContentResolver().query(BookTocCatalogColumns.bookTocCatalogUri,
                BOOK_TOC_CATALOG_COLUMNS, where.toString(),
                args, null);
        try {
            if (cursor != null && cursor.getCount() > 0) {
                catalogs = new HashMap<String, BookCatalog>();
                while (cursor.moveToNext()) {
                    BookCatalog catalog = new BookCatalog();
                    catalog.dbId = cursor.getInt(0);
                    catalog.bookId = cursor.getString(2);
                    catalog.cipher = cursor.getString(3);
                    catalog.nonce = cursor.getString(4);
                    catalog.id = cursor.getString(5);
                    catalog.type = cursor.getInt(6);
                    catalog.payStatus = cursor.getInt(7);
                    catalog.playOrder = cursor.getInt(8);
                    catalog.fileName = cursor.getString(9);
                    catalog.md5 = cursor.getString(10);
                    catalog.progress = cursor.getInt(11);
                    catalog.isTemp = cursor.getInt(12);
                    catalog.authorWordUpdateTime = cursor.getLong(13);
                    catalog.authorWordNeedUpdate = cursor.getInt(14);
                    catalogs.put(catalog.id, catalog);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return catalogs;
    }

    /**
     * Returns true when matching catalog rows exist. With a book id, rows flagged is_temp = 1 are
     * excluded. With no book id, any row of the account counts, temporary or not.
     */
    public static boolean hasCatalogs(Context context, String account, String cookbookId) {
        if (context == null) {
            return false;
        }
        StringBuffer where = new StringBuffer(20);
        where.append("account_name").append(" = ? ");
        String[] args = {account};
        if (cookbookId != null && cookbookId.length() > 0) {
            where.append(" and ").append("book_id").append(" = ? ");
            where.append(" and ").append("is_temp").append(" != 1 ");
            args = new String[] { account, cookbookId };
        }
        Cursor cursor = context.getContentResolver().query(BookTocCatalogColumns.bookTocCatalogUri,
                BOOK_TOC_CATALOG_COLUMNS, where.toString(),
                args, null);
        try {
            if (cursor != null && cursor.getCount() > 0) {
                return true;
            }
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Mirror of hasCatalogs: with a book id it counts only is_temp = 1 rows. With no book id it
     * matches every row of the account.
     */
    public static boolean hasTempCatalogs(Context context, String account, String cookbookId) {
        if (context == null) {
            return false;
        }
        StringBuffer where = new StringBuffer(20);
        where.append("account_name").append(" = ? ");
        String[] args = {account};
        if (cookbookId != null && cookbookId.length() > 0) {
            where.append(" and ").append("book_id").append(" = ? ");
            where.append(" and ").append("is_temp").append(" = 1 ");
            args = new String[] { account, cookbookId };
        }
        Cursor cursor = context.getContentResolver().query(BookTocCatalogColumns.bookTocCatalogUri,
                BOOK_TOC_CATALOG_COLUMNS, where.toString(),
                args, null);
        try {
            if (cursor != null && cursor.getCount() > 0) {
                return true;
            }
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns true when the book has chapters below 100 percent download that pass the pay filter
     * chosen below. The answer comes from the cursor's row count.
     */
    public static boolean hasPendingCatalogDownloads(Context context, String account,
            String bookId, String tempBaoYueId, String baoyueId, String saleBaoyueId) {
        if (context == null || bookId == null) {
            return false;
        }
        // Starts as true. For a logged-in user, each non-empty BaoYue id with a cached record sets
        // it to that record's isValid(), and once it is false the later checks are skipped. A
        // missing record leaves the value as it was. For example, a valid baoyueId and an invalid
        // saleBaoyueId give false, and tempBaoYueId is never consulted.
        boolean canDownloadPay = true;
        if (PRISService.getInstance().isLoggedIn()) {
            if (!TextUtils.isEmpty(baoyueId)) {
                BookBaoYue baoYue = getBaoYue(context, account, baoyueId);
                if (baoYue != null) {
                    canDownloadPay = baoYue.isValid();
                }
            }
            if (canDownloadPay && !TextUtils.isEmpty(saleBaoyueId)) {
                BookBaoYue baoYue = getBaoYue(context, account, saleBaoyueId);
                if (baoYue != null) {
                    canDownloadPay = baoYue.isValid();
                }
            }
            if (canDownloadPay && !TextUtils.isEmpty(tempBaoYueId)) {
                BookBaoYue baoYue = getBaoYue(context, account, tempBaoYueId);
                if (baoYue != null) {
                    canDownloadPay = baoYue.isValid();
                }
            }
        }
        StringBuffer where = new StringBuffer(20);
        where.append("account_name").append(" = ? ");
        where.append(" and ").append("book_id").append(" = ? ");
        where.append(" and ").append("download_precentage").append(" <> 100 ");

        BookState bookState = getBookState(context, account, bookId);
        // The empty branch applies when paid chapters cannot be downloaded, or the book state has
        // vip 2 and payment 1. Then no vip filter is added and every unfinished chapter counts.
        // Otherwise only vip-0 chapters and vip-1 chapters with pay_status 2 count.
        if (!canDownloadPay
                || (bookState != null && bookState.vip == 2 && bookState.payment == 1)) {

        } else {
            where.append(" and (")
                    .append("(").append("vip").append(" = 1 ")
                    .append(" and ").append("pay_status").append(" = 2)")
                    .append(" or ").append("vip").append(" = 0 ")
                    .append(")");
        }

        String[] args = { account, bookId };
        Cursor cursor = context.getContentResolver().query(BookTocCatalogColumns.bookTocCatalogUri,
                BOOK_TOC_CATALOG_COLUMNS, where.toString(),
                args, null);
        try {
            if (cursor != null && cursor.getCount() > 0) {
                return true;
            }
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Uses the same selection as hasPendingCatalogDownloads but returns the rows themselves.
     * Returns null when none match or the book id is null. expireTime and hasExpire are left at
     * their defaults.
     */
    public static BookCatalog[] getPendingCatalogs(Context context, String account, String bookId,
            String tempBaoYueId, String baoyueId, String saleBaoyueId) {
        BookCatalog[] retValue = null;
        if (context == null || bookId == null) {
            return retValue;
        }
        boolean canDownloadPay = true;
        if (PRISService.getInstance().isLoggedIn()) {
            if (!TextUtils.isEmpty(baoyueId)) {
                BookBaoYue baoYue = getBaoYue(context, account, baoyueId);
                if (baoYue != null) {
                    canDownloadPay = baoYue.isValid();
                }
            }
            if (canDownloadPay && !TextUtils.isEmpty(saleBaoyueId)) {
                BookBaoYue baoYue = getBaoYue(context, account, saleBaoyueId);
                if (baoYue != null) {
                    canDownloadPay = baoYue.isValid();
                }
            }
            if (canDownloadPay && !TextUtils.isEmpty(tempBaoYueId)) {
                BookBaoYue baoYue = getBaoYue(context, account, tempBaoYueId);
                if (baoYue != null) {
                    canDownloadPay = baoYue.isValid();
                }
            }
        }
        StringBuffer where = new StringBuffer(20);
        where.append("account_name").append(" = ? ");
        where.append(" and ").append("book_id").append(" = ? ");
        where.append(" and ").append("download_precentage").append(" <> 100 ");
        BookState bookState = getBookState(context, account, bookId);
        // The same vip and payment rule as in hasPendingCatalogDownloads decides whether the vip
        // filter is added.
        if (!canDownloadPay
                || (bookState != null && bookState.vip == 2 && bookState.payment == 1)) {

        } else {
            where.append(" and (")
                    .append("(").append("vip").append(" = 1 ")
                    .append(" and ").append("pay_status").append(" = 2)")
                    .append(" or ").append("vip").append(" = 0 ")
                    .append(")");
        }
        String[] args = { account, bookId };
        Cursor cursor = context.getContentResolver().query(BookTocCatalogColumns.bookTocCatalogUri,
                BOOK_TOC_CATALOG_COLUMNS, where.toString(),
                args, null);
        try {
            if (cursor != null && cursor.getCount() > 0) {
                retValue = new BookCatalog[cursor.getCount()];
                int i = 0;
                while (cursor.moveToNext()) {
                    BookCatalog catalog = new BookCatalog();
                    catalog.dbId = cursor.getInt(0);
                    catalog.bookId = cursor.getString(2);
                    catalog.cipher = cursor.getString(3);
                    catalog.nonce = cursor.getString(4);
                    catalog.id = cursor.getString(5);
                    catalog.type = cursor.getInt(6);
                    catalog.payStatus = cursor.getInt(7);
                    catalog.playOrder = cursor.getInt(8);
                    catalog.fileName = cursor.getString(9);
                    catalog.md5 = cursor.getString(10);
                    catalog.progress = cursor.getInt(11);
                    catalog.isTemp = cursor.getInt(12);
                    catalog.authorWordUpdateTime = cursor.getLong(13);
                    catalog.authorWordNeedUpdate = cursor.getInt(14);
                    retValue[i] = catalog;
                    i++;
                }

            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return retValue;
    }

    /**
     * Looks up one chapter's catalog row by chapter, book and account. Returns null when nothing
     * matches or an id is empty.
     */
    public static BookCatalog getCatalogByChapter(Context context, String account,
            final String cookbookId, final String catalogId) {
        if (context == null || TextUtils.isEmpty(cookbookId) || TextUtils.isEmpty(catalogId)) {
            return null;
        }
        StringBuffer where = new StringBuffer(20);
        where.append("chapter_id").append(" = ? and ")
                .append("book_id").append(" = ? and ")
                .append("account_name").append(" = ? ");
        String[] args = { catalogId, cookbookId, account };
        Cursor cursor = context.getContentResolver().query(BookTocCatalogColumns.bookTocCatalogUri,
                BOOK_TOC_CATALOG_COLUMNS, where.toString(),
                args, null);
        try {
            if (cursor != null && cursor.getCount() > 0) {
                BookCatalog[] catalogs = new BookCatalog[cursor.getCount()];
                int i = 0;
                while (cursor.moveToNext()) {
                    BookCatalog catalog = new BookCatalog();
                    catalog.dbId = cursor.getInt(0);
                    catalog.bookId = cursor.getString(2);
                    catalog.cipher = cursor.getString(3);
                    catalog.nonce = cursor.getString(4);
                    catalog.id = cursor.getString(5);
                    catalog.type = cursor.getInt(6);
                    catalog.payStatus = cursor.getInt(7);
                    catalog.playOrder = cursor.getInt(8);
                    catalog.fileName = cursor.getString(9);
                    catalog.md5 = cursor.getString(10);
                    catalog.progress = cursor.getInt(11);
                    catalog.isTemp = cursor.getInt(12);
                    catalog.authorWordUpdateTime = cursor.getLong(13);
                    catalog.authorWordNeedUpdate = cursor.getInt(14);
                    catalogs[i] = catalog;
                    i++;
                }
                // Every matching row is built, but only the first is returned.
                return catalogs[0];
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Inserts one bookmark through the provider. Three model fields go to columns with other
     * names: remark to service_id, extra to update_time and note to action, the same mapping
     * queryBookmarks reads back. Returns true when the returned URI parses to a non-negative id.
     */
    public static boolean insertBookmark(Context context, String account, String id,
            BookMark markInfo) {
        if (context == null || markInfo == null || TextUtils.isEmpty(id)) {
            return false;
        }
        boolean res = false;
        ContentValues values = new ContentValues();
        values.put("book_id", id);
        values.put("account_name", account);
        values.put("bookmark_text", markInfo.markText);
        values.put("chapterid", markInfo.chapterId);
        values.put("chapterindex", markInfo.chapterIndex);
        values.put("paragraph", markInfo.paragraph);
        values.put("word", markInfo.word);
        values.put("percentage", markInfo.percent);
        values.put("creation_time", markInfo.createTime);
        values.put("modification_time", markInfo.modificationTime);
        values.put("service_id", markInfo.remark);
        values.put("update_time", markInfo.extra);
        values.put("action", markInfo.note);
        Uri uri = context.getContentResolver().insert(BookMarksColumns.bookMarksUri, values);
        if (uri != null) {
            try {
                if (ContentUris.parseId(uri) >= 0) {
                    res = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return res;
    }

    /**
     * Writes the given bookmarks of one book in a single transaction with INSERT OR REPLACE.
     * Whether a row is replaced or added depends on the table's unique constraints. id is never
     * bound and comes from SQLite. Null or empty input gives false, anything else true.
     */
    public static boolean replaceBookmarks(Context context, String account, String bookId,
            List<BookMark> bookMarks) {
        if (context == null || TextUtils.isEmpty(bookId) || bookMarks == null
                || bookMarks.size() == 0) {
            return false;
        }

        StringBuilder sqlStr = new StringBuilder();
        sqlStr.append(" INSERT OR REPLACE INTO ").append("BookMarks")
                .append("(")
                .append("account_name")
                .append(",")
                .append("book_id")
                .append(",")
                .append("bookmark_text")
                .append(",")
                .append("chapterid")
                .append(",")
                .append("chapterindex")
                .append(",")
                .append("paragraph")
                .append(",")
                .append("word")
                .append(",")
                .append("percentage")
                .append(",")
                .append("creation_time")
                .append(",")
                .append("modification_time")
                .append(",")
                .append("service_id")
                .append(",")
                .append("update_time")
                .append(",")
                .append("action")
                .append(")")
                .append(" VALUES(")
                .append("?,?,?,?,?,")
                .append("?,?,?,?,?,")
                .append("?,?,?").append(");");
        final SQLiteDatabase db = BookSQLiteOpenHelper.getInstance(context).getWritableDatabase();
        // The statement is compiled before the transaction begins; both use the same database
        // object.
        SQLiteStatement stmt = db.compileStatement(sqlStr.toString());
        db.beginTransaction();
        for (BookMark mark : bookMarks) {
            bindNullableString(stmt, 1, account);
            bindNullableString(stmt, 2, bookId);
            bindNullableString(stmt, 3, mark.markText);
            bindNullableString(stmt, 4, mark.chapterId);
            stmt.bindLong(5, mark.chapterIndex);
            stmt.bindLong(6, mark.paragraph);
            stmt.bindLong(7, mark.word);
            stmt.bindDouble(8, mark.percent);
            stmt.bindLong(9, mark.createTime);
            stmt.bindLong(10, mark.modificationTime);
            bindNullableString(stmt, 11, mark.remark);
            stmt.bindLong(12, mark.extra);
            bindNullableString(stmt, 13, mark.note);
            stmt.execute();
        }
        stmt.close();
        db.setTransactionSuccessful();
        db.endTransaction();
        return true;
    }

    /**
     * Clears action and stamps update_time on the book's bookmarks still marked 'update'.
     * updateTime is appended into the SQL text rather than bound. Always returns true.
     */
    public static boolean markBookmarksUpdated(Context context, String account, String id, long updateTime) {
        StringBuilder sql = new StringBuilder();
        sql.append("UPDATE ").append("BookMarks").append(" SET ")
                .append("action").append(" = '',")
                .append("update_time").append(" = ").append(updateTime)
                .append(" WHERE ").append("account_name").append(" =?")
                .append(" AND ")
                .append("book_id").append(" =?").append(" AND ")
                .append("action").append(" ='").append("update").append("'");
        final SQLiteDatabase db = BookSQLiteOpenHelper.getInstance(context).getWritableDatabase();
        db.execSQL(sql.toString(), new Object[] { account, id });
        return true;
    }

    /** 删除指定ID的书的所有书签* */
    public static void deleteBookmarks(Context context, String account, String bookSQLIN) {
        // bookSQLIN is pasted verbatim into the IN clause. Matching rows are removed outright
        // whatever their action value.
        StringBuilder where = new StringBuilder();
        where.append("account_name")
            .append(" = ? and ")
            .append("book_id")
            .append(" in ( ")
            .append(bookSQLIN)
            .append(" )");
        String[] whereArgs = {account};

        context.getContentResolver().delete(BookMarksColumns.bookMarksUri, where.toString(), whereArgs);
    }

    /**
     * Hard-deletes a book's bookmarks except those marked 'delete', which are left for
     * purgeDeletedBookmarks. Returns true when any row was removed.
     */
    public static boolean deleteActiveBookmarks(Context context, String account, String bid) {
        StringBuilder where = new StringBuilder();
        where.append("account_name").append(" = ? AND ")
                .append("book_id").append(" = ? AND ")
                .append("action").append(" <> '").append("delete").append("'");
        String[] args = { account, bid };
        int count = context.getContentResolver().delete(BookMarksColumns.bookMarksUri,
                where.toString(), args);
        return count > 0;
    }

    /**
     * Same as deleteActiveBookmarks but limited to one chapter id.
     */
    public static boolean deleteBookmarksInChapter(Context context, String account, String bid,
            String cid) {
        StringBuilder where = new StringBuilder();
        where.append("account_name").append(" = ? AND ")
                .append("book_id").append(" = ? AND ")
                .append("chapterid").append(" = ? AND ")
                .append("action").append(" <> '").append("delete")
                .append("'");
        String[] args = { account, bid, cid };
        int count = context.getContentResolver().delete(BookMarksColumns.bookMarksUri,
                where.toString(), args);
        return count > 0;
    }

    /**
     * Removes only the book's rows marked 'delete'.
     */
    public static boolean purgeDeletedBookmarks(Context context, String account, String bid) {
        StringBuilder where = new StringBuilder();
        where.append("account_name").append(" = ? AND ")
                .append("book_id").append(" = ? AND ")
                .append("action").append(" = '").append("delete")
                .append("' ");
        String[] args = { account, bid };
        int count = context.getContentResolver().delete(BookMarksColumns.bookMarksUri,
                where.toString(), args);
        return count > 0;
    }

    /**
     * Removes bookmarks inside a text range of one chapter in two steps. Rows with update_time > 0
     * are only marked 'delete'; rows with update_time null or <= 0 are deleted outright. The
     * chapter matches either by chapterindex or, for rows with chapterindex -1, by chapterid.
     * Returns true once the guards pass.
     */
    public static boolean deleteBookmarksInRange(Context context, String account, String bookId, String chapterId, int chapterIndex,
            int begindex, int beginoffset, int endindex, int endoffset) {
        if (context == null || TextUtils.isEmpty(bookId) || TextUtils.isEmpty(chapterId)) {
            return false;
        }
        SQLiteDatabase db = BookSQLiteOpenHelper.getInstance(context).getWritableDatabase();

        StringBuilder sql = new StringBuilder();
        // Example: begindex 2, beginoffset 5, endindex 4, endoffset 10 select paragraph 2 from
        // word 5, all of paragraph 3, and paragraph 4 up to word 10. chapterIndex and the range
        // bounds are written into the text. The same four range values are also bound to the
        // trailing ? pairs.
        sql.append("UPDATE ").append("BookMarks").append(" SET ")
                .append("action").append(" ='").append("delete").append("' ")
                .append(" WHERE ").append("account_name").append("=?").append(" AND ")
                .append("book_id").append("=?").append(" AND ")
                .append("(( ").append("chapterindex").append(" = -1 AND ")
                .append("chapterid").append("=?").append(") OR ")
                .append("( ").append("chapterindex").append("=").append(chapterIndex).append(")) AND ")
                .append("((")
                .append("paragraph").append("=").append(begindex)
                .append(" AND ").append("word").append(" >=").append(beginoffset)
                .append(") OR (").append("paragraph").append(" > ").append(begindex)
                .append(" AND ").append("paragraph").append(" < ").append(endindex)
                .append(" ) OR (").append("paragraph").append("=").append(endindex)
                .append(" AND ").append("word").append(" <=").append(endoffset)
                .append(")) AND (").append("paragraph").append(" > ? OR ").append("word").append(" >= ?) AND (")
                .append("paragraph").append(" < ? OR ").append("word").append(" <= ?) AND ")
                .append("update_time").append(" > 0 ");
        // The seven arguments fill account, book, chapter id, then the four placeholders in the
        // last two bracketed checks, in that order.
        db.execSQL(sql.toString(), new Object[] { account, bookId, chapterId, begindex, beginoffset, endindex, endoffset });

        sql.setLength(0);
        // Uses the same range as the update above. Rows the update just marked have update_time >
        // 0, so they are kept.
        sql.append("DELETE FROM ").append("BookMarks")
                .append(" WHERE ").append("account_name").append("=?").append(" AND ")
                .append("book_id").append("=?").append(" AND ")
                .append("(( ").append("chapterindex").append(" = -1 AND ")
                .append("chapterid").append("=?").append(") OR ")
                .append("( ").append("chapterindex").append("=").append(chapterIndex).append(")) AND ")
                .append("((")
                .append("paragraph").append("=").append(begindex)
                .append(" AND ").append("word").append(" >=").append(beginoffset)
                .append(") OR (").append("paragraph").append(" > ").append(begindex)
                .append(" AND ").append("paragraph").append(" < ").append(endindex)
                .append(" ) OR (").append("paragraph").append("=").append(endindex)
                .append(" AND ").append("word").append(" <=").append(endoffset)
                .append(")) AND (").append("paragraph").append(" > ? OR ").append("word").append(" >= ?) AND (")
                .append("paragraph").append(" < ? OR ").append("word").append(" <= ?) AND (")
                .append("update_time").append(" IS NULL OR ")
                .append("update_time").append(" <= 0)");
        db.execSQL(sql.toString(), new Object[] { account, bookId, chapterId, begindex, beginoffset, endindex, endoffset });
        return true;
    }

    public static boolean isValidBookmark(Context context, String account, String bid, String cid) {
        return true;
    }

    /**
     * Marks bookmarks whose service_id is in serviceIds as 'delete', across all books of the
     * account. serviceIds must be non-empty: with no ids the buffer stays empty and
     * deleteCharAt(-1) throws. Returns true when it completes.
     */
    public static boolean markBookmarksDeleted(Context context, String account,
            List<String> serviceIds) {
        StringBuilder sql = new StringBuilder();
        // Slot 0 is the account; slots 1 to n follow the ids in list order to match the ? list.
        String[] whereArgs = new String[serviceIds.size() + 1];
        whereArgs[0] = account;
        for (int i = 0; i < serviceIds.size(); i++) {
            sql.append("?,");
            whereArgs[i + 1] = String.valueOf(serviceIds.get(i));
        }
        sql.deleteCharAt(sql.length() - 1);
        String idList = sql.toString();

        StringBuilder where = new StringBuilder();
        where.append("account_name")
                .append(" = ? and ")
                .append("service_id")
                .append(" in ( ")
                .append(idList)
                .append(" )");

        ContentValues values = new ContentValues();
        values.put("action", "delete");

        context.getContentResolver().update(BookMarksColumns.bookMarksUri, values,
                where.toString(), whereArgs);
        return true;
    }

    /**
     * Returns a book's bookmarks whose action is 'update' or 'delete'.
     */
    public static BookMark[] getUpdatedBookmarks(Context context, String account, String id) {
        if (context == null || account == null || id == null) {
            return null;
        }

        StringBuffer selection = new StringBuffer(20);
        selection.append("account_name")
            .append(" = ? AND ")
            .append("book_id")
            .append(" = ? AND (")
            .append("action")
            .append(" = '")
            .append("update")
            .append("' OR ")
            .append("action")
            .append(" = '")
            .append("delete")
            .append("')");
        String[] whereArgs = {account, id};

        return queryBookmarks(context, selection.toString(), whereArgs, null);
    }

    /**
     * Returns a book's bookmarks ordered by chapter index, then percentage, skipping 'delete' and
     * 'unprocessed' rows.
     */
    public static BookMark[] getBookmarks(Context context, String account, String bookId) {
        if (context == null || TextUtils.isEmpty(bookId)) {
            return null;
        }
        StringBuffer where = new StringBuffer(20);
        where.append("account_name").append(" = ? and ")
                .append("action").append(" <> '").append("delete").append("' AND ")
                .append("action").append(" <> '").append("unprocessed").append("'");
        String[] args = {account};
        // The guard above already rejects an empty bookId, so this book filter is always added.
        if (bookId != null && bookId.length() > 0) {
            where.append(" AND ").append("book_id").append(" = ? ");
            args = new String[]{account, bookId};
        }
        return queryBookmarks(context, where.toString(), args, "chapterindex ASC,percentage ASC");
    }

    /**
     * Returns one chapter's bookmarks in provider order, excluding 'delete' and 'unprocessed'
     * rows.
     */
    public static BookMark[] getChapterBookmarks(Context context, String account,
            final String bookId, final String chapterId) {
        if (context == null || TextUtils.isEmpty(bookId)) {
            return null;
        }

        StringBuffer where = new StringBuffer(20);
        where.append("account_name").append(" = ? and ").append("book_id").append(" = ? and ")
                .append("chapterid").append(" = ? and ")
                .append("action").append(" <> '").append("delete").append("' and ")
                .append("action").append(" <> '").append("unprocessed").append("'");
        String[] args = {account, bookId, chapterId };

        return queryBookmarks(context, where.toString(), args, null);
    }

    /**
     * Returns a chapter's bookmarks ordered by percentage. Unlike getChapterBookmarks,
     * 'unprocessed' rows are included.
     */
    public static BookMark[] getChapterBookmarksSorted(Context context, String account,
            final String bid, final String cid) {
        if (context == null || TextUtils.isEmpty(bid)) {
            return null;
        }
        StringBuffer where = new StringBuffer(20);
        where.append("account_name").append(" = ? AND ")
                .append("book_id").append(" = ? AND ")
                .append("chapterid").append(" = ? AND ")
                .append("action").append(" <> '")
                .append("delete").append("'");
        String[] args = { account, bid, cid };
        return queryBookmarks(context, where.toString(), args, "percentage ASC");
    }

    /**
     * Returns every bookmark of the book, whatever its action, ordered by percentage.
     */
    public static BookMark[] getAccountBookmarks(Context context, String account, String bookId) {
        if (context == null || TextUtils.isEmpty(bookId)) {
            return null;
        }
        StringBuffer where = new StringBuffer(20);
        where.append("account_name").append(" = ? ");
        String[] args = {account};
        if (bookId != null && bookId.length() > 0) {
            where.append(" and ").append("book_id").append(" = ? ");
            args = new String[]{account, bookId};
        }

        return queryBookmarks(context, where.toString(), args, "percentage ASC");
    }

    /**
     * Runs a BOOKMARK_COLUMNS query and maps each row by index. Returns null, not an empty array,
     * when nothing matches.
     */
    private static BookMark[] queryBookmarks(Context context, String selection, String[] whereArgs, String order){
        Cursor cursor = context.getContentResolver().query(BookMarksColumns.bookMarksUri,
                BOOKMARK_COLUMNS, selection,
                whereArgs, order);
        try {
            if (cursor != null && cursor.getCount() > 0) {
                BookMark[] marks = new BookMark[cursor.getCount()];
                int count = 0;
                while (cursor.moveToNext()) {
                    BookMark mark = new BookMark();
                    mark.markId = cursor.getInt(0);
                    mark.bookId = cursor.getString(2);
                    mark.markText = cursor.getString(3);
                    mark.chapterId = cursor.getString(4);
                    mark.chapterIndex = cursor.getInt(5);
                    mark.paragraph = cursor.getInt(6);
                    mark.word = cursor.getInt(7);
                    mark.percent = cursor.getFloat(8);
                    mark.createTime = cursor.getLong(9);
                    mark.modificationTime = cursor.getLong(10);
                    mark.extra = cursor.getLong(12);
                    mark.remark = cursor.getString(11);
                    mark.note = cursor.getString(13);
                    marks[count] = mark;
                    count++;
                }
                return marks;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
       return null;
    }

    /**
     * Returns true when a bookmark that is neither 'delete' nor 'unprocessed' lies inside the
     * range of one chapter. It uses the conditions of deleteBookmarksInRange, but binds every
     * value.
     */
    public static boolean hasBookmarkInRange(Context context, String account, String bookId,
            String catalogId, int chapterindex, int begindex, int beginoffset, int endindex,
            int endoffset) {
        if (context == null || TextUtils.isEmpty(bookId)
                || TextUtils.isEmpty(catalogId)) {
            return false;
        }
        StringBuffer where = new StringBuffer(120);
        where.append("book_id").append(" = ? and ")
                .append("account_name").append(" = ? and ").append("(( ")
                .append("chapterindex").append(" = -1 and ")
                .append("chapterid").append(" = ? ) or ( ")
                .append("chapterindex").append(" = ? )) and (( ")
                .append("paragraph").append(" = ? and ")
                .append("word").append(" >= ? ) or (")
                .append("paragraph").append(" > ? and ")
                .append("paragraph").append(" < ? ) or (")
                .append("paragraph").append(" = ? and ")
                .append("word").append(" <= ? )) and (")
                .append("paragraph").append(" > ? or ").append("word").append(" >= ? ) and (")
                .append("paragraph").append(" < ? or ").append("word").append(" <= ? ) and ")
                .append("action").append(" <> '")
                .append("delete").append("' and ")
                .append("action").append(" <> '")
                .append("unprocessed").append("'");
        // The 14 values follow the placeholders in order: book, account, chapter id and chapter
        // index. Then come begindex/beginoffset, begindex/endindex and endindex/endoffset for the
        // three range cases, and finally begindex/beginoffset and endindex/endoffset for the two
        // bracketed checks.
        String[] args = { bookId, account, catalogId, String.valueOf(chapterindex),
                String.valueOf(begindex), String.valueOf(beginoffset), String.valueOf(begindex),
                String.valueOf(endindex), String.valueOf(endindex), String.valueOf(endoffset),
                String.valueOf(begindex), String.valueOf(beginoffset), String.valueOf(endindex), String.valueOf(endoffset) };
        Cursor cursor = context.getContentResolver().query(
                BookMarksColumns.bookMarksUri, BOOKMARK_COLUMNS, where.toString(), args, null);
        boolean res = false;
        try {
            if (cursor != null && cursor.getCount() > 0) {
                res = true;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return res;
    }

    /**
     * Inserts a tag through the provider and returns its row id. Returns -1 for bad input, a null
     * URI or a parse failure.
     */
    public static long insertTag(Context context, String account, String subscribeId,
            BookTag tag) {
        if (context == null || tag == null || TextUtils.isEmpty(subscribeId)) {
            return -1;
        }
        long id = -1;
        // A missing create time is filled with the current time on the passed object itself before
        // saving.
        if (tag.createTime <= 0) {
            tag.createTime = System.currentTimeMillis();
        }
        ContentValues values = buildTagValues(account, subscribeId, tag);
        Uri uri = context.getContentResolver().insert(BookTagsColumns.bookTagsUri, values);
        try {
            if (uri != null) {
                id = ContentUris.parseId(uri);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }

    /**
     * The tag counterpart of replaceBookmarks: INSERT OR REPLACE in one transaction, with the row
     * id left to SQLite. Returns false for empty input and true otherwise.
     */
    public static boolean replaceTags(Context context, String account, String bookId,
            List<BookTag> tags) {
        if (context == null || TextUtils.isEmpty(bookId) || tags == null || tags.size() == 0) {
            return false;
        }

        StringBuilder sqlStr = new StringBuilder();
        sqlStr.append(" INSERT OR REPLACE INTO ").append("BookTags")
                .append("(")
                .append("account_name").append(",")
                .append("book_id").append(",")
                .append("select_text").append(",")
                .append("begin_chapterid").append(",")
                .append("begin_chapterindex").append(",")
                .append("begin_paragraph").append(",")
                .append("begin_word").append(",")
                .append("end_chapterid").append(",")
                .append("end_chapterindex").append(",")
                .append("end_paragraph").append(",")
                .append("end_word").append(",")
                .append("tag_color").append(",")
                .append("mark_text").append(",")
                .append("percentage").append(",")
                .append("create_time").append(",")
                .append("modification_time").append(",")
                .append("service_id").append(",")
                .append("update_time").append(",")
                .append("action").append(",")
                .append("service_color")
                .append(")")
                .append(" VALUES(")
                .append("?,?,?,?,?,")
                .append("?,?,?,?,?,")
                .append("?,?,?,?,?,")
                .append("?,?,?,?,?").append(");");
        final SQLiteDatabase db = BookSQLiteOpenHelper.getInstance(context).getWritableDatabase();
        SQLiteStatement stmt = db.compileStatement(sqlStr.toString());
        db.beginTransaction();
        for (BookTag tag : tags) {
            bindNullableString(stmt, 1, account);
            bindNullableString(stmt, 2, bookId);
            bindNullableString(stmt, 3, tag.selectText);
            bindNullableString(stmt, 4, tag.beginChapterId);
            stmt.bindLong(5, tag.beginChapterIndex);
            stmt.bindLong(6, tag.beginParagraph);
            stmt.bindLong(7, tag.beginWord);
            bindNullableString(stmt, 8, tag.endChapterId);
            stmt.bindLong(9, tag.endChapterIndex);
            stmt.bindLong(10, tag.endParagraph);
            stmt.bindLong(11, tag.endWord);
            stmt.bindLong(12, tag.tagColor);
            bindNullableString(stmt, 13, tag.markText);
            stmt.bindDouble(14, tag.ratio);
            stmt.bindLong(15, tag.createTime);
            stmt.bindLong(16, tag.modificationTime);
            bindNullableString(stmt, 17, tag.serviceId);
            stmt.bindLong(18, tag.updateTime);
            bindNullableString(stmt, 19, tag.action);
            // tagColor fills service_color as well as tag_color, as buildTagValues does.
            stmt.bindLong(20, tag.tagColor);
            stmt.execute();
        }
        stmt.close();
        db.setTransactionSuccessful();
        db.endTransaction();
        return true;
    }

    /**
     * The tag counterpart of markBookmarksUpdated. 'update' rows get an empty action and the given
     * update_time. Always returns true.
     */
    public static boolean markTagsUpdated(Context context, String account, String id, long updateTime) {
        StringBuilder sql = new StringBuilder();
        sql.append(" UPDATE ").append("BookTags").append(" SET ")
                .append("action").append(" = '',")
                .append("update_time").append(" = ").append(updateTime)
                .append(" WHERE ").append("account_name").append(" = ?").append(" AND ")
                .append("book_id").append(" = ?").append(" AND ")
                .append("action").append(" = '").append("update").append("'");
        final SQLiteDatabase db = BookSQLiteOpenHelper.getInstance(context).getWritableDatabase();
        db.execSQL(sql.toString(), new Object[] { account, id });
        return true;
    }

    /**
     * Rewrites a tag by its row id using buildTagValues. update_time is not among those values, so
     * the stored stamp is kept. Requires tagId >= 0.
     */
    public static boolean updateTag(Context context, String account, String id, BookTag tagInfo) {
        if (context == null || tagInfo == null || TextUtils.isEmpty(id) || tagInfo.tagId < 0) {
            return false;
        }
        boolean ret = false;
        ContentValues values = buildTagValues(account, id, tagInfo);

        StringBuffer where = new StringBuffer(20);
        where.append("id").append("= ? ");
        int tagid = context.getContentResolver().update(BookTagsColumns.bookTagsUri, values,
                where.toString(), new String[] { String.valueOf(tagInfo.tagId) });
        if (tagid > 0) {
            ret = true;
        }
        return ret;
    }

    /**
     * Column values shared by insertTag and updateTag. update_time is not set here, so a new tag
     * takes the column default.
     */
    private static ContentValues buildTagValues(final String account, final String subscribeId,
            final BookTag bt) {
        ContentValues values = new ContentValues();
        values.put("account_name", account);
        values.put("book_id", subscribeId);
        values.put("select_text", bt.selectText);
        values.put("begin_chapterid", bt.beginChapterId);
        values.put("begin_chapterindex", bt.beginChapterIndex);
        values.put("begin_paragraph", bt.beginParagraph);
        values.put("begin_word", bt.beginWord);
        values.put("end_chapterid", bt.endChapterId);
        values.put("end_chapterindex", bt.endChapterIndex);
        values.put("end_paragraph", bt.endParagraph);
        values.put("end_word", bt.endWord);
        values.put("mark_text", bt.markText);
        values.put("percentage", bt.ratio);
        values.put("create_time", bt.createTime);
        values.put("modification_time", bt.modificationTime);
        values.put("service_id", bt.serviceId);
        values.put("action", bt.action);
        values.put("service_color", bt.tagColor);
        values.put("tag_color", bt.tagColor);
        return values;
    }

    /**
     * Removes all tags of the books named in bookSQLIN, pasted verbatim. Only the account is
     * bound.
     */
    public static void deleteTags(Context context, String account, String bookSQLIN){
        StringBuilder where = new StringBuilder();
        where.append("account_name")
            .append(" = ? and ")
            .append("book_id")
            .append(" in ( ")
            .append(bookSQLIN)
            .append(" )");
        String[] whereArgs = {account};

        context.getContentResolver().delete(BookTagsColumns.bookTagsUri, where.toString(), whereArgs);
    }

    /**
     * Hard-deletes a book's tags except the 'delete' rows, which are left for purgeDeletedTags.
     */
    public static boolean deleteActiveTags(Context context, String account, String bid) {
        StringBuilder where = new StringBuilder();
        where.append("account_name").append(" = ? AND ")
                .append("book_id").append(" = ? AND ")
                .append("action").append(" <> '").append("delete").append("'");
        String[] args = { account, bid };
        int tagid = context.getContentResolver().delete(BookTagsColumns.bookTagsUri,
                where.toString(), args);
        return tagid > 0;
    }

    /**
     * Removes only the book's rows marked 'delete'.
     */
    public static boolean purgeDeletedTags(Context context, String account, String bid) {
        StringBuilder where = new StringBuilder();
        where.append("account_name").append(" = ? AND ")
                .append("book_id").append(" = ? AND ")
                .append("action").append(" = '").append("delete").append("' ");
        String[] args = { account, bid };
        int tagid = context.getContentResolver().delete(BookTagsColumns.bookTagsUri,
                where.toString(), args);
        return tagid > 0;
    }

    /**
     * Deletes one tag by row id with the two-step rule of deleteBookmarksInRange. A tag with
     * update_time > 0 is marked 'delete'; any other is removed. tagId is appended to the SQL as a
     * number. Returns true for any non-negative id.
     */
    public static boolean deleteTagById(Context context, long tagId) {
        if (context == null || tagId < 0) {
            return false;
        }
        SQLiteDatabase db = BookSQLiteOpenHelper.getInstance(context).getWritableDatabase();
        StringBuilder sql = new StringBuilder();
        sql.append("UPDATE ").append("BookTags").append(" SET ")
                .append("action").append(" = '").append("delete").append("'")
                .append(" WHERE ").append("id").append(" =").append(tagId).append(" AND ")
                .append("update_time").append(" > 0 ");
        db.execSQL(sql.toString());

        sql.setLength(0);
        // Rows the update just marked have update_time > 0, so this delete leaves them alone.
        sql.append("DELETE FROM ").append("BookTags")
                .append(" WHERE ").append("id").append(" =").append(tagId).append(" AND (")
                .append("update_time").append(" IS NULL OR ")
                .append("update_time").append(" <= 0)");

        db.execSQL(sql.toString());
        return true;
    }

    public static boolean isTagValid(Context context, String account, String bookId, String chapterId) {
        return true;
    }

    /**
     * Hard-deletes a book's tags that start or end in chapterId, leaving 'delete' rows in place.
     */
    public static boolean deleteTagsForChapter(Context context, String account, String bookId,
            String chapterId) {
        if (context == null || TextUtils.isEmpty(bookId)) {
            return false;
        }
        StringBuffer where = new StringBuffer(120);
        where.append("account_name").append(" = ? AND ")
                .append("book_id").append(" =? AND (")
                .append("begin_chapterid").append(" =? OR ")
                .append("end_chapterid").append(" =? ) AND ")
                .append("action").append(" <> '")
                .append("delete").append("'");
        String[] args = { account, bookId, chapterId, chapterId };
        int count = context.getContentResolver().delete(BookTagsColumns.bookTagsUri,
                where.toString(), args);
        return count > 0;
    }

    /**
     * Deletes tags of the account whose row id is among serviceIds; the values are compared with
     * the id column, not service_id. An empty list makes deleteCharAt(-1) throw before any delete.
     */
    public static boolean deleteTagsByIds(Context context, String account, List<String> serviceIds) {
        StringBuilder sql = new StringBuilder();
        String[] whereArgs = new String[serviceIds.size() + 1];
        whereArgs[0] = account;
        for (int i = 0; i < serviceIds.size(); i++) {
            sql.append("?").append(",");
            whereArgs[i + 1] = String.valueOf(serviceIds.get(i));
        }
        sql.deleteCharAt(sql.length() - 1);
        String idList = sql.toString();

        StringBuilder where = new StringBuilder();
        where.append("account_name")
                .append(" = ? and ")
                .append("id")
                .append(" in ( ")
                .append(idList)
                .append(" )");

        context.getContentResolver().delete(BookTagsColumns.bookTagsUri,
                where.toString(), whereArgs);
        return true;
    }

    /**
     * Returns a book's tags whose action is 'update' or 'delete'.
     */
    public static BookTag[] getUpdatedTags(Context context, String account, String id) {
        if (context == null || account == null || id == null) {
            return null;
        }

        StringBuffer selection = new StringBuffer(20);
        selection.append("account_name").append(" = ? AND ")
                .append("book_id").append(" = ? AND (")
                .append("action").append(" = '").append("update").append("' OR ")
                .append("action").append(" = '").append("delete").append("')");
        String[] whereArgs = { account, id };

        return queryTags(context, selection.toString(), whereArgs, null);
    }

    /**
     * Returns tags ordered by begin chapter index, then percentage, skipping 'delete' and
     * 'unprocessed'. A null or empty id widens the query to every book of the account.
     */
    public static BookTag[] getTags(Context context, String account, String id) {
        if (context == null) {
            return null;
        }

        StringBuffer where = new StringBuffer(20);
        where.append("account_name").append(" = ? and ").append("action").append(" <> '").append("delete").append("' AND ")
                .append("action").append(" <> '").append("unprocessed").append("'");
        String[] args = {account};
        if (id != null && id.length() > 0) {
            where.append(" and ").append("book_id").append(" = ? ");
            args = new String[]{account, id};
        }

        return queryTags(context, where.toString(), args, "begin_chapterindex ASC,percentage ASC");
    }

    /**
     * Returns the most recently modified tags first, skipping only 'delete' rows, so 'unprocessed'
     * rows are included.
     */
    public static BookTag[] getTagsByModifiedTime(Context context, String account, String id) {
        if (context == null) {
            return null;
        }

        StringBuffer where = new StringBuffer(20);
        where.append("account_name").append(" = ? and ").append("action").append(" <> '").append("delete").append("'");
        String[] args = {account};
        if (id != null && id.length() > 0) {
            where.append(" and ").append("book_id").append(" = ? ");
            args = new String[]{account, id};
        }

        return queryTags(context, where.toString(), args, "modification_time DESC");
    }

    /**
     * Uses the same filter as getTagsByModifiedTime but orders by position in the book.
     */
    public static BookTag[] getActiveTags(Context context, String account, String id) {
        if (context == null) {
            return null;
        }

        StringBuffer where = new StringBuffer(20);
        where.append("account_name").append(" = ? and ").append("action").append(" <> '").append("delete").append("'");
        String[] args = {account};
        if (id != null && id.length() > 0) {
            where.append(" and ").append("book_id").append(" = ? ");
            args = new String[]{account, id};
        }

        return queryTags(context, where.toString(), args, "begin_chapterindex ASC,percentage ASC");
    }

    /**
     * Returns tags that begin or end in the chapter, excluding 'delete' rows. A tag that only
     * passes through the chapter is not matched.
     */
    public static BookTag[] getTagsForChapter(Context context, String account,
            final String bookId, final String catalogId) {
        if (context == null) {
            return null;
        }
        StringBuffer where = new StringBuffer(20);
        where.append("account_name").append(" = ? AND ").append("book_id").append(" = ? AND (")
                .append("begin_chapterid").append(" = ? OR ").append("end_chapterid").append(" = ? ) AND ")
                .append("action").append(" <> '").append("delete").append("'");
        String[] args = { account, bookId, catalogId, catalogId };

        return queryTags(context, where.toString(), args, null);
    }

    /**
     * Returns every tag of the account or of one book, whatever its action.
     */
    public static BookTag[] getAllTags(Context context, String account, String bookId) {
        if (context == null) {
            return null;
        }

        StringBuffer where = new StringBuffer(20);
        where.append("account_name").append(" = ? ");
        String[] args = {account};
        if (bookId != null && bookId.length() > 0) {
            where.append(" and ").append("book_id").append(" = ? ");
            args = new String[]{account, bookId};
        }

        return queryTags(context, where.toString(), args, null);
    }

    /**
     * First fills in chapterIndex for tags stored with -1 indices that begin and end in catalogId,
     * then returns that chapter's tags that are not marked 'delete'. Example: with chapterIndex 3,
     * a tag at -1/-1 in that chapter becomes 3/3. The query then matches it through
     * begin_chapterindex >= 3 and end_chapterindex <= 3.
     */
    public static BookTag[] updateTagsForChapterIndex(Context context, String account, String id,
            final String catalogId, int chapterIndex) {
        if (context == null || TextUtils.isEmpty(id)) {
            return null;
        }

        ContentValues values = new ContentValues();
        values.put("begin_chapterindex", chapterIndex);
        values.put("end_chapterindex", chapterIndex);
        StringBuffer where = new StringBuffer(20);
        where.append("book_id").append(" = ? and ")
        .append("account_name").append(" = ? and ")
        .append("begin_chapterindex").append(" = -1 and ")
        .append("begin_chapterid").append(" = ? and ")
        .append("end_chapterid").append(" = ? and ")
        .append("end_chapterindex").append(" = -1");
        String[] args = { id, account, catalogId, catalogId };
        // The update count is ignored; the query below runs whether or not any row changed.
        context.getContentResolver().update(BookTagsColumns.bookTagsUri, values, where.toString(), args);

        where.setLength(0);
        where.append("book_id").append(" = ? and ")
                .append("account_name").append(" = ? and ((")
                .append("begin_chapterindex").append(" = -1 and ")
                .append("begin_chapterid").append(" = ? ) or ( ")
                .append("begin_chapterindex").append(" >= ? and ")
                .append("end_chapterindex").append(" <= ? )) and ")
                .append("action").append(" <> '").append("delete").append("'");
        // The placeholder order is book, account, chapter id for the -1 case, then chapterIndex
        // for the lower bound and again for the upper bound.
        String[] selectionArgs = { id, account, catalogId, String.valueOf(chapterIndex),
                String.valueOf(chapterIndex) };

        return queryTags(context, where.toString(), selectionArgs, null);
    }

    /**
     * Maps each BOOK_TAG_COLUMNS row by index. service_color is not read, so tagColor comes from
     * tag_color. Returns null for an empty selection or when there are no rows.
     */
    private static BookTag[] queryTags(Context context, String selection, String[] args, String orderBy){
        if (context == null || TextUtils.isEmpty(selection)) {
            return null;
        }
        Cursor cursor = context.getContentResolver().query(BookTagsColumns.bookTagsUri,
                BOOK_TAG_COLUMNS, selection,
                args, orderBy);
        try {
            if (cursor != null && cursor.getCount() > 0) {
                BookTag[] tags = new BookTag[cursor.getCount()];
                int index = 0;
                while (cursor.moveToNext()) {
                    BookTag tag = new BookTag();
                    tag.tagId = cursor.getInt(0);
                    tag.bookId = cursor.getString(2);
                    tag.selectText = cursor.getString(3);
                    tag.beginChapterId = cursor.getString(4);
                    tag.beginChapterIndex = cursor.getInt(5);
                    tag.beginParagraph = cursor.getInt(6);
                    tag.beginWord = cursor.getInt(7);
                    tag.endChapterId = cursor.getString(8);
                    tag.endChapterIndex = cursor.getInt(9);
                    tag.endParagraph = cursor.getInt(10);
                    tag.endWord = cursor.getInt(11);
                    tag.tagColor = cursor.getInt(12);
                    tag.markText = cursor.getString(13);
                    tag.ratio = cursor.getFloat(14);
                    tag.createTime = cursor.getLong(15);
                    tag.modificationTime = cursor.getLong(16);
                    // update_time is read from index 18 and service_id from 17, matching the
                    // projection order.
                    tag.updateTime = cursor.getLong(18);
                    tag.serviceId = cursor.getString(17);
                    tag.action = cursor.getString(19);
                    tags[index] = tag;
                    index++;
                }
                return tags;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Returns all block entries of one book and account, or null when none exist.
     */
    public static BookBlock[] getBlocks(Context context, String account, String bookId) {
        BookBlock[] blocks = null;
        if (context == null) {
            return null;
        }
        StringBuffer where = new StringBuffer(20);
        where.append("account_name").append(" = ? ").append(" and ")
        .append("book_id").append(" = ? ");

        String[] args = { account, bookId };
        Cursor cursor = context.getContentResolver().query(BookBlocksColumns.bookBlocksUri,
                BOOK_BLOCK_COLUMNS, where.toString(), args, null);
        try {
            if (cursor != null && cursor.getCount() > 0) {
                blocks = new BookBlock[cursor.getCount()];
                int i = 0;
                while (cursor.moveToNext()) {
                    BookBlock block = new BookBlock();
                    block.id = cursor.getInt(0);
                    block.bookId = cursor.getString(2);
                    block.blocks = cursor.getString(3);
                    blocks[i] = block;
                    i++;
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return blocks;
    }

    /**
     * Inserts one block entry and returns its row id. Returns -1 on null input, a null URI or a
     * parse failure.
     */
    public static long insertBlock(Context context, String account, BookBlock block) {
        if (context == null || block == null) {
            return -1;
        }
        long id = -1;
        ContentValues values = buildBlockValues(account, block);
        Uri uri = context.getContentResolver().insert(BookBlocksColumns.bookBlocksUri, values);
        try {
            if (uri != null) {
                id = ContentUris.parseId(uri);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }

    /**
     * Removes block entries of the books named in bookSQLIN, pasted verbatim. Only the account is
     * bound.
     */
    public static void deleteBlocks(Context context, String account, String bookSQLIN){
        StringBuilder where = new StringBuilder();
        where.append("account_name")
            .append(" = ? and ")
            .append("book_id")
            .append(" in ( ")
            .append(bookSQLIN)
            .append(" )");
        String[] whereArgs = {account};

        context.getContentResolver().delete(BookBlocksColumns.bookBlocksUri, where.toString(), whereArgs);
    }

    /**
     * The book id comes from the block itself, unlike the tag and section builders, which take it
     * as an argument.
     */
    private static ContentValues buildBlockValues(final String account, final BookBlock bt) {
        ContentValues values = new ContentValues();
        values.put("account_name", account);
        values.put("book_id", bt.bookId);
        values.put("blocks", bt.blocks);
        return values;
    }

    /** 获得包月信息* */
    private static synchronized void loadBaoYue(Context context, String account) {        
        // Rebuilds baoYueCache from the account's rows. The new empty map is assigned first, so a
        // query with no rows still leaves a non-null cache and later calls do not query again. The
        // class lock is held for the whole load.
        baoYueCache = new HashMap<String, BookBaoYue>();
        StringBuffer where = new StringBuffer(20);
        
        where.append("account_name").append(" = ? ");
        
        String[] args = { account };
        Cursor cursor = context.getContentResolver().query(BookBaoYueColumns.bookBaoYueUri,
                BOOK_BAOYUE_COLUMNS, where.toString(),
                args, null);
        try {
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    BookBaoYue baoYue = new BookBaoYue();
                    baoYue.baoyueId = cursor.getString(0);
                    baoYue.nonce = cursor.getString(2);
                    baoYue.info = cursor.getString(3);
                    baoYue.prompt = cursor.getString(4);
                    baoYue.fetchTime = cursor.getLong(5);
                    baoYue.valid = cursor.getInt(6);
                    baoYue.bookId = cursor.getString(7);
                    // Rows sharing an effective key overwrite each other, so the last one read is
                    // kept.
                    baoYueCache.put(baoYue.getEffectiveBookId(), baoYue);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Loads the cache on first use and looks up key. After that, the cache is reused for any
     * account until clearCaches. key must equal the value getEffectiveBookId() gave when the
     * record was cached.
     */
    public static synchronized BookBaoYue getBaoYue(Context context, String account, String key) {
        if (context == null || TextUtils.isEmpty(key)) {
            return null;
        }
        
        if(baoYueCache == null) {
            loadBaoYue(context, account);
        }
        
        return baoYueCache.get(key);
    }

    /**
     * Returns a new list of all cached records, loading them first if needed. Changing the list
     * does not change the cache.
     */
    public static synchronized List<BookBaoYue> getBaoYueList(Context context, String account) {
        if (context == null || TextUtils.isEmpty(account)) {
            return null;
        }
        
        if(baoYueCache == null) {
            loadBaoYue(context, account);
        }
        
        List<BookBaoYue> baoyues = new ArrayList<BookBaoYue>();
        baoyues.addAll(baoYueCache.values());
        
        return baoyues;
    }

    /**
     * Wraps one record in a list and hands it to saveBaoYueList.
     */
    public static synchronized boolean saveBaoYue(Context context, String account, BookBaoYue baoYue) {
        if (context == null || baoYue == null) {
            return false;
        }
        
        List<BookBaoYue> baoYueList = new ArrayList<BookBaoYue>();
        baoYueList.add(baoYue);
        
        return saveBaoYueList(context, account, baoYueList);
    }

    /**
     * Writes the records with INSERT OR REPLACE in one transaction, then puts them into the cache.
     * Returns true after a successful batch. Returns false on null input or on any exception,
     * which rolls the batch back.
     */
    public static synchronized boolean saveBaoYueList(Context context, String account, final List<BookBaoYue> baoYues) {
        if (context == null || baoYues == null) {
            return false;
        }
        final SQLiteDatabase db = BookSQLiteOpenHelper.getInstance(context).getWritableDatabase();
        db.beginTransaction();
        SQLiteStatement stmt = null;
        try {
            final StringBuilder sb = new StringBuilder();
            sb.append("INSERT OR REPLACE INTO ").append("BookBaoYue").append("(")
                    .append("account_name")
                    .append(",")
                    .append("id")
                    .append(",")
                    .append("nonce")
                    .append(",")
                    .append("info")
                    .append(",")
                    .append("prompt")
                    .append(",")
                    .append("update_time")
                    .append(",")
                    .append("valid")
                    .append(",")
                    .append("book_id")
                    .append(")")
                    .append(" VALUES(")
                    .append("?,?,?,?,?,")
                    .append("?,?,?")
                    .append(");");
            stmt = db.compileStatement(sb.toString());
            for (BookBaoYue baoYue : baoYues) {
                // A record without a fetch time gets the current time, set on the passed object.
                if(baoYue.fetchTime <= 0){
                    baoYue.fetchTime = System.currentTimeMillis();
                }
                bindNullableString(stmt, 1, account);
                // An empty baoyueId is stored as NULL; bindNullableString alone would bind the
                // empty string.
                if(TextUtils.isEmpty(baoYue.baoyueId)){
                    stmt.bindNull(2);
                }else{
                    bindNullableString(stmt, 2, baoYue.baoyueId);
                }
                bindNullableString(stmt, 3, baoYue.nonce);
                bindNullableString(stmt, 4, baoYue.info);
                bindNullableString(stmt, 5, baoYue.prompt);
                stmt.bindLong(6, baoYue.fetchTime);
                stmt.bindLong(7, baoYue.valid);
                bindNullableString(stmt, 8, baoYue.bookId);
                stmt.execute();
            }
            db.setTransactionSuccessful();
            
            // When the cache is unloaded it is filled from the provider first. The loop below then
            // puts every saved record under its effective key, replacing any loaded entry with the
            // same key.
            if(baoYueCache == null) {
                loadBaoYue(context, account);
            }
            for (BookBaoYue baoYue : baoYues) {
                baoYueCache.put(baoYue.getEffectiveBookId(), baoYue);
            }
            
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (stmt != null) {
                stmt.close();
            }
            db.endTransaction();
        }
        
        return false;
    }

    /**
     * Deletes records by id for the account. Only if at least one row is removed are the matching
     * keys dropped from the loaded cache.
     */
    public static boolean deleteBaoYue(Context context, String account, List<BookBaoYue> baoYues) {
        if (context == null || baoYues == null || baoYues.size() <= 0) {
            return false;
        }
        StringBuffer ids = new StringBuffer();
        String[] args = new String[baoYues.size() + 1];
        args[0] = account;
        int index = 1;
        for (BookBaoYue baoYue : baoYues) {
            ids.append("?").append(",");
            // String.valueOf turns a null baoyueId into the text "null", which is then bound as
            // that string.
            args[index++] = String.valueOf(baoYue.baoyueId);
        }
        ids.deleteCharAt(ids.length() - 1);
        String idList = ids.toString();
        StringBuffer where = new StringBuffer(20);
        where.append("account_name")
            .append(" = ? AND ")
            .append("id")
            .append(" in ( ")
            .append(idList)
            .append(" )");

        int count = context.getContentResolver().delete(BookBaoYueColumns.bookBaoYueUri,
                where.toString(), args);
        if (count > 0) {
            if(baoYueCache != null) {
               for (BookBaoYue baoYue : baoYues) {
                   baoYueCache.remove(baoYue.getEffectiveBookId());
               }
            }
            
            return true;
        } else {
            return false;
        }
    }

    /** 找到指定chapterid和sectionid的Section* */
    public static synchronized BookSection getSection(Context context, String account, String subscribeId,
            final String catalogId, final String sectionId) {
        if (context == null || TextUtils.isEmpty(subscribeId) || TextUtils.isEmpty(catalogId)
                || TextUtils.isEmpty(sectionId)) {
            return null;
        }
        StringBuffer where = new StringBuffer(20);
        where.append("account_name").append(" = ? AND ")
            .append("book_id").append(" = ? AND ")
            .append("chapter_id").append(" = ? AND ")
            .append("section_id").append(" = ? ");

        String[] args = { account, subscribeId, catalogId, sectionId };
        Cursor cursor = context.getContentResolver().query(BookSectionColumns.bookSectionUri,
                BOOK_SECTION_COLUMNS,
                where.toString(), args,
                null);
        try {
            if (cursor != null && cursor.getCount() > 0) {
                BookSection[] sections = new BookSection[cursor.getCount()];
                int i = 0;
                while (cursor.moveToNext()) {
                    BookSection bs = new BookSection();
                    bs.id = cursor.getInt(0);
                    bs.bookId = cursor.getString(2);
                    bs.chapterId = cursor.getString(3);
                    bs.sectionId = cursor.getString(4);
                    bs.cp = cursor.getString(5);
                    bs.nn = cursor.getString(6);
                    bs.fileName = cursor.getString(7);
                    bs.md5 = cursor.getString(8);
                    bs.downloadPercentage = cursor.getInt(9);
                    sections[i] = bs;
                    i++;
                }
                // Every matching row is built, but only the first is returned.
                return sections[0];
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Returns all sections of one chapter, or null when none exist.
     */
    public static BookSection[] getSections(Context context, String account, String subscribeId,
            final String catalogId) {
        if (context == null || TextUtils.isEmpty(subscribeId) || TextUtils.isEmpty(catalogId)) {
            return null;
        }
        BookSection[] sections = null;
        StringBuffer where = new StringBuffer(20);
        where.append("account_name").append(" = ? AND ")
            .append("book_id").append(" = ? AND ")
            .append("chapter_id").append(" = ? ");

        String[] args = { account, subscribeId, catalogId };
        Cursor cursor = context.getContentResolver().query(BookSectionColumns.bookSectionUri,
                BOOK_SECTION_COLUMNS,
                where.toString(), args, null);
        try {
            if (cursor != null && cursor.getCount() > 0) {
                sections = new BookSection[cursor.getCount()];
                int i = 0;
                while (cursor.moveToNext()) {
                    BookSection bs = new BookSection();
                    bs.id = cursor.getInt(0);
                    bs.bookId = cursor.getString(2);
                    bs.chapterId = cursor.getString(3);
                    bs.sectionId = cursor.getString(4);
                    bs.cp = cursor.getString(5);
                    bs.nn = cursor.getString(6);
                    bs.fileName = cursor.getString(7);
                    bs.md5 = cursor.getString(8);
                    bs.downloadPercentage = cursor.getInt(9);
                    sections[i] = bs;
                    i++;
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return sections;
    }

    /**
     * Returns true when any section of the chapter is below 100 percent. Unlike getSections, it
     * does not check for empty ids.
     */
    public static boolean hasUnfinishedSections(Context context, String account, String subscribeId,
            String catalogId) {
        if (context == null) {
            return false;
        }
        StringBuffer where = new StringBuffer(20);
        where.append("account_name").append(" = ? ");
        where.append(" and ").append("book_id").append(" = ? ");
        where.append(" and ").append("chapter_id").append(" = ? ");
        where.append(" and ").append("download_precentage").append(" <> 100 ");
        String[] args = { account, subscribeId, catalogId };
        Cursor cursor = context.getContentResolver().query(BookSectionColumns.bookSectionUri,
                BOOK_SECTION_COLUMNS, where.toString(),
                args, null);
        try {
            if (cursor != null && cursor.getCount() > 0) {
                return true;
            } else {
                return false;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Column values for updateSection. The book and chapter come from the arguments, not from the
     * section object.
     */
    private static ContentValues buildSectionValues(final String account, final String subscribeId,
            final String catalogId,
            final BookSection section) {
        ContentValues values = new ContentValues();
        values.put("account_name", account);
        values.put("book_id", subscribeId);
        values.put("chapter_id", catalogId);
        values.put("section_id", section.sectionId);
        values.put("cp", section.cp);
        values.put("nn", section.nn);
        values.put("fileName", section.fileName);
        values.put("md5", section.md5);
        values.put("download_precentage", section.downloadPercentage);
        return values;
    }

    /** 批量添加section* */
    public static boolean insertSections(Context context, final String account,
            final List<BookSection> sections) {
        if (sections == null || sections.size() == 0) {
            return false;
        }

        SQLiteDatabase database = BookSQLiteOpenHelper.getInstance(context)
                .getWritableDatabase();
        database.beginTransaction();
        SQLiteStatement statement = null;
        try {
            // The ten positional values must follow the BookSection column order; NULL in the
            // first lets SQLite assign the row id. Conflicting rows are skipped.
            statement = database.compileStatement("INSERT OR IGNORE INTO "
                    + "BookSection" + " VALUES(?,?,?,?,?, ?,?,?,?,?);");
            for (int i = 0; i < sections.size(); i++) {
                BookSection section = sections.get(i);
                statement.bindNull(1);
                bindNullableString(statement, 2, account);
                bindNullableString(statement, 3, section.bookId);
                bindNullableString(statement, 4, section.chapterId);
                bindNullableString(statement, 5, section.sectionId);
                bindNullableString(statement, 6, section.cp);
                bindNullableString(statement, 7, section.nn);
                bindNullableString(statement, 8, section.fileName);
                bindNullableString(statement, 9, section.md5);
                statement.bindLong(10, section.downloadPercentage);
                statement.execute();
            }
            database.setTransactionSuccessful();
            // Any exception returns false instead, and endTransaction then rolls the whole batch
            // back.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (statement != null) {
                statement.close();
            }
            database.endTransaction();
        }
    }

    /** 更新section状态信息* */
    public static boolean updateSection(Context context, String account, String subscribeId,
            String catalogId, BookSection sectionInfo) {
        if (context == null || sectionInfo == null || TextUtils.isEmpty(subscribeId)
                || TextUtils.isEmpty(catalogId) || sectionInfo.id < 0) {
            return false;
        }
        boolean ret = false;
        ContentValues values = buildSectionValues(account, subscribeId, catalogId, sectionInfo);

        StringBuilder where = new StringBuilder();
        where.append("account_name")
        .append(" =? AND ");
        where.append("book_id")
        .append(" =? AND ");
        where.append("chapter_id")
        .append(" =? AND ");
        where.append("section_id")
        .append(" =? ");

        // The match uses account, book, chapter and section id. sectionInfo.id only has to be
        // non-negative and plays no part in it.
        String[] args = {account, subscribeId, catalogId, sectionInfo.sectionId };
        int sectionid = context.getContentResolver().update(BookSectionColumns.bookSectionUri, values,
                where.toString(), args);
        if (sectionid > 0) {
            ret = true;
        }
        return ret;
    }

    /**
     * Deletes one chapter's sections, or every section of the book when catalogId is empty.
     * Returns true when any row was removed.
     */
    public static boolean deleteSections(Context context, String account, String subscribeId,
            String catalogId) {
        if (context == null || TextUtils.isEmpty(subscribeId)) {
            return false;
        }
        boolean ret = false;

        StringBuffer where = new StringBuffer(20);
        where.append("account_name").append(" = ? AND ")
        .append("book_id").append(" = ? ");
        String[] args = {account, subscribeId};
        if (!TextUtils.isEmpty(catalogId)) {
            where.append(" AND ").append("chapter_id").append(" = ? ");
            args = new String[] { account, subscribeId, catalogId };
        }

        int count = context.getContentResolver().delete(BookSectionColumns.bookSectionUri,
                where.toString(), args);
        if (count > 0) {
            ret = true;
        }
        return ret;
    }

    /**
     * Removes sections of the books named in bookSQLIN, pasted verbatim. Only the account is
     * bound.
     */
    public static void deleteSectionsForBooks(Context context, String account, String bookSQLIN){
        StringBuilder where = new StringBuilder();
        where.append("account_name")
            .append(" = ? and ")
            .append("book_id")
            .append(" in ( ")
            .append(bookSQLIN)
            .append(" )");
        String[] whereArgs = {account};

        context.getContentResolver().delete(BookSectionColumns.bookSectionUri, where.toString(), whereArgs);
    }

    /**
     * Removes a book's local files by delegating to moveBookFilesToTmp.
     */
    public static void cleanBookFiles(String id) {
        moveBookFilesToTmp(id);
    }

    /**
     * 把book目录下以id或.id开头的文件移动到.tmp/目录，再清理该目录
     */
    private static void moveBookFilesToTmp(String id) {
        String dotId = "." + id;
        String uid = PRISService.getInstance().getUserId();
        // Falls back to the cache root when no external roots are reported.
        List<String> roots = CacheManagerEx.getExternalRoots();
        if (roots == null || roots.size() == 0) {
            roots = new ArrayList<String>();
            roots.add(CacheManagerEx.getCacheRoot());
        }
        for (String root : roots) {
            // In each root, the current user's files sit under book/<userId>, and the .tmp folder
            // sits inside it.
            File localStorage = new File(root, "book/" + uid);
            File tmp = new File(localStorage, "/.tmp/");
            // mkdirs also creates the user folder when it is missing, so the exists check below
            // normally passes.
            tmp.mkdirs();
            if (localStorage.exists()) {
                String array[] = localStorage.list();
                if (array != null) {
                    String tmpArray[] = array;
                    int i = 0;
                    for (int j = array.length; i < j; i++) {
                        String name = tmpArray[i];
                        // Matching is by name prefix. For id "12", names such as "12.txt" and
                        // ".12.idx" both match.
                        if (name.startsWith(id) || name.startsWith(dotId)) {
                            // A failed rename is logged and leaves the file where it was; the loop
                            // goes on.
                            if (!new File(localStorage, name).renameTo(new File(tmp, name))) {
                                NTLog.error("ManagerBook", "rename file fail in deleteLocalFile");
                            }
                        }
                        tmpArray[i] = null;
                    }
                }
                // Called even when no file was moved.
                FileUtils.renameAndDelete(tmp);
            }
        }
    }

    /**
     * Upserts a page count. It looks up the row for the same book, chapter and configuration JSON,
     * updates its count if found and otherwise inserts p. A null p gives false.
     */
    public static boolean savePageCount(Context context, PageCountEntity p)
    {
        if (p == null) {
            return false;
        }
        boolean result = false;
        // The found entity is updated instead of p, so the row keeps its stored book and chapter
        // values.
        PageCountEntity p1 = getPageCount(context, p);
        if (p1 != null) {
            p1.setPageCount(p.getPageCount());
            result = updatePageCount(context, p1);
        } else {
            result = insertPageCount(context, p);
        }
        return result;
    }

    public static boolean insertPageCount(Context context, PageCountEntity p){

        if (p == null) {
            return false;
        }
        boolean result = false;
        ContentValues values = new ContentValues();
        values.put("book_id", p.getBookId());
        values.put("chapterid", p.getChapterId());
        values.put("page_count", p.getPageCount());

        ConfigSet cfg = p.getConfigSet();
        // A null ConfigSet gives an empty key. If toJson returns null, page_config is left out of
        // the row.
        String key = "";
        if (cfg != null) {
            key = cfg.toJson();
        }
        if (key != null) {
            values.put("page_config", key);
        }

        Uri uri = context.getContentResolver().insert(BookPageCountColumns.bookPageCountUri,
                values);
        try {
            if (uri != null && ContentUris.parseId(uri) >= 0) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Updates the row matched by book, chapter and config JSON. A null JSON is matched as the
     * empty string.
     */
    public static boolean updatePageCount(Context context, PageCountEntity p){
        if (p == null) {
            return false;
        }
        boolean result = false;
        ContentValues values = new ContentValues();
        values.put("book_id", p.getBookId());
        values.put("chapterid", p.getChapterId());
        values.put("page_count", p.getPageCount());

        ConfigSet cfg = p.getConfigSet();
        String key = "";
        if (cfg != null) {
            key = cfg.toJson();
        }
        if (key != null) {
            values.put("page_config", key);
        }

        StringBuilder where = new StringBuilder();
        where.append("book_id").append(" = ? and ");
        where.append("chapterid").append(" = ? and ");
        where.append("page_config").append(" = ? ");

        String[] args = { p.getBookId(), p.getChapterId(),
                key == null ? "" : key };

        result = context.getContentResolver().update(BookPageCountColumns.bookPageCountUri,
                values, where.toString(), args) > 0;

        return result;
    }

    /**
     * Finds the stored count for p's book, chapter and config JSON, using the first matching row.
     */
    public static PageCountEntity getPageCount(Context context, PageCountEntity p){

        if (p == null) {
            return null;
        }

        PageCountEntity result = null;
        StringBuilder where = new StringBuilder();
        where.append("book_id").append(" = ? and ");
        where.append("chapterid").append(" = ? and ");
        where.append("page_config").append(" = ? ");

        ConfigSet cfg = p.getConfigSet();
        String key = "";
        if (cfg != null) {
            key = cfg.toJson();
        }

        String[] args = { p.getBookId(), p.getChapterId(),
                key == null ? "" : key };

        Cursor cursor = context.getContentResolver().query(BookPageCountColumns.bookPageCountUri,
                BOOK_PAGE_COUNT_COLUMNS, where.toString(),
                args, null);
        try {
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToNext()) {
                result = new PageCountEntity();
                result.setBookId(cursor.getString(1));
                result.setChapterId(cursor.getString(2));
                result.setPageCount(cursor.getInt(3));
                // The result carries the caller's ConfigSet object rather than one parsed from the
                // row.
                result.setConfigSet(cfg);
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return result;
    }

    /**
     * Lists every stored chapter count of a book for one configuration. Returns null when bookId
     * or cfg is null or nothing matches.
     */
    public static List<PageCountEntity> getPageCounts(Context context, final String bookId,
            final ConfigSet cfg) {
        if (bookId == null || cfg == null) {
            return null;
        }

        List<PageCountEntity> result = null;
        StringBuilder where = new StringBuilder();
        where.append("book_id").append(" = ? and ");
        where.append("page_config").append(" = ? ");

        String key = cfg.toJson();

        String[] args = { bookId,
                key == null ? "" : key };

        Cursor cursor = context.getContentResolver().query(BookPageCountColumns.bookPageCountUri,
                BOOK_PAGE_COUNT_COLUMNS, where.toString(),
                args, null);
        try {
            if (cursor != null && cursor.getCount() > 0) {
                result = new ArrayList<PageCountEntity>();
                while (cursor.moveToNext()) {
                    PageCountEntity p = new PageCountEntity();
                    // The book id comes from the argument, not the row, since the WHERE clause
                    // already fixes it.
                    p.setBookId(bookId);
                    p.setChapterId(cursor.getString(2));
                    p.setPageCount(cursor.getInt(3));
                    p.setConfigSet(cfg);
                    result.add(p);
                }
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return result;
    }

    /**
     * Deletes page counts of the books in bookSQLIN, pasted verbatim with nothing bound. There is
     * no account condition, so rows go whatever account asked.
     */
    public static void deletePageCounts(Context context, final String bookSQLIN){
        StringBuilder where = new StringBuilder();
        where.append("book_id").append(" in ( ").append(bookSQLIN).append(" )");

        context.getContentResolver().delete(BookPageCountColumns.bookPageCountUri, where.toString(), null);
    }

    /**
     * Decrypts a Base64 DES/CBC/PKCS5Padding string and strips a prefix. Returns null for empty
     * inputs, an iv that is not exactly 5 characters, any decryption failure, or plaintext no
     * longer than key.
     */
    public static synchronized String decryptWithKey(String encryptedString, final String key, final String iv) {
        if(TextUtils.isEmpty(encryptedString)
                || TextUtils.isEmpty(key)
                || TextUtils.isEmpty(iv)
                || iv.length() != 5){
            return null;
        }
        String decryptKey = null;
        // The key is iv followed by the last three characters of key, padded with "0". With iv
        // "abcde": key "7" gives "abcde700", "12" gives "abcde120", and "98765" gives "abcde765".
        int len = key.length();
        if(len < 3){
            if(len == 1){
                decryptKey = iv + key + "00";
            }else{
                decryptKey = iv + key + "0";
            }
        }else{
            decryptKey = iv + key.substring(key.length() - 3);
        }

        String output = null;
        try {
            // The cipher IV is always DES_IV; the iv argument only went into the key above.
            IvParameterSpec ivSpec = new IvParameterSpec(DES_IV);
            Cipher c = Cipher.getInstance("DES/CBC/PKCS5Padding");
            // getBytes uses the platform default charset. With single-byte characters the
            // 8-character key yields the 8 bytes DES needs.
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(decryptKey.getBytes(), "DES"), ivSpec);
            byte[] decoded = c.doFinal(Base64.decode(encryptedString));
            output = new String(decoded);
            // strip the key prefix from the plaintext
            if(output != null && output.length() > key.length()){
                // With key "12", plaintext "12hello" becomes "hello". A plaintext of two
                // characters or fewer takes the else branch and gives null.
                output = output.substring(key.length());
            }else{
                output = null;
            }
        } catch (Exception e) {
            // A failed decryption leaves output null, because output is assigned only after
            // doFinal returns.
            e.printStackTrace();
        }
        return output;
    }

}
