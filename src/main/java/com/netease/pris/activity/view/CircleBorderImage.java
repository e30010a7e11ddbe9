package com.netease.pris.activity.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.widget.ImageView;

import com.netease.imageloader.ImageLoader;

import imageloader.core.loader.IImageLoader;

/**
 * A view for circular images with custom border colors and widths.
 */
public class CircleBorderImage extends UrlImageView {

    private static final ScaleType DEFAULT_SCALE_TYPE = ScaleType.CENTER_CROP;
    private static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.ARGB_8888;

    private final RectF imageRect = new RectF();
    private final RectF viewRect = new RectF();
    private final Matrix shaderMatrix = new Matrix();
    private final Paint imagePaint = new Paint();
    private final Paint borderPaint = new Paint();
    private int borderColor = Color.BLACK;
    private int borderWidth = 0;
    private Bitmap bitmap;
    private BitmapShader shader;
    private int bitmapWidth;
    private int bitmapHeight;
    private float imageRadius;
    private float borderRadius;
    private ColorFilter colorFilter;
    private boolean ready;
    private boolean pendingUpdate;
    private boolean borderOverlay;
    private String url;
    private int defaultResourceId;

    /**
     * Initializes the display fields of this view.
     */
    private void initialize() {
        // Setters that run before this point only set pendingUpdate, and the deferred update runs
        // here.
        super.setScaleType(DEFAULT_SCALE_TYPE);
        ready = true;

        if (pendingUpdate) {
            updateShader();
            pendingUpdate = false;
        }
    }

    @Override
    public ScaleType getScaleType() {
        // Always reports CENTER_CROP, because the shader matrix does its own centre-crop.
        return DEFAULT_SCALE_TYPE;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (getDrawable() == null || bitmap == null) {
            return; // no intrinsic size, nothing to draw
        }

        // draw the circular image view
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, imageRadius, imagePaint);

        if (borderWidth != 0) {
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, borderRadius, borderPaint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateShader();
    }

    /**
     * Returns the color of the circular border drawn around this image profile.
     *
     * @return the border color
     */
    public int getBorderColor() {
        return borderColor;
    }

    /**
     * Sets the color of the circular border drawn around this image profile.
     *
     * @param color the border color
     */
    public void setBorderColor(int color) {
        if (color == borderColor) {
            return;
        }

        borderColor = color;
        borderPaint.setColor(borderColor);
        invalidate();
    }

    /**
     * Sets the color resource of the circular border drawn around this image profile.
     *
     * @param colorResId the color resource
     */
    public void setBorderColorResource(int colorResId) {
        setBorderColor(getContext().getResources().getColor(colorResId));
    }

    /**
     * Returns the width of the circular border drawn around this image profile,
     * in device-dependent pixels.
     *
     * @return the border width
     */
    public int getBorderWidth() {
        return borderWidth;
    }

    /**
     * Sets the width of the circular border drawn around this image profile,
     * in device-dependent pixels.
     *
     * @param width the border width
     */
    public void setBorderWidth(int width) {
        if (width == borderWidth) {
            return;
        }

        borderWidth = width;
        updateShader();
    }

    /**
     * Sets whether the border is drawn on top of the image profile.  If true, the image profile
     * will be smaller, but borders will be fully opaque.  If false, the image profile will be
     * larger, but its borders will be translucent.
     *
     * @param borderOverlay whether the border is drawn on top of the image profile
     */
    public void setBorderOverlay(boolean borderOverlay) {
        if (borderOverlay == this.borderOverlay) {
            return;
        }

        this.borderOverlay = borderOverlay;
        updateShader();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        bitmap = bm;
        updateShader();

    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // The bitmap is cached because updateShader builds the shader from it, not from the
        // drawable.
        bitmap = drawableToBitmap(drawable);
        updateShader();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        bitmap = drawableToBitmap(getDrawable());
        updateShader();
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        bitmap = drawableToBitmap(getDrawable());
        updateShader();
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        if (cf == colorFilter) {
            return;
        }

        colorFilter = cf;
        imagePaint.setColorFilter(colorFilter);
        invalidate();
    }

