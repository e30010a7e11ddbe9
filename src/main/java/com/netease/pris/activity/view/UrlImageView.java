/*
 * Loads images by URL through the ImageManager singleton, using the load options set by
 * setProperty, and shows a result only while it still belongs to the latest request. loadImage
 * passes ImageManager a StringBuilder that getImageId reads back. Every method that puts an image
 * into the view empties that builder, so a late callback for a replaced or already shown request
 * no longer matches and is ignored.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.netease.framework.ShadowImageView;
import com.netease.image.ImageManager;

public class UrlImageView extends ShadowImageView {

    private final static String TAG = UrlImageView.class.getSimpleName();

    private String imageUrl = null;

    private StringBuilder pendingBuffer = null;

    private int imageType = 0;

    private int initialType = -1;

    /** Load options handed to ImageManager: request type and flags, decode size, priority, strategy. */
    private int loadType = 0;
    private int decodeWidth = -1;
    private int decodeHeight = -1;
    private int priority = 1;
    private int strategy = 0;

    /** Held here: ImageManager keeps only a weak reference to its callbacks. */
    private ImageManager.IBitmapCb loadCallback;

    private ImageGetListener imageGetListener;

    /** Told of each bitmap that loadImage(url, needAlphaAnimation) shows. */
    public interface ImageGetListener {
        void onImageGet(Bitmap bitmap);
    }

    public UrlImageView(Context cxt) {
        this(cxt, null);
    }

    public UrlImageView(Context cxt, AttributeSet atts) {
        this(cxt, atts, 0);
    }

    public UrlImageView(Context cxt, AttributeSet atts, int defStyle) {
        super(cxt, atts, defStyle);
        initialize();
    }

    private void initialize() {
    }

    public String getImageUrl() {
        return this.imageUrl;
    }

    /**
     * Returns false for a null or empty argument.
     */
    public boolean isSameUrl(String imageUrl) {
        boolean ret = false;
        if (!TextUtils.isEmpty(imageUrl)) {
            ret = imageUrl.equals(this.imageUrl);
        }
        return ret;
    }

    public void setImageNeedBackground(boolean isImageNeedBackground) {
    }

    public void setNeedAlphaAnimation(boolean needAlphaAnimation) {
    }

    /**
     * The options only affect later loadImage calls, not one already under way.
     */
    public void setProperty(int type, int width, int height, int priority, int strategy) {
        this.loadType = type;
        this.decodeWidth = width;
        this.decodeHeight = height;
        this.priority = priority;
        this.strategy = strategy;
    }

    /** The cache key of the image being loaded, or null when none is pending. */
    public String getImageId() {
        return pendingBuffer == null || pendingBuffer.length() == 0 ? null : pendingBuffer.toString();
    }

    /** Loads url with this view's properties and shows it once it arrives, unless another load replaced it. */
    public void loadImage(String url, final boolean needAlphaAnimation) {
        loadImage(url, new ImageManager.IBitmapCbErr() {
            @Override
            public void onBitmapLoaded(String key, Bitmap bitmap) {
                // setImageBitmapAnimated empties the buffer, so once a bitmap is shown, getImageId
                // returns null and any repeat delivery for that key is dropped. The listener is
                // called after that, with the bitmap already set.
                if (bitmap != null && key != null && key.equals(getImageId())) {
                    setImageBitmapAnimated(bitmap, needAlphaAnimation);
                    if (imageGetListener != null) {
                        imageGetListener.onImageGet(bitmap);
                    }
                }
            }
        });
    }

    public void setImageGetListener(ImageGetListener listener) {
        this.imageGetListener = listener;
    }

    /** Loads url with this view's properties; the callback gets the key that getImageId() then returns. */
    public void loadImage(String url, ImageManager.IBitmapCb callback) {
        this.imageUrl = url;
        this.loadCallback = callback;
        // The buffer is created once and reused. It is emptied before each request so a key left
        // from an earlier request never matches the new one.
        if (pendingBuffer == null) {
            pendingBuffer = new StringBuilder();
        }
        clearBuffer();
        ImageManager.getInstance().loadImage(pendingBuffer, loadType, url, callback, decodeWidth,
                decodeHeight, priority, strategy);
    }

    /** Forgets the current URL and pending load and shows bitmap instead. */
    public void resetImage(Bitmap bitmap, boolean needAlphaAnimation) {
        // The buffer is emptied too, through setImageBitmap, so a load still under way can no
        // longer match.
        this.imageUrl = null;
        this.loadCallback = null;
        setImageBitmapAnimated(bitmap, needAlphaAnimation);
    }

    public void clearBuffer() {
        if (pendingBuffer != null) {
            pendingBuffer.setLength(0);
        }
    }

    @Override
    public void setImageBitmapAnimated(final Bitmap bitmap, final boolean needAlphaAnimation) {
        // The flag is set before the bitmap, so it is already in place when setImageBitmap runs.
        super.needAlphaAnimation = needAlphaAnimation;
        setImageBitmap(bitmap);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        clearBuffer();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        clearBuffer();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        clearBuffer();
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        clearBuffer();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Exceptions thrown while drawing are swallowed, so a failed draw doesn't propagate to the
        // view hierarchy.
        try {
            super.onDraw(canvas);
        } catch (Exception e) {
        }
    }

    public int getType() {
        return imageType;
    }

    public void setType(int type) {
        this.imageType = type;
    }
}
