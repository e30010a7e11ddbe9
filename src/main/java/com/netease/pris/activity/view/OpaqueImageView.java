package com.netease.pris.activity.view;

import android.content.Context;
import android.widget.ImageView;

/**
 * An image view that declares itself opaque, so what lies under a rendered PDF page or patch is
 * not drawn first.
 */
public class OpaqueImageView extends ImageView {

    public OpaqueImageView(Context context) {
        super(context);
    }

    @Override
    public boolean isOpaque() {
        return true;
    }
}
