package com.netease.bookparser.book.ui.android.image;

import com.netease.bookparser.book.core.image.NESingleImage;

/** The data of a single image, read from its source as a stream. */
public class InputStreamImageData extends NEAndroidImageData {
    private final NESingleImage image;

    public InputStreamImageData(NESingleImage image) {
        this.image = image;
    }

    public NESingleImage getImage() {
        return image;
    }
}
