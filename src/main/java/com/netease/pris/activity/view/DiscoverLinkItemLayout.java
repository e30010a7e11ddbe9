package com.netease.pris.activity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.pris.atom.data.Subscribe;

/**
 * One row of the store's linked-book list: the book title (tagged with its Subscribe) over the
 * link line (tagged with the link), each reporting taps to the given listener with its tag.
 */
public class DiscoverLinkItemLayout extends LinearLayout {

    private final TextView bookView;
    private final TextView linkView;

    public DiscoverLinkItemLayout(Context context) {
        this(context, null);
    }

    public DiscoverLinkItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                getResources().getDisplayMetrics());
        setPadding(padding, padding, padding, padding);
        bookView = new TextView(context);
        bookView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        linkView = new TextView(context);
        linkView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        addView(bookView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(linkView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setLinkInfo(String text, String link, View.OnClickListener listener) {
        linkView.setText(text);
        linkView.setTag(link);
        linkView.setOnClickListener(listener);
    }

    public void setBookInfo(String title, Subscribe subscribe, View.OnClickListener listener) {
        bookView.setText(title);
        bookView.setTag(subscribe);
        bookView.setOnClickListener(listener);
    }
}
