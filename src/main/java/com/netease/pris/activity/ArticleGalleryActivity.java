package com.netease.pris.activity;

/**
 * The action codes that the article gallery and its article pages exchange through
 * queryExtra, handleEvent and dispatchEvent (see PrisArticleView).
 */
public final class ArticleGalleryActivity {
    public static final int ACTION_QUERY_STARRED = 1;
    public static final int ACTION_FONT_STATE = 2;
    public static final int ACTION_COMMENT_STATE = 3;
    public static final int ACTION_ORIGINAL = 4;
    public static final int ACTION_HEART = 5;
    public static final int ACTION_SHARE = 6;
    public static final int ACTION_CAN_GO_BACK = 7;
    public static final int ACTION_CAN_SELECT = 8;
    public static final int ACTION_MAX_LENGTH = 9;
    public static final int ACTION_SELECTED_TEXT = 10;
    public static final int ACTION_STAR = 11;
    public static final int ACTION_UNSTAR = 12;
    public static final int ACTION_FORWARD = 13;
    public static final int ACTION_SEND_COMMENT = 14;
    public static final int ACTION_FONT_LEVEL = 15;
    public static final int ACTION_SHOW_ARTICLE = 16;
    public static final int ACTION_SHOW_COMMENTS = 17;
    public static final int ACTION_RELOAD_COMMENTS = 18;
    public static final int ACTION_RESET = 19;
    public static final int ACTION_RELOAD_WEB = 20;
    public static final int ACTION_PREPARE_SHARE = 21;
    public static final int ACTION_VIEW_MODE = 22;

    private ArticleGalleryActivity() {
    }
}
