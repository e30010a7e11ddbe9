/*
 * Holds a CenterModule and reports it to the MallDiscoverListener when the whole view is tapped.
 * The tap handler is installed in onFinishInflate and reads data and the listener only at tap
 * time, so setData and setMallDiscoverItemClickListener may be called in either order.
 */
package com.netease.pris.fragments.widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.pris.R;
import com.netease.pris.atom.data.CenterModule;

public class DiscoverBookMonthlyItem extends LinearLayout {
    private TextView titleText;
    private TextView countText;
    CenterModule data;
    MallDiscoverListener clickListener;

    /**
     * The three-argument LinearLayout constructor needs API level 11, which the annotation marks.
     */
    @TargetApi(11)
    public DiscoverBookMonthlyItem(Context context, AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public DiscoverBookMonthlyItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DiscoverBookMonthlyItem(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleText = (TextView) findViewById(R.id.title);
        countText = (TextView) findViewById(R.id.pris_book_count);

        setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // With no listener set, taps do nothing. A tap before setData reports null.
                if (clickListener != null) {
                    clickListener.onItemClick(data);
                }
            }
        });
    }

    public void setData(CenterModule data) {
        this.data = data;
    }
    
    public void setMallDiscoverItemClickListener (MallDiscoverListener listener) {
        clickListener = listener;
    }
}
