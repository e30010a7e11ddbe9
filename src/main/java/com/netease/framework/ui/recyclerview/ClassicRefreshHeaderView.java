/*
 * A pull-to-refresh header that inflates its layout and, through the RefreshTrigger callbacks,
 * loads the header_loading GIF into its image view on move, on refreshing and on reset. Release,
 * complete and prepare do nothing. Each load first maps the drawable id through SkinManager and is
 * skipped when the context is a finishing Activity.
 */
package com.netease.framework.ui.recyclerview;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.netease.framework.SkinManager;
import com.netease.pris.base.R;
import com.netease.util.ImageUtilNew;

/**
 * Classic refresh header.
 */
public class ClassicRefreshHeaderView extends RelativeLayout implements RefreshTrigger {

    private ImageView gifView;

    public ClassicRefreshHeaderView(Context context) {
        this(context, null);
    }

    public ClassicRefreshHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClassicRefreshHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflate(context, R.layout.layout_irecyclerview_classic_refresh_header_view, this);
        // The lookup happens after inflation, so the inflated layout must contain
        // pull_to_refresh_gif for gifView to be set.
        gifView = findViewById(R.id.pull_to_refresh_gif);
    }

    @Override
    public void onMove(boolean isComplete, int scrolled, int totalMove) {
        try {
            // Runs on every onMove call, so the GIF is loaded again each time; any exception is
            // printed and swallowed.
            showLoadingGif(gifView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRelease(boolean isComplete, boolean ableToRefresh, int totalMove) {
    }

    @Override
    public void onReset() {
        try {
            restartLoadingGif(gifView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onComplete() {
    }

    @Override
    public void onRefreshing() {
        try {
            showLoadingGif(gifView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPrepare() {
    }

    private void showLoadingGif(ImageView gifView) {
        if (getContext() != null) {
            // Stops before loading into a view whose Activity is finishing.
            if (getContext() instanceof Activity && ((Activity) getContext()).isFinishing())
                return;
            // The id passed on is whatever SkinManager maps header_loading to, which need not be
            // the raw resource id.
            int id = SkinManager.getInstance(getContext()).mapResourceId(R.drawable.header_loading);
            ImageUtilNew.loadGifResource(getContext(), gifView, id);
        }
    }

    private void restartLoadingGif(ImageView gifView) {
        if (getContext() != null) {
            if (getContext() instanceof Activity && ((Activity) getContext()).isFinishing())
                return;
            int id = SkinManager.getInstance(getContext()).mapResourceId(R.drawable.header_loading);
            ImageUtilNew.loadGifResource(getContext(), gifView, id);
        }
    }
}
