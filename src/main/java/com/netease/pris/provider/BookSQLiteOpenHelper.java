/*
 * Builds and migrates the SQLite schema for the reading app's local book data and gives a single
 * shared helper for basic table access. On a fresh install, onCreate calls createAllTables, which
 * issues one CREATE TABLE per table. On an existing install, onUpgrade enters a fall-through
 * switch at the stored version and runs every later step in order, each adding columns or tables.
 * A downgrade drops a set of tables and rebuilds through onCreate. The public insert, update,
 * delete and query wrappers are synchronized on the shared instance and open the database through
 * the inherited getWritableDatabase or getReadableDatabase, which is what triggers creation or
 * upgrade the first time.
 */
package com.netease.pris.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Calendar;

/**
 * Every CREATE method below must stay in step with the upgrade steps. A column added for a new
 * version goes both into its create method, for fresh installs, and into a new onUpgrade case, for
 * existing ones.
 */
public class BookSQLiteOpenHelper extends SQLiteOpenHelper {

    /**
     * Lazily set by getInstance and kept for the life of the process. The Context passed on the
     * first call is the one the helper holds from then on.
     */
    private static BookSQLiteOpenHelper instance = null;

    /**
     * Synchronized on the class, so two threads that both see null still create only one helper.
     * Later calls ignore their context argument and return the first instance.
     */
    public static synchronized BookSQLiteOpenHelper getInstance(Context context) {
        if (instance == null) {
            instance = new BookSQLiteOpenHelper(context);
        }
        return instance;
    }

