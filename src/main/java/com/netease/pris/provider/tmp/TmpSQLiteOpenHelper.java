/*
 * Owns the temporary cache database and treats its contents as disposable. A fresh install runs
 * createTables. A version upgrade drops all six tables and builds them again empty. The provider
 * gets the one shared instance through getInstance.
 */
package com.netease.pris.provider.tmp;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

public class TmpSQLiteOpenHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "tmp_pris.db";
    /**
     * Raising this value makes every existing install run onUpgrade, which discards all cached
     * rows in every table.
     */
    private static final int DATABASE_VERSION = 25;


    /**
     * Shared across the process; the first getInstance call fixes the context used to open the
     * file.
     */
    private static TmpSQLiteOpenHelper instance = null;

    public static TmpSQLiteOpenHelper getInstance(Context context) {
        if (instance == null)
            instance = new TmpSQLiteOpenHelper(context);
        return instance;

    }
    protected TmpSQLiteOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // No per-version migration: the old and new version numbers are ignored and the schema is
        // rebuilt from scratch.
        recreateTables(db);
       
    }
    /**
     * Drops before creating because the CREATE TABLE statements lack IF NOT EXISTS and would fail
     * on tables that still exist.
     */
    private void recreateTables(SQLiteDatabase db) {
        dropTables(db);
        onCreate(db);
    }
    void createTables(SQLiteDatabase db) {
        // All statements share one try, so an SQLiteException stops the remaining tables and
        // indexes from being created; the error is only printed.
        try{
            // ON CONFLICT IGNORE keeps the first row stored for a (uid, sub_id_hash) pair and
            // drops later inserts with the same pair.
            db.execSQL("CREATE TABLE tmp_article ( _id INTEGER PRIMARY KEY AUTOINCREMENT, uid TEXT NOT NULL, title TEXT,author TEXT, content TEXT,duration INTEGER default 0,e_style TEXT,favorited BOOL default false,img_thumb TEXT,img TEXT,img_size INTEGER default 0,time INTEGER default 0,link TEXT,read BOOL default false,templete TEXT,sub_title TEXT,sub_id TEXT,sub_id_hash INTEGER default 0,user TEXT,user_img TEXT,r_user TEXT,r_user_img TEXT,type  INTEGER default 0,detail TEXT,other TEXT,access_c  INTEGER default 0,imgs_c  INTEGER default 0,a_type INTEGER default 0,slogan  TEXT,bump_c  INTEGER default 0,special_img TEXT,add_time INTEGER default 0, UNIQUE (uid,sub_id_hash) ON CONFLICT IGNORE ) ");
            // ON CONFLICT REPLACE: a new row with an existing (uid, url) pair deletes the old row
            // and is stored under a new _id.
            db.execSQL("CREATE TABLE tmp_subscribe_item ( _id INTEGER PRIMARY KEY AUTOINCREMENT, uid TEXT NOT NULL, title TEXT,content TEXT, img TEXT,img_thumb TEXT,img_state INTEGER,e_style TEXT,e_style_main INTEGER,custom TEXT,custom_id TEXT,link TEXT,subscribed BOOL default false,status INTEGER,custom_href TEXT,rank REAL default 0,sub_count INTEGER,summary TEXT,update_freq TEXT,url INTEGER default 0,subscribe BOOL default false,preview TEXT,c_rank_max REAL default 0,b_state INTEGER,b_author TEXT,b_category TEXT,b_info TEXT,b_type INTEGER,mime TEXT,submime TEXT,b_size INTEGER,b_newpoint INTEGER,b_download_times INTEGER,b_sharer TEXT,b_sharer_uid TEXT,c_c_ar TEXT,custom_desc TEXT,sub_type INTEGER default 0,b_price INTEGER default 0,b_new_price INTEGER default 0,b_w_price INTEGER default 0,b_w_new_price INTEGER default 0,b_recom_content TEXT,b_booklive_style INTEGER default 0,b_category_count INTEGER default 0,c_tips TEXT,c_baoyueid TEXT,c_free_read_id TEXT,c_da_click TEXT,is_discount TEXT,is_discount_time_limit TEXT,b_small_type INTEGER, UNIQUE (uid,url) ON CONFLICT REPLACE ) ");
            
            db.execSQL("CREATE INDEX IF NOT EXISTS tmp_center_sub_index ON tmp_subscribe_item (url)");


            db.execSQL("CREATE TABLE tmp_social_item ( _id INTEGER PRIMARY KEY AUTOINCREMENT, uid TEXT NOT NULL, userid TEXT NOT NULL, type INTEGER, content TEXT, di1 INTEGER, di2 INTEGER, ds1 TEXT, ds2 TEXT,  UNIQUE (uid,userid,type) ON CONFLICT REPLACE ) ");
            
            db.execSQL("CREATE INDEX IF NOT EXISTS tmp_social_index ON tmp_social_item (userid,uid,type)");

            db.execSQL("CREATE TABLE tmp_ad_items ( _id INTEGER PRIMARY KEY AUTOINCREMENT, uid TEXT NOT NULL, p_category INTEGER, category TEXT, content TEXT, u_time INTEGER, expires INTEGER, state INTEGER, di1 INTEGER, di2 INTEGER, ds1 TEXT, ds2 TEXT,  UNIQUE (uid,p_category) ON CONFLICT REPLACE ) ");
            
            db.execSQL("CREATE INDEX IF NOT EXISTS tmp_ad_index ON tmp_ad_items (uid,p_category)");

            // The (gid, uuid) pair is unique, so each uuid is kept at most once per gid and is
            // replaced on re-insert.
            db.execSQL("CREATE TABLE tmp_information_flow_uuid_items ( _id INTEGER PRIMARY KEY AUTOINCREMENT, gid TEXT NOT NULL, uuid TEXT, add_time INTEGER default 0,  UNIQUE (gid,uuid) ON CONFLICT REPLACE ) ");
            
            db.execSQL("CREATE INDEX IF NOT EXISTS tmp_information_flow_uuid_index ON tmp_information_flow_uuid_items (gid,uuid)");

            // UNIQUE (gid) with REPLACE keeps one refresh_time row per gid; writing a new one
            // removes the previous row.
            db.execSQL("CREATE TABLE tmp_information_flow_refresh_time_items ( _id INTEGER PRIMARY KEY AUTOINCREMENT, gid TEXT NOT NULL, refresh_time INTEGER default 0, add_time INTEGER default 0,  UNIQUE (gid) ON CONFLICT REPLACE ) ");
            
            db.execSQL("CREATE INDEX IF NOT EXISTS tmp_information_flow_refresh_time_index ON tmp_information_flow_refresh_time_items (gid)");

        }catch(SQLiteException e){
            e.printStackTrace();
        }



    }
   
    private void dropTables(SQLiteDatabase db){
        try{
            // IF EXISTS lets this run when a table is already missing, e.g. after a createTables
            // that stopped early.
            db.execSQL(" drop table if exists  tmp_article");
            db.execSQL(" drop table if exists  tmp_subscribe_item");
            db.execSQL(" drop table if exists  tmp_social_item");
            db.execSQL(" drop table if exists  tmp_ad_items");
            db.execSQL(" drop table if exists  tmp_information_flow_uuid_items");
            db.execSQL(" drop table if exists  tmp_information_flow_refresh_time_items");
        }catch(SQLiteException e){
            e.printStackTrace();
        }
    }    

}
