/*
 * Header image view whose size is fixed at construction: the screen width, with height derived
 * from a 92:640 ratio. It loads its bitmap from a URL through ImageUtilNew. setIconUrlCoprByServer
 * loads only the first non-null ImageInfo it receives, while loadImage can be called directly for
 * any URL. The setImageDrawable, setImageResource and setImageURI overrides clear textBuilder
 * after each image change.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.netease.framework.ShadowImageView;
import com.netease.pris.atom.data.ImageInfo;
import com.netease.pris.util.AndroidUtil;
import com.netease.util.ImageUtilNew;

import imageloader.core.loader.LoadCompleteCallback;

import java.security.InvalidParameterException;

public class PageHeaderImageView extends ShadowImageView {

    private static final String TAG = PageHeaderImageView.class.getSimpleName();

    private int imageWidth;
    private int imageHeight;

    private int firstValue;
    private int secondValue;
    private int thirdValue;
    private int fourthValue;
    private int fifthValue;

    private boolean propertiesValid = false;

    private String imageUrl = null;

    private StringBuilder textBuilder = null;

    private Context context;

    private ImageInfo imageInfo;


    public PageHeaderImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.imageWidth = AndroidUtil.getScreenWidth(context);
        // Integer math: a 720-px-wide screen gives 92*720/640 = 66240/640 = 103 px.
        this.imageHeight = 92 * imageWidth / 640;
        this.context = context;
    }

    public PageHeaderImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    /**
     * Needs at least five arguments, each an Integer, or the cast throws; values after the fifth
     * are ignored. Fewer than five clears propertiesValid and throws InvalidParameterException.
     */
    public void setProperty(Object... params) {
        if (params.length >= 5) {
            firstValue = (Integer) params[0];
            secondValue = (Integer) params[1];
            thirdValue = (Integer) params[2];
            fourthValue = (Integer) params[3];
            fifthValue = (Integer) params[4];
            propertiesValid = true;
        } else {
            propertiesValid = false;
            throw new InvalidParameterException("params not valid...");
        }
    }

    /**
     * Only the first non-null info is kept and loaded, and later calls are ignored. A null info
     * leaves the field empty, so a later call can still set it.
     */
    public void setIconUrlCoprByServer(ImageInfo info) {
        if (imageInfo == null) {
            imageInfo = info;
            if (imageInfo != null) {
                loadImage(imageInfo.getUrl(), false);
            }
        }
    }

    public void loadImage(String url, boolean isAutoSize) {
        // Synchronized on the view so concurrent callers set imageUrl and start their loads one at
        // a time. A null or empty url does nothing, and a failed load leaves the current image in
        // place.
        synchronized (this) {
            if (!TextUtils.isEmpty(url)) {
                imageUrl = url;
                ImageUtilNew.loadBitmap(context, imageUrl, new LoadCompleteCallback() {
                    @Override
                    public void onLoadComplete(Object result) {
                        // The loader's result is cast to Bitmap before being shown.
                        showBitmap((Bitmap) result);
                    }

                    @Override
                    public void onLoadFailed(Exception exception) {
                    }

                    public void showBitmap(Bitmap bm) {
                        setImageBitmap(bm);
                    }
                });
            }
        }
    }

    @Override
    public void setImageDrawable(Drawable d) {
        super.setImageDrawable(d);

        resetTextBuilder();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);

        resetTextBuilder();
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);

        resetTextBuilder();
    }

    /**
     * Does nothing while textBuilder is null; otherwise it empties the builder without
     * reallocating it.
     */
    private void resetTextBuilder() {
        if (textBuilder != null) {
            textBuilder.setLength(0);
        }
    }
}
