package com.netease.pris.fragments.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.imageloader.ImageLoader;
import com.netease.pris.R;
import com.netease.pris.atom.SubCenterCategory;

/**
 * One entry of DiscoverBarView: the category's icon over its title. The bound category is
 * what a click reports.
 */
public class DiscoverBarItemLayout extends LinearLayout {
    private SubCenterCategory data;

    public DiscoverBarItemLayout(Context context) {
        this(context, null);
    }

    public DiscoverBarItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIconTitle(SubCenterCategory category) {
        data = category;
        ((TextView) findViewById(R.id.bar_item_title)).setText(category.getDisplayTitle());
        ImageLoader.get(getContext()).load(category.getLogo()).target((ImageView) findViewById(R.id.bar_item_icon)).request();
    }

    public SubCenterCategory getData() {
        return data;
    }
}
