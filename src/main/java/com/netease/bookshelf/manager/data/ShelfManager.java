/*
 * Holds the shelf for the current account as one static list of ShelfItemData. Each shelf edit
 * changes that list first and then persists and syncs it. Most edits run under the instance lock:
 * they find items with ShelfManagerUtil.findItemByName, rebuild the list through a chain of
 * ShelfManagerUtil calls that usually ends in reindexItems, and post ManagerShelfEventBus events.
 * They then schedule BookBean conversion and ManagerBookDao writes with SchedulersUtil.executeWork
 * and hand the list to ShelfNetRequestControl.deleteShelfItems. The add methods only build AddBook
 * requests for ShelfNetRequestControl and leave the list untouched. ShelfManagerUpdate and
 * ShelfManagerBookBean reach the same list through getShelfItems.
 */
package com.netease.bookshelf.manager.data;

import android.text.TextUtils;

import com.netease.bookshelf.db.ManagerBookDao;
import com.netease.bookshelf.eventbus.ManagerShelfEventBus;
import com.netease.bookshelf.manager.net.ShelfNetRequestControl;
import com.netease.bookshelf.manager.ui.ShelfModelsUtil;
import com.netease.bookshelf.model.AddBook;
import com.netease.bookshelf.model.BookBean;
import com.netease.bookshelf.model.ShelfItemData;
import com.netease.bookshelf.model.ShelfModel;
import com.netease.pris.communication.communication.ModuleServiceManager;
import com.netease.pris.communication.model.bookShelf.SearchBook;
import com.netease.pris.statistic.MAStatistic;
import com.netease.service.pris.PRISService;
import com.netease.util.schedulers.SchedulersUtil;
import com.netease.util.schedulers.concereinteeface.IoworkInterface;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Shelf内存存储类，内部为静态数据列表
 */
public class ShelfManager {

    /**
     * Created on the first getInstance call and returned on every later call.
     */
    private static ShelfManager instance;
    /**
     * Static, so it is shared across instances. setShelfItems and refreshShelfItems refill it in
     * place, but most edit methods replace the reference with the list ShelfManagerUtil returns. A
     * list that a caller got earlier from getShelfItems may therefore stop being the current one
     * after such an edit.
     */
    private static List<ShelfItemData> shelfItems = new ArrayList<>();

    public static ShelfManager getInstance() {
        if (instance == null) {
            instance = new ShelfManager();
        }
        return instance;
    }

    /**
     * Returns the live list, not a copy, so anything the caller changes in it changes the shelf.
     * The lock covers only the read of the reference, not the caller's later use of the list.
     */
    public synchronized List<ShelfItemData> getShelfItems() {
        return shelfItems;
    }

    /**
     * Clears and refills the existing list object, so holders of an earlier getShelfItems result
     * see the new contents. A null argument makes addAll throw after the list has already been
     * cleared.
     */
    public synchronized void setShelfItems(List<ShelfItemData> items) {
        shelfItems.clear();
        shelfItems.addAll(items);
    }

    /**
     * Reads the stored books for userName and converts them with toShelfItems. It neither groups
     * nor sorts them and does not touch shelfItems; refreshShelfItems and
     * ShelfManagerUpdate.refreshFromDb apply the grouping chain themselves.
     */
    public List<ShelfItemData> loadShelfItems(String userName) {
        List<BookBean> books = ManagerBookDao.getBooks(userName);
        List<ShelfItemData> items =

             ShelfManagerUtil.toShelfItems(books);
        return items;
    }

    public synchronized List<ShelfItemData> refreshShelfItems() {
        List<ShelfItemData> temp = loadShelfItems(PRISService.getInstance().getAccountId());
        // When the store has no books for the account, the shelf in memory is emptied too.
        // ShelfManagerUpdate.refreshFromDb instead keeps the old list in this case.
        if (temp == null || temp.isEmpty()) {
            shelfItems.clear();
            return shelfItems;
        }
        // The innermost call runs first, so items are grouped, then collapsed, then sorted, and
        // indexes are assigned last, after the final order is known.
        // ShelfManagerUpdate.refreshFromDb uses the same chain.
        temp = ShelfManagerUtil.reindexItems(
                        ShelfManagerUtil.sortItemsByType(
                        ShelfManagerUtil.collapseAllGroups(
                        ShelfManagerUtil.groupItemsByKey(temp))));
        // Refilled rather than reassigned, so the list object already handed out by getShelfItems
        // keeps showing the reloaded shelf.
        shelfItems.clear();
        shelfItems.addAll(temp);

        return shelfItems;
    }

