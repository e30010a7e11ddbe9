/*
 * Shows each bundle offer as a row with up to three book covers, a name with book count, the
 * bundle price, the struck-through original price and a buy button whose state follows isBought.
 * The adapter itself is the click listener for every row. convert stores the book or the bundle in
 * each clickable view's tag, and onClick reads that tag back to open either the book's detail page
 * or the bundle detail screen by its pid.
 */
package com.netease.library.ui.store.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.widget.TextView;

import com.netease.library.net.model.BundleSaleBook;
import com.netease.library.net.model.BundleSaleResult;
import com.netease.library.ui.base.adapter.BaseQuickAdapter;
import com.netease.library.ui.base.adapter.BaseViewHolder;
import com.netease.library.ui.store.BundleSaleDetailActivity;
import com.netease.library.ui.store.view.BundleSaleBookView;
import com.netease.pris.R;
import com.netease.pris.activity.SubsInfoActivity;
import com.netease.pris.atom.data.Subscribe;

import java.util.List;

public class BundleSaleAdapter extends BaseQuickAdapter<BundleSaleResult, BaseViewHolder>
        implements View.OnClickListener {

    public BundleSaleAdapter(List<BundleSaleResult> data) {
        super(R.layout.item_bundle_sale_normal, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, BundleSaleResult item) {
        // Strings are resolved from the row view's own context.
        Context context = helper.getConvertView().getContext();
        BundleSaleBookView bookView1 = helper.getView(R.id.book1);
        // Slots past the end of the book list receive null as both data and tag. For example, a
        // bundle of two books leaves book3 with null.
        BundleSaleBook bundleSaleBook = getBook(item, 0);
        bookView1.setData(bundleSaleBook);
        bookView1.setTag(bundleSaleBook);
        bookView1.setOnClickListener(this);
        BundleSaleBookView bookView2 = helper.getView(R.id.book2);
        bundleSaleBook = getBook(item, 1);
        bookView2.setData(bundleSaleBook);
        bookView2.setTag(bundleSaleBook);
        bookView2.setOnClickListener(this);
        BundleSaleBookView bookView3 = helper.getView(R.id.book3);
        bundleSaleBook = getBook(item, 2);
        bookView3.setData(bundleSaleBook);
        bookView3.setTag(bundleSaleBook);
        bookView3.setOnClickListener(this);
        // 本数
        helper.setText(R.id.label_name,
                context.getString(R.string.book_bundle_sale_book_count, item.name, item.bookCount));
        // 套装优惠价
        helper.setText(R.id.price, String.valueOf(item.price));
        // 整套原价
        helper.setText(R.id.ori_price,
                context.getString(R.string.book_bundle_sale_book_price, item.originalPrice));
        TextView oriPriceView = helper.getView(R.id.ori_price);
        oriPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        // 按钮
        TextView buyView = helper.getView(R.id.tv_buy);
        // A bought bundle disables the button, but the surrounding layout_buy still opens the
        // detail screen when tapped.
        if (item.isBought()) {
            buyView.setEnabled(false);
            buyView.setText(R.string.book_bundle_sale_book_is_bought);
        } else {
            buyView.setEnabled(true);
            buyView.setText(R.string.book_bundle_sale_book_buy);
        }
        // 点击事件
        View layoutBuy = helper.getView(R.id.layout_buy);
        layoutBuy.setTag(item);
        layoutBuy.setOnClickListener(this);
    }

    /**
     * Returns null for any index at or beyond the list size, including every index of an empty
     * list.
     */
    private BundleSaleBook getBook(BundleSaleResult item, int index) {
        int size = item.books.size();
        if (size > 0 && index < size) {
            return item.books.get(index);
        }
        return null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.book1:
            case R.id.book2:
            case R.id.book3:
                // The tag holds the book that convert stored for this slot. A null tag marks an
                // empty slot, and the tap then does nothing.
                BundleSaleBook tag = (BundleSaleBook) v.getTag();
                if (tag != null) {
                    // Only the book id is passed on. The small type is copied over only when it is
                    // 21, the same value that shows the play icon in the bundle detail list.
                    Subscribe subscribe = new Subscribe(tag.bookId, null, 8);
                    if (tag.smallType == 21) {
                        subscribe.setBookSmallType(tag.smallType);
                    }
                    SubsInfoActivity.launch(mContext, subscribe);
                }
                break;
            case R.id.layout_buy:
                // The layout_buy tag holds the whole bundle, and its pid identifies the bundle to
                // the detail screen.
                BundleSaleResult resultTag = (BundleSaleResult) v.getTag();
                if (resultTag != null) {
                    BundleSaleDetailActivity.start(v.getContext(), resultTag.pid);
                }
                break;
        }
    }
}
