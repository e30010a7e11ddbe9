/*
 * RelativeLayout that draws a border drawable behind its children, clips the children to the
 * border's padding, and draws a stateful selector on top after a drawable state change. The border
 * is chosen on first draw, from the view's background or a default resource. PRISGridView gives
 * its item cells a selector through setSelector.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.netease.pris.R;

public class RelativeLayoutEx extends RelativeLayout {

     private final static String TAG = "RelativeLayoutEx";
     private Bitmap overlayBitmap;
     private boolean overlayEnabled;
     private int paddingLeft;
     private int paddingTop;
     private int paddingRight;
     private int paddingBottom;
     private Drawable borderDrawable;
     private Drawable selector;
     private int leftInset = 0;
     private int topInset = 0;
     private boolean stateChanged = false;
     private Rect tempRect = new Rect();
    private Drawable.Callback drawableCallback = new OwnerDrawableCallback(this);
    private boolean boundsSet = false;

     public RelativeLayoutEx(Context context) {
          this(context, null, 0);
     }

     public RelativeLayoutEx(Context context, AttributeSet attrs) {
          this(context, attrs, 0);
     }

     public RelativeLayoutEx(Context context, AttributeSet attrs, int defStyle) {
          super(context, attrs, defStyle);
     }

     // Uses the view's own background as border, or the default border with its padding.
     private void updateBorder() {
          Drawable drawable = getBackground();
          if (drawable != null) {
               borderDrawable = drawable;
               paddingLeft = getPaddingLeft();
               paddingTop = getPaddingTop();
               paddingRight = getPaddingRight();
               paddingBottom = getPaddingBottom();
          } else {
               borderDrawable = getResources().getDrawable(R.drawable.home_boarder);
               borderDrawable.getPadding(tempRect);
               paddingLeft = tempRect.left;
               paddingTop = tempRect.top;
               paddingRight = tempRect.right;
               paddingBottom = tempRect.bottom;
          }

          // Bounds include the scroll offset so the border covers the visible area. Because
          // dispatchDraw calls this only while borderDrawable is null, bounds and padding are
          // computed once, from the size at first draw.
          borderDrawable.setBounds(getScrollX(), getScrollY(), getWidth() + getScrollX(), getHeight() + getScrollY());
     }

     private void drawOverlay(Canvas canvas, Bitmap bitmap) {
          if (canvas != null && bitmap != null) {
               canvas.drawBitmap(bitmap, 20, 20, null);
          }
     }

     /**
      * Only the first call takes effect. The callback routes the drawable's invalidations to this
      * view, and its initial state and visibility are synced to the view's.
      */
     public void setSelector(int id) {
          if (selector == null) {
               selector = getResources().getDrawable(id);
               selector.setCallback(drawableCallback);
               if (selector.isStateful()) {
                    selector.setState(getDrawableState());
               }
               selector.setVisible(getVisibility() == View.VISIBLE, false);
          }
     }

     public void setOverlayBitmap(Bitmap bitmap) {
          overlayBitmap = bitmap;
     }

     public void setOverlayEnabled(boolean enable) {
          overlayEnabled = enable;
     }

     @Override
     protected void dispatchDraw(Canvas canvas) {
          if (borderDrawable == null) {
               updateBorder();
          }

          // Draw order is border, then children clipped to the inner area, then the selector. With
          // a width of 200 and a padding of 8 on each side, children are clipped to x 8 to 192.
          borderDrawable.draw(canvas);
          int saveCount = canvas.save();
          canvas.clipRect(paddingLeft, paddingTop, getWidth() - paddingRight, getHeight() - paddingBottom);
          super.dispatchDraw(canvas);
          canvas.restoreToCount(saveCount);

          if (overlayBitmap != null && overlayEnabled) {
          }

          // The selector is drawn only on a draw after drawableStateChanged set the flag, which is
          // then cleared. Its bounds are fixed on that first draw.
          if (selector != null && stateChanged) {
               stateChanged = false;
               if (!boundsSet) {
                    selector.setBounds(getScrollX(), getScrollY(), getWidth() + getScrollX(), getHeight() + getScrollY());
                    boundsSet = true;
               }
               selector.draw(canvas);
          }
     }

     @Override
     protected void drawableStateChanged() {
          super.drawableStateChanged();
          stateChanged = true;
          if (selector != null && selector.isStateful()) {
               selector.setState(getDrawableState());
          }
     }

}
