package com.netease.category.adapter;

import android.widget.ImageView;

import com.netease.category.R;
import com.netease.library.ui.base.adapter.BaseQuickAdapter;
import com.netease.library.ui.base.adapter.BaseViewHolder;
import com.netease.util.ImageUtilNew;
import com.netease.pris.atom.data.Subscribe;

import java.util.List;

/**
 * The books of a category, as cover and title cells. Each cell is tagged with its Subscribe, which
 * the list's click handler opens.
 */
public class BookCategoryListAdapter extends BaseQuickAdapter<Subscribe, BaseViewHolder> {

    public BookCategoryListAdapter(List<Subscribe> data) {
        super(R.layout.book_category_list_item, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, Subscribe item) {
        holder.itemView.setTag(item);
        holder.setText(R.id.tv_name, item.getTitle());
        ImageUtilNew.loadImage(mContext, (ImageView) holder.getView(R.id.iv_cover), item.getLink_ConverThumbnail());
    }
}