    /**
     * Scans the model list for the given selection state and skips virtual models. Returns the
     * first model whose id equals modelKey, or null when none matches.
     */
    public ShelfModel findShelfModel(String modelKey, boolean selected) {
        ShelfModel shelfModel = null;
        List<ShelfModel> chooseModels = ShelfModelsUtil.getModels(selected);
        for (ShelfModel model : chooseModels) {
            if (!model.isVirtual() && model.getId().equals(modelKey)) {
                shelfModel = model;
                break;
            }
        }
        return shelfModel;
    }

    /**
     * Null ids are left out, and the set merges duplicate ids, so two models sharing an id give
     * one entry.
     */
    public HashSet<String> getModelIds() {
        HashSet<String> modelIds = new HashSet<>();
        List<ShelfModel> models = ShelfModelsUtil.getAllModels();
        for (ShelfModel model : models) {
            if (model.getId() != null) {
                modelIds.add(model.getId());
            }
        }
        return modelIds;
    }

    /**
     * Removes the books behind the given models. Matching items are found both at top level and
     * inside groups. Items with status 1 are tracked and marked type 0 at index 0. The items are
     * then taken out through removeItemsFromList, the list is regrouped, and events are posted.
     * The database delete, the sync cache and the deletion of reading data run later on the
     * worker.
     */
    public synchronized void deleteModels(final List<ShelfModel> models, final boolean newZip, final boolean del) {
        final String userName = PRISService.getInstance().getAccountId();
        final List<ShelfItemData> items = collectItems(models);
        for (ShelfItemData item : items) {
            // addItemToShelf changes only status-1 items, so every other item passes through the
            // loop with no change.
            if (item.getStatus() == 1) {
                MAStatistic.trackPoint("b1-48", new String[]{item.getBookId()});
            }
            // silence is true, so no AddBook request goes out; only the type and index are changed
            // in the list.
            addItemToShelf(item, true);
        }
        // newZip and del are passed on unchanged; their effect is decided inside
        // removeItemsFromList.
        shelfItems = ShelfManagerUtil.removeItemsFromList(shelfItems, items, newZip, del);
        shelfItems = ShelfManagerUtil.collapseAllGroups(shelfItems);
        shelfItems = ShelfManagerUtil.sortItemsByType(shelfItems);
        shelfItems = ShelfManagerUtil.reindexItems(shelfItems);

        // These events are posted before any database write, so listeners see the new list while
        // the stored rows still hold the old state.
        ManagerShelfEventBus.notifyShelfChanged();
        ManagerShelfEventBus.notifyShelfEdited();

        // The worker runs without the ShelfManager lock. It reads shelfItems when it runs, not
        // when it was scheduled, so it persists whatever the field holds at that moment, which may
        // include later edits.
        SchedulersUtil.executeWork(new IoworkInterface() {
            @Override
            public void doWork() {
                List<BookBean> bookBeans = ShelfManagerUtil.
                        toBookBeansByType(items, 2);
                List<BookBean> spaceBookBeans = ShelfManagerUtil.
                        toBookBeansByType(shelfItems, 1);

                // The removed items' rows are deleted, and the rows for what remains on the shelf
                // are rewritten.
                ManagerBookDao.deleteBooks(userName, bookBeans);
                ManagerBookDao.updateBooks(userName, spaceBookBeans);
                ShelfNetRequestControl.getInstance().
                        cacheItemsForSync(ShelfManagerUtil.
                                filterItemsByType(items, 2));

                // 删除阅读区的数据
                List<String> ids = new ArrayList<>();
                // The ids come from the removed books only. When nothing was removed,
                // deleteBookInfos still runs with an empty list.
                for (BookBean bookBean : bookBeans) {
                    ids.add(bookBean.getBookId());
                }
                ModuleServiceManager.getInstance().getReadBookService().deleteBookInfos(ids);
                ShelfNetRequestControl.getInstance().deleteShelfItems(shelfItems);
            }
        });
    }

