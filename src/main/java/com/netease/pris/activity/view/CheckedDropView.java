/*
 * An ImageView that flips a checked flag on each click and reports changes to one listener.
 * setChecked notifies only on a real change. Its notifying flag lets a listener call setChecked
 * again, updating the flag without a nested callback. setCheckedUpdateIcon changes the flag and
 * redraws without notifying.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class CheckedDropView extends ImageView implements View.OnClickListener {

    private boolean checked = false;

    private OnCheckedChangeListener listener;

    private boolean notifying = false;
    private boolean blocked = false;

    public CheckedDropView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOnClickListener(this);
    }

    public CheckedDropView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CheckedDropView(Context context) {
        this(context, null);
    }

    private void toggle() {
        setChecked(!checked);
        invalidate();
    }
    /**
     * Returning false before super skips the click listener, so toggle does not run while blocked.
     */
    public boolean performClick(){
        if(blocked){
            return false;
        }
        return super.performClick();
    };

    public void setCheckedUpdateIcon(boolean flag) {
        if (checked != flag) {
            checked = flag;
            invalidate();
        }
    }

    public void setChecked(boolean flag) {
        if (checked != flag) {
            checked = flag;
            // During a callback, a nested change is stored but not reported.
            if (notifying) {
                return;
            }
            notifying = true;
            if (listener != null) {
                listener.onCheckedChanged(this, checked);
            }
            notifying = false;
        }
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        toggle();
    }
    /**
     * 设置是否拦截点击事件
     */
    public void setBlock(boolean state){
        blocked = state;
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(View buttonView, boolean isChecked);
    }

}
