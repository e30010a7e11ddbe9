/*
 * A page indicator that shows one group of page slots, with the current page highlighted and
 * numbered. setPosition rebuilds the row only when the new position lies outside the current group
 * [startIndex, endIndex]; otherwise it moves the highlight within the existing children. A rebuild
 * lays out children as an optional leading ellipsis, one slot per page of the group, then a
 * trailing ellipsis and the total-count label when later pages exist. Page slots are tagged and
 * pooled for reuse across rebuilds. The highlight enlarges the current slot, gives it the selected
 * background and plays a zoom animation; clearing the highlight restores the normal look.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.framework.SkinManager;
import com.netease.pris.R;

import java.util.LinkedList;

/**
 * 翻页指示器.
 */
public class PageIndicator extends LinearLayout {

    private int startIndex;
    /**
     * The group and the page start empty, so the first setPosition, page one included, builds the
     * group.
     */
    private int endIndex = -1;
    private int position = -1;
    private int totalCount;
    private int groupSize;
    /**
     * The tag marks page slots, which sets them apart from the ellipsis and total-count views so
     * that only slots go back into the pool.
     */
    private static final Object tagMarker = new Object();
    /**
     * Pool of page slots removed in earlier rebuilds; getRecycledChild takes from its head before
     * any new slot is inflated.
     */
    private LinkedList<TextView> recycledViews = new LinkedList<TextView>();
    private boolean hasPrevious;
    private boolean hasNext;
    private TextView leadingEllipsis;
    private TextView trailingEllipsis;
    private TextView lastIndicator;
    private TextView curIndicator;
    private int normalBackgroundRes = R.drawable.readpage_list_page_normal;
    private int selectedBackgroundRes = R.drawable.readpage_list_page_selected;

    private boolean showIndicatorNum = true;
    private int indicatorMargin = 0;
    private int itemMargin = 5;
    private float displayTextSize = 12;

    public PageIndicator(Context context) {
        this(context, null);
    }

    public PageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        leadingEllipsis = new TextView(getContext());
        leadingEllipsis.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        leadingEllipsis.setTextSize(displayTextSize);
        leadingEllipsis.setTextColor(Color.argb(255, 153, 153, 153));
        leadingEllipsis.setText("...");

        trailingEllipsis = new TextView(getContext());
        trailingEllipsis.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        trailingEllipsis.setTextSize(displayTextSize);
        trailingEllipsis.setTextColor(Color.argb(255, 153, 153, 153));
        trailingEllipsis.setText("...");

