/*
 * Builds the list of operation items offered for a home-screen book or group cell and picks an
 * icon for each item. The list depends on the cell tag's visibility, group flag, zone and expanded
 * state, and on the book's recommend flag, large and small type, integrity and source type. Nine
 * items are created once per manager and the same objects are added to every list it returns. The
 * download item is rewritten from the local book state and the running-task check each time it is
 * added. The getIcon method maps an item's type code, and for downloads its state, to a skin
 * drawable.
 */
package com.netease.pris.book.manager;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.netease.activity.util.ContextUtil;
import com.netease.framework.SkinManager;
import com.netease.pris.PRISAPI;
import com.netease.pris.atom.data.Book;
import com.netease.pris.base.R;
import com.netease.pris.book.model.BookOperateItem;
import com.netease.pris.book.model.BookState;
import com.netease.pris.database.ManagerBook;
import com.netease.pris.fragments.widgets.HomeBookCellTag;
import com.netease.service.pris.PRISService;

import java.util.ArrayList;
import java.util.List;

public class BookOperateManager {

    /**
     * Created on the first getInstance call. The constructor is public, so separate instances with
     * their own items can still exist.
     */
    private static BookOperateManager instance;

    public enum TypeState {
        NEED_DOWNLOAD, DOWNLOADING, STOP_DOWNLOAD, FINISH_DOWNLOAD
    };

    /**
     * These objects are shared by every list this manager returns. A setter called on one item is
     * therefore seen by every list that holds it.
     */
    BookOperateItem itemTop;
    BookOperateItem itemGroup;
    BookOperateItem itemBookDetail;
    BookOperateItem itemMonthlyDetail;
    BookOperateItem itemDownload;
    BookOperateItem itemDelete;
    BookOperateItem itemEditGroupName;
    BookOperateItem itemCancelTop;
    BookOperateItem itemSort;

    public BookOperateManager() {
        initItems();
    }

    /**
     * Returns the same manager after the first call.
     */
    public static BookOperateManager getInstance() {
        if (instance == null)
            instance = new BookOperateManager();
        return instance;

    }

    /**
     * The type codes here are the values getIcon switches on, so a changed code needs a matching
     * branch there.
     */
    private void initItems() {
        itemTop = new BookOperateItem("置顶", 1);
        itemGroup = new BookOperateItem("分组", 2);
        itemBookDetail = new BookOperateItem("书籍详情", 3);
        itemMonthlyDetail = new BookOperateItem("包月详情", 4);
        itemDownload = new BookOperateItem("下载全部可读章节", 5);
        itemDelete = new BookOperateItem("删除", 6);
        itemEditGroupName = new BookOperateItem("编辑组名", 7);
        itemCancelTop = new BookOperateItem("取消置顶", 8);
        itemSort = new BookOperateItem("排序", 10);
    }

