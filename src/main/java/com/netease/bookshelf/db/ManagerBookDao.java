/*
 * Reads and writes one account's shelf books in the shelf_book table through the
 * BookSQLiteOpenHelper singleton. Every public method is static and synchronized on the class, so
 * callers from different threads are serialized. Each batch update compiles one UPDATE statement,
 * binds every BookBean to it through a BookShelfProvider binder, and runs the whole list in one
 * transaction. addBooks inserts or replaces rows the same way. copyBooksFromTmp reads every row of
 * the tmp shelf table and merges in saved reading state fetched through getBookState. It then
 * writes the result through addBooks and passes books with publishType -1 to ManagerNewBookTable.
 */
package com.netease.bookshelf.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.netease.Log.NTLog;
import com.netease.activity.util.ContextUtil;
import com.netease.bookparser.book.model.MimeType;
import com.netease.bookshelf.model.BookBean;
import com.netease.bookshelf.model.ShelfBookFactory;
import com.netease.pris.book.model.BookState;
import com.netease.pris.database.ManagerBook;
import com.netease.pris.database.ManagerNewBookTable;
import com.netease.pris.protocol.PRISProtocolAPI;
import com.netease.pris.provider.BookSQLiteOpenHelper;
import com.netease.pris.provider.ShelfBookColumns;
import com.netease.pris.provider.TableClassColumns;
import com.netease.pris.util.EnctryUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/*************************************************************************************
 * 书架管理类，负责管理书架信息
 *************************************************************************************/
public class ManagerBookDao {
	
	private static final String TAG="ManagerBookDao";
    /**
     * Saved reading state, keyed by account followed directly by book id. getBookState passes this
     * map to ManagerBook.loadReadProgress for an account the first time that account is asked for.
     * copyBooksFromTmp clears it together with loadedBookKeys.
     */
    static HashMap<String,BookState> bookStateCache=new HashMap<String,BookState>();
    /**
     * Holds account names, not book keys, whose progress has already been loaded into
     * bookStateCache. It must be cleared together with that map; otherwise an account would count
     * as loaded while its entries are gone, and getBookState would return null for it.
     */
    static List<String> loadedBookKeys=new ArrayList<String>();    
    
	/**数据库删除一本或多本书籍信息
	 * @param account 当前用户
	 * @param uuids:本房间要删除的书籍Uuid组成的一个List
	 * @return 是否删除成功
	 */
	public synchronized static boolean deleteBooks(String account, List<BookBean> uuids) {
        // Returns false without touching the database when the list is null or empty.
        boolean b = false;
        if(uuids != null && !uuids.isEmpty()){
        	// One "?," is appended per book and the last comma is cut off below. For three books
        	// this gives "?,?,?", with args [account, id1, id2, id3], so account lines up with the
        	// first placeholder.
        	StringBuilder uuidSqlValue = new StringBuilder();
        	List<String> args = new ArrayList<String>();
        	args.add(account);
        	for(BookBean uuid:uuids){
        		uuidSqlValue.append("?,");
        		args.add(String.valueOf(uuid.getBookId()));
        	}
        	StringBuilder where = new StringBuilder();
        	where.append("account").append(" = ?").
        		  append(" and ").append("uuid").
        		  append(" in ( ").append(uuidSqlValue.substring(0, uuidSqlValue.length() - 1)).append(" ) ");
        	String whereArgs[] = args.toArray(new String[args.size()]);

        	// Runs as a single DELETE without an explicit transaction. true means at least one row
        	// went, even if some of the given uuids had no row.
        	long result = BookSQLiteOpenHelper.getInstance(ContextUtil.getContext()).deleteRecords("shelf_book", where.toString(), whereArgs);
        	if (result > 0) {
                b = true;        
            }
        }
        return b;
    }
    
