/*
 * Stores an audiobook's track list in the musicinfos table, per account and book, and reads it
 * back as MusicInfoBean objects. Before saving, saveMusicInfos loads the stored rows through
 * getMusicInfos. It copies their download fields onto matching incoming beans and then rewrites
 * all rows in one transaction. The other methods change a few columns through the content
 * provider. Numbers are stored as text and parsed back, so the write order and the read order must
 * stay in step. Every public method is static and synchronized on the class, so a save and an
 * update never overlap.
 */
package com.netease.pris.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.netease.audioplayer.model.MusicInfoBean;
import com.netease.library.ui.audioplayer.model.AudioUrl;
import com.netease.pris.provider.BookSQLiteOpenHelper;
import com.netease.pris.provider.TableClassColumns;

import java.util.ArrayList;
import java.util.List;

public class ManagerMusicInfos
{
    /**
     * Projection for getMusicInfos, whose cursor reads by position: index 0 is id (never read), 1
     * is account_name, and so on up to 14, online_url. Reordering this array shifts every field
     * that is read.
     */
    static String[] columnNames = new String[]
            { "id", "account_name", "book_id", "title", "isbuy", "chapter_id", "price", "md5", "duration",
                    "size", "url", "download_url", "isDownload", "sownloadPercent", "online_url" };

    /**
     * SQLiteStatement.bindString rejects null, so a null value is bound as SQL NULL instead.
     */
    private static void bindStringOrNull(SQLiteStatement stmt, int index, String value)
    {
        if (value == null)
        {
            stmt.bindNull(index);
            return;
        }
        stmt.bindString(index, value);
    }

    public synchronized static boolean saveMusicInfos(Context context, String account, List<MusicInfoBean> musicInfos, String bookId)
    {
        boolean bRet = false;
        if (musicInfos == null || musicInfos.size() == 0)
        {
            return bRet;
        }

        // Stored rows for the same account and book. Matching below relies on MusicInfoBean
        // equality. The fields copied from a match keep a re-save from wiping a stored source,
        // flag or backup URL.
        List<MusicInfoBean> saveMusicInfos = getMusicInfos(context, account, bookId);

        SQLiteDatabase db = BookSQLiteOpenHelper.getInstance(context).getWritableDatabase();
        StringBuilder sql = new StringBuilder();
        sql.append("INSERT OR REPLACE INTO ");
        sql.append("musicinfos");
        sql.append(" VALUES(");

        // Fifteen placeholders, one for each musicinfos column in table order, because the
        // statement gives no column list.
        sql.append("?,?,?,?,?,  ");
        sql.append("?,?,?,?,? ");
        sql.append(",?,?,?,?,?");

        sql.append(");");
        SQLiteStatement musicInfoStatement = null;
        // All rows go in one transaction. If any bind or execute throws, setTransactionSuccessful
        // is skipped and endTransaction rolls back every row written so far.
        db.beginTransaction();

        try
        {
            // Compiled once and rebound for each bean. All 15 indexes are bound on every pass, so
            // no value carries over from the previous row.
            musicInfoStatement = db.compileStatement(sql.toString());
            for (int i = 0; i < musicInfos.size(); i++)
            {
                MusicInfoBean tempInfo = musicInfos.get(i);
                MusicInfoBean saveInfo = null;
                if (saveMusicInfos.contains(tempInfo))
                {
                    saveInfo = saveMusicInfos.get(saveMusicInfos.indexOf(tempInfo));
                }

                // The copied values overwrite fields on the caller's own bean, so the list passed
                // in is changed. A backup URL is taken over only when the new bean has none.
                if (saveInfo != null)
                {
                    tempInfo.setSource(saveInfo.getSource());
                    tempInfo.setFlag(saveInfo.getFlag());
                    if (TextUtils.isEmpty(tempInfo.getBackupUrl()))
                    {
                        tempInfo.setBackupUrl(saveInfo.getBackupUrl());
                    }
                }

                // id is bound as NULL rather than taken from the bean.
                musicInfoStatement.bindNull(1);
                bindStringOrNull(musicInfoStatement, 2, account);
                bindStringOrNull(musicInfoStatement, 3, bookId);
                bindStringOrNull(musicInfoStatement, 4, tempInfo.getTitle());
                // Integers are stored as decimal strings. For example, a pay state of 2 becomes
                // "2", which getMusicInfos turns back into 2 with Integer.parseInt.
                bindStringOrNull(musicInfoStatement, 5, tempInfo.getPayState() + "");
                bindStringOrNull(musicInfoStatement, 6, tempInfo.getArticleUuid());

                bindStringOrNull(musicInfoStatement, 7, tempInfo.getPrice());
                bindStringOrNull(musicInfoStatement, 8, tempInfo.getMd5());
                bindStringOrNull(musicInfoStatement, 9, tempInfo.getDuration() + "");
                bindStringOrNull(musicInfoStatement, 10, tempInfo.getBookSize() + "");
                bindStringOrNull(musicInfoStatement, 11, tempInfo.getPlayUrl());

                // Indexes 12 to 15 (download_url, isDownload, sownloadPercent, online_url) take
                // source, bitrate, flag and backup URL. getMusicInfos reads these back into the
                // same four fields.
                bindStringOrNull(musicInfoStatement, 12, tempInfo.getSource());
                bindStringOrNull(musicInfoStatement, 13, tempInfo.getBitrate() + "");
                bindStringOrNull(musicInfoStatement, 14, tempInfo.getFlag() + "");
                bindStringOrNull(musicInfoStatement, 15, tempInfo.getBackupUrl());

                musicInfoStatement.execute();
            }
            db.setTransactionSuccessful();
            bRet = true;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            bRet = false;
        }
        finally
        {
            if (musicInfoStatement != null)
            {
                musicInfoStatement.close();
            }
            db.endTransaction();
        }
        return bRet;
    }

