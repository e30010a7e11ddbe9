package jp.co.welvimex.android.epubviewer.libs.zoomview;

/** Where a page narrower than the zoom view sits across it. */
public enum HorizontalAlign {
    LEFT, CENTER, RIGHT
}
