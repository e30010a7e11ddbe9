package jp.co.welvimex.android.epubviewer.libs.viewpager;

import android.content.Context;
import android.util.AttributeSet;

/** Vertical ViewPager: pages run top to bottom in dataset order. */
public class VerticalViewPager extends AbsViewPager {

    public VerticalViewPager(Context context) {
        super(context, true);
    }

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs, true);
    }
}