    public synchronized static List<MusicInfoBean> getMusicInfos(Context context, String account, String bookId)
    {
        // Never returns null: a null context, or no matching rows, gives an empty list.
        List<MusicInfoBean> musicInfos = new ArrayList<MusicInfoBean>();
        musicInfos.clear();
        if (context == null)
        {
            return musicInfos;
        }

        StringBuffer where = new StringBuffer(20);
        where.append("account_name").append(" = ? ");
        String[] whereArgs =
        { account };
        // With a null or empty bookId only the account filters, so rows from every book of that
        // account come back. For example, bookId "" gives "account_name = ? " with args {account}.
        if (bookId != null && bookId.length() > 0)
        {
            where.append(" and ").append("book_id").append(" = ? ");
            whereArgs = new String[]
                    { account, bookId };
        }

        Cursor cursor = context.getContentResolver().query(TableClassColumns.MusicInfoBeanColumns.musicInfoBeanUri, columnNames,
                where.toString(), whereArgs, null);

        try
        {
            if (cursor != null && cursor.getCount() > 0)
            {
                while (cursor.moveToNext())
                {
                    MusicInfoBean musicInfoBean = new MusicInfoBean();
                    musicInfoBean.setState(cursor.getInt(1));
                    musicInfoBean.setSongId(cursor.getString(2));
                    musicInfoBean.setTitle(cursor.getString(3));
                    // Integer.parseInt and Long.parseLong throw NumberFormatException on null or
                    // non-numeric text, so these columns must hold numbers.
                    musicInfoBean.setPayState(Integer.parseInt(cursor.getString(4)));
                    musicInfoBean.setArticleUuid(cursor.getString(5));

                    musicInfoBean.setPrice(cursor.getString(6));
                    musicInfoBean.setMd5(cursor.getString(7));
                    musicInfoBean.setDuration(Integer.parseInt(cursor.getString(8)));
                    musicInfoBean.setBookSize(Long.parseLong(cursor.getString(9)));
                    musicInfoBean.setPlayUrl(cursor.getString(10));

                    musicInfoBean.setSource(cursor.getString(11));
                    musicInfoBean.setBitrate(Integer.parseInt(cursor.getString(12)));
                    musicInfoBean.setFlag(Integer.parseInt(cursor.getString(13)));
                    musicInfoBean.setBackupUrl(cursor.getString(14));
                    musicInfos.add(musicInfoBean);
                }
            }
        }
        finally
        {
            // Closed in finally, so the cursor is released even when a parse throws.
            if (cursor != null)
            {
                cursor.close();
            }
        }

        return musicInfos;
    }

    public synchronized static void updateDownloadInfo(Context context, MusicInfoBean info)
    {
        // Nothing is written when there is no download source.
        if (context == null || info == null || TextUtils.isEmpty(info.getSource()))
        {
            return;
        }
        // Sets bitrate to 1 on the caller's bean; that value is what goes into isDownload.
        info.setBitrate(1);
        ContentValues values = new ContentValues();
        values.put("download_url", info.getSource());
        values.put("isDownload", info.getBitrate());
        // Matches on chapter_id alone, so rows with that chapter under every account and book are
        // updated.
        context.getContentResolver().update(TableClassColumns.MusicInfoBeanColumns.musicInfoBeanUri, values, "chapter_id=?",
                new String[]
                { info.getArticleUuid() });
    }

    public synchronized static void clearDownloadInfo(Context context)
    {
        ContentValues values = new ContentValues();
        values.put("download_url", "");
        values.put("isDownload", 0);
        // An empty selection with no args puts no row filter on the update. download_url becomes
        // "" and isDownload becomes 0 across the table.
        context.getContentResolver().update(TableClassColumns.MusicInfoBeanColumns.musicInfoBeanUri, values, "", null);
    }

    public synchronized static void updateOnlineUrls(Context context, String account, String bookId, List<AudioUrl> urls, boolean isBuyAll)
    {

        if (context == null || TextUtils.isEmpty(bookId))
        {
            return;
        }

        // One provider update per URL; an empty list writes nothing.
        for (int i = 0; i < urls.size(); i++)
        {
            AudioUrl url = urls.get(i);
            ContentValues values = new ContentValues();
            values.put("online_url", url.getDownloadUrl());

            // isbuy becomes 2 only when the whole book is bought and this URL's download state is
            // 1. Otherwise isbuy keeps its stored value and only online_url changes.
            if (isBuyAll && url.getDownloadState() == 1)
            {
                values.put("isbuy", 2);
            }

            context.getContentResolver().update(TableClassColumns.MusicInfoBeanColumns.musicInfoBeanUri, values,
                    "chapter_id=? and book_id=? and account_name=?",
                    new String[]
                    { url.getArticleUuid(), bookId, account });
        }
    }
}
