/*
 * Keeps the stored book rows of the current account in step with book lists that come from
 * elsewhere, and adds local books. saveBooks compares incoming books with the stored rows by id:
 * it adds new ones, updates those whose stored modified time is not newer, and deletes stored rows
 * missing from the input. updateBooks copies some stored fields into the incoming beans before it
 * updates the items in memory and the stored status. addLocalBook inserts on a worker, reloads the
 * shelf through ShelfManagerUpdate.refreshFromDb and reports the outcome through the callback.
 */
package com.netease.bookshelf.manager.data;

import com.netease.bookshelf.db.ManagerBookDao;
import com.netease.bookshelf.eventbus.ManagerShelfEventBus;
import com.netease.bookshelf.model.BookBean;
import com.netease.pris.communication.model.bookShelf.LocalBook;
import com.netease.pris.communication.service.boolShelf.callback.AddShelfLocalBookCallBack;
import com.netease.service.pris.PRISService;
import com.netease.util.schedulers.SchedulersUtil;
import com.netease.util.schedulers.concereinteeface.IoworkCallBackInterface;

import java.util.ArrayList;
import java.util.List;

public class ShelfManagerBookBean {
    
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static ShelfManagerBookBean instance;

    public static ShelfManagerBookBean getInstance() {
        if (instance == null) {
            instance = new ShelfManagerBookBean();
        }
        return instance;
    }

    /**
     * Example: stored rows {A t5, B t9, C} and incoming {A t7, B t3, D}. A is updated because 5 <=
     * 7, B is skipped because 9 > 3, D is added, and C is deleted unless its publish type is -1. A
     * null input does nothing.
     */
    public void saveBooks(List<BookBean> books) {
        if (books == null) {
            return;
        }

        String userName = PRISService.getInstance().getAccountId();
        List<BookBean> addingBooks = new ArrayList<>();
        List<BookBean> deleteBooks = new ArrayList<>();
        List<BookBean> updateBooks = new ArrayList<>();

        List<BookBean> local = ManagerBookDao.getBooks(userName);

        for (BookBean book : books) {
            if (containsBook(book.getBookId(), local)) {
                // Equal modified times still count as an update.
                if (findBook(book.getBookId(), local).getModifiedTime() <= book.getModifiedTime()) {
                    updateBooks.add(book);
                }
            } else {
                addingBooks.add(book);
            }
        }

        for (BookBean book : local) {
            // Stored rows with publish type -1 are kept even when the input lacks them.
            if (book.getPublishType() != -1) {
                if (!containsBook(book.getBookId(), books)) {
                    deleteBooks.add(book);
                }
            }
        }

        // Writes happen in this order: update, delete, add. Any of the lists may be empty.
        ManagerBookDao.updateBookDetails(userName, updateBooks);
        ManagerBookDao.deleteBooks(userName, deleteBooks);
        ManagerBookDao.addBooks(addingBooks);
    }

    /**
     * Linear scan by bookId, so saveBooks costs incoming times stored comparisons. An empty list
     * returns false.
     */
    private boolean containsBook(String key, List<BookBean> books) {
        if (!books.isEmpty()) {
            for (BookBean book : books) {
                if (book.getBookId().equals(key)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the first bean with the id, or null. Callers here use it only after containsBook has
     * returned true for the same id.
     */
    private BookBean findBook(String key, List<BookBean> books) {
        if (!books.isEmpty()) {
            for (BookBean book : books) {
                if (book.getBookId().equals(key)) {
                    return book;
                }
            }
        }
        return null;
    }

    /**
     * Only books already stored are collected for update. If the stored row has flagB 1, its read
     * count and percent replace the incoming ones, and the update time is always taken from the
     * stored row. The lock is this object's own, not the one ShelfManager uses.
     */
    public synchronized void updateBooks(List<BookBean> books) {
        String userName = PRISService.getInstance().getAccountId();
        List<BookBean> local = ManagerBookDao.getBooks(userName);
        List<BookBean> updateBooks = new ArrayList<>();
        for (BookBean book : books) {
            if (containsBook(book.getBookId(), local)) {
                BookBean localBook = findBook(book.getBookId(), local);
                if (localBook.getFlagB() == 1) {
                    book.setReadCount(localBook.getReadCount());
                    book.setTotalPercent(localBook.getTotalPercent());
                }
                book.setUpdateTime(localBook.getUpdateTime());
                updateBooks.add(book);
            }
            // Applies to every incoming book, stored or not: an update time of 0 falls back to its
            // last update time.
            if (book.getUpdateTime() == 0) {
                book.setUpdateTime(book.getLastUpdateTime());
            }
        }
        // Only the collected stored books are applied to the live list in memory.
        ShelfManagerUtil.
                updateItemsFromBooks(ShelfManager.getInstance().getShelfItems(), updateBooks);
        ManagerBookDao.updateBookStatus(userName, updateBooks);
    }

    public void addBooks(List<BookBean> books) {
        ManagerBookDao.addBooks(books);
    }

    public void addLocalBook(final LocalBook localBook, final AddShelfLocalBookCallBack callBack) {
        SchedulersUtil.executeCallBackWork(new IoworkCallBackInterface() {
            @Override
            public void onResult(Object object) {
                // This runs with the result of getResult, and a null callBack throws here.
                boolean success = (Boolean)object;
                if (success) {
                    ManagerShelfEventBus.notifyShelfChanged();
                    callBack.onAddSuccess(localBook);
                } else {
                    callBack.onAddFailed(localBook);
                }
            }

            @Override
            public Object getResult() {
                // Runs on the worker; onResult receives the value returned here.
                boolean success;
                BookBean bookBean = ShelfManagerUtil.localBookToBookBean(localBook);
                bookBean.setOrder(-10000);
                success = ManagerBookDao.addBook(bookBean);
                // The shelf is reloaded from the database whether or not the insert succeeded.
                ShelfManagerUpdate.getInstance().refreshFromDb();
                return success;
            }
        });

    }
}
