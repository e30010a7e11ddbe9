package com.cydanex.commonreader;

/** The page count of a chapter laid out at the current settings. */
public interface IGetPageCountCallback {
    /** hasNext is true while more chapters of the same request are still to be counted. */
    void onPageCount(String chapterId, int pageCount, boolean hasNext);
}