    /**更新一本或多本书籍信息
     * @param account 当前用户
     * @param books 房间书籍信息组成的一个List
     * @return
     */
    public synchronized static boolean updateBooks(String account, List<BookBean> books) {
    	boolean b = false;
    	if(books != null && !books.isEmpty()){
    		// The statement is compiled before the try block, so an error while compiling
    		// propagates to the caller instead of turning into a false return.
    		SQLiteDatabase sqlDB = BookSQLiteOpenHelper.getInstance(ContextUtil.getContext()).getWritableDatabase();
    		// 26 SET columns plus account and uuid make 28 positional parameters. bindInsertBook
    		// must bind them in exactly this order.
    		String sql = "UPDATE shelf_book SET "
    				+ "title =?, cover =?, "
    				+ "author =?, anchor =?, "
    				+ "orders =?, groupName =?, "
                    + "groupId =?, sourceType =?, "
                    + "publicType =?, baoyueCount =?, "
                    + "baoyueExpires =?, updateTitle =?, "
                    + "totalCount =?, updateCount =?, "
                    + "totalPercent =?, readCount =?, "
                    + "bookUpdateTime =?, recordTime =?, progressTime =?, "
                    + "coner =?, zoneType =?, recommend =?, "
                    + "freereadFromNewWelfare =?, integrity =?, booktype =?, "
    				+ "other =?"
    				+ " WHERE account =? AND uuid =? ";
    		android.database.sqlite.SQLiteStatement stmt = sqlDB.compileStatement(sql);
    		try {
    			// All rows share one transaction. If any execute throws, setTransactionSuccessful
    			// is skipped, endTransaction rolls back every row of the batch, and the method
    			// returns false.
    			sqlDB.beginTransaction();
    			for(BookBean bookBean:books){
    				//更新book
    				BookShelfProvider.bindInsertBook(stmt, bookBean, account);
    				stmt.execute();
    			}
    			sqlDB.setTransactionSuccessful();
    			// execute() reports no row count, so true only means nothing threw; a uuid with no
    			// matching row is skipped silently.
    			b = true;
    		} catch (Exception e) {
    			e.printStackTrace();
    		} finally {
    			if (sqlDB != null) {
    				// The statement is closed before the transaction ends, on both the success
    				// path and the error path.
    				stmt.close();
    				sqlDB.endTransaction();
    			}
    		}
    	}
        return b;
    }
    
    /**更新一本或多本书籍最后更新时间，仅用于本地更新操作
     * @param account 当前用户
     * @param books 房间书籍信息组成的一个List
     * @return
     */
    public synchronized static boolean updateLocalUpdateTime(String account, List<BookBean> books) {
    	boolean b = false;
    	if(books != null && !books.isEmpty()){
    		SQLiteDatabase sqlDB = BookSQLiteOpenHelper.getInstance(ContextUtil.getContext()).getWritableDatabase();
    		// Touches only bookUpdateTimeLocal, so the other columns of a row keep their values.
    		// The three parameters are value, account and uuid in that order, bound by
    		// bindTimeUpdate.
    		String sql = "UPDATE shelf_book SET "
    				+ "bookUpdateTimeLocal =?"
    				+ " WHERE account =? AND uuid =? ";
    		android.database.sqlite.SQLiteStatement stmt = sqlDB.compileStatement(sql);
    		try {
    			sqlDB.beginTransaction();
    			for(BookBean bookBean:books){
    				//更新book
    				BookShelfProvider.bindTimeUpdate(stmt, bookBean, account);
    				stmt.execute();
    			}
    			sqlDB.setTransactionSuccessful();
    			b = true;
    		} catch (Exception e) {
    			e.printStackTrace();
    		} finally {
    			if (sqlDB != null) {
    				stmt.close();
    				sqlDB.endTransaction();
    			}
    		}
    	}
        return b;
    }
    
    /**更新一本或多本书籍语音朗读，仅用于本地更新操作
     * @param account 当前用户
     * @param books 房间书籍信息组成的一个List, 内含已更新的isVoiceReading
     * @return
     */
    public synchronized static boolean updateVoiceReading(String account, List<BookBean> books) {
    	boolean b = false;
    	if(books != null && !books.isEmpty()){
    		SQLiteDatabase sqlDB = BookSQLiteOpenHelper.getInstance(ContextUtil.getContext()).getWritableDatabase();
    		// Updates only isVoiceReading for each account and uuid pair. bindBookIdUpdate
    		// supplies the three positional values.
    		String sql = "UPDATE shelf_book SET " + "isVoiceReading"
					+ " =?" + " WHERE account =? AND uuid =? ";
    		android.database.sqlite.SQLiteStatement stmt = sqlDB.compileStatement(sql);
    		try {
    			// As in the other batch updates, one failing book rolls back the whole list and
    			// the method returns false.
    			sqlDB.beginTransaction();
    			for(BookBean bookBean:books){
    				//更新book
    				BookShelfProvider.bindBookIdUpdate(stmt, bookBean, account);
    				stmt.execute();
    			}
    			sqlDB.setTransactionSuccessful();
    			b = true;
    		} catch (Exception e) {
    			e.printStackTrace();
    		} finally {
    			if (sqlDB != null) {
    				stmt.close();
    				sqlDB.endTransaction();
    			}
    		}
    	}
        return b;
    }
    
