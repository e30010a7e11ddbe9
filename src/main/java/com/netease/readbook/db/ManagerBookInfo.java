/*
 * Stores per-account book records in the "book_info" table through BookSQLiteOpenHelper and reads
 * them back as BookInfoData objects. Most operations select rows by account_name together with
 * book_id. The single insert, batched insert, update and cursorToBookInfo all use the same
 * getter-to-column pairing. For example, getAuthor is stored in "title" and read back with
 * setAuthor, so changing one side without the others scrambles fields. copyTmpBookInfos converts
 * rows from a temporary content-provider table into BookInfoData and passes them to the batched
 * insert.
 */
package com.netease.readbook.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.netease.Log.NTLog;
import com.netease.bookparser.book.model.MimeType;
import com.netease.pris.protocol.PRISProtocolAPI;
import com.netease.pris.provider.BookSQLiteOpenHelper;
import com.netease.pris.provider.TableClassColumns;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds only static helpers and keeps no fields; each call fetches the helper through
 * BookSQLiteOpenHelper.getInstance(context), and every cursor opened here is closed before the
 * call returns.
 */
public class ManagerBookInfo {
    /**
     * Inserts one row whose account_name comes from currentAccount, not from
     * bookInfoData.getAccountName(), so the caller decides which account owns the row. Returns
     * false only when insertRecord reports -1; any other value counts as success.
     */
    public static boolean addBookInfo(Context context, BookInfoData bookInfoData, String currentAccount) {
        ContentValues values = new ContentValues();
        values.put("account_name", currentAccount);
        values.put("book_id", bookInfoData.getBookId());
        values.put("title", bookInfoData.getAuthor());
        values.put("cover", bookInfoData.getCoverUrl());
        values.put("author", bookInfoData.getPublisher());
        values.put("mime", bookInfoData.getFilePath());
        values.put("sub_mime", bookInfoData.getMd5());
        values.put("local_path", bookInfoData.getLocalPath());
        values.put("update_time", bookInfoData.getLastReadTime());
        values.put("publish_type", bookInfoData.getType());
        values.put("payment_type", bookInfoData.getStatus());
        values.put("is_paid", bookInfoData.getProgress());
        values.put("integrity", bookInfoData.getPageCount());
        values.put("source_provider", bookInfoData.getChapterCount());
        values.put("auto_buy", bookInfoData.getDownloadState());
        values.put("is_followed", bookInfoData.getVersion());
        values.put("tts_disabled", bookInfoData.getFileSize());
        values.put("is_magazine", bookInfoData.getFlag());
        values.put("overdue_state", bookInfoData.getSortOrder());
        values.put("comment_count", bookInfoData.getGroup());
        values.put("baoyue_id", bookInfoData.getCategory());
        values.put("baoyue_free_id", bookInfoData.getSubtitle());
        values.put("free_read_id", bookInfoData.getSummary());
        values.put("css_name", bookInfoData.getTag());
        if (BookSQLiteOpenHelper.getInstance(context).insertRecord("book_info", values) == -1) {
            return false;
        }
        return true;
    }

