package com.netease.pris.book.model;

import com.netease.pris.atom.data.Subscribe;

/**
 * One chapter (section) of a downloaded book as the catalog table (BookTocCatalog) keeps it, and
 * one download address of the batch-address reply. type 1 marks a charged chapter, payStatus 2 a
 * chapter the account may read; progress 100 means its file is complete.
 */
public class BookCatalog {
    /** Row id in the catalog table. */
    public int dbId;
    public String userId;
    public String bookId;
    /** The chapter's section id. */
    public String id;
    public String cipher;
    public String nonce;
    public int type;
    public int payStatus;
    public int playOrder;
    public String dir;
    public String fileName;
    public String md5;
    public int progress;
    public int isTemp;
    public int source;
    public long readTime;
    public long expireTime;
    public int hasExpire;
    public long authorWordUpdateTime;
    public int authorWordNeedUpdate;
    public Subscribe tmpSubscribeInfo;

    /** Download address: a link of type 2 is a zip of several chapters (children). */
    public int linkType;
    public String link;
    public BookCatalog[] children;

    public boolean isBatch() {
        return linkType == 2;
    }

    public boolean isFree() {
        return type == 0;
    }

    public boolean isPaid() {
        return payStatus == 2;
    }
}
