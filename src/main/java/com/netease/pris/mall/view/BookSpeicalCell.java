package com.netease.pris.mall.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.imageloader.ImageLoader;
import com.netease.pris.R;
import com.netease.pris.atom.SubCenterCategory;

/**
 * One row of a special (topic) module: cover, title and, for a science special, its
 * description, with a divider below.
 */
public class BookSpeicalCell extends LinearLayout {
    private ImageView coverView;
    private TextView titleView;
    private TextView descView;
    private View dividerLine;

    public BookSpeicalCell(Context context) {
        this(context, null);
    }

    public BookSpeicalCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        coverView = (ImageView) findViewById(R.id.special_cover);
        titleView = (TextView) findViewById(R.id.special_cell_title);
        descView = (TextView) findViewById(R.id.special_cell_desc);
        dividerLine = findViewById(R.id.divider_line);
    }

    public void setData(SubCenterCategory category, boolean scienceSpecial) {
        titleView.setText(category.getDisplayTitle());
        String desc = category.getDesc();
        descView.setVisibility(scienceSpecial && !TextUtils.isEmpty(desc) ? View.VISIBLE : View.GONE);
        descView.setText(desc);
        ImageLoader.get(getContext()).load(category.getCoverUrl()).target(coverView).request();
    }

    public void setDividerLineVisible(int visibility) {
        dividerLine.setVisibility(visibility);
    }
}
