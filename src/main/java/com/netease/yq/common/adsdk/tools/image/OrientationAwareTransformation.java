/*
 * Resizes Glide-loaded bitmaps according to their orientation. Landscape and square images are
 * scaled so their height equals the target height, with the width capped at the maximum width.
 * Portrait images are only shrunk, so their height does not exceed the maximum height. transform
 * picks the branch and hands back the original resource when nothing was resized. equals, hashCode
 * and updateDiskCacheKey are all built from the same three constructor values, so Glide's caches
 * treat instances with equal limits as the same transformation.
 */
package com.netease.yq.common.adsdk.tools.image;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

import java.security.MessageDigest;
import java.util.Objects;

/**
 * 按照比例适配
 *
 * 横图缩放到固定高度（宽度不超过最大宽度），竖图缩小到不超过最大高度
 */
public class OrientationAwareTransformation implements Transformation<Bitmap> {
    private final int maxWidth;
    private final int height;
    private final int maxHeight;

    public OrientationAwareTransformation(int maxWidth, int height, int maxHeight) {
        this.height = height;
        this.maxHeight = maxHeight;
        this.maxWidth = maxWidth;
    }


    /**
     * Scales to the target height first, then rescales by width if that overshoots maxWidth; this
     * can enlarge small images. Example: 800x400 with height=200 and maxWidth=300 gives ratio 0.5
     * and width 400, which is over the cap, so the ratio becomes 0.375 and the result is 300x150.
     * A zero source height keeps ratio 1.
     */
    private Bitmap scaleLandscape(Bitmap src) {
        float ratio = src.getHeight() != 0 ? (float) height / src.getHeight() : 1;
        int newW = (int) (src.getWidth() * ratio);
        int newH = height;
        if (newW > maxWidth) {
            ratio = (float) maxWidth / src.getWidth();
            newW = maxWidth;
            newH = (int) (src.getHeight() * ratio);
        }
        // Truncation can produce 0 for extreme aspect ratios, and createScaledBitmap rejects
        // dimensions of zero or less, so both sides are clamped to at least 1.
        if (newW <= 0) {
            newW = 1;
        }
        if (newH <= 0) {
            newH = 1;
        }
        // Returning the same object rather than a copy is how transform detects that no resize
        // happened.
        if (src.getWidth() == newW && src.getHeight() == newH) {
            return src;
        }
        src = Bitmap.createScaledBitmap(src, newW, newH, true);
        return src;
    }


    private Bitmap scalePortrait(Bitmap src) {
        float ratio = src.getHeight() != 0 ? (float) maxHeight / src.getHeight() : 1;
        // Capping the ratio at 1 means portrait images are never enlarged. Example: 300x1000 with
        // maxHeight=500 gives ratio 0.5 and a 150x500 result, while 300x400 gives ratio 1.25,
        // capped to 1, so src comes back unchanged.
        ratio = Math.min(ratio, 1);
        int newW = (int) (src.getWidth() * ratio);
        int newH = (int) (src.getHeight() * ratio);
        if (newW <= 0) {
            newW = 1;
        }
        if (newH <= 0) {
            newH = 1;
        }
        if (src.getWidth() == newW && src.getHeight() == newH) {
            return src;
        }
        src = Bitmap.createScaledBitmap(src, newW, newH, true);
        return src;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        OrientationAwareTransformation that = (OrientationAwareTransformation) o;
        return height == that.height &&
                maxHeight == that.maxHeight &&
                maxWidth == that.maxWidth;
    }

    @NonNull
    @Override
    public Resource<Bitmap> transform(@NonNull Context context, @NonNull Resource<Bitmap> resource, int outWidth, int outHeight) {
        Bitmap src = resource.get();
        // A square bitmap (width == height) takes the landscape path.
        boolean isLandscape = src.getWidth() >= src.getHeight();
        Bitmap outputBitmap = src;
        try {
            if (isLandscape) {
                outputBitmap = scaleLandscape(src);
            } else {
                outputBitmap = scalePortrait(src);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (src == outputBitmap) {
            return resource;
        } else {
            // The new bitmap is wrapped with Glide's bitmap pool so Glide can recycle it when the
            // resource is released.
            return BitmapResource.obtain(outputBitmap, Glide.get(context).getBitmapPool());
        }
    }

    @Override
    public int hashCode() {
        return Objects.hash(height, maxHeight, maxWidth);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // The key embeds all three limits, matching equals, so instances with different limits get
        // separate disk cache entries.
        String retKey = "OrientationAwareTransformation" + height + "_" + maxHeight + "_" + maxWidth;
        messageDigest.update(retKey.getBytes());
    }
}
