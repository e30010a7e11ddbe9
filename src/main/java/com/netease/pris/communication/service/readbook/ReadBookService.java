/*
 * Declares the read-book module's operations through ARouter: opening books in several ways,
 * keeping local book records, and downloading catalogs. It is obtained from
 * ModuleServiceManager.getReadBookService.
 */
package com.netease.pris.communication.service.readbook;

import android.content.Context;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.netease.pris.communication.model.bookShelf.BookStartPosition;
import com.netease.pris.communication.model.bookShelf.LocalBook;

import java.util.List;

/**
 * 阅读服务
 */
public interface ReadBookService extends IProvider {

    // 打开书籍
    void openBook(Context context, String bookId);

    void openPushBook(Context context, String bookId);

    // 打开书籍
    void openBook(Context context, String bookId, int bookState);

    // 打开书籍:支持指定开始阅读的位置
    void openBook(Context context, String bookId, BookStartPosition startPosition);

    //打开书籍：支持指定开始阅读的位置，和打开状态
    void openBook(Context context, String bookId, int bookState, BookStartPosition startPosition);

    //添加书籍信息
    void addLocalBookInfo(LocalBook bookInfo);

    //删除图书信息
    void deleteBookInfos(List<String> bookIds);

    //获取所有图书信息
    List<LocalBook> getLocalBookInfos();

    void updateMagazineAndPDFBookState(List<String> dataList);

    void clearBookSpeechMode(String bookId);

    /**
     * This looks up one local record by book id, unlike getLocalBookInfos, which returns them all.
     */
    LocalBook getLocalBookInfo(String bookId);

    void downloadBookAllCatalog(String bookId);

    /**
     * This takes no book id, so it cannot pick which catalog download to cancel.
     */
    void cancelDownloadBookAllCatalog();
}
