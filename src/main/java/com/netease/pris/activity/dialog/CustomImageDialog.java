/*
 * Shows an image from a URL in a centered PopupWindow over an activity, dims the activity's window
 * while it is up, and reports close and image taps through DialogClickListener. The constructor
 * builds the popup. showPopup checks that the activity is still alive, rebuilds the popup if an
 * earlier dismissal cleared it, and sets a placeholder. It then starts an asynchronous load that
 * resizes the image view, shows the popup and lowers the window alpha to 0.5. On dismissal the
 * alpha goes back to 1, popupWindow is cleared, and onClose fires only while notifyOnDismiss is
 * true.
 */
package com.netease.pris.activity.dialog;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.netease.pris.R;
import com.netease.pris.activity.PRISActivitySetting;
import com.netease.pris.activity.view.UrlGifImageView;
import com.netease.pris.util.PhoneUtil;
import com.netease.util.ImageUtilNew;

import imageloader.core.loader.LoadCompleteCallback;

public class CustomImageDialog implements View.OnClickListener {

	public interface DialogClickListener {
		void onClose();
		void onImageClick();
	}

	private PopupWindow popupWindow;
	Activity activity;

	UrlGifImageView imageView;

	ImageView closeButton;

	DialogClickListener clickListener;

	String imageUrl;

	public CustomImageDialog(Activity activity, String url) {
		this.activity = activity;
		initPopup();
		// Starts true so that dismissals by an outside touch or the back key also report onClose.
		notifyOnDismiss = true;
		imageUrl = url;
	}

	/**
	 * Builds a fresh popup and view set. Focusable and outside-touchable, together with a
	 * background drawable, let outside taps and the back key dismiss the popup.
	 */
	private void initPopup() {
		popupWindow = new PopupWindow(activity);
		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popupView = inflater.inflate(R.layout.custom_image_dailog, null);
		imageView = (UrlGifImageView) popupView.findViewById(R.id.iv_image);
		imageView.setOnClickListener(this);
		closeButton = (ImageView) popupView.findViewById(R.id.iv_close);
		closeButton.setOnClickListener(this);
		popupWindow.setContentView(popupView);
		popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
	}

	public void setListener(DialogClickListener listener) {
		this.clickListener = listener;
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void showPopup(final View parent, Activity ac) {
		// The popup is not shown for a missing or finishing activity, or on API 17 and later for a
		// destroyed one, since attaching a window to it would fail.
		if (ac == null || ac.isFinishing()) {
			return;
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && ac.isDestroyed()) {
			return;
		}
		// The dismiss listener sets popupWindow to null, so each show after a dismissal builds a
		// new popup and replaces imageView and closeButton.
		if (popupWindow == null) {
			initPopup();
		}
		// The placeholder drawable depends on the current skin and is shown until the load
		// completes.
		int place = PRISActivitySetting.isDefaultSkin(activity)?
				R.drawable.new_user_welfare_placeholder_black :
				R.drawable.new_user_welfare_placeholder;
		imageView.setImageResource(place);
		ImageUtilNew.loadImage(activity, imageUrl,new LoadCompleteCallback() {
			@Override
			public void onLoadComplete(Object param) {
				applyBitmap(((Bitmap)param));
			}

			public void applyBitmap(final Bitmap b) {
				int width = b.getWidth();
				int height = b.getHeight();
				int[] screenSize = PhoneUtil.getScreenSize(activity);
				int screenWidth = screenSize[0];
				int screenHeight = screenSize[1];
				// scale relative to a 750px wide layout
				int showWidth = screenWidth * width/750;
				int showHeight = screenWidth * height/750;
				Log.d("width_height", " bitmap width/height " + width+" /  " + height);
				Log.d("width_height", " screenWidth width/height " + screenWidth+" /  " + screenHeight);
				Log.d("width_height", " show bitmap width/height " + showWidth+" /  " + showHeight);
				imageView.getLayoutParams().width = showWidth;
				imageView.getLayoutParams().height = showHeight;
				imageView.setImageBitmap(b);

			}

			@Override
			public void onLoadFailed(Exception e) {

			}
		});
		// If showAtLocation throws, the exception is printed and setWindowAlpha is skipped, so the
		// activity is not left dimmed.
		try {
			popupWindow.setOnDismissListener(dismissListener);
			popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
			setWindowAlpha(ac, 0.5f);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets the activity window's alpha and adds FLAG_DIM_BEHIND; restoring only resets the alpha
	 * and leaves the flag set.
	 */
	private void setWindowAlpha(Activity activity, float alpha) {
		if (activity != null) {
			WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
			lp.alpha = alpha;
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			activity.getWindow().setAttributes(lp);
		}
	}

	/**
	 * Passing false suppresses onClose for this dismissal, and the flag stays false until a later
	 * call sets it again.
	 */
	public void dismissPopup(boolean isAutoClose) {
		notifyOnDismiss = isAutoClose;
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
	}

	PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {
		@Override
		public void onDismiss() {
			if (notifyOnDismiss && clickListener != null) {
				clickListener.onClose();
			}
			setWindowAlpha(activity, 1.0f);
			popupWindow = null;
		}
	};

	/**
	 * Read by dismissListener to decide whether onClose is reported.
	 */
	boolean notifyOnDismiss;

	/**
	 * Returns false once the popup has been dismissed, because dismissal clears the reference.
	 */
	public boolean isPopupShowing() {
		return popupWindow != null? popupWindow.isShowing(): false;
	}

	/**
	 * The close button dismisses with notification on, so onClose fires; an image tap only reports
	 * onImageClick and leaves the popup open.
	 */
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
			case R.id.iv_close:
				dismissPopup(true);
				break;
			case R.id.iv_image:
				if (clickListener != null) {
					clickListener.onImageClick();
				}
				break;
		}
	}
}
