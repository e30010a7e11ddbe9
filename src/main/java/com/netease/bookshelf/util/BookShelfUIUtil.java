package com.netease.bookshelf.util;

import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.bookshelf.R;
import com.netease.bookshelf.model.ShelfModel;
import com.netease.util.ImageUtilNew;

/**
 * Binds a shelf cell's cover: the cover image from the model's cover URL (getName), or, when the
 * book has none, its title (getCover) written on the blank cover.
 */
public class BookShelfUIUtil {

    /**
     * @param isGroupChild the cell is one of the four small covers of a group
     * @param isList       the cell is in the list mode, whose covers are small
     */
    public static void bindItemView(View layout, ShelfModel model, boolean isGroupChild, boolean isList) {
        ImageView coverImage = (ImageView) layout.findViewById(R.id.book_cover);
        TextView coverText = (TextView) layout.findViewById(R.id.book_cover_text);
        coverImage.setImageDrawable(null);
        if (TextUtils.isEmpty(model.getName())) {
            coverImage.setVisibility(View.GONE);
            coverText.setVisibility(View.VISIBLE);
            coverText.setMaxLines(isGroupChild ? 2 : 4);
            coverText.setTextSize(TypedValue.COMPLEX_UNIT_SP, isGroupChild || isList ? 10 : 14);
            coverText.setText(model.getCover());
        } else {
            coverText.setVisibility(View.GONE);
            coverImage.setVisibility(View.VISIBLE);
            ImageUtilNew.loadImage(layout.getContext(), coverImage, model.getName());
        }
    }

    /**
     * As bindItemView, with the cover of a single book sized to width x height pixels.
     */
    public static void bindBookCover(View layout, ShelfModel model, boolean isGroupChild, boolean isList, int width, int height) {
        if (!isGroupChild) {
            ViewGroup.LayoutParams params = layout.getLayoutParams();
            params.width = width;
            params.height = height;
            layout.setLayoutParams(params);
        }
        bindItemView(layout, model, isGroupChild, isList);
    }
}
