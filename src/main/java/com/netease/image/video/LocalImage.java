package com.netease.image.video;

import android.net.Uri;

/**
 * An image read from this device (a file or content address).
 */
public class LocalImage extends NTImage {

    public LocalImage(Uri uri, String description) {
        super(uri, description);
    }
}
