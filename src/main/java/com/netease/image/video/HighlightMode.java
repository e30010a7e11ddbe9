package com.netease.image.video;

/**
 * What a drag on a {@link CropHighlight} does: nothing, move the crop window or resize it.
 */
enum HighlightMode
{
    None, Move, Grow
}
