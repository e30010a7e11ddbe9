/*
 * Makes a LinearLayout act as a single-choice group. After inflation, each child gets its index as
 * its view id and this group as its click handler. check() moves the selected state between
 * children and reports the new index to a CustomRadioGroup.OnChangeCheckListener. checkedIndex
 * holds the current choice, with -1 meaning none.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.netease.framework.ui.widget.CustomRadioGroup;

public class SimpleRadioGroup extends LinearLayout implements View.OnClickListener {

    CustomRadioGroup.OnChangeCheckListener checkListener;
    private int checkedIndex = -1;

    public SimpleRadioGroup(Context context) {
        super(context);

    }

    public SimpleRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public SimpleRadioGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    @Override
    protected void onFinishInflate() {

        super.onFinishInflate();
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            // Overwrites any id from the layout with the index 0 to count-1, so check() can pass
            // the id straight to getChildAt; children added after inflation get neither an id nor
            // the listener.
            child.setId(i);
            child.setOnClickListener(this);
        }

    }

    /**
     * id must be -1 or a valid child index. Example: with child 2 checked, check(0) deselects
     * child 2, selects child 0 and reports 0; check(2) again reports -1 but leaves child 2
     * selected and checkedIndex at 2; check(-1) clears the selection without reporting.
     */
    public void check(int id) {
        if (id == checkedIndex) {
            if (checkListener != null && id >= 0) {
                checkListener.onChecked(-1);
            }
        } else {
            if (checkedIndex >= 0) {
                View v = getChildAt(checkedIndex);
                v.setSelected(false);
            }
            if (id >= 0) {
                View v = getChildAt(id);
                v.setSelected(true);
                if (checkListener != null) {
                    checkListener.onChecked(id);
                }
            }

            checkedIndex = id;
        }
    }

    /**
     * The activated state is kept apart from the selected state used by check(); negative ids are
     * ignored.
     */
    public void setChildActivated(int id, boolean activated) {
        if (id >= 0) {
            View v = getChildAt(id);
            v.setActivated(activated);
        }
    }

    public void setOnCheckedChangeListener(CustomRadioGroup.OnChangeCheckListener listener) {
        checkListener = listener;
    }

    @Override
    public void onClick(View view) {
        check(view.getId());
    }

}