	/** 更新书籍阅读状态，isReading，readCount, totalPercent
	 * @param account
	 * @param books 更改后的整书信息
	 * @return
	 */
	public synchronized static boolean updateReadProgress(String account, List<BookBean> books) {
        boolean b = false;
        if (books != null && !books.isEmpty()) {
        	SQLiteDatabase sqlDB = BookSQLiteOpenHelper.getInstance(ContextUtil.getContext()).getWritableDatabase();
            // Writes only the three reading-progress columns. bindProgressUpdate has to bind five
            // values: isReading, readCount, totalPercent, account and uuid.
            String sql = "UPDATE shelf_book SET "
            		+ "isReading =?, readCount =?, "
					+ "totalPercent =? WHERE account =? "
					+ "AND uuid =? ";
            android.database.sqlite.SQLiteStatement stmt = sqlDB.compileStatement(sql);
            try {
                sqlDB.beginTransaction();
                for (BookBean book : books) {
                    BookShelfProvider.bindProgressUpdate(stmt, book, account);
                    stmt.execute();
                }
                sqlDB.setTransactionSuccessful();
                b = true;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (sqlDB != null) {
                    stmt.close();
                    sqlDB.endTransaction();
                }
            }
        }
        return b;
    }
	
	/** 更新书籍部分信息：orders、zoneType、recordTime、sourceType、title、分组、封面等
	 * @param account
	 * @param books 更改后的整书信息
	 * @return
	 */
	public synchronized static boolean updateBookDetails(String account, List<BookBean> books) {
        boolean b = false;
        if (books != null && !books.isEmpty()) {
        	SQLiteDatabase sqlDB = BookSQLiteOpenHelper.getInstance(ContextUtil.getContext()).getWritableDatabase();
            // 13 SET columns plus account and uuid make 15 positions for bindFullUpdate. The
            // column set differs from updateBooks: it includes openBookType and leaves counts,
            // times and percent alone.
            String sql = "UPDATE shelf_book SET orders"
					+ " =?, zoneType =?, recordTime =?, "
					+ "sourceType =?, recommend =?, title"
					+ " =?, groupName =?, groupId =?, " 
					+ "cover =?, author =?, anchor"
					+ " =?, booktype =?, openBookType =? WHERE "
					+ "account =? " + "AND uuid =? ";
            android.database.sqlite.SQLiteStatement stmt = sqlDB.compileStatement(sql);
            try {
                sqlDB.beginTransaction();
                for (BookBean book : books) {
                    BookShelfProvider.bindFullUpdate(stmt, book, account);
                    stmt.execute();
                }
                sqlDB.setTransactionSuccessful();
                b = true;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (sqlDB != null) {
                    stmt.close();
                    sqlDB.endTransaction();
                }
            }
        }
        return b;
    }
    
    /**更新一本或多本书籍部分信息
     * @param account 当前用户
     * @param books 房间书籍信息组成的一个List
     * @return
     */
    public synchronized static boolean updateBookStatus(String account, List<BookBean> books) {
    	boolean b = false;
    	if(books != null && !books.isEmpty()){
    		SQLiteDatabase sqlDB = BookSQLiteOpenHelper.getInstance(ContextUtil.getContext()).getWritableDatabase();
    		// 20 SET columns plus account and uuid make 22 positions, bound by bindReplaceBook.
    		// Compared with updateBooks it also sets bookUpdateTimeLocal but leaves orders, group,
    		// recordTime, zoneType, recommend and booktype unchanged.
    		String sql = "UPDATE shelf_book SET "
    				+ "title =?, cover =?, "
    				+ "author =?, anchor =?, "
                    + "sourceType =?, publicType =?, baoyueCount =?, "
                    + "baoyueExpires =?, updateTitle =?, totalCount =?, "
                    + "updateCount =?, totalPercent =?, "
                    + "readCount =?, bookUpdateTime =?, bookUpdateTimeLocal =?, "
                    + "progressTime =?, coner =?, "
                    + "freereadFromNewWelfare =?, integrity =?, "
    				+ "other =?"
    				+ " WHERE account =? AND uuid =? ";
    		android.database.sqlite.SQLiteStatement stmt = sqlDB.compileStatement(sql);
    		try {
    			sqlDB.beginTransaction();
    			for(BookBean bookBean:books){
    				//更新book
    				BookShelfProvider.bindReplaceBook(stmt, bookBean, account);
    				stmt.execute();
    			}
    			sqlDB.setTransactionSuccessful();
    			b = true;
    		} catch (Exception e) {
    			e.printStackTrace();
    		} finally {
    			if (sqlDB != null) {
    				stmt.close();
    				sqlDB.endTransaction();
    			}
    		}
    	}
        return b;
    }
    
