/*
 * Persists an AudioSource as one row of the audiosource table and reads it back by its source
 * UUID. Saving writes straight to the writable database in a transaction with INSERT OR REPLACE,
 * so a row with the same key is overwritten; loading goes through the content resolver. Both sides
 * depend on one positional order: bind position n in the save matches index n-1 in
 * audioSourceColumns. Numeric fields are stored as decimal strings and parsed back on load.
 */
package com.netease.pris.database;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.netease.activity.util.ContextUtil;
import com.netease.library.net.model.AudioSource;
import com.netease.pris.provider.BookSQLiteOpenHelper;
import com.netease.pris.provider.TableClassColumns;

/**
 * Manage Audio Source
 */
public class ManagerAudioSource {

    /**
     * Projection for loadAudioSource; its 33 entries follow the order of the 33 placeholders in
     * the save statement, so adding, removing or reordering a field means changing both, plus the
     * getter and setter at the matching index. Some names differ from what they hold, e.g.
     * mFreeReadUpdated holds the free-read start time.
     */
    static String[] audioSourceColumns = {
            "sourceUuid", //0
            "title", //1
            "cover", //2
            "author", //3
            "anchor", //4
            "bookType", //5
            "description", //6
            "articleCount", //7
            "price", //8
            "vipPrice", //9
            "isAutoPurchase", //10
            "isPaid", //11
            "subscribed", //12
            "payType", //13
            "updateTime", //14
            "recentBuyTime", //15
            "createBy", //16
            "commentCount", //17
            "bookStatus", //18
            "relateId", //19
            "relateType", //20
            "mPromotionDes", //21
            "mPromotionExpiring", //22
            "mDiscountPrice", //23
            "mDiscountVipPrice", //24
            "mPromotionType", //25
            "mFreeReadInfo", //26
            "mFreeReadNonce", //27
            "mFreeReadUpdated", //28
            "mFreeReadExpires", //29
            "mFreeReadRemain", //30
            "mFreeReadBookid", //31
            "mFreeReadUserId", //32
    };

    /**
     * 保存书籍信息，使用replace，可用作更新
     */
    public static boolean saveAudioSource(Context pContext, final AudioSource pAudioSource) {
        // A null source returns false before any database work; the context is passed on
        // unchecked.
        if (pAudioSource == null) {
            return false;
        }
        BookSQLiteOpenHelper helper = BookSQLiteOpenHelper.getInstance(pContext);
        SQLiteDatabase database = helper.getWritableDatabase();
        // setTransactionSuccessful is reached only after execute, so any exception rolls the write
        // back; the finally block still closes the statement and ends the transaction even though
        // the catch returns false.
        database.beginTransaction();
        SQLiteStatement sql = null;
        try {
            StringBuilder sbInsert = new StringBuilder();
            // No column list is given, so SQLite matches the 33 values to the table's columns by
            // declared order and rejects the insert if the table does not have exactly 33 columns.
            sbInsert.append("INSERT OR REPLACE INTO ")
                    .append("audiosource")
                    .append(" VALUES(?,?,?,?,?,  ?,?,?,?,? ,?,?,?,?,?,?,?,?,?,?  ,?,?,?,?,?  ,?,?,?,?,? ,?,?,?")
                    .append(");");
            sql = database.compileStatement(sbInsert.toString());
            bindNullableString(sql, 1, pAudioSource.getSourceUuid());
            bindNullableString(sql, 2, pAudioSource.getTitle());
            bindNullableString(sql, 3, pAudioSource.getCover());
            bindNullableString(sql, 4, pAudioSource.getAuthor());
            bindNullableString(sql, 5, pAudioSource.getAnchor());
            // Numeric getters become text through + "", so for example a price of 300 is stored as
            // "300"; such concatenations are never null, so bindNull can only happen for the plain
            // String getters.
            bindNullableString(sql, 6, pAudioSource.getBookType() + "");
            bindNullableString(sql, 7, pAudioSource.getDescription());
            bindNullableString(sql, 8, pAudioSource.getArticleCount() + "");
            bindNullableString(sql, 9, pAudioSource.getPrice() + "");
            bindNullableString(sql, 10, pAudioSource.getVipPrice() + "");
            bindNullableString(sql, 11, pAudioSource.getIsAutoPurchase() + "");
            bindNullableString(sql, 12, pAudioSource.getIsPaid() + "");
            bindNullableString(sql, 13, pAudioSource.getSubscribed() + "");
            bindNullableString(sql, 14, pAudioSource.getPayType() + "");
            bindNullableString(sql, 15, pAudioSource.getUpdateTime() + "");
            bindNullableString(sql, 16, pAudioSource.getRecentBuyTime() + "");
            bindNullableString(sql, 17, pAudioSource.getCreateBy() + "");
            bindNullableString(sql, 18, pAudioSource.getCommentCount() + "");
            bindNullableString(sql, 19, pAudioSource.getBookStatus() + "");
            bindNullableString(sql, 20, pAudioSource.getRelateId());
            bindNullableString(sql, 21, pAudioSource.getRelateType() + "");
            bindNullableString(sql, 22, pAudioSource.getPromotionDesc());
            bindNullableString(sql, 23, pAudioSource.getPromotionExpiring() + "");
            bindNullableString(sql, 24, pAudioSource.getDiscountPrice() + "");
            bindNullableString(sql, 25, pAudioSource.getDiscountVipPrice() + "");
            bindNullableString(sql, 26, pAudioSource.getPromotionType() + "");
            bindNullableString(sql, 27, pAudioSource.getFreeReadInfo());
            bindNullableString(sql, 28, pAudioSource.getFreeReadNonce());
            bindNullableString(sql, 29, pAudioSource.getFreeReadStartTime() + "");
            bindNullableString(sql, 30, pAudioSource.getExpires() + "");
            bindNullableString(sql, 31, pAudioSource.getRemain() + "");
            bindNullableString(sql, 32, pAudioSource.getBookId());
            bindNullableString(sql, 33, pAudioSource.getUserId());
            sql.execute();
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (sql != null) {
                sql.close();
            }
            database.endTransaction();
        }
        return true;
    }