    /**
     * Wraps a single model so it takes the same path as deleteModels.
     */
    public void deleteModel(ShelfModel model, boolean newZip, boolean del) {
        List<ShelfModel> models = new ArrayList<>();
        models.add(model);
        deleteModels(models, newZip, del);
    }

    /**
     * The lock is held while the work is scheduled. The lookup and all edits run later on the
     * worker, which takes the lock again for them.
     */
    public synchronized void removeBook(final String key) {
        SchedulersUtil.executeWork(new IoworkInterface() {
            @Override
            public void doWork() {
                // Uses the same monitor as the synchronized methods of this class, so the worker's
                // lookup and edits exclude every other shelf edit here.
                synchronized (ShelfManager.this) {
                    ShelfItemData removeItem = ShelfManagerUtil.findItemByName(shelfItems, key);
                    // An unknown key does nothing: no event, no database write and no sync
                    // request.
                    if (removeItem != null) {
                        if (removeItem.getStatus() == 1) {
                            MAStatistic.trackPoint("b1-45", new String[]{removeItem.getBookId()});
                        }
                        // silence is false, so a status-1 item also sends an AddBook request
                        // carrying its own id and type.
                        addItemToShelf(removeItem, false);
                        // The item's own sync time is used as its update time before it is moved
                        // to the front.
                        shelfItems = ShelfManagerUtil.updateItemTime(shelfItems, removeItem, removeItem.getSyncTime());
                        shelfItems = ShelfManagerUtil.moveItemToFront(shelfItems, removeItem);
                        // Indexes are reassigned after the move, so they follow the new order.
                        shelfItems = ShelfManagerUtil.reindexItems(shelfItems);

                        // The event fires on the worker before the database writes that come after
                        // it in this block.
                        ManagerShelfEventBus.notifyBookMoved();
                        List<BookBean> bookBeens = ShelfManagerUtil.toBookBeans(shelfItems);
                        String userName = PRISService.getInstance().getAccountId();
                        // The same beans are written twice: once for the full row and once for the
                        // local update time.
                        ManagerBookDao.updateBooks(userName, bookBeens);
                        ManagerBookDao.updateLocalUpdateTime(userName, bookBeens);

                        ShelfNetRequestControl.getInstance().deleteShelfItems(shelfItems);
                    }
                }
            }
        });
    }

    /**
     * Changes only items with status 1: it marks them type 0 and sets their index to 0, and when
     * silence is false it also queues a network add. It reassigns shelfItems, so callers must hold
     * the instance lock; deleteModels and the synchronized block in removeBook both do.
     */
    private void addItemToShelf(ShelfItemData item, boolean silence) {
        if (item.getStatus() == 1) {
            shelfItems = ShelfManagerUtil.markItemAsType0(shelfItems, item);
            shelfItems = ShelfManagerUtil.updateItemIndex(shelfItems, item, 0);
            if (!silence) {
                List<AddBook> addBooks = new ArrayList<>();
                AddBook book = new AddBook();
                book.setBookId(item.getBookId());
                // The type comes from the item itself, whereas addBooks always uses "book".
                book.setBookType(item.getType());
                addBooks.add(book);
                ShelfNetRequestControl.getInstance().addBooksSilently(addBooks);
            }
        }
    }

    /**
     * Looks up the top-level item by model id, marks it type 0 and reindexes. The database write
     * is scheduled first, but the event and sync request follow on the caller's thread, so they
     * can run before the write.
     */
    public synchronized void removeModel(ShelfModel model) {
        final String userName = PRISService.getInstance().getAccountId();
        ShelfItemData removeItem = ShelfManagerUtil.findItemByName(shelfItems, model.getId());

        shelfItems = ShelfManagerUtil.markItemAsType0(shelfItems, removeItem);
        shelfItems = ShelfManagerUtil.reindexItems(shelfItems);

        SchedulersUtil.executeWork(new IoworkInterface() {
            @Override
            public void doWork() {
                List<BookBean> bookBeens = ShelfManagerUtil.toBookBeans(shelfItems);
                ManagerBookDao.updateBooks(userName, bookBeens);
            }
        });

        ManagerShelfEventBus.notifyShelfChanged();
        ShelfNetRequestControl.getInstance().deleteShelfItems(shelfItems);
    }

