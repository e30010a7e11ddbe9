/*
 * Turns ShelfItemData entries into ShelfModel objects for display. buildModel copies the shared
 * fields, often into differently named ShelfModel properties. It hands groups to fillGroupModel,
 * which calls buildModel again for each child, and books to fillBookModel, which builds two status
 * lines and an unread badge from the item type and its bookCount. The other static helpers produce
 * the read-progress text and pick a tag drawable. All of them read strings from the context
 * ContextUtil returns.
 */
package com.netease.bookshelf.manager.ui;

import com.netease.activity.util.ContextUtil;
import com.netease.bookshelf.R;
import com.netease.bookshelf.model.ShelfItemData;
import com.netease.bookshelf.model.ShelfModel;
import com.netease.pris.util.Util;

import java.util.ArrayList;
import java.util.List;

public class ManagerShelfModel {

    /**
     * Mapping as written: id from book id, cover from getAuthor, name from getDescription, order
     * from getBookCount, summary from getType and depth from getStatusCode. showBadge mirrors
     * isGroup, which ManagerBookManage uses to look into children. Every model starts unselected,
     * and is editable only when subscribe state is 1 and status code is 0.
     */
    public static ShelfModel buildModel(ShelfItemData shelfItemData, boolean isGroupTab) {
        ShelfModel bookShelf = new ShelfModel();
        bookShelf.setId(shelfItemData.getBookId());
        bookShelf.setCover(shelfItemData.getAuthor());
        bookShelf.setName(shelfItemData.getDescription());
        // 是否是组
        if (shelfItemData.isGroup()) {
            fillGroupModel(shelfItemData, bookShelf, isGroupTab);
        } else {
            fillBookModel(shelfItemData, bookShelf);
        }
        bookShelf.setShowBadge(shelfItemData.isGroup());
        bookShelf.setOrder(shelfItemData.getBookCount());
        bookShelf.setSelected(false);
        bookShelf.setSummary(shelfItemData.getType());
        bookShelf.setEditable(shelfItemData.getSubscribeState() == 1 && shelfItemData.getStatusCode() == 0);
        bookShelf.setTimestamp(shelfItemData.getLastReadTime());
        bookShelf.setAddTime(shelfItemData.getAddTime());
        bookShelf.setDepth(shelfItemData.getStatusCode());
        return bookShelf;
    }

    /**
     * Builds every child recursively with the same isGroupTab flag, then writes one count string
     * into both author and groupId. In the group tab the count covers only locked or hidden
     * children; otherwise it covers all children. Example: five children, two locked and one
     * hidden, give 3 in the group tab and 5 elsewhere; a child that is both locked and hidden
     * counts once.
     */
    public static void fillGroupModel(ShelfItemData shelfItemData, ShelfModel bookShelf, boolean isGroupTab) {
        List<ShelfModel> models = new ArrayList<>();
        int count = 0;
        for (ShelfItemData item : shelfItemData.getChildren()) {
            models.add(buildModel(item, isGroupTab));
            if (item.isLocked() || item.isHidden()) {
                count++;
            }
        }
        bookShelf.setChildren(models);
        String groupCount = null;
        if (isGroupTab) {
            // 组模式下显示该组下的书籍数量
            groupCount = ContextUtil.getContext().getString(R.string.shelf_book_counts, count + "");
        } else {
            groupCount = ContextUtil.getContext().getString(R.string.shelf_book_counts, bookShelf.getChildren().size() + "");
        }
        bookShelf.setAuthor(groupCount);
        bookShelf.setGroupId(groupCount);
        bookShelf.setHasUpdate(false);
        bookShelf.setMarked(false);
    }

