/*
 * Page view that shows one image, loaded through ImageCache from the VideoSource URI into a
 * zoomable ImageViewTouch. It has a progress bar for loading and an optional scrolling text
 * description over a translucent background. Child views are looked up in onFinishInflate, so the
 * view must be inflated from a layout that holds those ids before any method using them is called.
 * loadContent clears the image, shows the progress bar and starts a request with an
 * ImageLoadCallback. The current and original modes choose the request mode, and a mode change
 * resets zoom. onDetachedFromWindow drops the child references and recycles the held bitmap.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.netease.log.AppLog;
import com.netease.image.ImageCache;
import com.netease.image.video.VideoSource;
import com.netease.imageex.ImageViewScanActivity;
import com.netease.imageex.ImageViewTouch;
import com.netease.imageex.decorator.ImageDecorator;
import com.netease.pris.R;

public class PrisImageView extends FrameLayout implements ContentView, ContentHost {

     ImageViewTouch imageView;
     ProgressBar progressBar;
     private TextView textView;
     public ViewGroup descriptionLayout;
     
     Context context;
     Bitmap bitmap;
     ImageCallback listener;
     VideoSource videoSource;
     int currentMode;
     int originalMode;
     private final int noIndex  = -1;
    /**
     * Passed as the last argument of every loadImage request; -1 until setRequestIndex is called.
     */
    private int requestIndex  = noIndex;
     /**
      * Set to false whenever loadContent starts a request.
      */
     public boolean loaded  = true;
     public boolean enabled  = true;
    private Animation fadeOutAnim  = new AlphaAnimation(1.0F, 0.0F);
    private Animation fadeInAnim  = new AlphaAnimation(0.0F, 1.0F);
     /**
      * Reused for each request and emptied before it is passed to loadImage.
      */
     StringBuilder requestBuffer  = new StringBuilder();
     
     public PrisImageView(Context context) {
          super(context);
          init(context);
     }
     
     public PrisImageView(Context context, int index, String text) {
          super(context);
          init(context);
     }
     
     public PrisImageView(Context context, AttributeSet attrs) {
          super(context, attrs);
          init(context);
     }
     
     private void init(Context context) {
          this.context = context;
          bitmap = null;
     }
     
     /**
      * Runs after inflation. The scrolling movement method lets a long description scroll inside
      * its TextView.
      */
     private void bindViews() {
          imageView = (ImageViewTouch) findViewById(R.id.img_item_image);
          textView = (TextView) findViewById(R.id.img_item_text);
          textView.setMovementMethod(new ScrollingMovementMethod());
          descriptionLayout = (ViewGroup)findViewById(R.id.description_bg_layout);
          progressBar = (ProgressBar)findViewById(R.id.wait_progress);
          imageView.setFitToScreen(true);
     }
     
     public TextView getTextView() {
          return textView;
     }

     // Query 100 asks for the page view itself.
     @Override
     public Object queryEvent(int queryId, int paramID, Object param) {
          if (100 != paramID) return null;
          return this;
     }

     public void setScale(float scale) {
          imageView.zoomTo(scale);
     }

     public void setImagePosition(float x, float y) {
          if (null!=imageView)
          {
               imageView.moveTo(x, y);
          }
     }

     public void setRequestIndex(int index) {
          requestIndex = index;
     }

     @Override
     public void setModes(int currentMode, int originalMode) {
          this.currentMode = currentMode;
          this.originalMode = originalMode;
     }

     @Override
     public void setPageEnabled(int layer, boolean enable) {

     }

     public void setVideoSource(VideoSource videoSource) {
          this.videoSource = videoSource;
     }

     public void setDecorator(ImageDecorator decorator) {
          if (decorator != null) {
               imageView.setDecorator(decorator);
          }
     }

     @Override
     public void setListener(ImageCallback listener) {
          this.listener = listener;
     }

     public void showDescription(boolean show) {
          setDescriptionVisible(show);
     }

     @Override
     public boolean loadItem(String itemID) {
          return false;
     }
     
     public void setDescriptionVisible(boolean visible) {
          // Only the durations are set here; visibility changes take effect immediately.
          this.fadeOutAnim.setDuration(ImageViewScanActivity.ANIMATION_DURATION);
          this.fadeInAnim.setDuration(ImageViewScanActivity.ANIMATION_DURATION);
          if (visible) {
               textView.setVisibility(View.VISIBLE);
               // Alpha 178 of 255 gives black at about 70% opacity behind the text.
               descriptionLayout.setBackgroundColor(Color.argb((int)178, (int)0, (int)0, (int)0));
               descriptionLayout.setVisibility(View.VISIBLE);
          }
          else {
               // Hiding also removes the background, so both the text and its backdrop vanish
               // together.
               textView.setVisibility(View.GONE);
               descriptionLayout.setBackgroundDrawable(null);
               descriptionLayout.setVisibility(View.GONE);
          }
     }

     /**
      * True while the current scale is below the image view's maximum zoom.
      */
     public boolean canZoomIn() {
          return imageView.getScale() < imageView.getMaxZoom();
     }

     // Event 101 carries a Boolean that shows or hides the description.
     @Override
     public boolean handleEvent(int currentMode, int event, Object param) {
          // Returns true for every event, but only 101 does anything; its param must be a Boolean
          // or the cast throws.
          switch (event) {
               case 101:
                    boolean show = ((Boolean)param).booleanValue();
                    showDescription(show);
                    break;
          }
          return true;
     }

     @Override
     public boolean updateItem(String itemID) {
          return false;
     }

     public void setDescription(String description) {
          textView.setText(description);
          // A null description leaves the clickable state unchanged, and nothing here sets it back
          // to false.
          if (null != description) {
               textView.setClickable(true);
          }
     }

     public boolean canZoomOut() { 
          // True only while zoomed above scale 1.0.
          return imageView.getScale() > 1.0f;
     }

     public void resetZoom() {
          this.imageView.resetZoom();
     }

     public void zoomIn() {
          this.imageView.zoomIn();
     }

     @Override
     public void setCurrentMode(int currentMode) {
          // Zoom is reset to 1.0 only on an actual mode change, so repeated calls with the same
          // mode keep the user's zoom.
          if (this.currentMode != currentMode) {
               if (imageView != null) {
                    imageView.zoomTo(1.0F);
               }
               this.currentMode = currentMode;
          }
     }

     public VideoSource getVideoSource() {
          return videoSource;
     }

     public Bitmap getDisplayedBitmap() {
          return this.imageView.getDisplayedBitmap();
     }

     @Override
     public void loadContent(int page) {
          // Does nothing without a video source. Otherwise it clears the shown image first so no
          // stale picture stays visible during the load.
          if (videoSource == null) {
               return;
          }
          
          this.imageView.setBitmap((Bitmap)null, true, false);
          AppLog.debug("PrisImagView", "loadDATA");
          // Mode 260 when the current mode equals the original, else 259.
          int imageMode = currentMode == originalMode ? 260 : 259;
          progressBar.setVisibility(View.VISIBLE);
          this.loaded = false;
          this.requestBuffer.setLength(0);
          ImageCache.getInstance().loadImage(this.requestBuffer, 0, videoSource.getUri().toString(), new ImageLoadCallback(this), -1, -1, imageMode, this.requestIndex);
     }

     @Override
     public void onPageChanged(int page) {
          
     }

     public boolean isIdle() {
          // True when there is no progress bar or it is not visible, which loadContent makes
          // visible at the start of each load.
          return progressBar == null || progressBar.getVisibility() != View.VISIBLE;
     }

     public float getScale() {
          return imageView.getScale();
     }

     @Override
     public void onImageReleased(int currentMode) {
          
     }

     @Override
     protected void onAttachedToWindow() {
          super.onAttachedToWindow();
     }

     @Override
     protected void onDetachedFromWindow() {
          super.onDetachedFromWindow();
          if (this.imageView != null) {
               this.imageView.setBitmap((Bitmap) null, true, false);
               this.imageView = null;
          }
          if (this.videoSource != null) {
               this.videoSource = null;
          }
          
          fadeOutAnim = null;
          fadeInAnim = null;
          context = null;
          if (this.bitmap != null) {
               this.bitmap.recycle();
               this.bitmap = null;
          }
          
          if (progressBar != null) {
               progressBar.setVisibility(View.GONE);
               progressBar = null;
          }
     }

     @Override
     protected void onFinishInflate() {
          super.onFinishInflate();
          bindViews();
     }
     
}