        // Created once and reused; it is added only when the group does not reach the last page.
        lastIndicator = new TextView(getContext());
        lastIndicator.setTextSize(displayTextSize);
        lastIndicator.setGravity(Gravity.CENTER_VERTICAL);
        lastIndicator.setPadding(0, 0, 0, com.netease.pris.util.Util.dpToPx(getContext(), 2.f));
        lastIndicator.setTextColor(Color.argb(255, 153, 153, 153));
    }

    public void setGroupSize(int groupSize) {
        this.groupSize = groupSize;
    }

    /**
     * The number of pages; lastIndicator shows it. Only read during the next update.
     */
    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
        lastIndicator.setText(String.valueOf(totalCount));
    }

    public void setPosition(int position) {
        if (position != this.position) {
            this.position = position;
            updateIndicator();
        }
    }

    public int getPosition() {
        return this.position;
    }

    public void setShowIndicatorNum(boolean showIndicatorNum) {
        if (this.showIndicatorNum != showIndicatorNum) {
            this.showIndicatorNum = showIndicatorNum;
        }
    }

    public void setDisplayTextSize(float displayTextSize) {
        if (this.displayTextSize != displayTextSize) {
            this.displayTextSize = displayTextSize;
            leadingEllipsis.setTextSize(this.displayTextSize);
            trailingEllipsis.setTextSize(this.displayTextSize);
            lastIndicator.setTextSize(this.displayTextSize);
        }
    }

    private void updateIndicator() {
        if (isOutOfRange()) {
            rebuildIndicators();
        } else {
            // The child index is the offset inside the group, shifted by one when the leading
            // ellipsis occupies child 0.
            int index = position - startIndex;
            if (hasPrevious) {
                index += 1;
            }
            TextView itemV = (TextView)getChildAt(index);
            if (showIndicatorNum) {
                itemV.setText(String.valueOf(position + 1));
            } else {
                itemV.setText(null);
            }
            setCurIndicator(itemV);
        }
    }

    private void rebuildIndicators() {
        // destroy previous indicator
        clearCurIndicator();
        curIndicator = null;
        recycleChildren();

        // now rebuild
        startIndex = positionToStartIndex(position);
        // The group is cut short at the last page; with totalCount 12 and groupSize 5, position 12
        // yields start 10 and end 11.
        endIndex = Math.min(startIndex + groupSize - 1, totalCount - 1);
        if (startIndex > endIndex) {
            throw new RuntimeException("start-pos > end-pos, start-pos: "
                    + startIndex + ", end-pos: " + endIndex + ", mGroupSize: "
                    + groupSize + ", mSize: " + totalCount);
        }
        // The ellipses appear only when pages exist before or after the group.
        hasPrevious = startIndex > 0;
        hasNext = endIndex < totalCount - 1;
        if (hasPrevious) {
            LayoutParams leadingParams = new LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            leadingParams.leftMargin = 0;
            leadingParams.rightMargin = itemMargin;
            addView(leadingEllipsis, leadingParams);
        }
        Drawable drawable = SkinManager.getInstance(getContext()).getDrawable(normalBackgroundRes);
        int indicatorWidth = drawable.getIntrinsicWidth();
        int indicatorHeight = drawable.getIntrinsicHeight();
        // Every slot is reset to the normal background and to empty text because a pooled view may
        // still carry state from its last use.
        for (int i = startIndex; i <= endIndex; i++) {
            TextView itemV = getRecycledChild();
            if (itemV == null) {
                itemV = (TextView)LayoutInflater.from(getContext()).inflate(
                        R.layout.page_indicator_layout, null);
            }
            itemV.setBackgroundDrawable(drawable);
            itemV.setText(null);
            LayoutParams itemParams = new LayoutParams(indicatorWidth,
                    indicatorHeight);
            itemParams.leftMargin = itemMargin;
            itemParams.rightMargin = itemMargin;
            addView(itemV, itemParams);
            // The tag is set on every slot so that recycleChildren pools it at the next rebuild.
            itemV.setTag(tagMarker);
        }

        if (hasNext) {
            LayoutParams trailingParams = new LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            trailingParams.leftMargin = itemMargin;
            trailingParams.rightMargin = 0;
            addView(trailingEllipsis, trailingParams);

            LayoutParams lastItemParams = new LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lastItemParams.leftMargin = itemMargin;
            lastItemParams.rightMargin = 0;
            addView(lastIndicator, lastItemParams);
        }

        // 高亮当前indicator
        int index = position - startIndex;
        if (hasPrevious) {
            index += 1;
        }
        TextView itemV = (TextView)getChildAt(index);
        // If no child exists at the computed index, position is reset to 0 and the first child is
        // highlighted instead.
        if (itemV == null) {
            position = 0;
            itemV = (TextView)getChildAt(position);
        }

        if (showIndicatorNum) {
            itemV.setText(String.valueOf(position + 1));
        } else {
            itemV.setText(null);
        }
        setCurIndicator(itemV);
    }

    private TextView getRecycledChild() {
        // poll on an empty LinkedList returns null as well; the size check makes the empty case
        // explicit.
        return recycledViews.size() > 0 ? recycledViews.poll() : null;
    }

    private void recycleChildren() {
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View v = getChildAt(i);
            // Untagged children, the ellipses and the total-count label, are dropped from the view
            // tree but not pooled, since fields keep them.
            if (v != null && v.getTag() != null) {
                recycledViews.add((TextView)v);
            }
        }
        removeAllViews();
        invalidate();
    }

    private boolean isOutOfRange() {
        // Before the first rebuild endIndex is -1, so any position of zero or more counts as out
        // of range.
        return position < startIndex || position > endIndex;
    }

    private void setCurIndicator(TextView indicator) {
        // A null here means the mapping from position to child found no view.
        if (indicator == null) {
            throw new RuntimeException("input is null");
        }
        if (indicator != curIndicator) {
            // restore previous state
            if (curIndicator != null) {
                clearCurIndicator();
            }
            // set new indicator state
            curIndicator = indicator;
            // fillAfter keeps the zoomed scale after the animation ends, until clearCurIndicator
            // clears it.
            Animation scaleAni = AnimationUtils.loadAnimation(getContext(),
                    R.anim.zoomin_small);
            scaleAni.setFillAfter(true);
            Drawable drawable = SkinManager.getInstance(getContext()).getDrawable(
                    selectedBackgroundRes);
            int indicatorWidth = drawable.getIntrinsicWidth();
            int indicatorHeight = drawable.getIntrinsicHeight();
            // apply the selected size and margins
            LayoutParams param = (LayoutParams)indicator.getLayoutParams();
            param.width = indicatorWidth;
            param.height = indicatorHeight;
            param.leftMargin = indicatorMargin;
            param.rightMargin = indicatorMargin;
            indicator.setLayoutParams(param);

            indicator.setBackgroundDrawable(drawable);
            indicator.setPadding(0, 0, 0, com.netease.pris.util.Util.dpToPx(getContext(), 2.f));
            indicator.startAnimation(scaleAni);
        }
    }

    private void clearCurIndicator() {
        if (curIndicator != null) {
            Drawable drawable = SkinManager.getInstance(getContext()).getDrawable(
                    normalBackgroundRes);
            int indicatorWidth = drawable.getIntrinsicWidth();
            int indicatorHeight = drawable.getIntrinsicHeight();
            // The animation is cleared first so the scale left by fillAfter does not persist on
            // the restored slot.
            curIndicator.clearAnimation();
            curIndicator.setBackgroundDrawable(drawable);
            curIndicator.setText(null);
            // restore the normal size and margins
            LayoutParams param = (LayoutParams)curIndicator.getLayoutParams();
            param.width = indicatorWidth;
            param.height = indicatorHeight;
            param.leftMargin = itemMargin;
            param.rightMargin = itemMargin;
            curIndicator.setLayoutParams(param);
            curIndicator.setPadding(0, 0, 0, 0);
            invalidate();
        }
    }

    /**
     * Computes floor(pos / groupSize) * groupSize by repeated subtraction, and returns 0 for a
     * negative position; groupSize must be positive before the first setPosition, because the loop
     * ends only once pos turns negative.
     */
    private int positionToStartIndex(int pos) {
        int startIndex = 0;
        if (pos >= 0) {
            while (true) {
                pos -= groupSize;
                if (pos < 0) {
                    break;
                }
                startIndex++;
            }
            return startIndex * groupSize;
        }
        return startIndex;
    }
}
