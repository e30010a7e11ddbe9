package jp.co.welvimex.android.epubviewer.libs.zoomview;

/** How a page image is fitted into the zoom view. */
public enum ContentMode {
    ASPECT_FIT, ASPECT_FILL, WIDTH_FIT, HEIGHT_FIT
}
