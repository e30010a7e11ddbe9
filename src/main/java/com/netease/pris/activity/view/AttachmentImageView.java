/*
 * Draws an image tile in three layers: the ImageView's picture clipped to the right of the left
 * padding, a skinned background over the full view, and an overlay drawable on top. A click on the
 * view shows or hides the overlay. The view always measures to the background's intrinsic size.
 * drawBounds doubles as a dirty flag: emptying it makes the next onDraw reset the layer bounds to
 * the view size.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.netease.framework.SkinManager;
import com.netease.pris.R;

public class AttachmentImageView extends ImageView implements
		View.OnClickListener {

	// 背景
	private Drawable background;

	// 叠加层
	private Drawable overlay;

	private Rect drawBounds = new Rect();

	// 是否隐藏叠加层
	private boolean overlayHidden = false;

	public AttachmentImageView(Context context) {
		this(context, null);
	}

	public AttachmentImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AttachmentImageView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);

		setScaleType(ScaleType.CENTER_CROP);
		overlay = getResources().getDrawable(R.drawable.attachment_yes);
		background = SkinManager.getInstance(getContext()).getDrawable2(R.drawable.attachment_bg);
		background.setCallback(this);
		Rect padding = new Rect();
		int width = background.getIntrinsicWidth();
		int height = background.getIntrinsicHeight();
		// A left padding of width minus height leaves a square image area at the right: a 120 by
		// 80 background gives 40 px of padding and an 80 by 80 image.
		padding.left = width - height;
		setPadding(padding.left, padding.top, padding.right, padding.bottom);

		setOnClickListener(this);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Ignores both measure specs, so layout params cannot stretch or shrink this view.
		int width = background.getIntrinsicWidth();
		int height = background.getIntrinsicHeight();
		setMeasuredDimension(width, height);
	}

	@Override
	protected boolean verifyDrawable(Drawable who) {
		// Accepting the background and overlay lets their invalidate callbacks trigger a redraw of
		// this view.
		boolean result = super.verifyDrawable(who);
		result = result || who == background;
		result = result || who == overlay;
		return result;
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		if (background != null) {
			int[] state = getDrawableState();
			background.setState(state);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int shrinkLeft = getPaddingLeft();
		int j = canvas.save();
		// Clipping before the image is drawn keeps a centre-cropped picture out of the padding
		// strip; restoreToCount removes the clip before the layers are drawn.
		canvas.clipRect(shrinkLeft, 0, getWidth(), getHeight());

		super.onDraw(canvas);
		canvas.restoreToCount(j);

		Rect bounds = drawBounds;
		if (bounds.isEmpty()) {
			int width = getWidth();
			int height = getHeight();
			bounds.set(0, 0, width, height);
			background.setBounds(bounds);
			if (overlay != null && !overlayHidden) {
				overlay.setBounds(0, 0, width, height);
			}
		}

		background.draw(canvas);
		if (overlay != null && !overlayHidden) {
			overlay.draw(canvas);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		drawBounds.setEmpty();
	}

	/**
	 * 设置显示内容，背景不变
	 * 
	 * @param id
	 *            绘制资源id，小于0则取消设置
	 */
	public void setOverlay(int id) {
		// A newly loaded overlay has no bounds until the next draw, which emptying drawBounds
		// forces.
		if (id >= 0) {
			overlay = getResources().getDrawable(id);
			drawBounds.setEmpty();
		} else {
			overlay = null;
		}
	}

	/**
	 * 是否显示对勾叠加层
	 */
	public boolean isOverlayShown() {
		return !overlayHidden;
	}


	@Override
	public void onClick(View v) {
		if (v == null || v != this) {
			return;
		}

		overlayHidden = !overlayHidden;
		if (!overlayHidden) {
			drawBounds.setEmpty();
		}
		invalidate();
	}

	public void clearCallbacks() {
		if (overlay != null) {
			overlay.setCallback(null);
			background.setCallback(null);
		}
	}
}
