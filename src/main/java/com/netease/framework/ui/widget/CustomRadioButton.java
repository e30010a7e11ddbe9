package com.netease.framework.ui.widget;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * One segment of a CustomRadioGroup. The group puts it in its item layout and calls
 * setSelected as the checked segment changes; subclasses fill it and draw the selection.
 */
public class CustomRadioButton extends RelativeLayout {

    public CustomRadioButton(Context context) {
        super(context);
    }
}
