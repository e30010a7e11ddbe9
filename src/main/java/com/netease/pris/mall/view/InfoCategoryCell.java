/*
 * Fills a grid cell with a subscription category's title, description, optional tip and cover
 * image. setDisplayData updates the text and starts a cover load only when the cover URL changes.
 * While the list is scrolling the cell shows only a placeholder. When setScrolling(false) arrives
 * and the cover has not loaded yet, the load is retried.
 */
package com.netease.pris.mall.view;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.netease.config.PrefConfig;
import com.netease.framework.ShadowImageView;
import com.netease.framework.SkinManager;
import com.netease.framework.task.TransactionEngine;
import com.netease.framework.ui.adapter.BuckedEntryLayout;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.util.ResourceUtil;
import com.netease.util.ImageUtilNew;

import imageloader.core.loader.LoadCompleteCallback;

public class InfoCategoryCell extends BuckedEntryLayout {
    public ShadowImageView imageView;

    public TextView titleView;
    public TextView tipsView;
    public TextView descView;
    private String coverUrl;
    private static int imageWidth = -1;
    private static int imageHeight = -1;
    private StringBuilder textBuilder = new StringBuilder();
    private int sequence = TransactionEngine.nextId();
    private Context cellContext;
    /**
     * Cleared whenever the cover URL changes and set only when a bitmap is applied, so a failed or
     * skipped load is retried on the next scroll stop.
     */
    private boolean imageLoaded = false;

    public InfoCategoryCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        cellContext = context;
    }

    public InfoCategoryCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        cellContext = context;
    }

    public InfoCategoryCell(Context context) {
        super(context);
        cellContext = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Views are looked up by resource name; any of them may be null if the layout lacks that
        // name, which the setters below check but setDisplayData does not.
        imageView = (ShadowImageView) ResourceUtil.findViewByName(context, "image", this);
        titleView = (TextView) ResourceUtil.findViewByName(context, "title", this);
        tipsView = (TextView) ResourceUtil.findViewByName(context, "tips", this);
        descView = (TextView) ResourceUtil.findViewByName(context, "desc", this);
    }

    public void setImageVisiable(boolean visible) {
        if(imageView != null){
            if (visible) {
                imageView.setVisibility(View.VISIBLE);
            } else {
                imageView.setVisibility(View.GONE);
            }
        }
    }

    public void setTipsVisible(boolean isVisible) {
        if (null == tipsView) {
            return;
        }
        if (isVisible) {
            tipsView.setVisibility(View.VISIBLE);
        } else {
            tipsView.setVisibility(View.GONE);
        }
    }

    public void setTitleMaxLines(int lines) {
        if (titleView != null) {
            titleView.setMaxLines(lines);
        }
    }

    public void setPromptMaxLines(int lines) {
        if (descView != null) {
            descView.setMaxLines(lines);
        }
    }

    public void setDisplayData(Cursor cursor) {
        // Wraps the cursor's current row in a Subscribe, so the caller must position the cursor
        // first.
        setDisplayData(new Subscribe(cursor, 1));
    }

    public void setDisplayData(Subscribe subscribe) {
        // Only subscriptions that report isSubCategory update the cell; any other subscription
        // leaves the views as they were.
        if (subscribe.isSubCategory())/* category layout */{
            titleView.setText(subscribe.getTitle());
            descView.setText(subscribe.getContent());
            // The tip is shown only when PrefConfig.isClickCustomTip() is true and the tip text is
            // non-null and non-empty.
            if (!PrefConfig.isClickCustomTip() || subscribe.getTips() == null || subscribe.getTips().length() <= 0) {
                tipsView.setVisibility(View.GONE);
            } else {
                tipsView.setText(subscribe.getTips());
                tipsView.setVisibility(View.VISIBLE);
            }
            // Rebinding the same cover URL keeps the current image and does not start a new load.
            if (coverUrl == null || !coverUrl.equals(subscribe.getSourceListCoverImage())) {
                coverUrl = subscribe.getSourceListCoverImage();
                imageLoaded = false;
                loadCover();
            }
        }
    }

    private void loadCover() {
        // The placeholder goes in first, so a previous cover never shows while a new one is
        // pending or deferred.
        imageView.setImageDrawable(SkinManager.getInstance(getContext()).getDrawable(
                ResourceUtil.getDrawableId(getContext(), "source_icon_nopic")));
        // While scrolling, no load starts; setScrolling(false) calls back in because imageLoaded
        // is still false.
        if (!scrolling) {
            textBuilder.delete(0, textBuilder.length());
            final String url = coverUrl;
            ImageUtilNew.loadBitmap(cellContext, coverUrl, imageWidth, imageHeight, new LoadCompleteCallback() {
				
				@Override
				public void onLoadComplete(Object data) {
					// A reference comparison, so the bitmap is applied only while coverUrl is
					// still the same String object that was captured when the request started.
					if (url == coverUrl) {
						setBitmap((Bitmap)data);
					}
				}
				
				private void setBitmap(Bitmap bmp){
					imageView.setImageBitmap(bmp);
					imageLoaded = true;
				}

				@Override
				public void onLoadFailed(Exception e) {
					
				}
			});
        }
    }

    @Override
    public void setScrolling(boolean scrolling) {
        super.setScrolling(scrolling);
        // Retries the cover only when scrolling stops and no bitmap has been applied since the URL
        // last changed.
        if (!scrolling && !imageLoaded) {
            loadCover();
        }
    }
}
