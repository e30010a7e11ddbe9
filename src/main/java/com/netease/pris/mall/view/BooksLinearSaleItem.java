/*
 * Renders a sale-book row: a cover sized to the default cover size, the title, an
 * "author/category" line, the content, a current price and a struck-through original price.
 * setData reloads the cover only when the URL changes or no drawable is present. bindPrice then
 * chooses which price fields and formats to show. It uses the per-word price pair when either
 * value is positive, and otherwise falls back to the whole-book pair. hasBookSales decides whether
 * the two labels differ.
 */
package com.netease.pris.mall.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.activity.util.ResUtil;
import com.netease.framework.SkinManager;
import com.netease.pris.R;
import com.netease.pris.activity.view.UrlImageView;
import com.netease.pris.atom.data.Subscribe;
import com.netease.util.ImageUtilNew;

import java.util.Locale;

public class BooksLinearSaleItem extends RelativeLayout {
    private UrlImageView coverView;
    private TextView titleView;
    private TextView authorView;
    private TextView contentView;
    private TextView priceView; //折扣价
    private TextView originalPriceView; //原价
    private RelativeLayout wrapView;
    private Context context;

    public BooksLinearSaleItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        coverView = (UrlImageView) findViewById(R.id.book_cover);
        titleView = (TextView) findViewById(R.id.book_title);
        authorView = (TextView) findViewById(R.id.book_author);
        contentView = (TextView) findViewById(R.id.book_content);
        priceView = (TextView) findViewById(R.id.book_price);
        originalPriceView = (TextView) findViewById(R.id.original_book_price);
        // setFlags replaces the whole flag set, so only strike-through and anti-aliasing stay on
        // this paint.
        originalPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        wrapView = (RelativeLayout) findViewById(R.id.wrap_view);
        // The wrapper, not the cover view, is set to the default cover size. The cover's size
        // follows from the layout inside it.
        int coverSize[] = ResUtil.getDefaultCoverSize(getContext());
        ViewGroup.LayoutParams lp = wrapView.getLayoutParams();
        lp.width = coverSize[0];
        lp.height = coverSize[1];
        wrapView.setLayoutParams(lp);

    }

    public void setData(Subscribe subscribe) {
        // The same reload rule as the other rows: a matching URL with a drawable already set keeps
        // the current cover.
        if (!coverView.isSameUrl(subscribe.getSourceListCoverImage())
                || coverView.getDrawable() == null) {
            coverView.setImageDrawable(SkinManager.getInstance(context).getDrawable2(R.drawable.loading_book));
            coverView.setImageNeedBackground(true);
            coverView.setNeedAlphaAnimation(true);


            ImageUtilNew.loadImage(context, coverView, subscribe.getSourceListCoverImage(),R.drawable.loading_book);
        }

        titleView.setText(subscribe.getTitle());
        authorView.setText(String.format("%s/%s", subscribe.getBookAuthor(),
                subscribe.getBookCategory()));
        contentView.setText(subscribe.getContent());

        bindPrice(subscribe);
    }

    /**
     * Both labels are always set. Example: wPrice 0 and nwPrice 5 keep the per-word pair, because
     * only a pair with both values at zero or below switches to the whole-book prices.
     */
    private void bindPrice(Subscribe book) {
        int wPrice = book.getBookWPrice();
        int nwPrice = book.getBookNWPrice();
        boolean useDefault = false;
        // Example: wPrice 0 and nwPrice 0 switch to getBookPrice and getBookNPrice, and both
        // labels then use the book_free_price format.
        if (wPrice <= 0 && nwPrice <= 0) {
            wPrice = book.getBookPrice();
            nwPrice = book.getBookNPrice();
            useDefault = true;
        }
        String priceText;
        String originPriceText;
        if (useDefault) {
            // On sale, the original label shows wPrice and the current label shows nwPrice. Each
            // is replaced by the free string on its own. Example: 30 and 0 give a formatted 30
            // struck through and the free string as the current price.
            if (book.hasBookSales()) {
                originPriceText = ResUtil.getFormattedString(R.string.bookstore_info_book_free_price,
                        String.format(Locale.getDefault(), "%d", wPrice));
                priceText = ResUtil.getFormattedString(
                        R.string.bookstore_info_book_free_price,
                        String.format(Locale.getDefault(), "%d",
                            nwPrice));
                if (wPrice == 0){
                    originPriceText = ResUtil.getString2(R.string.bookstore_info_book_free_str);
                }

                if(nwPrice ==0){
                    priceText = ResUtil.getString2(R.string.bookstore_info_book_free_str);
                }
            } else {
                // Without a sale, both labels show wPrice. The free string appears only when both
                // prices are zero. Example: wPrice 0 with nwPrice 5 shows a formatted 0 twice.
                priceText = ResUtil.getFormattedString(R.string.bookstore_info_book_free_price,
                        String.format(Locale.getDefault(), "%d", wPrice));
                originPriceText = ResUtil.getFormattedString(
                        R.string.bookstore_info_book_free_price,
                        String.format(Locale.getDefault(), "%d",
                                wPrice));
                if (wPrice == 0 && nwPrice == 0) {
                    originPriceText = ResUtil.getString2(R.string.bookstore_info_book_free_str);
                    priceText = ResUtil.getString2(R.string.bookstore_info_book_free_str);
                }
            }
        } else {
            // In the per-word branch, the original label uses the thousand_word format and the
            // current label uses book_free_price. There is no free-string substitution here.
            if (book.hasBookSales()) {
                originPriceText = ResUtil.getFormattedString(R.string.bookstore_info_book_thousand_word,
                        String.format(Locale.getDefault(), "%d", wPrice));
                priceText = ResUtil.getFormattedString(R.string.bookstore_info_book_free_price,
                        String.format(Locale.getDefault(), "%d", nwPrice));
            } else {
                // Without a sale, both labels show wPrice, each in its own format.
                originPriceText = ResUtil.getFormattedString(
                        R.string.bookstore_info_book_thousand_word,
                        String.format(Locale.getDefault(), "%d", wPrice));
                priceText = ResUtil.getFormattedString(
                        R.string.bookstore_info_book_free_price,
                        String.format(Locale.getDefault(), "%d", wPrice));
            }
        }
        priceView.setText(priceText);
        originalPriceView.setText(originPriceText);
        // The flags are applied again after the text is set, which again leaves only
        // strike-through and anti-aliasing on the paint.
        originalPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
    }
}