    /**更新一本书籍的ID
     * @param account 当前用户
     * @param book 房间书籍信息，内含已更新的新bookId和publishType
     * @param oldUuid 原bookId
     * @return
     */
    public synchronized static boolean updateBookKey(String account, BookBean book, String oldUuid) {
    	boolean b = false;
    	SQLiteDatabase sqlDB;
    	// There is no null check on book. A null book throws inside the try below, so the method
    	// returns false.
    	sqlDB = BookSQLiteOpenHelper.getInstance(ContextUtil.getContext()).getWritableDatabase();
    	// Rewrites the row's key in place: the new id goes into uuid, and the row is found by the
    	// old id. Order and publicType are refreshed in the same statement.
    	String sql = "UPDATE shelf_book SET uuid"
				+ " =?, orders =?, publicType =? "
				+ "WHERE account =? AND uuid =? ";
    	android.database.sqlite.SQLiteStatement stmt = sqlDB.compileStatement(sql);
    	try {
    		sqlDB.beginTransaction();
    		
            // Positions follow the SQL text: 1 is the new uuid, 2 orders, 3 publicType, 4 account
            // and 5 the old uuid.
            bindOptionalString(stmt, 1, book.getBookId());//new uuid
            stmt.bindLong(2, book.getOrder());//orders

    		stmt.bindLong(3, book.getPublishType());//publishType
            
            bindOptionalString(stmt, 4, account);
            // A null oldUuid is bound as NULL, and "uuid = NULL" matches no row in SQL. The update
            // then does nothing, yet the method still returns true.
            bindOptionalString(stmt, 5, oldUuid);
            stmt.execute();

    		sqlDB.setTransactionSuccessful();
    		b = true;
    	} catch (Exception e) {
    		e.printStackTrace();
    	} finally {
    		if (sqlDB != null) {
    			stmt.close();
    			sqlDB.endTransaction();
    		}
    	}
    	return b;
    }
    
	/*************************************************************************************
	 * [方法说明] 添加一本书
	 * 
	 * @param book
	 * @return
	 *************************************************************************************/
	public synchronized static boolean addBook(BookBean book) {

		// Wraps the single book in a list so that it takes the same transactional insert path. The
		// nested call re-enters the class monitor already held, which Java allows.
		List<BookBean> books = new ArrayList<BookBean>();
		books.add(book);
		return addBooks(books);
	}
    
