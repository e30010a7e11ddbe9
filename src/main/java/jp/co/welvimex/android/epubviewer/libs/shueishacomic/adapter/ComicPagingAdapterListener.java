package jp.co.welvimex.android.epubviewer.libs.shueishacomic.adapter;

/** What the comic paging adapters tell their manager: taps, paging requests and page loading. */
public interface ComicPagingAdapterListener {
    /** Which half of a two-page spread a tap fell on; NONE for a single page. */
    enum PagePosition {
        LEFT, RIGHT, NONE
    }

    void comicPagingViewDidDoubleTapped(float x, float y, PagePosition pagePosition);

    void comicPagingViewNeedsMoveToNext();

    void showOptionMenu();

    void onPageLoadingStateChanged(int newState);

    void onMovePageOrSnapToNextEvent();
}
