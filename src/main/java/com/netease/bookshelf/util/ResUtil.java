/*
 * Computes the height-to-width ratio of a matrix book cell from two dimension resources, using the
 * application context from ContextUtil.
 */
package com.netease.bookshelf.util;

import android.content.Context;

import com.netease.activity.util.ContextUtil;
import com.netease.bookshelf.R;

public class ResUtil {
    public static float getBookItemCellRatio() {
        Context c = ContextUtil.getContext();
        float height = c.getResources().getDimensionPixelSize(R.dimen.bookstore_model_matrix_book_item_cell_height);
        float width = c.getResources().getDimensionPixelSize(R.dimen.bookstore_model_matrix_book_item_cell_width);
        // Float division, so 150 px over 100 px gives 1.5, and a zero width yields Infinity rather
        // than an exception.
        return height / width;
    }
}
