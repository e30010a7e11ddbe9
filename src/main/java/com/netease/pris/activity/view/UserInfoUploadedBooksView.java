/*
 * Lays out three book cells side by side, with equal widths and a 10 dp gap, and sizes itself from
 * the given width alone. Children are found by id in onFinishInflate, so all four ids must exist
 * in the inflated content before the first measure.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import com.netease.pris.R;

public class UserInfoUploadedBooksView extends ViewGroup {

    private View book1;

    private View book2;

    private View book3;

    private View bookNameView;

    private int spacing;

    public UserInfoUploadedBooksView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 10 dp converted to pixels and truncated, e.g. 30 at density 3.
        spacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                context.getResources().getDisplayMetrics());
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        book1 = findViewById(R.id.book1);
        bookNameView = findViewById(R.id.book_name);
        book2 = findViewById(R.id.book2);
        book3 = findViewById(R.id.book3);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int width = MeasureSpec.getSize(widthMeasureSpec);

        // Three cells and two gaps share the width, so 1080 px with 30 px spacing gives (1080 −
        // 60) / 3 = 340.
        int computedW = (width - 2 * spacing) / 3;

        measureChildWithMargins(bookNameView, MeasureSpec.makeMeasureSpec(computedW, MeasureSpec.AT_MOST), 0,
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0);

        bookNameView.measure(MeasureSpec.makeMeasureSpec(computedW, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

        int ww = MeasureSpec.makeMeasureSpec(computedW, MeasureSpec.EXACTLY);
        // Each cell gets the cell width, and a height of 1.4× that width plus the gap plus the
        // name's measured height: 340 wide with a 40 px name gives 476 + 30 + 40 = 546. The
        // incoming height spec is ignored.
        int hh = MeasureSpec.makeMeasureSpec((int) (1.4f * computedW) + spacing + bookNameView.getMeasuredHeight(),
                MeasureSpec.EXACTLY);

        book1.measure(ww, hh);

        book2.measure(ww, hh);

        book3.measure(ww, hh);

        int height = spacing + (int) (1.4f * computedW) + bookNameView.getMeasuredHeight();

        setMeasuredDimension(width, height);

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        int height = getMeasuredHeight();
        int cc = getChildCount();

        for (int i = 0; i < cc; i++) {
            // Each child starts at i times its own width plus the gap, e.g. 0, 370 and 740 for 340
            // px cells, and spans the full measured height.
            int l1 = (spacing + getChildAt(i).getMeasuredWidth()) * i;
            int t1 = 0;
            int r1 = l1 + getChildAt(i).getMeasuredWidth();
            int b1 = height;

            getChildAt(i).layout(l1, t1, r1, b1);
        }

    }

}