    /**
     * @param drawable to convert to a bitmap
     * @return converted bitmap or null
     */
    private Bitmap drawableToBitmap(Drawable drawable) {
        // A BitmapDrawable's own bitmap is shared, not copied.
        if (drawable == null) {
            return null;
        } else if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        try {
            Bitmap bitmap;

            if (drawable instanceof ColorDrawable) {
                // A ColorDrawable has no intrinsic size, so a 2x2 bitmap is enough to hold its
                // single colour.
                bitmap = Bitmap.createBitmap(2, 2, BITMAP_CONFIG);
            } else {
                bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), BITMAP_CONFIG);
            }

            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        } catch (OutOfMemoryError e) {
            return null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Updates the shader, radii, and matrix of the circular images and border.
     */
    private void updateShader() {
        if (!ready) {
            pendingUpdate = true;
            return;
        }

        // With no bitmap the previous shader stays in place. onDraw skips drawing when there is no
        // bitmap.
        if (bitmap == null) {
            invalidate();
            return;
        }

        shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

        imagePaint.setAntiAlias(true);
        imagePaint.setShader(shader);

        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(borderColor);
        borderPaint.setStrokeWidth(borderWidth);

        bitmapHeight = bitmap.getHeight();
        bitmapWidth = bitmap.getWidth();

        viewRect.set(0, 0, getWidth(), getHeight());
        float paddingVertical = getPaddingTop() + getPaddingBottom();
        float paddingHorizontal = getPaddingLeft() + getPaddingRight();
        // The stroke is centred on its radius. For a 100x80 view with a 4 px border and no
        // padding, the radius is min(38, 48) = 38, so the outer edge touches the view's edge at
        // 40.
        borderRadius = Math.min((viewRect.height() - (float) borderWidth) / 2.0f - (paddingVertical / 2.0f),
                (viewRect.width() - (float) borderWidth) / 2.0f - (paddingHorizontal / 2.0f));

        imageRect.set(viewRect);

        // In the same example, the rect is inset to 92x72, giving an image radius of 36. That is
        // the stroke's inner edge, so image and border meet without overlap.
        if (!borderOverlay) {
            imageRect.inset((borderWidth + paddingHorizontal / 2.0f), (borderWidth + paddingVertical / 2.0f));
        }

        imageRadius = Math.min(imageRect.height() / 2.0f, imageRect.width() / 2.0f);

        updateMatrix();
        invalidate();
    }

    @Override
    public void setPadding(int l, int t, int r, int b) {
        super.setPadding(l, t, r, b);

        updateShader();
    }

    private void updateMatrix() {
        float dx = 0.0f;
        float dy = 0.0f;
        float scale;

        shaderMatrix.set(null);

        // Centre-crop: a relatively wider bitmap is scaled to the rect height and centred
        // horizontally. For a 200x100 bitmap in 50x50, the scale is 0.5 and dx is -25.
        if ((bitmapWidth * imageRect.height()) > (imageRect.width() * bitmapHeight)) {
            scale = imageRect.height() / (float) bitmapHeight;
            dx = (imageRect.width() - bitmapWidth * scale) * 0.5f;
        } else {
            scale = imageRect.width() / (float) bitmapWidth;
            dy = (imageRect.height() - bitmapHeight * scale) * 0.5f;
        }

        shaderMatrix.setScale(scale, scale);
        // The translation is rounded to whole pixels and then offset by the rect's position.
        float translateX = (int) (dx + 0.5f) + imageRect.left;
        float translateY = (int) (dy + 0.5f) + imageRect.top;
        shaderMatrix.postTranslate(translateX, translateY);

        shader.setLocalMatrix(shaderMatrix);
    }

    public CircleBorderImage(Context context) {
        super(context);

        initialize();
    }

    public void loadImage(String url, int width, int height) {
        // A pending request is cancelled only when the URL changes, so repeating the same URL
        // leaves it running.
        if (!TextUtils.isEmpty(this.url)) {
            if (url == null || !this.url.equals(url)) {
                ImageLoader.get(getContext()).cancel(this);
            }
        }

        this.url = url;

        if (width <= 0) {
            // Before layout getWidth() is 0, and then no width hint is sent.
            width = getWidth();
        }

        Context context = getContext();
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (Build.VERSION.SDK_INT >= 17) {
                // Loading into a destroyed activity is skipped. The check exists only from API 17.
                if (activity.isDestroyed()) {
                    return;
                }
            }
        }

        if (!TextUtils.isEmpty(url)) {
            IImageLoader loader = ImageLoader.get(getContext());
            if (defaultResourceId != 0) {
                loader.place(defaultResourceId);
            }
            loader = loader.load(url);
            if (height > 0) {
                loader.urlHeight(height);
            }
            if (width > 0) {
                loader.urlWidth(width);
            }
            loader.target(CircleBorderImage.this).request();
        } else {
            // An empty URL clears the image.
            setImageBitmap(null);
        }
    }

    public void setUrl(String url) {
        loadImage(url, 0, 0);
    }

    public void setDefaultResourceId(int resid) {
        defaultResourceId = resid;
    }

    @Override
    public boolean isSameUrl(String url) {
        // An empty URL never counts as the same.
        return (!TextUtils.isEmpty(url) && url.equals(this.url));
    }
}
