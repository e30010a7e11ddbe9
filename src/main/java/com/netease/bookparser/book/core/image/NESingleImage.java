package com.netease.bookparser.book.core.image;

import com.netease.bookparser.book.model.MimeType;
import com.netease.bookparser.book.natives.NEImage;

/** An image stored as one piece of data of a known type. */
public abstract class NESingleImage extends NEImage {
    private final MimeType mimeType;

    protected NESingleImage(MimeType mimeType) {
        this.mimeType = mimeType;
    }

    public MimeType mimeType() {
        return mimeType;
    }
}
