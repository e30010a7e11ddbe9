package com.netease.readbook.protocol;

import com.netease.pris.book.model.BookBaoYue;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One book's info object ("data.book" of the book info reply). The getters carry the names of the
 * BookInfoData fields that DataConvertManager stores them in, not the names of the JSON keys:
 * getAuthor is the title, getPublisher the author, getFilePath/getMd5 the mime and submime,
 * getStatus the vip level, getProgress the paid flag, and so on (see the constructor).
 */
public class PBookInfo {

    private String bookId;
    private String title;
    private String cover;
    private String author;
    private String mime;
    private String subMime;
    private long updateTime;
    private int bookType;
    private int vip;
    private int payment;
    private int integrity;
    private int order;
    private int auto;
    private int follow;
    private int offline;
    private int online;
    private int bookState;
    private int commentCount;
    private String theme;
    private BookBaoYue baoYue;
    private BookBaoYue baoYueFree;
    private BookBaoYue freeRead;

    public PBookInfo(JSONObject json) {
        bookId = json.optString("id");
        title = json.optString("title");
        cover = json.optString("cover");
        author = json.optString("author");
        mime = json.optString("mime");
        subMime = json.optString("submime");
        updateTime = json.optLong("updateTime");
        bookType = json.optInt("bookType");
        vip = json.optInt("vip");
        payment = json.optInt("payment");
        integrity = json.optInt("integrity");
        order = json.optInt("order");
        auto = json.optInt("auto");
        follow = json.optInt("follow");
        offline = json.optInt("offline");
        online = json.optInt("online");
        bookState = json.optInt("bookState");
        commentCount = json.optInt("commentCount");
        theme = json.optString("theme");
        baoYue = firstOf(json.optJSONArray("baoyue"));
        baoYueFree = firstOf(json.optJSONArray("freeBaoyue"));
        JSONObject free = json.optJSONObject("freeRead");
        if (free != null) {
            freeRead = new BookBaoYue(free);
        }
    }

    private static BookBaoYue firstOf(JSONArray array) {
        JSONObject first = array != null ? array.optJSONObject(0) : null;
        return first != null ? new BookBaoYue(first) : null;
    }

    public String getBookId() {
        return bookId;
    }

    public String getAuthor() {
        return title;
    }

    public String getCoverUrl() {
        return cover;
    }

    public String getPublisher() {
        return author;
    }

    public String getFilePath() {
        return mime;
    }

    public String getMd5() {
        return subMime;
    }

    public long getLastReadTime() {
        return updateTime;
    }

    public int getType() {
        return bookType;
    }

    public int getStatus() {
        return vip;
    }

    public int getProgress() {
        return payment;
    }

    public int getPageCount() {
        return integrity;
    }

    public int getChapterCount() {
        return order;
    }

    public int getDownloadState() {
        return auto;
    }

    public int getVersion() {
        return follow;
    }

    public int getFileSize() {
        return offline;
    }

    public int getFlag() {
        return online;
    }

    public int getSortOrder() {
        return bookState;
    }

    public int getGroup() {
        return commentCount;
    }

    public String getTag() {
        return theme;
    }

    public BookBaoYue getBaoYue() {
        return baoYue;
    }

    public BookBaoYue getBaoYueFree() {
        return baoYueFree;
    }

    public BookBaoYue getFreeRead() {
        return freeRead;
    }
}
