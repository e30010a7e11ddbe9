package com.netease.view.banner;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Banner pager: the adapter's items side by side, one a page, turned every autoPlayDuration
 * milliseconds while the view is attached and not dragged, with a row of dots for the page shown.
 * The listener hears each page that comes to rest.
 */
public class BannerLayout extends FrameLayout {
    private final RecyclerView recyclerView;
    private final LinearLayoutManager layoutManager;
    private final LinearLayout indicator;
    private OnBannerItemShowListener onBannerItemShowListener;
    private int autoPlayDuration = 4000;
    private int current = -1;

    private final Runnable autoPlay = new Runnable() {
        @Override
        public void run() {
            int count = getItemCount();
            if (count > 1) {
                int next = (current + 1) % count;
                if (next == 0) {
                    recyclerView.scrollToPosition(0);
                } else {
                    recyclerView.smoothScrollToPosition(next);
                }
            }
            schedule();
        }
    };

    public BannerLayout(Context context) {
        this(context, null);
    }

    public BannerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        recyclerView = new RecyclerView(context);
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        new PagerSnapHelper().attachToRecyclerView(recyclerView);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView rv, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    removeCallbacks(autoPlay);
                } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    select(layoutManager.findFirstCompletelyVisibleItemPosition());
                    schedule();
                }
            }

            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                if (rv.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                    select(layoutManager.findFirstCompletelyVisibleItemPosition());
                }
            }
        });
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicator = new LinearLayout(context);
        int margin = dp(8);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        lp.bottomMargin = margin;
        addView(indicator, lp);
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        recyclerView.setAdapter(adapter);
        current = -1;
        indicator.removeAllViews();
        for (int i = 0; i < getItemCount(); i++) {
            View dot = new View(getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(6), dp(6));
            lp.leftMargin = lp.rightMargin = dp(3);
            indicator.addView(dot, lp);
        }
        select(0);
        schedule();
    }

    public void setShowIndicator(boolean showIndicator) {
        indicator.setVisibility(showIndicator ? VISIBLE : GONE);
    }

    public void setAutoPlayDuration(int autoPlayDuration) {
        this.autoPlayDuration = autoPlayDuration;
        schedule();
    }

    public void setOnBannerItemShowListener(OnBannerItemShowListener listener) {
        this.onBannerItemShowListener = listener;
    }

    private int getItemCount() {
        return recyclerView.getAdapter() != null ? recyclerView.getAdapter().getItemCount() : 0;
    }

    private void select(int position) {
        if (position < 0 || position >= getItemCount() || position == current) {
            return;
        }
        current = position;
        for (int i = 0; i < indicator.getChildCount(); i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(i == position ? 0xffffffff : 0x80ffffff);
            indicator.getChildAt(i).setBackground(dot);
        }
        if (onBannerItemShowListener != null) {
            onBannerItemShowListener.onBannerItemShow(position);
        }
    }

    private void schedule() {
        removeCallbacks(autoPlay);
        if (isAttachedToWindow() && getItemCount() > 1) {
            postDelayed(autoPlay, autoPlayDuration);
        }
    }

    private int dp(int dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        schedule();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(autoPlay);
        super.onDetachedFromWindow();
    }

    public interface OnBannerItemShowListener {
        void onBannerItemShow(int position);
    }
}
