/*
 * Shows a special collection: a title, a times line, an optional description and a row of cover
 * images taken from the module's books. A tap on the whole view sends the collection's sub center
 * category; a tap on a cover that has a thumbnail sends that cover's book. Exposure treats the
 * whole view as one unit: if it is visible enough when startExposure runs, reportExposure later
 * sends one event for every book in the module.
 */
package com.netease.pris.mall.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.activity.util.ContextUtil;
import com.netease.framework.SkinManager;
import com.netease.library.util.ViewUtil;
import com.netease.pris.R;
import com.netease.pris.activity.view.UrlImageView;
import com.netease.pris.atom.SubCenterCategory;
import com.netease.pris.atom.data.CenterModule;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.statistic.MAStatistic;
import com.netease.pris.util.PhoneUtil;
import com.netease.pris.util.Util;
import com.netease.util.ImageUtilNew;

import java.util.List;

/**
 * 多图合辑
 *
 */
public class BookStoreSpecialMultiCoverView extends BookStoreModuleView
        implements View.OnClickListener {

    private TextView titleView, timesView, descView;
    private LinearLayout coverList;
    private CenterModule module;
    private long exposureTime;

    public BookStoreSpecialMultiCoverView(Context context) {
        this(context, null);
    }

    public BookStoreSpecialMultiCoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleView = (TextView) findViewById(R.id.special_title);
        timesView = (TextView) findViewById(R.id.special_times);
        descView = (TextView) findViewById(R.id.special_desc);
        coverList = (LinearLayout) findViewById(R.id.cover_list);

        // 封面高度按可用宽度三等分后乘以1.41计算
        int coverHeight = (int) (
                (PhoneUtil.getScreenWidth(getContext()) - getPaddingLeft() - getPaddingRight()
                        - Util.dpToPx(getContext(), 21.0F) * 2) / 3
                        * 1.41f);
        ((LinearLayout.LayoutParams) coverList.getLayoutParams()).height = coverHeight;

        // Taps on the view itself go to onClick, which sends the module's category.
        setOnClickListener(this);
    }

    @Override
    public void bindModule(CenterModule module, int position) {
        this.module = module;
        SubCenterCategory specialInfo = module.getSubCenterCategory();
        if (specialInfo != null) {
            // onClick reads the category from the module, not from this tag.
            setTag(module.getSubCenterCategory());
            titleView.setText(specialInfo.getTitle());
            timesView.setText(specialInfo.getTimes());

            if (TextUtils.isEmpty(specialInfo.getDesc())) {
                descView.setVisibility(GONE);
            } else {
                descView.setVisibility(VISIBLE);
                descView.setText(specialInfo.getDesc());
            }

            List<Subscribe> books = module.getBooks();
            // Walks the image views already in the layout and stops at the first index past the
            // book list; images beyond it keep their earlier content.
            for (int i = 0; i < coverList.getChildCount(); i++) {
                UrlImageView imageView = (UrlImageView) coverList.getChildAt(i);
                if (i < books.size()) {
                    // Every used cover starts out opening the collection; the listener is replaced
                    // below only when a thumbnail exists, so the cover then opens its book
                    // instead.
                    imageView.setOnClickListener(this);
                    Subscribe book = books.get(i);
                    imageView.setTag(book);
                    String convertThumbnail = book.getLink_ConverThumbnail();
                    if (!TextUtils.isEmpty(convertThumbnail)) {
                        // The placeholder shows until ImageUtilNew finishes loading the thumbnail.
                        Drawable drawable = SkinManager.getInstance(ContextUtil.getContext()).getDrawable2(R.drawable.loading_book);
                        imageView.setImageDrawable(drawable);
                        imageView.setImageNeedBackground(true);
                        ImageUtilNew.loadImage(getContext(), imageView, convertThumbnail);
                        imageView.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Subscribe book = (Subscribe) view.getTag();
                                if (itemClickListener != null) {
                                    itemClickListener.onObjectClicked(book);
                                }
                            }
                        });
                    }
                } else {
                    break;
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (itemClickListener != null) {
            itemClickListener.onObjectClicked(module.getSubCenterCategory());
        }
    }

    @Override
    public void reportExposure() {
        // No per-book record exists here; a pending stamp stands for every book in the module.
        if (exposureTime > 0) {
            if (ViewUtil.isIntervalElapsed(exposureTime)) {
                String eventId = module.getExposureEventId();
                if (!TextUtils.isEmpty(eventId)) {
                    for (Subscribe s : module.getBooks()) {
                        MAStatistic.trackBaoyueEnter(eventId, module.getExposureEventParams(s));
                    }
                }
            }
            // Cleared whether or not the interval had elapsed, so each startExposure reports at
            // most once.
            exposureTime = 0;
        }
    }

    @Override
    public void startExposure(int threshold) {
        exposureTime = 0;
        // Visibility is measured on the whole module view, not on each cover.
        if (ViewUtil.isViewVisibleEnough(this, threshold)) {
            exposureTime = System.currentTimeMillis();
        }
    }
}