    /**添加房间书籍
     * @param books 房间书籍List
     * @return
     */
    public synchronized static boolean addBooks(List<BookBean> books) {
        boolean b = false;
        if (books != null && !books.isEmpty()) {
        	SQLiteDatabase sqlDB = BookSQLiteOpenHelper.getInstance(ContextUtil.getContext()).getWritableDatabase();
            // insert or replace means a row that clashes on a unique constraint of shelf_book is
            // replaced, not kept.
            String sql = "insert or replace into shelf_book(";
            sql += "account,uuid,title,"
                    + "cover,author,anchor"
                    + ","
                    + "orders"
                    + ","
                    + "groupName"
                    + ","
                    + "groupId"
                    + ","
                    + "sourceType"
                    + ","
                    + "publicType"
                    + ","
                    + "baoyueCount"
                    + ","
                    + "baoyueExpires"
                    + ","
                    + "updateTitle"
                    + ","
                    + "totalCount"
                    + ","
                    + "updateCount"
                    + ","
                    + "totalPercent"
                    + ","
                    + "readCount,bookUpdateTime,bookUpdateTimeLocal,recordTime,"
                    + "progressTime,coner,zoneType,"
                    + "recommend,freereadFromNewWelfare,"
                    + "isVoiceReading,isReading,integrity,"
                    + " booktype, openBookType,"
					+ " other)" + "values("
                    + "?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            android.database.sqlite.SQLiteStatement stmt = sqlDB.compileStatement(sql);
            try {
                sqlDB.beginTransaction();
                for (BookBean book : books) {
                    // Several bindings map to columns with different names. Position 1 (account)
                    // takes getSource, 10 (sourceType) takes getType, 15 (totalCount) takes
                    // getArticleCount, 25 (recommend) takes getRecFlag, 27 (isVoiceReading) takes
                    // getFlagA, 28 (isReading) takes getFlagB and 31 (openBookType) takes
                    // getMimeType.
                    bindOptionalString(stmt, 1, book.getSource());
                    bindOptionalString(stmt, 2, book.getBookId());
                    bindOptionalString(stmt, 3, book.getTitle());
                    bindOptionalString(stmt, 4, book.getCover());
                    bindOptionalString(stmt, 5, book.getAuthor());
                    bindOptionalString(stmt, 6, book.getAnchor());
                    stmt.bindLong(7, book.getOrder());
                    bindOptionalString(stmt, 8, book.getGroupName());
                    bindOptionalString(stmt, 9, book.getGroupId());
                    bindOptionalString(stmt, 10, book.getType());
                    stmt.bindLong(11, book.getPublishType());
                    stmt.bindLong(12, book.getBaoyueCount());
                    stmt.bindLong(13, book.getBaoyueExpires());
                    bindOptionalString(stmt, 14, book.getUpdateTitle());
                    stmt.bindLong(15, book.getArticleCount());
                    stmt.bindLong(16, book.getUpdateCount());
                    stmt.bindDouble(17, book.getTotalPercent());
                    stmt.bindLong(18, book.getReadCount());
                    stmt.bindLong(19, book.getUpdateTime());//bookUpdateTime
                    stmt.bindLong(20, book.getLastUpdateTime());//localUpdateTime
                    stmt.bindLong(21, book.getRecordTime());//recordTime
                    stmt.bindLong(22, book.getModifiedTime());//progressTime
                    stmt.bindLong(23, book.getCorner());
                    stmt.bindLong(24, book.getZoneType());
                    stmt.bindLong(25, book.getRecFlag());
                    stmt.bindLong(26, book.getFreeReadFromNewWelfare());
                    stmt.bindLong(27, book.getFlagA());
                    stmt.bindLong(28, book.getFlagB());
                    stmt.bindLong(29, book.getIntegrity());
                    stmt.bindLong(30, book.getBookType());
                    stmt.bindLong(31, book.getMimeType());

                    // Every listed position is rebound for each book, so values from the previous
                    // book do not carry over into the next insert.
                    long rowID = stmt.executeInsert();
                    if (rowID < 0) {
                        // executeInsert returns -1 when the row could not be inserted. The early
                        // return skips setTransactionSuccessful, so the finally block rolls back
                        // the books already inserted in this batch.
                        return false;
                    }
                }
                sqlDB.setTransactionSuccessful();
                b = true;
            } catch (Exception e) {
                e.printStackTrace();
                // On an exception the error is logged and b stays false. The finally block then
                // closes the statement and ends the transaction without committing.
                NTLog.log(TAG, "addBooks exception:" + e.toString());
            } finally {
                if (sqlDB != null) {
                    stmt.close();
                    sqlDB.endTransaction();
                }
            }
        }
        return b;
    }
    
	/**
	 * @return 用户关联的房间书籍信息
	 */
    public synchronized static List<BookBean> getBooks(String account) {
        // Selects every row for the account with the ShelfBookColumns projection. The last
        // argument passed to queryRecords is null.
        Cursor mCursor = BookSQLiteOpenHelper.getInstance(ContextUtil.getContext()).queryRecords("shelf_book", ShelfBookColumns.columns,
                "account =? ", new String[] { account }, null);
        List<BookBean> books = new ArrayList<BookBean>();
        try {
            // A null or empty cursor leaves the list empty, so callers get an empty list, never
            // null.
            if (mCursor != null && mCursor.getCount() > 0 && mCursor.moveToFirst()) {
                do {
                    // Each row is turned into a BookBean by ShelfBookFactory.fromCursor, which
                    // reads the row the cursor currently points at.
                    books.add(ShelfBookFactory.fromCursor(mCursor));
                } while (mCursor.moveToNext());
            }
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }
        return books;
    }

