/*
 * Binds shopping-cart rows of three kinds to views in a multi-type list adapter. The kinds are
 * promotion headers, book rows and a second header layout, chosen by each item's view type. Item
 * types 1, 2 and 3 are registered with their layouts in the constructor, and convert fills the
 * recycled holder for the matching case. Selection and delete taps go to the
 * OnItemViewClickListener with the item and its layout position at tap time. Row taps on promotion
 * headers and books open screens directly.
 */
package com.netease.library.ui.payment.adapter;

import android.graphics.Paint;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.library.net.model.CartActivityItem;
import com.netease.library.net.model.CartBookItem;
import com.netease.library.net.model.CartItem;
import com.netease.library.ui.base.adapter.BaseMultiItemQuickAdapter;
import com.netease.library.ui.base.adapter.BaseViewHolder;
import com.netease.library.ui.store.BookDiscountActvity;
import com.netease.pris.R;
import com.netease.pris.activity.SubsInfoActivity;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.statistic.MAStatistic;
import com.netease.util.ImageUtilNew;

import java.util.List;

public class ShoppingCartAdapter extends BaseMultiItemQuickAdapter<CartItem, BaseViewHolder> {

    /**
     * Receiver of selection and delete taps; it may be null, in which case those taps are ignored.
     */
    private OnItemViewClickListener listener;

    public ShoppingCartAdapter(OnItemViewClickListener cb,  List<CartItem> data) {
        super(data);
        listener = cb;
        // These type numbers must match the case labels in convert, where types 1 and 3 are cast
        // to CartActivityItem and type 2 to CartBookItem.
        addItemType(1, R.layout.view_shopping_cart_activity_item);
        addItemType(2, R.layout.view_shopping_cart_book_item);
        addItemType(3, R.layout.view_shopping_cart_group_other_item);
    }

    @Override
    protected void convert(final BaseViewHolder holder, final CartItem item) {
        // Holders are recycled within a type, so text, visibility, selection state and click
        // listeners are set on each bind rather than once.
        switch (holder.getItemViewType()) {
            case 1: {
                final CartActivityItem activityItem = (CartActivityItem) item;
                // The divider is hidden only for the row at position 0, so the first header has no
                // line above it.
                holder.setVisible(R.id.v_divider, holder.getLayoutPosition() != 0);
                holder.getView(R.id.tv_select).setSelected(activityItem.isSelected());

                // Global promotions hide the action text here, and further down they also get no
                // row click.
                holder.setVisible(R.id.tv_activity, !activityItem.isGlobal());

                CartActivityItem.Promotion bestPromoition = activityItem.getPromotion();
                if (null != bestPromoition) {
                    // Prices are in hundredths and are divided by 100 with integer division for
                    // display, so a threshold of 9950 shows as 99. Once the pay price reaches the
                    // threshold the promotion is met; otherwise the text shows how much more is
                    // needed.
                    if (activityItem.getPayPrice() >= bestPromoition.getThreshold()) {
                        holder.setText(R.id.tv_reduce, mContext.getString(R.string.shopping_cart_reduce_money1,
                                bestPromoition.getThreshold() / 100, bestPromoition.getReduceAmount() / 100, bestPromoition.getReduceAmount() / 100));
                        holder.setText(R.id.tv_activity, mContext.getString(R.string.shopping_cart_continue_shopping));
                    } else {
                        long delta = bestPromoition.getThreshold() - activityItem.getPayPrice();
                        // Whole amounts print without a decimal part. A threshold of 10000 and a
                        // pay price of 8550 give a delta of 1450, which is not a multiple of 100,
                        // so it shows as 14.5; a delta of 2000 shows as 20.
                        String deltaString = (delta % 100 == 0) ? String.valueOf(delta / 100) : String.valueOf(delta / 100.0f);

                        holder.setText(R.id.tv_reduce, mContext.getString(R.string.shopping_cart_reduce_money2,
                                bestPromoition.getThreshold() / 100, bestPromoition.getReduceAmount() / 100, deltaString));
                        holder.setText(R.id.tv_activity, mContext.getString(R.string.shopping_cart_continue_collect));
                    }
                } else {
                    // With no promotion both texts are cleared, so a recycled holder shows nothing
                    // from its previous row.
                    holder.setText(R.id.tv_reduce, "");
                    holder.setText(R.id.tv_activity, "");
                }

                // Non-global promotions record a statistics point and open the discount page for
                // this activity's uuid. Global ones clear the listener so a reused holder does not
                // keep an earlier row's click.
                if (!activityItem.isGlobal()) {
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MAStatistic.trackPoint("h4-7", new String[0]);
                            BookDiscountActvity.start(mContext, "/activity/discount.json?uuid=" + activityItem.getUuid());
                        }
                    });
                } else {
                    holder.itemView.setOnClickListener(null);
                }

                // The position is read inside onClick, at tap time, so it reflects any moves since
                // this row was bound.
                holder.setOnClickListener(R.id.tv_select, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != listener) {
                            listener.onItemSelected(item, holder.getLayoutPosition());
                        }
                    }
                });
                break;
            }
            case 2: {
                final CartBookItem bookItem = (CartBookItem) item;
                holder.getView(R.id.tv_select).setSelected(bookItem.isSelected());

                ImageView bookCover = holder.getView(R.id.iv_cover);
                ImageUtilNew.displayImage(mContext, bookCover, bookItem.getCoverUrl());
                holder.setText(R.id.tv_book_name, bookItem.getBookName());
                holder.setText(R.id.tv_author, bookItem.getAuthor());
                holder.setText(R.id.tv_nprice, mContext.getString(R.string.shopping_cart_price, bookItem.getNowPrice()));

                // The original price is shown, struck through, only when the current price is
                // lower.
                holder.setVisible(R.id.tv_price, bookItem.getNowPrice() < bookItem.getPrice());
                if (bookItem.getNowPrice() < bookItem.getPrice()) {
                    holder.setText(R.id.tv_price,
                               mContext.getString(R.string.shopping_cart_price, bookItem.getPrice()));
                    TextView vTvPrice = holder.getView(R.id.tv_price);
                    // OR-ing the flag adds strikethrough while keeping the view's other paint
                    // flags.
                    vTvPrice.setPaintFlags(vTvPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                }

                holder.setOnClickListener(R.id.tv_select, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != listener) {
                            listener.onItemSelected(item, holder.getLayoutPosition());
                        }
                    }
                });
                holder.setOnClickListener(R.id.layout_delete, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != listener) {
                            listener.onItemDeleted(item, holder.getLayoutPosition());
                        }
                    }
                });
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the book row opens its detail screen through a Subscribe built
                        // from the book id.
                        Subscribe subscribe = new Subscribe(bookItem.getBookId(), null, 8);
                        SubsInfoActivity.launch(mContext, subscribe);
                    }
                });
                break;
            }
            case 3: {
                holder.setVisible(R.id.v_divider, holder.getLayoutPosition() != 0);
                // Type 3 rows use the CartActivityItem only for its selected flag. A tap anywhere
                // on the row goes to the listener as a selection, not just a tap on tv_select.
                CartActivityItem binderItem = (CartActivityItem)item;
                holder.getView(R.id.tv_select).setSelected(binderItem.isSelected());

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != listener) {
                            listener.onItemSelected(item, holder.getLayoutPosition());
                        }
                    }
                });
                break;
            }
        }
    }

    /**
     * Both callbacks receive the bound item and its layout position read at tap time.
     */
    public interface OnItemViewClickListener {
        void onItemSelected(CartItem item, int position);
        void onItemDeleted(CartItem item, int position);
    }
}