    /**
     * Inserts or replaces every item in one transaction with a single precompiled statement, so
     * the batch lands as a whole or not at all. A negative insert id returns false early and an
     * exception is caught; both skip setTransactionSuccessful, so endTransaction rolls the batch
     * back. A null or empty list returns false without opening the database. Unlike addBookInfo,
     * account_name comes from each item's own getAccountName.
     */
    public static boolean addBookInfoDatas(Context context, List<BookInfoData> bookInfoDatas) {
        boolean result = false;
        if (bookInfoDatas != null && !bookInfoDatas.isEmpty()) {
            SQLiteDatabase database = BookSQLiteOpenHelper.getInstance(context).getWritableDatabase();
            SQLiteStatement insertStatement = null;
            try {
                StringBuilder insertSQL = new StringBuilder();
                insertSQL.append("INSERT OR REPLACE INTO ");
                insertSQL.append("book_info");
                insertSQL.append("(");
                insertSQL.append("account_name").append(",");
                insertSQL.append("book_id").append(",");
                insertSQL.append("title").append(",");
                insertSQL.append("cover").append(",");
                insertSQL.append("author").append(",");
                insertSQL.append("mime").append(",");
                insertSQL.append("sub_mime").append(",");
                insertSQL.append("local_path").append(",");
                insertSQL.append("update_time").append(",");
                insertSQL.append("publish_type").append(",");
                insertSQL.append("payment_type").append(",");
                insertSQL.append("is_paid").append(",");
                insertSQL.append("integrity").append(",");
                insertSQL.append("source_provider").append(",");
                insertSQL.append("auto_buy").append(",");
                insertSQL.append("is_followed").append(",");
                insertSQL.append("tts_disabled").append(",");
                insertSQL.append("is_magazine").append(",");
                insertSQL.append("overdue_state").append(",");
                insertSQL.append("comment_count").append(",");
                insertSQL.append("baoyue_id").append(",");
                insertSQL.append("baoyue_free_id").append(",");
                insertSQL.append("free_read_id").append(",");
                insertSQL.append("css_name").append(")");
                insertSQL.append(" VALUES(");
                // 24 placeholders in groups of 5+5+5+5+4, one per column listed above; adding a
                // column means extending this count and the bind indexes below together.
                insertSQL.append("?,?,?,?,?").append(",?,?,?,?,?");
                insertSQL.append(",?,?,?,?,?").append(",?,?,?,?,?");
                insertSQL.append(",?,?,?,?").append(");");
                // Compiling once and rebinding per row avoids reparsing the SQL for every book;
                // the statement is closed in finally on every exit path.
                insertStatement = database.compileStatement(insertSQL.toString());
                database.beginTransaction();
                for (BookInfoData bookInfoData : bookInfoDatas) {
                    // Bind indexes are 1-based and follow the column order above; text columns go
                    // through bindStringOrNull, while numeric getters are bound directly as longs.
                    bindStringOrNull(insertStatement, 1, bookInfoData.getAccountName());
                    bindStringOrNull(insertStatement, 2, bookInfoData.getBookId());
                    bindStringOrNull(insertStatement, 3, bookInfoData.getAuthor());
                    bindStringOrNull(insertStatement, 4, bookInfoData.getCoverUrl());
                    bindStringOrNull(insertStatement, 5, bookInfoData.getPublisher());
                    bindStringOrNull(insertStatement, 6, bookInfoData.getFilePath());
                    bindStringOrNull(insertStatement, 7, bookInfoData.getMd5());
                    bindStringOrNull(insertStatement, 8, bookInfoData.getLocalPath());
                    insertStatement.bindLong(9, bookInfoData.getLastReadTime());
                    insertStatement.bindLong(10, bookInfoData.getType());
                    insertStatement.bindLong(11, bookInfoData.getStatus());
                    insertStatement.bindLong(12, bookInfoData.getProgress());
                    insertStatement.bindLong(13, bookInfoData.getPageCount());
                    insertStatement.bindLong(14, bookInfoData.getChapterCount());
                    insertStatement.bindLong(15, bookInfoData.getDownloadState());
                    insertStatement.bindLong(16, bookInfoData.getVersion());
                    insertStatement.bindLong(17, bookInfoData.getFileSize());
                    insertStatement.bindLong(18, bookInfoData.getFlag());
                    insertStatement.bindLong(19, bookInfoData.getSortOrder());
                    insertStatement.bindLong(20, bookInfoData.getGroup());
                    bindStringOrNull(insertStatement, 21, bookInfoData.getCategory());
                    bindStringOrNull(insertStatement, 22, bookInfoData.getSubtitle());
                    bindStringOrNull(insertStatement, 23, bookInfoData.getSummary());
                    bindStringOrNull(insertStatement, 24, bookInfoData.getTag());
                    // executeInsert gives the new row id or -1 on failure; stale bindings cannot
                    // leak between rows because all 24 indexes are rebound on each pass.
                    long id = insertStatement.executeInsert();
                    if (id < 0) {
                        return false;
                    }
                }
                // Reached only after every row has been inserted; marking success here is what
                // lets endTransaction commit instead of rolling back.
                database.setTransactionSuccessful();
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
                NTLog.log("ManagerBookInfo", "addBookInfoDatas exception:" + e.toString());
            } finally {
                if (insertStatement != null) {
                    insertStatement.close();
                }
                // endTransaction runs on every exit, including the early return false inside the
                // loop, which is how that path undoes the rows already inserted.
                if (database != null) {
                    database.endTransaction();
                }
            }
        }
        return result;
    }

