/*
 * Builds the list of actions shown for a shelf item on long press, choosing from nine
 * BookOperateItem objects created once with names from string resources and icons from the skin
 * manager. getOperateItems picks items by whether the entry is a group, a free book, a "monthly"
 * item or another book, then by its book count and subscribe state. When the status code is 1 it
 * finally strips the editing actions. The download item is the one object whose name, enabled flag
 * and action are rewritten on each use, from the stored book state and the running download task.
 * getInstance lazily creates a shared instance, and every returned list holds these same objects.
 */
package com.netease.bookshelf.manager.ui;

import com.netease.activity.util.ContextUtil;
import com.netease.bookshelf.R;
import com.netease.bookshelf.model.BookOperateItem;
import com.netease.bookshelf.model.ShelfItemData;
import com.netease.framework.SkinManager;
import com.netease.pris.PRISAPI;
import com.netease.pris.book.model.BookState;
import com.netease.pris.database.ManagerBook;
import com.netease.service.pris.PRISService;

import java.util.ArrayList;
import java.util.List;

public class ManagerBookOperate {
    private static ManagerBookOperate instance;

    /**
     * Shared items; the final removal step in getOperateItems matches list entries against these
     * same fields.
     */
    BookOperateItem topItem;
    BookOperateItem groupItem;
    BookOperateItem detailItem;
    BookOperateItem baoyueDetailItem;
    BookOperateItem downloadItem;
    BookOperateItem deleteItem;
    BookOperateItem editGroupItem;
    BookOperateItem cancelTopItem;
    BookOperateItem reorderItem;

    public ManagerBookOperate() {
        initItems();
    }

    public static ManagerBookOperate getInstance() {
        if (instance == null) {
            instance = new ManagerBookOperate();
        }
        return instance;
    }

    /**
     * Each item gets a distinct id (1 to 8, and 10), and its text and icon come from the context
     * ContextUtil returns.
     */
    private void initItems() {
        topItem = new BookOperateItem(ContextUtil.getContext().getString(R.string.bookshelf_module_operate_top), 1, SkinManager.getInstance(ContextUtil.getContext()).getDrawable2(R.drawable.icon_top));
        groupItem = new BookOperateItem(ContextUtil.getContext().getString(R.string.bookshelf_module_operate_group), 2, SkinManager.getInstance(ContextUtil.getContext()).getDrawable2(R.drawable.icon_group));
        detailItem = new BookOperateItem(ContextUtil.getContext().getString(R.string.bookshelf_module_operate_book_detail), 3, SkinManager.getInstance(ContextUtil.getContext()).getDrawable2(R.drawable.icon_details));
        baoyueDetailItem = new BookOperateItem(ContextUtil.getContext().getString(R.string.bookshelf_module_operate_baoyue_detail), 4, SkinManager.getInstance(ContextUtil.getContext()).getDrawable2(R.drawable.icon_details));
        downloadItem = new BookOperateItem(ContextUtil.getContext().getString(R.string.bookshelf_module_operate_download), 5, SkinManager.getInstance(ContextUtil.getContext()).getDrawable2(R.drawable.icon_download_unpress));
        deleteItem = new BookOperateItem(ContextUtil.getContext().getString(R.string.bookshelf_module_operate_delete), 6, SkinManager.getInstance(ContextUtil.getContext()).getDrawable2(R.drawable.icon_trash));
        editGroupItem = new BookOperateItem(ContextUtil.getContext().getString(R.string.bookshelf_module_operate_edit_group_name), 7, SkinManager.getInstance(ContextUtil.getContext()).getDrawable2(R.drawable.icon_group_edit));
        cancelTopItem = new BookOperateItem(ContextUtil.getContext().getString(R.string.bookshelf_module_operate_cancel_top), 8, SkinManager.getInstance(ContextUtil.getContext()).getDrawable2(R.drawable.icon_top_cancel));
        reorderItem = new BookOperateItem(ContextUtil.getContext().getString(R.string.bookshelf_module_operate_reoder), 10, SkinManager.getInstance(ContextUtil.getContext()).getDrawable2(R.drawable.icon_sorting));
    }

