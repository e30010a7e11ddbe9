/*
 * Lists the books of one bundle. Each row shows title, summary, cover and price, plus a play icon
 * when its small type is 21, and the row's own button is hidden. Tapping a row opens the book's
 * detail page, using the same Subscribe construction as the bundle list.
 */
package com.netease.library.ui.store.adapter;

import android.view.View;
import android.widget.ImageView;

import com.netease.library.net.model.BundleSaleBook;
import com.netease.library.ui.base.adapter.BaseQuickAdapter;
import com.netease.library.ui.base.adapter.BaseViewHolder;
import com.netease.pris.R;
import com.netease.pris.activity.SubsInfoActivity;
import com.netease.pris.atom.data.Subscribe;
import com.netease.util.ImageUtilNew;

import java.util.List;

public class BundleSaleDetailAdapter extends BaseQuickAdapter<BundleSaleBook, BaseViewHolder> {

    public BundleSaleDetailAdapter(List<BundleSaleBook> data) {
        super(R.layout.view_book_discount_limit_time, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, final BundleSaleBook book) {
        holder.setText(R.id.book_detail_title, book.title);
        holder.setText(R.id.book_detail_content, book.content);
        ImageView bookCover = holder.getView(R.id.book_detail_cover);
        ImageUtilNew.loadImage(mContext, bookCover, book.cover);
        holder.setVisible(R.id.book_detail_iv_play, book.smallType == 21);
        // 控制bookbutton隐藏显示
        holder.setVisible(R.id.book_detail_button, false);
        holder.setText(R.id.book_detail_price, mContext.getString(R.string.book_bundle_sale_book_price, book.price));
        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the id is passed on, plus the small type for type 21. The title, cover and
                // price shown in this row are not.
                Subscribe subscribe = new Subscribe(book.bookId, null, 8);
                if (book.smallType == 21) {
                    subscribe.setBookSmallType(21);
                }
                SubsInfoActivity.launch(mContext, subscribe);
            }
        });

    }

}
