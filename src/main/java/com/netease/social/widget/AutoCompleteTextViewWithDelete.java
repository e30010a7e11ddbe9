/*
 * Autocomplete text field that shows a clear icon as the right compound drawable while it has
 * focus and holds text, and empties the text when that icon is tapped. onTextChanged and
 * onFocusChanged decide whether the icon is shown. onTouchEvent swaps to the pressed icon on down,
 * posts a task that restores the normal icon after the tap timeout, and clears the text on an up
 * that stays within the icon's box. Any existing left drawable is kept whenever the compound
 * drawables are replaced.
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
import android.widget.AutoCompleteTextView;

import com.netease.framework.SkinManager;
import com.netease.pris.R;

public class AutoCompleteTextViewWithDelete extends AutoCompleteTextView {
    /**
     * Normal and pressed clear icons; each is loaded from the same resource on first use and then
     * cached.
     */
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
    
    public AutoCompleteTextViewWithDelete(Context context) {
        super(context);
        initialize();
    }
    
    public AutoCompleteTextViewWithDelete(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }
    
    public AutoCompleteTextViewWithDelete(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }
    
    @SuppressWarnings({ "deprecation" })
    private void initialize() {
        // Reads the system tap timeout, used to revert the pressed icon, and the density that
        // scales the 3 dp movement slop.
        ViewConfiguration.get(getContext());
        tapTimeout = ViewConfiguration.getTapTimeout();
        density = getResources().getDisplayMetrics().density;
        
        // Decoding only the bounds reads the icon's width and height without allocating its
        // pixels; these sizes define the tap box.
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), R.drawable.denglu_delete_normal, opt);
        iconWidth = opt.outWidth;
        iconHeight = opt.outHeight;
        
        resetDrawables();
    }
    
    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // The icon shows only with both text and focus; otherwise any right drawable is removed.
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
     * The box has the icon's size, sits at the right edge inside the right padding, and is centred
     * vertically. With width 400, right padding 10, a 30x30 icon and height 60, x spans 360 to 390
     * and y spans 15 to 45.
     */
    private boolean isInDeleteArea(float x, float y) {
        int w = this.iconWidth;
        int h = this.iconHeight;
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
                // A down on a visible icon shows the pressed icon and is consumed, so the base
                // class does not move the cursor for it.
                if (isInDeleteArea(event.getX(), event.getY())) {
                    // Index 2 is the right drawable, which is present only while the icon is
                    // shown.
                    if (getCompoundDrawables()[2] != null) {
                        showDeleteIcon(true);
                        handler.postDelayed(showIconTask, tapTimeout);
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // Movement beyond 3 dp on either axis, e.g. 6 px at density 2, counts as a drag
                // and only restores the normal icon.
                if (Math.abs(downX - event.getX()) > 3 * density || 
                        Math.abs(downY - event.getY()) > 3 * density) {
                    hideDeleteIcon();
                } else {
                    if (getCompoundDrawables()[2] != null) {
                        if (isInDeleteArea(event.getX(), event.getY())) {
                            hideDeleteIcon();
                            // Clearing the text triggers onTextChanged, which removes the icon
                            // because the text is now empty.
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
     * Cancels the pending revert before restoring the normal icon, so the task cannot run later.
     */
    private void hideDeleteIcon() {
        if (handler != null) {
            handler.removeCallbacks(showIconTask);
        }
        showDeleteIcon(false);
    }
    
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
        // With empty text nothing changes, so the icon can never appear on an empty field.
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