    /**
     * Items appear in the order they are added. For example, a visible, collapsed, non-recommended
     * book in zone 0 with small type 0 whose subscription is not live gets top, group, book
     * detail, download and delete.
     */
    public List<BookOperateItem> buildOperateItems(HomeBookCellTag tag) {
        List<BookOperateItem> list = new ArrayList<BookOperateItem>();
        if (tag.isVisible()) {
            if (tag.isGroup()) {
                // 置顶：1是置顶区
                if (tag.getZoneType() == 1) {
                    list.add(itemCancelTop);
                } else {
                    list.add(itemTop);
                }
                list.add(itemEditGroupName);
                list.add(itemDelete);
            } else {
                // When the tag is not a group, its group object is cast to Book, and the cast
                // throws if it is anything else.
                Book book = (Book) tag.getGroup();

                // Top or cancel-top is only offered for a collapsed, non-recommended book.
                if (!tag.isExpanded() && book.getIsRecommendBook() != 1) {
                    if (tag.getZoneType() == 1) {
                        list.add(itemCancelTop);
                    } else {
                        list.add(itemTop);
                    }

                }

                if (book.getIsRecommendBook() != 1) {
                    list.add(itemGroup);
                }
                list.add(itemBookDetail);

                // Small type -1 and recommended books never get the download item in this branch.
                if (book.getBookSmallType() != -1 && book.getIsRecommendBook() != 1) {
                    addDownloadItem(list, tag);
                }

                list.add(itemDelete);

            }
        } else {
            // isGroup
            if (tag.isGroup()) {
                // 置顶：1是置顶区
                if (tag.getZoneType() == 1) {
                    // Zone 1 gives cancel-top and zone 0 gives top. A hidden group in any other
                    // zone gets an empty list.
                    list.add(itemCancelTop);
                    list.add(itemEditGroupName);
                    list.add(itemDelete);
                } else if (tag.getZoneType() == 0) {
                    list.add(itemTop);
                    list.add(itemEditGroupName);
                    list.add(itemDelete);
                }
            } else {
                Book book = (Book) tag.getGroup();
                // None of the expanded branches adds top or cancel-top.
                if (tag.isExpanded()) {
                    // Small type 21 only offers delete.
                    if (book.getBookSmallType() == 21) {
                        list.add(itemDelete);
                    } else if (book.getBookSmallType() == 0
                            && book.getIntegrity() != 1
                            && book.getSourceType() != 7) {
                        if (book.getIsRecommendBook() != 1) {
                            list.add(itemGroup);
                            addDownloadItem(list, tag);

                        }
                        list.add(itemBookDetail);
                        list.add(itemDelete);
                    } else if (book.getBookSmallType() == 0
                            && book.getIntegrity() == 1
                            || book.getBookSmallType() == 1
                            || book.getBookSmallType() == 2
                            || book.getBookSmallType() == -1
                            || book.getSourceType() == 7) {
                        // The && binds before the ||. This branch therefore takes small type 0
                        // with integrity 1, or small type 1, 2 or -1, or source type 7. A book
                        // matching no branch, such as small type 5 from source 3, gets an empty
                        // list.
                        if (book.getIsRecommendBook() != 1) {
                            list.add(itemGroup);
                            if (book.getBookSmallType() != -1) {
                                addDownloadItem(list, tag);
                            }

                        }
                        list.add(itemBookDetail);
                        list.add(itemDelete);
                    }
                } else {
                    // The monthly large type is tested before any small type, so a monthly book
                    // gets monthly detail and never book detail or download.
                    if ("monthly".equals(book.getBookLargeType())) {
                        if (book.getIsRecommendBook() != 1) {
                            if (tag.getZoneType() == 1) {
                                list.add(itemCancelTop);
                            } else {
                                list.add(itemTop);
                            }
                        }
                        list.add(itemMonthlyDetail);
                        list.add(itemDelete);

                    } else if (book.getBookSmallType() == 21) {
                        if (book.getIsRecommendBook() != 1) {
                            if (tag.getZoneType() == 1) {
                                list.add(itemCancelTop);
                            } else {
                                list.add(itemTop);
                            }
                        }
                        list.add(itemDelete);

                    } else if (book.getBookSmallType() == 0
                            && book.getIntegrity() != 1
                            && book.getSourceType() != 7) {
                        if (book.getIsRecommendBook() != 1) {
                            if (tag.getZoneType() == 1) {
                                list.add(itemCancelTop);
                            } else {
                                list.add(itemTop);
                            }
                            list.add(itemGroup);
                            addDownloadItem(list, tag);

                        }
                        list.add(itemBookDetail);
                        list.add(itemDelete);
                    } else if ((book.getBookSmallType() == 0 || book
                            .getBookSmallType() == 21)
                            && book.getIntegrity() == 1
                            || book.getBookSmallType() == 1
                            || book.getBookSmallType() == 2
                            || book.getBookSmallType() == -1
                            || book.getSourceType() == 7) {
                        // By the same precedence, this is reached for small type 0 or 21 with
                        // integrity 1, or small type 1, 2 or -1, or source type 7.
                        if (book.getIsRecommendBook() != 1) {
                            if (tag.getZoneType() == 1) {
                                list.add(itemCancelTop);
                            } else {
                                list.add(itemTop);
                            }
                            list.add(itemGroup);
                            if (book.getBookSmallType() != -1) {
                                addDownloadItem(list, tag);
                            }
                        }

                        list.add(itemBookDetail);
                        list.add(itemDelete);
                    }
                }
            }

        }

        return list;
    }

