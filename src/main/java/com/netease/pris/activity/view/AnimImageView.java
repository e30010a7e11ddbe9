package com.netease.pris.activity.view;

import android.content.Context;
import android.widget.ImageView;

/**
 * The image that the home list flies over its drag and drop layers with a bitmap of the moved
 * item; the layer's animation listener takes it off when the animation ends.
 */
public class AnimImageView extends ImageView {

    public AnimImageView(Context context) {
        super(context);
    }
}
