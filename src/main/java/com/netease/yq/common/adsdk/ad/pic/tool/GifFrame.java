package com.netease.yq.common.adsdk.ad.pic.tool;

import android.graphics.Bitmap;

/**
 * One decoded frame of an ad image (a still image is one frame): its bitmap, how long it shows,
 * the frame after it, and the cached file it came from.
 */
public class GifFrame {
    public Bitmap bitmap;
    /** Milliseconds the frame shows. */
    public int delay;
    /** The next frame, or null for a still image or the last frame before decodeNext. */
    public GifFrame next;
    public String filePath;
    public String extension;
    public String fileExtension;
    /** The decoder of an animated image, to decode the frames after this one. */
    Object decoder;
}
