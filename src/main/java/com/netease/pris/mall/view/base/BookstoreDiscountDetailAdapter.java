/*
 * Binds Subscribe items into the limited-time discount row layout. convert fills the title,
 * content, cover image, audio play marker and a struck-through original price. The price label and
 * button text then depend on displayMode: 0 is the free-reading mode and 1 is the discount mode.
 * When a click listener has been set before binding, the button carries the item as its tag so
 * that listener can tell which book was tapped.
 */
package com.netease.pris.mall.view.base;

import android.graphics.Paint;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.activity.util.ResUtil;
import com.netease.library.ui.base.adapter.BaseQuickAdapter;
import com.netease.library.ui.base.adapter.BaseViewHolder;
import com.netease.pris.R;
import com.netease.pris.atom.data.Subscribe;
import com.netease.util.ImageUtilNew;

import java.util.List;
import java.util.Locale;

public class BookstoreDiscountDetailAdapter extends BaseQuickAdapter<Subscribe, BaseViewHolder> {
    /**
     * 0 is free reading and 1 is discount; any other value leaves the price and button text as the
     * layout or a recycled row had them.
     */
    private int displayMode = 0;
    private View.OnClickListener clickListener;

    public BookstoreDiscountDetailAdapter(int type, List<Subscribe> datas) {
        super(R.layout.view_book_discount_limit_time, datas);
        displayMode = type;
    }

    /**
     * Only rows bound after this call get the listener, so set it before the data is shown.
     */
    public void setClickListener(View.OnClickListener onClickListener) {
        clickListener = onClickListener;
    }

    @Override
    protected void convert(BaseViewHolder helper, Subscribe item) {
        helper.setText(R.id.book_detail_title, item.getTitle());
        helper.setText(R.id.book_detail_content, item.getContent());
        ImageView imageView = (ImageView) helper.getView(R.id.book_detail_cover);
        ImageUtilNew.loadImage(mContext, imageView, item.getSourceListCoverImage());
        helper.setVisible(R.id.book_detail_iv_play, item.isAudioBook());
        // The whole row is tagged with its item so row-level click handlers can recover the
        // Subscribe.
        helper.getConvertView().setTag(item);
        bindOriginalPrice(helper, item);

        TextView button = (TextView) helper.getView(R.id.book_detail_button);
        // Without a listener the button is neither tagged nor wired.
        if (clickListener != null) {
            button.setTag(item);
            button.setOnClickListener(clickListener);
        }
        switch (displayMode) {
            case 0:
                if(item.isAudioBook()) {
                    button.setText(ResUtil.getString2(R.string.bookstore_discount_detail_free_read_audio));
                } else {
                    button.setText(ResUtil.getString2(R.string.bookstore_discount_detail_free_read));
                }
                helper.setText(R.id.book_detail_price, ResUtil.getString2(R.string.bookstore_discount_detail_free));
                break;
            case 1:
                // The discount description fills the price label and, followed by a suffix string,
                // the button text.
                helper.setText(R.id.book_detail_price, item.getBookDiscountDesc());
                button.setText(item.getBookDiscountDesc()
                        + ResUtil.getString2(R.string.bookstore_discount_detail_discount));
                break;
        }
    }

    /**
     * Chooses the original-price text: when neither the W nor the NW price is positive, the book
     * counts as free and getBookPrice is shown in the free-price format; otherwise the W price is
     * shown in a per-thousand-word format, with an audio-book variant. For example, W=0, NW=0 and
     * book price 300 give the free format filled with "300", while W=5 gives the thousand-word
     * format filled with "5".
     */
    private void bindOriginalPrice(BaseViewHolder helper, Subscribe item) {
            int w = item.getBookWPrice();
            int nw = item.getBookNWPrice();
            // True only when both prices are zero or negative.
            boolean isFree = w > 0 || nw > 0 ? false : true;
            String originalText;
            if (isFree) {
            	w = item.getBookPrice();
            	originalText = ResUtil.getFormattedString(R.string.bookstore_info_book_free_price,
                		String.format(Locale.getDefault(),"%d",w));
            } else {
            	if(item.isAudioBook()) {
            		originalText = ResUtil.getFormattedString(R.string.bookstore_info_audio_book_thousand_word,
                    		String.format(Locale.getDefault(),"%d",w));
            	} else {
            		originalText = ResUtil.getFormattedString(R.string.bookstore_info_book_thousand_word,
                    		String.format(Locale.getDefault(),"%d",w));
            	}
            }
        TextView textView = (TextView) helper.getView(R.id.book_detail_original_price);
        textView.setText(originalText);
        // setFlags replaces every paint flag with just strike-through and anti-aliasing.
        textView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG); //中划线
    }
}
