/*
 * Shows a topic banner made of an optional full-width image kept at its aspect ratio, an optional
 * title and a divider. setBannerData sets visibility and the image container's height, and stores
 * the image info and pixel size. onAttachedToWindow later uses those stored values to show a skin
 * placeholder and load a sized image, so data must be set before attachment for the image to load.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.framework.SkinManager;
import com.netease.pris.R;
import com.netease.pris.atom.data.ImageInfo;
import com.netease.pris.template.TemplateImage;
import com.netease.pris.util.PhoneUtil;

public class SpecialTopicBanner extends RepeatBgLinearLayout {
	private LinearLayout container;
	private UrlImageView image;
	private TextView titleView;
	private ImageInfo imageInfo;
	private View divider;
	private String title;
	private String subtitle;
	private int screenWidth;
	/**
	 * Computed in setBannerData and reused in onAttachedToWindow to request an image of matching
	 * size.
	 */
	private int bannerHeight;

	public SpecialTopicBanner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SpecialTopicBanner(Context context) {
		super(context);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		image = (UrlImageView) findViewById(R.id.banner_img);
		titleView = (TextView) findViewById(R.id.banner_title);
		divider = findViewById(R.id.divider);
		container = (LinearLayout) findViewById(R.id.banner_image_container);
	}

	public void setBannerData(ImageInfo imageInfo, String subName, String title) {
		subtitle = subName;
		this.title = title;

		// Without an image the divider shows when either the title or the subtitle is non-empty;
		// with one it follows the title alone.
		if (imageInfo == null) {
			container.setVisibility(View.GONE);

			if (!TextUtils.isEmpty(this.title)) {

				titleView.setVisibility(View.VISIBLE);
				titleView.setText(this.title);

			} else {
				titleView.setVisibility(View.GONE);

			}
			if (TextUtils.isEmpty(this.title) && TextUtils.isEmpty(this.subtitle)) {
				divider.setVisibility(View.GONE);
			} else {
				divider.setVisibility(View.VISIBLE);
			}

		} else {

			// Stored only on this branch; a later call with null leaves earlier info in place.
			this.imageInfo = imageInfo;
			// Integer math: a 640x320 image on a 1080 px wide screen gives 320*1080/640 = 540 px.
			int w = imageInfo.getWidth(),h = imageInfo.getHeight();
			screenWidth = PhoneUtil.getScreenWidth(getContext());
			// Keep the image's aspect ratio at full screen width
			bannerHeight = h*screenWidth/w;

	        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) container.getLayoutParams();
	        params.height = bannerHeight;
	        container.setLayoutParams(params);
			container.setVisibility(View.VISIBLE);

			if (!TextUtils.isEmpty(this.title)) {
				titleView.setVisibility(View.VISIBLE);
				titleView.setText(this.title);
				
				divider.setVisibility(View.VISIBLE);
			} else {
				
				titleView.setVisibility(View.GONE);
				divider.setVisibility(View.GONE);
			}

		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		// Nothing loads without stored image info, so a view attached before setBannerData or
		// after release shows no image.
		if (imageInfo == null)
			return;

		// The skin's default logo is shown first as a placeholder.
		Drawable d = SkinManager.getInstance(getContext()).getDrawable(
				R.drawable.zixun_banner_logo_default);
		image.setImageDrawable(d);

		// The image is requested at the banner's pixel size.
		String url = TemplateImage.toSizedImagePath(imageInfo.getUrl(), screenWidth,
				bannerHeight);

		image.setProperty(2, -1, -1, 2, 0);
		image.loadImage(url, true);

	}

	/** Drops the pending image load and the kept image info. */
	public void release() {
		imageInfo = null;
		if (image != null) {
			image.resetImage(null, false);
		}
	}
}
