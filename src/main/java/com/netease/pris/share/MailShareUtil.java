package com.netease.pris.share;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/**
 * 邮件分享：打开邮件应用，标题作主题，描述和链接作正文（有图片地址时附在末尾）
 */
public class MailShareUtil {

    public static void share(Context context, String title, String description, String picUrl, String link) {
        StringBuilder body = new StringBuilder(description == null ? "" : description);
        if (!TextUtils.isEmpty(link)) {
            body.append('\n').append(link);
        }
        if (!TextUtils.isEmpty(picUrl)) {
            body.append('\n').append(picUrl);
        }
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, body.toString());
        Intent chooser = Intent.createChooser(intent, title);
        if (!(context instanceof android.app.Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }
}
