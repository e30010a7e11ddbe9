package jp.co.welvimex.android.epubviewer.libs.shueishacomic.paging;

/** Where a loaded page is placed in its zoom view. */
public enum ViewPosition {
    CENTER
}
