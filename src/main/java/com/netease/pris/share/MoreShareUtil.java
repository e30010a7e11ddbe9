package com.netease.pris.share;

import android.content.Context;
import android.text.TextUtils;

/**
 * 分享到“更多”：用系统分享面板分享网页的标题、描述和链接
 */
public class MoreShareUtil {

    public static void share(Context context, String title, String description, String picUrl, String link) {
        String text = description == null ? "" : description;
        if (!TextUtils.isEmpty(link)) {
            text = text + " " + link;
        }
        ShareMenuUtil.shareText(context, title, text);
    }
}