    /**
     * Fills author (updateText), anchor (text), groupId (subTitle) and the update title
     * (title_right). Only the types "monthly" and "book" set any of them. Any other type, or a
     * "book" whose bookCount is not 1, 2, 21, 0 or -1, leaves all these strings empty.
     */
    private static void fillBookModel(ShelfItemData shelfItemData, ShelfModel bookShelf) {
        String text = "";
        String updateText = "";
        String title_right = "";
        if ("monthly".equals(shelfItemData.getType())) {
            // For "monthly", bookCount is shown as a count, and the time left is getRemainingTime
            // minus the current time, passed to Util.msToDays.
            updateText = ContextUtil.getContext().getString(R.string.shelf_book_counts, shelfItemData.getBookCount() + "");
            if (shelfItemData.isExpired()) {
                text = ContextUtil.getContext().getResources().getString(R.string.shelf_baoyue_expired);
            } else {
                text = ContextUtil.getContext().getString(R.string.my_all_book_baoyue_expire_time, "" + Util.msToDays(shelfItemData.getRemainingTime() - System.currentTimeMillis()));
            }
        } else if ("book".equals(shelfItemData.getType())) {
            switch (shelfItemData.getBookCount()) {
                case 1:
                    updateText = shelfItemData.getRemark();
                    text = getReadProgress(shelfItemData);
                    break;
                case 2:
                    updateText = shelfItemData.getRemark();
                    text = getReadProgress(shelfItemData);
                    break;
                case 21: {
                    updateText = "";
                    if (shelfItemData.getViewMode() == 1) {
                        updateText = shelfItemData.getRemark();
                        // A missing serial info becomes "". The other branches below also turn
                        // a null remark into "".
                        if (updateText == null) {
                            updateText = "";
                        }
                    } else {
                        updateText = shelfItemData.getRemark() != null ? "" + shelfItemData.getRemark() : "";
                    }
                    // The unread badge appears only when the item synced after it was last read
                    // and readProgress is positive; values above 99 show as "99+". Example:
                    // readProgress 42 gives "42", 150 gives "99+".
                    if (shelfItemData.getSyncTime() > shelfItemData.getLastReadTime() && shelfItemData.getReadProgress() > 0) {
                        int unreadCount = shelfItemData.getReadProgress();
                        if (unreadCount > 99) {
                            title_right = "99+";
                        } else {
                            title_right = unreadCount + "";
                        }
                    } else {
                        title_right = "";
                    }
                    text = getAudioReadText(shelfItemData);
                    break;
                }
                case 0:
                    updateText = "";
                    if (shelfItemData.getViewMode() == 3) {
                        if (shelfItemData.getRemark() != null) {
                            updateText = "" + shelfItemData.getRemark();
                        } else {
                            updateText = "";
                        }
                    } else {
                        updateText = shelfItemData.getRemark() != null ? "" + shelfItemData.getRemark() : "";
                    }
                    // Read chapters come from getPriority and the total from getChapterCount;
                    // unread is clamped at 0. Example: 12 of 30 gives read 12, unread 18; 0 of 0
                    // gives the not-read text.
                    int readCount = shelfItemData.getPriority();
                    int totalCount = shelfItemData.getChapterCount();
                    int unreadCount = totalCount - readCount;
                    if (unreadCount < 0) {
                        unreadCount = 0;
                    }
                    if (readCount == 0) {
                        if (unreadCount == 0) {
                            text = ContextUtil.getContext().getString(R.string.book_has_not_read);
                        } else {
                            text = ContextUtil.getContext().getString(R.string.book_has_not_read_count, unreadCount);
                        }
                    } else {
                        text = ContextUtil.getContext().getString(R.string.book_has_read_and_not_count, readCount, unreadCount);
                    }
                    if (shelfItemData.getSyncTime() > shelfItemData.getLastReadTime() && shelfItemData.getReadProgress() > 0) {
                        int unreadBookCount = shelfItemData.getReadProgress();
                        if (unreadBookCount > 99) {
                            title_right = "99+";
                        } else {
                            title_right = unreadBookCount + "";
                        }
                    }
                    break;
                case -1:
                    updateText = "";
                    text = getReadProgress(shelfItemData);
                    break;
            }
        }

        bookShelf.setAuthor(updateText);
        bookShelf.setAnchor(text);


        // This second pass builds the subtitle. It matches the first, except that for count 0 only
        // the read count is shown, and for counts 21 and 0 it sets the same badge the first pass
        // set.
        String subTitle = "";
        if ("monthly".equals(shelfItemData.getType())) {
            subTitle = ContextUtil.getContext().getString(R.string.shelf_book_counts, shelfItemData.getBookCount() + "");
        } else if ("book".equals(shelfItemData.getType())) {
            switch (shelfItemData.getBookCount()) {
                case 1:
                    subTitle = getReadProgress(shelfItemData);
                    break;
                case 2:
                    subTitle = getReadProgress(shelfItemData);
                    break;
                case 21:
                    subTitle = getAudioReadText(shelfItemData);
                    if (shelfItemData.getSyncTime() > shelfItemData.getLastReadTime() && shelfItemData.getReadProgress() > 0) {
                        int unreadAudioCount = shelfItemData.getReadProgress();
                        if (unreadAudioCount > 99) {
                            title_right = "99+";
                        } else {
                            title_right = unreadAudioCount + "";
                        }
                    }
                    break;
                case 0:
                    int readCount = shelfItemData.getPriority();
                    int totalCount = shelfItemData.getChapterCount();
                    int unreadCount = totalCount - readCount;
                    if (unreadCount < 0) {
                        unreadCount = 0;
                    }
                    if (readCount == 0) {
                        if (unreadCount == 0) {
                            subTitle = ContextUtil.getContext().getString(R.string.book_has_not_read);
                        } else {
                            subTitle = ContextUtil.getContext().getString(R.string.book_has_not_read_count, unreadCount);
                        }
                    } else {
                        subTitle = ContextUtil.getContext().getString(R.string.book_has_read_count,
                                readCount);
                    }
                    if (shelfItemData.getSyncTime() > shelfItemData.getLastReadTime() && shelfItemData.getReadProgress() > 0) {
                        int unreadBookCount = shelfItemData.getReadProgress();
                        if (unreadBookCount > 99) {
                            title_right = "99+";
                        } else {
                            title_right = unreadBookCount + "";
                        }
                    }
                    break;
                case -1:
                    subTitle = getReadProgress(shelfItemData);
                    break;
            }
        }
        bookShelf.setGroupId(subTitle);
        bookShelf.setUpdateTitle(title_right);
        // The tag drawable id is stored through setPosition; -1 means no tag.
        bookShelf.setPosition(getTagResId(shelfItemData));
        bookShelf.setHasUpdate(shelfItemData.isUpdated());
        bookShelf.setMarked(shelfItemData.getMarkFlag() == 1);
        bookShelf.setFreeBook(shelfItemData.isFreeBook());
        // an audiobook (state 21, kept as "hidden" by ShelfManagerUtil.toShelfItems): its play icon, and a tap plays it
        bookShelf.setHighlighted(shelfItemData.isHidden());
    }

