/*
 * Builds a spinning indeterminate progress bar whose CircularDrawable is set up from the view's
 * styled attributes, with each value falling back to a library resource default. In the layout
 * editor no styled attributes are read, and the builder's own defaults are used. When a colours
 * array is supplied and is not empty, it takes precedence over the single colour.
 */
package com.netease.audioplayer.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ProgressBar;
import com.netease.audioplayer.res.R;

public class CircularProgressBar extends ProgressBar {

    private CircularDrawable drawable;

    public CircularProgressBar(Context context) {
        this(context, null);
    }

    public CircularProgressBar(Context context, AttributeSet attrs) {
        // Falls back to the sdk_cpbStyle theme attribute, so a theme can supply the default
        // styling.
        this(context, attrs, R.attr.sdk_cpbStyle);
    }

    public CircularProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        if (isInEditMode()) {
            setIndeterminateDrawable(new CircularDrawable.Builder(context).build());
        } else {
            final Resources res = context.getResources();

            final TypedArray a = context.obtainStyledAttributes(attrs,
                    R.styleable.CircularProgressBarSDK, defStyle, 0);

            final int color = a.getColor(R.styleable.CircularProgressBarSDK_cpb_sdk_color,
                    res.getColor(R.color.cpb_sdk_default_color));
            // Float defaults are stored as string resources and parsed here.
            final float sweepSpeed = a.getFloat(R.styleable.CircularProgressBarSDK_cpb_sdk_sweep_speed,
                    Float.parseFloat(res.getString(R.string.cpb_sdk_default_sweep_speed)));
            final float rotationSpeed = a.getFloat(R.styleable.CircularProgressBarSDK_cpb_sdk_rotation_speed,
                    Float.parseFloat(res.getString(R.string.cpb_sdk_default_rotation_speed)));
            final float strokeWidth = a.getFloat(R.styleable.CircularProgressBarSDK_cpb_sdk_stroke_ratio,
                    Float.parseFloat(res.getString(R.string.cpb_sdk_default_stroke_width_ratio)));
            // A resource id of 0 means no colours array was given, and the single colour is used
            // instead.
            final int colorsId = a.getResourceId(R.styleable.CircularProgressBarSDK_cpb_sdk_colors, 0);
            final int minSweepAngle = a.getInteger(R.styleable.CircularProgressBarSDK_cpb_sdk_min_sweep_angle,
                    res.getInteger(R.integer.cpb_sdk_default_min_sweep_angle));
            final int maxSweepAngle = a.getInteger(R.styleable.CircularProgressBarSDK_cpb_sdk_max_sweep_angle,
                    res.getInteger(R.integer.cpb_sdk_default_max_sweep_angle));
            // The TypedArray is handed back once every value has been read and before the drawable
            // is built.
            a.recycle();

            int[] colors = null;
            if (colorsId != 0) {
                colors = res.getIntArray(colorsId);
            }
            final CircularDrawable.Builder builder = new CircularDrawable.Builder(context)
                    .sweepSpeed(sweepSpeed)
                    .rotationSpeed(rotationSpeed)
                    .strokeWidth(strokeWidth)
                    .minSweepAngle(minSweepAngle)
                    .maxSweepAngle(maxSweepAngle);

            if (colors != null && colors.length > 0) {
                builder.colors(colors);
            } else {
                builder.color(color);
            }
            // The built drawable is also kept in a field as well as being installed as the
            // indeterminate drawable.
            drawable = builder.build();
            setIndeterminateDrawable(drawable);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }
}
