/*
 * Applies changes to single books, such as reading progress, rank, local update time, group title
 * and a key change after sync, to the shelf list that ShelfManager holds. Most methods look up an
 * item by key in ShelfManager.getInstance().getShelfItems(), pass the list through
 * ShelfManagerUtil, post an event and hand the returned list to a ManagerBookDao write on the
 * worker. The methods lock this object, which is a different monitor from ShelfManager's, so they
 * do not exclude ShelfManager's edits. refreshFromDb reloads from the database and installs the
 * result with setShelfItems.
 */
package com.netease.bookshelf.manager.data;

import com.netease.bookshelf.db.ManagerBookDao;
import com.netease.bookshelf.eventbus.ManagerShelfEventBus;
import com.netease.bookshelf.manager.net.ShelfNetRequestControl;
import com.netease.bookshelf.model.AddBook;
import com.netease.bookshelf.model.BookBean;
import com.netease.bookshelf.model.ShelfItemData;
import com.netease.bookshelf.model.ShelfModel;
import com.netease.pris.communication.model.bookShelf.SyncModel;
import com.netease.service.pris.PRISService;
import com.netease.util.schedulers.SchedulersUtil;
import com.netease.util.schedulers.concereinteeface.IoworkInterface;

import java.util.ArrayList;
import java.util.List;

public class ShelfManagerUpdate {

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static ShelfManagerUpdate instance;

    public static ShelfManagerUpdate getInstance() {
        if (instance == null) {
            instance = new ShelfManagerUpdate();
        }
        return instance;
    }

    /**
     * An unknown key does nothing. The item's page and progress are updated and its size set to 1,
     * and the list is then collapsed and reindexed. The result goes to the database through
     * updateReadProgress; it is not passed to setShelfItems.
     */
    public synchronized void updateProgress(String key, final int pageNum, final float progress) {
        final String userName = PRISService.getInstance().getAccountId();
        final List<ShelfItemData> items = ShelfManager.getInstance().getShelfItems();
        final ShelfItemData removeItem = ShelfManagerUtil.findItemByName(items, key);
        if (removeItem != null) {
            final List<ShelfItemData> updateItems = ShelfManagerUtil.
                    reindexItems(ShelfManagerUtil.collapseAllGroups(
                            ShelfManagerUtil.updateItemSize(ShelfManagerUtil.
                                    updateItemPosition(items, removeItem,
                                            pageNum, progress), removeItem, 1)));
            ManagerShelfEventBus.notifyProgressChanged();

            SchedulersUtil.executeWork(new IoworkInterface() {
                @Override
                public void doWork() {
                    List<BookBean> bookBeens = ShelfManagerUtil.toBookBeans(updateItems);
                    ManagerBookDao.updateReadProgress(userName, bookBeens);
                }
            });
        }
    }

    /**
     * group is passed to updateItemRank as the new rank source. The result is persisted with
     * updateVoiceReading, and an unknown key does nothing.
     */
    public synchronized void updateOrder(String key, final int group) {
        final String userName = PRISService.getInstance().getAccountId();
        final List<ShelfItemData> items = ShelfManager.getInstance().getShelfItems();
        final ShelfItemData readItem = ShelfManagerUtil.findItemByName(items, key);

        if (readItem != null) {
            final List<ShelfItemData> updateItems = ShelfManagerUtil.updateItemRank(items, readItem, group);
            ManagerShelfEventBus.notifyProgressChanged();

            SchedulersUtil.executeWork(new IoworkInterface() {
                @Override
                public void doWork() {
                    List<BookBean> bookBeens = ShelfManagerUtil.toBookBeans(updateItems);
                    ManagerBookDao.updateVoiceReading(userName, bookBeens);
                }
            });
        }
    }

    /**
     * An unknown key does nothing. Otherwise only the local update time is persisted, after a
     * shelf-changed event.
     */
    public synchronized void updateTime(String key, final long localUpdateTime) {
        final String userName = PRISService.getInstance().getAccountId();
        final List<ShelfItemData> items = ShelfManager.getInstance().getShelfItems();
        final ShelfItemData localItem = ShelfManagerUtil.findItemByName(items, key);
        if (localItem != null) {
            final List<ShelfItemData> updateItems = ShelfManagerUtil.
                    updateItemTime(items, localItem, localUpdateTime);
            ManagerShelfEventBus.notifyShelfChanged();
            SchedulersUtil.executeWork(new IoworkInterface() {
                @Override
                public void doWork() {
                    List<BookBean> bookBeens = ShelfManagerUtil.toBookBeans(updateItems);
                    ManagerBookDao.updateLocalUpdateTime(userName, bookBeens);
                }
            });
        }
    }

