package com.netease.pris.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's main database (pris.db): the tables that ContentProviderEx serves and that the
 * database managers open directly. Columns carry no declared type, as SQLite allows; each table
 * has the columns its readers and writers name.
 */
public class SQLiteOpenHelperEx extends SQLiteOpenHelper {

    private static final int VERSION = 1;

    private static final String[] TABLES = { "account", "weibo_account", "cachetabable", "config", "search", "article_status", "conver", "fonts", "msgcenter", "social_local_msg", "alarms", "headline", "read_history_article", "read_history_subscribe_item", "tmp_read_book_duration_items", "account_sub_info", "subscribe", "favorite", "offline", "tmp_my_subscribe", "off_my_subscribe", "tmp_my_book", "tmp_shelf_book", "ads", "mailPush", "temp_search", "temp_article", "temp_comment", "temp_subcribe" };

    private static final String[] CREATE = {
        "CREATE TABLE account (_id INTEGER PRIMARY KEY AUTOINCREMENT, name, nickname, password, last_login, auot_login, main, other, first_login, a_type, a_info, a_third_info)",
        "CREATE TABLE weibo_account (_id INTEGER PRIMARY KEY AUTOINCREMENT, account, name, userid, type_weibo INTEGER, token_weibo, secret_weibo, p_type, portrait_url, main_url, sync_time, last_login, valid, other)",
        "CREATE TABLE cachetabable (_id INTEGER PRIMARY KEY AUTOINCREMENT, account, url, filepath, etag, lastmodify, expires, expiresstring, encoding, contentlength, timestamp, data1)",
        "CREATE TABLE config (_id INTEGER PRIMARY KEY AUTOINCREMENT, group_name, name, value, type, UNIQUE (name, type) ON CONFLICT REPLACE)",
        "CREATE TABLE search (_id INTEGER PRIMARY KEY AUTOINCREMENT, account, search_id, search_type, content, other, timestamp)",
        "CREATE TABLE article_status (_id INTEGER PRIMARY KEY AUTOINCREMENT, account, uid, status, timestamp)",
        "CREATE TABLE conver (_id INTEGER PRIMARY KEY AUTOINCREMENT, uid, type, image, thumb_path, path, flag, time, updated, other)",
        "CREATE TABLE fonts (_id INTEGER PRIMARY KEY AUTOINCREMENT, name, desc, path, url, md, len, state, type, font_family, featured)",
        "CREATE TABLE msgcenter (_id INTEGER PRIMARY KEY AUTOINCREMENT, account, msgid, aid, pushid, c_action, bonuscode, bonustype, hidden INTEGER, popup INTEGER, push, message, read INTEGER, reserve, notify_time, updated)",
        "CREATE TABLE social_local_msg (_id INTEGER PRIMARY KEY AUTOINCREMENT, account, touser, content, json, c_time)",
        "CREATE TABLE alarms (_id INTEGER PRIMARY KEY AUTOINCREMENT, account, c_id, c_type INTEGER, c_a_time, c_data, c_flag)",
        "CREATE TABLE headline (_id INTEGER PRIMARY KEY AUTOINCREMENT, uid, read, access_c)",
        "CREATE TABLE read_history_article (_id INTEGER PRIMARY KEY AUTOINCREMENT, uid, title, read_time)",
        "CREATE TABLE read_history_subscribe_item (_id INTEGER PRIMARY KEY AUTOINCREMENT, uid, title, b_author, b_type, read_time)",
        "CREATE TABLE tmp_read_book_duration_items (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_name, book_id, duration)",
        "CREATE TABLE account_sub_info (_id INTEGER PRIMARY KEY AUTOINCREMENT, account, category, r_time, u_time, last_read_ids, UNIQUE (account, category) ON CONFLICT REPLACE)",
        "CREATE TABLE subscribe (_id INTEGER PRIMARY KEY AUTOINCREMENT, account, uid, title, content, custom, b_sec_state, b_type, bc_detail, bc_url, bl_path, book_state, img_thumb, mime, submime, off_level, offline, pinyin, progress_time, seq, status, subscribed, update_title, refresh, updated, other)",
        "CREATE TABLE favorite (_id INTEGER PRIMARY KEY AUTOINCREMENT, account, uid, title, content, custom, b_sec_state, b_type, bc_detail, bc_url, bl_path, book_state, img_thumb, mime, submime, off_level, offline, pinyin, progress_time, seq, status, subscribed, update_title, refresh, updated, other)",
        "CREATE TABLE offline (_id INTEGER PRIMARY KEY AUTOINCREMENT, account, uid, title, content, custom, b_sec_state, b_type, bc_detail, bc_url, bl_path, book_state, img_thumb, mime, submime, off_level, offline, pinyin, progress_time, seq, status, subscribed, update_title, refresh, updated, other)",
        "CREATE TABLE tmp_my_subscribe (_id INTEGER PRIMARY KEY AUTOINCREMENT, account, uid, title, content, custom, b_sec_state, b_type, bc_detail, bc_url, bl_path, book_state, img_thumb, mime, submime, off_level, offline, pinyin, progress_time, seq, status, subscribed, update_title, refresh, updated, other, img, img_state, e_style, e_style_main, custom_id, link, gp, rank, sub_count, summary, update_freq, gp_name, lastaid, old_img, need_update, page_url, new_a_count, slogan, bg_color, img_logo, sub_title, sub_type, config, last_o_aid, last_o_atime, category, last_otime, off_a_count, off_info, off_state, UNIQUE (account, uid) ON CONFLICT REPLACE)",
        "CREATE TABLE off_my_subscribe (_id INTEGER PRIMARY KEY AUTOINCREMENT, account, uid, off_level, offline, refresh, UNIQUE (account, uid) ON CONFLICT REPLACE)",
        "CREATE TABLE tmp_my_book (_id INTEGER PRIMARY KEY AUTOINCREMENT, account, account_name, uid, book_id, title, author, b_author, b_type, b_sec_state, book_state, status, mime, submime, sub_mime, bc_detail, bc_url, bl_path, cover, img_thumb, custom, theme, pinyin, seq, off_level, offline, subscribed, integrity, access_times, auto_buy, baoyue_id, baoyue_free_id, free_read_id, comment_count, css_name, e_style_main, is_followed, is_magazine, is_paid, local_path, overdue_state, payment_type, progress_time, publish_type, source_provider, tts_disabled, update_time, update_title, updated, content, img, img_state, e_style, link, gp, rank, sub_count, summary, gp_name, refresh, translator, page_url, buyhref, paydesc, sub_type, booklive_style, click_count, last_otime, config, UNIQUE (account, uid) ON CONFLICT REPLACE)",
        "CREATE TABLE tmp_shelf_book (_id INTEGER PRIMARY KEY AUTOINCREMENT, account, uid, title, author, b_author, b_type, b_large_type, b_small_type, b_sec_state, book_state, status, mime, submime, bc_detail, bc_url, bl_path, cover, img, img_thumb, custom, pinyin, seq, gp, gp_name, groupId, order_id, orders, zone_type, off_level, offline, subscribed, integrity, coner, other, by_book_count, by_info, by_nonce, baoyueExpires, is_recommend_book, isReading, freeRead_from_new_welfare, local_update_time, progress_time, record_time, read_count, total_count, update_count, update_time, update_title, source_type, content, by_book_action, by_view_url, by_del_url, by_update, total_percent, anchor, relateType, relateId, ttsDisabled, overdue, UNIQUE (account, uid) ON CONFLICT REPLACE)",
        "CREATE TABLE ads (_id INTEGER PRIMARY KEY AUTOINCREMENT, uid, category, content, u_time, expires, state)",
        "CREATE TABLE mailPush (_id INTEGER PRIMARY KEY AUTOINCREMENT, account, content)",
        "CREATE TABLE temp_search (_id INTEGER PRIMARY KEY AUTOINCREMENT, content)",
        "CREATE TABLE temp_article (_id INTEGER PRIMARY KEY AUTOINCREMENT, content)",
        "CREATE TABLE temp_comment (_id INTEGER PRIMARY KEY AUTOINCREMENT, content)",
        "CREATE TABLE temp_subcribe (_id INTEGER PRIMARY KEY AUTOINCREMENT, content)"
    };

    private static SQLiteOpenHelperEx instance;

    public static synchronized SQLiteOpenHelperEx getInstance(Context context) {
        if (instance == null) {
            instance = new SQLiteOpenHelperEx(context.getApplicationContext());
        }
        return instance;
    }

    private SQLiteOpenHelperEx(Context context) {
        super(context, "pris.db", null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String sql : CREATE) {
            db.execSQL(sql);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (String table : TABLES) {
            db.execSQL("DROP TABLE IF EXISTS " + table);
        }
        onCreate(db);
    }
}
