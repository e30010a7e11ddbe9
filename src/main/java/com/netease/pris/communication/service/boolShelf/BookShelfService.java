/*
 * Declares the book-shelf operations that other modules call through ARouter, covering adding
 * books, progress, timestamps, sync and listeners. Because it extends IProvider, an implementation
 * registered at the book-shelf service path can be injected into ModuleServiceManager and obtained
 * from getBookShelfService.
 */
package com.netease.pris.communication.service.boolShelf;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.netease.pris.communication.model.bookShelf.LocalBook;
import com.netease.pris.communication.model.bookShelf.SearchBook;
import com.netease.pris.communication.model.bookShelf.SyncModel;
import com.netease.pris.communication.service.boolShelf.callback.AddShelfBookCallBack;
import com.netease.pris.communication.service.boolShelf.callback.AddShelfLocalBookCallBack;

import java.util.List;

/**
 * BoolShelf Service
 */
public interface BookShelfService extends IProvider {

    // 获取全部收藏书籍数据
    List<SearchBook> getAllShelfData();

    // 是否为书架上图书
    boolean isBookShelfBook(String bookId);

    //往书架中添加book
    void addShelfBook(String bookId);

    //往书架中添加多本book
    void addShelfBooks(List<String> mBookIdList);

    //添加本地图书到书架
    void addshelfLocalBook(LocalBook bookItem, AddShelfLocalBookCallBack mAddShelfLocalBookCallBack);

    void offLineDeleteShelfs();

    /**
     * Takes the book id plus a flag, an integer source and a float progress. The interface does
     * not say what values source or progress may take.
     */
    void addShelfBookAndUpdateBook(String bookId, boolean isAttachDetailInfo,int source, float progress);

    //添加监听
    void addShelfCallBackListener(AddShelfBookCallBack mAddShelfBookCallBack);

    /**
     * The open time is passed as a long, and the book is identified only by its id.
     */
    void doBookUpdateTimeLocal(String bookId, long lastOpenTime);

    /**
     * Unlike addShelfBookAndUpdateBook, this call also takes an integer book type alongside the
     * float progress.
     */
    void updateBookProgressById(String bookId, int booktype, float progress);

    //同步数据
    void updateSyncBook(SyncModel bookItem);

    //打开书籍
    void openBookItem(String bookid);

    //收藏包月资源
    void addShelfBaoyue(String baoyueid);

    /**
     * This is the counterpart of addShelfCallBackListener and takes the same callback type.
     */
    void removeShelfCallBackListener(AddShelfBookCallBack mAddShelfBookCallBack);

    void updateIsVoiceReading(String mBookid, boolean voiceReading);

    void updateBookShelfFromServers();

}
