/*
 * Reads and writes font records: queries go through the content resolver and build one PrisFont
 * per cursor row, while bulk inserts use the writable database of SQLiteOpenHelperEx directly in a
 * single transaction. addFonts appends the given fonts and replaceFonts clears the fonts table
 * first, both through insertFonts. updateFontState marks one font downloaded and stores its path
 * and state by name.
 */
package com.netease.pris.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.netease.pris.atom.data.PrisFont;
import com.netease.pris.provider.SQLiteOpenHelperEx;
import com.netease.pris.provider.TableClassColumns;

import java.util.LinkedList;
import java.util.List;

public class ManagerFonts {

    /**
     * Returns every font except the one with the given name, or all fonts when name is empty; the
     * result is null, not an empty list, when no row matches, the context is null or no cursor
     * comes back.
     */
    public static List<PrisFont> queryFontsExcluding(Context ctx, String name) {
        List<PrisFont> fonts = null;
        String selection = null;
        String[] selectionArgs = null;
        if (!TextUtils.isEmpty(name)) {
            selection = "name <> ?";
            selectionArgs = new String[]{name};
        }
        if (ctx != null) {
            Cursor c = ctx.getContentResolver().query(TableClassColumns.PrisFontColumns.prisFontUri,
                    PrisFont.Projection,
                    selection, selectionArgs,
                    null);
            if (c != null) {
                if (c.moveToFirst()) {
                    fonts = new LinkedList<PrisFont>();
                    do {
                        PrisFont font = new PrisFont(c);
                        fonts.add(font);
                    } while (c.moveToNext());
                }
                c.close();
            }
        }

        return fonts;
    }

    public static List<PrisFont> queryFeaturedFonts(Context ctx) {
        List<PrisFont> fonts = null;
        if (ctx != null) {
            // Same null-for-nothing result as queryFontsExcluding, limited to rows whose featured
            // column is 1.
            Cursor c = ctx.getContentResolver().query(TableClassColumns.PrisFontColumns.prisFontUri,
                    PrisFont.Projection, "featured=1", null, null);
            if (c != null) {
                if (c.moveToFirst()) {
                    fonts = new LinkedList<PrisFont>();
                    do {
                        PrisFont font = new PrisFont(c);
                        fonts.add(font);
                    } while (c.moveToNext());
                }
                c.close();
            }
        }

        return fonts;
    }

    public static void updateFontState(Context ctx, PrisFont font) {
        if (ctx != null && font != null && !TextUtils.isEmpty(font.getPath())) {
            // setDownloaded runs before getState is read, so the stored state is the one it sets;
            // the row is found by name, and a font without a path is not written.
            font.setDownloaded();
            ContentValues values = new ContentValues();
            values.put("path", font.getPath());
            values.put("state", font.getState());
            ctx.getContentResolver().update(TableClassColumns.PrisFontColumns.prisFontUri, values,
                    "name=?",
                    new String[] {
                            font.getName()
                    });
        }
    }

    private static void insertFonts(Context ctx, List<PrisFont> fonts,
            boolean removeBeforeAdding) {
        // A null or empty list does nothing, so replaceFonts with an empty list leaves the
        // existing fonts in place.
        if (ctx != null && fonts != null && fonts.size() > 0) {
            SQLiteDatabase database = SQLiteOpenHelperEx.getInstance(ctx).getWritableDatabase();
            database.beginTransaction();
            SQLiteStatement sql = null;

            try {
                StringBuilder sbInsert = new StringBuilder();
                sbInsert.append(" INSERT INTO ").append("fonts")
                        .append("(")
                        .append("name").append(",")
                        .append("desc").append(",")
                        .append("len").append(",")
                        .append("md").append(",")
                        .append("state").append(",")
                        .append("path").append(",")
                        .append("url").append(",")
                        .append("featured").append(")")
                        .append(" VALUES(").append("?,?,?,?,?,?,?,?")
                        .append(");");

                sql = database.compileStatement(sbInsert.toString());

                // The delete runs in the same transaction as the inserts, so if any insert throws,
                // the transaction is not marked successful and the old fonts are restored when it
                // ends.
                if (removeBeforeAdding) {
                    database.execSQL("delete from fonts");
                }

                // One compiled statement is reused for every font; all eight positions are rebound
                // on each pass, so no value carries over from the previous font.
                for (PrisFont font : fonts) {
                    bindNullableString(sql, 1, font.getName());
                    bindNullableString(sql, 2, font.getDescJSON());
                    sql.bindLong(3, font.getLength());
                    bindNullableString(sql, 4, font.getMD5());
                    sql.bindLong(5, font.getState());
                    bindNullableString(sql, 6, font.getPath());
                    bindNullableString(sql, 7, font.getURL());
                    sql.bindLong(8, font.getFeatured());

                    sql.execute();
                }
                database.setTransactionSuccessful();

            } catch (Exception e) {
                // Errors are printed and swallowed; the methods return void, so callers cannot
                // tell the write was rolled back.
                e.printStackTrace();
            } finally {
                if (sql != null) {
                    sql.close();
                }
                database.endTransaction();
            }
        }
    }

    public static void addFonts(Context ctx, List<PrisFont> fonts) {
        insertFonts(ctx, fonts, false);
    }

    public static void replaceFonts(Context ctx, List<PrisFont> fonts) {
        insertFonts(ctx, fonts, true);
    }

    private static void bindNullableString(SQLiteStatement sql, int pos, String str) {
        if (str == null) {
            sql.bindNull(pos);
        } else {
            sql.bindString(pos, str);
        }
    }

}
