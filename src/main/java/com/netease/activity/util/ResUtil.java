/*
 * Resolves string resources through the application and computes cover sizes from the screen
 * width. It also maps book formats and book states to tag drawables, returning -1 when no tag
 * applies. The book-tag methods choose black drawables when PRISActivitySetting reports the
 * default skin, and the plain ones otherwise.
 */
package com.netease.activity.util;

import android.content.Context;
import android.text.TextUtils;

import com.netease.bookparser.book.model.MimeType;
import com.netease.pris.R;
import com.netease.pris.activity.PRISActivitySetting;
import com.netease.pris.app.PrisAppLike;

/**
 * 所有与资源相关的工具方法都写到该类中
 */
public class ResUtil {
    public static String getString2(int id) {
        return PrisAppLike.getApp().getString(id);
    }

    /**
     * formatArgs fill the placeholders of the string resource in order.
     */
    public static String getFormattedString(int id, Object... formatArgs) {
        return PrisAppLike.getApp().getString(id, formatArgs);
    }

    public static float getBookItemAspectRatio() {
        Context context = ContextUtil.getContext();
        int height = context.getResources().getDimensionPixelSize(R.dimen.bookstore_model_matrix_book_item_cell_height);
        int width = context.getResources().getDimensionPixelSize(R.dimen.bookstore_model_matrix_book_item_cell_width);
        // The float cast avoids integer division: a height of 150 px and a width of 100 px give
        // 1.5 instead of 1.
        return height / ((float) width);
    }

    public static int[] getDefaultCoverSize(Context context) {
        int[] coverSize = new int[2];
        // Width is 25.3% of the screen width, truncated, and height is 1.33 times that width,
        // truncated: a 1080 px screen gives 273 by 363.
        coverSize[0] = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.253f);
        coverSize[1] = (int) (coverSize[0] * 1.33f);
        return coverSize;
    }

    public static int[] getScaledCoverSize(Context context, float scale, float aspectRatio) {
        int[] coverSize = new int[2];
        // Same calculation with the caller's factors: scale 0.3 and ratio 1.5 on a 1000 px screen
        // give 300 by 450.
        coverSize[0] = (int) (context.getResources().getDisplayMetrics().widthPixels * scale);
        coverSize[1] = (int) (coverSize[0] * aspectRatio);
        return coverSize;
    }

    public static int getFormatTagIcon(String format) {
        // -1 means no tag. It is returned for null or empty input and for any format outside the
        // five known ones. Each branch accepts, case-sensitively, either the short extension or
        // the MimeType string.
        int thumbnail = -1;
        if (!TextUtils.isEmpty(format)) {
            if (format.equals("epub") || format.equals(MimeType.EPUB.toString()) || format.equals(MimeType.EPUB_ZIP.toString())) {
                thumbnail = R.drawable.tag_epub;
            } else if (format.equals("doc") || format.equals(MimeType.DOC.toString())) {
                thumbnail = R.drawable.tag_doc;
            } else if (format.equals("pdf") || format.equals(MimeType.PDF.toString())) {
                thumbnail = R.drawable.tag_pdf;
            }  else if (format.equals("txt") || format.equals(MimeType.TXT.toString())) {
                thumbnail = R.drawable.tag_txt;
            } else if (format.equals("umd") || format.equals(MimeType.UMD.toString())) {
                thumbnail = R.drawable.tag_umd;
            }
        }
        return thumbnail;
    }

    public static int getBookTagIcon(boolean isFreeBook, boolean isReadBook, boolean isTrialRead, boolean isUserPaid, boolean isSocialShareBook) {
        // The empty discount string means no discount tag, so the result comes from the read, paid
        // and share checks.
        return getBookTagIconWithDiscount(isFreeBook, isReadBook, isTrialRead, isUserPaid, isSocialShareBook, "");
    }
    
    public static int getBookTagIconWithDiscount(boolean isFreeBook, boolean isReadBook, boolean isTrialRead, boolean isUserPaid, boolean isSocialShareBook, String discountString) {
        int curTabId = -1;
        int colorTabId = -1;
        if (PRISActivitySetting.isDefaultSkin(ContextUtil.getContext())) {
            // Order sets priority: a non-empty discount string wins, then read or paid, then
            // shared. With none of them the result stays -1.
            if (!TextUtils.isEmpty(discountString)) {
                colorTabId = R.drawable.tag_discount_black;
            } else if (isReadBook || isUserPaid) {
                colorTabId = R.drawable.book_tag_read_black;
            } else if (isSocialShareBook) {
                colorTabId = R.drawable.book_tag_share_black;
            }
        } else {
            if (!TextUtils.isEmpty(discountString)) {
                colorTabId = R.drawable.tag_discount;
            } else if (isReadBook) {
                colorTabId = R.drawable.book_tag_read;
            } else if (isUserPaid) {
                colorTabId = R.drawable.book_tag_read;
            } else if (isSocialShareBook) {
                colorTabId = R.drawable.book_tag_share;
            } else {
                colorTabId = -1;
            }
        }
        curTabId = colorTabId;
        return curTabId;
    }
    
    /**
     * 获取阅读标签
     */
    public static int getBookReadTagIcon(boolean isReadBook, boolean isUserPaid) {
        int curTabId = -1;
        int colorTabId = -1;
        
        // Returns -1 when the book is neither read nor paid.
        if (PRISActivitySetting.isDefaultSkin(ContextUtil.getContext())) {
            if (isReadBook || isUserPaid) {
                colorTabId = R.drawable.book_tag_read_black;
            }
        } else {
            if (isReadBook || isUserPaid) {
                colorTabId = R.drawable.book_tag_read;
            }
        }
        curTabId = colorTabId;
        return curTabId;
    }
}
