package com.cydanex.commonreader.book.builder;

/** Told when the chapter of the page on screen has finished loading or failed to. */
public interface ICurrentPageLoadFinishListener {
    void onCurrentPageLoadFinish();
}
