package com.netease.bookparser.book.core.image;

/** The data of an image, as the image manager of the platform makes it. */
public abstract class NEImageData {
}
