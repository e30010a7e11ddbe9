/*
 * Binds each discounted book to a row with its cover, title, summary, prices and cart state.
 * Add-to-cart taps go to the OnItemClickListener given at construction, and a tap elsewhere on the
 * row opens the book's detail page. The visibility of the cart labels and of the original price is
 * set on every bind, so a recycled row takes the state of the book it now shows.
 */
package com.netease.library.ui.store.adapter;

import android.graphics.Paint;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.library.ui.base.adapter.BaseQuickAdapter;
import com.netease.library.ui.base.adapter.BaseViewHolder;
import com.netease.pris.R;
import com.netease.pris.activity.SubsInfoActivity;
import com.netease.pris.atom.data.Subscribe;
import com.netease.util.ImageUtilNew;

import java.util.List;

public class BookDiscountAdapter extends BaseQuickAdapter<Subscribe, BaseViewHolder> {

    /**
     * May be null. Taps on the add-to-cart label are then ignored.
     */
    private OnItemClickListener listener;

    public BookDiscountAdapter(List<Subscribe> data, OnItemClickListener listener) {
        super(R.layout.view_book_discount_item, data);
        this.listener = listener;
    }

    @Override
    protected void convert(final BaseViewHolder holder, final Subscribe subscribe) {
        ImageView ivCover = holder.getView(R.id.iv_cover);
        ImageUtilNew.loadImage(mContext, ivCover, subscribe.getSourceListCoverImage());
        holder.setText(R.id.tv_title, subscribe.getTitle());
        holder.setText(R.id.tv_content, subscribe.getContent());
        // A bought book always shows the second label, whatever its cart flag. Otherwise exactly
        // one of add and added is shown, according to isBookInCart.
        if (subscribe.isPayment()) {//购买
            holder.setVisible(R.id.tv_add_cart, false);
            holder.setVisible(R.id.tv_added_cart, true);
        } else {
            holder.setVisible(R.id.tv_add_cart, !subscribe.isBookInCart());
            holder.setVisible(R.id.tv_added_cart, subscribe.isBookInCart());
        }
        // The same label reads either as bought or as already in the cart, depending on isPayment.
        holder.setText(R.id.tv_added_cart, mContext.getString(subscribe.isPayment() ?
                R.string.info_book_bought : R.string.info_buy_cart_added));
        holder.setText(R.id.tv_nprice, mContext.getString(R.string.info_book_yuan_word, String.valueOf(subscribe.getBookNPrice())));
        // The original price appears, struck through, only when the current price is lower. For
        // example, 5 against 10 shows 5 and a struck 10, while 10 against 10 hides it.
        holder.setVisible(R.id.tv_price, subscribe.getBookNPrice() < subscribe.getBookPrice());
        if (subscribe.getBookNPrice() < subscribe.getBookPrice()) {
            holder.setText(R.id.tv_price, mContext.getString(R.string.info_book_yuan_word, String.valueOf(subscribe.getBookPrice())));
            TextView textView = holder.getView(R.id.tv_price);
            textView.setPaintFlags(textView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }
        holder.setOnClickListener(R.id.tv_add_cart, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // The position is read at tap time, so it reflects any move since the row was
                    // bound.
                    listener.onItemClick(subscribe, holder.getLayoutPosition());
                }
            }
        });
        // Giving this label a listener makes it take its own taps, so tapping it opens nothing
        // rather than the detail page set on the row below.
        holder.setOnClickListener(R.id.tv_added_cart, new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SubsInfoActivity.launch(mContext, subscribe);
            }
        });
    }

    public interface OnItemClickListener {
        /**
         * 点击加入购物车时回调
         *
         * @param data 数据bean
         */
        void onItemClick(Subscribe data, int position);
    }
}
