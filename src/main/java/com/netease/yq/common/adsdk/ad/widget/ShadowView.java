/*
 * A horizontal bar with a translucent black background and a double white outline, holding a
 * MaskedTextView prompt that starts at once and a download icon. onWindowFocusChanged and
 * getDownloadBtRect read the icon's bounds after layout, so callers can test whether a touch
 * landed on the icon.
 */
package com.netease.yq.common.adsdk.ad.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class ShadowView extends LinearLayout {

	ImageView downloadIcon;
    
	Rect downloadRect;

	public ShadowView(Context context) {
		super(context);
		
		initLayout();
	}
	
	private void initLayout()
	{
		LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 
												LinearLayout.LayoutParams.FILL_PARENT);
				
		this.setGravity(Gravity.CENTER_VERTICAL);
		this.setLayoutParams(lParams);
		this.setOrientation(HORIZONTAL);
		this.setPadding(4, 4, 4, 4);
		
		RectShape rs= new RectShape();
		ShapeDrawable dr = new ShapeDrawable(rs);
		// An alpha of 180 out of 255 keeps the bar about 70% opaque black.
		dr.getPaint().setARGB(180, 0, 0, 0);
		dr.getPaint().setStyle(Paint.Style.FILL);
		this.setBackgroundDrawable(dr);

		
		MaskedTextView prompt = new MaskedTextView(getContext());
		LayoutParams lp = new LayoutParams(0,
				LinearLayout.LayoutParams.FILL_PARENT);
		// Both children have width 0 and share the space by weight, 0.7 to 0.1 out of a total of
		// 0.8: with 400 px to share, the prompt gets 350 px and the icon 50 px.
		lp.weight = 0.7f;
		prompt.setLayoutParams(lp);
		prompt.setPaddingX(20);
		
		prompt.setText("点击开始下载");
		prompt.setStart(true);
		this.addView(prompt);
		
		downloadIcon = new ImageView(getContext());
		lp = new LayoutParams(0,
				LinearLayout.LayoutParams.FILL_PARENT);
		lp.gravity = Gravity.RIGHT;
		lp.weight = 0.1f;
		downloadIcon.setLayoutParams(lp);
		downloadIcon.setId(999);
		
		// The icon drawable is looked up by name in the host package at run time.
		int res = getContext().getResources().getIdentifier("ad_download_icon", "drawable", getContext().getPackageName());;
		downloadIcon
				.setImageResource(res);
		downloadIcon.setClickable(true);
		downloadIcon.setFocusable(true);
		this.addView(downloadIcon);
		
		this.requestLayout();
		this.invalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas){
		super.onDraw(canvas);
		
		Paint p = new Paint();
		p.setColor(Color.WHITE);
		p.setStyle(Paint.Style.STROKE);
		p.setAntiAlias(true);
		// Two hairline rectangles, inset by 1 and 2 px, form a two-pixel white frame just inside
		// the view's edges.
		RectF r = new RectF(1,1,this.getWidth()-2, this.getHeight()-2);
		canvas.drawRect(r, p);
		r = new RectF(2,2,this.getWidth()-3, this.getHeight()-3);
		canvas.drawRect(r, p);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus)
	{
		super.onWindowFocusChanged(hasWindowFocus);
		downloadRect = new Rect(this.downloadIcon.getLeft(),this.downloadIcon.getTop(),this.downloadIcon.getRight(),this.downloadIcon.getBottom());
	}
	
	public Rect getDownloadBtRect()
	{
		// Rebuilt on each call so it follows the latest layout; the bounds are in this layout's
		// coordinates, since getLeft and getTop are relative to the parent.
		downloadRect = new Rect(this.downloadIcon.getLeft(),this.downloadIcon.getTop(),this.downloadIcon.getRight(),this.downloadIcon.getBottom());
		return downloadRect;
	}
}
