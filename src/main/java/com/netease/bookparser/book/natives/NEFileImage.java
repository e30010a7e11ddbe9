package com.netease.bookparser.book.natives;

import com.netease.bookparser.book.core.image.NESingleImage;
import com.netease.bookparser.book.model.MimeType;

/** An image whose bytes lie in the book file, in one or more ranges. */
public class NEFileImage extends NESingleImage {
    private final int[] offsets;
    private final int[] lengths;

    public NEFileImage(MimeType mimeType, int[] offsets, int[] lengths) {
        super(mimeType);
        this.offsets = offsets;
        this.lengths = lengths;
    }

    public int[] getOffsets() {
        return offsets;
    }

    public int[] getLengths() {
        return lengths;
    }
}
