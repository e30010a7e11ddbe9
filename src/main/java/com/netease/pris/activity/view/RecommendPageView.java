/*
 * Shows one page of a three-by-three grid of recommendation items, built from nine FrameLayout
 * slots that are created once in the constructors. onMeasure sizes every slot as an equal square
 * from the available width, and onLayout places the slots row by row, centred horizontally. When
 * the gallery calls onHeightChanged, the page fills its slots from the adapter, starting at item
 * dataPos * 9, and hides the slots left without data. Each item's checked state is read from, and
 * written back to, the shared checkedIds set, so toggles are kept across pages. The gallery offset
 * callbacks store pageIndex and targetIndex, which choose the item style.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.netease.pris.R;
import com.netease.pris.activity.adapter.RecommendCategorysAdapter;
import com.netease.pris.atom.data.RecomCategory;

import java.util.HashSet;

public class RecommendPageView extends ViewGroup implements FlingGallery.FlingGalleryViewInterface, RecommendItemView.ICheckedChange {
    public RecommendPageView(Context context) {
        super(context);
        initChildViews();
    }

    /**
     * Page number within the adapter's data, -1 until setDataPos is called; the first item on this
     * page is dataPos * 9.
     */
    private int dataPos = -1;
    private RecommendCategorysAdapter adapter;

    /**
     * Value of adapter.getPageKey(dataPos), refreshed on every fill and passed to each item view.
     */
    private int pageCount = -1;
    private int pageIndex;
    /**
     * Compared with pageIndex in onHeightChanged to pick the item style: equal gives 3, different
     * gives 2.
     */
    private int targetIndex;

    private int horizontalSpacing = 0;
    private int verticalSpacing = 0;

    private int leftRightMargin = 0;
    private int topBottomMargin = 0;

    /**
     * Margins and spacings are read by attribute index from PrisRecommendPage, and each defaults
     * to 0 px when absent.
     */
    public RecommendPageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray styledAttribute = context.obtainStyledAttributes(attrs, R.styleable.PrisRecommendPage, defStyle, 0);
        leftRightMargin = styledAttribute.getDimensionPixelSize(1, 0);
        topBottomMargin = styledAttribute.getDimensionPixelSize(2, 0);
        horizontalSpacing = styledAttribute.getDimensionPixelSize(0, 0);
        verticalSpacing = styledAttribute.getDimensionPixelSize(3, 0);
        styledAttribute.recycle();
        initChildViews();
    }

    public RecommendPageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setLeftRightMargin(int leftRightMargin) {
        this.leftRightMargin = leftRightMargin;
    }

    public void setTopBottomMargin(int topBottomMargin) {
        this.topBottomMargin = topBottomMargin;
    }

    /**
     * Ids of checked categories, owned by the caller and shared across pages; it must be set
     * before onHeightChanged fills any slot, because it is read there without a null check.
     */
    private HashSet<String> checkedIds;

    public void setCheckedSet(HashSet<String> set) {
        checkedIds = set;
    }

    /**
     * The nine slots occupy child indices 0 to 8 in row-major order; getItemView, onLayout and
     * onHeightChanged all rely on exactly this set and order.
     */
    private void initChildViews() {
        Context ctx = this.getContext();
        FrameLayout layout0 = new FrameLayout(ctx);
        FrameLayout layout1 = new FrameLayout(ctx);
        FrameLayout layout2 = new FrameLayout(ctx);
        FrameLayout layout3 = new FrameLayout(ctx);
        FrameLayout layout4 = new FrameLayout(ctx);
        FrameLayout layout5 = new FrameLayout(ctx);
        FrameLayout layout6 = new FrameLayout(ctx);
        FrameLayout layout7 = new FrameLayout(ctx);
        FrameLayout layout8 = new FrameLayout(ctx);
        this.addView(layout0, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        this.addView(layout1, 1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        this.addView(layout2, 2, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        this.addView(layout3, 3, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        this.addView(layout4, 4, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        this.addView(layout5, 5, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        this.addView(layout6, 6, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        this.addView(layout7, 7, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        this.addView(layout8, 8, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Despite its name this holds the view's width in pixels; every column is assumed to be as
        // wide as slot 0.
        int counts = this.getWidth();
        int columnWidth = this.getChildAt(0).getMeasuredWidth();
        int widthWithMargin = columnWidth * 3 + this.horizontalSpacing * (3 - 1);

        int hroizontalMargin;
        // When the view is wider than grid plus both margins, the surplus is split on top of the
        // margin; e.g. width 1200, columns 300, spacing 30, margin 60: grid 960, so 60 +
        // (1200-960-120)/2 = 120. Otherwise the grid is just centred, e.g. width 1080 gives
        // (1080-960)/2 = 60.
        if (counts > widthWithMargin + leftRightMargin * 2) {
            hroizontalMargin = leftRightMargin + (counts - widthWithMargin - leftRightMargin * 2) / 2;
        } else {
            hroizontalMargin = (counts - widthWithMargin) / 2;
        }

        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                // Row-major slot index: row 1, column 2 is slot 5.
                int i = column + row * 3;
                View v = this.getChildAt(i);
                if (v != null && v.getVisibility() != View.GONE) {
                    int width = v.getMeasuredWidth();
                    int height = v.getMeasuredHeight();

                    int offsetLeft = width * column + horizontalSpacing * column + hroizontalMargin;
                    int offsetTop = height * row + verticalSpacing * row + topBottomMargin;
                    v.layout(offsetLeft, offsetTop, offsetLeft + width, offsetTop + height);
                    // Tags each laid-out slot with its index 0 to 8.
                    v.setTag(Integer.valueOf(i));
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);

        // E.g. width 1080, spacing 30, margin 60: (1080-60-120)/3 = 300 px per item.
        int itemWidth = calculateItemWidth(widthMeasureSpec);
        calculateItemHeight(heightMeasureSpec);

        // Both specs are set to the item width, so each slot is measured as an exact square.
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY);
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY);

        int count = this.getChildCount();
        for (int i = 0; i < count; i++) {
            View v = this.getChildAt(i);
            ViewGroup.LayoutParams p = v.getLayoutParams();
            int params_height = p.height;
            int params_width = p.width;
            measureChild(this.getChildAt(i), widthMeasureSpec, widthMeasureSpec);
        }

        if (count > 0) {
            int childHeight = this.getChildAt(0).getMeasuredHeight();
            // Height is three rows plus two gaps plus top and bottom margins; e.g. child 300,
            // spacing 20, margin 10: 3*320 - 20 + 20 = 960.
            this.setMeasuredDimension(widthSpecSize, 3 * (childHeight + verticalSpacing) - verticalSpacing + this.topBottomMargin * 2);
        }
    }

    private int calculateItemWidth(int widthMeasureSpec) {
        int countView = MeasureSpec.getSize(widthMeasureSpec);
        return (countView - horizontalSpacing * (3 - 1) - leftRightMargin * 2) / 3;
    }

    private int calculateItemHeight(int heightMeasureSpec) {
        int countView = MeasureSpec.getSize(heightMeasureSpec);
        return (countView - verticalSpacing * (3 - 1)) / 3;
    }

    public void setHorizontalSpacing(int hSpacing) {
        this.horizontalSpacing = hSpacing;
    }

    public void setVerticalSpacing(int vSpacing) {
        this.verticalSpacing = vSpacing;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    public void onSizeChanged(int size) {
    }

    @Override
    public void onPageSelected(int pageIndex) {

    }

    public View getItemView(int pos) {
        // Returns null for any position outside the nine slots.
        if (pos >= 0 && pos < 9) {
            return getChildAt(pos);
        }
        return null;
    }

    @Override
    public void onPageSettled(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    @Override
    public void onOffsetChanged(int newIndex, int nextIndex) {
        pageIndex = newIndex;
        targetIndex = nextIndex;
    }

    public void setAdapter(RecommendCategorysAdapter adapter) {
        this.adapter = adapter;
    }

    public void setDataPos(int current_pos) {
        dataPos = current_pos;
    }

    public int getDataPos() {
        return dataPos;
    }

    /**
     * Returns at once when no adapter is set. With dataPos 2 and 22 categories, viewPos starts at
     * 18, slots 0 to 3 get items 18 to 21, and slots 4 to 8 are hidden.
     */
    @Override
    public void onHeightChanged(int height) {
        if (adapter == null) {
            return;
        }
        clearPage();
        pageCount = adapter.getPageKey(dataPos);

        // Style 3 when the page is settled where the gallery is heading, otherwise 2.
        int style = (pageIndex == targetIndex) ? 3 : 2;
        int viewPos = dataPos * 9;
        int count = adapter.getCategoryCount();
        int i;
        for (i = 0; viewPos < count && i < 9; i++) {
            FrameLayout layoutItem = (FrameLayout) this.getItemView(i);
            layoutItem.setVisibility(View.VISIBLE);
            // The slot's current first child is handed to the adapter, so a view already in the
            // slot can be reused.
            RecommendItemView view = (RecommendItemView) adapter.getItemView(viewPos, layoutItem, layoutItem.getChildAt(0),
                    pageCount, style);
            // Shows the item as checked only if its id is in the shared set.
            view.setCheckItem(checkedIds.contains(view.getRecomId()));
            view.setOnCheckChangeListener(this);
            attachView(layoutItem, view);
            viewPos++;
        }

        // hide the slots left without data
        for (; i < 9; i++) {
            FrameLayout layoutItem = (FrameLayout) this.getItemView(i);
            // INVISIBLE, not GONE, so onLayout still gives these slots their positions.
            layoutItem.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Does nothing when either view is null, or when the child already has a parent, such as a
     * view the adapter reused in its slot. Otherwise the child keeps its own layout params, or
     * gets MATCH_PARENT when it has none.
     */
    private void attachView(ViewGroup parent, View child) {
        if (parent == null || child == null) {
            return;
        }
        if (child.getParent() == null) {
            LayoutParams lp = child.getLayoutParams();
            parent.addView(child, child.getLayoutParams() == null ? new LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
                    : lp);
            child.setFocusable(true);
        }
    }

    @Override
    public void onCheckChanged(int position, RecomCategory recomCategory, boolean isChecked) {
        if (isChecked) {
            recomCategory.setChecked(true);
            checkedIds.add(recomCategory.getId());
        } else {
            recomCategory.setChecked(false);
            checkedIds.remove(recomCategory.getId());
        }
    }

    private void clearPage() {
    }

    @Override
    public void onRecycle() {

    }
}
