/*
 * Lays its children out as one row of equal cells. The cell width is the available width, minus
 * the spacing between columns and the side padding, divided by columns, and the cell height is
 * that width times heightRatio. addItem makes this group the click listener of each child. onClick
 * reads the child's data position through DataPosProvider, using 0 when the child does not provide
 * one, and passes it to ItemClickListener2. setColumns precomputes the cell size from the screen
 * width for callers, while onMeasure recomputes it from the width the parent actually gives.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.netease.pris.R;
import com.netease.pris.util.AndroidUtil;

public class GridViewItemLinearlayout extends ViewGroup implements View.OnClickListener {

    private int columns = 2;

    private int horizontalSpacing = 10;

    private int verticalSpacing = 10;

    private int childWidth;

    private int childHeight;

    private float heightRatio = 1.0f;

    private ItemClickListener2 itemClickListener;

    private Context context;

    public GridViewItemLinearlayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // With no attributes the defaults stay: spacing 10 px and ratio 1.0.
        if (attrs == null) {
            return;
        }
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.GridItemLinearlayout,
                0, 0);

        // Styleable indices: 0 is horizontal spacing, 1 is vertical spacing, 2 is the height
        // ratio.
        heightRatio = array.getFloat(2, 1.0f);

        horizontalSpacing = array.getDimensionPixelSize(0,
                horizontalSpacing);
        verticalSpacing = array.getDimensionPixelSize(1,
                verticalSpacing);

        array.recycle();
    }

    public GridViewItemLinearlayout(Context context) {
        this(context, null);
    }

    public void setColumns(int columns) {
        this.columns = columns;
        // Example: screen 720, 2 columns, spacing 10, no padding gives (720 - 10) / 2 = 355 wide,
        // and 355 tall at ratio 1.0.
        childWidth = (AndroidUtil.getScreenWidth(this.context) - horizontalSpacing * (columns-1) - getPaddingLeft() - getPaddingRight()) / this.columns;
        childHeight = (int) (childWidth * heightRatio);
    }

    public void setItemClickListener(ItemClickListener2 l) {
        this.itemClickListener = l;
    }

    public int getChildWidth() {
        return this.childWidth;
    }

    public int getChildHeight() {
        return this.childHeight;
    }

    public void collapseBottomPadding() {
        // Bottom padding becomes half the vertical spacing, for example 10 becomes 5;
        // resetBottomPadding sets it back to 0.
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), verticalSpacing / 2);
    }

    public void resetBottomPadding() {
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        MeasureSpec.getSize(heightMeasureSpec);
        int childWidth = (width - horizontalSpacing * (columns-1) - getPaddingLeft() - getPaddingRight()) / this.columns;
        int childHeight = (int) (childWidth * heightRatio);

        int count = this.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = this.getChildAt(i);
            child.measure(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY));
        }

        // The height holds one row plus the vertical spacing above it plus the bottom padding; the
        // top padding is not counted.
        this.setMeasuredDimension(width, childHeight + verticalSpacing + getPaddingBottom());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = this.getChildCount();
        if (count == 0) {
            return;
        }

        // With no children there is nothing to place. All children take the first child's measured size.
        int w = this.getChildAt(0).getMeasuredWidth();
        int h = this.getChildAt(0).getMeasuredHeight();

        for (int i = 0; i < count; i++) {
            // Example: with a cell width of 355, spacing 10 and left padding 0, child 1 starts at
            // 365.
            int left = (w + horizontalSpacing) * i + getPaddingLeft();
            // Every child sits one vertical spacing below the top; the top padding is not used.
            int top = verticalSpacing;
            this.getChildAt(i).layout(left, top, left + w, top + h);
        }
    }

    public View getItemView(int pos) {
        int count = this.getChildCount();
        // Returns null for any index outside the current children.
        if (pos < 0 || pos >= count) {
            return null;
        }
        return this.getChildAt(pos);
    }

    public void addItem(int pos, View v) {
        this.addView(v, pos);
        v.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (this.itemClickListener != null) {
            int dataPos = 0;
            if (v instanceof DataPosProvider) {
                dataPos = ((DataPosProvider) v).getDataPos();
            }
            this.itemClickListener.onItemClick(dataPos, v);
        }
    }

    public interface DataPosProvider {
        public int getDataPos();
    }
}
