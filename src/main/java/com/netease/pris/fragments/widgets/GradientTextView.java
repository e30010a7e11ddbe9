/*
 * Paints the text with a linear gradient between two colors, taken from skin defaults or
 * overridden by XML attributes. The shader is built once the view has a measured width, and
 * refreshSkin reloads the skin colors and rebuilds it.
 */
package com.netease.pris.fragments.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.TextView;

import com.netease.framework.SkinManager;
import com.netease.pris.base.R;

public class GradientTextView extends TextView {

	private int shaderWidth = 0;
	/**
	 * Field initializers run after the TextView constructor, so getContext is already available
	 * here.
	 */
	private int beginColor = SkinManager.getInstance(getContext()).getColor(R.color.bookstore_model_item_title_begin_default_color);
	private int endColor = SkinManager.getInstance(getContext()).getColor(R.color.bookstore_model_item_title_end_default_color);

	public GradientTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.GradientTextView);
		// Attributes left unset keep the skin colors loaded above.
		beginColor = ta.getColor(R.styleable.GradientTextView_mBeginColorRes, beginColor);
		endColor = ta.getColor(R.styleable.GradientTextView_mEndColorRes, endColor);
		ta.recycle();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		applyGradient(beginColor, endColor);
	}

	private void applyGradient(int begin, int end){
		// shaderWidth records the first measured width. Once it is nonzero this method does
		// nothing, so the first shader stays in place until refreshSkin clears it.
		if (shaderWidth == 0) {
			shaderWidth = getMeasuredWidth();
			if (shaderWidth > 0) {
				Paint paint = getPaint();
				// The gradient runs diagonally from the top-left corner to the bottom-right and is
				// clamped beyond those ends. The text is also drawn fake-bold.
				LinearGradient shader = new LinearGradient(0, 0, getMeasuredWidth(), getMeasuredHeight(), new int[]{begin, end}, null, Shader.TileMode.CLAMP);
				paint.setShader(shader);
				paint.setFakeBoldText(true);
			}
		}
	}
	public void refreshSkin() {
		// Any XML overrides are dropped here, because both colors come from the skin again.
		beginColor = SkinManager.getInstance(getContext()).getColor(R.color.bookstore_model_item_title_begin_default_color);
		endColor = SkinManager.getInstance(getContext()).getColor(R.color.bookstore_model_item_title_end_default_color);
		shaderWidth = 0;
		applyGradient(beginColor, endColor);
	}
}
