/*
 * Checkbox built from an inflated image-and-text layout: a click on that layout toggles the state.
 * setChecked swaps the image between two drawables fetched through SkinManager by resource id.
 * setStyle supplies the text, the color and both drawable ids, then resets the box to unchecked,
 * so it must run before setChecked can show the intended images.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.framework.SkinManager;
import com.netease.pris.R;

public class CustomCheckBox extends LinearLayout implements View.OnClickListener {

	public CustomCheckBox(Context context) {
		this(context, null);
	}
	
	public CustomCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The context is stored before initLayout, which needs it to get the inflater.
		this.context = context;
		initLayout();
	}
	
	private void initLayout() {
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout linearLayout = (LinearLayout)inflater.inflate(R.layout.custom_checkbox_layout, null);
		linearLayout.setOnClickListener(this);
		// With a null root the inflated layout gets no parameters from its XML, so wrap-content
		// parameters are supplied here.
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		addView(linearLayout, params);
		
		picView = (ImageView)linearLayout.findViewById(R.id.imageView_pic);
		desView = (TextView)linearLayout.findViewById(R.id.textView_des);
	}
	
	public void setStyle(int textSize, int textColor, int desStringId, int drawableId1, int drawableId2) {
		// textSize is a dimension resource id; its pixel value is applied in PX units so it is not
		// scaled a second time.
		desView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(textSize));
		textColorResId = textColor;
		desView.setTextColor(SkinManager.getInstance(context).getColor(textColorResId));
		desView.setText(desStringId);
		checkedResId = drawableId1;
		uncheckedResId = drawableId2;
		
		setChecked(false);
	}
	
	public void setChecked(boolean checked) {
		this.checked = checked;
		if (this.checked)
			picView.setImageDrawable(SkinManager.getInstance(context).getDrawable2(checkedResId));
		else
			picView.setImageDrawable(SkinManager.getInstance(context).getDrawable2(uncheckedResId));
	}
	
	public boolean isChecked() {
		return checked;
	}
	
	@Override
	public void onClick(View view) {
		// Toggling sends no notification; callers read the state with isChecked.
		setChecked(!checked);
	}
	
	Context context;
	ImageView picView;
	TextView desView;
	int uncheckedResId;
	int checkedResId;
	int textColorResId;
	boolean checked;

}
