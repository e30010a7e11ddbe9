package com.netease.pris.share;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.netease.image.ImageManager;

/**
 * 分享菜单的公共操作：系统分享文字，取已缓存的封面图
 */
public class ShareMenuUtil {

    /**
     * 用系统分享面板分享一段文字
     */
    public static void shareText(Context context, String title, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        Intent chooser = Intent.createChooser(intent, title);
        if (!(context instanceof android.app.Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }

    /**
     * 取图片：先查内存缓存，再读本地缓存文件；都没有时为 null（不发起下载）
     */
    public static Bitmap loadBitmap(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        ImageManager manager = ImageManager.getInstance();
        Bitmap bitmap = manager.getCachedBitmap(url, 1);
        if (bitmap == null) {
            String path = manager.getLocalPath(url);
            if (path != null) {
                bitmap = BitmapFactory.decodeFile(path);
            }
        }
        return bitmap;
    }
}
