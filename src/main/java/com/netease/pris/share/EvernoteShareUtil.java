/*
 * Sends text and an optional local image to Evernote through an explicit send intent. The package
 * is com.evernote when that app is installed and com.evernote.world otherwise.
 */
package com.netease.pris.share;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.netease.pris.app.PrisAppLike;

import java.io.File;

public class EvernoteShareUtil {
    
    public static void shareToEvernote(Context context, String title, String content, String imgPath) {
        // Only one leading // is removed: //abc becomes abc, and ////abc becomes //abc. content
        // must be non-null.
        if (content.indexOf("//") == 0) {
            content = content.substring(2);
        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        
        if (PrisAppLike.Instance().checkAppInstall("com.evernote")) {
            shareIntent.setPackage("com.evernote");
        } else {
            shareIntent.setPackage("com.evernote.world");
        }
        
        shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
        shareIntent.setAction("com.google.android.gm.action.AUTO_SEND");
        // When title is null the content doubles as the subject.
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, title != null ? title : content);
        shareIntent.putExtra(Intent.EXTRA_TEXT, content);
        
        // Only absolute file paths are attached; an empty path or a URL leaves the intent
        // text-only.
        if (!TextUtils.isEmpty(imgPath) && imgPath.startsWith("/")) {
            Uri imgUri;
            // 7.0 及以上通过 FileProvider 生成 content:// 形式的 uri
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                imgUri = FileProvider.getUriForFile(context, "fileProvider_authorities", new File(imgPath));
                shareIntent.setClipData(ClipData.newRawUri("", imgUri));
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                imgUri = Uri.fromFile(new File(imgPath));
            }
            shareIntent.putExtra(Intent.EXTRA_STREAM, imgUri);
            shareIntent.putExtra("image", imgPath);
        }
        context.startActivity(shareIntent);
    }
}