    /**
     * Mirrors removeModel, but marks the item type 1 and posts the event before the database write
     * is scheduled.
     */
    public synchronized void archiveModel(ShelfModel model) {

        final String userName = PRISService.getInstance().getAccountId();
        ShelfItemData archiveItem = ShelfManagerUtil.findItemByName(shelfItems, model.getId());

        shelfItems = ShelfManagerUtil.markItemAsType1(shelfItems, archiveItem);
        shelfItems = ShelfManagerUtil.reindexItems(shelfItems);

        ManagerShelfEventBus.notifyShelfChanged();

        SchedulersUtil.executeWork(new IoworkInterface() {
            @Override
            public void doWork() {
                List<BookBean> bookBeens = ShelfManagerUtil.toBookBeans(shelfItems);
                ManagerBookDao.updateBooks(userName, bookBeens);
            }
        });

        ShelfNetRequestControl.getInstance().deleteShelfItems(shelfItems);
    }

    /**
     * Every model's item is moved into the group whose key is groupModel's id, and indexes are
     * assigned once after the loop. A group-changed event is posted along with the shelf events.
     */
    public synchronized void moveModels(List<ShelfModel> models, ShelfModel groupModel) {
        final String userName = PRISService.getInstance().getAccountId();
        for (ShelfModel model : models) {
            ShelfItemData moveItem = ShelfManagerUtil.findItemByName(shelfItems, model.getId());
            shelfItems = ShelfManagerUtil.moveItemIntoGroup(shelfItems, groupModel.getId(), moveItem);
        }
        shelfItems = ShelfManagerUtil.reindexItems(shelfItems);

        SchedulersUtil.executeWork(new IoworkInterface() {
            @Override
            public void doWork() {
                List<BookBean> bookBeens = ShelfManagerUtil.toBookBeans(shelfItems);
                ManagerBookDao.updateBooks(userName, bookBeens);
            }
        });

        ManagerShelfEventBus.notifyShelfChanged();
        ManagerShelfEventBus.notifyShelfEdited();
        ManagerShelfEventBus.notifyGroupChanged();
        ShelfNetRequestControl.getInstance().deleteShelfItems(shelfItems);
    }

    /**
     * Unlike moveModels, this looks up the item for groupModel and passes model's id as the target
     * group key, so callers supply the arguments in those roles.
     */
    public synchronized void moveModel(ShelfModel model, ShelfModel groupModel) {

        final String userName = PRISService.getInstance().getAccountId();
        ShelfItemData moveItem = ShelfManagerUtil.findItemByName(shelfItems, groupModel.getId());

        shelfItems = ShelfManagerUtil.moveItemIntoGroup(shelfItems, model.getId(), moveItem);
        shelfItems = ShelfManagerUtil.reindexItems(shelfItems);

        SchedulersUtil.executeWork(new IoworkInterface() {
            @Override
            public void doWork() {
                List<BookBean> bookBeens = ShelfManagerUtil.toBookBeans(shelfItems);
                ManagerBookDao.updateBooks(userName, bookBeens);
            }
        });

        ManagerShelfEventBus.notifyShelfChanged();
        ManagerShelfEventBus.notifyShelfEdited();
        ShelfNetRequestControl.getInstance().deleteShelfItems(shelfItems);
    }

    /**
     * The models are mapped to their items, and a group named groupName is built from them. The
     * list is then regrouped, and all three shelf events are posted.
     */
    public synchronized void addModelsToGroup(String groupName, List<ShelfModel> models) {
        final String userName = PRISService.getInstance().getAccountId();

        List<ShelfItemData> addItems = ShelfManagerUtil.mapModelsToItems(shelfItems, models);
        shelfItems = ShelfManagerUtil.createGroupFromItems(shelfItems, groupName, addItems);
        shelfItems = ShelfManagerUtil.collapseAllGroups(shelfItems);
        shelfItems = ShelfManagerUtil.sortItemsByType(shelfItems);
        shelfItems = ShelfManagerUtil.reindexItems(shelfItems);
        SchedulersUtil.executeWork(new IoworkInterface() {
            @Override
            public void doWork() {
                List<BookBean> bookBeens = ShelfManagerUtil.toBookBeans(shelfItems);
                ManagerBookDao.updateBooks(userName, bookBeens);
            }
        });

        ManagerShelfEventBus.notifyShelfEdited();
        ManagerShelfEventBus.notifyShelfChanged();
        ManagerShelfEventBus.notifyGroupChanged();
        ShelfNetRequestControl.getInstance().deleteShelfItems(shelfItems);
    }