    /**
     * Overwrites every column except account_name and book_id on the row that matches
     * currentAccount and the item's book id, using the same getter-to-column pairing as the
     * inserts. Any return from updateRecords other than -1 counts as success.
     */
    public static boolean updateBookInfo(Context context, BookInfoData bookInfoData, String currentAccount) {
        ContentValues values = new ContentValues();
        values.put("title", bookInfoData.getAuthor());
        values.put("cover", bookInfoData.getCoverUrl());
        values.put("author", bookInfoData.getPublisher());
        values.put("mime", bookInfoData.getFilePath());
        values.put("sub_mime", bookInfoData.getMd5());
        values.put("local_path", bookInfoData.getLocalPath());
        values.put("update_time", bookInfoData.getLastReadTime());
        values.put("publish_type", bookInfoData.getType());
        values.put("payment_type", bookInfoData.getStatus());
        values.put("is_paid", bookInfoData.getProgress());
        values.put("integrity", bookInfoData.getPageCount());
        values.put("source_provider", bookInfoData.getChapterCount());
        values.put("auto_buy", bookInfoData.getDownloadState());
        values.put("is_followed", bookInfoData.getVersion());
        values.put("tts_disabled", bookInfoData.getFileSize());
        values.put("is_magazine", bookInfoData.getFlag());
        values.put("overdue_state", bookInfoData.getSortOrder());
        values.put("comment_count", bookInfoData.getGroup());
        values.put("baoyue_id", bookInfoData.getCategory());
        values.put("baoyue_free_id", bookInfoData.getSubtitle());
        values.put("free_read_id", bookInfoData.getSummary());
        values.put("css_name", bookInfoData.getTag());
        StringBuffer selection = new StringBuffer();
        selection.append("account_name").append("=?");
        selection.append(" and ");
        selection.append("book_id").append("=?");
        // Both key values are bound arguments, so neither needs escaping in the clause text.
        if (BookSQLiteOpenHelper.getInstance(context).updateRecords("book_info", values, selection.toString(), new String[]{currentAccount, bookInfoData.getBookId()}) == -1) {
            return false;
        }
        return true;
    }

    /**
     * Sets is_paid to 1 in a single UPDATE for every row of the account whose book_id is in the
     * list. A null or empty list returns false; otherwise the result is true unless updateRecords
     * returns -1.
     */
    public static boolean markBooksPaid(Context context, List<String> bookIds, String currentAccount) {
        if (bookIds == null || bookIds.size() == 0) {
            return false;
        }
        // Builds a quoted, comma-separated literal list: for ids [a, b'c] the buffer ends as
        // 'a','b''c' once the trailing comma is removed. String.valueOf turns a null id into the
        // text null, which is then matched as an ordinary string.
        StringBuffer bookIdsBuffer = new StringBuffer();
        for (String bookId : bookIds) {
            bookIdsBuffer.append("'");
            // double single quotes so an id cannot end the SQL literal
            bookIdsBuffer.append(String.valueOf(bookId).replace("'", "''"));
            bookIdsBuffer.append("'");
            bookIdsBuffer.append(",");
        }
        // The loop always leaves one trailing comma; the list was checked non-empty above, so the
        // length test only guards deleteCharAt.
        if (bookIdsBuffer.length() > 0) {
            bookIdsBuffer.deleteCharAt(bookIdsBuffer.length() - 1);
        }
        StringBuffer whereClause = new StringBuffer();
        whereClause.append("account_name").append("=?");
        whereClause.append(" and ");
        whereClause.append("book_id").append(" in ");
        whereClause.append("(").append(bookIdsBuffer.toString()).append(")");
        ContentValues values = new ContentValues();
        values.put("is_paid", Integer.valueOf(1));
        // Only account_name is bound; the id list is inlined in the clause, so the argument array
        // holds exactly one value for the single placeholder.
        if (BookSQLiteOpenHelper.getInstance(context).updateRecords("book_info", values, whereClause.toString(), new String[]{currentAccount}) != -1) {
            return true;
        }
        return false;
    }

