package jp.co.welvimex.android.epubviewer.libs.epubengine.epub;

/** The side of a two-page spread that an EPUB spine item sits on (its page-spread property). */
public enum PageSpread {
    LEFT, RIGHT, NONE
}
