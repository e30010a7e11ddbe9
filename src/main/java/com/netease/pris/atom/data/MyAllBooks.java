/*
 * Holds one book collection response parsed from JSON: a title, counts of uploaded books, paid
 * books and paid baoyue items, a next value, and lists of BookInfo and BookBaoYue. Both lists are
 * always created, even when their arrays are missing, so addBookInfo can append without a null
 * check. Callers can overwrite the title and next value and set the load-more flag afterwards.
 */
package com.netease.pris.atom.data;

import com.netease.pris.book.model.BookBaoYue;
import com.netease.pris.social.data.BookInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyAllBooks {
    private String title;
    private int uploadBooks;
    private int paidBooks;
    private int paidBaoYues;
    private String next;
    private List<BookInfo> books;
    private List<BookBaoYue> baoyues;
    /**
     * Not read from JSON; false until setIsLoadMore is called.
     */
    private boolean isLoadMore;

    public MyAllBooks(JSONObject json) {
        title = json.optString("title");
        uploadBooks = json.optInt("uploadBooks");
        paidBooks = json.optInt("paidBooks");
        paidBaoYues = json.optInt("paidBaoYues");
        // optString yields an empty string, not null, when there is no next value.
        next = json.optString("next");
        books = new ArrayList<BookInfo>();
        JSONArray array = json.optJSONArray("books");
        if (array != null) {
            int length = array.length();
            for (int i = 0; i < length; i++) {
                JSONObject json1 = array.optJSONObject(i);
                books.add(new BookInfo(json1));
            }
        }
        // The list key is "baoyue", not the counter key "paidBaoYues".
        baoyues = new ArrayList<BookBaoYue>();
        JSONArray array1 = json.optJSONArray("baoyue");
        if (array1 != null) {
            int length = array1.length();
            for (int i = 0; i < length; i++) {
                JSONObject json2 = array1.optJSONObject(i);
                baoyues.add(new BookBaoYue(json2));
            }
        }
    }

    public String getTitle() {
        return title;
    }

    public int getUploadBooks() {
        return uploadBooks;
    }

    public int getPaidBooks() {
        return paidBooks;
    }

    public int getPaidBaoYues() {
        return paidBaoYues;
    }

    public String getNext() {
        return next;
    }

    public List<BookInfo> getBooks() {
        return books;
    }

    public List<BookBaoYue> getBaoyues() {
        return baoyues;
    }
    
    public boolean isLoadMore() {
        return isLoadMore;
    }

    public void setIsLoadMore(boolean isLoadMore) {
        this.isLoadMore = isLoadMore;
    }

    public void setNext(String next) {
        this.next = next;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Appends to the same list object that getBooks returns.
     */
    public void addBookInfo(BookInfo info) {
        books.add(info);
    }
}
