/*
 * A TextureView measured as a square whose side is the size in the width measure spec, ignoring
 * the height spec and both spec modes.
 */
package com.netease.yq.common.adsdk.view;

import android.annotation.TargetApi;
import android.view.TextureView;
import android.view.View;

@TargetApi(14)
public class SquareTextureView extends TextureView {

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //这里设置的就是正方形
        int size = View.MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(size, size);
    }


    protected SquareTextureView() {
        super(null);
    }
}
