/*
 * A SurfaceView kept square: after normal measuring, its measured height is set to its measured
 * width.
 */
package com.netease.yq.common.adsdk.view;

import android.view.SurfaceView;

public class SquareSurfaceView extends SurfaceView {

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //这里设置的就是正方形
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
    }


    protected SquareSurfaceView() {
        super(null);
    }
}
