/*
 * Binds one Subscribe into a topic row: a cover loaded from the derived cover path, a title, a
 * view-count line, a description, an optional "more" button and a top spacer. The views are looked
 * up in onFinishInflate, so bind must come after inflation.
 */
package com.netease.pris.mall.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.pris.R;
import com.netease.pris.activity.view.UrlImageView;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.template.TemplateImage;
import com.netease.util.ImageUtilNew;

public class BookTopicViewItem extends LinearLayout {

    private Subscribe subscribe;
    private UrlImageView coverView;
    private TextView titleView;
    private TextView viewsView;
    private TextView descView;
    private TextView moreButton;
    private View headEmptyLine;
    private Context context;

    public BookTopicViewItem(Context context) {
        super(context);
        this.context = context;
    }

    public BookTopicViewItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @TargetApi(11)
    public BookTopicViewItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        coverView = (UrlImageView) findViewById(R.id.topic_cover);
        titleView = (TextView) findViewById(R.id.topic_title);
        viewsView = (TextView) findViewById(R.id.topic_views);
        descView = (TextView) findViewById(R.id.topic_desp);
        moreButton = (TextView) findViewById(R.id.topic_more_btn);
        headEmptyLine = findViewById(R.id.topic_head_empty_line);
    }

    /**
     * Only edits the existing layout params object and does not call setLayoutParams. The new
     * height applies on a later layout pass.
     */
    public void setCoverHeight(int height) {
        coverView.getLayoutParams().height = height;
    }

    public void bind(Subscribe subscribe, int position, int offset) {
        this.subscribe = subscribe;
        titleView.setText(subscribe.getTitle());
        viewsView.setText(getContext().getString(R.string.info_special_views, subscribe.getCustomization_Id()));
        coverView.setImageNeedBackground(true);
        // Clearing the bitmap first stops a reused row from showing the previous cover while the
        // new one loads.
        coverView.setImageBitmap(null);
        ImageUtilNew.displayImage(context, coverView, TemplateImage.toCoverImagePath(subscribe.getLink_Conver()));
        descView.setText(subscribe.getContent());
        // An empty or null summary hides the button. Otherwise the summary becomes the button
        // text.
        if (TextUtils.isEmpty(subscribe.getSummary())) {
            moreButton.setVisibility(GONE);
        } else {
            moreButton.setVisibility(VISIBLE);
            moreButton.setText(subscribe.getSummary());
        }
        // The spacer shows only for the very first row. Position 0 with offset 0 shows it;
        // position 0 with offset 1, or position 3 with offset 0, hides it.
        if (position == 0 && offset == 0) {
            headEmptyLine.setVisibility(VISIBLE);
        } else {
            headEmptyLine.setVisibility(GONE);
        }
    }

    /**
     * Returns the Subscribe from the last bind, or null if bind has not run yet.
     */
    public Subscribe getSubscribe() {
        return subscribe;
    }
}
