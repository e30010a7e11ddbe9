package com.netease.bookparser.book.core.image;

import com.netease.bookparser.book.natives.NEImage;

/** Makes the data of images; the platform's manager registers itself when it is created. */
public abstract class NEImageManager {
    private static NEImageManager instance;

    protected NEImageManager() {
        instance = this;
    }

    public static NEImageManager getInstance() {
        return instance;
    }

    public abstract NEImageData getImageData(NEImage image);
}
