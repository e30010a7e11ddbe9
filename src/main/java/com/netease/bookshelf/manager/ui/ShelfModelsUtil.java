/*
 * Builds lists of ShelfModel display objects from the shelf items held by the ShelfManager
 * singleton. Each method applies its own filter and converts items through
 * ManagerShelfModel.buildModel. Every call reads the manager's current item list afresh and
 * returns a new list, so results reflect the shelf at call time and nothing is cached. The two
 * tree-building methods attach only matching children to a group's model, and findParentModel
 * later searches such trees to map a child id back to its group.
 */
package com.netease.bookshelf.manager.ui;

import com.netease.bookshelf.config.BookShelfConfig;
import com.netease.bookshelf.manager.data.ShelfManager;
import com.netease.bookshelf.model.ShelfItemData;
import com.netease.bookshelf.model.ShelfModel;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 构建显示目录所需的书籍列表
 */
public class ShelfModelsUtil {


    /**
     * Converts every top-level item, groups included, keeping the manager's order.
     */
    public static List<ShelfModel> getAllModels() {
        List<ShelfModel> models = new ArrayList<ShelfModel>();
        List<ShelfItemData> items = ShelfManager.getInstance().getShelfItems();
        for (ShelfItemData item : items) {
            models.add(ManagerShelfModel.buildModel(item, false));
        }
        return models;
    }

    /**
     * The models shown in the group dialog when selected is true, else all top-level models.
     */
    public static List<ShelfModel> getModels(boolean selected) {
        return selected ? getDisplayModels() : getAllModels();
    }

    public static List<ShelfModel> getDisplayModels() {
        List<ShelfModel> models = new ArrayList<ShelfModel>();
        // Iterates over a copy, so changes to the manager's list after this point do not affect
        // the loop.
        List<ShelfItemData> items = new ArrayList<ShelfItemData>();
        items.addAll(ShelfManager.getInstance().getShelfItems());
        for (ShelfItemData item : items) {
            // A group is kept only if at least one child is locked or updated, and the group's own
            // flags are not checked. For example, a group with three children where only the
            // second is updated yields the group model holding that one child.
            if (item.isGroup()) {
                List<ShelfModel> children = new ArrayList<ShelfModel>();
                for (ShelfItemData child : item.getChildren()) {
                    if (child.isLocked() || child.isUpdated()) {
                        children.add(ManagerShelfModel.buildModel(child, true));
                    }
                }
                if (children.size() > 0) {
                    ShelfModel parent = ManagerShelfModel.buildModel(item, true);
                    parent.setChildren(children);
                    models.add(parent);
                }
            } else {
                // An ungrouped top-level item passes only when it is locked or updated itself.
                if (item.isLocked() || item.isUpdated()) {
                    models.add(ManagerShelfModel.buildModel(item, true));
                }
            }
        }
        return models;
    }


    public static List<ShelfModel> getNonMonthlyModels() {
        List<ShelfModel> models = new ArrayList<ShelfModel>();
        List<ShelfItemData> items = ShelfManager.getInstance().getShelfItems();
        for (ShelfItemData item : items) {
            // Calling equals on the literal tolerates a null type. An item is dropped if its type
            // is monthly or its subscribe state is 1.
            if (!"monthly".equals(item.getType()) && item.getSubscribeState() != 1) {
                models.add(ManagerShelfModel.buildModel(item, false));
            }
        }
        return models;
    }


    public static List<ShelfModel> getMonthlyOrGroupModels() {
        List<ShelfModel> models = new ArrayList<ShelfModel>();
        List<ShelfItemData> items = ShelfManager.getInstance().getShelfItems();
        for (ShelfItemData item : items) {
            // Keeps monthly items and groups alike, with no check of subscribe state.
            if ("monthly".equals(item.getType()) || item.isGroup()) {
                models.add(ManagerShelfModel.buildModel(item, false));
            }
        }
        return models;
    }

  
    public static List<ShelfModel> getGroupModels() {
        List<ShelfModel> models = new ArrayList<ShelfModel>();
        List<ShelfItemData> items = ShelfManager.getInstance().getShelfItems();
        for (ShelfItemData item : items) {
            if (item.isGroup()) {
                models.add(ManagerShelfModel.buildModel(item, false));
            }
        }
        return models;
    }

 
    public static List<ShelfModel> getOtherGroupModels(ShelfModel item) {
        List<ShelfModel> models = new ArrayList<ShelfModel>();
        List<ShelfItemData> allItems = ShelfManager.getInstance().getShelfItems();
        ShelfItemData itemData = ShelfManager.getInstance().findItem(item);
        // An ungrouped item has no parent to exclude, so an empty string is used in place of the
        // group key. A grouped item's key is matched against the book ids of the groups below.
        String groupKey = itemData.isGrouped() ? itemData.getGroupKey() : "";
        for (ShelfItemData data : allItems) {
            if (data.isGroup() && !data.getBookId().equals(groupKey)) {
                models.add(ManagerShelfModel.buildModel(data, false));
            }
        }
        return models;
    }


    public static List<ShelfModel> getGroupModelsFiltered(boolean hasUpdate) {
        List<ShelfModel> models = new ArrayList<ShelfModel>();
        List<ShelfItemData> items = ShelfManager.getInstance().getShelfItems();
        for (ShelfItemData item : items) {
            if (item.isGroup()) {
                // The child filter applies only when the caller asks for updates and the
                // configured display mode is 1, and the mode is read once per group. Otherwise
                // each group is returned whole.
                if (hasUpdate && BookShelfConfig.getDisplayMode() == 1) {
                    List<ShelfModel> children = new ArrayList<ShelfModel>();
                    for (ShelfItemData child : item.getChildren()) {
                        if (child.isLocked() || child.isUpdated()) {
                            children.add(ManagerShelfModel.buildModel(child, false));
                        }
                    }
                    // Under filtering, a group with no locked or updated child is left out
                    // entirely.
                    if (children.size() > 0) {
                        ShelfModel model = ManagerShelfModel.buildModel(item, false);
                        model.setChildren(children);
                        models.add(model);
                    }
                } else {
                    models.add(ManagerShelfModel.buildModel(item, false));
                }
            }
        }
        return models;
    }


    public static ShelfModel findParentModel(List<ShelfModel> rootModels, String childId) {
        for (ShelfModel parent : rootModels) {
            // Only parents showing a badge are searched. The first parent holding a child with the
            // given id is returned, or null if none does.
            if (!parent.isShowBadge()) {
                continue;
            }
            for (ShelfModel child : parent.getChildren()) {
                if (child.getId().equals(childId)) {
                    return parent;
                }
            }
        }
        return null;
    }
}