    /**
     * Private so that outside callers reach the full-argument form only through the public
     * one-argument constructor, which fixes the file name and version.
     */
    private BookSQLiteOpenHelper(Context context, String name,
            SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * Public alongside getInstance, so a caller can still build a second helper over the same
     * file. Its synchronized methods then lock a different object from the shared instance.
     */
    public BookSQLiteOpenHelper(Context context) {
        // Raising 20 sends existing databases through onUpgrade with their stored version as
        // oldVersion.
        this(context, "pris_book.db", null,
             20);
    }

    /**
     * Runs only when the database file has no stored version, inside the transaction that
     * SQLiteOpenHelper opens for it. Any failing CREATE rolls back the whole schema.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // The schema built here has to equal the result of running every onUpgrade step from the
        // oldest handled version, because both paths must end in the same tables and columns.
        createAllTables(db);
    }

    /**
     * SQLiteOpenHelper calls this inside a transaction and stores newVersion only if it returns
     * normally. An exception thrown by any step, such as adding a column that already exists,
     * rolls back all the steps already run, and the next open tries the full chain again.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Returns early when the versions match, so opening a database that is already current
        // costs nothing.
        if (oldVersion == newVersion) {
            return;
        }
        // A stored version higher than the code's version is not migrated step by step. The tables
        // are dropped and the schema is built again, which loses their rows.
        if (oldVersion > newVersion) {
            dropAndRecreate(db);
            return;
        }
        // each step falls through to the next one
        switch (oldVersion) {
            // Version 2 is the oldest case handled. Entering here runs every step down to case 19.
            // Any oldVersion not listed, such as 1, matches no case, so no step runs.
            case 2:
                rebuildBookTables(db);
            // Entered directly from version 3, or reached by falling through from case 2. For
            // example, oldVersion 3 runs the steps for cases 3 through 19, sixteen steps in all,
            // and skips the table rebuild.
            case 3:
                addTocDownloadColumn(db);
            case 4:
                addReadPrecentColumn(db);
            case 5:
                addSyncColumns(db);
            case 6:
                addLastUpdateColumns(db);
            case 7:
                addViewModeColumns(db);
            case 8:
                upgradeBookSectionAndSync(db);
            // The BookBaoYue table first appears at this step. Its create method already includes
            // the valid and book_id columns, which is why the next two steps check oldVersion
            // before adding them.
            case 9:
                createBookBaoYueTableStep(db);
            // Receives the original oldVersion rather than the case label. When the upgrade
            // started at 9, the table created one step earlier already has the column and the add
            // is skipped.
            case 10:
                addBaoYueValidColumn(db, oldVersion);
            // Also given oldVersion, but the step below adds cut_param whatever value it receives.
            case 11:
                addCutParamColumn(db, oldVersion);
            // For example, oldVersion 9 runs createBookBaoYueTableStep and skips this add, while
            // oldVersion 11 runs only this add of the two, because its existing BookBaoYue table
            // lacks book_id.
            case 12:
                addBaoYueBookIdColumn(db, oldVersion);
            case 13:
                addBookSpeechColumns(db);
            case 14:
                createMusicInfosTableStep(db);
            case 15:
                createAudioSourceTableStep(db);
            case 16:
                addAuthorWordColumns(db);
            case 17:
                createBookCommentTableStep(db);
            // Creates book_info and shelf_book. A database at version 18 enters here, so only
            // these two tables and the two columns below are added.
            case 18:
                createTailTables(db);
            // This is the last case and the only break, so adding version 21 means removing this
            // break, adding case 20 below it, ending that case with break, and raising the version
            // number in the constructor.
            case 19:
                addColumn(db, "BookTocCatalog", "expire_time", "INTEGER");
                addColumn(db, "BookTocCatalog", "has_expire", "INTEGER");
                break;
        }
    }

    /**
     * Order matters. The tables must be gone before onCreate runs, because each CREATE TABLE fails
     * if a table of that name still exists.
     */
    private void dropAndRecreate(SQLiteDatabase db) {
        dropTables(db);
        onCreate(db);
    }

    /**
     * Drops the seven tables listed. IF EXISTS lets it run on a database that lacks some of them.
     * Any SQLiteException is printed and swallowed, so a failed drop does not stop the rest of the
     * downgrade.
     */
    private void dropTables(SQLiteDatabase db) {
        try {
            db.execSQL(" drop table if exists  " + "Book");
            db.execSQL(" drop table if exists  " + "BookTocCatalog");
            db.execSQL(" drop table if exists  " + "BookMarks");
            db.execSQL(" drop table if exists  " + "BookTags");
            db.execSQL(" drop table if exists  " + "BookBlocks");
            db.execSQL(" drop table if exists  " + "BookSection");
            db.execSQL(" drop table if exists  " + "BookBaoYue");
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a single ALTER TABLE statement from its four parts separated by spaces. For example,
     * table Book, column cut_param and type " TEXT" give "ALTER TABLE Book ADD COLUMN cut_param
     * TEXT", and the doubled space is harmless to SQLite.
     */
    private static void addColumn(SQLiteDatabase db, String tableName,
            String newColumnName, String columnType) {
        final String ALTER_TBL = "ALTER TABLE";
        final String ADD_COLUMN = "ADD COLUMN";
        final char BLANK_CHAR = ' ';
        // The table and column names are joined into the SQL text unescaped, so callers pass only
        // the fixed identifiers used in this class.
        StringBuffer buf = new StringBuffer();
        buf.append(ALTER_TBL).append(BLANK_CHAR).append(tableName).append(
                BLANK_CHAR).append(ADD_COLUMN).append(BLANK_CHAR).append(
                newColumnName).append(BLANK_CHAR).append(columnType);
        // If the column already exists, SQLite rejects the statement and execSQL throws, which
        // aborts the surrounding upgrade transaction.
        db.execSQL(buf.toString());
    }

    /**
     * Step for a stored version of 18. Both tables are new at this version, so nothing needs
     * migrating.
     */
    private void createTailTables(SQLiteDatabase db) {
        createBookInfoTable(db);
        createShelfBookTable(db);
    }

    private void createBookCommentTableStep(SQLiteDatabase db) {
        createBookCommentTable(db);
    }
    
    /**
     * Step for a stored version of 16. It creates BookPageCount as well as adding the two
     * BookTocCatalog columns.
     */
    private void addAuthorWordColumns(SQLiteDatabase db) {
        createBookPageCountTable(db);
        addColumn(db, "BookTocCatalog", "author_word_update_time", "INTEGER");
        addColumn(db, "BookTocCatalog", "author_word_need_update", "INTEGER");
    }

    private void createAudioSourceTableStep(SQLiteDatabase db) {
        createAudioSourceTable(db);
    }

    private void createMusicInfosTableStep(SQLiteDatabase db) {
        createMusicInfosTable(db);
    }

    /**
     * Step for a stored version of 13. It adds three INTEGER columns to Book, each left NULL on
     * existing rows.
     */
    private void addBookSpeechColumns(SQLiteDatabase db) {
        addColumn(db, "Book",
                "bookspeech_mode", "INTEGER");
        addColumn(db, "Book",
                "bookspeech_paragraph", "INTEGER");
        addColumn(db, "Book",
                "bookspeech_word", "INTEGER");
    }

    /**
     * The guard relies on oldVersion being the version the upgrade started from, not the current
     * case. A value of 9 means the table was created in this same upgrade with book_id already
     * present.
     */
    private void addBaoYueBookIdColumn(SQLiteDatabase db, int oldVersion) {
        if (oldVersion >= 10) {
            addColumn(db, "BookBaoYue",
                    "book_id", "TEXT");
        }
    }

    /**
     * Adds cut_param as TEXT to Book with no version check.
     */
    private void addCutParamColumn(SQLiteDatabase db, int oldVersion) {
        addColumn(db, "Book",
                "cut_param", " TEXT");
    }

    /**
     * Same guard as addBaoYueBookIdColumn. For oldVersion 10 the existing BookBaoYue table gets
     * valid added. For 9 the add is skipped because the fresh table already has it.
     */
    private void addBaoYueValidColumn(SQLiteDatabase db, int oldVersion) {
        if (oldVersion >= 10) {
            addColumn(db, "BookBaoYue",
                    "valid", "INTEGER");
        }
    }

    /**
     * Step for a stored version of 9. It creates BookBaoYue with its full current column list.
     */
    private void createBookBaoYueTableStep(SQLiteDatabase db) {
        createBookBaoYueTable(db);
    }

    /**
     * Step for a stored version of 8. It creates BookSection, adds is_temp to BookTocCatalog, then
     * runs an UPDATE that relies on synced and download_precentage, which the Book table has had
     * since the version-2 rebuild.
     */
    private void upgradeBookSectionAndSync(SQLiteDatabase db) {
        createBookSectionTable(db);
        addColumn(db, "BookTocCatalog",
                "is_temp", "INTEGER");
        // 已经下载完成的图书 设置为已同步
        StringBuffer sql = new StringBuffer();
        // Gives, for example, "UPDATE Book SET synced = 1 WHERE download_precentage = 100". A row
        // at 99.5 keeps its old synced value.
        sql.append("UPDATE ").append("Book")
                .append(" SET ").append("synced")
                .append(" = 1").append(" WHERE ")
                .append("download_precentage").append(" = 100");
        db.execSQL(sql.toString());
    }

    /**
     * Step for a stored version of 7. It adds three Book columns, left NULL on existing rows.
     */
    private void addViewModeColumns(SQLiteDatabase db) {
        addColumn(db, "Book",
                "c_download_precentage", " FLOAT");
        addColumn(db, "Book",
                "view_mode", " INTEGER");
        addColumn(db, "Book",
                "font_level", " INTEGER");
    }

    /**
     * Step for a stored version of 6. It adds four l_u columns to Book, left NULL on existing
     * rows.
     */
    private void addLastUpdateColumns(SQLiteDatabase db) {
        addColumn(db, "Book",
                "l_u_cid", " TEXT");
        addColumn(db, "Book",
                "l_u_cdesc", " TEXT");
        addColumn(db, "Book",
                "l_u_count", " INTEGER");
        addColumn(db, "Book",
                "l_u_ctime", " INTEGER");
    }

    /**
     * Step for a stored version of 5. It adds sync-tracking columns to Book, BookMarks and
     * BookTags, creates BookBlocks, and then fills action and service_id for every existing
     * bookmark and highlight.
     */
    private void addSyncColumns(SQLiteDatabase db) {
        addColumn(db, "Book",
                "progress_update", " INTEGER");
        addColumn(db, "Book",
                "highlight_update", " INTEGER");
        addColumn(db, "Book",
                "bookmark_update", " INTEGER");

        addColumn(db, "BookMarks",
                "service_id", " TEXT");
        addColumn(db, "BookMarks",
                "update_time", " INTEGER");
        addColumn(db, "BookMarks",
                "action", " TEXT");

        addColumn(db, "BookTags",
                "service_id", " TEXT");
        addColumn(db, "BookTags",
                "update_time", " INTEGER");
        addColumn(db, "BookTags",
                "action", " TEXT");
        addColumn(db, "BookTags",
                "service_color", " INTEGER");

        // Creating BookBlocks before the UPDATEs has no effect on them, because those touch only
        // BookMarks and BookTags.
        createBookBlocksTable(db);

        // mark all bookmarks as updated
        final StringBuffer sql = new StringBuffer();
        // The service_id and action columns must exist before this UPDATE runs, so it comes after
        // the addColumn calls above. The statement has no WHERE clause, so it rewrites every row.
        sql.append("UPDATE ").append("BookMarks").append(" SET ")
                .append("action").append(" = 'update'").append(",")
                .append("service_id")
                .append(" = 'pirs_bookmark-").append(getTimestampString()).append("' || rowid");
        // Each row gets a distinct id. The timestamp is a literal inside the SQL, and SQLite's ||
        // appends that row's rowid. For example, rowid 7 ends the value in "-7".
        db.execSQL(sql.toString());

        // mark all highlights as updated
        final StringBuffer sql2 = new StringBuffer();
        // Calls getTimestampString again, so the highlight prefix can carry a later second than
        // the bookmark prefix if the clock ticks between the two calls.
        sql2.append("UPDATE ").append("BookTags").append(" SET ")
                .append("action").append(" = 'update'").append(",")
                .append("service_id")
                .append(" = 'pirs_highlight-").append(getTimestampString()).append("' || rowid");
        db.execSQL(sql2.toString());
    }

    /**
     * Formats the current local time as year-month-day-hour-minute-second joined by hyphens, with
     * no zero padding.
     */
    private String getTimestampString() {
        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH counts from 0, so the +1 turns January's 0 into 1. HOUR_OF_DAY gives 0 to
        // 23, so an afternoon hour appears as, for example, 15 rather than 3.
        return new StringBuffer().append(calendar.get(Calendar.YEAR))
                .append("-").append(calendar.get(Calendar.MONTH) + 1)
                .append("-").append(calendar.get(Calendar.DAY_OF_MONTH))
                .append("-").append(calendar.get(Calendar.HOUR_OF_DAY))
                .append("-").append(calendar.get(Calendar.MINUTE))
                .append("-").append(calendar.get(Calendar.SECOND)).toString();
    }

    /**
     * Step for a stored version of 4. It adds read_precent as FLOAT to Book.
     */
    private void addReadPrecentColumn(SQLiteDatabase db) {
        addColumn(db, "Book",
                  "read_precent", " FLOAT");
    }

    /**
     * Step for a stored version of 3. It adds download_precentage to BookTocCatalog.
     */
    private void addTocDownloadColumn(SQLiteDatabase db) {
        addColumn(db, "BookTocCatalog",
                  "download_precentage", "INTEGER");
    }

    /**
     * Step for a stored version of 2. SQLite's ALTER TABLE cannot turn one column into two, so
     * Book, BookMarks and BookTags are each rebuilt by rename, create, copy and drop. The old
     * single chapter column becomes chapterid, and chapterindex is filled with -1.
     */
    private void rebuildBookTables(SQLiteDatabase db) {
        // One buffer is reused for every statement in this method. The setLength(0) before each
        // new statement clears the previous SQL so it is not prefixed to the next one.
        final StringBuffer sql = new StringBuffer(50);

        // rename old book table
        db.execSQL("ALTER TABLE Book RENAME TO Book_old");

        // create new book table
        sql.append("CREATE TABLE ").append("Book")
                .append(" ( ")
                .append("account_name").append(" TEXT NOT NULL,")
                .append("book_id").append(" TEXT NOT NULL,")
                .append("vip").append(" INTEGER,")
                .append("payment").append(" INTEGER,")
                .append("integrity").append(" INTEGER,")
                .append("synced").append(" INTEGER,")
                .append("cp").append(" TEXT,")
                .append("nn").append(" TEXT,")
                .append("download_precentage").append(" FLOAT,")
                .append("saved_size").append(" INTEGER,")
                .append("book_updated_time").append(" INTEGER,")
                .append("read_time").append(" INTEGER,")
                .append("read_precentage").append(" FLOAT,")
                .append("chapterid").append(" TEXT,")
                .append("chapterindex").append(" INTEGER,")
                .append("paragraph").append(" INTEGER,")
                .append("word").append(" INTEGER,")
                .append("preset1").append(" TEXT,")
                .append("preset2").append(" TEXT,")
                .append("preset3").append(" TEXT,")
                .append("UNIQUE (").append("account_name")
                .append(", ").append("book_id")
                .append(" ) ON CONFLICT REPLACE")
                .append(" ) ");
        // Runs after the rename, because the new table takes the name Book, which the old table
        // held until then.
        db.execSQL(sql.toString());

        // copy old data, chapter index set to -1
        sql.setLength(0);
        // Copies by explicit column lists, so the column count and order in the SELECT must match
        // the INSERT list position by position. saved_size is not listed and is left NULL.
        sql.append("INSERT OR IGNORE INTO ").append("Book")
                .append(" ( ")
                .append("account_name").append(",")
                .append("book_id").append(",")
                .append("vip").append(",")
                .append("payment").append(",")
                .append("integrity").append(",")
                .append("synced").append(",")
                .append("cp").append(",")
                .append("nn").append(",")
                .append("download_precentage").append(",")
                .append("book_updated_time").append(",")
                .append("read_time").append(",")
                .append("read_precentage").append(",")
                .append("chapterid").append(",")
                .append("chapterindex").append(",")
                .append("paragraph").append(",")
                .append("word").append(",")
                .append("preset1").append(",")
                .append("preset2").append(",")
                .append("preset3")
                .append(" )")
                .append(" SELECT ")
                .append("account_name").append(",")
                .append("book_id").append(",")
                .append("vip").append(",")
                .append("payment").append(",")
                .append("integrity").append(",")
                .append("synced").append(",")
                .append("cp").append(",")
                .append("nn").append(",")
                .append("download_precentage").append(",")
                .append("book_updated_time").append(",")
                .append("read_time").append(",")
                .append("read_precentage").append(",")
                .append("chapter").append(",")
                .append(-1).append(",")
                .append("paragraph").append(",")
                .append("word").append(",")
                .append("preset1").append(",")
                .append("preset2").append(",")
                .append("preset3")
                .append(" FROM ").append("Book")
                .append("_old");
        // OR IGNORE makes SQLite skip, rather than abort on, any copied row that breaks a
        // constraint. For example, a row whose old account_name is NULL is dropped instead of
        // failing the upgrade.
        db.execSQL(sql.toString());

        // delete old book table
        db.execSQL("DROP TABLE Book_old");


        //
        // rebuild bookmark table
        //

        sql.setLength(0);

        // rename old bookmark table
        db.execSQL("ALTER TABLE BookMarks RENAME TO BookMarks_old");

        // create new bookmark table
        sql.append("CREATE TABLE ").append("BookMarks")
                .append(" ( ")
                .append("id").append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
                .append("account_name").append(" TEXT NOT NULL,")
                .append("book_id").append(" TEXT NOT NULL,")
                .append("bookmark_text").append(" TEXT NOT NULL,")
                .append("chapterid").append(" TEXT NOT NULL,")
                .append("chapterindex").append(" INTEGER NOT NULL,")
                .append("paragraph").append(" INTEGER NOT NULL,")
                .append("word").append(" INTEGER NOT NULL,")
                .append("percentage").append(" FLOAT NOT NULL,")
                .append("creation_time").append(" INTEGER NOT NULL,")
                .append("modification_time").append(" INTEGER,")
                .append(" UNIQUE (").append("id").append(" )")
                .append(" ) ");
        // The new BookMarks table gets an id column that the old data does not supply.
        db.execSQL(sql.toString());

        // copy old data, chapter index set to -1
        sql.setLength(0);
        // id is not copied, so AUTOINCREMENT gives the moved bookmarks new ids starting from 1,
        // and any ids the old table held are not kept.
        sql.append("INSERT OR IGNORE INTO ").append("BookMarks")
                .append(" ( ")
                .append("account_name").append(",")
                .append("book_id").append(",")
                .append("bookmark_text").append(",")
                .append("chapterid").append(",")
                .append("chapterindex").append(",")
                .append("paragraph").append(",")
                .append("word").append(",")
                .append("percentage").append(",")
                .append("creation_time").append(",")
                .append("modification_time")
                .append(" )")
                .append(" SELECT ")
                .append("account_name").append(",")
                .append("book_id").append(",")
                .append("bookmark_text").append(",")
                .append("chapter").append(",")
                .append(-1).append(",")
                .append("paragraph").append(",")
                .append("word").append(",")
                .append("percentage").append(",")
                .append("creation_time").append(",")
                .append("modification_time")
                .append(" FROM ").append("BookMarks")
                .append("_old");
        // A bookmark whose old chapter is NULL breaks chapterid NOT NULL, and OR IGNORE leaves it
        // out of the new table.
        db.execSQL(sql.toString());

        // delete old bookmark table
        db.execSQL("DROP TABLE BookMarks_old");

        //
        // rebuild tag table
        //

        sql.setLength(0);

        // rename old tag table
        db.execSQL("ALTER TABLE BookTags RENAME TO BookTags_old");

        // create new tag table
        sql.append("CREATE TABLE ").append("BookTags")
                .append(" ( ")
                .append("id").append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
                .append("account_name").append(" TEXT NOT NULL,")
                .append("book_id").append(" TEXT NOT NULL,")
                .append("select_text").append(" TEXT NOT NULL,")
                .append("begin_chapterid").append(" TEXT NOT NULL,")
                .append("begin_chapterindex").append(" INTEGER NOT NULL,")
                .append("begin_paragraph").append(" INTEGER NOT NULL,")
                .append("begin_word").append(" INTEGER NOT NULL,")
                .append("end_chapterid").append(" TEXT NOT NULL,")
                .append("end_chapterindex").append(" INTEGER NOT NULL,")
                .append("end_paragraph").append(" INTEGER NOT NULL,")
                .append("end_word").append(" INTEGER NOT NULL,")
                .append("tag_color").append(" INTEGER NOT NULL,")
                .append("mark_text").append(" TEXT,")
                .append("percentage").append(" FLOAT NOT NULL,")
                .append("create_time").append(" INTEGER NOT NULL,")
                .append("modification_time").append(" INTEGER NOT NULL,")
                .append(" UNIQUE (").append("id").append(" )")
                .append(" ON CONFLICT REPLACE")
                .append(" ) ");
        // Created after the rename for the same name-clash reason as the other two tables.
        db.execSQL(sql.toString());

        // copy old data, chapter indexes set to -1
        sql.setLength(0);
        // The old table had one chapter column for a highlight. The SELECT copies it into both
        // begin_chapterid and end_chapterid and sets both chapter indexes to -1, so the SELECT
        // lists chapter and -1 twice.
        sql.append("INSERT OR IGNORE INTO ").append("BookTags")
                .append(" ( ")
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
                .append("modification_time")
                .append(" )")
                .append(" SELECT ")
                .append("account_name").append(",")
                .append("book_id").append(",")
                .append("select_text").append(",")
                .append("chapter").append(",")
                .append(-1).append(",")
                .append("begin_paragraph").append(",")
                .append("begin_word").append(",")
                .append("chapter").append(",")
                .append(-1).append(",")
                .append("end_paragraph").append(",")
                .append("end_word").append(",")
                .append("tag_color").append(",")
                .append("mark_text").append(",")
                .append("percentage").append(",")
                .append("create_time").append(",")
                .append("modification_time")
                .append(" FROM ").append("BookTags")
                .append("_old");
        // After this statement the _old table is dropped. Anything not copied, such as a row
        // skipped by OR IGNORE, is gone once that drop runs.
        db.execSQL(sql.toString());

        // delete old tag table
        db.execSQL("DROP TABLE BookTags_old");
    }

    // create database tables
    void createAllTables(SQLiteDatabase db) {
        // Creates the thirteen tables in sequence. The order carries no dependency, since no table
        // declares a foreign key. A new table must also be added to this list as well as to an
        // upgrade step.
        createBookTable(db);
        createBookTocCatalogTable(db);
        createBookMarksTable(db);
        createBookTagsTable(db);
        createBookBlocksTable(db);
        createBookSectionTable(db);
        createBookBaoYueTable(db);
        createMusicInfosTable(db);
        createAudioSourceTable(db);
        createBookPageCountTable(db);
        createBookCommentTable(db);
        createBookInfoTable(db);
        createShelfBookTable(db);
    }

    /**
     * Full current Book schema. Re-inserting the same account_name and book_id pair does not fail.
     * ON CONFLICT REPLACE deletes the old row and inserts the new one, so columns left out of the
     * new values become NULL.
     */
    void createBookTable(SQLiteDatabase db) {
        final StringBuffer sql = new StringBuffer(50);
        sql.append(" CREATE TABLE ").append("Book")
                .append(" ( ")
                .append("account_name").append(" TEXT NOT NULL,")
                .append("book_id").append(" TEXT NOT NULL,")
                .append("vip").append(" INTEGER,")
                .append("payment").append(" INTEGER,")
                .append("integrity").append(" INTEGER,")
                .append("synced").append(" INTEGER,")
                .append("cp").append(" TEXT,")
                .append("nn").append(" TEXT,")
                .append("download_precentage").append(" FLOAT,")
                .append("saved_size").append(" INTEGER,")
                .append("book_updated_time").append(" INTEGER,")
                .append("read_time").append(" INTEGER,")
                .append("read_precentage").append(" FLOAT,")
                .append("read_precent").append(" FLOAT,")
                .append("chapterid").append(" TEXT,")
                .append("chapterindex").append(" INTEGER,")
                .append("paragraph").append(" INTEGER,")
                .append("word").append(" INTEGER,")
                .append("preset1").append(" TEXT,")
                .append("preset2").append(" TEXT,")
                .append("preset3").append(" TEXT,")
                .append("progress_update").append(" INTEGER,")
                .append("highlight_update").append(" INTEGER,")
                .append("bookmark_update").append(" INTEGER,")
                .append("l_u_cid").append(" TEXT,")
                .append("l_u_cdesc").append(" TEXT,")
                .append("l_u_count").append(" TEXT,")
                .append("l_u_ctime").append(" INTEGER,")
                .append("c_download_precentage").append(" FLOAT,")
                .append("view_mode").append(" INTEGER,")
                .append("cut_param").append(" TEXT,")
                .append("font_level").append(" INTEGER,")
                .append("bookspeech_mode").append(" INTEGER,")
                .append("bookspeech_paragraph").append(" INTEGER,")
                .append("bookspeech_word").append(" INTEGER,")
                .append("UNIQUE (").append("account_name")
                .append(", ").append("book_id")
                .append(" ) ON CONFLICT REPLACE")
                .append(" ) ");
        db.execSQL(sql.toString());
    }

    /**
     * Each row is one chapter entry of a book. The UNIQUE on id repeats the primary key and adds
     * REPLACE, so an insert carrying an existing id overwrites that row.
     */
    void createBookTocCatalogTable(SQLiteDatabase db) {
        final StringBuffer sql = new StringBuffer(50);
        sql.append(" CREATE TABLE ").append("BookTocCatalog")
                .append(" ( ")
                .append("id").append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
                .append("account_name").append(" TEXT NOT NULL,")
                .append("book_id").append(" TEXT NOT NULL,")
                .append("cp").append(" TEXT,")
                .append("nn").append(" TEXT,")
                .append("chapter_id").append(" TEXT NOT NULL,")
                .append("vip").append(" INTEGER,")
                .append("pay_status").append(" INTEGER,")
                .append("play_order").append(" INTEGER,")
                .append("fileName").append(" TEXT,")
                .append("md5").append(" TEXT,")
                .append("download_precentage").append(" INTEGER,")
                .append("is_temp").append(" INTEGER,")
                .append("author_word_update_time").append(" INTEGER,")
                .append("author_word_need_update").append(" INTEGER,")
                .append("expire_time").append(" INTEGER,").append("has_expire").append(" INTEGER,")
                .append("UNIQUE ( id ) ON CONFLICT REPLACE")
                .append(" ) ");
        db.execSQL(sql.toString());
    }

    /**
     * Holds section rows under a chapter. id is the only key, so two rows may share book_id,
     * chapter_id and section_id.
     */
    void createBookSectionTable(SQLiteDatabase db) {
        final StringBuffer sql = new StringBuffer(50);
        sql.append(" CREATE TABLE ").append("BookSection")
                .append(" ( ")
                .append("id").append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
                .append("account_name").append(" TEXT NOT NULL,")
                .append("book_id").append(" TEXT NOT NULL,")
                .append("chapter_id").append(" TEXT NOT NULL,")
                .append("section_id").append(" TEXT NOT NULL,")
                .append("cp").append(" TEXT,")
                .append("nn").append(" TEXT,")
                .append("fileName").append(" TEXT,")
                .append("md5").append(" TEXT,")
                .append("download_precentage").append(" INTEGER,")
                .append("UNIQUE ( id ) ON CONFLICT REPLACE")
                .append(" ) ");
        db.execSQL(sql.toString());
    }

    /**
     * Unlike BookTags, the UNIQUE on id here carries no ON CONFLICT clause, so an insert that
     * reuses an existing id fails instead of replacing the row.
     */
    void createBookMarksTable(SQLiteDatabase db) {
        final StringBuffer sql = new StringBuffer(50);
        sql.append(" CREATE TABLE ").append("BookMarks")
                .append(" ( ")
                .append("id").append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
                .append("account_name").append(" TEXT NOT NULL,")
                .append("book_id").append(" TEXT NOT NULL,")
                .append("bookmark_text").append(" TEXT NOT NULL,")
                .append("chapterid").append(" TEXT NOT NULL,")
                .append("chapterindex").append(" INTEGER NOT NULL,")
                .append("paragraph").append(" INTEGER NOT NULL,")
                .append("word").append(" INTEGER NOT NULL,")
                .append("percentage").append(" FLOAT NOT NULL,")
                .append("creation_time").append(" INTEGER NOT NULL,")
                .append("modification_time").append(" INTEGER,")
                .append("service_id").append(" TEXT,")
                .append("update_time").append(" INTEGER,")
                .append("action").append(" TEXT,")
                .append(" UNIQUE (").append("id").append(" )")
                .append(" ) ");
        db.execSQL(sql.toString());
    }

    /**
     * A highlight is stored as a begin and an end position, each a chapter id, chapter index,
     * paragraph and word, plus a color and optional note text.
     */
    void createBookTagsTable(SQLiteDatabase db) {
        final StringBuffer sql = new StringBuffer(50);
        sql.append(" CREATE TABLE ").append("BookTags")
                .append(" ( ")
                .append("id").append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
                .append("account_name").append(" TEXT NOT NULL,")
                .append("book_id").append(" TEXT NOT NULL,")
                .append("select_text").append(" TEXT NOT NULL,")
                .append("begin_chapterid").append(" TEXT NOT NULL,")
                .append("begin_chapterindex").append(" INTEGER NOT NULL,")
                .append("begin_paragraph").append(" INTEGER NOT NULL,")
                .append("begin_word").append(" INTEGER NOT NULL,")
                .append("end_chapterid").append(" TEXT NOT NULL,")
                .append("end_chapterindex").append(" INTEGER NOT NULL,")
                .append("end_paragraph").append(" INTEGER NOT NULL,")
                .append("end_word").append(" INTEGER NOT NULL,")
                .append("tag_color").append(" INTEGER NOT NULL,")
                .append("mark_text").append(" TEXT,")
                .append("percentage").append(" FLOAT NOT NULL,")
                .append("create_time").append(" INTEGER NOT NULL,")
                .append("modification_time").append(" INTEGER NOT NULL,")
                .append("service_id").append(" TEXT,")
                .append("update_time").append(" INTEGER,")
                .append("action").append(" TEXT,")
                .append("service_color").append(" INTEGER,")
                .append(" UNIQUE (").append("id").append(" )")
                .append(" ON CONFLICT REPLACE")
                .append(" ) ");
        db.execSQL(sql.toString());
    }

    /**
     * Created both on a fresh install and by the version-5 upgrade step, so the two paths produce
     * the same table.
     */
    void createBookBlocksTable(SQLiteDatabase db) {
        final StringBuffer sql = new StringBuffer(50);
        sql.append(" CREATE TABLE ").append("BookBlocks")
                .append(" ( ")
                .append("id").append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
                .append("account_name").append(" TEXT NOT NULL,")
                .append("book_id").append(" TEXT NOT NULL,")
                .append("blocks").append(" TEXT NOT NULL,")
                .append(" UNIQUE (").append("id").append(" )")
                .append(" ON CONFLICT REPLACE")
                .append(" ) ");
        db.execSQL(sql.toString());
    }

    /**
     * Rows are keyed only by id. Several rows may exist for one account_name, and update_time must
     * be supplied on every insert.
     */
    void createBookBaoYueTable(SQLiteDatabase db) {
        final StringBuffer sql = new StringBuffer(50);
        sql.append(" CREATE TABLE ").append("BookBaoYue")
                .append(" ( ").append("id").append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
                .append("account_name").append(" TEXT NOT NULL,")
                .append("nonce").append(" TEXT,")
                .append("info").append(" TEXT,")
                .append("prompt").append(" TEXT,")
                .append("update_time").append(" INTEGER NOT NULL,")
                .append("valid").append(" INTEGERL,")
                .append("book_id").append(" TEXT,")
                .append(" UNIQUE (").append("id").append(" )")
                .append(" ON CONFLICT REPLACE")
                .append(" ) ");
        db.execSQL(sql.toString());
    }

    // 语音资源表
    void createMusicInfosTable(SQLiteDatabase db) {
        // Unlike most tables here, rows are unique on chapter_id and account_name rather than on
        // id, so storing the same chapter again for an account replaces the earlier row. Every
        // value column is TEXT, including numeric-looking ones such as price and duration.
        final StringBuffer sql = new StringBuffer(50);
        sql.append(" CREATE TABLE ").append("musicinfos")
                .append(" ( ")
                .append("id").append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
                .append("account_name").append(" TEXT NOT NULL,")
                .append("book_id").append(" TEXT NOT NULL,")
                .append("title").append(" TEXT,")
                .append("isbuy").append(" TEXT,")
                .append("chapter_id").append(" TEXT NOT NULL,")
                .append("price").append(" TEXT,")
                .append("md5").append(" TEXT,")
                .append("duration").append(" TEXT,")
                .append("size").append(" TEXT,")
                .append("url").append(" TEXT,")
                .append("download_url").append(" TEXT,")
                .append("isDownload").append(" TEXT,")
                .append("sownloadPercent").append(" TEXT,")
                .append("online_url").append(" TEXT,")
                .append("UNIQUE ( chapter_id, account_name ) ON CONFLICT REPLACE")
                .append(" ) ");
        db.execSQL(sql.toString());
    }

    // 语音书籍表
    void createAudioSourceTable(SQLiteDatabase db) {
        // Has no id column. Rows are addressed by sourceUuid, and an insert with an existing
        // sourceUuid replaces the whole row, including any column not supplied. All columns are
        // TEXT.
        final StringBuffer sql = new StringBuffer(50);
        sql.append(" CREATE TABLE ").append("audiosource")
                .append(" ( ")
                .append("sourceUuid").append(" TEXT NOT NULL,")
                .append("title").append(" TEXT,")
                .append("cover").append(" TEXT,")
                .append("author").append(" TEXT,")
                .append("anchor").append(" TEXT,")
                .append("bookType").append(" TEXT,")
                .append("description").append(" TEXT,")
                .append("articleCount").append(" TEXT,")
                .append("price").append(" TEXT,")
                .append("vipPrice").append(" TEXT,")
                .append("isAutoPurchase").append(" TEXT,")
                .append("isPaid").append(" TEXT,")
                .append("subscribed").append(" TEXT,")
                .append("payType").append(" TEXT,")
                .append("updateTime").append(" TEXT,")
                .append("recentBuyTime").append(" TEXT,")
                .append("createBy").append(" TEXT,")
                .append("commentCount").append(" TEXT,")
                .append("bookStatus").append(" TEXT,")
                .append("relateId").append(" TEXT,")
                .append("relateType").append(" TEXT,")
                .append("mPromotionDes").append(" TEXT,")
                .append("mPromotionExpiring").append(" TEXT,")
                .append("mDiscountPrice").append(" TEXT,")
                .append("mDiscountVipPrice").append(" TEXT,")
                .append("mPromotionType").append(" TEXT,")
                .append("mFreeReadInfo").append(" TEXT,")
                .append("mFreeReadNonce").append(" TEXT,")
                .append("mFreeReadUpdated").append(" TEXT,")
                .append("mFreeReadExpires").append(" TEXT,")
                .append("mFreeReadRemain").append(" TEXT,")
                .append("mFreeReadBookid").append(" TEXT,")
                .append("mFreeReadUserId").append(" TEXT,")
                .append("UNIQUE ( sourceUuid ) ON CONFLICT REPLACE")
                .append(" ) ");
        db.execSQL(sql.toString());
    }

    /**
     * No UNIQUE constraint, so several rows may exist for the same book_id and chapterid, and
     * callers must decide which one to read.
     */
    void createBookPageCountTable(SQLiteDatabase db) {
        final StringBuffer sql = new StringBuffer(50);
        sql.append(" CREATE TABLE ").append("BookPageCount")
                .append(" ( ").append("id").append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
                .append("book_id").append(" TEXT NOT NULL,")
                .append("chapterid").append(" TEXT NOT NULL,")
                .append("page_count").append(" INTEGERL,")
                .append("page_config").append(" TEXT")
                .append(" ) ");
        db.execSQL(sql.toString());
    }

    /**
     * book_comment has no uniqueness beyond _id, so each inserted comment adds a row.
     */
    private void createBookCommentTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE book_comment ( _id INTEGER PRIMARY KEY AUTOINCREMENT, account_name TEXT NOT NULL, comment TEXT NOT NULL ) ");
    }

    /**
     * Keyed by account_name and book_id with REPLACE, the same pair as Book. title and mime must
     * be given on every insert.
     */
    private void createBookInfoTable(SQLiteDatabase db) {
        db.execSQL(" CREATE TABLE book_info ( "
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "account_name TEXT NOT NULL,"
                + "book_id TEXT NOT NULL,"
                + "title TEXT NOT NULL,"
                + "cover TEXT,"
                + "author TEXT,"
                + "mime TEXT NOT NULL,"
                + "sub_mime TEXT,"
                + "local_path TEXT,"
                + "update_time INTEGER,"
                + "publish_type INTEGER,"
                + "payment_type INTEGER,"
                + "is_paid INTEGER,"
                + "integrity INTEGER,"
                + "source_provider INTEGER,"
                + "auto_buy INTEGER,"
                + "is_followed INTEGER,"
                + "tts_disabled INTEGER,"
                + "is_magazine INTEGER,"
                + "overdue_state INTEGER,"
                + "comment_count INTEGER,"
                + "baoyue_id TEXT,"
                + "baoyue_free_id TEXT,"
                + "free_read_id TEXT,"
                + "css_name TEXT,"
                + "other TEXT,"
                + "UNIQUE (account_name, book_id ) ON CONFLICT REPLACE"
                + " ) ");
    }
    
    /**
     * Synchronized on the helper, so this write cannot overlap another wrapper call on the same
     * instance. The first call may create or upgrade the database inside getWritableDatabase.
     * db.insert returns the new rowid, or -1 when the insert fails.
     */
    public synchronized long insertRecord(String table, ContentValues values) {
        SQLiteDatabase db = getWritableDatabase();
        return db.insert(table, null, values);
    }
    
    /**
     * Returns the number of rows changed. whereArgs replace the ? placeholders in whereClause in
     * order, and a null whereClause updates every row of the table.
     */
    public synchronized long updateRecords(String table, ContentValues values, String whereClause, String[] whereArgs) {
        SQLiteDatabase db = getWritableDatabase();
        return db.update(table, values, whereClause, whereArgs);
    }
    
    /**
     * Returns the number of rows deleted. A null whereClause deletes every row of the table.
     */
    public synchronized long deleteRecords(String table, String whereClause, String[] whereArgs) {
        SQLiteDatabase db = getWritableDatabase();
        return db.delete(table, whereClause, whereArgs);
    }
    
    /**
     * No GROUP BY or HAVING is passed. The lock covers only building the Cursor. Reading from it
     * happens after the lock is released, and the caller must close it.
     */
    public synchronized Cursor queryRecords(String table, String[] projection, String selection, String[] selectionArgs, String orderBy) {
        SQLiteDatabase db = getReadableDatabase();
        return db.query(table, projection, selection, selectionArgs, null, null, orderBy);
    }

    /**
     * Rows are unique on uuid and account, so saving the same book for the same account again
     * replaces its row. orders and openBookType fall back to -1 when an insert leaves them out.
     */
    void createShelfBookTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE shelf_book ( "
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "account TEXT NOT NULL default NONE,"
                + "uuid TEXT NOT NULL, "
                + "title TEXT,"
                + "cover TEXT,"
                + "author TEXT,"
                + "anchor TEXT,"
                + "orders INTEGER NOT NULL default -1,"
                + "groupName TEXT,"
                + "groupId TEXT,"
                + "sourceType Text,"
                + "publicType INTEGER,"
                + "baoyueCount INTEGER,"
                + "baoyueExpires INTEGER,"
                + "updateTitle TEXT,"
                + "totalCount INTEGER,"
                + "updateCount INTEGER,"
                + "totalPercent INTEGER,"
                + "readCount INTEGER,"
                + "bookUpdateTime INTEGER,"
                + "bookUpdateTimeLocal INTEGER,"
                + "recordTime INTEGER,"
                + "progressTime INTEGER,"
                + "coner INTEGER,"
                + "zoneType INTEGER,"
                + "recommend INTEGER,"
                + "freereadFromNewWelfare INTEGER,"
                + "isVoiceReading INTEGER,"
                + "isReading INTEGER,"
                + "integrity INTEGER,"
                + "booktype INTEGER,"
                + "openBookType INTEGER INTEGER NOT NULL default -1,"
                + "other TEXT, "
                + "UNIQUE (uuid,"
                + "account) ON CONFLICT REPLACE"
                + " ) ");
    }
}
