package com.cydanex.commonreader.view;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.cydanex.commonreader.ImageInfo;

import java.util.List;

/** Told when an image on a page is clicked, with where it is drawn. */
public interface OnClickBookImageListener {
    void onClickBookImage(Rect viewRect, Bitmap bitmap, String htmlSrc, boolean isThumb, ImageInfo imageInfo,
                          List<ImageInfo> allImageInfos);
}