    /**
     * The single-model path uses moveItemToNewGroup instead of createGroupFromItems and posts no
     * group-changed event.
     */
    public synchronized void addModelToGroup(String groupName, ShelfModel model) {

         final String userName = PRISService.getInstance().getAccountId();

        ShelfItemData addItem = ShelfManagerUtil.findItemByName(shelfItems, model.getId());
        shelfItems = ShelfManagerUtil.moveItemToNewGroup(shelfItems, groupName, addItem);
        shelfItems = ShelfManagerUtil.collapseAllGroups(shelfItems);
        shelfItems = ShelfManagerUtil.sortItemsByType(shelfItems);
        shelfItems = ShelfManagerUtil.reindexItems(shelfItems);
        SchedulersUtil.executeWork(new IoworkInterface() {
            @Override
            public void doWork() {
                List<BookBean> bookBeens = ShelfManagerUtil.toBookBeans(shelfItems);
                ManagerBookDao.updateBooks(userName, bookBeens);
            }
        });

        ManagerShelfEventBus.notifyShelfEdited();
        ManagerShelfEventBus.notifyShelfChanged();
        ShelfNetRequestControl.getInstance().deleteShelfItems(shelfItems);
    }

    /**
     * Each model's item is taken out of its group, and the list is regrouped once after the loop.
     * This is followed by a group-changed event.
     */
    public synchronized void removeModels(List<ShelfModel> models) {
        final String userName = PRISService.getInstance().getAccountId();
        for (ShelfModel model : models) {
            ShelfItemData item = ShelfManagerUtil.findItemByName(shelfItems, model.getId());
            shelfItems = ShelfManagerUtil.ungroupItem(shelfItems, item);
        }

        shelfItems = ShelfManagerUtil.collapseAllGroups(shelfItems);
        shelfItems = ShelfManagerUtil.sortItemsByType(shelfItems);
        shelfItems = ShelfManagerUtil.reindexItems(shelfItems);
        SchedulersUtil.executeWork(new IoworkInterface() {
            @Override
            public void doWork() {
                List<BookBean> bookBeens = ShelfManagerUtil.toBookBeans(shelfItems);
                ManagerBookDao.updateBooks(userName, bookBeens);
            }
        });

        ManagerShelfEventBus.notifyShelfChanged();
        ManagerShelfEventBus.notifyShelfEdited();
        ManagerShelfEventBus.notifyGroupChanged();
        ShelfNetRequestControl.getInstance().deleteShelfItems(shelfItems);
    }

    /**
     * Single-model form of removeModels; it posts no group-changed event.
     */
    public synchronized void restoreModel(ShelfModel model) {
        final String userName = PRISService.getInstance().getAccountId();

        ShelfItemData item = ShelfManagerUtil.findItemByName(shelfItems, model.getId());
        shelfItems = ShelfManagerUtil.ungroupItem(shelfItems, item);
        shelfItems = ShelfManagerUtil.collapseAllGroups(shelfItems);
        shelfItems = ShelfManagerUtil.sortItemsByType(shelfItems);
        shelfItems = ShelfManagerUtil.reindexItems(shelfItems);

        SchedulersUtil.executeWork(new IoworkInterface() {
            @Override
            public void doWork() {
                List<BookBean> bookBeens = ShelfManagerUtil.toBookBeans(shelfItems);
                ManagerBookDao.updateBooks(userName, bookBeens);
            }
        });

        ManagerShelfEventBus.notifyShelfChanged();
        ManagerShelfEventBus.notifyShelfEdited();
        ShelfNetRequestControl.getInstance().deleteShelfItems(shelfItems);
    }

    /**
     * Every id becomes an AddBook of type "book", and all of them go out in one request. Duplicate
     * ids are not filtered, and the shelf in memory is not changed here.
     */
    public void addBooks(List<String> bookIds) {
        List<AddBook> addBooks = new ArrayList<>();
        for (String bookId : bookIds) {
            AddBook book = new AddBook();
            book.setBookId(bookId);
            book.setBookType("book");
            addBooks.add(book);
        }

        syncAddBooks(addBooks);
    }

