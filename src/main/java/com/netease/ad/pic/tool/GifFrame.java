package com.netease.ad.pic.tool;

import android.graphics.Bitmap;

/**
 * A loaded ad image: its bitmap (the first frame for a gif) and the file it was read from.
 */
public class GifFrame {

    public Bitmap image;
    public String path;

    public GifFrame(Bitmap image, String path) {
        this.image = image;
        this.path = path;
    }
}
