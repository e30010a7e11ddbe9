/*
 * Binds purchase options for a book's chapters into list rows, each showing a title, an optional
 * subtitle, a discount tag and a price. One row at a time is marked selected by position. Binding
 * that row records it as the selected item and sends analytics points, so every rebind of the
 * selected row reports again, including the full rebind that setSelectedPosition triggers.
 * bindPrice shows either the original price alone or a struck-through original price beside the
 * current one.
 */
package com.netease.pris.activity.adapter;

import android.annotation.SuppressLint;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.netease.framework.SkinManager;
import com.netease.library.ui.base.adapter.BaseQuickAdapter;
import com.netease.library.ui.base.adapter.BaseViewHolder;
import com.netease.pris.R;
import com.netease.pris.atom.data.BuyChapterItem;
import com.netease.pris.statistic.MAStatistic;

import java.util.List;

public class BuyChapterAdapter extends BaseQuickAdapter<BuyChapterItem, BaseViewHolder> {

    /**
     * Starts at 0, so the first row is selected before any call to setSelectedPosition.
     */
    private int selectedPosition = 0;

    /**
     * Updated only while the selected row is being bound, so it can lag behind selectedPosition
     * until the list redraws.
     */
    private BuyChapterItem selectedItem;

    /**
     * Passed as the only argument, or the first of two, to every analytics point this adapter
     * sends.
     */
    private String statisticsSource;

    public BuyChapterAdapter(List<BuyChapterItem> datas, String source) {
        super(R.layout.view_book_buy_chapter_item,datas);
        statisticsSource = source;
    }

    public int getItemPosition(BuyChapterItem item){
        // Uses indexOf, so equality decides the match: every equal item reports the first index,
        // and duplicates share one selection state.
        return item == null ? -1 : getData().indexOf(item);
    }

    @Override
    protected void convert(BaseViewHolder helper, BuyChapterItem item) {
        TextView title = helper.getView(R.id.buy_chapter_title);
        title.getPaint().setFakeBoldText(true);
        TextView discountTag = helper.getView(R.id.buy_chapter_discount_tag);
        TextView content = helper.getView(R.id.buy_chapter_content);
        View rootView = helper.getConvertView();
        rootView.setTag(item);
        // Selection compares list positions, not identity. A null item yields -1 and matches only
        // if selectedPosition was set to -1.
        if (selectedPosition == getItemPosition(item)) {
            setSelectedItem(item);
            rootView.setBackgroundResource(SkinManager.getInstance(mContext).mapResourceId(R.drawable.buy_chapter_item_selected));
            bindPrice(helper, item);
            sendPurchaseStatistics(item);
        } else {
            rootView.setBackgroundResource(SkinManager.getInstance(mContext).mapResourceId(R.drawable.buy_chapter_item));
            bindPrice(helper, item);
        }
        // Tag styling is reapplied on every bind so that skin resources reach recycled rows. An
        // empty discount leaves the styled tag with no text.
        discountTag.setBackgroundResource(SkinManager.getInstance(mContext).mapResourceId
                (R.drawable.bg_solid_fab937_radius_17));
        discountTag.setTextColor(SkinManager.getInstance(mContext).getColor(R.color.color_ffffff));
        if (!TextUtils.isEmpty(item.getDiscount())) {
            discountTag.setText(mContext.getResources().getString(R.string.buy_charpter_discount_tag, item.getDiscount()));
        } else {
            discountTag.setText(null);
        }
        title.setText(item.getTitle());
        // The subtitle view collapses when the subtitle is empty, leaving the title alone in the
        // row.
        if (TextUtils.isEmpty(item.getSubtitle())) {
            content.setVisibility(View.GONE);
        } else {
            content.setVisibility(View.VISIBLE);
            content.setText(item.getSubtitle());
        }
    }

    /**
     * Each call sends two points: a shared one plus one chosen by chapter count (1, 10, 20, 50 or
     * 100, with the default branch for any other count). An item whose getIsAll() equals 1 adds
     * another pair, the second carrying an extra "0" argument. So a count of 10 with isAll 1 sends
     * four points.
     */
    private void sendPurchaseStatistics(BuyChapterItem item){
        switch (item.getCount()) {
            case 1:
                MAStatistic.trackPoint("e1-64", new String[] { statisticsSource });
                MAStatistic.trackPoint("e1-23", new String[] { statisticsSource });
                break;
            case 10:
                MAStatistic.trackPoint("e1-64", new String[] { statisticsSource });
                MAStatistic.trackPoint("e1-22", new String[] { statisticsSource });
                break;
            case 20:
                MAStatistic.trackPoint("e1-64", new String[] { statisticsSource });
                MAStatistic.trackPoint("e1-62", new String[] { statisticsSource });
                break;
            case 50:
                MAStatistic.trackPoint("e1-64", new String[] { statisticsSource });
                MAStatistic.trackPoint("e1-21", new String[] { statisticsSource });
                break;
            case 100:
                MAStatistic.trackPoint("e1-64", new String[] { statisticsSource });
                MAStatistic.trackPoint("e1-61", new String[] { statisticsSource });
                break;
            default:
                MAStatistic.trackPoint("e1-64", new String[] { statisticsSource });
                MAStatistic.trackPoint("e1-66", new String[] { statisticsSource });
                break;
        }
        if (item.getIsAll() == 1) {
            MAStatistic.trackPoint("e1-64", new String[] { statisticsSource });
            MAStatistic.trackPoint("e1-20", new String[] { statisticsSource,"0"} );
        }
    }

    @SuppressLint("SetTextI18n")
    private void bindPrice(BaseViewHolder helper,BuyChapterItem item) {
        TextView bookPrice = helper.getView(R.id.buy_chapter_price);
        TextView bookPriceOld =  helper.getView(R.id.buy_chapter_original_price);
        // A current price of zero or less means no discount, so only the original price is shown.
        // Example: nowPrice 0 with oriPrice 30 shows 30 alone, while nowPrice 20 shows 30 struck
        // through beside 20.
        if (item.getNowPrice() <= 0) {
            bookPriceOld.setVisibility(View.GONE);
            bookPrice.setText(mContext.getResources().getString(
                    R.string.buy_charpter_price, "" + item.getOriPrice()
            ));
        } else {
            bookPriceOld.setVisibility(View.VISIBLE);
            // The setFlags call that follows replaces every paint flag on the old-price view with
            // strike-through plus anti-aliasing.
            bookPriceOld.setText(mContext.getResources().getString(
                    R.string.buy_charpter_button_price, item.getOriPrice()
            ));
            //添加中划线。
            bookPriceOld.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG|Paint.ANTI_ALIAS_FLAG);
            bookPrice.setText(mContext.getResources().getString(
                    R.string.buy_charpter_price, "" + item.getNowPrice()
            ));
        }
    }

    public void setSelectedPosition(int selectedPosition) {
        // Rebinds every visible row so the old and new selected rows swap backgrounds. This also
        // resends analytics for the newly selected row.
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    public void setSelectedItem(BuyChapterItem selectedItem) {
        this.selectedItem = selectedItem;
    }
}