    /**
     * The sync request is sent on the caller's thread before the worker writes the renamed list to
     * the database.
     */
    public synchronized void updateModelGroup(ShelfModel model, String newTitle) {
        final String userName = PRISService.getInstance().getAccountId();
        final List<ShelfItemData> items = ShelfManager.getInstance().getShelfItems();
        ShelfItemData groupItem = ShelfManagerUtil.findItemByName(items, model.getId());
        final List<ShelfItemData> newItems = ShelfManagerUtil.
                reindexItems(ShelfManagerUtil.renameItem(items, groupItem, newTitle));
        ManagerShelfEventBus.notifyShelfChanged();

        ShelfNetRequestControl.getInstance().deleteShelfItems(newItems);

        SchedulersUtil.executeWork(new IoworkInterface() {
            @Override
            public void doWork() {

                List<BookBean> bookBeens = ShelfManagerUtil.toBookBeans(newItems);
                ManagerBookDao.updateBooks(userName, bookBeens);
            }
        });
    }

    /**
     * Unlike ShelfManager.refreshShelfItems, an empty result leaves the list in memory as it is.
     * The rebuilt list is installed in place, synced, and then written back to the database in
     * full.
     */
    public synchronized void refreshFromDb() {
        final String userName = PRISService.getInstance().getAccountId();
        List<ShelfItemData> temp = ShelfManager.getInstance().loadShelfItems(userName);
        if (temp == null || temp.isEmpty()) {
            return;
        }
        final List<ShelfItemData> items = ShelfManagerUtil.reindexItems(
                ShelfManagerUtil.sortItemsByType(ShelfManagerUtil.collapseAllGroups(
                        ShelfManagerUtil.groupItemsByKey(temp))));
        ShelfManager.getInstance().setShelfItems(items);
        ShelfNetRequestControl.getInstance().deleteShelfItems(items);

        SchedulersUtil.executeWork(new IoworkInterface() {
            @Override
            public void doWork() {
                List<BookBean> bookBeens = ShelfManagerUtil.toBookBeans(items);
                ManagerBookDao.updateBooks(userName, bookBeens);
            }
        });
    }

    /**
     * The rename itself runs on the worker, under the same lock as the other shelf updates.
     */
    public synchronized void applySync(final SyncModel syncModel) {
        final String userName = PRISService.getInstance().getAccountId();
        SchedulersUtil.executeWork(new IoworkInterface() {
            @Override
            public void doWork() {
                // Uses the same monitor as this class's synchronized methods, so the rename does
                // not overlap them.
                synchronized (ShelfManagerUpdate.this) {
                    final List<ShelfItemData> items = ShelfManager.getInstance().getShelfItems();
                    // An empty shelf returns before the add request and the event are sent.
                    if (items == null || items.isEmpty()) {
                        return;
                    }
                    ShelfItemData temp = ShelfManagerUtil.findItemByName(items, syncModel.getOldKey());
                    // If the old key is not found, nothing is renamed, but the add request and the
                    // event below still go out.
                    if (temp != null) {
                        temp.setBookCount(2);
                        // The item is changed in place, so the list in memory shows the new key
                        // without being replaced.
                        temp.setBookId(syncModel.getNewKey());
                        temp.setDepth(-10000);
                        BookBean book = ShelfManagerUtil.toBookBean(temp, userName);
                        // The stored row is found by its old key and rewritten with the renamed
                        // item.
                        ManagerBookDao.updateBookKey(userName, book, syncModel.getOldKey());
                    }
                }
                // The AddBook request is built and sent outside the lock, and its type is always
                // "book".
                List<AddBook> addBooks = new ArrayList<>();
                AddBook addBook = new AddBook();
                addBook.setBookId(syncModel.getNewKey());
                addBook.setBookType("book");
                addBooks.add(addBook);
                ShelfNetRequestControl.getInstance().addBooks(addBooks);
                ManagerShelfEventBus.notifyShelfChanged();
            }
        });
    }

}