    public void addBook(String bookId) {
        List<String> ids = new ArrayList<>();
        ids.add(bookId);
        addBooks(ids);
    }

    /**
     * Same request as addBook, but with type "monthly".
     */
    public void addMonthlyBook(String bookId) {
        List<AddBook> addBooks = new ArrayList<>();
        AddBook book = new AddBook();
        book.setBookId(bookId);
        book.setBookType("monthly");
        addBooks.add(book);

        syncAddBooks(addBooks);

    }

    /**
     * addBooks, addBook and addMonthlyBook all send their requests through here;
     * addBooksWithProgress and addItemToShelf use other ShelfNetRequestControl calls.
     */
    public void syncAddBooks(List<AddBook> addBooks) {
        ShelfNetRequestControl.getInstance().addBooks(addBooks);
    }

    /**
     * The id goes both into the AddBook list and as a separate argument, together with the reading
     * position to apply.
     */
    public void addBookWithProgress(String bookId, boolean markUnRead, int pageNum, float progress) {

        List<AddBook> addBooks = new ArrayList<>();
        AddBook book = new AddBook();
        book.setBookId(bookId);
        book.setBookType("book");
        addBooks.add(book);

        addBooksWithProgress(addBooks, bookId, markUnRead, pageNum, progress);

    }

    public void addBooksWithProgress(List<AddBook> addBooks, String bookId, boolean markUnRead, int pageNum, float progress) {
        ShelfNetRequestControl.getInstance().addBooksToShelf(addBooks, bookId, markUnRead, pageNum, progress);
    }

    /**
     * A null or empty key returns false. Otherwise the list in memory is checked first, and then
     * the stored books of the current account, so a book that is stored but not yet loaded still
     * counts as on the shelf.
     */
    public boolean isBookOnShelf(String key) {
        if (TextUtils.isEmpty(key)) {
            return false;
        }

        ShelfItemData itemData = ShelfManagerUtil.
                findItemByName(getShelfItems(), key);
        if (itemData != null) {
            return true;
        }

        String userName = PRISService.getInstance().getAccountId();
        if (ManagerBookDao.hasBook(userName, key)) {
            return true;
        }
        return false;
    }

    /**
     * Sends the current list to deleteShelfItems without taking the instance lock.
     */
    public void syncShelf() {
        ShelfNetRequestControl.getInstance().deleteShelfItems(shelfItems);
    }

    /**
     * For each model, scans the top-level items and one level of group children, and adds every
     * item whose bookId equals the model id. The result follows the model order, then the shelf
     * order. For example, models [A] with shelf [G{A}, B] give [A from G]. A null or empty model
     * list gives an empty list.
     */
    public List<ShelfItemData> collectItems(List<ShelfModel> models) {
        List<ShelfItemData> items = new ArrayList<>();

        if (models == null || models.isEmpty()) {
            return items;
        }
        for (ShelfModel model : models) {
            for (ShelfItemData item : shelfItems) {
                if (item.getBookId().equals(model.getId())) {
                    items.add(item);
                }
                if (item.isGroup()) {
                    for (ShelfItemData subItem : item.getChildren()) {
                        if (subItem.getBookId().equals(model.getId())) {
                            items.add(subItem);
                        }
                    }
                }
            }
        }
        return items;
    }

    /**
     * Returns the first match, checking each top-level item before that item's children and
     * looking only one level deep. A null model returns null.
     */
    public ShelfItemData findItem(ShelfModel model) {
        if (model == null) {
            return null;
        }
        for (ShelfItemData item : shelfItems) {
            if (item.getBookId().equals(model.getId())) {
                return item;
            }
            if (item.isGroup()) {
                for (ShelfItemData subItem : item.getChildren()) {
                    if (subItem.getBookId().equals(model.getId())) {
                        return subItem;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Reads the list through getInstance, converts it to BookBeans and then to SearchBooks.
     */
    public List<SearchBook> getSearchBooks() {
        ShelfManager shelfManager = ShelfManager.getInstance();
        List<ShelfItemData> shelfItemList = shelfManager.getShelfItems();
        List<BookBean> list = ShelfManagerUtil.toBookBeans(shelfItemList);
        return ShelfManagerUtil.toSearchBooks(list);
    }
}
