/*
 * Reads and writes an account's followed subscriptions and shelf books in three content-provider
 * tables: tmp_my_subscribe, tmp_my_book and tmp_shelf_book. All methods are static and share no
 * state. Most reads and writes filter by account and uid. A null account falls back either to
 * PRISProtocolAPI.defaultUserName or to PRISService's current account id, and which one depends on
 * the method. Saving splits items by isBookOrMagazine into the subscribe table and the book table,
 * and bulk writes run on the SQLite database in one transaction followed by a notifyChange on the
 * table URI. Id lists are inlined into IN (...) clauses as quoted literals escaped by escapeSql,
 * and book deletions cascade into ManagerBook through deleteBookRecords.
 */
package com.netease.pris.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.text.TextUtils;

import com.netease.activity.util.ContextUtil;
import com.netease.pris.atom.ATOMEntry;
import com.netease.pris.atom.CustomizationType;
import com.netease.pris.atom.PRISATOMError;
import com.netease.pris.atom.PRISATOMSubscribe;
import com.netease.pris.atom.data.Book;
import com.netease.pris.atom.data.DataCategory;
import com.netease.pris.atom.data.IGroupable;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.book.manager.BookUtil;
import com.netease.pris.protocol.PRISDocument;
import com.netease.pris.protocol.PRISProtocolAPI;
import com.netease.pris.provider.SQLiteOpenHelperEx;
import com.netease.pris.provider.TableClassColumns;
import com.netease.service.pris.PRISService;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 此类负责管理关注和书柜数据的增删改查.
 * 
 */
public class ManagerTmpSubscribe {

    /**
     * 将entries按照顺序转换成相应的{@link List}.
     * 
     * @param entries
     *            {@link List}
     * 
     * @return {@link List}, 对应相应的关注.
     */
    public static List<Subscribe> fromEntries(final List<ATOMEntry> entries) {

        // A null entries list gives null, not an empty list. An empty list gives an empty
        // LinkedList. Otherwise there is one Subscribe per entry, in the same order.
        List<Subscribe> subscribes = null;

        if (entries != null) {
            subscribes = new LinkedList<Subscribe>();
            for (ATOMEntry entry : entries) {
                subscribes.add(new Subscribe(entry));
            }
        }

        return subscribes;
    }

    /**
     * Returns the stored row matching the item, or the item itself when nothing matches or context
     * is null, so the result is null only if subscribe was. Local books go through loadBookDetail,
     * which uses the current PRISService account rather than the account argument. Other books and
     * magazines are read from tmp_my_book, and everything else from tmp_my_subscribe.
     */
    public static Subscribe resolveSubscribe(final Context context, String account, Subscribe subscribe) {

        Subscribe resolved = null;
        if (null != context && null != subscribe) {
            Cursor c = null;
            account = null == account ? PRISProtocolAPI.defaultUserName : account;
            if (subscribe.isLocalBook()) {
                resolved = ManagerTmpSubscribe.loadBookDetail(subscribe.getId());
            } else {
                if (subscribe.isBookOrMagazine()) {
                    c = context.getContentResolver().query(TableClassColumns.TableTmpMyBook.tmpMyBookUri,
                            Subscribe.MyBookProjection,
                            "account=? AND uid=?",
                            new String[] { account, subscribe.getId() }, null);
                    if (null != c) {
                        if (c.moveToFirst()) {
                            // The true flag goes with the MyBookProjection cursor here, and the
                            // false flag below goes with MySubscribeProjection, so the flag has to
                            // match the projection the query used. Only the first matching row is
                            // read.
                            resolved = new Subscribe(c, true);
                        }
                        c.close();
                    }
                } else {
                    c = context.getContentResolver().query(
                            TableClassColumns.TableTmpMySubscribe.tmpMySubscribeUri,
                            Subscribe.MySubscribeProjection,
                            "account=? AND uid=?",
                            new String[] { account, subscribe.getId() }, null);
                    if (null != c) {
                        if (c.moveToFirst()) {
                            resolved = new Subscribe(c, false);
                        }
                        c.close();
                    }
                }

            }
        }

        // resolved stays null when no row matched, so the caller's own object comes back unchanged
        // instead of null.
        return null == resolved ? subscribe : resolved;
    }

    /**
     * 通过{@link Subscribe}的id加载我的关注表中的{@link Subscribe}数据.
     * 
     * @param context
     *            上下文
     * @param account
     *            账户
     * @param subscribe
     *            用于匹配的{@link Subscribe}数据
     * @return 若数据库中有匹配的{@link Subscribe}，则返回此数据，否则返回null。
     */
    public static Subscribe loadSubscribe(final Context context, String account, final Subscribe subscribe) {

        // Unlike resolveSubscribe, this searches only tmp_my_subscribe whatever kind of item it is
        // given, and returns null instead of the argument when no row matches. A null account
        // means the default user name.
        Subscribe real = null;
        if (null != context && null != subscribe) {
            Cursor c = null;
            account = null == account ? PRISProtocolAPI.defaultUserName : account;
            c = context.getContentResolver().query(
                    TableClassColumns.TableTmpMySubscribe.tmpMySubscribeUri,
                    Subscribe.MySubscribeProjection,
                    "account=? AND uid=?",
                    new String[] { account, subscribe.getId() }, null);

            if (null != c) {
                if (c.moveToFirst()) {
                    real = new Subscribe(c, false);
                }
                c.close();
            }
        }

        return real;
    }

    /**
     * 根据uid加载书柜中的书.
     * 
     * @param context
     *            上下文
     * @param account
     *            账户
     * @param uid
     *            书的id
     * @return Subscribe实体类
     */
    public static Subscribe loadBookByUid(final Context context, String account, final String uid) {
        // Returns null for a null context or uid, a null cursor, or no matching row. A null
        // account binds the default user name.
        if (null != context && null != uid) {
            account = null == account ? PRISProtocolAPI.defaultUserName : account;
            Cursor c = null;
            c = context.getContentResolver().query(TableClassColumns.TableTmpMyBook.tmpMyBookUri,
                    Subscribe.MyBookProjection,
                    "account=? AND uid=?",
                    new String[] { account, uid }, null);

            if (null != c) {
                Subscribe real = null;
                if (c.moveToFirst()) {
                    real = new Subscribe(c, true);
                }
                c.close();
                return real;
            }
        }
        return null;
    }

    /**
     * The account is taken from PRISService each call and cannot be passed in. The 16 cursor type
     * is the same one getSubscribeMap uses for rows read with ALLShelfBookProjection.
     */
    public static Subscribe loadShelfBook(final Context context, final String uid) {
        if (null != context && null != uid) {
            Cursor c = null;
            c = context.getContentResolver().query(TableClassColumns.TableTmpShelfBook.tmpShelfBookUri,
                    Subscribe.ALLShelfBookProjection,
                    "account=? AND uid=?",
                    new String[] { PRISService.getInstance().getAccountId(), uid }, null);

            if (null != c) {
                Subscribe real = null;
                if (c.moveToFirst()) {
                    real = new Subscribe(c, 16);
                }
                c.close();
                return real;
            }
        }
        return null;
    }

    /**
     * Builds one Subscribe per row with the given cursor type and closes the cursor it was handed.
     * A cursor with no rows is returned as null rather than an empty list, so every caller of
     * querySubscribes has to check for null.
     */
    private static LinkedList<Subscribe> readSubscribes(Cursor c, int type) {
        if (null != c) {
            LinkedList<Subscribe> real = new LinkedList<Subscribe>();
            if (c.moveToFirst()) {
                do {
                    Subscribe sub = new Subscribe(c, type);
                    real.add(sub);
                } while (c.moveToNext());
            }
            c.close();
            return real.size() > 0 ? real : null;
        }
        return null;
    }

    /**
     * 根据customized类型加载我的关注中的数据.
     * <p>
     * <br>
     * 
     * @param context
     *            上下文
     * @param account
     *            用户Id
     * @param customization
     *            customization类型
     * @return 关注实体，限定条件有customization类型.
     */
    public static List<Subscribe> loadSubscribesByCustom(final Context context, String account, String customization) {

        // Matches the custom column exactly and, unlike querySubscribes, does not exclude the
        // system uids. The rows are read with cursor type 4, as in loadSimpleSubscribes.
        List<Subscribe> subscribes = null;

        if (null != context) {
            Cursor cursor = null;
            account = null == account ? PRISProtocolAPI.defaultUserName : account;
            String selection = "account=? AND custom=?";
            // Higher status comes first, and within one status the lower seq comes first. For
            // example, (status 1, seq 5) sorts before (status 0, seq 1).
            String orderBy = "status DESC,seq ASC ";
            cursor = context.getContentResolver().query(
                    TableClassColumns.TableTmpMySubscribe.tmpMySubscribeUri,
                    Subscribe.SimpleSubscribeProjection, selection, new String[] { account, customization }, orderBy);

            subscribes = readSubscribes(cursor, 4);
        }

        return subscribes;
    }

