/*
 * Edit field that shows a clear icon as the right compound drawable while it is focused and not
 * empty, and clears its text when the icon is tapped. Focus and text changes decide whether the
 * icon is shown. A down on the icon shows the pressed drawable and posts a revert after the tap
 * timeout, and an up within the icon's padded box empties the text. Any left drawable is carried
 * over each time the compound drawables are set.
 */
package com.netease.social.widget;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.EditText;

import com.netease.framework.SkinManager;
import com.netease.pris.R;

public class EditTextWithDelete extends EditText {
    private Drawable unfocusedIcon ;
    private Drawable focusedIcon ;
    private Handler handler = new Handler();
    private float downX;
    private float downY;
    private Runnable showIconTask = new Runnable() {
        public void run() {
            showDeleteIcon(false);
        }
    };
    private int tapTimeout;
    private float density;
    private int iconWidth;
    private int iconHeight;
    private int iconPadding;
    
    public EditTextWithDelete(Context context) {
        // Delegates to the two-argument constructor, where all setup happens.
        this(context, null);
    }
    
    public EditTextWithDelete(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration.get(getContext());
        tapTimeout = ViewConfiguration.getTapTimeout();
        density = getResources().getDisplayMetrics().density;
        
        // Decodes only the bounds of the icon bitmap, to get its size for the hit box.
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), R.drawable.denglu_delete_normal, opt);
        iconWidth = opt.outWidth;
        iconHeight = opt.outHeight;
        
        resetDrawables();
        // Adds 4 dp of extra touch area, e.g. 8 px at density 2, to the icon box in
        // isInDeleteArea.
        iconPadding = (int)(4 * context.getResources().getDisplayMetrics().density);
    }
    
    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Shows the normal icon only while focused with text; otherwise strips the right drawable.
        if (getText().length() > 0 && isFocused()) {
            showDeleteIcon(false);
        } else {
            resetDrawables();
        }
    }
    
    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (focused && getText().length() > 0) {
            showDeleteIcon(false);
        } else {
            resetDrawables();
        }
    }
    
    /**
     * The box is right-aligned inside the right padding, vertically centred, and grown by
     * iconPadding. With width 400, right padding 10, a 30x30 icon, padding 8 and height 60, w and
     * h are 38, so x spans 352 to 390 and y spans 11 to 49.
     */
    private boolean isInDeleteArea(float x, float y) {
        int w = this.iconWidth + iconPadding;
        int h = this.iconHeight + iconPadding;
        return x >= getMeasuredWidth() - getPaddingRight() - w
            && x <= getMeasuredWidth() - getPaddingRight()
            && y >= (getMeasuredHeight() - h) / 2
            && y <= (getMeasuredHeight() + h) / 2;
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                if (isInDeleteArea(event.getX(), event.getY())) {
                    // The right drawable exists only while the icon is shown, so a tap in the box
                    // does nothing special without it.
                    if (getCompoundDrawables()[2] != null) {
                        showDeleteIcon(true);
                        // Returning true keeps the base EditText from handling this down.
                        handler.postDelayed(showIconTask, tapTimeout);
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // A move past 3 dp on either axis cancels the tap and only restores the normal
                // icon.
                if (Math.abs(downX - event.getX()) > 3 * density || 
                        Math.abs(downY - event.getY()) > 3 * density) {
                    hideDeleteIcon();
                } else {
                    if (getCompoundDrawables()[2] != null) {
                        if (isInDeleteArea(event.getX(), event.getY())) {
                            hideDeleteIcon();
                            // The now empty text makes onTextChanged strip the icon.
                            setText("");
                            return true;
                        }
                    }
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Removing the pending task first stops a late revert after the state has changed.
     */
    private void hideDeleteIcon() {
        if (handler != null) {
            handler.removeCallbacks(showIconTask);
        }
        showDeleteIcon(false);
    }
    
    /**
     * Loads each of the two drawables lazily, once, from the same resource.
     */
    private void loadDeleteDrawable(boolean isFocused) {
        if (isFocused && focusedIcon == null) {
            focusedIcon = SkinManager.getInstance(getContext()).getDrawable2(R.drawable.icon_closed_default);
        }
        if (!isFocused && unfocusedIcon == null) {
            unfocusedIcon = SkinManager.getInstance(getContext()).getDrawable2(R.drawable.icon_closed_default);
        }
    }
    
    @SuppressWarnings("deprecation")
    private void resetDrawables() {
        Drawable[] drawables = getCompoundDrawables();
        Drawable leftDrawable = null;
        if (drawables.length > 0 && drawables[0] != null) {
            leftDrawable = drawables[0];
        }
        setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null, null, null);
    }
    
    @SuppressWarnings("deprecation")
    private void showDeleteIcon(boolean focused) {
        if (getText().length() > 0) {
            loadDeleteDrawable(focused);
            Drawable[] drawables = getCompoundDrawables();
            Drawable leftDrawable = null;
            if (drawables.length > 0 && drawables[0] != null) {
                leftDrawable = drawables[0];
            }
            setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null, focused ? focusedIcon
                    : unfocusedIcon, null);
        }
    }
}
