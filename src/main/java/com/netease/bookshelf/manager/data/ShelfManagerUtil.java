/*
 * Static helpers that edit an in-memory shelf and convert its entries. The shelf is a top-level
 * list of ShelfItemData in which a group entry holds its member books as children and a plain book
 * stands alone. A group's bookId equals its groupKey, and its members carry that key in groupKey
 * with isGrouped set, which is how findGroupByName finds a member's group. Each entry's status
 * splits the shelf into a recent-reading part (1) and another part (0), and depth orders entries,
 * with a group's depth kept at the minimum of its children's depths. Most list methods change the
 * passed list and its items in place and return it, while sortItems, mergeTypePartitions and
 * reindexItems build new lists. The rest maps between ShelfItemData, BookBean, LocalBook and
 * SearchBook, using the account id from PRISService.
 */
package com.netease.bookshelf.manager.data;

import android.text.TextUtils;

import com.netease.bookshelf.model.BookBean;
import com.netease.bookshelf.model.ShelfItemData;
import com.netease.bookshelf.model.ShelfModel;
import com.netease.pris.communication.model.bookShelf.LocalBook;
import com.netease.pris.communication.model.bookShelf.SearchBook;
import com.netease.service.pris.PRISService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ShelfManagerUtil {

    /**
     * 检查一个对象是否已经存在于column列中
     *
     * @param item 对象
     * @param list 列表
     */
    private static boolean containsItemWithSameKey(ShelfItemData item, List<ShelfItemData> list) {
        // A null or empty list means no group with this key exists yet, so groupItemsByKey creates
        // one.
        if (list == null || list.isEmpty()) {
            return false;
        }

        // Linear scan by groupKey. TextUtils.equals treats two null keys as equal, but
        // groupItemsByKey only calls this with non-empty keys.
        for (ShelfItemData column : list) {
            if (TextUtils.equals(item.getGroupKey(), column.getGroupKey())) {
                return true;
            }
        }

        return false;
    }

    /**
     * 根据item获取列始元素
     *
     * @param item 对象
     * @param list 列表
     * @return 列始元素
     */
    private static ShelfItemData findItemWithSameKey(ShelfItemData item, List<ShelfItemData> list) {
        // Returns the first entry with the same groupKey, or null. In groupItemsByKey
        // containsItemWithSameKey has already returned true, so a match exists and the list is
        // non-empty.
        for (ShelfItemData c : list) {
            if (TextUtils.equals(item.getGroupKey(), c.getGroupKey())) {
                return c;
            }
        }

        return null;
    }

    /**
     * get the min sort index of list items.
     *
     * @param itemList
     * @return the minimum depth, or 0 if the list is empty
     */
    protected static int getMinSortIndex(List<ShelfItemData> itemList) {
        // The minimum is seeded with the first element's depth, so a null or empty list yields 0
        // and an empty group gets depth 0. Example: depths [3, -5, 1] give -5.
        int sortIndex = (itemList != null && itemList.size() > 0) ? itemList.get(0).getDepth() : 0;
        for (int i = 0; itemList != null && i < itemList.size(); ++i) {
            ShelfItemData shelfItem = itemList.get(i);
            if (shelfItem.getDepth() < sortIndex) {
                sortIndex = shelfItem.getDepth();
            }
        }
        return sortIndex;
    }

    /**
     * Pad group data into shelf.
     *
     * @param bookList bookList 书籍信息
     * @return 分组后的列表
     */
    protected static List<ShelfItemData> groupItemsByKey(List<ShelfItemData> bookList) {
        List<ShelfItemData> itemList = null;

        // Null or empty input yields a new empty list, never null.
        if (bookList != null && !bookList.isEmpty()) {
            itemList = new ArrayList<>();
            // columnList holds only the group entries built here, so key lookups skip the plain
            // books. Each group is also added to itemList, so both lists share the same group
            // objects.
            List<ShelfItemData> columnList = new ArrayList<>();

            for (ShelfItemData item : bookList) {
                // Books with a null or empty groupKey pass through at their original position.
                if (!TextUtils.isEmpty(item.getGroupKey())) {

                    // setGrouped marks the book as a member, while setGroup below flags the
                    // synthetic group entry.
                    item.setGrouped(true);
                    if (containsItemWithSameKey(item, columnList)) {

                        ShelfItemData column = findItemWithSameKey(item, columnList);
                        // A later member is appended to the existing group, which keeps the
                        // position of its first member. The group's depth becomes the minimum
                        // child depth, and its status is overwritten by each new member, so it
                        // ends with the last member's status. Example: members at depths 4 and
                        // then -2 give the group depth -2.
                        column.getChildren().add(item);
                        // 更新分组下的item排序
                        column.setDepth(getMinSortIndex(column.getChildren()));
                        column.setStatus(item.getStatus());
                    } else {

                        // 没有此分组则创建一个
                        ShelfItemData column = new ShelfItemData();
                        List<ShelfItemData> children = new ArrayList<>();
                        children.add(item);
                        // The group's bookId is set to the key so that findGroupByName, which
                        // matches on bookId, can find it from a member's groupKey. Author and
                        // displayName copy the first member's displayName, which holds the group
                        // name.
                        column.setGroupKey(item.getGroupKey());
                        column.setBookId(item.getGroupKey());
                        column.setAuthor(item.getDisplayName());
                        column.setDisplayName(item.getDisplayName());
                        column.setGroup(true);
                        column.setChildren(children);
                        column.setDepth(getMinSortIndex(column.getChildren()));
                        column.setStatus(item.getStatus());

                        columnList.add(column);
                        itemList.add(column);
                    }
                } else {
                    itemList.add(item);
                }
            }
        } else {
            itemList = new ArrayList<>();
        }
        return itemList;
    }

    /**
     * 移动指定图书进入新的分组
     *
     * @param bookShelfItemList 书架列表
     * @param newCategoryName   新的分组名字
     * @param shelfItem         需要移动的图书项目
     */
    protected static List<ShelfItemData> moveItemToNewGroup(List<ShelfItemData> bookShelfItemList, String newCategoryName,
                                                            ShelfItemData shelfItem) {
        // A book already in a group is detached first, and a group left with no children is
        // dropped from the shelf. The old group must be in bookShelfItemList, because
        // findGroupByName returns null otherwise.
        if (shelfItem.isGrouped()) {
            ShelfItemData oldGroup = findGroupByName(bookShelfItemList, shelfItem.getGroupKey());
            oldGroup.getChildren().remove(shelfItem);
            if (oldGroup.getChildren().size() <= 0) {
                bookShelfItemList.remove(oldGroup);
            }
        }

        // The current epoch second, as a string, becomes the new group's key and bookId, and the
        // book's groupKey is pointed at it.
        long time = currentTimeSeconds();
        ShelfItemData newGroup = new ShelfItemData();
        newGroup.setGroup(true);
        newGroup.setDisplayName(newCategoryName);
        newGroup.setGroupKey("" + time);
        shelfItem.setGroupKey("" + time);
        shelfItem.setDisplayName(newCategoryName);
        newGroup.setAuthor(newCategoryName);
        shelfItem.setGrouped(true);
        newGroup.setBookId("" + time);

        List<ShelfItemData> children = new ArrayList<>();
        children.add(shelfItem);

        newGroup.setChildren(children);
        // children holds only shelfItem, so this loop sets one depth: 0 for a status-1 book and
        // -10000 otherwise. The group's depth then copies that value through getMinSortIndex.
        for (ShelfItemData item : children) {
            if (item.getStatus() == 1) {

                // 最近阅读下的图书
                item.setDepth(0);
            } else {

                // 非最近阅读下的图书
                item.setDepth(-10000);
            }
        }

        newGroup.setDepth(getMinSortIndex(children));
        newGroup.setStatus(shelfItem.getStatus());
        // The group is appended at the end of the list. Removing shelfItem from the top level
        // changes nothing when it sat inside a group, since it was not a top-level entry then.
        bookShelfItemList.add(newGroup);
        bookShelfItemList.remove(shelfItem);
        return bookShelfItemList;
    }

    /**
     * 批量添加图书到新建的分组中
     *
     * @param bookShelfItemList 书架列表
     * @param newCategoryName   新的分组名
     * @param selectedItems     选择的图书列表
     * @return
     */
    protected static List<ShelfItemData> createGroupFromItems(List<ShelfItemData> bookShelfItemList,
                                                              String newCategoryName, List<ShelfItemData> selectedItems) {
        // reading starts true, so an empty selection produces a status-1 group with depth 0.
        boolean reading = true;
        long time = currentTimeSeconds();
        ShelfItemData newGroup = new ShelfItemData();
        newGroup.setGroup(true);
        newGroup.setDisplayName(newCategoryName);
        newGroup.setGroupKey("" + time);
        newGroup.setBookId("" + time);
        newGroup.setAuthor(newCategoryName);
        List<ShelfItemData> children = new ArrayList<>();
        // Each selected book is detached from its old group, and that group is dropped once empty.
        // The book is then retargeted to the new key and name and removed from the top level if it
        // stood there.
        for (ShelfItemData item : selectedItems) {
            if (item.isGrouped()) {
                ShelfItemData oldGroup = findGroupByName(bookShelfItemList, item.getGroupKey());
                oldGroup.getChildren().remove(item);
                if (oldGroup.getChildren().size() <= 0) {
                    bookShelfItemList.remove(oldGroup);
                }
            }
            item.setGroupKey("" + time);
            item.setDisplayName(newCategoryName);
            item.setGrouped(true);
            children.add(item);

            bookShelfItemList.remove(item);
            // The group's createTime is reset on every pass, so it ends as the time the last
            // member was handled.
            newGroup.setCreateTime(System.currentTimeMillis());
            // Same depth rule as moveItemToNewGroup: 0 for status 1 and -10000 otherwise.
            item.setDepth(item.getStatus() == 1 ? 0 : -10000);
        }

        // One status-0 book sends the whole group to status 0. Example: statuses [1, 1, 0] give a
        // status-0 group, while [1, 1] give status 1. Any other status values leave reading true.
        for (ShelfItemData child : selectedItems) {
            // 如果存在一个item图书没有阅读过则新分组放在未阅读图书列表里
            if (child.getStatus() == 0) {

                reading = false;
                break;
            }
        }

        newGroup.setChildren(children);
        // The group's depth is the minimum of its members' new depths, so a single non-status-1
        // member makes it -10000.
        newGroup.setDepth(getMinSortIndex(children));
        newGroup.setStatus(reading ? 1 : 0);
        bookShelfItemList.add(newGroup);
        return bookShelfItemList;
    }

    /**
     * 移动单个私有列表图书进入分组
     *
     * @param bookShelfItemList 书架列表
     * @param targetGroupKey    需要移动进的目标分组KEY
     * @param item              移动的图书
     */
    protected static List<ShelfItemData> moveItemIntoGroup(
            List<ShelfItemData> bookShelfItemList, String targetGroupKey, ShelfItemData item) {
        // Nothing changes when the key names no group, the item is null, or the item already
        // carries the target key.
        ShelfItemData targetGroup = findGroupByName(bookShelfItemList, targetGroupKey);
        if (targetGroup == null || item == null || TextUtils.equals(targetGroupKey, item.getGroupKey())) {

            return bookShelfItemList;
        }

        // The item goes to the front of the target's children before its old group is touched. The
        // target's depth is then recomputed with the item included. Example: children at 3 and 5
        // joined by a book at -10000 give -10000.
        targetGroup.getChildren().add(0, item);
        // A grouped item lives only inside its old group, so it is removed there. The old group is
        // dropped from the shelf when it becomes empty.
        if (item.isGrouped()) {
            ShelfItemData oldGroup = findGroupByName(bookShelfItemList, item.getGroupKey());
            oldGroup.getChildren().remove(item);
            item.setGrouped(true);
            targetGroup.setDepth(getMinSortIndex(targetGroup.getChildren()));
            item.setGroupKey(targetGroup.getGroupKey());
            item.setDisplayName(targetGroup.getDisplayName());
            if (oldGroup.getChildren().size() == 0) {

                bookShelfItemList.remove(oldGroup);
            }
        } else {
            // An ungrouped item is a top-level entry, so it is retargeted and then taken off the
            // top-level list.
            item.setGrouped(true);
            targetGroup.setDepth(getMinSortIndex(targetGroup.getChildren()));
            item.setGroupKey(targetGroup.getGroupKey());
            item.setDisplayName(targetGroup.getDisplayName());
            bookShelfItemList.remove(item);
        }
        return bookShelfItemList;
    }

    /**
     * 移动单个图书解除分组
     *
     * @param bookShelfItemList 书架列表
     * @param item              移动的图书
     */
    protected static List<ShelfItemData> ungroupItem(List<ShelfItemData> bookShelfItemList, ShelfItemData item) {
        // Only grouped items are handled; an ungrouped item leaves the list unchanged.
        if (item.isGrouped()) {

            ShelfItemData oldGroup = findGroupByName(bookShelfItemList, item.getGroupKey());
            oldGroup.getChildren().remove(item);
            item.setGrouped(false);
            if (oldGroup.getChildren().size() == 0) {

                bookShelfItemList.remove(oldGroup);
            }
            // The item becomes a plain top-level book in the status-0 part with depth -10000,
            // appended at the end of the list.
            item.setDisplayName("");
            item.setGroup(false);
            item.setGroupKey("");
            item.setStatus(0);
            item.setDepth(-10000);
            bookShelfItemList.add(item);
            // The old group's depth is recomputed after the removal. An emptied group has already
            // left the shelf, and its empty children list gives 0.
            oldGroup.setDepth(getMinSortIndex(oldGroup.getChildren()));
        }
        return bookShelfItemList;
    }

    /**
     * Sorting marks each group as selected once its children are sorted. Clearing that flag
     * afterwards on every group lets the next sortItems call sort their children again.
     */
    public static List<ShelfItemData> collapseAllGroups(List<ShelfItemData> bookShelfItemList) {
        bookShelfItemList = sortItems(bookShelfItemList);
        for (ShelfItemData group : bookShelfItemList) {

            if (group.isGroup()) {

                group.setSelected(false);
            }
        }
        return bookShelfItemList;
    }

    /**
     * Orders entries by ascending getSortKey, which is a book's depth or a group's minimum child
     * depth. Null or empty input returns a new empty list, one entry returns the same list, and
     * two or more entries return a new ArrayList.
     */
    public static List<ShelfItemData> sortItems(List<ShelfItemData> shelfList) {
        if (shelfList == null || shelfList.isEmpty()) {
            shelfList = new ArrayList<>();
            return shelfList;
        }
        // With one entry no comparison runs, so getSortKey never sorts a group's children. This
        // branch sorts them directly and marks the group selected.
        if (shelfList.size() == 1) {
            ShelfItemData shelfItemData = shelfList.get(0);
            if (shelfItemData.isGroup() && !shelfItemData.isSelected()) {

                // 递归向下探查分组内SORT INDEX最小的
                shelfItemData.setChildren(sortItems(shelfItemData.getChildren()));
                shelfItemData.setSelected(true);
            }

            return shelfList;
        }

        int shelfItem1, shelfItem2;

        // Exchange sort: for each slot i, every later slot j is compared and swapped when its key
        // is smaller, so slot i ends with the smallest key. Example: a book at 3, a book at -5 and
        // a group with children at -7 and 2 end in the order group, -5, 3. Keys are recomputed on
        // every comparison.
        ShelfItemData[] array = shelfList.toArray(new ShelfItemData[shelfList.size()]);
        int i = 0;
        while (i < array.length - 1) {
            for (int j = i + 1; j < array.length; j++) {
                shelfItem1 = getSortKey(array[i]);
                shelfItem2 = getSortKey(array[j]);

                if (shelfItem1 > shelfItem2) {
                    ShelfItemData tempItem = array[j];
                    array[j] = array[i];
                    array[i] = tempItem;
                }
            }
            i++;
        }
        shelfList = new ArrayList<>(Arrays.asList(array));
        return shelfList;
    }

    /**
     * A group's key is its minimum child depth, taken before the children are sorted, which does
     * not change the minimum. The first call on an unselected group sorts its children recursively
     * and sets selected, so the repeated comparisons in sortItems sort them only once.
     */
    protected static int getSortKey(ShelfItemData shelfItem) {
        int shelfItemSortNumber;
        if (shelfItem.isGroup()) {

            shelfItemSortNumber = getMinSortIndex(shelfItem.getChildren());
            if (!shelfItem.isSelected()) {

                shelfItem.setChildren(sortItems(shelfItem.getChildren()));
                shelfItem.setSelected(true);
            }
        } else {

            shelfItemSortNumber = shelfItem.getDepth();
        }
        return shelfItemSortNumber;
    }

    /**
     * 按最近阅读和非最近阅读分类书架图书item
     *
     * @param bookShelfItemList
     * @return 分类的书架图书列表
     */
    protected static Map<Integer, List<ShelfItemData>> partitionItemsByType(List<ShelfItemData> bookShelfItemList) {
        // Null or empty input gives null, not an empty map, and callers such as moveItemToFront
        // check for it.
        if (bookShelfItemList == null || bookShelfItemList.isEmpty()) {
            return null;
        }

        Map<Integer, List<ShelfItemData>> partition = new HashMap<>();
        List<ShelfItemData> recentReadingItems = new ArrayList<>();// 最近阅读下的item
        List<ShelfItemData> notReadingItems = new ArrayList<>();// 未最近阅读下的item
        // Entries are split by status and keep their order. A status other than 1 or 0 goes into
        // neither list, so merging the partition back drops those entries.
        for (ShelfItemData shelfItem : bookShelfItemList) {
            if (shelfItem.getStatus() == 1) {

                // 最近阅读下的item
                recentReadingItems.add(shelfItem);
            } else if (shelfItem.getStatus() == 0) {

                // 非最近阅读下的item
                notReadingItems.add(shelfItem);
            }
        }

        // Both keys are always present, possibly with empty lists, so callers can use get(1) and
        // get(0) without null checks.
        partition.put(1, recentReadingItems);
        partition.put(0, notReadingItems);
        return partition;
    }

    /**
     * 分类书架图书item的排序
     *
     * @param bookShelfItemList
     * @return 分类的书架图书列表
     */
    protected static List<ShelfItemData> sortItemsByType(List<ShelfItemData> bookShelfItemList) {
        // The result puts all status-1 entries first and then the status-0 ones, each part in its
        // original order. Entries with any other status are dropped.
        if (bookShelfItemList == null || bookShelfItemList.isEmpty()) {
            return new ArrayList<>();
        }
        return mergeTypePartitions(partitionItemsByType(bookShelfItemList));
    }

    /**
     * 重置书架图书原始位置
     *
     * @param partition
     * @return
     */
    protected static List<ShelfItemData> mergeTypePartitions(Map<Integer, List<ShelfItemData>> partition) {
        // Returns null for a null or empty map. A map from partitionItemsByType always has both
        // keys.
        if (partition == null || partition.isEmpty()) {
            return null;
        }

        // A new list is built with the status-1 entries first and the status-0 entries after them.
        List<ShelfItemData> bookShelfItemList = new ArrayList<>();
        if (partition.get(1) != null) {

            List<ShelfItemData> recentReadingItems = partition.get(1);
            bookShelfItemList.addAll(recentReadingItems);
        }

        if (partition.get(0) != null) {

            List<ShelfItemData> notReadingItems = partition.get(0);
            bookShelfItemList.addAll(notReadingItems);
        }
        return bookShelfItemList;
    }

    /**
     * 重新刷新起点num计算位置深度
     *
     * @param bookShelfItemList
     * @return
     */
    protected static List<ShelfItemData> reindexItems(List<ShelfItemData> bookShelfItemList) {
        // Null or empty input is returned as it is.
        if (bookShelfItemList == null || bookShelfItemList.isEmpty()) {
            return bookShelfItemList;
        }

        List<ShelfItemData> itemList = new ArrayList<>();
        // The negative counter starts at minus the count of top-level entries plus group children.
        // That count is at least the number of status-0 books, so every status-0 depth stays below
        // zero. Example: a status-0 book followed by a status-0 group of two gives a count of 4,
        // so the book gets -5, the children -4 and -3, and the group -4.
        int countNegativeSortIndex = -countAllItems(bookShelfItemList);
        int countPositiveSortIndex = 0;// 排序索引自增长量
        // Entries are walked in list order. Status-1 books and members of status-1 groups get
        // depths 1, 2, 3 and so on, and status-0 ones get rising negative depths, so list order
        // becomes depth order within each part. Members take their group's status, and createTime
        // is stamped on every renumbered entry.
        for (ShelfItemData item : bookShelfItemList) {
            if (item.getStatus() == 1) {
                if (item.isGroup()) {
                    for (ShelfItemData chlid : item.getChildren()) {

                        chlid.setDepth(1 + countPositiveSortIndex);
                        chlid.setCreateTime(System.currentTimeMillis());
                        // 确保最近阅读分区属性为最近阅读
                        chlid.setStatus(1);
                        ++countPositiveSortIndex;
                    }
                    // 更新分组最近阅读本身排序
                    item.setDepth(getMinSortIndex(item.getChildren()));
                    item.setCreateTime(System.currentTimeMillis());
                } else {

                    item.setDepth(1 + countPositiveSortIndex);
                    item.setCreateTime(System.currentTimeMillis());
                    // 确保最近阅读分区属性为最近阅读
                    item.setStatus(1);
                    ++countPositiveSortIndex;
                }
            } else if (item.getStatus() == 0) {
                if (item.isGroup()) {
                    for (ShelfItemData child : item.getChildren()) {

                        child.setDepth(-1 + countNegativeSortIndex);
                        child.setCreateTime(System.currentTimeMillis());
                        // 确保最近阅读分区属性为非最近阅读
                        child.setStatus(0);
                        ++countNegativeSortIndex;
                    }
                    // 更新分组非最近阅读本身排序
                    item.setDepth(getMinSortIndex(item.getChildren()));
                    item.setCreateTime(System.currentTimeMillis());
                } else {

                    item.setDepth(-1 + countNegativeSortIndex);
                    item.setCreateTime(System.currentTimeMillis());
                    // 确保最近阅读分区属性为非最近阅读
                    item.setStatus(0);
                    ++countNegativeSortIndex;
                }
            }

            // Entries with another status keep their depth and status but are still copied into
            // the result.
            itemList.add(item);
        }
        return itemList;
    }

    /**
     * Whole seconds since the epoch, from which new group keys are built.
     */
    protected static long currentTimeSeconds() {
        return System.currentTimeMillis() / 1000;
    }

    /**
     * Matches only group entries whose bookId equals name, which is the groupKey their members
     * carry, and returns the first match or null. Every group entry checked needs a non-null
     * bookId, because equals is called on it.
     */
    protected static ShelfItemData findGroupByName(List<ShelfItemData> bookList, String name) {
        ShelfItemData shelfItem = null;

        for (ShelfItemData item : bookList) {

            if (item.isGroup() && item.getBookId().equals(name)) {
                shelfItem = item;
                break;
            }
        }
        return shelfItem;
    }

    /**
     * 移除列表中的特定图书
     */
    protected static List<ShelfItemData> removeItemsFromList(List<ShelfItemData> bookList,
                                                             List<ShelfItemData> itemList, boolean isDelete, boolean isContent) {

        List<ShelfItemData> currBookList = bookList;
        // A null or empty bookList yields a new empty list, and a null or empty itemList returns
        // bookList unchanged.
        if (currBookList == null || currBookList.isEmpty()) {

            currBookList = new ArrayList<>();
            return currBookList;
        }

        if (itemList == null || itemList.isEmpty()) {

            return currBookList;
        }

        // n is read once, so books appended to itemList further down are not visited by this loop;
        // they only reach the caller through itemList.
        for (int i = 0, n = itemList.size(); i < n; i++) {
            ShelfItemData item = itemList.get(i);
            if (!item.isGroup()) {

                // A grouped book is removed from its group. When it is the group's last child, or
                // the group is not found, the group entry itself is removed instead, and removing
                // a null group changes nothing. sortIndex 2 then marks the book as logically
                // deleted.
                ShelfItemData group = findGroupByName(currBookList, item.getGroupKey());
                if (item.isGrouped()) {
                    // 分组内的图书
                    if (group != null && group.getChildren().size() > 1) {

                        group.getChildren().remove(item);
                    } else {

                        currBookList.remove(group);
                    }
                } else {

                    // 未分组的图书
                    currBookList.remove(item);
                }

                // 逻辑删除
                item.sortIndex = 2;
            } else {
                // 分组
                if (isDelete) {

                    // 连同内容一同删除
                    if (isContent) {

                        // A group is looked up through its own groupKey, which the group-building
                        // methods set equal to its bookId, so group is normally item itself.
                        ShelfItemData group = findGroupByName(currBookList, item.getGroupKey());
                        // 将删除的本地图书移到删除列表中去
                        for (ShelfItemData eachItem : item.getChildren()) {
                            // Delete with content: only children that are locked or updated are
                            // marked 2 and appended to itemList. The other children stay in the
                            // group.
                            if (eachItem.isLocked() || eachItem.isUpdated()) {

                                eachItem.sortIndex = 2;
                                itemList.add(eachItem);
                            }
                        }

                        // 从分组中移除
                        Iterator<ShelfItemData> iterator = group.getChildren().iterator();
                        // The marked children are removed through the Iterator, because removing
                        // inside the for-each above would throw ConcurrentModificationException.
                        while (iterator.hasNext()) {
                            ShelfItemData eachItem = iterator.next();
                            if (eachItem.sortIndex == 2) {
                                // 逻辑删除
                                iterator.remove();
                            }
                        }

                        // sortIndex 1 marks the surviving group as not deleted, and a group left
                        // with no children is removed. Example: in a group of three with one
                        // locked child, the group keeps two children and takes their minimum
                        // depth.
                        group.setDepth(getMinSortIndex(group.getChildren()));
                        group.sortIndex = 1;// 非逻辑删除

                        if (group.getChildren().size() <= 0) {

                            // 移除分组
                            currBookList.remove(group);
                        }
                    } else {

                        // Delete without content: the whole group leaves the list, and the group
                        // and all its children are marked 2.
                        currBookList.remove(item);

                        if (item.isGroup()) {

                            for (ShelfItemData eachItem : item.getChildren()) {

                                eachItem.sortIndex = 2;// 逻辑删除
                            }
                        }

                        // 逻辑删除
                        item.sortIndex = 2;
                    }
                } else {
                    // 非删除，将分组中本地图书一同解绑，其他图书搁置
                    if (isContent) {

                        // Not deleting, with content: locked or updated children are released to
                        // the top level with status 0, marked 1 and appended to the list. Their
                        // depth is -10000 if the group was status 1, and the group's own depth
                        // otherwise.
                        ShelfItemData group = findGroupByName(currBookList, item.getGroupKey());

                        for (ShelfItemData eachItem : item.getChildren()) {

                            // 将本地图书移动至书架
                            if (eachItem.isLocked() || eachItem.isUpdated()) {

                                eachItem.setGroupKey("");
                                eachItem.setDisplayName("");
                                eachItem.sortIndex = 1;
                                if (item.getStatus() == 1) {
                                    eachItem.setDepth(-10000);
                                } else {
                                    eachItem.setDepth(item.getDepth());
                                }

                                eachItem.setStatus(0);
                                eachItem.setGrouped(false);
                                currBookList.add(eachItem);
                            }
                        }

                        // 从分组中移除已经进入列表的本地图书
                        Iterator<ShelfItemData> iterator = group.getChildren().iterator();
                        // Children marked 1 are then taken out of the group. The group keeps the
                        // rest and is removed if none remain.
                        while (iterator.hasNext()) {
                            ShelfItemData eachItem = iterator.next();
                            if (eachItem.sortIndex == 1) {
                                iterator.remove();
                            }
                        }

                        group.setDepth(getMinSortIndex(group.getChildren()));
                        group.sortIndex = 1;// 非逻辑删除

                        if (group.getChildren().size() <= 0) {

                            // 移除分组
                            currBookList.remove(group);
                        }
                    } else {

                        // 否则搁置
                        for (ShelfItemData eachItem : item.getChildren()) {

                            // Not deleting, without content: every child is released to the top
                            // level with status 0 and marked 1, using the same depth rule, and the
                            // group entry is removed.
                            eachItem.setGroupKey("");
                            eachItem.setDisplayName("");
                            eachItem.sortIndex = 1;
                            // 确保最近阅读分区属性为非最近阅读
                            eachItem.setStatus(0);
                            if (item.getStatus() == 1) {

                                eachItem.setDepth(-10000);
                            } else {

                                eachItem.setDepth(item.getDepth());
                            }
                            eachItem.setGrouped(false);
                            currBookList.add(eachItem);
                        }

                        currBookList.remove(item);
                    }
                }
            }
        }

        return currBookList;
    }

    /**
     * 更新列表项目到首位
     */
    protected static List<ShelfItemData> moveItemToFront(List<ShelfItemData> bookList, ShelfItemData item) {
        List<ShelfItemData> currBookList = bookList;

        // A null or empty list yields a new empty list, and a null item returns the list
        // unchanged.
        if (currBookList == null || currBookList.isEmpty()) {
            currBookList = new ArrayList<>();
            return currBookList;
        }

        if (item == null) {
            return currBookList;
        }

        // A grouped book moves to the front of its group's children, and then the group itself
        // goes through this method and takes one of the status branches below. The group is
        // expected to be in the list.
        if (item.isGrouped()) {

            ShelfItemData column = findGroupByName(currBookList, item.getGroupKey());
            List<ShelfItemData> children = column.getChildren();
            children.remove(item);
            children.add(0, item);
            currBookList = moveItemToFront(currBookList, column);
        } else if (item.getStatus() == 1) {

            // A status-1 entry is put back into the recent part at the number of top-level
            // non-group viewMode-1 books, capped at the part's size. That count is taken over the
            // whole list, which still holds the item. Example: two such books and four other
            // recent entries put it at index 2. The merged result is a new list without entries of
            // other status.
            Map<Integer, List<ShelfItemData>> partition = partitionItemsByType(currBookList);
            if (partition != null) {

                List<ShelfItemData> recentReadingItems = partition.get(1);
                recentReadingItems.remove(item);
                recentReadingItems.add(Math.min(countTopLevelType1Items(currBookList), recentReadingItems.size()), item);
                currBookList = mergeTypePartitions(partition);
            }
        } else if (item.getStatus() == 0) {

            Map<Integer, List<ShelfItemData>> partition = partitionItemsByType(currBookList);
            if (partition != null) {

                // A status-0 entry goes to the head of the status-0 part, which follows every
                // status-1 entry in the merged list.
                List<ShelfItemData> notReadingItems = partition.get(0);
                notReadingItems.remove(item);
                notReadingItems.add(0, item);
                currBookList = mergeTypePartitions(partition);
            }
        }

        return currBookList;
    }

    /**
     * Counts top-level non-group entries whose viewMode is 1, whatever their status. Groups and
     * their children are not counted.
     */
    protected static int countTopLevelType1Items(List<ShelfItemData> currBookList) {
        int count = 0;
        if (currBookList == null || currBookList.isEmpty()) {
            return count;
        }

        List<ShelfItemData> type1List = new ArrayList<>();
        for (ShelfItemData item : currBookList) {
            if (!item.isGroup() && item.getViewMode() == 1) {

                type1List.add(item);
            }
        }

        count = type1List.size();
        return count;
    }

    protected static List<ShelfItemData> markItemAsType1(List<ShelfItemData> bookList, ShelfItemData item) {

        List<ShelfItemData> type0List = bookList;
        // A null or empty list yields a new empty list, and a null item returns the list
        // unchanged.
        if (type0List == null || type0List.isEmpty()) {
            type0List = new ArrayList<>();
            return type0List;
        }

        if (item == null) {
            return type0List;
        }

        Map<Integer, List<ShelfItemData>> partition = partitionItemsByType(type0List);
        if (partition != null) {

            List<ShelfItemData> type1List = partition.get(1);
            // Only a status-0 item changes: it becomes status 1 and enters the recent part at the
            // same index rule as moveItemToFront, counted over the original list that still holds
            // it. Any other status returns the original list, not rebuilt.
            if (item.getStatus() == 0) {

                List<ShelfItemData> type0ListPart = partition.get(0);
                type0ListPart.remove(item);
                item.setStatus(1);
                type1List.add(Math.min(countTopLevelType1Items(type0List), type1List.size()), item);
                type0List = mergeTypePartitions(partition);
            }
        }

        return type0List;
    }

    protected static List<ShelfItemData> markItemAsType0(List<ShelfItemData> bookList, ShelfItemData item) {

        List<ShelfItemData> type1List = bookList;
        if (type1List == null || type1List.isEmpty()) {
            type1List = new ArrayList<>();
            return type1List;
        }

        if (item == null) {
            return type1List;
        }

        Map<Integer, List<ShelfItemData>> partition = partitionItemsByType(type1List);
        if (partition != null) {

            List<ShelfItemData> type1ListPart = partition.get(1);
            // Only a status-1 item changes: it becomes status 0 and is placed first in the
            // status-0 part, right after every recent entry.
            if (item.getStatus() == 1) {

                List<ShelfItemData> type0List = partition.get(0);
                type1ListPart.remove(item);
                item.setStatus(0);
                type0List.add(0, item);
                type1List = mergeTypePartitions(partition);
            }
        }

        return type1List;
    }

    /**
     * 更新图书阅读进度
     */
    protected static List<ShelfItemData> updateItemIndex(List<ShelfItemData> bookList, ShelfItemData curBook, int progress) {
        List<ShelfItemData> currBookList = bookList;

        // The book is looked up by bookId at the top level and one level inside groups, and
        // progress is stored as its subscribe state. The book is expected to be on the shelf,
        // because findItemByName returns null otherwise. A null or empty list yields a new empty
        // list.
        if (currBookList != null && !currBookList.isEmpty()) {
            ShelfItemData item = findItemByName(currBookList, curBook.getBookId());
            item.setSubscribeState(progress);
        } else {

            currBookList = new ArrayList<>();
        }

        return currBookList;
    }

    /**
     * 更新图书阅读位置
     */
    protected static List<ShelfItemData> updateItemPosition(List<ShelfItemData> bookList, ShelfItemData curBook, int sort, float percent) {
        // Stores sort as priority and percent as progress percent on the found book, using the
        // same lookup as updateItemIndex.
        List<ShelfItemData> currBookList = bookList;

        if (currBookList != null && !currBookList.isEmpty()) {
            ShelfItemData item = findItemByName(currBookList, curBook.getBookId());
            item.setPriority(sort);
            item.setProgressPercent(percent);
        } else {

            currBookList = new ArrayList<>();
        }
        return currBookList;
    }

    /**
     * Writes viewSize to the found book's display mode, using the same lookup and expectation as
     * updateItemIndex.
     */
    protected static List<ShelfItemData> updateItemSize(List<ShelfItemData> bookList, ShelfItemData curBook, int viewSize) {
        List<ShelfItemData> currBookList = bookList;

        if (currBookList != null && !currBookList.isEmpty()) {
            ShelfItemData item = findItemByName(currBookList, curBook.getBookId());
            item.setDisplayMode(viewSize);
        } else {

            currBookList = new ArrayList<>();
        }
        return currBookList;
    }

    /**
     * Writes rank to the found book's access type, using the same lookup and expectation as
     * updateItemIndex.
     */
    protected static List<ShelfItemData> updateItemRank(List<ShelfItemData> bookList, ShelfItemData curBook, int rank) {
        List<ShelfItemData> currBookList = bookList;

        if (currBookList != null && !currBookList.isEmpty()) {
            ShelfItemData item = findItemByName(currBookList, curBook.getBookId());
            item.setAccessType(rank);
        } else {
            currBookList = new ArrayList<>();
        }

        return currBookList;
    }

    protected static List<ShelfItemData> updateItemTime(List<ShelfItemData> bookList, ShelfItemData curBook, long time) {
        List<ShelfItemData> currBookList = bookList;
        if (currBookList == null || currBookList.isEmpty()) {

            currBookList = new ArrayList<>();
            return currBookList;
        }

        // -1 means no time was given, so curBook's own last read time becomes the add time.
        if (time == -1) {
            time = curBook.getLastReadTime();
        }

        ShelfItemData item = findItemByName(currBookList, curBook.getBookId());
        item.setAddTime(time);
        return currBookList;
    }

    /**
     * 重命名分组
     */
    protected static List<ShelfItemData> renameItem(List<ShelfItemData> bookList, ShelfItemData curBook, String newName) {
        List<ShelfItemData> currBookList = bookList;

        // A null or empty list yields a new empty list, and a null curBook returns it unchanged.
        if (currBookList == null || currBookList.isEmpty()) {

            currBookList = new ArrayList<>();
            return currBookList;
        }

        if (curBook == null) {

            return currBookList;
        }

        for (ShelfItemData item : currBookList) {

            // The bookId match only decides whether to rename, and the new name is written on
            // curBook itself. For a group it also goes to each child's displayName, which is where
            // members carry their group name, and to the group's author.
            if (TextUtils.equals(item.getBookId(), curBook.getBookId())) {

                if (curBook.isGroup()) {

                    for (ShelfItemData eachItem : curBook.getChildren()) {

                        eachItem.setDisplayName(newName);
                    }

                    curBook.setAuthor(newName);
                }

                curBook.setDisplayName(newName);
            }
        }
        return currBookList;
    }

    /**
     * A null or empty list, or an empty name, gives null. Entries are checked in order, each
     * top-level entry before its own children, and only one level of children is searched. Returns
     * null when nothing matches.
     */
    protected static ShelfItemData findItemByName(List<ShelfItemData> bookList, String name) {
        ShelfItemData shelfItem = null;

        if (bookList == null || bookList.isEmpty() || TextUtils.isEmpty(name)) {

            return null;
        }

        for (ShelfItemData item : bookList) {

            if (TextUtils.equals(item.getBookId(), name)) {

                shelfItem = item;
                break;
            }

            if (item.isGroup()) {
                for (ShelfItemData child : item.getChildren()) {

                    if (TextUtils.equals(child.getBookId(), name)) {

                        shelfItem = child;
                        return shelfItem;
                    }
                }
            }
        }

        return shelfItem;
    }

    /**
     * Flattens groups one level and keeps the books whose sortIndex equals the argument; group
     * entries themselves are never returned. Null or empty input gives null, not an empty list.
     */
    protected static List<ShelfItemData> filterItemsByType(List<ShelfItemData> bookShelfItemList, int sortIndex) {
        List<ShelfItemData> itemList = null;

        if (bookShelfItemList != null && !bookShelfItemList.isEmpty()) {
            itemList = new ArrayList<>();
            for (ShelfItemData item : bookShelfItemList) {

                if (item.isGroup()) {

                    for (ShelfItemData child : item.getChildren()) {

                        if (child.sortIndex == sortIndex) {

                            itemList.add(child);
                        }
                    }
                } else {

                    if (item.sortIndex == sortIndex) {

                        itemList.add(item);
                    }
                }
            }
        }

        return itemList;
    }

    /**
     * 按状态过滤并转换图书（分组展开为其中的图书）
     *
     * @param bookShelfItemList
     * @param sortIndex
     * @return
     */
    protected static List<BookBean> toBookBeansByType(List<ShelfItemData> bookShelfItemList, int sortIndex) {
        List<BookBean> dataList = null;

        // Uses the same flattening and sortIndex filter as filterItemsByType and converts each
        // kept book with toBookBean. The account id is read once per call, and null or empty input
        // gives null.
        if (bookShelfItemList != null && !bookShelfItemList.isEmpty()) {
            // 模型转化
            String accountId = PRISService.getInstance().getAccountId();
            dataList = new ArrayList<>();

            for (ShelfItemData currItem : bookShelfItemList) {

                if (currItem.isGroup()) {

                    for (ShelfItemData item : currItem.getChildren()) {

                        if (item.sortIndex == sortIndex) {

                            BookBean data = toBookBean(item, accountId);
                            dataList.add(data);
                        }
                    }
                } else {

                    if (currItem.sortIndex == sortIndex) {

                        BookBean data = toBookBean(currItem, accountId);
                        dataList.add(data);
                    }
                }
            }
        }

        return dataList;
    }

    /**
     * 转换全部图书（分组展开为其中的图书）
     *
     * @param bookShelfItemList
     * @return
     */
    protected static List<BookBean> toBookBeans(List<ShelfItemData> bookShelfItemList) {
        List<BookBean> dataList = null;

        // Null or empty input gives an empty list, and every book is converted regardless of
        // sortIndex. Group entries are expanded into their children and are not converted
        // themselves.
        if (bookShelfItemList == null || bookShelfItemList.isEmpty()) {
            dataList = new ArrayList<>();
            return dataList;
        }

        // 模型转化
        String accountId = PRISService.getInstance().getAccountId();
        dataList = new ArrayList<>();

        for (ShelfItemData currItem : bookShelfItemList) {

            if (currItem.isGroup()) {

                for (ShelfItemData item : currItem.getChildren()) {

                    BookBean data = toBookBean(item, accountId);
                    dataList.add(data);
                }
            } else {

                BookBean data = toBookBean(currItem, accountId);
                dataList.add(data);
            }
        }

        return dataList;
    }

    /**
     * Each bean becomes a non-group entry, and grouping is left to groupItemsByKey. Null or empty
     * input gives null.
     */
    protected static List<ShelfItemData> toShelfItems(List<BookBean> dataList) {
        List<ShelfItemData> itemList = null;

        if (dataList != null && !dataList.isEmpty()) {
            itemList = new ArrayList<>();
            for (BookBean data : dataList) {

                ShelfItemData item = new ShelfItemData();
                item.setType(data.getType());
                item.setStatus(data.getZoneType());

                // isGrouped is set false only when the bean has no group name. Otherwise it keeps
                // ShelfItemData's initial value, and groupItemsByKey sets it for books with a
                // group key.
                if (TextUtils.isEmpty(data.getGroupName())) {
                    // 被移出的书籍不在分组中
                    item.setGrouped(false);
                }
                item.setGroup(false);

                item.setDisplayName(data.getGroupName());
                item.setGroupKey(data.getGroupId());
                item.setDepth(data.getOrder());
                item.setStatusCode(data.getRecFlag());

                item.setRank(data.getCorner());
                item.setRemainingTime(data.getBaoyueExpires());

                item.setBookId(data.getBookId());
                // Bean fields land in differently named item fields: title in author, author in
                // coverUrl, cover in description, publishType in bookCount. toBookBean writes them
                // back the same way, so both methods must change together.
                item.setAuthor(data.getTitle());
                item.setGroupId(data.getGroupId());
                item.setCoverUrl(data.getAuthor());
                item.setDescription(data.getCover());
                item.setBookCount(data.getPublishType());
                // The flags derive from publishType: -1 sets locked, 2 sets updated and 21 sets
                // hidden. removeItemsFromList uses locked and updated to choose which group
                // members it handles.
                item.setLocked(data.getPublishType() == -1);
                item.setUpdated(data.getPublishType() == 2);
                item.setHidden(data.getPublishType() == 21);

                item.setCoverPath(data.getLocalCover());

                item.setReadProgress(data.getUpdateCount());
                item.setChapterCount(data.getArticleCount());

                item.setLastReadTime(data.getModifiedTime());
                item.setAddTime(data.getLastUpdateTime());

                item.setProgressPercent(data.getTotalPercent());
                item.setPriority(data.getReadCount());

                item.setSyncTime(data.getUpdateTime());
                item.setCreateTime(data.getRecordTime());

                // Group key and display name are written a second time with the same bean values
                // as above.
                item.setGroupKey(data.getGroupId());
                item.setDisplayName(data.getGroupName());

                item.setViewMode(data.getBookType());
                item.setSubscribeState(data.getSubscribeState());
                item.setAccessType(data.getFlagA());
                item.setDisplayMode(data.getFlagB());
                item.setDeleteFlag(data.getDeleteFlag());

                item.setSortKey(data.getSortKey());
                item.setPosition(data.getPosition());

                itemList.add(item);
            }
        }

        return itemList;
    }

    /**
     * 创建一个用于上传的书本数据对象
     *
     * @param item
     * @param accountId 用户id
     */
    protected static BookBean toBookBean(ShelfItemData item, String accountId) {
        // Mirrors toShelfItems: each item field goes back to the bean field it was read from,
        // depth becomes order and status becomes zoneType. sortIndex is copied so the deletion
        // mark from removeItemsFromList reaches the bean.
        BookBean dataItem = new BookBean();
        dataItem.setSource(accountId); //设置用户id
        dataItem.setBookId(item.getBookId()); //绑定书籍id
        dataItem.setTitle(item.getAuthor());
        dataItem.setAuthor(item.getCoverUrl());
        dataItem.setCover(item.getDescription());
        dataItem.setLocalCover(item.getCoverPath());

        dataItem.setOrder(item.getDepth());

        dataItem.setGroupName(item.getDisplayName());
        dataItem.setGroupId(item.getGroupKey());
        dataItem.setType(item.getType());
        dataItem.setPublishType(item.getBookCount());
        dataItem.setCorner(item.getRank());
        dataItem.setBaoyueExpires(item.getRemainingTime());
        dataItem.setArticleCount(item.getChapterCount());
        dataItem.setChapterIndex(item.getChapterIndex());
        dataItem.setUpdateCount(item.getReadProgress());
        dataItem.setTotalPercent(item.getProgressPercent());
        dataItem.setReadCount(item.getPriority());
        dataItem.setModifiedTime(item.getLastReadTime());
        dataItem.setLastUpdateTime(item.getAddTime());
        dataItem.setRecordTime(item.getCreateTime());
        dataItem.setModifiedTime(item.getLastReadTime());
        dataItem.setSortKey(item.getSortKey());
        dataItem.setZoneType(item.getStatus());
        dataItem.setBookType(item.getViewMode());
        dataItem.setSubscribeState(item.getSubscribeState());
        dataItem.setFlagA(item.getAccessType());
        dataItem.setFlagB(item.getDisplayMode());
        dataItem.setDeleteFlag(item.getDeleteFlag());
        // 设置位置信息
        dataItem.setPosition(item.getPosition());
        dataItem.setSortIndex(item.sortIndex);

        return dataItem;
    }

    /**
     * Resolves each model's id with findItemByName in selection order, and an id not on the shelf
     * adds null. A null or empty itemList gives null, and selectedItems must be non-null when
     * itemList has entries.
     */
    protected static List<ShelfItemData> mapModelsToItems(List<ShelfItemData> itemList, List<ShelfModel> selectedItems) {
        List<ShelfItemData> finalList = null;

        if (itemList != null && !itemList.isEmpty()) {
            finalList = new ArrayList<>();
            for (ShelfModel shelfModel : selectedItems) {

                finalList.add(findItemByName(itemList, shelfModel.getId()));
            }
        }

        return finalList;
    }

    /**
     * Builds a bean for a local book under the current account, with no group, zone 0 and
     * publishType -1, which toShelfItems turns into a locked item.
     */
    protected static BookBean localBookToBookBean(LocalBook localBook) {
        String accountId = PRISService.getInstance().getAccountId();
        BookBean bookBean = new BookBean();
        bookBean.setSource(accountId);
        bookBean.setBookId(localBook.getBookId());
        bookBean.setTitle(localBook.getBookName());
        bookBean.setCover(localBook.getCover());
        bookBean.setLocalCover("");
        bookBean.setAuthor(localBook.getAuthor());
        bookBean.setGroupName("");
        bookBean.setGroupId("");
        bookBean.setType("book");

        bookBean.setPublishType(-1);
        bookBean.setRecordTime(System.currentTimeMillis());
        bookBean.setZoneType(0);
        return bookBean;
    }

    /**
     * Converts each bean with bookBeanToSearchBook, and null or empty input gives an empty list.
     */
    protected static List<SearchBook> toSearchBooks(List<BookBean> bookBeans) {
        List<SearchBook> searchBooks = new ArrayList<>();
        if (bookBeans != null && !bookBeans.isEmpty()) {
            for (BookBean bean : bookBeans) {
                SearchBook searchBook = bookBeanToSearchBook(bean);
                searchBooks.add(searchBook);
            }
        }
        return searchBooks;
    }

    protected static SearchBook bookBeanToSearchBook(BookBean bookBean) {
        SearchBook searchBook = new SearchBook();
        // Author and cover are read crosswise from the bean: its cover goes into author and its
        // author goes into cover.
        searchBook.setAuthor(bookBean.getCover());
        searchBook.setCover(bookBean.getAuthor());
        searchBook.setBookId(bookBean.getBookId());
        searchBook.setGroupId(bookBean.getGroupId());
        searchBook.setBookName(bookBean.getTitle());
        // getPublishType returns a boxed number, and intValue needs it to be non-null.
        searchBook.setType(bookBean.getPublishType().intValue());
        // voiceReading is true exactly when publishType is -1, the same value that marks an item
        // locked in toShelfItems.
        searchBook.setVoiceReading(bookBean.getPublishType() == -1);
        return searchBook;
    }

    /**
     * Refreshes content fields of shelf items from beans matched by bookId, leaving group
     * membership, status, depth and sortIndex alone. Any null or empty input does nothing, and
     * every bean's id must be on the shelf, because findItemByName returns null otherwise.
     */
    public static void updateItemsFromBooks(List<ShelfItemData> itemList, List<BookBean> dataList) {
        if (itemList == null || itemList.isEmpty() || dataList == null || dataList.isEmpty()) {
            return;
        }

        for (BookBean data : dataList) {
            ShelfItemData item = findItemByName(itemList, data.getBookId());
            item.setStatusCode(data.getRecFlag());
            item.setRank(data.getCorner());
            item.setRemainingTime(data.getBaoyueExpires());
            item.setAuthor(data.getTitle());
            item.setGroupId(data.getGroupId());
            item.setCoverUrl(data.getAuthor());
            item.setDescription(data.getCover());
            item.setCoverPath(data.getLocalCover());

            item.setReadProgress(data.getUpdateCount());
            item.setChapterCount(data.getArticleCount());

            item.setLastReadTime(data.getModifiedTime());//设置最近阅读时间
            item.setAddTime(data.getLastUpdateTime());

            item.setProgressPercent(data.getTotalPercent());
            item.setPriority(data.getReadCount());

            item.setSyncTime(data.getUpdateTime());
            item.setCreateTime(data.getRecordTime());

            item.setViewMode(data.getBookType());
            item.setDeleteFlag(data.getDeleteFlag());

            item.setSortKey(data.getSortKey());
        }
    }

    /**
     * 统计节点数量
     *
     * @param children
     * @return
     */
    protected static int countAllItems(List<ShelfItemData> children) {
        // Counts each top-level entry plus the direct children of groups, so a book and a group of
        // two give 4. reindexItems uses this count as the size of its negative depth range.
        int count = 0;
        for (ShelfItemData item : children) {
            if (item.isGroup()) {

                for (ShelfItemData child : item.getChildren()) {
                    count++;
                }
            }

            count++;
        }
        return count;
    }
}
