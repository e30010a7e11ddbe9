/*
 * Maps one row of a shelf database cursor to a BookBean by fixed column index, filling fields
 * through setters in column order 0 to 31.
 */
package com.netease.bookshelf.model;

import android.database.Cursor;

/**
 * 从db的cursor里构建书架model的类
 */
public class ShelfBookFactory {

    /**
     * 从书架db的cursor里构建书籍
     *
     * @param cursor db的cursor
     * @return 当前行对应的书籍
     */
    public static BookBean fromCursor(Cursor cursor) {
        // Reads only the current row and never moves the cursor, so the caller must position it
        // first. Columns are read by index, so the query's projection must list them in exactly
        // this order or every later field shifts.
        BookBean book = new BookBean();
        book.setRowId(cursor.getInt(0));
        // A null source column is kept as null, and BookBean.getSource then returns the account id
        // instead.
        book.setSource(cursor.getString(1));
        book.setBookId(cursor.getString(2));
        book.setTitle(cursor.getString(3));
        book.setCover(cursor.getString(4));
        book.setAuthor(cursor.getString(5));
        book.setAnchor(cursor.getString(6));
        book.setOrder(cursor.getInt(7));
        book.setGroupName(cursor.getString(8));
        book.setGroupId(cursor.getString(9));
        book.setType(cursor.getString(10));
        book.setPublishType(cursor.getInt(11));
        book.setBaoyueCount(cursor.getInt(12));
        book.setBaoyueExpires(cursor.getLong(13));
        book.setUpdateTitle(cursor.getString(14));
        book.setArticleCount(cursor.getInt(15));
        book.setUpdateCount(cursor.getInt(16));
        book.setTotalPercent(cursor.getFloat(17));
        book.setReadCount(cursor.getInt(18));
        book.setUpdateTime(cursor.getLong(19));
        book.setLastUpdateTime(cursor.getLong(20));
        book.setRecordTime(cursor.getLong(21));
        book.setModifiedTime(cursor.getLong(22));
        book.setCorner(cursor.getInt(23));
        book.setZoneType(cursor.getInt(24));
        book.setRecFlag(cursor.getInt(25));
        book.setFreeReadFromNewWelfare(cursor.getInt(26));
        book.setFlagA(cursor.getInt(27));

        book.setFlagB(cursor.getInt(28));
        book.setIntegrity(cursor.getInt(29));

        book.setBookType(cursor.getInt(30));
        // The stored mime category replaces the -1 default instead of being recomputed from mime
        // strings as the JSON constructor does.
        book.setMimeType(cursor.getInt(31));

        return book;

    }

}
