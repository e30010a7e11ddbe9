package jp.co.welvimex.android.epubviewer.libs.zoomview;

/** Where a page shorter than the zoom view sits down it. */
public enum VerticalAlign {
    TOP, MIDDLE, BOTTOM
}