    /**
     * Binds SQL NULL for a null string, since SQLiteStatement.bindString rejects null.
     */
    private static void bindNullableString(SQLiteStatement sql, int pos, String str) {
        if (str == null) {
            sql.bindNull(pos);
        } else {
            sql.bindString(pos, str);
        }
    }

    /**
     * Returns null for an empty UUID, when no row matches, or when reading the row throws.
     */
    public static AudioSource loadAudioSource(String pUuid) {
        if (TextUtils.isEmpty(pUuid)) {
            return null;
        }
        // Uses the application context from ContextUtil rather than one supplied by the caller.
        Context context = ContextUtil.getContext();
        ContentResolver cr = context.getContentResolver();
        Cursor cursor = cr.query(TableClassColumns.AudioSourceColumns.audioSourceUri, audioSourceColumns,
                "sourceUuid = ?", new String[]{pUuid}, null);
        try {
            // moveToNext on a fresh cursor lands on the first row; if several rows share the UUID
            // only that first one is read.
            if ((cursor != null) && (cursor.getCount() > 0) && cursor.moveToNext()) {
                AudioSource source = new AudioSource();
                source.setSourceUuid(cursor.getString(0));
                source.setTitle(cursor.getString(1));
                source.setCover(cursor.getString(2));
                source.setAuthor(cursor.getString(3));
                source.setAnchor(cursor.getString(4));
                // Numeric columns are parsed from their stored text; a NULL or non-numeric value
                // makes parseInt or parseLong throw NumberFormatException, which the catch turns
                // into a null result instead of a partly filled source.
                source.setBookType(Integer.parseInt(cursor.getString(5)));
                source.setDescription(cursor.getString(6));
                source.setArticleCount(Integer.parseInt(cursor.getString(7)));
                source.setPrice(Integer.parseInt(cursor.getString(8)));
                source.setVipPrice(Integer.parseInt(cursor.getString(9)));
                source.setIsAutoPurchase(Integer.parseInt(cursor.getString(10)));
                source.setIsPaid(Integer.parseInt(cursor.getString(11)));
                source.setSubscribed(Integer.parseInt(cursor.getString(12)));
                source.setPayType(Integer.parseInt(cursor.getString(13)));
                // Time fields such as updateTime, recentBuyTime, promotionExpiring and the
                // free-read times are parsed as long, because parseInt would throw for values
                // above 2147483647.
                source.setUpdateTime(Long.parseLong(cursor.getString(14)));
                source.setRecentBuyTime(Long.parseLong(cursor.getString(15)));
                source.setCreateBy(Integer.parseInt(cursor.getString(16)));
                source.setCommentCount(Integer.parseInt(cursor.getString(17)));
                source.setBookStatus(Integer.parseInt(cursor.getString(18)));
                source.setRelateId(cursor.getString(19));
                source.setRelateType(Integer.parseInt(cursor.getString(20)));
                source.setPromotionDesc(cursor.getString(21));
                source.setPromotionExpiring(Long.parseLong(cursor.getString(22)));
                source.setDiscountPrice(Integer.parseInt(cursor.getString(23)));
                source.setDiscountVipPrice(Integer.parseInt(cursor.getString(24)));
                source.setPromotionType(Integer.parseInt(cursor.getString(25)));
                source.setFreeReadInfo(cursor.getString(26));
                source.setFreeReadNonce(cursor.getString(27));
                source.setFreeReadStartTime(Long.parseLong(cursor.getString(28)));
                source.setExpires(Long.parseLong(cursor.getString(29)));
                source.setRemain(Long.parseLong(cursor.getString(30)));
                // Example of the position rule: getBookId was bound at position 32 in the save, so
                // it is read back from index 31, mFreeReadBookid.
                source.setBookId(cursor.getString(31));
                source.setUserId(cursor.getString(32));
                return source;
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
