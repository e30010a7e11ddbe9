package com.netease.pris.social.data;

/**
 * A separator row in the comment list: it marks where the comments already read begin.
 */
public class AppMyCommentLine extends AppMyComment {
}
