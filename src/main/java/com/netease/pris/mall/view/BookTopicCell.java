/*
 * Renders a topic cell with a cover image, a title, a prompt and an arrow. Image loading waits
 * while the list is scrolling. loadImage always shows a placeholder first and requests the bitmap
 * only when the inherited scrolling flag is false. setScrolling(false) retries while imageLoaded
 * is still false. The decode size comes from two static fields that are filled once from dimension
 * resources and shared by every cell. onFinishInflate must run before bind, because bind writes to
 * the views looked up there.
 */
package com.netease.pris.mall.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.activity.util.ResUtil;
import com.netease.framework.ShadowImageView;
import com.netease.framework.SkinManager;
import com.netease.framework.task.TransactionEngine;
import com.netease.framework.ui.adapter.BuckedEntryLayout;
import com.netease.pris.util.ResourceUtil;
import com.netease.util.ImageUtilNew;

import imageloader.core.loader.LoadCompleteCallback;

/**
 * 书籍专题
 */
public class BookTopicCell extends BuckedEntryLayout implements OnClickListener {
	/**
	 * Static, so every instance shares it. The value -1 means not yet read, and the first inflated
	 * cell fills it in.
	 */
	private static int imageWidth = -1;
	private static int imageHeight = -1;
	private ShadowImageView imageView;
	private TextView titleView;
	private TextView promptView;
	private ImageView arrowView;
	private String nextUrl;
	private FrameLayout containView;
	private StringBuilder builder = new StringBuilder();
	private Context context;
	private String imageUrl;
	private int transactionId = TransactionEngine.nextId();
    /**
     * Set true once a real bitmap arrives or a fake entry shows its placeholder. While it is
     * false, setScrolling(false) starts another load.
     */
    private boolean imageLoaded = false;

	public BookTopicCell(Context context) {
		super(context);
		this.context = context;

	}

	public BookTopicCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;

	}

	public BookTopicCell(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;

	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		imageView = (ShadowImageView) ResourceUtil.findViewByName(getContext(),
				"image", this);
		// The displayed size comes from the default cover size. The loader is asked for imageWidth
		// by imageHeight, which come from separate dimension resources.
		int coverSize[] = ResUtil.getDefaultCoverSize(getContext());
        ViewGroup.LayoutParams lp = imageView.getLayoutParams();
        lp.width = coverSize[0];
        lp.height = coverSize[1];
        imageView.setLayoutParams(lp);
		titleView = (TextView) ResourceUtil.findViewByName(getContext(),
				"title", this);
		promptView = (TextView) ResourceUtil.findViewByName(getContext(),
				"prompt", this);
		arrowView = (ImageView) ResourceUtil.findViewByName(getContext(),
				"arrow", this);
		// Because the fields are static, only the first cell to inflate reads the dimensions.
		// Later cells skip this block.
		if (imageWidth <= 0 || imageHeight <= 0) {
			imageWidth = getResources().getDimensionPixelOffset(
					ResourceUtil.getDimenId(getContext(),
							"book_topic_image_width"));
			imageHeight = getResources().getDimensionPixelOffset(
					ResourceUtil.getDimenId(getContext(),
							"book_topic_image_height"));
		}

	}

	public void setContainView(FrameLayout view) {
		containView = view;
	}

	public void setImageVisiable(boolean visiable) {
		if (imageView != null) {
			if (visiable) {
				imageView.setVisibility(VISIBLE);
			} else {
				imageView.setVisibility(GONE);
			}
		}
	}

	public void setTitleMaxLines(int max) {
		if (titleView != null) {
			titleView.setMaxLines(max);
		}
	}

	public void setPromptMaxLines(int max) {
		if (promptView != null) {
			promptView.setMaxLines(max);
		}
	}

	/**
	 * A fake entry shows a placeholder and clears imageUrl, so a later real entry loads. Otherwise the image loads
	 * only when the URL differs from the last one, so rebinding the same URL keeps the current
	 * bitmap.
	 */
	public void bind(String image, String title, String prompt, boolean isFake) {
		if (isFake) {
			imageView.setImageDrawable(SkinManager.getInstance(getContext()).getDrawable2(
					ResourceUtil.getDrawableId(getContext(),
							"bookshelf_layer_null")));
			imageUrl = null;
			// Marking the fake entry as loaded stops setScrolling from requesting an image for a
			// null URL.
			imageLoaded = true;
		} else if (imageUrl == null || !imageUrl.equals(image)) {
			imageUrl = image;
            // Cleared before loading. If loadImage skips the request because the list is
            // scrolling, the next setScrolling(false) will fetch the image.
            imageLoaded = false;
			loadImage();

		}

		titleView.setText(title);
		promptView.setText(prompt);
	}

	public void setArrowVisibility(int visibility) {
		arrowView.setVisibility(visibility);
	}

	public void setNextUrl(String url) {
		nextUrl = url;
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

	}

	private void loadImage() {
        // The placeholder replaces the previous bitmap at once, so a recycled cell does not show
        // the old cover while it scrolls or waits.
        imageView
            .setImageDrawable(SkinManager.getInstance(getContext()).getDrawable2(
                ResourceUtil.getDrawableId(getContext(), "source_icon_nopic")));
        if (!scrolling) {

            builder.delete(0, builder.length());
            // The URL is captured at request time. Example: bind A, then bind B before A finishes;
            // A's callback sees "A" against the current "B" and returns, so B's image is not
            // overwritten.
            final String url = imageUrl;
            ImageUtilNew.loadBitmap(context, imageUrl, imageWidth, imageHeight, new LoadCompleteCallback() {
                @Override
                public void onLoadComplete(Object bitmap) {
                    // A null-safe comparison: when url is null, the result is kept only if
                    // imageUrl is also null.
                    if (url == null ? imageUrl != null : !url.equals(imageUrl)) {
                        return;
                    }
                    showBitmap((Bitmap)bitmap);
                }

                public void showBitmap(Bitmap bitmap) {
                    imageView.setImageBitmap(bitmap);
                    imageLoaded = true;
                }

                @Override
                public void onLoadFailed(Exception exception) {

                }
            });
        }
    }

    @Override
    public void setScrolling(boolean scroll) {
        super.setScrolling(scroll);
        // Only the move to not-scrolling triggers a retry, and only for a cell whose image has not
        // arrived.
        if (!scroll && !imageLoaded)
            loadImage();

    }

}
