package com.netease.yq.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** An ImageView whose picture is clipped to rounded corners. */
public class YQImageView extends ImageView {
    private final YQViewHelper helper = new YQViewHelper(this);

    public YQImageView(Context context) {
        super(context);
    }

    public YQImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCornerRadius(float radius) {
        helper.setCornerRadius(radius);
    }
}