    /**
     * 长按弹出的可操作的item list。
     */
    public List<BookOperateItem> getOperateItems(ShelfItemData data) {
        List<BookOperateItem> book_operate_items = new ArrayList<>();
        // Groups get actions only for subscribe state 1 or 0; any other state gives an empty list.
        if (data.isGroup()) {
            // 组
            if (data.getSubscribeState() == 1) {
                book_operate_items.add(cancelTopItem);
                book_operate_items.add(editGroupItem);
                book_operate_items.add(deleteItem);
            } else if (data.getSubscribeState() == 0) {
                book_operate_items.add(topItem);
                book_operate_items.add(editGroupItem);
                book_operate_items.add(deleteItem);
            }
        } else {
            // Free books never get top or cancel-top. A bookCount other than 21, 0, 1, 2 or -1
            // gets no actions.
            if (data.isFreeBook()) {
                // 免费书籍长按状态
                if (data.getBookCount() == 21) {
                    book_operate_items.add(groupItem);
                    book_operate_items.add(deleteItem);
                } else if (data.getBookCount() == 0 && data.getViewMode() != 1) {
                    if (data.getStatusCode() != 1) {
                        book_operate_items.add(groupItem);
                        addDownloadItem(book_operate_items, data);
                    }
                    book_operate_items.add(detailItem);
                    book_operate_items.add(deleteItem);
                } else if (data.getBookCount() == 0
                        && data.getViewMode() == 1
                        || data.getBookCount() == 1
                        || data.getBookCount() == 2
                        || data.getBookCount() == -1) {
                    // The condition above groups as (count 0 and viewMode 1) or count 1, 2 or -1,
                    // because && binds tighter than ||. Count -1 gets group but no download.
                    if (data.getStatusCode() != 1) {
                        book_operate_items.add(groupItem);
                        if (data.getBookCount() != -1) {
                            addDownloadItem(book_operate_items, data);
                        }
                    }
                    book_operate_items.add(detailItem);
                    book_operate_items.add(deleteItem);
                }
            } else if ("monthly".equals(data.getType())) {
                // 包月的书籍
                if (data.getStatusCode() != 1) {
                    if (data.getSubscribeState() == 1) {
                        book_operate_items.add(cancelTopItem);
                    } else {
                        book_operate_items.add(topItem);
                    }
                }
                // "monthly" items always get baoyueDetailItem and delete; top or cancel-top
                // depends on subscribe state and is skipped when statusCode is 1.
                book_operate_items.add(baoyueDetailItem);
                book_operate_items.add(deleteItem);
            } else {
                // Other books with count 21 get top or cancel-top (not when statusCode is 1) and
                // group, but no detail or download. Example for the next branch: count 1,
                // subscribe state 0, statusCode 0 and a downloadable book give top, group,
                // download, detail, delete.
                if (data.getBookCount() == 21) {
                    if (data.getStatusCode() != 1) {
                        if (data.getSubscribeState() == 1) {
                            book_operate_items.add(cancelTopItem);
                        } else {
                            book_operate_items.add(topItem);
                        }
                    }
                    book_operate_items.add(groupItem);
                }
                if (data.getBookCount() == 1
                        || data.getBookCount() == 2
                        || data.getBookCount() == -1
                        || data.getBookCount() == 0) {
                    // setting if book is top book (0 not top or 1 top)
                    if (data.getSubscribeState() == 1) {
                        book_operate_items.add(cancelTopItem);
                    } else {
                        book_operate_items.add(topItem);
                    }
                    book_operate_items.add(groupItem);
                    if (data.getBookCount() == 1
                            || data.getBookCount() == 2
                            || data.getBookCount() == 0) {
                        addDownloadItem(book_operate_items, data);
                    }
                }
                // Every count except 21 gets detail, including counts matched by neither branch
                // above, which then end with only detail and delete.
                if (data.getBookCount() != 21) {
                    book_operate_items.add(detailItem);
                }
                book_operate_items.add(deleteItem);
            }

        }
        // Whatever was added above, status code 1 keeps at most detail, baoyueDetailItem and
        // delete; the count-1 example above becomes detail, delete.
        if (data.getStatusCode() == 1) {
            book_operate_items.remove(topItem);
            book_operate_items.remove(groupItem);
            book_operate_items.remove(downloadItem);
            book_operate_items.remove(editGroupItem);
            book_operate_items.remove(cancelTopItem);
            book_operate_items.remove(reorderItem);
        }
        return book_operate_items;
    }

    private void addDownloadItem(List<BookOperateItem> book_operate_items, ShelfItemData data) {
        // Only a non-group item whose canDownload is true gets the download action, updated for
        // that item first.
        if (!data.isGroup() && data.canDownload()) {
            book_operate_items.add(updateDownloadItem(data));
        }
    }

    /**
     * Updates the shared download item: no stored state, or not finished with no running task,
     * gives action 1. A running task gives action 2. synced equal to 1 gives the disabled
     * action 4. The same object is always returned.
     */
    private BookOperateItem updateDownloadItem(ShelfItemData data) {
        // For a group the item is returned as last set, without an update.
        if (downloadItem != null && !data.isGroup()) {
            BookState state = ManagerBook.getBookState(ContextUtil.getContext(),
                    PRISService.getInstance().getAccountId(), data.getBookId());
            // The task id is looked up by book id; it matters only when a stored state exists and
            // synced is not 1.
            int task = PRISAPI.getInstance().getTaskId(data.getBookId());
            if (state != null) {
                if (state.synced != 1) {
                    if (!PRISAPI.getInstance().isTaskRunning(task)) {
                        downloadItem.setName(ContextUtil.getContext().getString(R.string.bookshelf_module_need_download));
                        downloadItem.setEnabled(true);
                        downloadItem.setAction(1);
                    } else if (PRISAPI.getInstance().isTaskRunning(task)) {
                        downloadItem.setName(ContextUtil.getContext().getString(R.string.bookshelf_module_downloading));
                        downloadItem.setEnabled(true);
                        downloadItem.setAction(2);
                    }
                } else {
                    downloadItem.setName(ContextUtil.getContext().getString(R.string.bookshelf_module_operate_finish_download));
                    downloadItem.setEnabled(false);
                    downloadItem.setAction(4);
                }
            } else {
                downloadItem.setName(ContextUtil.getContext().getString(R.string.bookshelf_module_need_download));
                downloadItem.setEnabled(true);
                downloadItem.setAction(1);
            }
        }
        return downloadItem;
    }
}
