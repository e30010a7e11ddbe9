package com.netease.pris.mall.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.imageloader.ImageLoader;
import com.netease.pris.R;
import com.netease.pris.atom.SubCenterCategory;

/**
 * One row of BookStoreRankLayout: the rank's icon, title and sales line, with a divider below.
 */
public class RankItemView extends RelativeLayout {
    private ImageView iconView;
    private TextView titleView;
    private TextView salesView;
    private View dividerLine;

    public RankItemView(Context context) {
        this(context, null);
    }

    public RankItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        iconView = (ImageView) findViewById(R.id.icon);
        titleView = (TextView) findViewById(R.id.title);
        salesView = (TextView) findViewById(R.id.sales_name);
        dividerLine = findViewById(R.id.divider_line);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setSalesName(String salesName) {
        salesView.setText(salesName);
    }

    /** Loads the category's logo into the icon. */
    public void setIconUrl(SubCenterCategory category) {
        ImageLoader.get(getContext()).load(category.getLogo()).target(iconView).request();
    }

    public void setDividerLineVisible(int visibility) {
        dividerLine.setVisibility(visibility);
    }
}
