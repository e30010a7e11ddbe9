/*
 * Draws a RelativeLayout header with two layers. In onDraw it tiles the bg_1 bitmap like
 * RepeatBgLinearLayout does, when the default skin is active and tiling is on. In dispatchDraw,
 * before the children are drawn, it tiles a nine-patch strip behind the black_title text when that
 * title is visible and the default title layout is not. Both child views are found in
 * onFinishInflate, so the layout must contain both ids.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.framework.SkinManager;
import com.netease.pris.R;

public class RepeatBgSubHeadView extends RelativeLayout {

	private Context context;
	private Bitmap bgBitmap;
	private int bgBitmapWidth;							//背景的宽度
	private int bgBitmapHeight;							//背景的高度
	private NinePatchDrawable bgNinePatch; 
	/**
	 * The intrinsic width is the step between nine-patch tiles in dispatchDraw.
	 */
	private int ninePatchWidth;
	private int ninePatchHeight;
	
	private boolean needRepeatBg = true;		//是否需要使用重复背景平铺的效果 如果不需要，则使用系统的普通处理方法
	
	private View defaultTitleLayout;
	private TextView titleView;
	
	public RepeatBgSubHeadView(Context context) {
		super(context);
		initBackground(context);
	}

	public RepeatBgSubHeadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initBackground(context);
	}
	
	private void initBackground(Context context){
		this.context = context;
		if (bgBitmap ==null) {
			bgBitmap = ((BitmapDrawable)this.context.getResources().getDrawable(R.drawable.bg_1)).getBitmap();
			bgBitmapWidth = bgBitmap.getWidth();
			bgBitmapHeight = bgBitmap.getHeight();
		}
		// The nine-patch is loaded once and never released in the shown code.
		if (bgNinePatch == null) {
			bgNinePatch = (NinePatchDrawable)this.context.getResources().getDrawable(R.drawable.zixun_list_top_title_bg);
			ninePatchWidth = bgNinePatch.getIntrinsicWidth();
			ninePatchHeight = bgNinePatch.getIntrinsicHeight();
		}
		this.setWillNotDraw(false);		//表示这个Layout一定会执行draw函数画自己，这样才可能重写onDraw函数
	}
	
	public void setNeedRepeatBg(boolean needRepeat){
		this.needRepeatBg = needRepeat;
		if (needRepeatBg) {
			if (bgBitmap == null) {
				bgBitmap  = ((BitmapDrawable)context.getResources().getDrawable(R.drawable.bg_1)).getBitmap();
				bgBitmapWidth = bgBitmap.getWidth();
				bgBitmapHeight = bgBitmap.getHeight();
			}
		}else {
			bgBitmap = null;
		}
		// Redraws at once so the new background choice shows immediately.
		invalidate();
	}
	

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// dispatchDraw reads both views without null checks, so both ids must be present in the
		// inflated content.
		defaultTitleLayout = findViewById(R.id.default_title_layout);
		titleView = (TextView)findViewById(R.id.black_title);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (SkinManager.getInstance(context).isDefaultSkin() && needRepeatBg) {
			// As in RepeatBgLinearLayout, a pressed state draws neither the tiles nor the normal
			// background.
			if (!isPressed()) {
				if (bgBitmap != null) {
					float right = getWidth();
					float bottom = getHeight();
					for (float i = 0; i < right; i+= bgBitmapWidth) {
						for (float j = 0; j <= bottom; j+=bgBitmapHeight) {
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
	protected void dispatchDraw(Canvas canvas) {
		// The strip is drawn before super.dispatchDraw, so it lies under every child, title
		// included.
		if (titleView.getVisibility() == View.VISIBLE && defaultTitleLayout.getVisibility() != View.VISIBLE && null != bgNinePatch) {
			//画title背景
			Rect titleHitRect = new Rect();
			titleView.getHitRect(titleHitRect);
			// Hit-rect coordinates are in this layout's space; the strip runs from the top of the
			// layout down to the title's bottom edge.
			int x = titleHitRect.left;
			int y = titleHitRect.bottom;
			
			int endX = titleView.getWidth() + x;
			canvas.save();
			// E.g. title left 20, width 100, nine-patch width 40: tiles at x 20, 60 and 100, the
			// last reaching 140, past the title's right edge.
			while (x < endX) {
				
				bgNinePatch.setBounds(x, 0, x + ninePatchWidth, y);
				bgNinePatch.draw(canvas);
				x +=ninePatchWidth;
			}
			canvas.restore();
		}
		super.dispatchDraw(canvas);
	}
}
