/*
 * Draws one line of text centered in the view through a gray-to-white horizontal gradient. Once
 * started, each draw slides the gradient by the elapsed time and invalidates again, so the
 * highlight sweeps continuously until started or disabled turns it off.
 */
package com.netease.yq.common.adsdk.ad.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.view.View;

import com.netease.yq.common.adsdk.ad.document.AdSize;

// 显示“点击开始下载”滚动渐变效果
public class MaskedTextView extends View {
	private Paint paint;
	private Shader gradientShader;
	private float scrollOffset=50;
	private long lastDrawTime = System.currentTimeMillis();

	private boolean started = false;
	private String text = "";

	private boolean disabled = false;

	public MaskedTextView(Context context) {
		super(context);
		initPaint();
	}

	int textHeight;
	int textWidth;
	int textSize;
	int paddingX;
	Paint.FontMetrics fontMetrics;

	private void initPaint() {

		// The first 70% of each 200 px band is flat gray and the last 30% fades to white; MIRROR
		// reflects the band, so the highlight repeats along the text.
		int[] colors = new int[] { Color.argb(0xff, 0x78, 0x78, 0x78),
				Color.argb(0xff, 0x78, 0x78, 0x78),
				Color.argb(0xff, 0xff, 0xff, 0xff) };

		float[] positions = new float[] { 0.0f, 0.7f, 1.0f };

		paint = new Paint();
		paint.setColor(Color.WHITE);// you may not need this, already has color
									// no effect with color
		paint.setAntiAlias(true);// antialias goes very smooth
		// Uses integer arithmetic with a floor of 24: an AdSize.height of 48 gives 18, which is
		// raised to 24, while 100 gives 37.
		textSize = AdSize.height * 3/8;
		if(textSize<24) textSize = 24;
		paint.setTextSize(textSize);// must be an integer/double, cannot ba a
									// percentage
											

		gradientShader = new LinearGradient(0, 0, 200, 0, colors, positions,
				Shader.TileMode.MIRROR);
		
		paint.setShader(gradientShader);
		fontMetrics = paint.getFontMetrics();
		
		textHeight = (int) (fontMetrics.descent - fontMetrics.ascent);

		textWidth = (int) paint.measureText(text);

	}

	@Override
	protected void onDraw(Canvas canvas) {
		if(disabled)
		{
			started = false;
			//not drawing
			return;
		}
		
		long newTime = System.currentTimeMillis();
		// The offset grows by the elapsed milliseconds divided by 4.5; for example, 45 ms between
		// frames moves the gradient 10 px.
		float delta = (newTime-lastDrawTime)/4.5f;
		scrollOffset+=delta;
		
		Matrix gradientMatrix = new Matrix();
		if(started)
		{
			gradientMatrix.setTranslate(scrollOffset, 0);
			this.invalidate();
		}
		else
			gradientMatrix.setTranslate(0,0);
		gradientShader.setLocalMatrix(gradientMatrix);
		
		int x = (this.getWidth()-(int)paint.measureText(text))/2;
		// Centers the text box vertically: with height 60, text height 30 and bottom 8, the
		// baseline lands at 45 - 8 = 37.
		int y = (this.getMeasuredHeight() + textHeight)
				/ 2
				- (int) fontMetrics.bottom;
		
		canvas.drawText(text, x, y, paint);
		
		lastDrawTime = newTime;
	}
	
	public void setStart(boolean start)
	{
		this.started = start;
		invalidate();
	}

	public void setText(String text) {
		this.text = text;
		this.textWidth = (int)this.paint.measureText(text);
	}
	
	public void setPaddingX(int px)
	{
		this.paddingX = px;
	}
}