    /**
     * 仅仅查询简单的信息.
     * 
     * @param context
     *            上下文
     * @param account
     *            用户id
     * @return
     */
    public static List<Subscribe> loadSimpleSubscribes(final Context context, final String account) {
        // No extra condition is added, but querySubscribes still drops the uids -3 and -4. The
        // result is null when the account has no other rows.
        return querySubscribesPlain(context, account, Subscribe.SimpleSubscribeProjection, 4);
    }

    /**
     * 按status降序、seq升序查询我的关注，并排除系统关注(uid为-3、-4).
     * 
     * @param context
     * @param account
     * @param projection
     * @param type
     * @return
     */
    static LinkedList<Subscribe> querySubscribes(final Context context, String account,
            String[] projection, int type, String mandatory) {

        // The mandatory fragment is placed into the SQL as written, with no escaping, so only
        // fixed conditions belong there. The account is the only bound argument.
        LinkedList<Subscribe> subscribes = null;

        if (null != context) {
            Cursor cursor = null;
            account = null == account ? PRISProtocolAPI.defaultUserName : account;
            String and = " AND ";
            if (mandatory == null) {
                and = "";
                mandatory = "";
            }
            // With mandatory "offline=1" the selection becomes "offline=1 AND account=?".
            // excludeSystemSelection then puts "(uid NOT IN ('-3','-4'))  AND " in front of it.
            // With mandatory null it is "account=?" behind the same prefix.
            String selection = mandatory
                    + and
                    + "account=?";
            cursor = context.getContentResolver().query(TableClassColumns.TableTmpMySubscribe.tmpMySubscribeUri,
                    projection, excludeSystemSelection(selection), new String[] { account },
                    "status DESC,seq ASC ");

            subscribes = readSubscribes(cursor, type);
        }

        return subscribes;

    }

    /**
     * The account's subscriptions marked for offline reading (offline=1), as the offline download
     * service reads them.
     */
    public static LinkedList<Subscribe> getOfflineSubscribes(final Context context, final String account) {
        // Returns null, not an empty list, when no non-system row has offline=1.
        return querySubscribes(context, account, Subscribe.OfflineSubProjection,
                Subscribe.CURSOR_TYPE_OFF_SUBSCRIBE, "offline=1");
    }

    private static LinkedList<Subscribe> querySubscribesPlain(Context context, String account,
            String[] projection, int type) {
        return querySubscribes(context, account, projection, type, null);
    }

