/*
 * Builds image data for parsed book images. getImageData delegates to createImageData. That method
 * wraps an NESingleImage in InputStreamImageData unless its MIME type is
 * MimeType.UNSUPPORTED_IMAGE, and returns null for an unsupported type or any other image class.
 */
package com.netease.bookparser.book.ui.android.image;

import com.netease.bookparser.book.core.image.NEImageData;
import com.netease.bookparser.book.core.image.NEImageManager;
import com.netease.bookparser.book.core.image.NESingleImage;
import com.netease.bookparser.book.model.MimeType;
import com.netease.bookparser.book.natives.NEImage;

public final class NEAndroidImageManager extends NEImageManager
{
    @Override
    public NEImageData getImageData(NEImage image)
    {
        return createImageData(image);
    }

    public NEAndroidImageData createImageData(NEImage image) {
        InputStreamImageData imgData = null;
        if (image instanceof NESingleImage) {
            NESingleImage singleImage = (NESingleImage) image;
            if (!MimeType.UNSUPPORTED_IMAGE.equals(singleImage.mimeType())) {
                imgData = new InputStreamImageData(singleImage);
            }
        }
        return imgData;
    }
}