    public synchronized static boolean hasBook(String account, String uuid){
        // Fetches full rows only to test for existence; any match of account and uuid makes the
        // result true.
        Cursor mCursor = BookSQLiteOpenHelper.getInstance(ContextUtil.getContext()).queryRecords("shelf_book", ShelfBookColumns.columns,
                "account =?  and uuid =? ", new String[] { account,uuid }, null);
        boolean hasBook = false;
        try {
            if (mCursor != null && mCursor.getCount() > 0) {
                hasBook = true;
            }
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }
        return hasBook;
    }
    
    /**复制tmp中的书籍信息至shelf_book中
     * @param context
     * @param dbAccount 替换默认用户名的账号
     */
    public synchronized static void copyBooksFromTmp(Context context, String dbAccount) {
        List<BookBean> books = new ArrayList<BookBean>();
        List<JSONObject> localBooks = new ArrayList<JSONObject>();
        // No selection is passed, so this reads the tmp rows of every account, not just
        // dbAccount's.
        Cursor bookCursor = context.getContentResolver().query(TableClassColumns.TableTmpShelfBook.tmpShelfBookUri,
    			null, null, null, null);
        String bookId = null;
    	if (bookCursor != null) {
            try {
                if (bookCursor.getCount() > 0) {
                    NTLog.log(TAG, "number of books on the shelf before copy:" + bookCursor.getCount());
                    if (bookCursor.moveToFirst()) {
                        do {
                            String account = bookCursor.getString(bookCursor.getColumnIndex("account"));
                            bookId = bookCursor.getString(bookCursor
                                    .getColumnIndex("uid"));
                            String title = bookCursor.getString(bookCursor
                                    .getColumnIndex("title"));
                            String cover = bookCursor.getString(bookCursor
                                    .getColumnIndex("img"));
                            String author = bookCursor.getString(bookCursor
                                    .getColumnIndex("b_author"));
                            int orders = bookCursor.getInt(bookCursor
                                    .getColumnIndex("order_id"));
                            String groupName = bookCursor.getString(bookCursor
                                    .getColumnIndex("gp_name"));
                            int groupId = bookCursor.getInt(bookCursor
                                    .getColumnIndex("gp"));
                            // Note how the tmp columns cross over: b_small_type feeds publishType
                            // and by_book_count feeds baoyueCount further down, despite the local
                            // variable names.
                            int sourceType = bookCursor.getInt(bookCursor
                                    .getColumnIndex("b_small_type"));
                            int publicType = bookCursor.getInt(bookCursor
                                    .getColumnIndex("by_book_count"));
                            String isMonthly = bookCursor.getString(bookCursor
                                    .getColumnIndex("b_large_type"));
                            String mime = bookCursor.getString(bookCursor
                                    .getColumnIndex("mime"));
                            String localBookPath = bookCursor.getString(bookCursor
                                    .getColumnIndex("bl_path"));
                            String by_info = bookCursor.getString(bookCursor
                                    .getColumnIndex("by_info"));
                            String by_nonce = bookCursor.getString(bookCursor
                                    .getColumnIndex("by_nonce"));

                            // expires ends up with one of three values. It stays 0 when decryption
                            // returns empty or anything throws. It becomes -1 when the decrypted
                            // JSON has no "expires" key. Otherwise it takes the stored number.
                            long expires = 0;
                            try {
                                String decryptInfo = EnctryUtil.decrypt(by_nonce, by_info);
                                if (!TextUtils.isEmpty(decryptInfo)) {
                                    JSONObject decryptInfoObj = new JSONObject(decryptInfo);
                                    expires = decryptInfoObj.optLong("expires", -1);
                                }
                            } catch (Exception e) {
                                expires = 0;
                                e.printStackTrace();
                            }
                            String bUpdateTitle = bookCursor.getString(bookCursor
                                    .getColumnIndex("update_title"));
                            int bTotalCount = bookCursor.getInt(bookCursor
                                    .getColumnIndex("total_count"));
                            int bUpdateCount = bookCursor.getInt(bookCursor
                                    .getColumnIndex("update_count"));
                            int readCount = bookCursor.getInt(bookCursor
                                    .getColumnIndex("read_count"));
                            long bookUpdateTime = bookCursor.getLong(bookCursor
                                    .getColumnIndex("update_time"));
                            long localUpdateTime = bookCursor.getLong(bookCursor
                                    .getColumnIndex("local_update_time"));
                            long recordTime = bookCursor.getLong(bookCursor
                                    .getColumnIndex("record_time"));
                            long progressTime = bookCursor.getLong(bookCursor
                                    .getColumnIndex("progress_time"));
                            int coner = bookCursor.getInt(bookCursor
                                    .getColumnIndex("coner"));
                            int zoneType = bookCursor.getInt(bookCursor
                                    .getColumnIndex("zone_type"));
                            int recommend = bookCursor.getInt(bookCursor
                                    .getColumnIndex("is_recommend_book"));
                            int freeReadFromNewWelfare = bookCursor.getInt(bookCursor
                                    .getColumnIndex("freeRead_from_new_welfare"));
                            int integrity = bookCursor.getInt(bookCursor
                                    .getColumnIndex("integrity"));
                            int bookSource = bookCursor.getInt(bookCursor
                                    .getColumnIndex("source_type"));
                            int isReading = 0;
                            float percent = 0;

                            // These defaults (version 0, not reading, percent 0) stay in place
                            // unless a saved reading state overrides them.
                            int bookVersion = 0;
                            BookState book_state = null;
                            // Rows stored under the default user name are looked up under
                            // dbAccount when dbAccount is given. For example, a default-user row
                            // read with dbAccount "acct" is looked up as "acct" plus its uuid, and
                            // the copied book is saved under "acct" as well.
                            if (account.equals(PRISProtocolAPI.defaultUserName) && dbAccount != null) {
                                book_state = getBookState(context, dbAccount, bookId);
                            } else {
                                book_state = getBookState(context, account, bookId);
                            }
                            if (book_state != null) {
                                // fontLevel is copied into bookVersion whenever a saved state
                                // exists, even if readTime is 0.
                                bookVersion = book_state.fontLevel;
                                // Only a saved state with readTime above 0 replaces the
                                // read_count, percent and isReading taken from the tmp row.
                                if (book_state.readTime > 0) {
                                    isReading = 1;
                                    // Ids starting with "audio_" take chapterIndex as is; all
                                    // others add one. For example, chapterIndex 4 gives readCount 5
                                    // for a text book and 4 for an audio one.
                                    if (bookId.startsWith("audio_")) {
                                        // Ids that start with "audio_" use chapterIndex unchanged;
                                        // every other id adds one. For example, chapterIndex 4
                                        // gives readCount 5 for a text book and 4 for an audio
                                        // book.
                                        readCount = book_state.chapterIndex;
                                    } else {
                                        readCount = book_state.chapterIndex + 1;
                                    }
                                    percent = book_state.readPercent;
                                }
                            }

                            BookBean book = new BookBean();
                            // Must use the same account choice as the lookup above, so the
                            // progress and the row's owner agree.
                            if (account.equals(PRISProtocolAPI.defaultUserName) && dbAccount != null) {
                                book.setSource(dbAccount);
                            } else {
                                book.setSource(account);
                            }
                            book.setBookId(bookId);
                            book.setTitle(title);
                            book.setCover(cover);
                            book.setAuthor(author);
                            // The tmp row has no anchor value, so the copied row gets NULL here,
                            // bound as NULL by addBooks.
                            book.setAnchor(null);
                            book.setOrder(orders);
							book.setBookSource(bookSource);
                            book.setGroupName(groupName);
                            // A group id of 0 means no group and is stored as an empty string. Any
                            // other number becomes its decimal text, so 3 becomes "3".
                            if (groupId != 0) {
                                book.setGroupId(groupId + "");
                            } else {
                                book.setGroupId("");
                            }
                            // A null b_large_type leaves the type unset. "monthly" is kept, and
                            // any other non-null value becomes "book".
                            if (isMonthly != null) {
                                if (isMonthly.equals("monthly")) {
                                    book.setType("monthly");
                                } else {
                                    book.setType("book");
                                }
                            }
                            // sourceType (read from b_small_type) becomes the publish type, and
                            // publicType (read from by_book_count) becomes the baoyue count.
                            book.setPublishType(sourceType);
                            book.setBaoyueCount(publicType);
                            book.setBaoyueExpires(expires);
                            book.setUpdateTitle(bUpdateTitle);
							book.setArticleCount(bTotalCount);
							book.setUpdateCount(bUpdateCount);
							book.setReadCount(readCount);
                            book.setTotalPercent(percent);
                            book.setUpdateTime(bookUpdateTime);
                            book.setLastUpdateTime(localUpdateTime);
                            book.setRecordTime(recordTime);
                            book.setModifiedTime(progressTime);
							book.setCorner(coner);
							book.setZoneType(zoneType);
							book.setRecFlag(recommend);
							book.setFreeReadFromNewWelfare(freeReadFromNewWelfare);
							book.setIntegrity(integrity);
                            book.setBookVersion(bookVersion);
                            // isReading is stored in FlagB, which addBooks binds to the isReading
                            // column.
                            book.setFlagB(isReading);

                            String bookTitle = book.getTitle();
                            // Books whose title is null or empty are not written to shelf_book.
                            if(!TextUtils.isEmpty(bookTitle)){

                                books.add(book);
                            }
                            // This check does not depend on the title check above, so an untitled
                            // book with publish type -1 is still sent to the local-book table even
                            // though it is not copied to the shelf.
                            if(book.getPublishType() == -1){
                                JSONObject localBookObj = new JSONObject();
                                try {
                                    localBookObj.put("account", book.getSource());
                                    localBookObj.put("bookId", book.getBookId());
                                    localBookObj.put("title", book.getTitle());
                                    localBookObj.put("cover", book.getCover());
                                    localBookObj.put("author", book.getAuthor());
                                    // The raw mime text from the tmp row is normalized through
                                    // MimeType.parse before it is stored in the JSON.
                                    localBookObj.put("mime", MimeType.parse(mime).toString());
                                    localBookObj.put("localPath", localBookPath);
                                    localBookObj.put("publishType", book.getPublishType());
                                    localBooks.add(localBookObj);
                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                }
                            }
                        } while (bookCursor.moveToNext());
                    }
                }
            } finally {
                if (bookCursor != null) {
                    bookCursor.close();
                }
            }
        }
    	// Both caches are cleared together after the loop, so any later getBookState call reloads
    	// progress from storage instead of returning entries from before the copy.
    	ManagerBookDao.bookStateCache.clear();
    	loadedBookKeys.clear();
    	NTLog.log(TAG, "need copy book count:" + books.size());
    	if(books.size() > 0 ){
    		// The result of addBooks is not checked. If the insert fails, the whole batch rolls
    		// back and the local-book step below still runs.
    		addBooks(books);
    	}
		NTLog.log(TAG, "need copy local book count:" + localBooks.size());
		if (localBooks.size() > 0) {
			// Uses ContextUtil's context rather than the context passed in, and runs after the
			// shelf insert.
			ManagerNewBookTable.addLocalBookInfos(ContextUtil.getContext(), localBooks);
		}
    }

    /**
     * Android's bindString rejects a null value, so null must go through bindNull, which stores
     * SQL NULL at that position.
     */
    public static void bindOptionalString(SQLiteStatement stmt, int pos, String value) {
        if (value == null) {
            stmt.bindNull(pos);
        } else {
            stmt.bindString(pos, value);
        }
    }

    /**
     * Not synchronized itself. Inside this class it is called only from copyBooksFromTmp, which
     * already holds the class lock.
     */
    public static BookState getBookState(Context ctx,String account, String bookId){
        // Loads progress at most once per account. If loadReadProgress throws, the account is not
        // recorded, so the next call tries to load it again.
        if(!loadedBookKeys.contains(account)){
            ManagerBook.loadReadProgress(ctx, account, bookStateCache);
            loadedBookKeys.add(account);
        }
        // The key is the account and book id joined without a separator: account "acct" and book
        // "b1" give "acctb1". Returns null when no state is saved for that book.
        return bookStateCache.get(account + bookId);
    }
}