    /**
     * Returns the given ids for this account that are stored as magazines, meaning is_magazine
     * equals 1, or mime is "application/prisbookcontainer" together with sub_mime
     * "application/pdf". A null or empty input returns null, while a non-empty input with no
     * matches returns an empty list, so callers must handle both cases.
     */
    public static List<String> getMagazineBookIds(Context context, List<String> bookIds, String currentAccount) {
        List<String> result = null;
        if (!(bookIds == null || bookIds.size() == 0)) {
            result = new ArrayList();
            StringBuffer bookIdsBuffer = new StringBuffer();
            for (String bookId : bookIds) {
                bookIdsBuffer.append("'");
                // double single quotes so an id cannot end the SQL literal
                bookIdsBuffer.append(String.valueOf(bookId).replace("'", "''"));
                bookIdsBuffer.append("'");
                bookIdsBuffer.append(",");
            }
            if (bookIdsBuffer.length() > 0) {
                bookIdsBuffer.deleteCharAt(bookIdsBuffer.length() - 1);
            }
            StringBuffer whereClause = new StringBuffer();
            whereClause.append("account_name").append("=?");
            whereClause.append(" and ");
            whereClause.append("book_id").append(" in ");
            whereClause.append("(").append(bookIdsBuffer.toString()).append(")");
            whereClause.append(" and ");
            whereClause.append("(");
            whereClause.append("is_magazine").append("=?");
            whereClause.append(" or ");
            whereClause.append("(");
            whereClause.append("mime").append("=?");
            whereClause.append(" and ");
            whereClause.append("sub_mime").append("=?");
            whereClause.append(")").append(")");
            // The four bound values fill the placeholders in order: the account, the is_magazine
            // value 1, then the mime and sub_mime strings; the id list is inlined as in
            // markBooksPaid.
            Cursor cursor = BookSQLiteOpenHelper.getInstance(context).queryRecords("book_info", new String[]{"book_id"}, whereClause.toString(), new String[]{currentAccount, String.valueOf(1), "application/prisbookcontainer", "application/pdf"}, null);
            if (cursor != null) {
                try {
                    // An empty cursor leaves result empty; column 0 is book_id, the only projected
                    // column.
                    if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                        do {
                            result.add(cursor.getString(0));
                        } while (cursor.moveToNext());
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        return result;
    }

    /**
     * Looks up the row for this account and book id and converts it with cursorToBookInfo; if
     * several rows match, only the first is used. Returns null for any null argument, a null
     * cursor or no match.
     */
    public static BookInfoData getBookInfo(Context context, String bookId, String currentAccount) {
        if (context == null || bookId == null || currentAccount == null) {
            return null;
        }
        StringBuffer selection = new StringBuffer();
        selection.append("account_name").append("=?");
        selection.append(" and ");
        selection.append("book_id").append("=?");
        // A null projection selects all columns, which cursorToBookInfo needs because it looks up
        // every column by name.
        Cursor cursor = BookSQLiteOpenHelper.getInstance(context).queryRecords("book_info", null, selection.toString(), new String[]{currentAccount, bookId}, null);
        if (cursor == null) {
            return null;
        }
        try {
            if (cursor.getCount() <= 0 || !cursor.moveToFirst()) {
                return null;
            }
            // The close in finally still runs after this return; this is fine because
            // cursorToBookInfo has already copied every value out of the cursor.
            return cursorToBookInfo(cursor);
        } finally {
            cursor.close();
        }
    }

    /**
     * Lists every row of the account whose publish_type is -1, the value copyTmpBookInfos assigns
     * when the source row's b_type is non-zero. Returns null when context or account is null.
     * Otherwise it returns a list, which is empty rather than null when nothing matches or the
     * cursor is null.
     */
    public static List<BookInfoData> getBookInfoList(Context context, String currentAccount) {
        if (context == null || currentAccount == null) {
            return null;
        }
        List<BookInfoData> result = new ArrayList();
        StringBuffer selection = new StringBuffer();
        selection.append("account_name").append("=?");
        selection.append(" and ");
        selection.append("publish_type").append("=?");
        Cursor cursor = BookSQLiteOpenHelper.getInstance(context).queryRecords("book_info", null, selection.toString(), new String[]{currentAccount, String.valueOf(-1)}, null);
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    do {
                        result.add(cursorToBookInfo(cursor));
                    } while (cursor.moveToNext());
                }
            } finally {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Deletes the account's rows whose book_id is in the list, building the same inlined quoted
     * list as markBooksPaid. A null or empty list returns false without a query; otherwise success
     * means deleteRecords did not return -1.
     */
    public static boolean deleteBookInfos(Context context, String currentAccount, List<String> bookIds) {
        if (bookIds == null || bookIds.size() == 0) {
            return false;
        }
        StringBuffer bookIdsBuffer = new StringBuffer();
        for (String bookId : bookIds) {
            bookIdsBuffer.append("'");
            // double single quotes so an id cannot end the SQL literal
            bookIdsBuffer.append(String.valueOf(bookId).replace("'", "''"));
            bookIdsBuffer.append("'");
            bookIdsBuffer.append(",");
        }
        if (bookIdsBuffer.length() > 0) {
            bookIdsBuffer.deleteCharAt(bookIdsBuffer.length() - 1);
        }
        StringBuffer whereClause = new StringBuffer();
        whereClause.append("account_name").append("=?");
        whereClause.append(" and ");
        whereClause.append("book_id").append(" in ");
        whereClause.append("(").append(bookIdsBuffer.toString()).append(")");
        if (BookSQLiteOpenHelper.getInstance(context).deleteRecords("book_info", whereClause.toString(), new String[]{currentAccount}) != -1) {
            return true;
        }
        return false;
    }

    /**
     * Builds a BookInfoData from the cursor's current row, so the caller must already have
     * positioned the cursor and queried all columns. The method is the exact inverse of the insert
     * mapping, for example "title" goes to setAuthor and "author" to setPublisher. update_time is
     * the only numeric column read with getLong; the rest are read with getInt.
     */
    private static BookInfoData cursorToBookInfo(Cursor cursor) {
        BookInfoData bookInfoData = new BookInfoData();
        bookInfoData.setAccountName(cursor.getString(cursor.getColumnIndex("account_name")));
        bookInfoData.setBookId(cursor.getString(cursor.getColumnIndex("book_id")));
        bookInfoData.setAuthor(cursor.getString(cursor.getColumnIndex("title")));
        bookInfoData.setCoverUrl(cursor.getString(cursor.getColumnIndex("cover")));
        bookInfoData.setPublisher(cursor.getString(cursor.getColumnIndex("author")));
        bookInfoData.setFilePath(cursor.getString(cursor.getColumnIndex("mime")));
        bookInfoData.setMd5(cursor.getString(cursor.getColumnIndex("sub_mime")));
        bookInfoData.setLocalPath(cursor.getString(cursor.getColumnIndex("local_path")));
        bookInfoData.setLastReadTime(cursor.getLong(cursor.getColumnIndex("update_time")));
        bookInfoData.setType(cursor.getInt(cursor.getColumnIndex("publish_type")));
        bookInfoData.setStatus(cursor.getInt(cursor.getColumnIndex("payment_type")));
        bookInfoData.setProgress(cursor.getInt(cursor.getColumnIndex("is_paid")));
        bookInfoData.setPageCount(cursor.getInt(cursor.getColumnIndex("integrity")));
        bookInfoData.setChapterCount(cursor.getInt(cursor.getColumnIndex("source_provider")));
        bookInfoData.setDownloadState(cursor.getInt(cursor.getColumnIndex("auto_buy")));
        bookInfoData.setVersion(cursor.getInt(cursor.getColumnIndex("is_followed")));
        bookInfoData.setFileSize(cursor.getInt(cursor.getColumnIndex("tts_disabled")));
        bookInfoData.setFlag(cursor.getInt(cursor.getColumnIndex("is_magazine")));
        bookInfoData.setSortOrder(cursor.getInt(cursor.getColumnIndex("overdue_state")));
        bookInfoData.setGroup(cursor.getInt(cursor.getColumnIndex("comment_count")));
        bookInfoData.setCategory(cursor.getString(cursor.getColumnIndex("baoyue_id")));
        bookInfoData.setSubtitle(cursor.getString(cursor.getColumnIndex("baoyue_free_id")));
        bookInfoData.setSummary(cursor.getString(cursor.getColumnIndex("free_read_id")));
        bookInfoData.setTag(cursor.getString(cursor.getColumnIndex("css_name")));
        return bookInfoData;
    }

    /**
     * Copies every row of the temporary my-book table into book_info, decoding its packed state
     * fields into separate BookInfoData values on the way. Rows with an empty title are dropped,
     * and the rest go to addBookInfoDatas in one batch whose result is ignored. Nothing here
     * removes rows from the temporary table.
     */
    public static void copyTmpBookInfos(Context context, String currentAccount) {
        List<BookInfoData> bookInfoDataList = new ArrayList();
        // A null projection, selection and sort order read all columns of all rows in provider
        // order.
        Cursor cursor = context.getContentResolver().query(TableClassColumns.TableTmpMyBook.tmpMyBookUri, null, null, null, null);
        if (cursor != null) {
            try {
                // The source count is logged before iterating so it can be compared with the count
                // actually copied, which is logged at the end.
                if (cursor.getCount() > 0) {
                    NTLog.log("ManagerBookInfo", "number of books before copy:" + cursor.getCount());
                    if (cursor.moveToFirst()) {
                        do {
                            String account = cursor.getString(cursor.getColumnIndex("account"));
                            String uid = cursor.getString(cursor.getColumnIndex("uid"));
                            String title = cursor.getString(cursor.getColumnIndex("title"));
                            String coverUrl = cursor.getString(cursor.getColumnIndex("img_thumb"));
                            String author = cursor.getString(cursor.getColumnIndex("b_author"));
                            String mime = cursor.getString(cursor.getColumnIndex("mime"));
                            String subMime = cursor.getString(cursor.getColumnIndex("submime"));
                            String localPath = cursor.getString(cursor.getColumnIndex("bl_path"));
                            long updateTime = cursor.getLong(cursor.getColumnIndex("updated"));
                            int bookState = cursor.getInt(cursor.getColumnIndex("book_state"));
                            int secState = cursor.getInt(cursor.getColumnIndex("b_sec_state"));
                            int publishType = cursor.getInt(cursor.getColumnIndex("b_type"));
                            int commentCount = cursor.getInt(cursor.getColumnIndex("access_times"));
                            int styleMain = cursor.getInt(cursor.getColumnIndex("e_style_main"));
                            String baoYueId = cursor.getString(cursor.getColumnIndex("baoyue_id"));
                            String baoYueFreeId = cursor.getString(cursor.getColumnIndex("baoyue_free_id"));
                            String freeReadId = cursor.getString(cursor.getColumnIndex("free_read_id"));
                            String cssName = cursor.getString(cursor.getColumnIndex("theme"));
                            BookInfoData bookInfoData = new BookInfoData();
                            // Rows stored under PRISProtocolAPI.defaultUserName are reassigned to
                            // currentAccount when one is given; all other rows, and default rows
                            // when currentAccount is null, keep their own account.
                            if (account.equals(PRISProtocolAPI.defaultUserName) && currentAccount != null) {
                                bookInfoData.setAccountName(currentAccount);
                            } else {
                                bookInfoData.setAccountName(account);
                            }
                            // The pairing matches cursorToBookInfo: the source title goes to
                            // setAuthor (stored in "title"), b_author to setPublisher (stored in
                            // "author"), mime to setFilePath, submime to setMd5 and access_times
                            // to setGroup.
                            bookInfoData.setBookId(uid);
                            bookInfoData.setAuthor(title);
                            bookInfoData.setCoverUrl(coverUrl);
                            bookInfoData.setPublisher(author);
                            bookInfoData.setFilePath(mime);
                            bookInfoData.setMd5(subMime);
                            bookInfoData.setLocalPath(localPath);
                            bookInfoData.setLastReadTime(updateTime);
                            bookInfoData.setGroup(commentCount);
                            // An e_style_main of 9 becomes flag 1, stored in is_magazine, which is
                            // the value getMagazineBookIds selects on; any other style gives 0.
                            bookInfoData.setFlag(styleMain == 9 ? 1 : 0);
                            bookInfoData.setCategory(baoYueId);
                            bookInfoData.setSubtitle(baoYueFreeId);
                            bookInfoData.setSummary(freeReadId);
                            bookInfoData.setTag(cssName);
                            // book_state packs payment type (bits 0-3), integrity (bits 4-7) and the paid flag (bit 8)
                            bookInfoData.setPageCount((bookState & 0xf0) >> 4);
                            bookInfoData.setStatus(bookState & 0xf);
                            bookInfoData.setProgress((bookState & 0x100) != 0 ? 1 : 0);
                            // b_sec_state bit 0 becomes downloadState (stored in auto_buy) and bit
                            // 1 becomes version (stored in is_followed); secState 3 sets both to
                            // 1, while secState 2 sets only version.
                            if ((secState & 1) != 0) {
                                bookInfoData.setDownloadState(1);
                            } else {
                                bookInfoData.setDownloadState(0);
                            }
                            if ((secState & 2) != 0) {
                                bookInfoData.setVersion(1);
                            } else {
                                bookInfoData.setVersion(0);
                            }
                            // fileSize and sortOrder, stored in tts_disabled and overdue_state,
                            // have no source column and always start at 0.
                            bookInfoData.setFileSize(0);
                            bookInfoData.setSortOrder(0);
                            // Only a non-null mime is parsed; a mime that parses to
                            // MimeType.CM_READ gives chapterCount 7, stored in source_provider,
                            // and every other case gives 0.
                            boolean isProviderMime = false;
                            if (mime != null) {
                                isProviderMime = MimeType.CM_READ.equals(MimeType.parse(mime));
                            }
                            if (isProviderMime) {
                                bookInfoData.setChapterCount(7);
                            } else {
                                bookInfoData.setChapterCount(0);
                            }
                            // The first matching rule sets the type. A non-zero b_type gives -1;
                            // otherwise bit 0x20000 of book_state gives 2. Failing those,
                            // pageCount 3 or status 1 gives 0, a uid starting with "audio_" gives
                            // 21, and anything else gives 1. With b_type 0 and book_state 0x135
                            // the third rule fires because pageCount is 3, so the type is 0.
                            if (publishType != 0) {
                                bookInfoData.setType(-1);
                            } else if ((0x20000 & bookState) != 0) {
                                bookInfoData.setType(2);
                            } else if (bookInfoData.getPageCount() == 3 || bookInfoData.getStatus() == 1) {
                                bookInfoData.setType(0);
                            } else if (uid.startsWith("audio_")) {
                                bookInfoData.setType(21);
                            } else {
                                bookInfoData.setType(1);
                            }
                            // Only for type -1 rows, filePath and md5 (the mime and sub_mime
                            // columns) are replaced by MimeType.parse(...).toString() of their own
                            // values; other types keep the raw source strings.
                            if (bookInfoData.getType() == -1) {
                                bookInfoData.setFilePath(MimeType.parse(bookInfoData.getFilePath()).toString());
                                bookInfoData.setMd5(MimeType.parse(bookInfoData.getMd5()).toString());
                            }
                            // getAuthor holds the source title here, so rows with a null or empty
                            // title are never copied.
                            if (!TextUtils.isEmpty(bookInfoData.getAuthor())) {
                                bookInfoDataList.add(bookInfoData);
                            }
                        } while (cursor.moveToNext());
                    }
                }
            } finally {
                cursor.close();
            }
        }
        // This count is taken after filtering; comparing it with the earlier log shows how many
        // rows were dropped.
        NTLog.log("ManagerBookInfo", "need copy book info count:" + bookInfoDataList.size());
        // The batch insert is skipped when no row survived; otherwise it runs once for the whole
        // list.
        if (bookInfoDataList.size() > 0) {
            addBookInfoDatas(context, bookInfoDataList);
        }
    }

    /**
     * SQLiteStatement.bindString rejects null, so a null value is bound as SQL NULL instead; index
     * is the 1-based placeholder position.
     */
    private static void bindStringOrNull(SQLiteStatement statement, int index, String value) {
        if (value == null) {
            statement.bindNull(index);
        } else {
            statement.bindString(index, value);
        }
    }
}
