/*
 * Shows one topic as a cover image with a title. bindTopic stores the cover URL and reloads the
 * image only when the URL changes. loadCover paints a placeholder, then loads the image
 * asynchronously unless the list is scrolling. setScrolling retries after scrolling stops if no
 * image has loaded yet. A bitmap that arrives after the URL has changed is discarded.
 */
package com.netease.pris.mall.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.netease.framework.ShadowImageView;
import com.netease.framework.SkinManager;
import com.netease.framework.task.TransactionEngine;
import com.netease.framework.ui.adapter.BuckedEntryLayout;
import com.netease.pris.util.ResourceUtil;
import com.netease.util.ImageUtilNew;

import imageloader.core.loader.LoadCompleteCallback;

public class SearchBookTopicItem extends BuckedEntryLayout implements
        View.OnClickListener {

    private ShadowImageView imageView;
    private TextView titleView;

    private String coverUrl;

    private StringBuilder sourceBuilder = new StringBuilder();

    private int engineId = TransactionEngine.nextId();

    private boolean imageLoaded = false;


    public SearchBookTopicItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        ownerContext = context;
    }

    public SearchBookTopicItem(Context context) {
        super(context);
        ownerContext = context;
    }

    public SearchBookTopicItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ownerContext = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        imageView = (ShadowImageView) ResourceUtil.findViewByName(getContext(), "image", this);
        titleView = (TextView) ResourceUtil.findViewByName(getContext(), "title", this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    private Context ownerContext;

    public void bindTopic(String coverUrl, String title) {
        // The comparison avoids reloading when a recycled cell is bound to the same URL again. A
        // null stored URL always reloads.
        if (this.coverUrl == null || (!this.coverUrl.equals(coverUrl))) {
            this.coverUrl = coverUrl;
            imageLoaded = false;
            loadCover();
        }

        titleView.setText(title);
    }

    private void loadCover() {
        // 先加载默认图标
        this.imageView
                .setImageDrawable(SkinManager.getInstance(getContext()).getDrawable2(
                        ResourceUtil.getDrawableId(getContext(), "source_icon_nopic")));

        // While scrolling, only the placeholder shows; imageLoaded stays false so
        // setScrolling(false) retries.
        if (scrolling) {
            return;
        }

        this.sourceBuilder.delete(0, sourceBuilder.length());
        final String requestUrl = coverUrl;
        ImageUtilNew.loadImage(ownerContext, coverUrl, -1,
                -1, new LoadCompleteCallback() {

            @Override
            public void onLoadFailed(Exception ex) {
                return;
            }

            @Override
            public void onLoadComplete(Object result) {
                onBitmapLoaded((Bitmap) result);
            }

            public void onBitmapLoaded(Bitmap bitmap) {
                // Compares with null in mind: the bitmap is used only if coverUrl still equals the
                // requested URL, including both being null.
                if (requestUrl == null ? coverUrl != null : !requestUrl.equals(coverUrl)) {
                    return;
                }
                imageView.setImageBitmap(bitmap);
                imageLoaded = true;
            }

        });
    }

    @Override
    public void setScrolling(boolean scrolling) {
        super.setScrolling(scrolling);
        // A failed or skipped load leaves imageLoaded false, so every stop of scrolling retries
        // it.
        if (!scrolling && !imageLoaded) {
            loadCover();
        }
    }

    @Override
    public void onClick(View v) {}
}
