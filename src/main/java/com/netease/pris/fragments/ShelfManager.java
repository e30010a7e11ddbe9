/*
 * Keeps the bookshelf layout in memory. It wraps the DataCenter book view list in HomeBookCellTag
 * cells, splits them into a top zone (key 1) and a bottom zone (key 0), sorts each zone by stored
 * order, and flattens both back into shelfTags. The usual path is refreshShelfGroups, then
 * updateShelfList on its result, which renumbers book orders per zone and pushes the flattened
 * list back to DataCenter. Pinning, recommendation changes and findTagInShelf lookups read the
 * static shelfGroups and shelfTags, so they rely on that path having run. Merging, deletion
 * dialogs and helpers that submit typed BroadcastData events through PRISAPI complete the class.
 */
package com.netease.pris.fragments;

import android.content.Context;

import com.netease.activity.util.ContextUtil;
import com.netease.activity.util.LibToastUtils;
import com.netease.config.PrefConfig;
import com.netease.pris.PRISAPI;
import com.netease.pris.activity.dialog.CustomAlertDialog;
import com.netease.pris.activity.view.BookShortcutHelp;
import com.netease.pris.atom.data.Book;
import com.netease.pris.atom.data.DataCategory;
import com.netease.pris.atom.data.DataCenter;
import com.netease.pris.atom.data.Group;
import com.netease.pris.atom.data.IGroupable;
import com.netease.pris.atom.data.ShelfBookInfo;
import com.netease.pris.base.R;
import com.netease.pris.fragments.widgets.HomeBookCellTag;
import com.netease.pris.fragments.widgets.ICellTag;
import com.netease.pris.statistic.MAStatistic;
import com.netease.service.pris.PRISService;
import com.netease.service.pris.v4.BroadcastData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class ShelfManager {
    /**
     * Flattened shelf, top zone first, as last built by updateShelfList; null until then.
     */
    public static List<HomeBookCellTag> shelfTags; // book group tag list
    /**
     * Zone key 1 holds top tags and key 0 bottom tags, each list sorted by sortTags; rebuilt by
     * refreshShelfGroups and edited in place by pin and unpin.
     */
    private static Map<Integer, List<HomeBookCellTag>> shelfGroups = new LinkedHashMap<>(); // book group tag map
    /**
     * Same zone layout as shelfGroups, but filled only by reorderZones.
     */
    private static Map<Integer, List<HomeBookCellTag>> orderedGroups = new LinkedHashMap<>();
    /**
     * Group tags keyed by gid, cleared and refilled on every refreshShelfGroups call.
     */
    public static Map<Integer, HomeBookCellTag> tagsByGid = new HashMap<>();
    /** Set when a download starts from the shelf; the shelf syncs on its next resume. */
    public static boolean needRefresh;

    public static void setNeedRefresh(boolean refresh) {
        needRefresh = refresh;
    }
    /**
     * Number of recommended book cells, set by countRecommended and lowered by setRecommendState;
     * used as the insert index when pinning.
     */
    private static int recommendCount = 0;

    public static List<HomeBookCellTag> getShelfTags() {
        return shelfTags;
    }

    /**
     * Builds a fresh cell for every entry of the DataCenter book view list, giving each its
     * position in that list as its index.
     */
    public static Vector<HomeBookCellTag> getBookTagList() {
        List<IGroupable> homeBooks = DataCenter.getViewList(DataCategory.Book);
        Vector<HomeBookCellTag> result = new Vector<>();
        for (int index = 0; index < homeBooks.size(); ++index) {
            IGroupable book = homeBooks.get(index);
            HomeBookCellTag tag = new HomeBookCellTag(index, book, false);
            result.add(tag);
        }
        return result;
    }

    /**
     * 获取书架中可显示的标签
     *
     * @return
     */
    public static Vector<HomeBookCellTag> getVisibleTags() {
        Vector<HomeBookCellTag> cacheMagList = new Vector<>();
        if (shelfTags != null) {
            for (HomeBookCellTag tag : shelfTags) {
                IGroupable group = tag.getGroup();
                // The gid is compared in its decimal string form, so only a group whose gid prints
                // exactly as that value is skipped, as is any book whose large type is "monthly".
                if ((tag.isGroup() && "1000000000".equals(group.getGid() + ""))
                        || (!tag.isGroup() && "monthly".equals(((Book) group).getBookLargeType())))
                    continue;
                cacheMagList.add(tag);
            }
        }
        return cacheMagList;
    }

    /**
     * Expects refreshShelfGroups to have filled both zone keys; the result lists top tags before
     * bottom tags, and counting recommended books here refreshes recommendCount as a side effect.
     */
    public static List<HomeBookCellTag> getOrderedTags() {
        List<HomeBookCellTag> columnTags = new ArrayList<>();
        List<HomeBookCellTag> topTags = shelfGroups.get(1);
        List<HomeBookCellTag> bottomTags = shelfGroups.get(0);

        columnTags.addAll(topTags);
        columnTags.addAll(bottomTags);

        countRecommended(columnTags);
        return columnTags;
    }

    /**
     * With overflow set, the passed tag is first swapped for the matching tag from shelfTags, and
     * an empty list comes back when none is found.
     */
    public static List<HomeBookCellTag> selectTags(HomeBookCellTag currentTag, boolean overflow) {
        List<HomeBookCellTag> selectedTags = new ArrayList<>();
        HomeBookCellTag targetTag = currentTag;

        if (overflow) {
            targetTag = findTagInShelf(currentTag);
        }

        if (targetTag == null) {
            return selectedTags;
        }
        // An expanded tag is marked and returned alone; otherwise every child tag is marked and
        // the child list itself is returned.
        if (targetTag.isExpanded()) {
            targetTag.setMarked(true);
            selectedTags.add(targetTag);
        } else {
            selectedTags = targetTag.getChildTags();
            for (HomeBookCellTag subTag : selectedTags) {
                subTag.setMarked(true);
            }
        }

        return selectedTags;
    }

    /**
     * Splits the same way as refreshShelfGroups but writes into orderedGroups and leaves tagsByGid
     * alone.
     */
    public static void reorderZones() {
        Vector<HomeBookCellTag> tags = getBookTagList();
        List<HomeBookCellTag> topTags = new ArrayList<>();
        List<HomeBookCellTag> bottomTags = new ArrayList<>();

        if (tags != null && tags.size() > 0) {
            for (HomeBookCellTag tag : tags) {
                if (tag.isGroup()) {
                    // Any zone value other than 1 is rewritten to 0, so after this loop every tag
                    // sits in exactly one of the two zones.
                    if (tag.getZoneType() == 1) {
                        tag.setZoneType(1);
                        topTags.add(tag);
                    } else {
                        tag.setZoneType(0);
                        bottomTags.add(tag);
                    }
                } else {
                    if (tag.getZoneType() == 1) {
                        tag.setZoneType(1);
                        topTags.add(tag);
                    } else {
                        tag.setZoneType(0);
                        bottomTags.add(tag);
                    }
                }
            }
        }

        orderedGroups.clear();
        orderedGroups.put(1, sortTags(topTags));
        orderedGroups.put(0, sortTags(bottomTags));
    }

    public static Map<Integer, HomeBookCellTag> getTagsByGid() {
        return tagsByGid;
    }

    /**
     * Rebuilds shelfGroups from a fresh copy of the DataCenter view list, so tags created earlier
     * are not reused.
     */
    public static Map<Integer, List<HomeBookCellTag>> refreshShelfGroups() {
        PRISService.getInstance().getAccountId();
        Vector<HomeBookCellTag> tags = getBookTagList();
        List<HomeBookCellTag> topTags = new ArrayList<>();
        List<HomeBookCellTag> bottomTags = new ArrayList<>();
        tagsByGid.clear();

        if (tags != null && tags.size() > 0) {
            for (HomeBookCellTag tag : tags) {
                IGroupable group = tag.getGroup();
                // Only group tags are indexed by gid; book tags go straight to their zone.
                if (tag.isGroup()) {
                    tagsByGid.put(group.getGid(), tag);
                    tag.getGroup();
                    if (tag.getZoneType() == 1) {
                        tag.setZoneType(1);
                        topTags.add(tag);
                    } else {
                        tag.setZoneType(0);
                        bottomTags.add(tag);
                    }
                } else {
                    if (tag.getZoneType() == 1) {
                        tag.setZoneType(1);
                        topTags.add(tag);
                    } else {
                        tag.setZoneType(0);
                        bottomTags.add(tag);
                    }
                }
            }
        }

        shelfGroups.clear();
        shelfGroups.put(1, sortTags(topTags));
        shelfGroups.put(0, sortTags(bottomTags));

        // Returns the shared map itself; updateShelfList takes it as its input.
        return shelfGroups;
    }

    /**
     * Sums every child book's update count and keeps the largest update time; for example,
     * children with counts 2 and 3 and times 100 and 250 give (250, 5), and a null or empty shelf
     * gives (0, 0).
     */
    public static ShelfBookInfo getShelfBookInfo() {
        if (shelfTags != null && shelfTags.size() > 0) {
            long maxUpdateTime = 0;
            int count = 0;
            for (HomeBookCellTag tag : shelfTags) {
                List<HomeBookCellTag> childTags = tag.getChildTags();
                for (HomeBookCellTag t : childTags) {
                    // Every child of every shelf tag is cast to Book, so child lists must hold
                    // only book cells.
                    Book book = (Book) t.getGroup();
                    count += book.getmUpdateCount();
                    if (book.getUpdateTime() > maxUpdateTime)
                        maxUpdateTime = book.getUpdateTime();
                }
            }
            return new ShelfBookInfo(maxUpdateTime, count);
        }
        return new ShelfBookInfo(0, 0);
    }

    /**
     * Sorts tags by ascending getTagOrder with a pairwise swap sort; a list of two or more comes
     * back as a new list, while a single-element list comes back unchanged after its group's
     * children are sorted.
     */
    public static List<HomeBookCellTag> sortTags(List<HomeBookCellTag> tags) {
        List<HomeBookCellTag> result;
        HomeBookCellTag[] array = tags.toArray(new HomeBookCellTag[tags.size()]);
        HomeBookCellTag tag;

        // An empty list skips both loops and returns a new empty list.
        if (tags.size() == 1) {                                      // 数组中只有一个元素，不用排序
            tag = tags.get(0);
            if (tag.isGroup() && !tag.isMarked()) {
                tag.setChildTags(sortTags(tag.getChildTags()));
                tag.setVisible(true);
            }
        } else {
            for (int i = 0; i < array.length - 1; ++i) {
                for (int j = i + 1; j < array.length; ++j) {
                    // Each comparison calls getTagOrder, which may also re-sort a group's
                    // children, so a group can be re-sorted many times in one pass.
                    if (getTagOrder(array[i]) > getTagOrder(array[j])) {
                        tag = array[j];
                        array[j] = array[i];
                        array[i] = tag;
                    }
                }
            }
            result = new ArrayList<>(Arrays.asList(array));
            return result;
        }

        return tags;
    }

    /**
     * A group's key is its minimum child order from getMinOrder, and a book's key is its stored
     * order; unmarked groups also get their children sorted and are made visible.
     */
    private static int getTagOrder(HomeBookCellTag tag) {
        int order;
        if (tag.isGroup()) {
            order = tag.getMinOrder();
            if (!tag.isMarked()) {
                tag.setChildTags(sortTags(tag.getChildTags()));
                tag.setVisible(true);
            }
        } else {
            Book book = (Book) tag.getGroup();
            order = book.getOrder();
        }

        return order;
    }

    // 刷新书架数据源
    public static List<HomeBookCellTag> updateShelfList(Map<Integer, List<HomeBookCellTag>> groups) {
        // Walks the zone map in insertion order, so for shelfGroups the top entry (key 1) comes
        // first; top books are numbered upward from 1 and bottom books downward from -1 before the
        // lists are flattened.
        List<HomeBookCellTag> ListhomeTagList = new ArrayList<>();

        for (Map.Entry<Integer, List<HomeBookCellTag>> entry : groups.entrySet()) {
            List<HomeBookCellTag> tags = entry.getValue();
            if (entry.getKey() == 1) {
                assignTopOrders(1, 1, tags);
            } else {
                assignBottomOrders(-1, 0, tags);
            }
            ListhomeTagList.addAll(tags);
        }

        shelfTags = ListhomeTagList;
        // Publishing replaces the DataCenter book list with the flattened order, so later
        // getBookTagList calls see this order.
        publishShelfList(ListhomeTagList);
        String curEmail = PRISService.getInstance().getAccountId();
        // The shelf update time is stored for the current account only while its pending flag is
        // set, and then the flag is cleared so the next rebuild leaves it alone.
        if (PrefConfig.isShelfUpdateTimePending(curEmail)) {
            PrefConfig.setShelfUpdateTime(curEmail, getShelfBookInfo().getShelfMaxUpdateTime());
            PrefConfig.setShelfUpdateTimePending(curEmail, false);
        }

        return ListhomeTagList;
    }

    /**
     * Also stores the list in shelfTags, then hands DataCenter one IGroupable per top-level tag.
     */
    private static void publishShelfList(List<HomeBookCellTag> tags) {
        shelfTags = tags;

        List<IGroupable> newHomeList = new ArrayList<>();

        for (HomeBookCellTag tag : tags) {
            newHomeList.add(tag.getGroup());
        }

        DataCenter.getDataSubCenter(DataCategory.Book).setNewList(newHomeList);
    }

    /**
     * Numbers every child book in list order; with origin 1, tags holding 1 and 2 books give
     * orders 1, 2 and 3, each book also taking the zone value.
     */
    private static void assignTopOrders(int origin, int zone, List<HomeBookCellTag> zoneList) {
        int orderBase = 0;
        for (HomeBookCellTag tag : zoneList) {
            List<HomeBookCellTag> children = tag.getChildTags();
            for (HomeBookCellTag child : children) {
                Book book = (Book) child.getGroup();
                book.setOrder(origin + orderBase);
                book.setZoneType(zone);
                orderBase++;
            }

            // A group's minimum order is recomputed after its children are renumbered, so later
            // sorts use the new numbers.
            if (tag.isGroup()) {
                tag.computeMinOrder();
            }
        }
    }

    /**
     * Numbers books from the end of the list backward; with origin -1, a first tag with one book
     * and a second with two give the second tag's books -1 and -2 (last child first) and the first
     * tag's book -3, so ascending order still matches list order.
     */
    private static void assignBottomOrders(int origin, int zone, List<HomeBookCellTag> zoneList) {
        int orderBase = 0;
        for (int index = zoneList.size() - 1; index >= 0; --index) {
            HomeBookCellTag tag = zoneList.get(index);
            List<HomeBookCellTag> children = tag.getChildTags();
            for (int sub = children.size() - 1; sub >= 0; --sub) {
                Book book = (Book) children.get(sub).getGroup();
                book.setOrder(origin + orderBase);
                book.setZoneType(zone);
                orderBase--;
            }

            if (tag.isGroup()) {
                tag.computeMinOrder();
            }
        }
    }

    /**
     * Merges the checked tags from the selection's parent lists into the first checked one, which
     * then becomes or is renamed to a group named groupName.
     */
    public static void mergeIntoGroup(String groupName, List<HomeBookCellTag> selected, int indexAtTop) {
        // If the selection spans both zones, every selected book is first dropped to zone 0; each
        // selected tag's group must be a Book for that cast.
        List<HomeBookCellTag> distinctLevelOrder = resetMixedZones(selected);
        // Each parent's child list is visited once, because the set holds lists rather than the
        // selected tags.
        Set<List<HomeBookCellTag>> groupCells = collectGroupChildLists(distinctLevelOrder);
        List<HomeBookCellTag> booksInGroup = new ArrayList<>();
        for (List<HomeBookCellTag> tags : groupCells) {
            Iterator<HomeBookCellTag> iterator = tags.iterator();
            while (iterator.hasNext()) {
                HomeBookCellTag tag = iterator.next();
                
                // A checked tag inside an expanded group is moved to index 0 of its parent and
                // taken out of this list.
                if (tag.isChecked() && tag.isExpanded()) {
                    // 移动分组里的书
                    tag.getParentTag().moveBook(tag.getIndex(), 0);
                    iterator.remove();
                    // After the removal, every tag from the removed index onward is given its new
                    // position; removing index 1 from three tags gives the old index 2 the index
                    // 1.
                    for (int index = tag.getIndex(); index < tags.size(); ++index) {
                        HomeBookCellTag group = tags.get(index);
                        group.setIndex(index);
                    }
                }

                // Removed tags are still checked, so they also join the merge list.
                if (tag.isChecked()) {
                    booksInGroup.add(tag);
                }
            }
        }

        if (booksInGroup.size() > 0) {
            // The first checked tag collected is the one the others merge into, so list and set
            // order decide which cell survives.
            HomeBookCellTag leader = booksInGroup.get(0);
            resetBookOrder(leader);
            for (int index = 1; index < booksInGroup.size(); ++index) {
                resetBookOrder(booksInGroup.get(index));
                // Each other tag's book order is reset before it is merged into the leader.
                leader.mergeTag((ICellTag) booksInGroup.get(index));
            }
            // An existing group is renamed; a single book is instead wrapped in a new group under
            // that name.
            if (leader.isGroup())
                leader.renameGroup(groupName + "");
            else
                leader.addBookToGroup(groupName + "");
        }
    }

    /**
     * Top-zone books get order 0 and all others get -10000; cells whose group is not a Book are
     * left alone.
     */
    private static void resetBookOrder(HomeBookCellTag tag) {
        if (tag.getGroup() instanceof Book) {
            Book book = (Book) tag.getGroup();
            if (book.getZoneType() == 1) {
                book.setOrder(0);
            } else {
                book.setOrder(-10000);
            }
        }
    }

    /**
     * Only a mix of top and bottom tags triggers the reset; a selection all in one zone is
     * returned untouched.
     */
    private static List<HomeBookCellTag> resetMixedZones(List<HomeBookCellTag> ListhomeTagList) {
        boolean hasTop = false, hasBottom = false;

        for (HomeBookCellTag sub : ListhomeTagList) {
            if (sub.getZoneType() == 1) {
                hasTop = true;
            } else {
                hasBottom = true;
            }
        }

        if (hasTop && hasBottom) {
            for (HomeBookCellTag sub : ListhomeTagList) {
                Book book = (Book) sub.getGroup();
                book.setZoneType(0);
                book.setOrder(-10000);
            }
        }

        return ListhomeTagList;
    }

    public static Set<List<HomeBookCellTag>> collectGroupChildLists(List<HomeBookCellTag> tags) {
        // List equality in a HashSet compares contents, so two parents with equal child lists
        // collapse into one entry.
        Set<List<HomeBookCellTag>> result = new HashSet<>();
        for (HomeBookCellTag tag : tags) {
            result.add(tag.getParentTag().getChildTags());
        }
        return result;
    }

    /**
     * Builds the move-target list of group cells other than the given one, matched by gid, with a
     * blank cell in front only when the given tag is expanded.
     */
    public static List<HomeBookCellTag> getOtherGroups(List<HomeBookCellTag> cellList, HomeBookCellTag group) {
        List<HomeBookCellTag> other = new ArrayList<>();
        if (group.isExpanded()) {
            HomeBookCellTag blankGroup = new HomeBookCellTag(0);
            other.add(blankGroup);
        }

        for (HomeBookCellTag homeCell : cellList) {
            if (homeCell.isGroup()) {
                IGroupable otherGroup = homeCell.getGroup();
                IGroupable leaving = group.getGroup();
                if (otherGroup.getGid() != leaving.getGid()) {
                    // Each listed group's position is reset to -1 before it is offered.
                    homeCell.setPosition(-1);
                    other.add(homeCell);
                }
            }
        }
        return other;
    }

    /**
     * Like getOtherGroups but always puts the blank cell first and excludes no group.
     */
    public static List<HomeBookCellTag> getGroupsForMove(List<HomeBookCellTag> cellList) {
        List<HomeBookCellTag> other = new ArrayList<>();
        HomeBookCellTag blankGroup = new HomeBookCellTag(0);
        other.add(blankGroup);
        for (HomeBookCellTag homeCell : cellList) {
            if (homeCell.isGroup()) {
                homeCell.setPosition(-1);
                other.add(homeCell);
            }
        }
        return other;
    }

    /**
     * Collects checked child tags from every tag, in list and child order.
     */
    public static List<HomeBookCellTag> getRecommendTags(Vector<HomeBookCellTag> tags) {
        List<HomeBookCellTag> result = new ArrayList<>();
        for (HomeBookCellTag tag : tags) {
            List<HomeBookCellTag> childTags = tag.getChildTags();
            for (HomeBookCellTag t : childTags) {
                if (t.isChecked()) {
                    result.add(t);
                }
            }
        }
        return result;
    }

    /**
     * 本地和上传标签列表
     *
     * @return
     */
    public static List<HomeBookCellTag> getLocalAndUploadTags() {
        // Wraps each local or uploaded book in a new cell at its list position, already selected.
        List<HomeBookCellTag> result = new ArrayList<HomeBookCellTag>();
        List<IGroupable> homeBooks = DataCenter.getDataSubCenter(DataCategory.Book).getLocalAndUploadBookViewList();
        for (int index = 0; index < homeBooks.size(); ++index) {
            IGroupable book = homeBooks.get(index);
            HomeBookCellTag tag = new HomeBookCellTag(index, book, false);
            tag.setSelected(true);
            result.add(tag);
        }
        return result;
    }

    /**
     * Adds up getBookCount over the given tags; an empty vector gives 0.
     */
    public static int sumTagCounts(Vector<HomeBookCellTag> selected) {
        int count = 0;
        for (HomeBookCellTag tag : selected) {
            count += tag.getBookCount();
        }
        return count;
    }

    /**
     * Matches by object identity, except that groups also match by gid; a book is searched at the
     * top level and inside every group's children.
     */
    private static HomeBookCellTag findTagInShelf(HomeBookCellTag rallyTag) {
        // No shelf has been built yet, so nothing can match.
        if (shelfTags == null) return null;

        if (rallyTag.isGroup()) {
            for (HomeBookCellTag item : shelfTags) {
                if (item.isGroup()) {
                    if (item.getGroup() == rallyTag.getGroup() || item.getGroup().getGid() == rallyTag.getGroup().getGid())
                        return item;
                }
            }

            return null;
        }

        for (HomeBookCellTag item : shelfTags) {
            if (item.getGroup() == rallyTag.getGroup()) return item;

            if (item.isGroup()) {
                for (HomeBookCellTag book : item.getChildTags()) {
                    if (book.getGroup() == rallyTag.getGroup()) return book;
                }
            }
        }

        return null;
    }

    /**
     * Acts only on bottom-zone tags. Inserting at getRecommendCount(), capped at the top list's
     * size, keeps recommended tags ahead in the top list. Any exception is caught and printed,
     * with no broadcast and no toast.
     */
    public static void pinToTop(HomeBookCellTag tag, boolean overflow) {
        if (tag == null) return;
        HomeBookCellTag targetTag = tag;
        if (overflow) targetTag = findTagInShelf(tag);
        try {
            // The top-list index is capped at its current size; for example, 2 recommended and 5
            // top tags insert at index 2, while 2 recommended and 1 top tag insert at index 1.
            if (targetTag != null && targetTag.getZoneType() == 0) {
                shelfGroups.get(0).remove(targetTag);
                targetTag.setZoneType(1);
                shelfGroups.get(1).add(Math.min(getRecommendCount(), shelfGroups.get(1).size()), targetTag);
                broadcastShelfUpdate();
                LibToastUtils.showToastText(ContextUtil.getContext(), "置顶成功");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves a top-zone tag to the front of the bottom list and broadcasts the change; notice
     * controls only the toast.
     */
    public static void unpinFromTop(HomeBookCellTag tag, boolean overflow, boolean notice) {
        if (tag == null) return;
        HomeBookCellTag targetTag = tag;

        if (overflow) targetTag = findTagInShelf(tag);

        // Tags already in the bottom zone, or not found when overflow is set, are left alone.
        if (targetTag != null && targetTag.getZoneType() == 1) {
            shelfGroups.get(1).remove(targetTag);
            targetTag.setZoneType(0);
            shelfGroups.get(0).add(0, targetTag);
            broadcastShelfUpdate();
            if (notice)
                LibToastUtils.showToastText(ContextUtil.getContext(), "取消置顶");
        }
    }

    /**
     * Submits event type 65 carrying the overflow flag as its value.
     */
    public static void broadcastFlagChange(boolean overflow) {
        BroadcastData broadcast = new BroadcastData();
        broadcast.type = 65;
        broadcast.value = overflow;
        PRISAPI.getInstance().submitBroadcast(broadcast);
    }

    /**
     * Each helper below submits a BroadcastData with one fixed type code and no value through
     * PRISAPI.
     */
    public static void broadcastShelfUpdate() {
        BroadcastData broadcast = new BroadcastData();
        broadcast.type = 49;
        PRISAPI.getInstance().submitBroadcast(broadcast);
    }

    public static void broadcastBookRefresh() {
        BroadcastData broadcast = new BroadcastData();
        broadcast.type = 48;
        PRISAPI.getInstance().submitBroadcast(broadcast);
    }

    public static void broadcastGroupRefresh() {
        BroadcastData broadcast = new BroadcastData();
        broadcast.type = 51;
        PRISAPI.getInstance().submitBroadcast(broadcast);
    }

    /**
     * 显示删除分组对话框
     *
     * @param context
     */
    public static void showDeleteGroupDialog(final Context context, String tip, final List<HomeBookCellTag> selectedTag, final boolean onlyLocal) {
        // When the listener gets -1 as which, the selection is deleted with its books kept, three
        // broadcasts are sent and group info is saved; any other result only records a statistic.
        CustomAlertDialog.showMessage(context, -1, R.string.main_shortcut_title, tip, R.string.home_delete_group_dialog_delete, R.string.home_delete_group_dialog_cancel,
                new CustomAlertDialog.DialogListener() {
                    @Override
                    public void onResult(int which, int which2, boolean checked) {
                        if (which == -1) {
                            MAStatistic.trackDeleteGroupConfirm();
                            MAStatistic.trackPoint("b1-24");
                            // onlyLocal is passed through as deleteTags' dragging argument.
                            ShelfManager.deleteTags(false, selectedTag, onlyLocal);
                            ShelfManager.broadcastBookRefresh();

                            ShelfManager.broadcastPinChanged();

                            ShelfManager.broadcastListRefresh();

                            PRISService.getInstance().saveGroupInfo(DataCategory.Book);

                            LibToastUtils.showToast(context, R.string.home_delete_success);

                        } else {
                            MAStatistic.trackPoint("b1-25");
                        }
                    }
                });

    }

    /**
     * 删除分组确认对话框
     *
     * @param context
     */
    public static void confirmDeleteGroup(final Context context, final List<HomeBookCellTag> selectedTag, final boolean onlyLocal) {
        CustomAlertDialog.showMessage(context, -1, R.string.main_shortcut_title, R.string.shelf_delete_group, R.string.home_delete_group_dialog_delete_all_book_checkbox,
                R.string.home_delete_group_dialog_delete, R.string.home_delete_group_dialog_cancel, new CustomAlertDialog.DialogListener() {
                    @Override
                    public void onResult(int which, int which2, boolean checked) {
                        if (which == -1) {
                            // The dialog checkbox state decides whether the group's books are
                            // deleted too.
                            ShelfManager.deleteTags(checked, selectedTag, onlyLocal);
                            ShelfManager.broadcastBookRefresh();

                            PRISService.getInstance().saveGroupInfo(DataCategory.Book);

                            LibToastUtils.showToast(context, R.string.home_delete_success);
                            if (checked) {
                                MAStatistic.trackDeleteGroupBooksChecked();
                            }
                        }
                    }
                });
    }

    /**
     * 删除书或者分组
     *
     * @param deleteBooks true表示删除分组里的所有书，false不删除书只是把书按顺序放
     * @param selectedTag 选中的标签列表
     */
    public static void deleteTags(boolean deleteBooks, List<HomeBookCellTag> selectedTag, boolean dragging) {
        // A null list does nothing; otherwise every deleted item is collected so its shortcut can
        // be removed after the loop.
        if (selectedTag != null) {
            List<IGroupable> deleted = new ArrayList<>();
            int sz = selectedTag.size();
            for (int i = 0; i < sz; i++) {
                HomeBookCellTag homeBook = selectedTag.get(i);
                if (homeBook.isGroup()) // 如果是分组
                {
                    if (deleteBooks) {
                        MAStatistic.trackDeleteGroupWithBooks();

                        // In this mode only local or uploaded child books are deleted, and the
                        // group itself is not passed to delete.
                        if (dragging) {
                            List<IGroupable> chidren = homeBook.getGroup().getChildren();

                            List<Book> localBooks = new ArrayList<>();
                            // Children must all be Book instances; matching books are gathered
                            // before any delete, so the child loop ends before DataCenter is
                            // changed.
                            for (IGroupable sub : chidren) {
                                Book book = (Book) sub;
                                if (book.isLocal() || book.isBookUpload()) {
                                    localBooks.add(book);
                                }
                            }

                            for (Book book : localBooks) {
                                deleted.add(book);
                                DataCenter.delete(book);
                            }
                        } else {
                            // Every child is recorded for shortcut removal before the whole group
                            // is deleted.
                            deleted.addAll(homeBook.getGroup().getChildren());
                            DataCenter.delete(homeBook.getGroup());
                        }

                    } else {
                        // 保留分组里的书
                        MAStatistic.trackDeleteGroupKeepBooks();

                        if (dragging) {
                            List<IGroupable> chidren = homeBook.getGroup().getChildren();

                            List<Book> localBooks = new ArrayList<>();
                            for (IGroupable sub : chidren) {
                                Book book = (Book) sub;
                                if (book.isLocal() || book.isBookUpload()) {
                                    localBooks.add(book);
                                }
                            }

                            // Local and uploaded books are moved to zone 0 with order -10000, and
                            // other children stay in the group.
                            for (Book book : localBooks) {
                                book.setZoneType(0);
                                DataCenter.move(book, 0, -10000);
                            }

                        } else {
                            // Without dragging, the group is dropped and its books are not added
                            // to the deleted list.
                            DataCenter.dropGroup((Group) homeBook.getGroup());
                        }
                    }
                } else { // 书
                    Book book = (Book) homeBook.getGroup();
                    deleted.add(book);
                    DataCenter.delete(book);
                    // Monthly books are also removed through deleteBaoyueBooks after the local
                    // delete.
                    if ("monthly".equals(book.getBookLargeType())) {
                        final List<String> tobeRemoved = new ArrayList<>();
                        tobeRemoved.add(book.getId());
                        PRISAPI.getInstance().deleteBaoyueBooks(tobeRemoved);
                    }
                }
            }

            // 删除快捷方式
            for (IGroupable deletedGroup : deleted) {
                // isLocal is passed as the uploaded flag for the shortcut removal.
                String deletedId = deletedGroup.getId();
                String deletedName = deletedGroup.getTitle();
                boolean isDeletedUploaded = deletedGroup.isLocal();
                BookShortcutHelp.removeShortcut(ContextUtil.getContext(), deletedName, deletedId, isDeletedUploaded);
            }
        }
    }

    public static void broadcastMonthlyRefresh() {
        BroadcastData broadcast = new BroadcastData();
        broadcast.type = 55;
        PRISAPI.getInstance().submitBroadcast(broadcast);
    }

    public static void broadcastListRefresh() {
        BroadcastData broadcast = new BroadcastData();
        broadcast.type = 54;
        PRISAPI.getInstance().submitBroadcast(broadcast);
    }

    public static void broadcastPinChanged() {
        BroadcastData broadcast = new BroadcastData();
        broadcast.type = 64;
        PRISAPI.getInstance().submitBroadcast(broadcast);
    }

    public static void broadcastCode(int code) {
        BroadcastData broadcast = new BroadcastData();
        broadcast.type = code;
        PRISAPI.getInstance().submitBroadcast(broadcast);
    }

    /**
     * Acts only on books whose recommend flag is 1, so calling it on any other cell does nothing.
     */
    public static void setRecommendState(HomeBookCellTag tag, final int state) {
        Book book = (Book) tag.getGroup();
        if (book.getIsRecommendBook() == 1) {
            MAStatistic.trackPoint("b1-45", book.getId());

            DataCenter.updateIsRecommendBook(PRISService.getInstance().getAccountId(), DataCategory.Book, book.getId(), state);
            // 服务器订阅
            notifySubscribe(book);
            // Uses the tag's visibility as the overflow flag, so a visible tag is first looked up
            // in shelfTags; the unpin is silent.
            unpinFromTop(tag, tag.isVisible(), false);
            // The count only falls while it is above 0: 2 becomes 1, and 1 becomes 0.
            if (recommendCount > 0) {
                recommendCount = recommendCount - 1;
            }
        }
    }

    public static void notifySubscribe(Book book) {
        // 服务器订阅
        PRISAPI.getInstance().loadSubscription(book.getSubscribe());
    }

    /**
     * Counts non-group tags whose book has recommend flag 1; for example, three such books among
     * five cells set the count to 3.
     */
    public static void countRecommended(List<HomeBookCellTag> tags) {
        List<HomeBookCellTag> lst = new ArrayList<>();
        for (HomeBookCellTag tag : tags) {
            if (!tag.isGroup()) {
                if (((Book) tag.getGroup()).getIsRecommendBook() == 1)
                    lst.add(tag);
            }
        }
        recommendCount = lst.size();
    }

    public static int getRecommendCount() {
        // A negative count is reported as 0, so callers always get an index of 0 or more.
        if (recommendCount < 0) return 0;
        return recommendCount;
    }
}
