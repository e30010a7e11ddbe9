/*
 * Shows an advertisement dialog built from an AdItem, an optional bitmap and optional string
 * resource ids, and showDialog creates and shows it in one call. The constructor stores its
 * arguments, then initViews inflates and sizes the layout, then bindData fills the views. When a
 * bitmap or resource id is missing, bindData falls back to the AdItem's text and an image loaded
 * asynchronously. onClick reports index 1 for the action button and then dismisses, and reports
 * index 2 for the image while leaving the dialog open.
 */
package com.netease.pris.activity.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.ad.document.AdItem;
import com.netease.pris.R;
import com.netease.pris.template.TemplateImage;
import com.netease.pris.util.PhoneUtil;
import com.netease.util.ImageUtilNew;

import imageloader.core.loader.LoadCompleteCallback;

public class CustomAdDialog extends Dialog implements View.OnClickListener {
	Context context;

	public interface DialogListener {
		void onAction(int index);
	}

	/**
	 * The value -1 marks an id as unset; bindData tests for values greater than 0, so 0 and any
	 * negative id also count as absent.
	 */
	private int titleResId = -1;
	private int messageResId = -1;
	private int buttonResId = -1;
	private AdItem adItem = null;
	private Bitmap bitmap = null;

	TextView titleView;
	TextView messageView;
	Button operateButton;
	DialogListener listener;
	ImageView imageView;

	TextView subTitleView;

	/**
	 * Reached only through this(context), so all fields are assigned before the views are built.
	 */
	private CustomAdDialog(Context context) {
		super(context);
	}

	public static void showDialog(Context context, AdItem item, Bitmap bitmap,
			int titleResId, int messageResId, int buttonResId,
			DialogListener listener) {
		new CustomAdDialog(context, item, bitmap, titleResId, messageResId,
				buttonResId, listener).show();
	}

	public CustomAdDialog(Context context, AdItem adItem, Bitmap bitmap,
			int titleResId, int messageResId, int buttonResId,
			DialogListener listener) {
		this(context);
		this.context = context;
		this.adItem = adItem;
		this.bitmap = bitmap;
		this.titleResId = titleResId;
		this.messageResId = messageResId;
		this.buttonResId = buttonResId;
		this.listener = listener;
		// bindData writes into views looked up by initViews, so this order must stay.
		initViews();
		bindData();
	}

	private void initViews() {
		// requestWindowFeature must come before setContentView, because Android rejects it once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(com.netease.pris.R.layout.message_ad_dialog);
		// An empty BitmapDrawable replaces the default window background, so only the layout's own
		// background shows.
		getWindow().setBackgroundDrawable(new BitmapDrawable());
		// The width is the first value from PhoneUtil.getScreenSize divided by 1.2 and truncated;
		// for example, 1080 gives 900.
		int screensize = (int) (PhoneUtil.getScreenSize(context)[0] / 1.2f);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) findViewById(
				com.netease.pris.R.id.linearLayout_main).getLayoutParams();
		params.width = screensize;

		titleView = (TextView) findViewById(com.netease.pris.R.id.dialog_title);
		messageView = (TextView) findViewById(com.netease.pris.R.id.dialog_message);
		operateButton = (Button) findViewById(com.netease.pris.R.id.button_operate);
		operateButton.setOnClickListener(this);
		
		imageView = (ImageView) findViewById(com.netease.pris.R.id.dialog_img);
		imageView.setOnClickListener(this);
		subTitleView = (TextView)findViewById(com.netease.pris.R.id.tv_advertise_sub_title);
	}

	private void bindData() {
		if (titleResId > 0) {
			titleView.setText(titleResId);
			titleView.setVisibility(View.VISIBLE);
		} else {
			titleView.setVisibility(View.GONE);
		}

		if (buttonResId > 0) {
			operateButton.setText(buttonResId);
		}

		// A message resource takes precedence over the AdItem's main title; if neither is present,
		// the layout's text is left as it is.
		if (messageResId > 0) {
			messageView.setText(messageResId);
		} else if (null != adItem) {
			String msg = adItem.getMainTitle();
			messageView.setText(msg);
		}

		if (null != bitmap) {
			imageView.setImageBitmap(bitmap);
		} else {
			// Loading starts only when no bitmap was passed in, and loadImage does nothing without
			// an AdItem, so the image can stay empty.
			loadImage();
		}
		String subTitle = null;
		if (adItem != null) {
			subTitle = adItem.getSubTitle();
		}
		// The fallback label is used when there is no AdItem or when its subtitle is null or
		// empty.
		if (TextUtils.isEmpty(subTitle)){
			subTitle = context.getResources().getString(com.netease.pris.R.string.ad_tuiguang);
		}
		subTitleView.setText(subTitle);

		operateButton.setVisibility(View.VISIBLE);
	}
	/**
	 * Requests the AdItem's image URL through TemplateImage.toSizedImagePath with 0,0 and loads it
	 * asynchronously. On success the result is stored in the bitmap field and shown; on failure it
	 * is ignored and the image view keeps whatever it showed before.
	 */
	void loadImage(){
		if(null != adItem){
			String url = adItem.getImgURL();
			url = TemplateImage.toSizedImagePath(url, 0, 0);
			ImageUtilNew.loadImage(context, url,new LoadCompleteCallback() {
				@Override
				public void onLoadComplete(Object param) {
					applyBitmap(((Bitmap)param));
				}

				@Override
				public void onLoadFailed(Exception e) {

				}

				public void applyBitmap(Bitmap b) {
					bitmap = b;
					imageView.setImageBitmap(bitmap);
				}
			});
		}
	}

	@Override
	public void onClick(View arg0) {
		// Without a listener, clicks are ignored entirely, so even the action button then does not
		// dismiss the dialog.
		if (this.listener != null) {
			switch (arg0.getId()) {
			case com.netease.pris.R.id.button_operate:
				listener.onAction(1);
				dismiss();
				break;
			// An image tap is reported without dismissing, so the dialog stays open after it.
			case com.netease.pris.R.id.dialog_img:
				listener.onAction(2);
				break;
			}
		}
	}
}
