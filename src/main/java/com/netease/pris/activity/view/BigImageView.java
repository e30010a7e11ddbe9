/*
 * A gallery page that shows one NTImage full size, with a progress bar while it loads. loadImage
 * first shows a cached file for the image URL directly. Otherwise it starts a loader request whose
 * callback, built in init, acts only for the URL currently recorded and reports back to the
 * gallery through the action callback. The gallery drives the page through setPosition,
 * onPageVisible and onPageInvisible, which reset zoom and change load priority. Child views are
 * bound only in onFinishInflate, and detaching drops the child and image references.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.netease.Log.AppLog;
import com.netease.file.ImageFile;
import com.netease.storage.cache.FileCache;
import com.netease.image.ImageLoader;
import com.netease.image.ImageLoader.ImageLoadCallback;
import com.netease.image.video.NTImage;
import com.netease.pris.R;
import com.netease.pris.util.UrlUtils;

public class BigImageView extends FrameLayout implements
		FlingGallery.GalleryPage, FlingGallery.ActionResponder {
	private ImageLoadCallback loadCallback;
	private Context context;
	private NEGifImageView imageView;
	private NTImage image;
	private ProgressBar progressBar;
	/**
	 * Set by setPosition. When they are equal, loadImage uses the higher priority value.
	 */
	private int currentIndex;
	private int targetIndex;
	private int groupId = -1;
	private final int invalidId = -1;
	/**
	 * Handle of the latest loader request, used to change its priority. It stays -1 until a
	 * request is made.
	 */
	private int loadToken;
	private int pendingToken;

	private FlingGallery.ActionResponseCallback galleryCallback;

	// image status
	public boolean ready = true;
	public boolean visible = true;

	// current image url being loaded
	private StringBuilder currentUrl;

	// fade in out animation
	private Animation fadeOutAnimation = new AlphaAnimation(1, 0);
	private Animation fadeInAnimation = new AlphaAnimation(0, 1);

	// image flags
	public class ImageFlags {
		private boolean visible;
		private boolean ready;

		public ImageFlags(boolean _visible, boolean _ready) {
			this.visible = _visible;
			this.ready = _ready;
		}
	}

	public BigImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.currentUrl = new StringBuilder();
		this.loadToken = invalidId;
		this.pendingToken = invalidId;
		init(context);
	}

	public BigImageView(Context context, int index, String galleryId) {
		super(context);
		this.currentUrl = new StringBuilder();
		this.loadToken = invalidId;
		this.pendingToken = invalidId;
		init(context);
	}

	public BigImageView(Context context) {
		super(context);
		this.currentUrl = new StringBuilder();
		this.loadToken = invalidId;
		this.pendingToken = invalidId;
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		loadCallback = new ImageLoadCallback() {
			@Override
			public void onImageLoaded(String url, Bitmap bitmap) {
				// Results that arrive after detach (imageView null) or for a superseded url are
				// ignored.
				if (imageView == null) {
					return;
				} else if (!currentUrl.toString().equals(url)) {
					return;
				}

				if (bitmap == null || bitmap.isRecycled()) {
					AppLog.warn("BigImageView", "bitmap is null || isrecycled");
				}

				progressBar.setVisibility(GONE);

				try {
					// the decoded bitmap is dropped; the cached file is shown instead
					if (bitmap != null && !bitmap.isRecycled()) {
						if (bitmap != null && !bitmap.isRecycled()) {
							bitmap.recycle();
						}
                        ImageFile imageFile = getCurImageFile();
                        if (imageFile != null) {
                            imageView.setImageURI(Uri.parse("file://" + imageFile.getPath()));
                        }
					} else {
						imageView.setImageResource(R.drawable.nowifi_smallpic);
					}

					int fromIndex = currentIndex;
					int toIndex = targetIndex;

					// The page counts as ready even when the fallback picture was shown.
					ready = true;

					ImageFlags imageFlags = new ImageFlags(true, false);
					if (null != galleryCallback) {
						galleryCallback.onAction(
								-1,
								106,
								imageFlags);
					}

					boolean imageReady = imageFlags.ready;
					boolean hasTitle = !TextUtils.isEmpty(image.getTitle());
					boolean imageVisible = imageFlags.visible;

					if (null != galleryCallback) {
						galleryCallback.onAction(-1,
								102, null);
					}
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
					imageView.setImageBitmap(null);
					System.gc();
					imageView.setImageResource(R.drawable.nowifi_smallpic);
				}
			}
		};
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		// Any later load callback then stops at its imageView check.
		if (imageView != null) {
			imageView.setImageBitmap(null);
			imageView = null;
		}

		if (image != null) {
			image = null;
		}

		if (fadeOutAnimation != null) {
			fadeOutAnimation = null;
		}

		if (fadeInAnimation != null) {
			fadeInAnimation = null;
		}

		context = null;

		if (progressBar != null) {
			progressBar.setVisibility(GONE);
			progressBar = null;
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Constructors do not bind children. Until this runs, imageView and progressBar are null.
		bindViews();
	}

	public void setImageUri(NTImage image) {
		this.image = image;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	private void bindViews() {
		imageView = (NEGifImageView) findViewById(R.id.big_image_view);
		progressBar = (ProgressBar) findViewById(R.id.big_progress_bar);
	}

	/**
	 * index is unused, and the image from setImageUri decides what loads. A cached file is shown
	 * at once with no loader request. Otherwise the view is blanked, ready cleared, and a request
	 * made with priority 260 when currentIndex equals targetIndex, or 259 otherwise.
	 */
	@Override
	public void loadImage(int index) {
		if (image == null) {
			return;
		}
        ImageFile imageFile = getCurImageFile();
        if (imageFile != null ) {
            imageView.setImageURI(Uri.parse("file://" + imageFile.getPath()));
            progressBar.setVisibility(GONE);
            return;
        }

		imageView.setImageBitmap(null);
		int priority = currentIndex == this.targetIndex ? 260 : 259;
		progressBar.setVisibility(VISIBLE);
		ready = false;
		// Emptied so the callback's url match applies to this request only.
		currentUrl.setLength(0);
		int token = ImageLoader.buildFlags(0, true);
		loadToken = ImageLoader.getInstance().loadImage(currentUrl, token,
				image.getUri().toString(), loadCallback,
				-1, -1, priority,
				groupId);
	}

	@Override
	public void setPosition(int fromIndex, int toIndex) {
		this.currentIndex = fromIndex;
		this.targetIndex = toIndex;
	}

	/**
	 * Zoom is reset to 1 only when the visible index actually changes.
	 */
	@Override
	public void onPageVisible(int document) {
		if (currentIndex == document) {
			return;
		}
		if (imageView != null) {
			imageView.setScale(1);
		}
		currentIndex = document;
	}

	/**
	 * Changes the pending request's priority when the page is hidden: 4 if it is the target page,
	 * 2 otherwise.
	 */
	@Override
	public void onPageInvisible(int document) {
		if (targetIndex == document) {
			ImageLoader.getInstance().setPriority(loadToken, 4);
		} else {
			ImageLoader.getInstance().setPriority(loadToken, 2);
		}
	}

	public NTImage getNTImage() {
		return image;
	}

	/**
	 * Returns only the visible part of the image, and needs bound child views.
	 */
	public Bitmap getBitmap() {
		return imageView.getVisibleRectangleBitmap();
	}

	@Override
	public void onReset() {

	}

	@Override
	public void onPageSelected(int index) {

	}

	@Override
	public void setGalleyActionResponseCallback(
			FlingGallery.ActionResponseCallback callback) {
		galleryCallback = callback;
	}

    public float getScale() {
        return imageView.getScale();
    }

    // looks up the cached file, falling back to the url without its query part
    private ImageFile getCurImageFile() {
        String url = image.getUri().toString();
        // The exact URL is looked up with getFile. The fallbacks use findFile on the stripped
        // URL's key.
        ImageFile imageFile = FileCache.getFile(UrlUtils.urlToKey(url), false);
        if (imageFile == null) {
            String imageURLKey = "";
            // For "a.jpg?x=1&param=2", the key for "a.jpg?x=1" is tried first, then the one for
            // "a.jpg".
            int indexOfParam = url.indexOf("?param");
            if (indexOfParam < 0) {
                indexOfParam = url.indexOf("&param");
            }

            if (indexOfParam >= 0) {
                imageURLKey = url.substring(0, indexOfParam);
                imageFile = FileCache.findFile(UrlUtils.urlToKey(imageURLKey));
            }

            // Reached when there is no param marker or its key misses. Then everything from the
            // first '?' is cut. If every lookup fails the result is null.
            if (imageFile == null) {
                int questMarkIndex = url.indexOf('?');
                if (questMarkIndex >= 0) {
                    imageURLKey = url.substring(0, questMarkIndex);
                    imageFile = FileCache.findFile(UrlUtils.urlToKey(imageURLKey));
                }
            }
        }

        return imageFile;
    }
}
