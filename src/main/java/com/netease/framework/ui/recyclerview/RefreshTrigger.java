package com.netease.framework.ui.recyclerview;

/**
 * The pull-to-refresh header's side: RecyclerViewHelper tells it each step of a pull.
 */
public interface RefreshTrigger {
    /** A pull starts from the top. */
    void onPrepare();

    /** The header shows scrolled pixels of its totalMove height. */
    void onMove(boolean isComplete, int scrolled, int totalMove);

    /** The finger is lifted; ableToRefresh when the whole header was shown. */
    void onRelease(boolean isComplete, boolean ableToRefresh, int totalMove);

    void onRefreshing();

    void onComplete();

    /** The header is hidden again. */
    void onReset();
}
