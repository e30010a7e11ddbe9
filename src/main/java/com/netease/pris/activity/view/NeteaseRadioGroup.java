/*
 * Single-selection group of NeteaseRadioButton children. After inflation each child gets this
 * group as its click listener and is stored in a list. A click or checkById checks every button
 * whose id matches, unchecks the rest, and notifies the listener once for each match.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class NeteaseRadioGroup extends LinearLayout implements View.OnClickListener {
    /**
     * Fired once for each matched button, including when the clicked button was already checked.
     */
    public static interface OnCheckedChangeListener {
        public void onCheckedChanged(final NeteaseRadioGroup radioGroup, final int checkedId);
    }

    private OnCheckedChangeListener    checkedListener;
    private ArrayList<NeteaseRadioButton> radioButtons = new ArrayList<NeteaseRadioButton>();

    public NeteaseRadioGroup(final Context context) {
        super(context);
    }

    public NeteaseRadioGroup(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCheckedChangeListener(final OnCheckedChangeListener listener) {
        this.checkedListener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Every child must be a NeteaseRadioButton, or the cast throws. Buttons are registered
        // only here, so the list reflects the children present at inflation.
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            NeteaseRadioButton button = (NeteaseRadioButton) getChildAt(i);
            button.setOnClickListener(this);
            radioButtons.add(button);
        }
    }

    @Override
    public void onClick(final View v) {
        // The child count is the bound for indexing radioButtons, so the list must hold one entry
        // for each child.
        final int count = this.getChildCount();
        final int checkId = v.getId();
        for (int i = 0; i < count; i++) {
            final NeteaseRadioButton button = this.radioButtons.get(i);
            if (checkId == button.getId()) {
                button.setChecked(true);
                if (this.checkedListener != null) {
                    this.checkedListener.onCheckedChanged(this, checkId);
                }
            } else {
                button.setChecked(false);
            }
        }
    }

    /**
     * Checks by id without a click. An id that matches no button unchecks them all and notifies no
     * one.
     */
    public void checkById(final int checkId) {
        final int count = this.radioButtons.size();
        for (int i = 0; i < count; i++) {
            final NeteaseRadioButton button = this.radioButtons.get(i);
            if (checkId == button.getId()) {
                button.setChecked(true);
                if (this.checkedListener != null) {
                    this.checkedListener.onCheckedChanged(this, checkId);
                }
            } else {
                button.setChecked(false);
            }
        }
    }

    /**
     * Unchecks every button without notifying the listener.
     */
    public void clearChecked() {
        final int count = radioButtons.size();
        for (int i = 0; i < count; i++) {
            final NeteaseRadioButton button = this.radioButtons.get(i);
            button.setChecked(false);
        }
    }
}
