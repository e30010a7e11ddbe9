/*
 * Comment row layout that looks up its name, index, content and hide-comment text views once
 * inflation finishes, and exposes only the hide-comment view.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.pris.R;

public class CommentItem extends LinearLayout {

    private TextView nameView;
    private TextView indexView;
    private TextView contentView;
    private TextView hideCommentView;

    public CommentItem(Context context, AttributeSet attrs) {
        super(context, attrs);

        // read from xml file
    }

    public CommentItem(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children exist only after inflation completes, so the lookups happen here; before that,
        // getHideTextView returns null.
        bindViews();
    }

    private void bindViews() {
        nameView = (TextView) findViewById(R.id.name);
        indexView = (TextView) findViewById(R.id.index);
        contentView = (TextView) findViewById(R.id.cotent);
        hideCommentView = (TextView) findViewById(R.id.hidecomment);
    }

    public TextView getHideTextView() {
        return hideCommentView;
    }

}
