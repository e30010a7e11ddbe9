/*
 * Shows the two confirmation dialogs for deleting a shelf group and, on the positive button,
 * deletes the given ShelfModel through the ShelfManager singleton and shows a success toast. Both
 * pass a third argument to deleteModel that is true only when the configured shelf type is 1.
 */
package com.netease.bookshelf.util;

import android.content.Context;
import android.content.DialogInterface;

import com.netease.activity.util.LibToastUtils;
import com.netease.bookshelf.R;
import com.netease.bookshelf.config.BookShelfConfig;
import com.netease.bookshelf.manager.data.ShelfManager;
import com.netease.bookshelf.model.ShelfModel;
import com.netease.pris.activity.dialog.CustomAlertDialog;
import com.netease.pris.statistic.MAStatistic;

public class DialogUtil {
    public static void showDeleteGroupDialog(final Context context, String summary, final ShelfModel shelfModel) {
        // The first dialog has no checkbox. Both buttons log statistics, and a confirmed delete
        // always passes true as the second argument to deleteModel.
        CustomAlertDialog.createDialog(context, -1, R.string.main_shortcut_title, summary,
                com.netease.pris.base.R.string.home_delete_group_dialog_delete,
                com.netease.pris.base.R.string.home_delete_group_dialog_cancel,
                new CustomAlertDialog.DialogListener() {
                    @Override
                    public void onResult(int which, int number, boolean flag) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            MAStatistic.logDeleteGroup();
                            MAStatistic.logEvent("b1-24");
                            // The second argument is fixed here, unlike the checkbox-driven
                            // variant below.
                            ShelfManager.getInstance().deleteModel(shelfModel, true, BookShelfConfig.getShelfType() == 1);
                            LibToastUtils.showToast(context, R.string.bookshelf_module_home_delete_success);
                        } else {
                            MAStatistic.logEvent("b1-25");
                        }
                    }
                }).show();
    }

    /**
     * Same delete flow, but the dialog carries a checkbox, and its state arrives as flag in
     * onResult. Cancelling logs nothing.
     */
    public static void showDeleteGroupAndBooksDialog(final Context context, final ShelfModel shelfModel) {
        CustomAlertDialog.createDialog(context, -1, R.string.bookshelf_module_main_shortcut_title,
                R.string.bookshelf_module_shelf_delete_group, R.string.bookshelf_module_home_delete_group_dialog_delete_all_book_checkbox,
                R.string.bookshelf_module_home_delete_group_dialog_delete, R.string.bookshelf_module_home_delete_group_dialog_cancel,
                new CustomAlertDialog.DialogListener() {
                    @Override
                    public void onResult(int which, int number, boolean flag) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            // flag is the checkbox state at the moment of confirmation, so the
                            // user's choice decides the second argument to deleteModel.
                            ShelfManager.getInstance().deleteModel(shelfModel, flag, BookShelfConfig.getShelfType() == 1);
                            LibToastUtils.showToast(context, R.string.bookshelf_module_home_delete_success);
                        }
                    }
                }).show();
    }
}
