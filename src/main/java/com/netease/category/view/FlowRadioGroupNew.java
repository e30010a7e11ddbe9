/*
 * Lays out its radio buttons left to right in wrapping rows, draws a separator mark before buttons
 * that sit away from the left edge, and builds the buttons from a CategoryFilter list. onMeasure
 * and onLayout apply the same row-break rule, so the measured height matches the rows that get
 * placed. tabMode picks both the button layout inflated by setFilters and the separator shape, so
 * setTab must be called before setFilters to affect the buttons. Children are cast to
 * LinearLayout.LayoutParams, which RadioGroup's own layout params extend.
 */
package com.netease.category.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.netease.framework.SkinManager;
import com.netease.pris.atom.data.CategoryFilter;
import com.netease.pris.base.R;
import com.netease.pris.util.Util;

import java.security.SecureRandom;
import java.util.ArrayList;

public class FlowRadioGroupNew extends RadioGroup {

    private SecureRandom idRandom;
    private Context context;
    /**
     * Id of the first button created by setFilters; it stays 0 until a non-empty list is set.
     */
    private int defaultId;
    private boolean tabMode = true;

    public FlowRadioGroupNew(Context context) {
        this(context, null);

    }

    public FlowRadioGroupNew(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * 测量每个View的宽度和高度
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int childCount = this.getChildCount();
        // 父容器的总的横向的宽
        int widthLayout = MeasureSpec.getSize(widthMeasureSpec);
        int childLeft = this.getPaddingLeft();
        int childTop = this.getPaddingTop();
        for (int i = 0; i < childCount; i++) {
            View childView = this.getChildAt(i);
            if (childView.getVisibility() != View.GONE) {
                // 获取childView的宽和高
                measureChildWithMargins(childView, widthMeasureSpec, this.getPaddingLeft() + this.getPaddingRight(), heightMeasureSpec, this.getPaddingTop() + this.getPaddingBottom());
            }
        }
        for (int i = 0; i < childCount; i++) {
            View childView = this.getChildAt(i);
            if (childView.getVisibility() == View.GONE) {
                continue;
            }
            // A row ends after a child when the running left edge plus its margins plus its own
            // and the next child's widths exceeds the width; the last child is compared against
            // the full width instead. With width 300, no padding or margins, and three children
            // 100 wide and 40 tall, the sums are 200 and 300, which both fit, and then the last
            // child breaks, so the height is 40 and all three share one row.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) childView.getLayoutParams();

            // 当前的行的已有的宽加上childView的宽超过了总计的父容器的宽,另起一行(LTR的方式)
            if ((childLeft + params.leftMargin + params.rightMargin + ((i + 1 < childCount ? childView.getMeasuredWidth() + this.getChildAt(i + 1).getMeasuredWidth() : widthLayout))) > widthLayout) {// 超出本行
                // 得到一个新的childView的出现时候的childLeft
                childLeft = this.getPaddingLeft();
                childTop = (i + 1 != childCount ? childTop + (childView.getMeasuredHeight() + params.topMargin + params.bottomMargin) : childTop + (childView.getMeasuredHeight() + params.topMargin + params.bottomMargin));
            } else {
                childLeft += (childView.getMeasuredWidth() + params.leftMargin + params.rightMargin);

                // When the last child still fits in its row, that row's height is added here,
                // since no break has added it.
                if ((i == childCount - 1)) {
                    //如果i在最后一个元素 则加此行高度，其余操作不做
                    childTop = childTop + (childView.getMeasuredHeight() + params.topMargin + params.bottomMargin);
                }
            }

        }
        // The height is the top padding plus the row heights plus the bottom padding; resolveSize
        // honours an exact or at-most spec.
        int height = this.getPaddingBottom() + childTop;
        // 首先，如果父容器的大小为Wrap_Content的时候，那么在resolveSize()方法中以期望的宽和高为最终的大小，否则父容器自己的测量的大小为普准；
        this.setMeasuredDimension(resolveSize(widthLayout, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childCount = this.getChildCount();
        int childLeft = this.getPaddingLeft();
        int childTop = this.getPaddingTop();
        // 当前容器的已经布局的宽度
        int widthLayout = this.getMeasuredWidth();
        for (int i = 0; i < childCount; i++) {
            View childView = this.getChildAt(i);
            if (childView.getVisibility() == View.GONE) {
                continue;
            }
            int width = childView.getMeasuredWidth();
            int height = childView.getMeasuredHeight();

            // Both horizontal margins are added before the child, and the child is shifted down by
            // its top margin; after a row break the next child starts at the left padding, one row
            // lower.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) childView.getLayoutParams();
            // 当前childView的左右上下四个坐标的节点；

            int childL = childLeft + params.leftMargin + params.rightMargin;
            // the row ends after this child when it and the next one don't fit together
            int lineEnd = childL + (i + 1 < childCount ? (childView.getMeasuredWidth() + this.getChildAt(i + 1).getMeasuredWidth()) : widthLayout);
            int childR = childL + width;
            int childB = childTop + height;
            // 叠加上一个childView的宽度，使得childView在childViewGroup布局的横向上不重叠；
            childLeft = childR;
            childView.layout(childL, childTop + params.topMargin, childR, childB + params.topMargin);
            // This break test mirrors the one in onMeasure, so children land in the rows that were
            // measured.
            if (lineEnd > widthLayout) {
                childLeft = this.getPaddingLeft();
            }
            int ex = 0;
            if (lineEnd > widthLayout) {
                ex = childView.getMeasuredHeight() + params.topMargin + params.bottomMargin;
            }
            childTop += ex;
        }

    }

    /**
     * Draws a separator before every child that does not start a row.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childView = this.getChildAt(i);
            if (childView.getVisibility() == View.GONE) {
                continue;
            }
            int childL = childView.getLeft();
            // A left edge more than 20dp in counts as not starting a row. The mark is drawn at
            // that edge, centred vertically on the child: a circle of radius 3 px in tab mode,
            // otherwise a bar 1dp wide and 12dp tall.
            if (childL > Util.dpToPx(context, 20)) {
                int childB = childView.getBottom() - childView.getHeight() / 2;
                Paint paint = new Paint();
                paint.setColor(SkinManager.getInstance(context).getColor(R.color.color_999999));
                if (tabMode) {
                    canvas.drawCircle(childL, childB, 3, paint);

                } else {
                    canvas.drawRect(childL, childB - Util.dpToPx(context, 6), childL + Util.dpToPx(context, 1), childB + Util.dpToPx(context, 6), paint);
                }
            }
        }
    }

    /**
     * An empty or null list leaves the group unchanged. Each filter gets its index as its position
     * and becomes the tag and text of a new button, appended after any existing children; the
     * child at index 0 is then checked.
     */
    public void setFilters(ArrayList<CategoryFilter> childNodeList) {
        if (childNodeList == null || childNodeList.size() == 0) {
            return;
        }
        if (idRandom == null) {
            idRandom = new SecureRandom();
        }
        int index = 0;
        for (CategoryFilter filter : childNodeList) {
            filter.setPosition(index);
            RadioButton itemView;
            if (tabMode) {
                itemView = (RadioButton) View.inflate(context, R.layout.bookstore_category_fiter_view_layout, null);
            } else {
                itemView = (RadioButton) View.inflate(context, R.layout.bookstore_category_tab_view_layout, null);
            }

            // nextDouble lies in [0, 1), so ids fall in [100000, 1000000); for example, 0.5 gives
            // 100000 * 5.5 = 550000.
            itemView.setId((int) (100000 * (idRandom.nextDouble() * 9.0 + 1.0)));
            itemView.setTag(filter);
            itemView.setText(filter.getName());
            if (index == 0) {
                defaultId = itemView.getId();
            }
            index++;
            addView(itemView);
        }
        check(getChildAt(0).getId());
    }

    /**
     * Returns null when nothing is checked or when the checked id no longer resolves to a button
     * in this group.
     */
    public String getCheckedName() {
        String ret = null;
        int id = getCheckedRadioButtonId();
        if ((id != View.NO_ID) && (id != -1)) {
            RadioButton itemView = (RadioButton) findViewById(id);
            if (itemView != null && itemView.getText() != null) {
                ret = itemView.getText().toString();
            }
        }
        return ret;
    }

    /**
     * Affects buttons built by later setFilters calls and the separators drawn at the next draw.
     */
    public void setTab(boolean n) {
        tabMode = n;
    }

    public int getDefaultRadioButtonId() {
        return defaultId;
    }
}
