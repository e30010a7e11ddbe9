/*
 * Lets the user mark a crop area on a page preview and returns it to the caller as a
 * comma-separated string of fractions. launchForResult passes the page index, which is read before
 * the base onCreate runs. onCreate wires the views and a global-layout listener, and sets the
 * ratio toggle from PDFActivity.tailorRatios. onClick acts only while tailorEnabled is true. On
 * submit, the TailorView selection is shifted by the handle radius and divided by the image size.
 * When the ratio toggle is on, a horizontally mirrored rectangle is added, placed before or after
 * the main one depending on page parity.
 */
package com.netease.pris.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.netease.framework.BaseActivity;
import com.netease.framework.SkinManager;
import com.netease.pris.R;
import com.netease.pris.activity.view.TailorView;

public class PDFTailorActivity extends BaseActivity implements View.OnClickListener {

	RelativeLayout rootLayout;
	ImageView previewImage;
	TailorView tailorView;
	Button confirmButton;
	View ratioButton;
	ImageView toggleIcon;
	ImageView closeButton;
	ImageView submitButton;
	int pageWidth;
	int pageHeight;
	PointF pageScale;
	float ratio;
	/**
	 * Displayed image size in pixels; the submit branch divides selection coordinates by these, so
	 * they must be set before it runs.
	 */
	int imageWidth;
	int imageHeight;
	int pageIndex;

	Bitmap pageBitmap;
	/**
	 * When true, the submit result carries a mirrored second rectangle as well as the main one.
	 */
	boolean ratioSelected = false;
	/**
	 * Gates every click in onClick; while it is false, all buttons do nothing.
	 */
	boolean tailorEnabled = false;

	/**
	 * Registered on the root layout's view tree in onCreate and given this activity.
	 */
	ViewTreeObserver.OnGlobalLayoutListener layoutListener = new TailorLayoutListener(this);

	/**
	 * context is cast to Activity, so passing any other Context throws ClassCastException.
	 */
	public static void launchForResult(Context context, int pageIndex,
			int requestCode) {
		Intent intent = new Intent(context, PDFTailorActivity.class);
		intent.putExtra("index", pageIndex);
		((Activity) context).startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A missing extra leaves pageIndex at 0, which the submit branch treats as an odd page.
		try {
			Intent intent = getIntent();
			if (intent != null) {
				pageIndex = intent.getIntExtra("index", 0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onCreate(savedInstanceState);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		hideHeader();

		setContentView(R.layout.pdf_tailor);
		rootLayout = (RelativeLayout) findViewById(R.id.root_layout);
		rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(
				layoutListener);
		previewImage = (ImageView) findViewById(R.id.preview_image);
		tailorView = (TailorView) findViewById(R.id.tailor_image);
		tailorView.setVisibility(View.GONE);
		confirmButton = (Button) findViewById(R.id.confirm);
		confirmButton.setOnClickListener(this);
		View mediation = findViewById(R.id.mediation);
		ratioButton = findViewById(R.id.ratio_button_container);
		ratioButton.setOnClickListener(this);
		toggleIcon = (ImageView) findViewById(R.id.ratio_button_icon);
		closeButton = (ImageView) findViewById(R.id.tailor_close);
		closeButton.setOnClickListener(this);
		submitButton = (ImageView) findViewById(R.id.tailor_confirm);
		submitButton.setOnClickListener(this);

		// An empty ratio list hides the confirm button and its separator. A list of 8 values, the
		// count a two-rectangle result carries, starts with the toggle on.
		if (PDFActivity.tailorRatios.length == 0) {
			// hide ratio.
			confirmButton.setVisibility(View.GONE);
			mediation.setVisibility(View.GONE);
		} else if (PDFActivity.tailorRatios.length == 8) {
			// already lock a ratio.
			setToggleState(true);
		}
	}

	/**
	 * Keeps the flag and the icon in step; both images come from SkinManager so they follow the
	 * current skin.
	 */
	private void setToggleState(boolean lock) {
		if (lock) {
			ratioSelected = true;
			toggleIcon.setImageDrawable(SkinManager.getInstance(this)
					.getDrawable(R.drawable.ic_tai_btn_on));
		} else {
			ratioSelected = false;
			toggleIcon.setImageDrawable(SkinManager.getInstance(this)
					.getDrawable(R.drawable.ic_tai_btn_off));
		}
	}

	@Override
	public void onClick(View v) {
		if (tailorEnabled) {
			switch (v.getId()) {
			// Returns OK with an empty tailor_result, unlike the crop submitted through
			// tailor_confirm.
			case R.id.confirm:
				Intent intent = new Intent();
				intent.putExtra("tailor_result", "");
				setResult(Activity.RESULT_OK, intent);
				finish();
				break;
			case R.id.ratio_button_container:
				if (ratioSelected) {
					setToggleState(false);
				} else {
					setToggleState(true);
				}
				break;
			// Finishes without setResult, so the caller receives RESULT_CANCELED.
			case R.id.tailor_close:
				finish();
				break;
			case R.id.tailor_confirm:
				// handle tailor pictures.
				RectF pcRect = tailorView.getSelectRect();
				float padding = tailorView.getPointRadius();
				RectF pRect = new RectF();
				pRect.left = pcRect.left - padding;
				pRect.top = pcRect.top - padding;
				pRect.right = pcRect.right - padding;
				pRect.bottom = pcRect.bottom - padding;

				// Use the percentage.
				RectF fRect = new RectF();
				// Converts to fractions of the displayed image; for example, 50 / 500 gives 0.1.
				fRect.left = pRect.left / imageWidth;
				fRect.top = pRect.top / imageHeight;
				fRect.right = pRect.right / imageWidth;
				fRect.bottom = pRect.bottom / imageHeight;

				StringBuffer result = new StringBuffer();
				if (ratioSelected) {
					RectF mRect = new RectF();
					// Reflects the main rectangle about the vertical centre line; for example,
					// main left 0.1 and right 0.4 give a mirror from 0.6 to 0.9 with the same top
					// and bottom.
					mRect.left = 1 - fRect.right;
					mRect.top = fRect.top;
					mRect.right = mRect.left + fRect.width();
					mRect.bottom = fRect.bottom;
					// pageIndex is zero-based, so index 0 is page 1 and counts as odd, while index
					// 1 counts as even.
					if ((pageIndex + 1) % 2 == 1) {
						// 奇数页的mirrorPart应该跟在正图之后
						result.append(fRect.left).append(",")
								.append(fRect.top).append(",")
								.append(fRect.right).append(",")
								.append(fRect.bottom).append(",")
								.append(mRect.left).append(",")
								.append(mRect.top).append(",")
								.append(mRect.right).append(",")
								.append(mRect.bottom).append(",");
					} else {
						// 偶数页的mirrorPart应该跟在正图之前
						result.append(mRect.left).append(",")
								.append(mRect.top).append(",")
								.append(mRect.right).append(",")
								.append(mRect.bottom).append(",")
								.append(fRect.left).append(",")
								.append(fRect.top).append(",")
								.append(fRect.right).append(",")
								.append(fRect.bottom).append(",");
					}
				} else {
					// 只发送正图
					result.append(fRect.left).append(",").append(fRect.top)
							.append(",").append(fRect.right).append(",")
							.append(fRect.bottom).append(",");
				}
				Intent confirmIntent = new Intent();
				// Each number is followed by a comma, including the last, so the string holds 4 or
				// 8 values and ends with a trailing comma.
				confirmIntent.putExtra("tailor_result", result.toString());
				setResult(Activity.RESULT_OK, confirmIntent);
				finish();
				break;
			}
		}
	}

}