    /**
     * Keeps only rows with b_type>0 for the current service account, ordered by seq alone. Unlike
     * readSubscribes, an empty result is an empty list. Null comes back only when the query
     * returns no cursor.
     */
    public static LinkedList<Subscribe> loadAllBooks() {
        Context context = ContextUtil.getContext();
        String account = PRISService.getInstance().getAccountId();
        Cursor cursor = context.getContentResolver().query(TableClassColumns.TableTmpMyBook.tmpMyBookUri,
                Subscribe.ALLBookProjection, bookTypeSelection("account=?"),
                new String[] { account }, "seq ASC ");
        LinkedList<Subscribe> subscribes = null;
        if (null != cursor) {
            // The Subscribe objects are built with cursor type 2, as in loadBookDetail, which also
            // starts from ALLBookProjection.
            subscribes = new LinkedList<Subscribe>();
            if (cursor.moveToFirst()) {
                do {
                    Subscribe subscribe = new Subscribe(cursor, 2);
                    subscribes.add(subscribe);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return subscribes;
    }

    /**
     * 查询用户书柜中b_type为空或为0的简要信息.
     * 
     * @param context
     *            上下文
     * @param account
     *            用户id
     * @return
     */
    public static LinkedList<Subscribe> loadSimpleBooks(final Context context, final String account) {
        // passThroughSelection(null) returns null, so queryBooks adds no extra condition beyond
        // account and b_type.
        return queryBooks(context, account, passThroughSelection(null), Subscribe.SimpleBookProjection, 5);
    }

    /**
     * 按附加条件查询书柜中b_type为空或为0的记录.
     * 
     * @param context
     * @param account
     * @param mandatory
     * @param projection
     * @param type
     * @return
     */
    private static LinkedList<Subscribe> queryBooks(Context context, String account, String mandatory,
            String[] projection, int type) {

        // Returns null for a null context, a null cursor or no rows. Otherwise it returns the rows
        // read with the given cursor type, sorted like the subscribe queries.
        if (null != context) {
            Cursor cursor = null;
            account = null == account ? PRISProtocolAPI.defaultUserName : account;
            String selection = "account=?";
            // With mandatory null the final selection is "(b_type IS NULL OR b_type=0) AND
            // account=?". With a fragment such as "x=1" it becomes "(b_type IS NULL OR b_type=0)
            // AND account=? AND x=1".
            String andMandatory = mandatory == null ? "" : " AND " + mandatory;
            selection = selection + andMandatory;

            cursor = context.getContentResolver().query(TableClassColumns.TableTmpMyBook.tmpMyBookUri, projection,
                    magazineSelection(selection), new String[] { account },
                    "status DESC,seq ASC ");
            if (null != cursor) {
                LinkedList<Subscribe> subscribes = new LinkedList<Subscribe>();
                if (cursor.moveToFirst()) {
                    do {
                        Subscribe subscribe = new Subscribe(cursor, type);
                        subscribes.add(subscribe);
                    } while (cursor.moveToNext());
                }
                cursor.close();
                return subscribes.size() > 0 ? subscribes : null;
            }
        }
        return null;
    }

    /**
     * The id argument is bound as the account and defaults to the default user name. No b_type
     * filter is applied, so rows of every b_type with that exact mime are returned. An empty
     * result gives null.
     */
    public static LinkedList<Subscribe> loadBooksByMime(final Context context, String id, final String mime) {
        if (null != context) {
            id = (null == id) ? PRISProtocolAPI.defaultUserName : id;
            String selection = "account=? AND mime=?";
            Cursor cursor = context.getContentResolver().query(TableClassColumns.TableTmpMyBook.tmpMyBookUri,
                    Subscribe.SimpleBookProjection, selection, new String[] { id , mime },
                    "status DESC,seq ASC ");
            if (null != cursor) {
                LinkedList<Subscribe> subscribes = new LinkedList<Subscribe>();
                if (cursor.moveToFirst()) {
                    do {
                        Subscribe subscribe = new Subscribe(cursor, 5);
                        subscribes.add(subscribe);
                    } while (cursor.moveToNext());
                }
                cursor.close();
                return subscribes.size() > 0 ? subscribes : null;
            }
        }
        return null;
    }

    /**
     * 通过书的id加载多本书，不含本地SD卡中的书
     * 
     * @param context
     * @param account
     * @param uids
     * @return
     */
    public static LinkedList<Subscribe> loadBooksByUids(final Context context, String account,
            List<String> uids) {

        // Null uid entries are skipped. Each remaining uid is quoted and escaped, so ["a", "o'b"]
        // yields the list 'a','o''b' inside uid IN (...). The query has no sort order, so rows
        // come back in whatever order the provider gives.
        LinkedList<Subscribe> subscribes = null;

        if (null != context && null != uids && uids.size() > 0) {
            account = null == account ? PRISProtocolAPI.defaultUserName
                    : account;
            // 创建sql中in-array
            StringBuilder idsInSql = new StringBuilder();
            for (String id : uids) {
                if (null != id) {
                    idsInSql.append("'");
                    // Escaping doubles any single quote so the uid cannot end the literal early.
                    idsInSql.append(escapeSql(id));
                    idsInSql.append("'");
                    idsInSql.append(",");
                }
            }

            if (idsInSql.length() > 0) {
                // 删除最后一个逗号
                idsInSql.deleteCharAt(idsInSql.length() - 1);
            }

            String selection = "account=? AND uid IN ("
                    + idsInSql.toString() + ")";
            Cursor cursor = context.getContentResolver().query(
                    TableClassColumns.TableTmpMyBook.tmpMyBookUri, Subscribe.SimpleBookProjection,
                    selection, new String[] { account }, null);

            if (null != cursor) {
                LinkedList<Subscribe> found = new LinkedList<Subscribe>();
                if (cursor.moveToFirst()) {
                    do {
                        Subscribe subscribe = new Subscribe(cursor, 5);
                        // Local SD card books are read but dropped, so a requested uid can be
                        // missing from the result even when its row exists.
                        if (!subscribe.isLocalSDCardBook()) {
                            found.add(subscribe);
                        }
                    } while (cursor.moveToNext());
                }
                cursor.close();
                // Stays null when no row survives, matching the other list readers here.
                if (found.size() > 0) {
                    subscribes = found;
                }
            }
        }

        return subscribes;

    }

    /**
     * 设置某个我的关注是否可以离线查看.
     * <p>
     * <br>
     * 
     * @param context
     *            上下文
     * @param offline
     *            是否可以离线看
     * @param id
     *            这个subscribe的id
     */
    public static void setOffline(final Context context, final String id, final boolean offline) {

        // The account is always the current service account, not a parameter. The system uids are
        // excluded, so their offline flag is never changed. The boolean is stored through
        // ContentValues.
        if (null != context && null != id) {
            ContentValues values = new ContentValues();
            values.put("offline", offline);
            context.getContentResolver().update(TableClassColumns.TableTmpMySubscribe.tmpMySubscribeUri, values,
                    excludeSystemSelection("uid=? AND account=?"),
                    new String[] { id, PRISService.getInstance().getAccountId() });
        }
    }

    public static void setOffLevel(final Context context, final String id, final int offLevel) {
        if (null != context && null != id) {
            // Only levels 0, 1 and 2 are written. Any other value, such as 3 or -1, returns
            // without touching the table.
            if (offLevel >= 0 && offLevel < 3) {
                ContentValues values = new ContentValues();
                values.put("off_level", offLevel);
                context.getContentResolver().update(TableClassColumns.TableTmpMySubscribe.tmpMySubscribeUri, values,
                        excludeSystemSelection("uid=? AND account=?"),
                        new String[] { id, PRISService.getInstance().getAccountId() });
            }
        }
    }

    public static void refreshSubscribe(final Context context, final Subscribe newSubscribe) {
        boolean create = false;
        onSubscribeChanged(context, newSubscribe, create);
    }

    public static void onSubscribeChanged(final Context context, final Subscribe newSubscribe,
            final boolean isCreate) {

    }

    /**
     * Reads column 0 of the first row as an int, where the column text may be an aggregate such as
     * "MIN(seq) AS min_seq" that yields one row. The filter used is "account=?". The method
     * returns 0 when there is no cursor or no row, or when the read throws, and the finally block
     * closes the cursor in every case.
     */
    private static int queryIntColumn(Context context, Uri uri, String column, String account,
            String selection) {

        Cursor cursor = context.getContentResolver().query(uri, new String[] { column }, "account=?",
                new String[] { account }, null);
        try {
            if (null != cursor) {
                if (null != cursor && cursor.moveToFirst()) {
                    return cursor.getInt(0);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return 0;

    }

    /**
     * Gives the smallest seq among the account's tmp_my_book rows, over every b_type. insertBook
     * subtracts one from it to sort the new book first. With stored seqs 3, 7 and -2 it returns
     * -2, and the new book gets -3.
     */
    private static int queryMinSeq(Context context, String account) {
        return queryIntColumn(context, TableClassColumns.TableTmpMyBook.tmpMyBookUri, "MIN(seq) AS min_seq",
                account, "account=?");
    }

    /**
     * 将subscribe按照类型分别更新到关注表和书柜表。
     * 
     * @param context
     *            上下文
     * @param dc
     *            DataCategory标志
     * @param id
     *            用户的id
     * @param subscribes
     *            进行存储的关注实体
     */
    public static void saveSubscribes(final Context context, final DataCategory dc, final String id,
            final List<Subscribe> subscribes) {
        // getPinyin is called before writing because both writers bind getPinyin into the pinyin
        // column, and setDataCategory tags each item with dc. Both writers run UPDATE only, so
        // items with no stored row are not added; insertSubscribes creates rows first.
        if (null != context) {
            if (null != subscribes) {
                List<Subscribe> toSubscribe = new LinkedList<Subscribe>();
                List<Subscribe> toBook = new LinkedList<Subscribe>();

                // 计算汉语拼音，整理并按照book和subscribe分类
                for (Subscribe s : subscribes) {
                    // 计算汉语的拼音索引
                    s.getPinyin();
                    s.setDataCategory(dc);
                    if (s.isBookOrMagazine()) {
                        toBook.add(s);
                    } else {
                        toSubscribe.add(s);
                    }
                }

                // The two lists go to separate transactions, so the subscribe rows can be
                // committed before the book update starts.
                updateSubscribes(context, id, toSubscribe);
                updateBooks(context, id, toBook);
            }
        }
    }

    /**
     * 数据库修改关注表的内容为当前传入的(主要处理subscribe).
     * <p>
     * <br>
     * 
     * @param context
     *            上下文
     * @param id
     *            用户id
     * @param subscribes
     *            用于修改的表数据
     */
    public static void updateSubscribes(final Context context, String id, final List<Subscribe> subscribes) {
        // A null id falls back to the current service account, not to the default user name used
        // by the readers. An item whose uid and account match no row is skipped without error,
        // because an UPDATE that matches nothing still executes normally.
        if (null != context && null != subscribes && subscribes.size() > 0) {
            id = (null == id) ? PRISService.getInstance().getAccountId() : id;
            StringBuilder sql = new StringBuilder();
            // The placeholders are positional. The 23 SET columns take indexes 1 to 23 in the
            // order they are appended here, then uid is 24 and account is 25. Adding or moving a
            // column means renumbering every bind after it.
            sql.append(" UPDATE ").append("tmp_my_subscribe").append(" SET ");
            sql.append("title").append("=?,");
            sql.append("content").append("=?,");
            sql.append("img").append("=?,");
            sql.append("img_thumb").append("=?,");
            sql.append("img_state").append("=?,");
            sql.append("e_style").append("=?,");
            sql.append("e_style_main").append("=?,");
            sql.append("custom").append("=?,");
            sql.append("custom_id").append("=?,");
            sql.append("link").append("=?,");
            sql.append("subscribed").append("=?,");
            sql.append("status").append("=?,");
            sql.append("rank").append("=?,");
            sql.append("sub_count").append("=?,");
            sql.append("summary").append("=?,");
            sql.append("update_freq").append("=?,");
            sql.append("pinyin").append("=?,");
            sql.append("lastaid").append("=?,");
            sql.append("updated").append("=?,");
            sql.append("bg_color").append("=?,");
            sql.append("img_logo").append("=?,");
            sql.append("sub_title").append("=?,");
            sql.append("config").append("=?");
            sql.append(" WHERE ");
            sql.append("uid").append("=?");
            sql.append(" AND ");
            sql.append("account").append("=?");
            sql.append(";");

            SQLiteDatabase db = SQLiteOpenHelperEx.getInstance(context).getWritableDatabase();
            // The statement is compiled once and reused per item. Each bind replaces the value at
            // its index, so every index from 1 to 25 is bound again for each item before execute.
            SQLiteStatement stmt = db.compileStatement(sql.toString());
            // Every item's update is committed together after the loop. notifyChange runs only
            // after endTransaction.
            db.beginTransaction();
            for (Subscribe subscribe : subscribes) {
                bindStringOrNull(stmt, 1, subscribe.getTitle());
                bindStringOrNull(stmt, 2, subscribe.getContent());
                bindStringOrNull(stmt, 3, subscribe.getLink_Conver());
                bindStringOrNull(stmt, 4, subscribe.getLink_ConverThumbnail());
                stmt.bindLong(5, subscribe.getLink_ConverState());
                bindStringOrNull(stmt, 6, subscribe.getEntry_Style());
                stmt.bindLong(7, subscribe.getEntryState());
                bindStringOrNull(stmt, 8, subscribe.getCustomization_TypeString());
                bindStringOrNull(stmt, 9, subscribe.getCustomization_Id());
                bindStringOrNull(stmt, 10, subscribe.getLink_Alernate());
                stmt.bindLong(11, subscribe.isSubscribed() ? 1 : 0);
                // status is written as 0 for every updated row, whatever the item holds. Sorting
                // by status DESC therefore treats them all alike after a save.
                stmt.bindLong(12, 0);
                stmt.bindDouble(13, subscribe.getRank());
                stmt.bindLong(14, subscribe.getSubscribe_Times());
                bindStringOrNull(stmt, 15, subscribe.getSummary());
                bindStringOrNull(stmt, 16, subscribe.getSubscribe_UpdateFrequency());
                bindStringOrNull(stmt, 17, subscribe.getPinyin());
                // Last aid
                bindStringOrNull(stmt, 18, subscribe.getLatestAid());
                // updated
                stmt.bindLong(19, subscribe.getUpdated());
                // bg color
                stmt.bindLong(20, subscribe.getBgColor());
                // logo
                bindStringOrNull(stmt, 21, subscribe.getCoverLogo());
                // subTitle
                bindStringOrNull(stmt, 22, subscribe.getSubTitle());
                // config
                stmt.bindLong(23, subscribe.getConfig());
                bindStringOrNull(stmt, 24, subscribe.getId());
                bindStringOrNull(stmt, 25, id);
                stmt.execute();
            }
            stmt.close();
            db.setTransactionSuccessful();
            db.endTransaction();

            // The writes went straight to SQLiteDatabase and not through the content provider, so
            // observers of the table URI are told here, once per batch.
            context.getContentResolver().notifyChange(TableClassColumns.TableTmpMySubscribe.tmpMySubscribeUri, null);
        }
    }


    /**
     * Reads the current account's tmp_my_book rows in two passes. Rows with a null custom value
     * contribute their uid. Rows with a custom value contribute BookUtil.buildFileKey of their
     * bl_path. No b_type filter is applied, and the list is empty, never null, when nothing
     * matches.
     */
    public static List<String> getAllBookIds() {
        Context context = ContextUtil.getContext();
        String account = PRISService.getInstance().getAccountId();
        Cursor cursor = context.getContentResolver().query(TableClassColumns.TableTmpMyBook.tmpMyBookUri,
                new String[] { "uid" }, "account=? AND custom is null", new String[] { account }, null);
        List<String> ids = new LinkedList<String>();
        if (null != cursor) {
            if (cursor.moveToFirst()) {
                do {
                    ids.add(cursor.getString(0));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        // The same cursor variable is reused after the first cursor was closed, and the second
        // query appends after the uids.
        cursor = context.getContentResolver().query(TableClassColumns.TableTmpMyBook.tmpMyBookUri,
                new String[] { "bl_path" }, "account=? AND custom is not null", new String[] { account }, null);
        if (null != cursor) {
            if (cursor.moveToFirst()) {
                do {
                    ids.add(BookUtil.buildFileKey(cursor.getString(0)));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return ids;
    }

    /**
     * 简单过滤系统关注
     * 
     * @param selection
     * @return
     */
    private static String excludeSystemSelection(String selection) {
        // For "uid=? AND account=?" this produces "(uid NOT IN ('-3','-4'))  AND uid=? AND
        // account=?", where the doubled space does not matter to SQL. A null selection leaves only
        // the exclusion.
        selection = "(uid NOT IN ('-3','-4')) "
                + (null == selection ? "" : " AND " + selection);

        return selection;
    }

    /**
     * 只保留b_type大于0的记录
     * 
     * @param selection
     * @return
     */
    private static String bookTypeSelection(String selection) {
        // bookTypeSelection("account=?") gives "b_type>0 AND account=?". The selection is not
        // wrapped in parentheses, so a caller's condition that uses OR must bring its own, since
        // AND binds tighter than OR.
        return "b_type>0"
                + (null == selection ? "" : " AND " + selection);
    }

    /**
     * 直接返回filter条件
     * 
     * @param selection
     * @return
     */
    private static String passThroughSelection(String selection) {
        return selection;
    }

    /**
     * 只保留b_type为空或为0的记录
     * 
     * @param selection
     * @return
     */
    private static String magazineSelection(String selection) {
        // The b_type test is parenthesized so its OR stays local. magazineSelection("account=?")
        // gives "(b_type IS NULL OR b_type=0) AND account=?", and a null selection leaves only the
        // b_type test.
        return "(b_type IS NULL OR b_type=0)"
                + (null == selection ? "" : " AND " + selection);
    }

    /**
     * Returns null for an empty or null bookId, a null cursor, or no match. Only rows with
     * b_type>0 for the current service account are found, whatever account the caller works with.
     */
    public static Subscribe loadBookDetail(String bookId) {
        Subscribe subscribe = null;
        if (!TextUtils.isEmpty(bookId)) {
            Context context = ContextUtil.getContext();
            String account = PRISService.getInstance().getAccountId();
            int oldLength = Subscribe.ALLBookProjection.length;
            // The three extra columns are appended after ALLBookProjection, so the original
            // columns keep their positions and the extras sit at oldLength, oldLength+1 and
            // oldLength+2. With a 20-column projection, bc_url is index 20, bc_detail 21 and
            // last_otime 22.
            String[] newProjection = new String[oldLength + 3];
            for (int i = 0; i < oldLength; i++) {
                newProjection[i] = Subscribe.ALLBookProjection[i];
            }
            newProjection[oldLength] = "bc_url";
            newProjection[oldLength + 1] = "bc_detail";
            newProjection[oldLength + 2] = "last_otime";
            Cursor c = null;
            c = context.getContentResolver().query(TableClassColumns.TableTmpMyBook.tmpMyBookUri,
                    newProjection,
                    bookTypeSelection("account=? AND uid=?"),
                    new String[] { account, bookId }, null);
            if (null != c) {
                if (c.moveToFirst()) {
                    subscribe = new Subscribe(c, 2);
                    subscribe.setBookCustomHref(c.getString(oldLength));
                    subscribe.setLocalBookDetail(c.getString(oldLength + 1));
                    subscribe.setBookLastOpenTime(c.getLong(oldLength + 2));
                }
                c.close();
            }
        }
        return subscribe;
    }

    /**
     * A null id falls back to the current service account. The seq is set one below the stored
     * minimum before the values are built, so with a minimum of 0 the first insert gets -1 and the
     * next one gets -2. Each new book therefore sorts ahead under "seq ASC".
     */
    public static void insertBook(String id, final Subscribe book) {
        if (null != book) {
            id = (null == id) ? PRISService.getInstance().getAccountId() : id;
            book.setmOrder(-10000);
            List<Subscribe> books = new LinkedList<Subscribe>();
            books.add(book);
            Context c = ContextUtil.getContext();

            // 新的数据seq放最前
            book.setSeq(queryMinSeq(c, id) - 1);

            ContentValues values = new ContentValues();
            values.put("account", id);
            values.put("uid", book.getId());
            values.put("title", book.getTitle());
            values.put("img_thumb", book.getLink_ConverThumbnail());
            values.put("custom", book.getCustomization_TypeString());
            values.put("bc_url", book.getCustomization_SubHref());
            values.put("mime", book.getBookMime());
            values.put("submime", book.getBookSubMime());
            values.put("subscribed", book.isSubscribed());
            values.put("book_state", book.getBookState());
            values.put("b_sec_state", book.getBookSecState());
            values.put("b_type", book.getBookType());
            values.put("bl_path", book.getBookPath());
            values.put("bc_detail", book.getLocalBookDetail());
            values.put("seq", book.getSeq());
            values.put("pinyin", book.getPinyin());
            // A new row starts with status 0, the same value updateBooks writes.
            values.put("status", 0);

            c.getContentResolver().insert(TableClassColumns.TableTmpMyBook.tmpMyBookUri, values);
        }
    }

    /**
     * Finds every b_type>0 row whose bl_path equals path, across all accounts, and groups their
     * uids by account. It deletes those rows with one statement, then runs deleteBookRecords per
     * account. The return value is only the current account's uids, or null when path is null,
     * nothing matched, or that account had no match.
     */
    public static List<String> removeBooksByPath(String path) {
        if (null != path) {
            Context c = ContextUtil.getContext();
            Cursor cursor = c.getContentResolver().query(TableClassColumns.TableTmpMyBook.tmpMyBookUri,
                    new String[] { "uid", "account" },
                    bookTypeSelection("bl_path =?"),
                    new String[] { path }, null);
            if (null != cursor) {
                List<String> uids = null;
                // Rows (u1, A), (u2, B), (u3, A) produce {A: [u1, u3], B: [u2]}, so
                // deleteBookRecords runs once per account with that account's uids.
                Map<String, List<String>> attributes = new HashMap<String, List<String>>();
                if (cursor.moveToFirst()) {
                    do {
                        String uid = cursor.getString(0);
                        String account = cursor.getString(1);
                        List<String> localUids = attributes.get(account);
                        if (null == localUids) {
                            localUids = new LinkedList<String>();
                            localUids.add(uid);
                            attributes.put(account, localUids);
                        } else {
                            localUids.add(uid);
                        }

                    } while (cursor.moveToNext());
                }

                if (attributes.size() > 0) {
                    // The book rows go first, and the per-account cleanup of related records and
                    // files follows. The cursor's values are already copied into the map, so it
                    // can still be closed afterwards.
                    c.getContentResolver().delete(TableClassColumns.TableTmpMyBook.tmpMyBookUri,
                            bookTypeSelection("bl_path =?"),
                            new String[] { path });
                    for (Map.Entry<String, List<String>> entry : attributes.entrySet()) {
                        deleteBookRecords(c, entry.getKey(), entry.getValue());
                    }
                    // This is null when the current account had no row with that path, even if
                    // other accounts did.
                    uids = attributes.get(PRISService.getInstance().getAccountId());
                }
                cursor.close();
                return uids;
            }
        }
        return null;
    }

    /**
     * Removes only the b_type>0 row for that uid. Related records are left alone here, and
     * deleteSubscribe follows this call with deleteBookRecords.
     */
    public static void deleteBook(String account, final Subscribe book) {
        if (null != book) {
            account = (null == account) ? PRISService.getInstance().getAccountId() : account;
            Context c = ContextUtil.getContext();
            c.getContentResolver().delete(TableClassColumns.TableTmpMyBook.tmpMyBookUri,
                    bookTypeSelection("account=? AND uid =?"),
                    new String[] { account, book.getId() });
        }
    }

    /**
     * 更新单个Book的book_state数据.
     * 
     * @param c
     *            上下文环境
     * @param id
     *            用户的id
     * @param entry
     *            查询到的内容，包括book_state数据
     */
    public static void updateBookStateFromEntry(final Context c, String id, final ATOMEntry entry) {

        // Writes only book_state, as parsed from the entry by Subscribe.parseBookState, into the
        // tmp_my_book row whose uid is the entry's id. A null id means the current service
        // account.
        if (null != c && null != entry) {
            id = (null == id) ? PRISService.getInstance().getAccountId() : id;

            ContentValues values = new ContentValues();
            values.put("book_state", Subscribe.parseBookState(entry));
            String selection = "account=? AND uid=?";

            c.getContentResolver().update(TableClassColumns.TableTmpMyBook.tmpMyBookUri, values, selection,
                    new String[] { id, entry.getId() });
        }

    }

    /**
     * Same single-column write as updateBookStateFromEntry, but the value comes from the
     * subscribe's own getBookState.
     */
    public static void updateBookState(final Context c, String id, final Subscribe subscribe) {

        if (null != c && null != subscribe) {
            id = (null == id) ? PRISService.getInstance().getAccountId() : id;

            ContentValues values = new ContentValues();
            values.put("book_state", subscribe.getBookState());
            String selection = "account=? AND uid=?";

            c.getContentResolver().update(TableClassColumns.TableTmpMyBook.tmpMyBookUri, values, selection,
                    new String[] { id, subscribe.getId() });
        }

    }

    /**
     * A null id falls back to the current service account. Items with no matching uid and account
     * row are skipped without error, as in updateSubscribes.
     */
    public static void updateBooks(final Context context, String id, final List<Subscribe> books) {
        if (null != context && null != books && books.size() > 0) {
            id = (null == id) ? PRISService.getInstance().getAccountId() : id;
            StringBuilder sql = new StringBuilder();
            // The 31 SET columns are bound at indexes 1 to 31 in this order, then uid is 32 and
            // account is 33. custom is not among them, so the value stored by insertBook or
            // insertSubscribes stays as it was.
            sql.append(" UPDATE ").append("tmp_my_book").append(" SET ");
            sql.append("title").append("=?,");
            sql.append("content").append("=?,");
            sql.append("img").append("=?,");
            sql.append("img_thumb").append("=?,");
            sql.append("img_state").append("=?,");
            sql.append("e_style").append("=?,");
            sql.append("e_style_main").append("=?,");
            sql.append("link").append("=?,");
            sql.append("subscribed").append("=?,");
            sql.append("status").append("=?,");
            sql.append("rank").append("=?,");
            sql.append("sub_count").append("=?,");
            sql.append("summary").append("=?,");
            sql.append("book_state").append("=?,");
            sql.append("updated").append("=?,");
            sql.append("b_author").append("=?,");
            sql.append("translator").append("=?,");
            sql.append("mime").append("=?,");
            sql.append("submime").append("=?,");
            sql.append("buyhref").append("=?,");
            sql.append("pinyin").append("=?,");
            sql.append("paydesc").append("=?,");
            sql.append("config").append("=?,");
            sql.append("baoyue_id").append("=?,");
            sql.append("booklive_style").append("=?,");
            sql.append("baoyue_free_id").append("=?,");
            sql.append("access_times").append("=?,");
            sql.append("b_sec_state").append("=?,");
            sql.append("free_read_id").append("=?,");
            sql.append("theme").append("=?,");
            sql.append("click_count").append("=?");
            sql.append(" WHERE ");
            sql.append("uid").append("=?");
            sql.append(" AND ");
            sql.append("account").append("=?");
            sql.append(";");

            SQLiteDatabase db = SQLiteOpenHelperEx.getInstance(context).getWritableDatabase();
            SQLiteStatement stmt = db.compileStatement(sql.toString());
            db.beginTransaction();
            for (Subscribe book : books) {
                bindStringOrNull(stmt, 1, book.getTitle());
                bindStringOrNull(stmt, 2, book.getContent());
                bindStringOrNull(stmt, 3, book.getLink_Conver());
                bindStringOrNull(stmt, 4, book.getLink_ConverThumbnail());
                stmt.bindLong(5, book.getLink_ConverState());
                bindStringOrNull(stmt, 6, book.getEntry_Style());
                stmt.bindLong(7, book.getEntryState());
                bindStringOrNull(stmt, 8, book.getLink_Alernate());
                stmt.bindLong(9, book.isSubscribed() ? 1 : 0);
                // status is written as 0 for every book updated, as in updateSubscribes.
                stmt.bindLong(10, 0);
                stmt.bindDouble(11, book.getRank());
                stmt.bindLong(12, book.getSubscribe_Times());
                bindStringOrNull(stmt, 13, book.getSummary());
                // book_state
                stmt.bindLong(14, book.getBookState());
                // updated
                stmt.bindLong(15, book.getUpdated());
                // author
                bindStringOrNull(stmt, 16, book.getBookAuthor());
                // translator
                bindStringOrNull(stmt, 17, book.getBookTranslator());
                // mime
                bindStringOrNull(stmt, 18, book.getBookMime());
                // sub mime
                bindStringOrNull(stmt, 19, book.getBookSubMime());
                // buy
                bindStringOrNull(stmt, 20, book.getLink_BookBuyHardCopy());
                bindStringOrNull(stmt, 21, book.getPinyin());
                bindStringOrNull(stmt, 22, book.getBookPayDesc());
                // config
                stmt.bindLong(23, book.getConfig());

                bindStringOrNull(stmt, 24, book.getBookBaoYueId());
                stmt.bindLong(25, book.getBookLiveStyle());

                bindStringOrNull(stmt, 26, book.getBookBaoYueFreeId());
                // access_times is also the column updateBookInfo fills from a reply's
                // commentCount.
                stmt.bindLong(27, book.getAccessTimes());
                stmt.bindLong(28, book.getBookSecState());
                bindStringOrNull(stmt, 29, book.getBookFreeReadId());
                bindStringOrNull(stmt, 30, book.getBookTheme());
                // click_count is bound as text from getSubscribe_ClicksCount, and a null count
                // stores SQL NULL.
                bindStringOrNull(stmt, 31, book.getSubscribe_ClicksCount());

                bindStringOrNull(stmt, 32, book.getId());
                bindStringOrNull(stmt, 33, id);
                stmt.execute();
            }
            stmt.close();
            db.setTransactionSuccessful();
            db.endTransaction();
            context.getContentResolver().notifyChange(TableClassColumns.TableTmpMyBook.tmpMyBookUri, null);
        }
    }

    /**
     * A null id becomes the default user name here. Because deleteBook then receives a non-null
     * id, it keeps it rather than switching to the service account. Local books are deleted only
     * where b_type>0, while other books and magazines are deleted whatever their b_type. Both book
     * paths then clear related records, but the subscription path removes only the row and never
     * the system uids.
     */
    public static void deleteSubscribe(final Context context, String id, final Subscribe subscribe) {
        if (null != context && null != subscribe) {
            id = null == id ? PRISProtocolAPI.defaultUserName : id;
            if (subscribe.isLocalBook()) {
                deleteBook(id, subscribe);
                List<String> uids = new LinkedList<String>();
                uids.add(subscribe.getId());
                deleteBookRecords(context, id, uids);
            } else {
                if (subscribe.isBookOrMagazine()) {
                    context.getContentResolver().delete(TableClassColumns.TableTmpMyBook.tmpMyBookUri,
                            "account=? AND uid=?",
                            new String[] { id, subscribe.getId() });
                    List<String> uids = new LinkedList<String>();
                    uids.add(subscribe.getId());
                    deleteBookRecords(context, id, uids);
                } else {
                    context.getContentResolver().delete(
                            TableClassColumns.TableTmpMySubscribe.tmpMySubscribeUri,
                            excludeSystemSelection("account=? AND uid=?"),
                            new String[] { id, subscribe.getId() });

                }

            }
        }
    }

    /**
     * 标记全部的关注为已关注.
     * 
     * @param ret
     */
    public static void markAllSubscribed(final PRISDocument ret) {

        // Changes each entry of the document in place. A null document or a null entries list does
        // nothing.
        if (null != ret && null != ret.entries) {
            for (ATOMEntry entry : ret.entries) {
                // 将Entry设置为关注
                entry.setSubscribed(PRISATOMSubscribe.ESubscribedType.ESubscribed);
            }
        }
    }

    /**
     * 根据书架表设置关注数据的isSubscribed标志.
     * <p>
     * <br>
     * 
     * @param context
     *            上下文
     * @param id
     *            用户的id
     * @param subscribes
     *            查询到的关注数据
     */
    public static void updateSubscribedFlags(final Context context, String id, final List<Subscribe> subscribes) {
        // subscribes must not be null, and an empty list returns at once. Every non-null item ends
        // with its flag set: true when its uid is found in tmp_shelf_book for the account, false
        // otherwise. SinaIAsk and BaiduWenku items and items whose isBookStatus is true are looked
        // up; all others always end up false.
        if (null != context && subscribes.size() != 0) {
            id = null == id ? PRISService.getInstance().getAccountId() : id;
            Map<String, Subscribe> subscribeMap = new HashMap<String, Subscribe>();
            Subscribe subscribe = null;

            CustomizationType customType = null;

            StringBuilder idInSql = new StringBuilder();
            StringBuilder idBookInSql = new StringBuilder();

            // 循环遍历，构造in的array
            for (Subscribe subscription : subscribes) {
                if (null != subscription) {
                    customType = subscription.getCustomizationType();
                    // Items sharing a uid overwrite each other in the map, so only the last item
                    // with that uid gets its flag set.
                    switch (customType) {
                    case SinaIAsk:
                    case BaiduWenku:
                        idBookInSql.append("'").append(escapeSql(subscription.getId())).append("'").append(",");
                        subscribeMap.put(subscription.getId(), subscription);
                        break;
                    default:
                        subscribeMap.put(subscription.getId(), subscription);
                        if (subscription.isBookStatus()) {
                            idBookInSql.append("'").append(escapeSql(subscription.getId())).append("'").append(",");
                        } else {
                            idInSql.append("'").append(escapeSql(subscription.getId())).append("'").append(",");
                        }
                        break;
                    }
                }
            }

            if (subscribeMap.size() != 0) {
                // 去掉最后的逗号咯
                if (idInSql.length() > 0) {
                    idInSql.deleteCharAt(idInSql.length() - 1);
                }

                if (idBookInSql.length() > 0) {
                    idBookInSql.deleteCharAt(idBookInSql.length() - 1);
                }

                // The shelf is queried only when at least one item needs a lookup. Otherwise every
                // mapped item falls through to false.
                if (idBookInSql.length() > 0) {
                    Cursor cursor = context.getContentResolver().query(
                            TableClassColumns.TableTmpShelfBook.tmpShelfBookUri,
                            new String[] { "uid" },
                            "account=? AND uid IN ("
                                    + idBookInSql.toString()
                                    + ")",
                            new String[] { id }, null);
                    if (null != cursor) {
                        if (cursor.moveToFirst()) {
                            do {
                                String sid = cursor.getString(0);
                                // remove takes the found item out of the map, so the loop below
                                // sees only items without a shelf row.
                                subscribe = subscribeMap.remove(sid);
                                if (null != subscribe) {
                                    subscribe.setSubscribed(true);
                                }
                            } while (cursor.moveToNext());
                        }
                        cursor.close();
                    }
                }

                // 将subscribeMap中剩下的subscribe设置isSubscribed为false
                for (Subscribe subscribeEntry : subscribeMap.values()) {
                    subscribeEntry.setSubscribed(false);
                }
            }
        }
    }

    /**
     * 根据Id查询数据库中的Subscription或Book
     * 
     * @param c
     *            上下文
     * @param id
     *            账号
     * @param ids
     *            id信息列表
     * @param queryBook
     *            为true按照uid搜索BookList，否则为Subscribe
     * @return 查询结果
     */
    public static HashSet<Subscribe> loadByIds(final Context c, String id, final Collection<String> ids,
            boolean queryBook) {

        // The result is a HashSet, so items that are equal under Subscribe's equals collapse into
        // one and order is lost. An empty ids collection gives an empty set. A null element
        // becomes the literal 'null' through escapeSql.
        HashSet<Subscribe> result = new HashSet<Subscribe>();
        if (null != c && ids.size() != 0) {
            id = null == id ? PRISService.getInstance().getAccountId() : id;
            StringBuilder idInSql = new StringBuilder();
            for (String dataId : ids) {
                idInSql.append("'").append(escapeSql(dataId)).append("'").append(",");
            }
            // ids is non-empty at this point, so there is always a trailing comma to remove.
            idInSql.deleteCharAt(idInSql.length() - 1);
            if (queryBook) {
                Cursor cursor = c.getContentResolver().query(TableClassColumns.TableTmpMyBook.tmpMyBookUri,
                        Subscribe.SimpleBookProjection, "account=? AND uid IN (" + idInSql.toString()
                                + ")",
                        new String[] { id }, null);
                if (null != cursor) {
                    if (cursor.moveToFirst()) {
                        do {
                            Subscribe sub = new Subscribe(cursor, 5);
                            result.add(sub);
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                }
            } else {
                Cursor cursor = c.getContentResolver().query(
                        TableClassColumns.TableTmpMySubscribe.tmpMySubscribeUri,
                        Subscribe.SimpleSubscribeProjection,
                        "account=? AND uid IN (" + idInSql.toString()
                                + ")", new String[] { id }, null);
                if (null != cursor) {
                    if (cursor.moveToFirst()) {
                        do {
                            Subscribe sub = new Subscribe(cursor, 4);
                            result.add(sub);
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                }

            }
        }
        return result;
    }

    /**
     * Writes to the current service account's tmp_shelf_book row. If the uid has no row, nothing
     * changes.
     */
    public static void updateProgressTime(String uid, long progressTime) {
        Context c = ContextUtil.getContext();
        ContentValues values = new ContentValues();
        values.put("progress_time", progressTime);
        c.getContentResolver().update(TableClassColumns.TableTmpShelfBook.tmpShelfBookUri, values,
                "account=? AND uid=?",
                new String[] { PRISService.getInstance().getAccountId(), uid });
    }

    /**
     * Like updateProgressTime, this changes a single shelf column for the current service account.
     */
    public static void updateUpdateTitle(String uid, String updateTitle) {
        Context c = ContextUtil.getContext();
        ContentValues values = new ContentValues();
        values.put("update_title", updateTitle);
        c.getContentResolver().update(TableClassColumns.TableTmpShelfBook.tmpShelfBookUri, values,
                "account=? AND uid=?",
                new String[] { PRISService.getInstance().getAccountId(), uid });
    }

    /**
     * 从关注表和书柜表中删除reasonCode为102的数据
     * 
     * @param c
     * @param id
     * @param errors
     */
    public static void deleteErrorSubscribes(final Context c, String id, LinkedList<PRISATOMError> errors) {
        // Only reasonCode 102 ids are collected. With none, nothing is deleted. The same list is
        // removed from tmp_my_subscribe and tmp_my_book without the system-uid exclusion and
        // without calling deleteBookRecords.
        if (null != c && null != errors && errors.size() != 0) {
            StringBuilder idInSql = new StringBuilder();
            for (PRISATOMError error : errors) {
                if (error.getReasonCode() == 101) {
                    // 目前客户端不处理此情况
                } else if (error.getReasonCode() == 102) {
                    // reasonCode=102 删除此关注
                    idInSql.append("'").append(escapeSql(error.getId())).append("'").append(",");
                }
            }
            if (idInSql.length() > 0) {
                idInSql.deleteCharAt(idInSql.length() - 1);
                // The default user name is used here for a null id, not the service account.
                id = null == id ? PRISProtocolAPI.defaultUserName : id;
                c.getContentResolver().delete(TableClassColumns.TableTmpMySubscribe.tmpMySubscribeUri,
                        "account =? AND uid IN  (" + idInSql.toString() + ")",
                        new String[] { id });
                c.getContentResolver().delete(TableClassColumns.TableTmpMyBook.tmpMyBookUri,
                        "account =? AND uid IN  (" + idInSql.toString() + ")",
                        new String[] { id });
            }

        }

    }

    /**
     * Removes the given uids for one account from the related book tables, each given the same
     * quoted, comma-joined list. The book files are removed on a separate thread that starts after the
     * synchronous removals. The method can therefore return before that work ends. The thread
     * walks the same collection, so callers should not change it after the call.
     */
    public static void deleteBookRecords(final Context c, final String account, final Collection<String> newSubs) {
        if (null != newSubs) {
            if (newSubs.size() > 0) {
                StringBuilder idInSql = new StringBuilder();
                for (String dataId : newSubs) {
                    idInSql.append("'").append(escapeSql(dataId)).append("'").append(",");
                }
                idInSql.deleteCharAt(idInSql.length() - 1);
                // For uids a and o'b the string is 'a','o''b', and each ManagerBook delete
                // receives it as the body of its IN list. newSubs is non-empty here, so the
                // trailing comma always exists.
                String sql = idInSql.toString();
                ManagerBook.deleteBooks(c, account, newSubs, sql);
                ManagerBook.deleteCatalogs(c, account, sql);
                ManagerBook.deleteSectionsForBooks(c, account, sql);
                ManagerBook.deleteTags(c, account, sql);
                ManagerBook.deleteBookmarks(c, account, sql);
                // deletePageCounts is the only one of these calls that receives no account.
                ManagerBook.deletePageCounts(c, sql);
                ManagerBook.deleteBlocks(c, account, sql);
                new Thread() {
                    @Override
                    public void run() {
                        for (String id : newSubs) {
                            ManagerBook.cleanBookFiles(id);
                        }
                    }
                }.start();
            }
        }
    }

    /**
     * Deletes the account's rows of the given uids from one table; system subscriptions are
     * never deleted from tmp_my_subscribe.
     */
    private static void deleteByIds(final Context c, Uri uri, String account, final Collection<String> ids) {
        // Does nothing for a null context or a null or empty collection. A null account falls back
        // to the current service account.
        if (null != c && null != ids && ids.size() > 0) {
            account = null == account ? PRISService.getInstance().getAccountId() : account;
            StringBuilder idInSql = new StringBuilder();
            for (String dataId : ids) {
                idInSql.append("'").append(escapeSql(dataId)).append("'").append(",");
            }
            idInSql.deleteCharAt(idInSql.length() - 1);
            String selection = "account=? AND uid IN (" + idInSql + ")";
            // == compares identity, so the system-uid exclusion applies only when uri is the very
            // tmpMySubscribeUri constant. deleteSubscribes passes exactly that constant.
            if (uri == TableClassColumns.TableTmpMySubscribe.tmpMySubscribeUri) {
                selection = excludeSystemSelection(selection);
            }
            c.getContentResolver().delete(uri, selection, new String[] { account });
        }
    }

    public static void deleteSubscribes(final Context c, String account, final Collection<String> ids) {
        deleteByIds(c, TableClassColumns.TableTmpMySubscribe.tmpMySubscribeUri, account, ids);
    }

    public static void deleteBooks(final Context c, String account, final Collection<String> ids) {
        deleteByIds(c, TableClassColumns.TableTmpMyBook.tmpMyBookUri, account, ids);
    }

    public static void deleteShelfBooks(final Context c, String account, final Collection<String> ids) {
        deleteByIds(c, TableClassColumns.TableTmpShelfBook.tmpShelfBookUri, account, ids);
    }

    /**
     * Adds rows for subscribes not stored yet (an existing row is kept) and then writes every
     * item's fields through updateSubscribes/updateBooks. With toShelf the books also become
     * shelf rows.
     */
    public static void insertSubscribes(final Context context, String account, final List<Subscribe> subscribes,
            boolean toShelf) {
        // Inserts run in one transaction inside try/finally. If one throws, endTransaction rolls
        // back every insert and the update passes are never reached. The update passes then run in
        // their own transactions, for new and existing rows alike.
        if (null == context || null == subscribes || subscribes.size() == 0) {
            return;
        }
        account = null == account ? PRISService.getInstance().getAccountId() : account;
        List<Subscribe> subs = new LinkedList<Subscribe>();
        List<Subscribe> books = new LinkedList<Subscribe>();
        SQLiteDatabase db = SQLiteOpenHelperEx.getInstance(context).getWritableDatabase();
        db.beginTransaction();
        try {
            for (Subscribe s : subscribes) {
                ContentValues values = new ContentValues();
                values.put("account", account);
                values.put("uid", s.getId());
                values.put("custom", s.getCustomization_TypeString());
                values.put("seq", s.getSeq());
                if (s.isBookOrMagazine()) {
                    values.put("b_type", s.getBookType());
                    books.add(s);
                    // With CONFLICT_IGNORE, a row already holding this key keeps its old seq and
                    // custom. The UPDATE passes that follow rewrite the other fields.
                    db.insertWithOnConflict("tmp_my_book", null, values, SQLiteDatabase.CONFLICT_IGNORE);
                } else {
                    subs.add(s);
                    db.insertWithOnConflict("tmp_my_subscribe", null, values, SQLiteDatabase.CONFLICT_IGNORE);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // A null account has already been resolved to the service account, so both writers receive
        // the same account that was used for the inserts.
        updateSubscribes(context, account, subs);
        updateBooks(context, account, books);
        if (toShelf) {
            // Only the book items reach the shelf, and that write notifies observers of the shelf
            // URI.
            insertShelfBooks(context, account, books, true);
        }
    }

    /** A shelf row in the column order of Subscribe.ALLShelfBookProjection. */
    private static ContentValues shelfValues(String account, Subscribe s) {
        // A new map is built for each call. Update mode also uses it, so an update rewrites every
        // listed column, including account and uid with the values it just matched.
        ContentValues v = new ContentValues();
        v.put("account", account);
        v.put("uid", s.getId());
        v.put("title", s.getTitle());
        v.put("content", s.getContent());
        v.put("img", s.getLink_Conver());
        v.put("b_author", s.getBookAuthor());
        v.put("gp_name", s.getGroupName());
        v.put("gp", s.getGroupId());
        v.put("mime", s.getBookMime());
        v.put("submime", s.getBookSubMime());
        v.put("book_state", s.getBookState());
        v.put("b_type", s.getBookType());
        v.put("bl_path", s.getBookPath());
        v.put("update_time", s.getUpdateTime());
        v.put("b_large_type", s.getBookLargeType());
        v.put("total_count", s.getTotalCount());
        v.put("update_title", s.getUpdateTitle());
        v.put("read_count", s.getReadCount());
        v.put("order_id", s.getOrder());
        v.put("record_time", s.getSubRecordTime());
        v.put("b_small_type", s.getBookSmallType());
        v.put("integrity", s.getIntegrity());
        v.put("source_type", s.getSourceType());
        v.put("by_book_count", s.getBaoyueCount());
        v.put("by_book_action", s.getBaoyueAction());
        v.put("by_view_url", s.getBaoyueViewUrl());
        v.put("by_del_url", s.getBaoyueDelUrl());
        v.put("by_info", s.getByInfo());
        v.put("by_nonce", s.getByNonce());
        v.put("by_update", s.getByUpdate());
        v.put("update_count", s.getUpdateCount());
        v.put("coner", s.getCorner());
        v.put("local_update_time", s.getLocalUpdateTime());
        v.put("progress_time", s.getProgressTime());
        v.put("total_percent", s.getmTotalPercent());
        v.put("zone_type", s.getZoneType());
        v.put("is_recommend_book", s.getIsRecommendBook());
        v.put("anchor", s.getAnchor());
        v.put("relateType", s.getRelateType());
        v.put("relateId", s.getRelateId());
        v.put("freeRead_from_new_welfare", s.getBookFreeReadFromNewWelfare());
        v.put("ttsDisabled", s.getTtsDisabled());
        v.put("overdue", s.getOverDue());
        return v;
    }

    /** Writes shelf rows in one transaction: insert (replacing) or update of existing rows only. */
    private static void writeShelfBooks(Context context, String account, List<Subscribe> books, boolean insert,
            boolean notify) {
        // A null account falls back to the current service account. Empty or null input returns
        // before the database is opened.
        if (null == context || null == books || books.size() == 0) {
            return;
        }
        account = null == account ? PRISService.getInstance().getAccountId() : account;
        SQLiteDatabase db = SQLiteOpenHelperEx.getInstance(context).getWritableDatabase();
        db.beginTransaction();
        try {
            for (Subscribe book : books) {
                if (insert) {
                    // SQLiteDatabase.insert reports a failed insert, such as a constraint
                    // violation, by returning -1 instead of throwing, so such a book is skipped
                    // and the rest still commit.
                    db.insert("tmp_shelf_book", null, shelfValues(account, book));
                } else {
                    // Update mode only changes rows that already exist for account and uid. Books
                    // with no shelf row are not added.
                    db.update("tmp_shelf_book", shelfValues(account, book), "account=? AND uid=?",
                            new String[] { account, book.getId() });
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        if (notify) {
            context.getContentResolver().notifyChange(TableClassColumns.TableTmpShelfBook.tmpShelfBookUri, null);
        }
    }

    public static void insertShelfBooks(Context context, String account, List<Subscribe> books, boolean notify) {
        writeShelfBooks(context, account, books, true, notify);
    }

    /**
     * Uses the application context from ContextUtil and always notifies observers after the
     * commit.
     */
    public static void updateShelfBooks(String account, List<Subscribe> books) {
        writeShelfBooks(ContextUtil.getContext(), account, books, false, true);
    }

    /** The shelf columns that a shelf item changes locally (group, order, zone, progress, updates). */
    private static ContentValues shelfItemValues(IGroupable item) {
        // Every item writes gp, gp_name and order_id. A Book also writes its zone, recommendation,
        // reading progress and update columns, so other IGroupable types leave those columns
        // untouched.
        ContentValues v = new ContentValues();
        v.put("gp", item.getGid());
        v.put("gp_name", item.getGroup());
        v.put("order_id", item.getOrder());
        if (item instanceof Book) {
            Book book = (Book) item;
            v.put("zone_type", book.getZoneType());
            v.put("is_recommend_book", book.getIsRecommendBook());
            v.put("read_count", book.getmReadCount());
            v.put("total_percent", book.getTotalPercent());
            v.put("progress_time", book.getProgressTime());
            v.put("record_time", book.getmSubRecordTime());
            v.put("update_count", book.getmUpdateCount());
            v.put("update_title", book.getmUpdateTitle());
            v.put("update_time", book.getUpdateTime());
        }
        return v;
    }

    /**
     * A null book does nothing. A null account means the current service account, and only that
     * account's row with the book's uid changes.
     */
    public static void updateShelfBook(String account, Book book) {
        if (null != book) {
            account = null == account ? PRISService.getInstance().getAccountId() : account;
            ContextUtil.getContext().getContentResolver().update(TableClassColumns.TableTmpShelfBook.tmpShelfBookUri,
                    shelfItemValues(book), "account=? AND uid=?", new String[] { account, book.getId() });
        }
    }

    /** Stores each item's group (and with orders its order) in one table; groups store their children. */
    private static void saveGroupsAndOrders(Context context, Uri uri, List<IGroupable> items, String account,
            boolean orders) {
        // The method is recursive. A group item is never written itself; its children are saved
        // with the same account and flag, to any depth. A null list, including a group's null
        // children list, returns at once. Each leaf is a separate provider update with no shared
        // transaction.
        if (null == context || null == items) {
            return;
        }
        account = null == account ? PRISService.getInstance().getAccountId() : account;
        for (IGroupable item : items) {
            // Without orders only gp and gp_name are written, so saveSubscribeGroups and
            // saveBookGroups keep any stored order_id.
            if (item.isGroup()) {
                saveGroupsAndOrders(context, uri, item.getChildren(), account, orders);
                continue;
            }
            ContentValues v = new ContentValues();
            v.put("gp", item.getGid());
            v.put("gp_name", item.getGroup());
            if (orders) {
                v.put("order_id", item.getOrder());
            }
            context.getContentResolver().update(uri, v, "account=? AND uid=?", new String[] { account, item.getId() });
        }
    }

    public static void saveSubscribeGroups(Context context, List<IGroupable> items, String account) {
        saveGroupsAndOrders(context, TableClassColumns.TableTmpMySubscribe.tmpMySubscribeUri, items, account, false);
    }

    public static void saveBookGroups(Context context, List<IGroupable> items, String account) {
        saveGroupsAndOrders(context, TableClassColumns.TableTmpShelfBook.tmpShelfBookUri, items, account, false);
    }

    public static void saveBookOrders(Context context, List<IGroupable> items, String account) {
        saveGroupsAndOrders(context, TableClassColumns.TableTmpShelfBook.tmpShelfBookUri, items, account, true);
    }

    /** The account's shelf rows in shelf order (Subscribe.ALLShelfBookProjection). */
    public static Cursor queryShelfBooks(Context context, String account) {
        // The caller owns the returned cursor and must close it. getSubscribeMap does so after
        // reading.
        account = null == account ? PRISService.getInstance().getAccountId() : account;
        return context.getContentResolver().query(TableClassColumns.TableTmpShelfBook.tmpShelfBookUri,
                Subscribe.ALLShelfBookProjection, "account=?", new String[] { account }, "order_id ASC");
    }

    /** The account's stored shelf books by uid, the local data a server list is merged with. */
    public static HashMap<String, Subscribe> getSubscribeMap(Context context, String account) {
        // Always returns a map, which is empty when there are no rows or no cursor.
        HashMap<String, Subscribe> map = new HashMap<String, Subscribe>();
        Cursor c = queryShelfBooks(context, account);
        if (null != c) {
            // A fresh cursor starts before the first row, so moveToNext visits every row. A
            // repeated uid keeps the last row read.
            while (c.moveToNext()) {
                Subscribe s = new Subscribe(c, 16);
                map.put(s.getId(), s);
            }
            c.close();
        }
        return map;
    }

    /** Opens (and if needed creates or upgrades) the database before the shelf is first read. */
    public static void prepare() {
        SQLiteOpenHelperEx.getInstance(ContextUtil.getContext()).getWritableDatabase();
    }

    /**
     * Every caller below is scoped to the current service account and matches one uid.
     */
    private static void updateBookRow(Uri uri, String uid, ContentValues values) {
        ContextUtil.getContext().getContentResolver().update(uri, values, "account=? AND uid=?",
                new String[] { PRISService.getInstance().getAccountId(), uid });
    }

    private static ContentValues longValue(String column, long value) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        return values;
    }

    /**
     * Writes b_sec_state to tmp_my_book, while updateTtsDisabled writes ttsDisabled to
     * tmp_shelf_book. Each caller has to pick the table that holds its column.
     */
    public static void updateBookSecState(Subscribe subscribe, int secState) {
        updateBookRow(TableClassColumns.TableTmpMyBook.tmpMyBookUri, subscribe.getId(), longValue("b_sec_state", secState));
    }

    public static void updateTtsDisabled(String uid, int ttsDisabled) {
        updateBookRow(TableClassColumns.TableTmpShelfBook.tmpShelfBookUri, uid, longValue("ttsDisabled", ttsDisabled));
    }

    /** The book's second-state reply: its theme and comment count. */
    public static void updateBookInfo(Subscribe subscribe, JSONObject item) {
        // optInt returns 0 when commentCount is missing or not a number, and optString returns an
        // empty string for a missing theme. A reply lacking them therefore overwrites the stored
        // values with 0 and empty text. A null item writes nothing.
        if (null != item) {
            ContentValues values = longValue("access_times", item.optInt("commentCount"));
            values.put("theme", item.optString("theme"));
            updateBookRow(TableClassColumns.TableTmpMyBook.tmpMyBookUri, subscribe.getId(), values);
        }
    }

    public static void updateOpenTime(Context context, Subscribe subscribe) {
        updateBookRow(TableClassColumns.TableTmpMyBook.tmpMyBookUri, subscribe.getId(),
                longValue("last_otime", subscribe.getBookLastOpenTime()));
    }

    /**
     * Writes getRefreshTime into the refresh column of the book's tmp_my_book row for the current
     * service account.
     */
    public static void updateSubscribe(Context context, Subscribe subscribe) {
        updateBookRow(TableClassColumns.TableTmpMyBook.tmpMyBookUri, subscribe.getId(),
                longValue("refresh", subscribe.getRefreshTime()));
    }

    /**
     * 转义SQL字符串字面量中的单引号.
     * 
     * @param value
     * @return
     */
    private static String escapeSql(String value) {
        // Doubles every single quote so the value can sit inside a quoted SQL literal: o'b becomes
        // o''b. String.valueOf turns null into the four characters null.
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * 将字符串或null绑定到SQLiteStatement中.
     * <p>
     * <br>
     * 
     * @param stmt
     * @param column
     * @param value
     */
    private static void bindStringOrNull(final SQLiteStatement stmt, int column, String value) {
        // SQLiteStatement.bindString rejects null with an exception, so a null value goes through
        // bindNull and stores SQL NULL.
        if (null == value) {
            stmt.bindNull(column);
        } else {
            stmt.bindString(column, value);
        }
    }

}
