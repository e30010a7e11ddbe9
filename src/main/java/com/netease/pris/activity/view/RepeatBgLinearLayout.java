/*
 * Tiles the bg_1 bitmap across the whole LinearLayout when the default skin is active and tiling
 * is enabled. In any other case it falls back to the normal LinearLayout drawing. The bitmap is
 * loaded in the constructors, reloaded by setNeedRepeatBg(true), and dropped when tiling is turned
 * off or, by default, on detach.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.netease.framework.SkinManager;
import com.netease.pris.R;

public class RepeatBgLinearLayout extends LinearLayout {
	
	private Context context;
	private Bitmap bgBitmap;
	private BitmapDrawable bgDrawable;
	private int bgWidth;				//背景的宽度
	private int bgHeight;				//背景的高度
	
	private boolean needRepeatBg = true;		//是否需要使用重复背景平铺的效果 如果不需要，则使用系统的普通处理方法
	/**
	 * When true, detaching from the window drops the bitmap, so tiling stops until
	 * setNeedRepeatBg(true) loads it again.
	 */
	private boolean clearWhenDetached = true;
	
	public RepeatBgLinearLayout(Context context) {
		super(context);
		initBackground(context);
	}

	public RepeatBgLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initBackground(context);
	}
	
	private void initBackground(Context context){
		this.context = context;
		// Loads the bitmap once and caches its size as the tile step.
		if (bgBitmap ==null) {
			bgDrawable = (BitmapDrawable)this.context.getResources().getDrawable(R.drawable.bg_1);
			bgBitmap = bgDrawable.getBitmap();
			bgWidth = bgBitmap.getWidth();
			bgHeight = bgBitmap.getHeight();
		}
		this.setWillNotDraw(false);		//表示这个Layout一定会执行draw函数画自己，这样才可能重写onDraw函数
	}
	
	public void setNeedClearWhenDetachWin(boolean clear){
		clearWhenDetached = clear;
	}
	
	/**
	 * Enabling reloads the bitmap only if it was dropped; disabling releases it. Neither path
	 * calls invalidate, so the change shows on the next redraw.
	 */
	public void setNeedRepeatBg(boolean needRepeat){
		this.needRepeatBg = needRepeat;
		if (needRepeatBg) {
			if (bgBitmap == null) {
				bgBitmap  = ((BitmapDrawable)context.getResources().getDrawable(R.drawable.bg_1)).getBitmap();
				bgWidth = bgBitmap.getWidth();
				bgHeight = bgBitmap.getHeight();
			}
		}else {
			bgBitmap = null;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (SkinManager.getInstance(context).isDefaultSkin() && needRepeatBg) {
			// While pressed nothing is tiled and the normal background is not drawn either.
			if (!isPressed()) {
				if (bgBitmap != null) {
					float right = getWidth();
					float bottom = getHeight();
					// Tiles start at the origin; e.g. width 500 and a 200 px bitmap give columns
					// at 0, 200 and 400, with the last one clipped. Rows use <=, so an exact
					// multiple of the height gets one extra row at the bottom edge.
					for (float i = 0; i < right; i+= bgWidth) {
						for (float j = 0; j <= bottom; j+=bgHeight) {
							canvas.drawBitmap(bgBitmap, i, j, null);
						}
					}
				}
			}
		}else {
			super.onDraw(canvas);
		}
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (clearWhenDetached) {
			bgBitmap = null;
		}
	}
	
}
