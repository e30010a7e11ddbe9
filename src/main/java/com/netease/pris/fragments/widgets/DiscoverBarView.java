/*
 * A fixed grid ViewGroup: the constructor inflates rows × columns discover_bar_item children up
 * front (4 × 2 = 8 by default), and setCategories binds categories to them in child order.
 * onMeasure derives one shared item width from the spec width, spacing and horizontalPadding,
 * gives each row's last column the leftover width, and uses the first child's natural height for
 * every cell. onLayout then places the children row by row at matching offsets. A tap on a
 * DiscoverBarItemLayout child sends its category to the MallDiscoverListener and to ClickTracker.
 */
package com.netease.pris.fragments.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.netease.pris.HomeStyleables;
import com.netease.pris.R;
import com.netease.pris.atom.SubCenterCategory;
import com.netease.pris.statistics.ClickTracker;

import java.util.ArrayList;
import java.util.List;

public class DiscoverBarView extends ViewGroup implements OnClickListener {
    private static int DEFAULT_SPACING = 0;
    private static int DEFAULT_COLUMNS = 4;
    private static int DEFAULT_ROWS = 2;
    
    
    private int contentLeft;
    private int contentRight;
    private int contentTop;
    private int contentBottom;
    
    private int itemSpacing = DEFAULT_SPACING;
    private int columns = DEFAULT_COLUMNS;
    private int rows = DEFAULT_ROWS;
    private float itemRatio = 0;
    private int rowSpacing = 0;
    
    private int itemWidth;
    private int itemHeight;
    private List<SubCenterCategory> categories;
    private LayoutInflater inflater;
    
    private int itemCount;
    
    /**
     * This is the total horizontal inset. onMeasure splits it into contentLeft and contentRight,
     * which replaces the padding values set in the constructor.
     */
    private int horizontalPadding = 0;
    
    private MallDiscoverListener clickListener;
    
    public DiscoverBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DiscoverBarView(Context context) {
        this(context, null, 0);
    }
    
    public void setItemHeadViewClick(MallDiscoverListener clickLisener) {
        clickListener = clickLisener;
    }
    
    public DiscoverBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        categories = new ArrayList<SubCenterCategory>();
        if (attrs != null) {
            {
                // The numeric indices pick entries of the HomeStyleables.DiscoverHeadview
                // attribute array by position. rowSpacing falls back to 12 px only when attrs are
                // present; without attrs it stays 0.
                TypedArray array = context.obtainStyledAttributes(attrs, HomeStyleables.DiscoverHeadview, 0, 0);
                itemSpacing = array.getDimensionPixelSize(0, DEFAULT_SPACING);
                columns = array.getInt(3, DEFAULT_COLUMNS);
                rows = array.getInt(4, DEFAULT_ROWS);
                itemRatio = array.getFloat(5, 0);
                rowSpacing = array.getDimensionPixelSize(6, 12);
                
                // The TypedArray must be recycled after use, so no attribute reads may come after
                // this line.
                array.recycle();
            }
        }
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The child count is fixed here; setCategories only rebinds these children and never adds
        // or removes views.
        itemCount = rows * columns;
        for (int i=0; i<itemCount; i++) {
            View child = inflater.inflate(R.layout.discover_bar_item, null, false);
            addView(child, i);
            child.setOnClickListener(this);
        }
        
        // contentTop and contentBottom keep these padding values, but onMeasure overwrites
        // contentLeft and contentRight from horizontalPadding.
        contentLeft = getPaddingLeft();
        contentRight = getPaddingRight();
        contentBottom = getPaddingBottom();
        contentTop = getPaddingTop();
    }
    
    public void setCategories(List<SubCenterCategory> categories) {
        if (categories != null) {
            // The categories are copied into the view's own list. Extra categories beyond the
            // child count are dropped, and if fewer categories arrive, the trailing children keep
            // their previous binding.
            this.categories.clear();
            this.categories.addAll(categories);
            final int size = this.categories.size();
            int childCount = getChildCount();
            for (int i=0; i<size && i<childCount; i++) {
                DiscoverBarItemLayout child = (DiscoverBarItemLayout) getChildAt(i);
                child.setIconTitle(this.categories.get(i));
            }
        }
    }
    
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
    
    
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int availableWidth = MeasureSpec.getSize(widthMeasureSpec);
        // Example: width 1080, 4 columns and spacing 10 give (1080 − 30) / 4 = 262 after integer
        // division. The last column then gets 1080 − 3 × 272 = 264, so the row still fills 1080.
        itemWidth = (availableWidth - (columns-1)*itemSpacing - horizontalPadding)/columns;
        
        contentLeft = horizontalPadding/2;
        contentRight = horizontalPadding - contentLeft;
        if (getChildCount() > 0 && getChildAt(0) != null) {
            // Measuring the first child with no constraints gives its natural height, which every
            // cell then uses.
            getChildAt(0).measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            // Math.max keeps the largest height seen across measure passes, so itemHeight can grow
            // but never shrinks.
            itemHeight = Math.max(itemHeight,  getChildAt(0).getMeasuredHeight());
        }
        for (int i=0; i<itemCount; i++) {
            final View child = getChildAt(i);
            if (child != null) {
                int desiredWidth = itemWidth;
                // (i + 1) % columns == 0 is true for the last cell of each row, for example i = 3
                // and i = 7 with 4 columns.
                if ((i + 1)%columns == 0) {
                    // the last column takes the remaining width
                    desiredWidth = availableWidth - (columns -1) * (itemWidth + itemSpacing) - horizontalPadding;
                    
                }
                child.measure(MeasureSpec.makeMeasureSpec(desiredWidth, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
            }
        }
        
        // Height is rows × itemHeight, plus (rows − 1) × (rowSpacing + itemSpacing), plus top and
        // bottom padding. Width takes the full spec size.
        this.setMeasuredDimension(availableWidth,
                itemHeight * rows + (rows -1)*(rowSpacing + itemSpacing) + contentBottom + contentTop);
    }
    
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int childCount = getChildCount();
        // Layout is skipped entirely if the child count no longer equals rows × columns.
        if (childCount == itemCount) {
            for (int i=0; i<rows; i++) {
                // Row i starts at contentTop + i × (itemHeight + itemSpacing + rowSpacing), which
                // matches the measured height. For example, with height 100, spacing 0 and
                // rowSpacing 12, row 1 starts at contentTop + 112.
                final int top = contentTop + i * (itemHeight + itemSpacing) + i*rowSpacing;
                for (int j= 0; j<columns; j++) {
                    // Left offsets use the shared itemWidth, while the right edge uses each
                    // child's measured width, so the wider last column extends to the end.
                    final int left = contentLeft + j*(itemWidth + itemSpacing);
                    final View child = getChildAt(j + i*columns);
                    child.layout(left, top, left+child.getMeasuredWidth(), top + child.getMeasuredHeight());
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The instanceof test also rejects null.
        if (v != null && v instanceof DiscoverBarItemLayout) {
            SubCenterCategory category = ((DiscoverBarItemLayout)v).getData();
            if (clickListener != null) {
                clickListener.onItemClick(category);
            }
            
            // The click is tracked whether or not a listener is set.
            ClickTracker.trackClick(category.getTrackType(), category.getTrackId());
        }
    }
}
