/*
 * Opens and versions the offline article database. A fresh install builds the complete off_article
 * table in one statement. An older install is brought to version 4 by adding the columns each
 * later version introduced. The provider gets the shared instance through getInstance.
 */
package com.netease.pris.provider.offline;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

public class OfflineSQLiteOpenHelper extends SQLiteOpenHelper {

    // tip: offline pris
    private static final String DATABASE_NAME = "offline_pris.db";
    /**
     * onUpgrade has steps only for old versions 1 to 3; any other old version reaches the default
     * branch and changes nothing.
     */
    private static final int DATABASE_VERSION = 4;


    /**
     * One helper is shared by all callers in the process; the first getInstance call creates it
     * with the context passed then.
     */
    private static OfflineSQLiteOpenHelper instance = null;

    public static OfflineSQLiteOpenHelper getInstance(Context context) {
        if (instance == null)
            instance = new OfflineSQLiteOpenHelper(context);
        return instance;
    }
    protected OfflineSQLiteOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Cases fall through. From version 1 the V1, V2 and V3 columns are all added, from 2 only
        // V2 and V3, and from 3 only V3. Each path ends at the version-4 column set that
        // createTables builds directly.
        switch (oldVersion) {
            case 1:
                addV1Columns(db, oldVersion);
            case 2:
                addV2Columns(db, oldVersion);
            case 3:
                addV3Columns(db, oldVersion);
                break;
            default:
                break;
        }
       
    }
    
    private void addV3Columns(SQLiteDatabase db,int oldVersion){
        addColumn(db, OfflineSQLiteTables.TableOfflineArticle.TABLE_NAME, OfflineSQLiteTables.TableOfflineArticle.SUB_ID, " TEXT");
        addColumn(db, OfflineSQLiteTables.TableOfflineArticle.TABLE_NAME, OfflineSQLiteTables.TableOfflineArticle.SUB_TITLE, " TEXT");
    }
    
    private void addV2Columns(SQLiteDatabase db,int oldVersion){
        addColumn(db, OfflineSQLiteTables.TableOfflineArticle.TABLE_NAME, OfflineSQLiteTables.TableOfflineArticle.B_COUNT, " INTEGER default 0");
        addColumn(db, OfflineSQLiteTables.TableOfflineArticle.TABLE_NAME, OfflineSQLiteTables.TableOfflineArticle.SPECIAL_IMG, " TEXT");
    }

    private void addV1Columns(SQLiteDatabase db,int oldVersion){
        addColumn(db, OfflineSQLiteTables.TableOfflineArticle.TABLE_NAME, OfflineSQLiteTables.TableOfflineArticle.A_ACCESS_COUNT, " INTEGER default 0");
        addColumn(db, OfflineSQLiteTables.TableOfflineArticle.TABLE_NAME, OfflineSQLiteTables.TableOfflineArticle.I_COUNT, " INTEGER default 0");
        addColumn(db, OfflineSQLiteTables.TableOfflineArticle.TABLE_NAME, OfflineSQLiteTables.TableOfflineArticle.A_TYPE, " INTEGER default 0");
        addColumn(db, OfflineSQLiteTables.TableOfflineArticle.TABLE_NAME, OfflineSQLiteTables.TableOfflineArticle.A_SLOGAN, " TEXT");
    }

    /**
     * Produces e.g. ALTER TABLE off_article ADD COLUMN slogan  TEXT; the type argument carries its
     * own leading space and any default clause.
     */
    private static void addColumn(SQLiteDatabase db, String table, String column, String type) {
        StringBuffer sb = new StringBuffer();
        sb.append("ALTER TABLE").append(' ');
        sb.append(table).append(' ');
        sb.append("ADD COLUMN").append(' ');
        sb.append(column).append(' ');
        sb.append(type);
        db.execSQL(sb.toString());
    }

    void createTables(SQLiteDatabase db) {
        // An SQLiteException from either statement is caught and dropped. If the table statement
        // fails, the index is not created either, and no error reaches the caller.
        try{
            // UNIQUE (uid, sub_id_hash, a_hash) ON CONFLICT REPLACE makes an insert with an
            // existing key delete the old row and store the new one under a new _id.
            db.execSQL("CREATE TABLE off_article ( _id INTEGER PRIMARY KEY AUTOINCREMENT, uid TEXT NOT NULL, sub_id_hash INTEGER default 0,a_hash INTEGER default 0,title TEXT,author TEXT, content TEXT,duration INTEGER default 0,e_style TEXT,img TEXT,img_thumb TEXT,img_size INTEGER default 0,time INTEGER,link TEXT,read BOOL default false,templete TEXT,user TEXT,user_img TEXT,r_user TEXT,r_user_img TEXT,create_t INTEGER default 0,access_t INTEGER default 0,type INTEGER default 0,detail TEXT,other TEXT,access_c  INTEGER default 0,imgs_c  INTEGER default 0,a_type INTEGER default 0,slogan  TEXT,bump_c INTEGER default 0,special_img TEXT,sub_title TEXT,sub_id TEXT, UNIQUE (uid,sub_id_hash,a_hash) ON CONFLICT REPLACE ) ");
            
            
            db.execSQL("CREATE INDEX off_article_index ON off_article (uid,sub_id_hash,a_hash)");
        }catch(SQLiteException e){
            
        }

    }

}
