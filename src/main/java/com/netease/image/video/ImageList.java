package com.netease.image.video;

/**
 * The images of a gallery, by position.
 */
public interface ImageList {
    int getCount();

    NTImage getImage(int position);
}
