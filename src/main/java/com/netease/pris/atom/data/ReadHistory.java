/*
 * Wraps one reading-history row from a Cursor, read in one of two column layouts chosen by the
 * constructor's type: 0 reads a book row, and any other value reads an article-style row. Both
 * layouts share the row id, uid, title and read time at columns 0, 1, 2 and 4. Columns 3 and 5
 * hold author and book type in one layout, and article id and template in the other. Getters for
 * fields the chosen layout does not fill return null.
 */
package com.netease.pris.atom.data;

import android.database.Cursor;

public class ReadHistory {

    /* 已读和最近阅读的book相关 */
    private static final int SUB_CENTER_ID = 0;
    private static final int SUB_CENTER_UID = 1;
    private static final int SUB_CENTER_TITLE = 2;
    private static final int SUB_CENTER_BOOK_AUTHOR = 3;
    private static final int SUB_CENTER_READ_TIME = 4;
    private static final int SUB_CENTER_BOOK_TYPE = 5;
 
    /* 已读和最近阅读的subs相关 */
    private static final int SUB_CENTER_READ_TIME1 = 4;
    private static final int SUB_CENTER_BOOK_ARTICLE_ID = 3;
    private static final int SUB_CENTER_BOOK_ARTICLE_TEMPLATE = 5;
    private static final int SUB_CENTER_BOOK_ARTICLE_URL = 6;

    private long mReadtime;
    private String mBookAuthor;
    private String mTitle;
    private String mId;
    /**
     * Integer row id from column 0, returned by getID; it is distinct from mId, the string in
     * column 1 returned by getId.
     */
    private int _ID;
    private String mArticleId;
    private String mArticleTemplate;
    private String mArticleURl;
    private String mBookType;

    public ReadHistory(Cursor cursor,int type) {
        
        if(type==0){
            ReadHistoryBook(cursor);
        }else{
            ReadHistorySubs(cursor);
        }
    }
    
    /**
     * Public, so it can be called again on a cursor to overwrite the fields; it assumes the book
     * layout.
     */
    public void ReadHistoryBook(Cursor cursor){
        _ID = cursor.getInt(SUB_CENTER_ID);
        mId = cursor.getString(SUB_CENTER_UID);
        mTitle = cursor.getString(SUB_CENTER_TITLE);
        mBookAuthor = cursor.getString(SUB_CENTER_BOOK_AUTHOR);
        mBookType = cursor.getString(SUB_CENTER_BOOK_TYPE);
        mReadtime = cursor.getLong(SUB_CENTER_READ_TIME);

    }
    
    /**
     * Column 6 is read only in this layout, so the cursor must have at least seven columns.
     */
    public void ReadHistorySubs(Cursor cursor){
        _ID = cursor.getInt(SUB_CENTER_ID);
        mId = cursor.getString(SUB_CENTER_UID);
        mTitle = cursor.getString(SUB_CENTER_TITLE);
        mReadtime = cursor.getLong(SUB_CENTER_READ_TIME);
        mArticleId = cursor.getString(SUB_CENTER_BOOK_ARTICLE_ID);
        mArticleTemplate = cursor.getString(SUB_CENTER_BOOK_ARTICLE_TEMPLATE);
        mArticleURl = cursor.getString(SUB_CENTER_BOOK_ARTICLE_URL);
    }
    
    
    public long getReadtime() {
        return mReadtime;
    }

    public String getBookAuthor() {
        return mBookAuthor;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getId() {
        return mId;
    }
    
    public int getID() {
        return _ID;
    }
    
    
    public String getArticleId() {
        return mArticleId;
    }
    
    public String getArticleTemplate() {
        return mArticleTemplate;
    }
    
    public String getArticleURl() {
        return mArticleURl;
    }
    
    public String getBookType() {
        return mBookType;
    }
    
    public void setBookType(String bookType){
        mBookType=bookType;
    }

}
