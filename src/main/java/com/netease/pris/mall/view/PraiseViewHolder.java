/*
 * Plain holder pairing an icon view with a text label view.
 */
package com.netease.pris.mall.view;

import android.widget.ImageView;
import android.widget.TextView;

class PraiseViewHolder {
    ImageView icon;

    TextView label;
}
