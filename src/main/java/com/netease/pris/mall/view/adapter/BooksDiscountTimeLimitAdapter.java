/*
 * Backs an AdapterView list of discounted books, showing each book's cover, title, audio badge,
 * struck-through original price and discount text. The adapter keeps its own copy of the books:
 * both the constructor and setSubscribes copy the given list into a private one, so later changes
 * by the caller do not affect it. getView reuses rows through a tag holder and reloads a cover
 * only when its URL changed or it has no image.
 */
package com.netease.pris.mall.view.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.activity.util.ResUtil;
import com.netease.framework.SkinManager;
import com.netease.pris.R;
import com.netease.pris.activity.view.UrlImageView;
import com.netease.pris.atom.data.Subscribe;
import com.netease.util.ImageUtilNew;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BooksDiscountTimeLimitAdapter extends BaseAdapter {

    /**
     * Child views are looked up once per inflated row and kept in the row's tag.
     */
    private static class ViewHolder {
        UrlImageView cover;
        ImageView playIcon;
        TextView title;
        ImageView tagIcon;
        TextView originalPrice;
        TextView discountPrice;
    }

    private final Context context;
    private final List<Subscribe> subscribes = new ArrayList<>();

    /**
     * The list is copied, not kept, so the caller cannot change the adapter's contents afterwards.
     */
    public BooksDiscountTimeLimitAdapter(Context ctx, List<Subscribe> list) {
        context = ctx;
        subscribes.addAll(list);
    }

    @Override
    public int getCount() {
        return (subscribes != null) ? subscribes.size() : 0;
    }

    /**
     * Replaces the contents in place and tells the view to redraw.
     */
    public void setSubscribes(List<Subscribe> data) {
        if (subscribes != null) {
            subscribes.clear();
            subscribes.addAll(data);
            notifyDataSetChanged();
        }
    }

    public Subscribe getSubscribe(int position) {
        return subscribes.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getSubscribe(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.books_discount_time_limit_item, parent, false);
            ViewHolder holder = new ViewHolder();
            holder.cover = (UrlImageView) convertView.findViewById(R.id.book_cover);
            holder.playIcon = (ImageView) convertView.findViewById(R.id.book_iv_play);
            holder.title = (TextView) convertView.findViewById(R.id.book_title);
            holder.tagIcon = (ImageView) convertView.findViewById(R.id.tag_icon);
            holder.originalPrice = (TextView) convertView.findViewById(R.id.book_original_price);
            holder.discountPrice = (TextView) convertView.findViewById(R.id.book_discount_price);
            convertView.setTag(holder);
        }
        Subscribe book = getSubscribe(position);
        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        UrlImageView cover = viewHolder.cover;
        // Skipping an unchanged cover avoids flashing the placeholder when a row is bound again.
        // Otherwise the big loading drawable is shown and also passed to the loader.
        if (!cover.isSameUrl(book.getSourceListCoverImage()) || (cover.getDrawable() == null)) {
            cover.setImageDrawable(SkinManager.getInstance(context).getDrawable2(R.drawable.loading_book_big));
            cover.setImageNeedBackground(true);
            cover.setNeedAlphaAnimation(true);
            ImageUtilNew.loadImage(context, cover, book.getSourceListCoverImage(), R.drawable.loading_book_big);
        }
        viewHolder.title.setText(book.getTitle());
        viewHolder.playIcon.setVisibility(book.isAudioBook() ? View.VISIBLE : View.GONE);
        bindPrice(book, viewHolder);
        return convertView;
    }

    /**
     * Chooses the price to show. When both prices from getBookWPrice and getBookNWPrice are zero
     * or less, getBookPrice is formatted into the free-price string; for example, 0, 0 and 5 show
     * "5". Otherwise getBookWPrice is formatted into the thousand-word string, with a separate
     * string for audio books; for example, 3 shows "3".
     */
    private void bindPrice(Subscribe book, ViewHolder viewHolder) {
        int showPrice;
        boolean isEmptyPrice;
        int wp = book.getBookWPrice();
        int nwp = book.getBookNWPrice();
        if (wp <= 0 && nwp <= 0) {
            showPrice = book.getBookPrice();
            isEmptyPrice = true;
        } else {
            showPrice = wp;
            isEmptyPrice = false;
        }

        String priceStr;
        if (isEmptyPrice) {
            priceStr = ResUtil.getFormattedString(R.string.bookstore_info_book_free_price,
                    String.format(Locale.getDefault(), "%d", showPrice));
        } else {
            priceStr = book.isAudioBook() ?
                    ResUtil.getFormattedString(R.string.bookstore_info_audio_book_thousand_word,
                            String.format(Locale.getDefault(), "%d", showPrice)) :
                    ResUtil.getFormattedString(R.string.bookstore_info_book_thousand_word,
                            String.format(Locale.getDefault(), "%d", showPrice));
        }

        viewHolder.discountPrice.setText(book.getBookDiscountDesc());
        viewHolder.originalPrice.setText(priceStr);
        // setFlags replaces all paint flags, so only strike-through and anti-aliasing remain.
        viewHolder.originalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

        // Zero values from both getBookNWPrice and getBookNPrice replace the discount description
        // with the free label.
        if((book.getBookNWPrice() == 0) && (book.getBookNPrice() == 0)){
            viewHolder.discountPrice.setText(ResUtil.getString2(R.string.bookstore_info_book_free_str));
        }

    }

}
