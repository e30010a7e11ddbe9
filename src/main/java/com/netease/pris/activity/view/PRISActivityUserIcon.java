/*
 * A user badge showing an avatar bitmap, a nickname and a gender label, each found in the inflated
 * layout by onFinishInflate, so the setters rely on XML inflation having finished. setIcon makes
 * the image visible before showing the bitmap, and setGender paints its text in a fixed mid grey
 * on every call.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.pris.R;

public class PRISActivityUserIcon extends RelativeLayout {

	private ImageView iconImage;
    
	private TextView nameText;
	
	private TextView genderText;
	
	public PRISActivityUserIcon(Context context) {
		super(context);
	}

	public PRISActivityUserIcon(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setIcon(Bitmap bitmap){
		iconImage.setVisibility(VISIBLE);
		iconImage.setImageBitmap(bitmap);
		invalidate();
	}
	
	public void setName(String nickName){
		nameText.setText(nickName);
	}
	
	public void setGender(String gender){
		genderText.setText(gender);
		genderText.setTextColor(Color.rgb(102, 102, 102));
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		iconImage = (ImageView)findViewById(R.id.ui_userinfo_icon_image);
		nameText = (TextView)findViewById(R.id.ui_userinfo_icon_name);
		genderText = (TextView)findViewById(R.id.ui_userinfo_icon_gender);
	}

}
