/*
 * Exposes the book shelf module to other modules as an ARouter service at its declared path,
 * turning each BookShelfService call into a call on a shelf singleton. ShelfManager handles
 * adding, lookup and removal of books, and ShelfManagerUpdate writes progress, order, update time
 * and sync results. ShelfNetRequestControl holds the add-shelf callbacks and syncs cached items,
 * while a refresh from the servers goes out as an event. The service holds no state of its own,
 * and init does nothing.
 */
package com.netease.bookshelf.communication;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.netease.bookshelf.eventbus.ManagerShelfEventBus;
import com.netease.bookshelf.manager.data.ShelfManager;
import com.netease.bookshelf.manager.data.ShelfManagerBookBean;
import com.netease.bookshelf.manager.data.ShelfManagerUpdate;
import com.netease.bookshelf.manager.net.ShelfNetRequestControl;
import com.netease.pris.communication.model.bookShelf.LocalBook;
import com.netease.pris.communication.model.bookShelf.SearchBook;
import com.netease.pris.communication.model.bookShelf.SyncModel;
import com.netease.pris.communication.service.boolShelf.BookShelfService;
import com.netease.pris.communication.service.boolShelf.callback.AddShelfBookCallBack;
import com.netease.pris.communication.service.boolShelf.callback.AddShelfLocalBookCallBack;

import java.util.List;

@Route(path = "/module_book_shelf/service")
public class BookShelfServiceImpl implements BookShelfService {


    @Override
    public void init(Context context) {

    }

    @Override
    public void updateBookShelfFromServers() {
        // Only posts an update event; the actual fetch is left to whatever handles that bus event.
        ManagerShelfEventBus.postUpdateShelf();
    }

    @Override
    public void addshelfLocalBook(LocalBook bookPath, AddShelfLocalBookCallBack callBack) {
        // The callback is handed unchanged to ShelfManagerBookBean together with the local book.
        ShelfManagerBookBean.getInstance().addLocalBook(bookPath, callBack);
    }

    @Override
    public void addShelfBaoyue(String baoyueId) {
        ShelfManager.getInstance().addMonthlyBook(baoyueId);

    }

    @Override
    public void addShelfBooks(List<String> books) {
        ShelfManager.getInstance().addBooks(books);

    }

    @Override
    public void addShelfBook(String bookId) {
        ShelfManager.getInstance().addBook(bookId);

    }

    @Override
    public void addShelfBookAndUpdateBook(String bookId, boolean isOrdered, int lastChapter, float progress) {
        // Adds the book together with its order flag, last chapter and progress in a single call.
        ShelfManager.getInstance().addBookWithProgress(bookId, isOrdered, lastChapter, progress);
    }

    @Override
    public boolean isBookShelfBook(String bookId) {
        return ShelfManager.getInstance().isBookOnShelf(bookId);
    }

    @Override
    public List<SearchBook> getAllShelfData() {
        return ShelfManager.getInstance().getSearchBooks();
    }

    @Override
    public void openBookItem(String ssid) {
        ShelfManager.getInstance().removeBook(ssid);
    }

    @Override
    public void updateBookProgressById(String ssid, int position, float progress) {
        ShelfManagerUpdate.getInstance().updateProgress(ssid, position, progress);
    }

    @Override
    public void updateIsVoiceReading(String ssid, boolean isVoiceReading) {
        // The boolean is stored through the order update, as 1 for voice reading and 0 otherwise.
        ShelfManagerUpdate.getInstance().updateOrder(ssid, isVoiceReading ? 1 : 0);
    }

    @Override
    public void doBookUpdateTimeLocal(String ssid, long updateTime) {
        ShelfManagerUpdate.getInstance().updateTime(ssid, updateTime);
    }

    @Override
    public void offLineDeleteShelfs() {
        // Offline deletions are handled by asking ShelfNetRequestControl to sync its cached items.
        ShelfNetRequestControl.getInstance().syncCachedItems();
    }

    @Override
    public void updateSyncBook(SyncModel model) {
        ShelfManagerUpdate.getInstance().applySync(model);
    }

    @Override
    public void addShelfCallBackListener(AddShelfBookCallBack shelfBookCallBack) {
        // Listeners are kept by the ShelfNetRequestControl singleton, so pair each add with
        // removeShelfCallBackListener below, using the same object.
        ShelfNetRequestControl.getInstance().addCallBack(shelfBookCallBack);
    }

    @Override
    public void removeShelfCallBackListener(AddShelfBookCallBack shelfBookCallBack) {
        ShelfNetRequestControl.getInstance().removeCallBack(shelfBookCallBack);
    }
}
