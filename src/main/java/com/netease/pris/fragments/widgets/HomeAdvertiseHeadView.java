/*
 * Header for an ad entry: it shows the AdItem's main title with a skinned icon on its left, and
 * lets callers show or hide the icon area together with its bottom line. Views are looked up in
 * onFinishInflate, so the setters must be called after inflation.
 */
package com.netease.pris.fragments.widgets;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.ad.document.AdItem;
import com.netease.framework.SkinManager;
import com.netease.pris.R;

public class HomeAdvertiseHeadView extends LinearLayout {
    /**
     * A Handler created without arguments binds to the Looper of the thread that constructs the
     * view.
     */
    private Handler handler = new Handler();
    private TextView titleText;
    private ImageView iconView;
    private View headerView;
    private View contentView;
    private View footerView;
    private AdItem adData;

    public HomeAdvertiseHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HomeAdvertiseHeadView(Context context) {
        this(context, null);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        headerView = findViewById(R.id.discover_title_group);
        titleText = (TextView) findViewById(R.id.discover_title);
        // The SkinManager drawable is placed left of the title at its intrinsic size.
        titleText.setCompoundDrawablesWithIntrinsicBounds(SkinManager
                .getInstance(getContext()).getDrawable(R.drawable.home_bang24_icon_new), null,
                null, null);
        contentView = findViewById(R.id.home_ad_icon_group_layout);
        iconView = (ImageView) findViewById(R.id.home_ad_icon);
        footerView = findViewById(R.id.discover_line);
    }

    public void setAdData(AdItem data) {
        adData = data;
        // Passing null clears the stored ad but leaves the previous title text on screen.
        if (adData != null) {
            titleText.setText(adData.getMainTitle());
        }
    }

    public AdItem getAdData() {
        return adData;
    }

    public void setContentViewVisible(int visibility) {
        // The content area and the divider always share one visibility value.
        contentView.setVisibility(visibility);
        footerView.setVisibility(visibility);
        handler.post(new Runnable() {

            @Override
            public void run() {
            }
        });
    }

}
