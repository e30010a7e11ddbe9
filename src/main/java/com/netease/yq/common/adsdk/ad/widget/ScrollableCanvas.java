/*
 * Draws the bitmap from setBitmap through the matrix from setScaleMatrix.
 */
package com.netease.yq.common.adsdk.ad.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.View;

public class ScrollableCanvas extends View {
	private Bitmap bitmap;
	private Matrix scaleMatrix;
	private Paint paint;
	
	public ScrollableCanvas(Context context) {
		super(context);
	}
	
	@Override
	protected void onDraw(Canvas canvas){
		int width = this.getWidth();
		int height = this.getHeight();
		
		if(bitmap!=null){
			// Drawn before super.onDraw, so anything the base view paints lands on top.
			canvas.drawBitmap(bitmap, scaleMatrix, paint);
		}

		super.onDraw(canvas);
	}
	
	public void setScaleMatrix(Matrix m){
		this.scaleMatrix = m;
		invalidate();
	}
	
	/**
	 * Does not invalidate, so a new bitmap appears only on the next redraw, such as the one
	 * setScaleMatrix requests.
	 */
	public void setBitmap(Bitmap bmp){
		this.bitmap = bmp;
	}
	
}
