/*
 * Renders a text-only book row with no cover. setData copies the title, an "author/category" line
 * built with String.format, and the content from a Subscribe into views found in onFinishInflate,
 * so setData must run after inflation.
 */
package com.netease.pris.mall.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.pris.R;
import com.netease.pris.atom.data.Subscribe;

public class BooksLinearSimpleItem extends RelativeLayout {
    private TextView titleView;
    private TextView authorView;
    private TextView contentView;

    public BooksLinearSimpleItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleView = (TextView) findViewById(R.id.book_title);
        authorView = (TextView) findViewById(R.id.book_author);
        contentView = (TextView) findViewById(R.id.book_content);
    }

    public void setData(Subscribe subscribe) {
        titleView.setText(subscribe.getTitle());
        // No spaces around the slash, for example "Author/Category". String.format prints "null"
        // for a null author or category.
        authorView.setText(String.format("%s/%s", subscribe.getBookAuthor(),
                subscribe.getBookCategory()));
        contentView.setText(subscribe.getContent());
    }
}
