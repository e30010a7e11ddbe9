package com.netease.pris.activity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

/**
 * A tab button of {@link NeteaseRadioGroup}: a checkable text button whose group keeps one
 * button checked by id. The tab look comes from its background, so no radio mark is drawn.
 */
public class NeteaseRadioButton extends RadioButton {

    public NeteaseRadioButton(Context context) {
        this(context, null);
    }

    public NeteaseRadioButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.radioButtonStyle);
    }

    public NeteaseRadioButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setButtonDrawable(null);
    }
}
