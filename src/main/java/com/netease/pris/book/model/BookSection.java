package com.netease.pris.book.model;

/**
 * One page file of a section-split chapter as the BookSection table keeps it: sectionId is the
 * page's id in the chapter's section catalog, cp/nn its cipher and nonce, downloadPercentage 100
 * once its file is complete.
 */
public class BookSection {
    /** Row id in the section table (-1 before it is stored). */
    public int id = -1;
    public String bookId;
    public String chapterId;
    public String sectionId;
    public String cp;
    public String nn;
    public String fileName;
    public String md5;
    public int downloadPercentage;
}
