/*
 * A horizontal index slider drawn as a row of dots, capped at 15, with one selected dot that shows
 * the 1-based index as a number. setDots sets the total and triggers a new layout, onMeasure sizes
 * the row from the dot count and spacing, and onDraw paints the plain dots and then the numbered
 * one. Touch events drag the numbered dot, snap it to the nearest index and report it to the
 * IndexSelectListener while moving and on release. currentIndex can also be set from outside
 * through setCurrentIndex.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetrics;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.netease.framework.SkinManager;
import com.netease.pris.R;

public class MainIndexDotView extends View {
	/**
	 * total is the number of selectable indexes and dotCount is the number of dots drawn, which is
	 * min(total, 15).
	 */
	int total = 0;
	int dotCount = 0;
	int dotSpacing;
	int startX;
	int endPadding;
	int topPadding;
	int bottomPadding;

	Bitmap normalBitmap;
	int normalWidth, normalHeight;

	Bitmap selectedBitmap;
	int selectedWidth, selectedHeight;

	/**
	 * Field initialisers run before the constructor body, and getResources works here because the
	 * View super constructor has already run.
	 */
	int textSize = (int) getResources().getDimension(R.dimen.main_index_dot_size);
	int textColor;

	int currentIndex = 0;
	float touchX;
	boolean touching;
	
	IndexSelectListener listener;

	public MainIndexDotView(Context context) {
		this(context, null);
	}

	public MainIndexDotView(Context context, AttributeSet attrs) {
		super(context, attrs);
		dotSpacing = (int) getResources().getDimension(R.dimen.main_index_dot_spacing);
		startX = (int) getResources().getDimension(R.dimen.main_index_dot_start_x);
		endPadding = (int) getResources().getDimension(R.dimen.main_index_dot_end_padding);
		topPadding = (int) getResources().getDimension(R.dimen.main_index_dot_top_padding);
		bottomPadding = (int) getResources().getDimension(R.dimen.main_index_dot_bottom_padding);
		normalBitmap = ((BitmapDrawable) SkinManager.getInstance(context).getDrawable(
				R.drawable.main_header_dot_normal)).getBitmap();
		selectedBitmap = ((BitmapDrawable) SkinManager.getInstance(context).getDrawable(
				R.drawable.main_header_dot_selected)).getBitmap();
		textColor = SkinManager.getInstance(context).getColor(R.color.main_index_dot_number_color);
		
		normalWidth = normalBitmap.getWidth();
		normalHeight = normalBitmap.getHeight();
		
		selectedWidth = selectedBitmap.getWidth();
		selectedHeight = selectedBitmap.getHeight();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		int height;
		int width;
		switch (heightMode) {
		case MeasureSpec.AT_MOST:
			// The natural height is the selected dot plus the vertical paddings, capped by the
			// parent's limit.
			height = Math.min(selectedHeight + topPadding + bottomPadding,
					heightSize);
			break;
		case MeasureSpec.EXACTLY:
			height = heightSize;
			break;
		case MeasureSpec.UNSPECIFIED:
			height = selectedHeight + topPadding + bottomPadding;
			break;
		default:
			height = 0;
			break;

		}
		switch (widthMode) {
		case MeasureSpec.AT_MOST:
			// The natural width spans from the left inset to the last dot plus the end padding;
			// for example startX 20, endPadding 20, dotSpacing 30 and 15 dots give 20 + 20 + 14 *
			// 30 = 460.
			width = Math.min(startX + endPadding + (dotCount - 1)
					* dotSpacing, widthSize);
			break;
		case MeasureSpec.EXACTLY:
			width = widthSize;
			break;
		case MeasureSpec.UNSPECIFIED:
			width = startX + endPadding + (dotCount - 1)
					* dotSpacing;
			break;
		default:
			width = 0;
			break;

		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Subtracting half the bitmap width centres each plain dot on startX + i * dotSpacing, and
		// each is centred vertically in the view.
		float normalStartX = startX - normalWidth / 2;
		float normalStartY = getHeight() / 2 - normalHeight / 2;
		for (int i = 0; i < dotCount; i++) {
			canvas.drawBitmap(normalBitmap, normalStartX, normalStartY, null);
			normalStartX += dotSpacing;
		}
		// While dragging, the numbered dot follows the finger at the clamped touchX instead of
		// sitting on an index position.
		if (touching) {
			float selectStartX = touchX - selectedWidth / 2;
			float selectStartY = getHeight() / 2 - selectedHeight / 2;
			canvas.drawBitmap(createDotBitmap(currentIndex), selectStartX,
					selectStartY, null);
		} else {
			// With 15 or fewer indexes each index has its own dot, so the numbered dot is centred
			// on the dot at currentIndex.
			if (total <= 15) {
				float selectStartX = startX + currentIndex
						* dotSpacing - selectedWidth / 2;
				float selectStartY = getHeight() / 2 - selectedHeight / 2;
				canvas.drawBitmap(createDotBitmap(currentIndex), selectStartX,
						selectStartY, null);
			} else {
				// With more than 15 indexes the numbered dot is placed proportionally along the
				// track in integer arithmetic; with width 460, startX 20, endPadding 20 and total
				// 30, index 29 gives 20 + 29 * 420 / 29 = 440, the same spot as the last of the 15
				// dots.
				float selectStartX = startX + currentIndex
						* (getWidth() - startX - endPadding) / (total - 1)
						- selectedWidth / 2;
				float selectStartY = getHeight() / 2 - selectedHeight / 2;
				canvas.drawBitmap(createDotBitmap(currentIndex), selectStartX,
						selectStartY, null);
			}
		}
		
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch that moves above the view is treated like a release, and onIndexSelected fires
		// only if a drag was in progress, so a cancel or release without a preceding down does not
		// report a selection.
		if (event.getY() < 0 || event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
			boolean wasTouching = touching;
			touching = false;
			if (wasTouching && listener != null) {
				listener.onIndexSelected(currentIndex);
			}
			postInvalidate();
			return true;
		}
		// ACTION_DOWN starts the drag and clamps touchX to the track but neither redraws nor
		// notifies; both happen only on ACTION_MOVE.
		if (event.getAction() == MotionEvent.ACTION_DOWN
				|| event.getAction() == MotionEvent.ACTION_MOVE) {
			touching = true;
			touchX = event.getX();
			// Clamping keeps the dragged dot between the first and last track positions.
			if (touchX < startX) {
				touchX = startX;
			}
			if (touchX > getWidth() - endPadding) {
				touchX = getWidth() - endPadding;
			}
			
			// snap the touch position to the nearest dot
			float loticidal = ((float) (getWidth() - startX - endPadding) / (float) (total - 1));
			int tmpCurrentIndex = (int) ((touchX - startX) / loticidal);
			// The index is rounded to whichever neighbour is closer; with width 300, startX 20,
			// endPadding 20 and total 5 the step is 65, so touchX 120 gives floor(100 / 65) = 1, a
			// distance of 35 to dot 1 against 30 to dot 2, and index 2 wins.
			if (touchX - startX - tmpCurrentIndex
					* loticidal <= loticidal * (tmpCurrentIndex + 1) + startX - touchX) {
				currentIndex = tmpCurrentIndex;
			} else {
				currentIndex = tmpCurrentIndex + 1;
			}
			// With a single index the step divides by zero, so the index is forced to the only
			// valid value.
			if(total == 1){
				currentIndex = 0;
			}
			// The listener receives the clamped touchX along with the index so it can follow the
			// finger.
			if (event.getAction() == MotionEvent.ACTION_MOVE) {
				if (listener != null) {
					listener.onIndexMoving(currentIndex, touchX);
				}
				postInvalidate();
			}
			return true;
		}
		return false;
		
	}


	/**
	 * A total of 15 or more always draws 15 dots; requestLayout is needed because the measured
	 * width depends on dotCount.
	 */
	public void setDots(int total) {
		this.total = total;
		if (total < 15) {
			this.dotCount = total;
		} else {
			this.dotCount = 15;
		}
		requestLayout();
	}

	public int getTotal() {
		return total;
	}

	public void setCurrentIndex(int index) {
		this.currentIndex = index;
		postInvalidate();
	}
	
	public int getCurrentIndex() {
		return currentIndex;
	}

	public void setOnSelectedIndexListener(IndexSelectListener listener) {
		this.listener = listener;
	}

	
	/**
	 * Builds a fresh ARGB bitmap on each call: the selected dot image with the 1-based index drawn
	 * in its centre.
	 */
	private Bitmap createDotBitmap(int index) {
		int selectedWidth = this.selectedWidth;
		int selectedHeight = this.selectedHeight;
		int textSize = this.textSize;
		Bitmap copyBitmap = Bitmap.createBitmap(selectedWidth, selectedHeight, Config.ARGB_8888);
		Canvas canvas = new Canvas(copyBitmap);
		canvas.drawBitmap(this.selectedBitmap, 0, 0, null);
		Paint paint = new Paint();
		paint.setColor(textColor);
		paint.setAntiAlias(true);
		paint.setTextSize(textSize);
		paint.setTextAlign(Align.CENTER);
		FontMetrics fm = paint.getFontMetrics();
		float fontHeight = fm.bottom - fm.top + 0.5f;  
		float textStartXPoint = selectedWidth / 2;  
		// The baseline is placed so that the font box, bottom minus top plus a 0.5 rounding, is
		// centred vertically: half the spare height above it, minus the descent below the
		// baseline.
		float textStartYPoint = selectedHeight 
				- (selectedHeight - fontHeight) / 2 - fm.descent;  
		canvas.drawText(index + 1 + "", textStartXPoint, textStartYPoint, paint);
		return copyBitmap;
	}
}