    /**
     * 书籍的阅读进度
     */
    public static String getReadProgress(ShelfItemData shelfItemData) {
        // getProgressPercent is used as a fraction: 0.256 becomes "25.6%". Zero or a negative
        // value gives the not-read text instead.
        double d = shelfItemData.getProgressPercent();
        String readChapter = ContextUtil.getContext().getString(R.string.shelf_book_item_read_process, String.format("%.1f%%", (100 * d)));
        if (d <= 0) {
            readChapter = ContextUtil.getContext().getString(R.string.book_has_not_read);
        }
        return readChapter;
    }

    /**
     * 有声书籍的阅读进度
     */
    public static String getAudioReadText(ShelfItemData shelfItemData) {
        // getPriority is the read count; zero gives the not-read text, which takes no count.
        int readCount = shelfItemData.getPriority();
        String readChapter = ContextUtil.getContext().getString(R.string.book_has_read_count_audio,
                readCount);
        if (readCount == 0) {
            readChapter = ContextUtil.getContext().getString(R.string.book_has_not_read_count_audio);
        }
        return readChapter;
    }

    public static int getTagResId(ShelfItemData shelfItem) {
        // Returns -1 for null input or no tag. A locked item with bookCount -1 gets
        // tips_no_synchronous before rank is checked; otherwise a nonzero rank goes through
        // getBaoyueTagResId when baoyueFlag is 1, or getTagResIdForType otherwise. statusCode 1
        // overrides all of these with book_recommend_tag. Example: rank 1 gives book_tag_read when
        // baoyueFlag is 0 but -1 when it is 1.
        int ret = -1;
        if (shelfItem != null) {
            int tag = shelfItem.getRank();
            if (shelfItem.isLocked() && shelfItem.getBookCount() == -1) {
                ret = R.drawable.tips_no_synchronous;
            } else if (tag != 0) {
                if (shelfItem.getBaoyueFlag() == 1) {
                    ret = getBaoyueTagResId(tag);
                } else {
                    ret = getTagResIdForType(tag);
                }
            }

            if (shelfItem.getStatusCode() == 1) {
                ret = R.drawable.book_recommend_tag;
            }
        }
        return ret;
    }

    /**
     * 获取包月的标签
     */
    public static int getBaoyueTagResId(int tag) {
        // Only rank 3 has a tag here; every other rank gives -1.
        int ret = -1;
        if (tag == 3) {
            ret = R.drawable.baoyue_tips;
        }
        return ret;
    }

    public static int getTagResIdForType(int tag) {
        // Rank 3 gives the same drawable as getBaoyueTagResId, rank 1 gives book_tag_read, and any
        // other rank gives -1.
        int ret = -1;
        if (tag == 3) {
            ret = R.drawable.baoyue_tips;
        } else if (tag == 1) {
            ret = R.drawable.book_tag_read;
        }
        return ret;
    }
}
