/*
 * Counts and collects shelf models, treating any model whose isShowBadge is true as a group and
 * looking one level into its children instead of at the model itself.
 */
package com.netease.bookshelf.manager.ui;

import com.netease.bookshelf.model.ShelfModel;

import java.util.ArrayList;
import java.util.List;

public class ManagerBookManage {
    private static ManagerBookManage instance;

    public static ManagerBookManage getInstance() {
        if (instance == null) {
            instance = new ManagerBookManage();
        }
        return instance;
    }

    /**
     * 当前选中的所有书籍（包含所有组下的书籍）
     */
    public List<ShelfModel> getSelectedModels(List<ShelfModel> models) {
        List<ShelfModel> selectedBooks = new ArrayList<>();
        List<ShelfModel> allBooks = models;
        for (ShelfModel model : allBooks) {
            // A group's own selected flag is ignored; only its selected children count. Example: a
            // group with two of three children selected plus one selected book gives three.
            if (model.isShowBadge()) {
                for (ShelfModel book : model.getChildren()) {
                    if (book.isSelected()) {
                        selectedBooks.add(book);
                    }
                }
            } else {
                if (model.isSelected()) {
                    selectedBooks.add(model);
                }
            }
        }
        return selectedBooks;
    }

    /**
     * 当前选中的所有书籍的数量（包含所有组下的书籍）
     */
    public int getSelectedCount(List<ShelfModel> allBooks) {
        return getSelectedModels(allBooks).size();
    }

    /**
     * 书架页所有书籍（包含组下的书籍）的数量
     */
    public int getTotalCount(List<ShelfModel> allBooks) {
        // Example: two groups with 3 and 2 children plus 4 plain books give 9; a null list gives
        // 0.
        if (allBooks == null)
            return 0;
        List<ShelfModel> tempList = new ArrayList<>();
        for (ShelfModel shelfModel : allBooks) {
            if (shelfModel.isShowBadge()) {
                for (ShelfModel model : shelfModel.getChildren()) {
                    tempList.add(model);
                }
            } else {
                tempList.add(shelfModel);
            }
        }
        return tempList.size();
    }
}