    /**
     * Adds nothing for a group tag or when the book's subscription reports itself live.
     */
    private void addDownloadItem(List<BookOperateItem> list, HomeBookCellTag tag) {
        if (!tag.isGroup()) {
            if (!((Book) tag.getGroup()).getSubscribe().isBookLive()) {
                BookOperateItem item = updateDownloadItem(tag);
                list.add(item);
            }

        }

    }

    /**
     * Rewrites the title, enabled flag and state of the shared download item, then returns it. Any
     * list already holding it sees the change. A local synced of 1 means finished. With no
     * local state the item shows as needing download. STOP_DOWNLOAD is never set here.
     */
    private BookOperateItem updateDownloadItem(HomeBookCellTag tag) {
        if (itemDownload != null) {
            if (!tag.isGroup()) {
                Book book = (Book) tag.getGroup();
                BookState localBookState = ManagerBook.getBookState(ContextUtil.getContext(),
                        PRISService.getInstance().getAccount(), book.getId());
                // The task id from getTaskId is what isTaskRunning checks.
                int status = PRISAPI.getInstance().getTaskId(book.getId());
                if (localBookState != null) {
                    if (localBookState.synced != 1) {
                        // For a book that is not fully synced, the item offers download when no
                        // task is running and shows downloading when one is.
                        if (!PRISAPI.getInstance().isTaskRunning(status)) {
                            itemDownload.setTitle("下载全部可读章节");
                            itemDownload.setEnabled(true);
                            itemDownload.setState(TypeState.NEED_DOWNLOAD);
                        } else if (PRISAPI.getInstance().isTaskRunning(status)) {
                            itemDownload.setTitle("下载中...");
                            itemDownload.setEnabled(true);
                            itemDownload.setState(TypeState.DOWNLOADING);
                        }

                    } else {
                        // 下载完成
                        itemDownload.setTitle("下载完毕");
                        itemDownload.setEnabled(false);
                        itemDownload.setState(TypeState.FINISH_DOWNLOAD);
                    }

                } else {
                    itemDownload.setTitle("下载全部可读章节");
                    itemDownload.setEnabled(true);
                    itemDownload.setState(TypeState.NEED_DOWNLOAD);
                }
            }

        }

        return itemDownload;
    }

    /**
     * Types 3 and 4 share the details icon. A type with no branch, such as 9, returns null. The
     * download item shows the unpressed icon only when its state is FINISH_DOWNLOAD.
     */
    public Drawable getIcon(BookOperateItem model) {
        int type = model.getType();
        Drawable drawableIcon = null;
        Context mContext = ContextUtil.getContext();
        if (type == 1) {
            drawableIcon = SkinManager.getInstance(mContext).getDrawable(R.drawable.icon_top);
        } else if (type == 8) {
            drawableIcon = SkinManager.getInstance(mContext).getDrawable(R.drawable.icon_top_cancel);
        } else if (type == 2) {
            drawableIcon = SkinManager.getInstance(mContext).getDrawable(R.drawable.icon_group);
        } else if (type == 3
                || type == 4) {
            drawableIcon = SkinManager.getInstance(mContext).getDrawable(R.drawable.icon_details);
        } else if (type == 5) {
            if (model.getState() == TypeState.FINISH_DOWNLOAD) {// 下载完成
                drawableIcon = SkinManager.getInstance(mContext).getDrawable(R.drawable.icon_download_unpress);
            } else {
                drawableIcon = SkinManager.getInstance(mContext).getDrawable(R.drawable.icon_download);
            }
        } else if (type == 6) {
            drawableIcon = SkinManager.getInstance(mContext).getDrawable(R.drawable.icon_trash);
        } else if (type == 7) {
            drawableIcon = SkinManager.getInstance(mContext).getDrawable(R.drawable.icon_group_edit);
        } else if (type == 10) {
            drawableIcon = SkinManager.getInstance(mContext).getDrawable(R.drawable.icon_sorting);
        }
        return drawableIcon;
    }

}
