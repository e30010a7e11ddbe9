/*
 * An image view whose measured size is a fixed square, computed once from the screen width; the
 * parent's measure specs are ignored.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.util.AttributeSet;

import com.netease.pris.util.AndroidUtil;

public class DefaultHeadIconImageview  extends UrlImageView {
	private int iconWidth, iconHeight;
	
	public DefaultHeadIconImageview(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initSize(context);
	}
	
	public DefaultHeadIconImageview(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public void initSize(Context context){
		// Each side is 8.75% of the screen width, truncated; a 720-pixel screen gives a 63 by 63
		// icon.
		int width = (int) (AndroidUtil.getScreenWidth(context) * .0875f);
		iconWidth = width;
		iconHeight = width;
	}
	
	//返回头像的宽度
	public int getIconWidth() {
		return iconWidth;
	}
	
	//返回头像的高度
	public int getIconHeight() {
		return iconHeight;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(iconWidth, iconHeight);
	}
	
}
