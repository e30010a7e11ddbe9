/*
 * Displays a monthly subscription package as a card: cover, title, book and subscriber counts,
 * struck-through original price, current price and discount. onFinishInflate finds the views,
 * marks the original price with a strike-through and sizes the cover wrapper to the default cover
 * size. setData fills every field from a SubCenterCategory.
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
import com.netease.pris.atom.SubCenterCategory;
import com.netease.pris.util.Util;
import com.netease.util.ImageUtilNew;

public class MonthlySubscriptionServiceItem extends RelativeLayout {

    private TextView titleView, countView, subscriberCountView, originalPriceView, nowPriceView, discountView;
    private UrlImageView coverView;
    private RelativeLayout wrapView;
    private Context context;

    public MonthlySubscriptionServiceItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        coverView = (UrlImageView) findViewById(R.id.book_cover);
        titleView = (TextView) findViewById(R.id.monthly_title);
        countView = (TextView) findViewById(R.id.book_count);
        subscriberCountView = (TextView) findViewById(R.id.book_subscriber_count);
        originalPriceView = (TextView) findViewById(R.id.book_original_price);
        nowPriceView = (TextView) findViewById(R.id.book_now_price);
        discountView = (TextView) findViewById(R.id.book_discount);
        // setFlags replaces the paint's flags, so only the strike-through and anti-alias flags
        // remain set.
        originalPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

        wrapView = (RelativeLayout) findViewById(R.id.wrap_view);
        // The first element is used as the width and the second as the height.
        int[] coverSize = ResUtil.getDefaultCoverSize(getContext());
        ViewGroup.LayoutParams layoutParams = wrapView.getLayoutParams();
        layoutParams.width = coverSize[0];
        layoutParams.height = coverSize[1];
        wrapView.setLayoutParams(layoutParams);
    }

    public void setData(SubCenterCategory category) {
        // The loading drawable shows until loadImage supplies the cover, and it replaces any cover
        // left over from an earlier binding.
        coverView.setImageDrawable(SkinManager.getInstance(context).getDrawable(R.drawable.loading_book));
        ImageUtilNew.loadImage(context, coverView, category.getCoverUrl());
        titleView.setText(category.getTitle());
        // Counts are formatted by Util.formatCount before being placed into the string resources.
        countView.setText(getContext().getResources().getString(R.string.monthly_book_count,
                Util.formatCount(category.getCount())));
        subscriberCountView.setText(getContext().getResources().getString(R.string.monthly_subscriber_count,
                Util.formatCount(category.getSubscribed())));
        originalPriceView.setText(getContext().getResources().getString(R.string.monthly_books_values,
                category.getTotalValue()));
        nowPriceView.setText(getContext().getResources().getString(R.string.monthly_now_price,
                category.getPrice()));
        discountView.setText(category.getDiscount());
    }
}
