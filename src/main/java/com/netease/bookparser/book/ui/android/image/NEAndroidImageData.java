package com.netease.bookparser.book.ui.android.image;

import com.netease.bookparser.book.core.image.NEImageData;

/** Image data that Android can decode. */
public abstract class NEAndroidImageData extends NEImageData {
}
