package jp.co.welvimex.android.epubviewer.libs.viewpager;

import android.view.View;

/** Tells the pager whether a page's own view can still scroll by the given delta, before the pager takes the drag. */
public interface CanScrollDecider {
    boolean canScrollVertically(View target, float dy);

    boolean canScrollHorizontally(View target, float dx);
}
