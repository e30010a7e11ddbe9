/*
 * Draws a horizontal divider drawable below the items of a vertical list in a RecyclerView, inset
 * from both sides, and reserves room for it by extending each qualifying item's bottom offset.
 * getItemOffsets runs during layout and stores the layout manager's orientation in a field that
 * onDraw then reads, so nothing is drawn until at least one qualifying item has gone through
 * getItemOffsets. Items at adapter position 0 and the banner, header, footer and book-cell view
 * types are skipped in both methods, so reserved space and drawing follow the same rules.
 */
package com.netease.pris.mall.fragment.view;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.framework.ui.recyclerview.FooterViewLayout;
import com.netease.framework.ui.recyclerview.HeaderViewLayout;
import com.netease.framework.ui.recyclerview.LoadMoreFooterLayout;
import com.netease.framework.ui.recyclerview.RefreshHeaderLayout;
import com.netease.pris.fragments.widgets.DiscoverAdvertiseHeadView;
import com.netease.pris.fragments.widgets.DiscoverBannerView;
import com.netease.pris.mall.view.BookItemCell;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private Drawable divider;
    /**
     * Pixels trimmed from both the left and right ends of each divider, on top of the parent's
     * padding.
     */
    private int inset;
    /**
     * Starts at 0, which is LinearLayoutManager.HORIZONTAL, and is only updated in getItemOffsets.
     */
    private int orientation;

    public DividerItemDecoration(Drawable divider, int inset) {
        this.divider = divider;
        this.inset =  inset;
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        if (orientation == LinearLayoutManager.VERTICAL) {
            drawVertical(canvas, parent);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view,
            RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // A view for which getChildAdapterPosition returns 0 gets no bottom offset.
        int pos = parent.getChildAdapterPosition(view);
        if (pos != 0) {
            if (!isSpecialView(view)) {
                // Requires a LinearLayoutManager; any other layout manager makes this cast throw
                // ClassCastException.
                orientation =
                        ((LinearLayoutManager) parent.getLayoutManager()).getOrientation();
                if (orientation == LinearLayoutManager.VERTICAL) {
                    outRect.bottom = divider.getIntrinsicHeight();
                }
            }
        }
    }

    private void drawVertical(Canvas c, RecyclerView parent) {
        final int left = parent.getPaddingLeft() + inset;
        final int right = parent.getWidth() - parent.getPaddingRight() - inset;
        final int childCount = parent.getChildCount();
        // Stops one short of the child count, so the last attached child never gets a divider
        // drawn, even when getItemOffsets reserved space below it.
        for (int i = 0; i < childCount-1; i++) {
            final View child = parent.getChildAt(i);
            if (!isSpecialView(child) && parent.getChildAdapterPosition(child) != 0) {
                final RecyclerView.LayoutParams params =
                        (RecyclerView.LayoutParams) child.getLayoutParams();
                // For example, a child whose bottom is at 200 px, with a 10 px bottom margin and a
                // 2 px divider, gets divider bounds from 210 to 212.
                final int top = child.getBottom() + params.bottomMargin;
                final int bottom = top + divider.getIntrinsicHeight();
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
        }
    }

    // Views that get no divider below them
    private boolean isSpecialView(View view) {
        return (view instanceof DiscoverBannerView)
                || (view instanceof DiscoverAdvertiseHeadView)
                || (view instanceof BookItemCell)
                || (view instanceof RefreshHeaderLayout)
                || (view instanceof LoadMoreFooterLayout)
                || (view instanceof HeaderViewLayout)
                || (view instanceof FooterViewLayout);
    }

}
